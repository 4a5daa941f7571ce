/*
 * Button that records voice from the microphone while the user holds it down. A long press calls
 * startRecording, which sets up MediaRecorder and turns isRecording on. onTouchEvent then follows
 * the finger: moves switch between the recording and want-to-cancel states through changeState,
 * which also updates the label. Lifting the finger or a cancelled gesture calls stopRecording and
 * either passes the file to the listener or deletes it. mRecorder, mCurrentFilePath and mStartTime
 * are set in startRecording and read when the gesture ends, so only one recording runs at a time.
 */
package com.syvitia.android.homework.object;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.util.UUID;

/**
 * Hold-to-talk button: a long press starts recording an AMR file, releasing ends it and hands
 * the file and its length to the listener. Sliding the finger well off the button and releasing
 * there cancels; a recording under a second is thrown away.
 */
public class AudioRecordButton extends Button {

	private static final String TAG = "AudioRecordButton";

	private static final int STATE_NORMAL = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_WANT_TO_CANCEL = 3;

	/**
	 * Vertical slack in dp above and below the button before a move counts as wanting to cancel;
	 * wantToCancel scales it by the screen density.
	 */
	private static final int DISTANCE_Y_CANCEL_DP = 50;
	private static final float MIN_SECONDS = 1f;

	public interface AudioFinishRecorderListener {
		void onFinished(float seconds, String filePath);
	}

	/**
	 * Starts in STATE_NORMAL so that the first changeState to another state always updates the
	 * label.
	 */
	private int mCurrentState = STATE_NORMAL;
	/**
	 * Set only after the recorder has really started, so a failed start leaves the touch handling
	 * with nothing to stop.
	 */
	private boolean isRecording;
	private CharSequence mNormalText;
	private MediaRecorder mRecorder;
	private String mCurrentFilePath;
	private long mStartTime;
	private AudioFinishRecorderListener mListener;

	public AudioRecordButton(Context context) {
		super(context);
		init();
	}

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Keeps any text the layout gave the button and uses it as the idle label; the built-in
		// default is used only when there is none.
		mNormalText = TextUtils.isEmpty(getText()) ? "按住 说话" : getText();
		setText(mNormalText);
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				startRecording();
				// Returning true consumes the long press, so the button's normal click does not
				// also fire when the finger lifts.
				return true;
			}
		});
	}

	public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (isRecording) {
					// Compares against the current state, so crossing the cancel border in either
					// direction flips the label right away.
					changeState(wantToCancel(x, y) ? STATE_WANT_TO_CANCEL : STATE_RECORDING);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isRecording) {
					// Elapsed time in seconds as a float: a press held 1,500 ms gives 1.5.
					float seconds = (System.currentTimeMillis() - mStartTime) / 1000f;
					// A recording is kept only when the finger is lifted normally while in the
					// recording state; ACTION_CANCEL or lifting in the cancel zone discards it.
					boolean keep = event.getAction() == MotionEvent.ACTION_UP
							&& mCurrentState == STATE_RECORDING;
					// The recorder is always stopped and released before deciding, even for a
					// recording that will be discarded.
					boolean saved = stopRecording();
					if (keep && saved && seconds >= MIN_SECONDS) {
						if (mListener != null) {
							mListener.onFinished(seconds, mCurrentFilePath);
						}
					} else {
						// The too-short message appears only when the user meant to keep the
						// recording; a cancel or a failed stop deletes the file without a message.
						if (keep && seconds < MIN_SECONDS) {
							Toast.makeText(getContext(), "录音时间过短", Toast.LENGTH_SHORT).show();
						}
						// Every recording that is not handed to the listener is deleted here, so
						// no orphaned files build up in the cache directory.
						new File(mCurrentFilePath).delete();
					}
				}
				// Reset even when no recording ran, so an ordinary tap also leaves the button idle
				// with its normal label.
				isRecording = false;
				changeState(STATE_NORMAL);
				break;
		}
		// Passing the event on keeps the button's pressed state and long-press detection working.
		return super.onTouchEvent(event);
	}

	private boolean wantToCancel(int x, int y) {
		// At density 2.0 the 50 dp slack becomes 100 px.
		int distance = (int) (DISTANCE_Y_CANCEL_DP * getResources().getDisplayMetrics().density);
		// Leaving the button sideways cancels at once, while above and below it the finger may
		// move up to distance pixels away.
		return x < 0 || x > getWidth() || y < -distance || y > getHeight() + distance;
	}

	private void changeState(int state) {
		// Repeated move events with the same state do not reset the text.
		if (mCurrentState == state) {
			return;
		}
		mCurrentState = state;
		switch (state) {
			case STATE_NORMAL:
				setText(mNormalText);
				break;
			case STATE_RECORDING:
				setText("松开 结束");
				break;
			case STATE_WANT_TO_CANCEL:
				setText("松开手指，取消发送");
				break;
		}
	}

	private void startRecording() {
		// External cache storage can be missing (null), in which case the app's internal cache
		// directory is used.
		File base = getContext().getExternalCacheDir();
		if (base == null) {
			base = getContext().getCacheDir();
		}
		File dir = new File(base, "chjy" + File.separator + "record");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A random UUID name gives each recording its own file, so a new recording never
		// overwrites one still in use.
		File file = new File(dir, UUID.randomUUID().toString() + ".amr");
		mCurrentFilePath = file.getAbsolutePath();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mCurrentFilePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.e(TAG, "cannot record", e);
			// A failed prepare or start releases the recorder and returns before isRecording is
			// set, so the touch that follows does nothing.
			mRecorder.release();
			mRecorder = null;
			Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The clock starts only after recording has begun, so setup time is not counted in the
		// length reported.
		mStartTime = System.currentTimeMillis();
		isRecording = true;
		changeState(STATE_RECORDING);
	}

	/**
	 * @return whether the file was written completely
	 */
	private boolean stopRecording() {
		boolean saved = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when nothing was recorded yet.
			saved = false;
		}
		// Released whether or not stop succeeded; the null reference marks that no recorder is
		// active.
		mRecorder.release();
		mRecorder = null;
		return saved;
	}
}
