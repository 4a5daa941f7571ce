/*
 * Shows a drawable through an image matrix built from two parts: a base matrix that fits the
 * drawable into the padded view, and a user matrix that holds zoom and pan. Pinch, double tap and
 * one-finger drags change only the user matrix. checkAndDisplayMatrix then pulls the result back
 * into place and applies base followed by user. A new drawable or a new view size rebuilds the
 * base and resets the user matrix, so the zoom starts again at 1.
 */
package com.syvitia.android.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * ImageView for looking at a photo: it starts fitted to the view and centred, pinch zooms
 * (1x to 3x), double tap zooms in and back, and a zoomed photo can be dragged. At the photo's
 * left or right edge the drag goes to the parent, so a ViewPager still pages.
 */
public class PhotoView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float DOUBLE_TAP_SCALE = 2f;
	private static final float MAX_SCALE = 3f;

	/**
	 * Fits the drawable to the padded view; it stays empty while the drawable or the view has no
	 * size.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * User zoom and pan on top of the fit; its x scale is what getScale reports, so 1 means
	 * fitted.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Reused each time to hold base followed by user, so no matrix is allocated per frame.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private float mLastTouchX, mLastTouchY;

	public PhotoView(Context context) {
		super(context);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Matrix scale type is required, or ImageView would ignore the image matrix and lay out
		// the drawable itself.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale();
				if (Float.isNaN(factor) || Float.isInfinite(factor)) {
					return false;
				}
				// The total zoom stays within MIN_SCALE..MAX_SCALE.
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
				// Turns the clamped target back into a factor for the current scale: at 2.5 with a
				// pinch factor of 1.5, the target 3.75 is clamped to 3 and the applied factor
				// becomes 1.2.
				factor = target / scale;
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkAndDisplayMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Below 2 a tap zooms to 2 around the tap point; at 2 or more it goes back to 1,
				// so a scale of 2.5 is multiplied by 0.4.
				float target = scale < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : MIN_SCALE;
				mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
				checkAndDisplayMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's own constructor may set a drawable before the matrices exist.
		if (mBaseMatrix != null) {
			updateBaseMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getDrawable() == null) {
			return super.onTouchEvent(ev);
		}
		// Both detectors see every event, so pinch and double tap work alongside the drag handled
		// below.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		ViewParent parent = getParent();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastTouchX = ev.getX();
				mLastTouchY = ev.getY();
				if (parent != null) {
					// Claims the gesture from the start so the parent does not intercept it; the
					// move branch hands the gesture back when the photo cannot scroll any further.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP: {
				// The drag goes on from wherever the pointers are now.
				int index = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP
						&& ev.getActionIndex() == 0 ? 1 : 0;
				// When the first pointer lifts, the second becomes the first on later events, so
				// its position is kept; otherwise the first pointer's position is used, which
				// keeps the next dx from jumping.
				mLastTouchX = ev.getX(index);
				mLastTouchY = ev.getY(index);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float x = ev.getX(), y = ev.getY();
				float dx = x - mLastTouchX, dy = y - mLastTouchY;
				mLastTouchX = x;
				mLastTouchY = y;
				// Pans only with one finger and no pinch running, so a pinch's focus shift is not
				// also applied as a pan.
				if (!mScaleDetector.isInProgress() && ev.getPointerCount() == 1) {
					// Checked before translating, so it tells whether the photo had room to move
					// on this step.
					boolean canMove = canScrollHorizontallyBy(dx);
					// At scale 1 the fitted photo is not panned at all.
					if (getScale() > MIN_SCALE) {
						mSuppMatrix.postTranslate(dx, dy);
						checkAndDisplayMatrix();
					}
					// A mostly horizontal drag that hits the photo's edge lets the parent
					// intercept, so it can page. Any horizontal drag on an unzoomed photo does the
					// same, because an unzoomed photo cannot scroll.
					if (parent != null && !canMove && Math.abs(dx) > Math.abs(dy)) {
						parent.requestDisallowInterceptTouchEvent(false);
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				break;
		}
		// Consumes every event while a drawable is set, so this view keeps receiving the rest of
		// the gesture.
		return true;
	}

	private float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Whether a drag by dx would still move the photo rather than hit its edge.
	 */
	private boolean canScrollHorizontallyBy(float dx) {
		RectF rect = getDisplayRect();
		if (rect == null || rect.width() <= getWidth()) {
			return false;
		}
		// A drag to the right (dx > 0) can move the photo only while its left edge is left of the
		// view; a drag to the left only while its right edge is past the view's width.
		return dx > 0 ? rect.left < 0 : rect.right > getWidth();
	}

	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Resetting the user matrix here means a new drawable or a resize always shows the photo
		// fitted and centred at scale 1.
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		if (d != null && viewWidth > 0 && viewHeight > 0
				&& d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			// CENTER keeps the aspect ratio: a 2000 by 1000 photo in a 1000 by 1000 view is scaled
			// by 0.5 and placed 250 down.
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(getDrawMatrix());
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Mapping the drawable's bounds through base and user gives where the photo now lies in
		// view coordinates.
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/**
	 * Keeps the photo centred where it is smaller than the view and edge to edge where it is
	 * larger, then shows it.
	 */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			float deltaX = 0, deltaY = 0;
			// A photo 600 high in an 800 high view with its top at 50 moves by (800 - 600) / 2 -
			// 50 = 50, to top 100. A photo taller than the view only has a gap at its top or
			// bottom closed.
			if (rect.height() <= viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
			if (rect.width() <= viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
			// The correction goes into the user matrix, so the next gesture starts from the
			// corrected position.
			mSuppMatrix.postTranslate(deltaX, deltaY);
		}
		setImageMatrix(getDrawMatrix());
	}
}
