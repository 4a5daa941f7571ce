/*
 * Shows one picture fetched by Glide at full width and sizes its height from the picture.
 * setImageResouce resets the view to a loading state and starts a request. The target's
 * onResourceReady stores the height ratio and asks for layout, and onMeasure turns that ratio into
 * a height. mRatio and mTarget carry state between these steps.
 */
package com.syvitia.android.school.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syvitia.android.home.R;

/**
 * Full-width picture of a homework page. Until the picture arrives it holds a 4:3 box with the
 * loading image; then it takes the picture's own proportions.
 */
public class PreloadImageView extends ImageView {

    /** Height over width of the loaded picture; 0 while loading. */
    private float mRatio;

    /** Target of the request in progress, if any. */
    private SimpleTarget<Bitmap> mTarget;

    public PreloadImageView(Context context) {
        super(context);
    }

    public PreloadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the picture at this address.
     */
    public void setImageResouce(String url) {
        mRatio = 0;
        setScaleType(ScaleType.CENTER);
        setImageResource(R.drawable.image_in_loading);
        if (mTarget != null) {
            // Cancels the previous request so that a late result for the old address cannot
            // overwrite this one or its ratio.
            Glide.clear(mTarget);
        }
        mTarget = Glide.with(getContext()).load(url).asBitmap().error(R.drawable.ic_error)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // For example, an 800x600 picture gives 0.75, so a 1080-wide view becomes
                        // 810 tall.
                        mRatio = resource.getHeight() / (float) resource.getWidth();
                        setScaleType(ScaleType.FIT_XY);
                        setImageBitmap(resource);
                        // The new ratio changes the measured height, so layout must run again.
                        requestLayout();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // mRatio stays 0 and the scale type stays CENTER, so the error image sits
                        // in the 4:3 box.
                        setImageDrawable(errorDrawable);
                    }
                });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float ratio = mRatio > 0 ? mRatio : 0.75f;
        // The height spec is ignored, so the height is always width times ratio; for example, 1080
        // × 0.75 = 810.
        setMeasuredDimension(width, Math.round(width * ratio));
    }
}
