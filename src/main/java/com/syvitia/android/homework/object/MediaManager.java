/*
 * Plays one audio source at a time through a single static MediaPlayer shared by every caller, and
 * reuses that player for each new sound. A failure to start playback is reported to the caller
 * through the same completion listener used for a normal end.
 */
package com.syvitia.android.homework.object;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;

/**
 * Plays one voice answer at a time through a single shared player.
 */
public class MediaManager {

	private static final String TAG = "MediaManager";

	/**
	 * Created on first use and then kept for the life of the process.
	 */
	private static MediaPlayer mMediaPlayer;

	/**
	 * Plays the file (or address) from the start; a sound still playing is stopped first. The
	 * listener hears the end of playback, and also a playback error.
	 */
	public static void playSound(String filePath, OnCompletionListener onCompletionListener) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		} else {
			// reset returns the player to the idle state, which stops any sound still playing and
			// allows setDataSource to be called again.
			mMediaPlayer.reset();
		}
		try {
			// prepare is synchronous, so a remote source blocks the calling thread until it is
			// ready to play.
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(onCompletionListener);
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + filePath, e);
			// The caller's playing animation stops as if the sound had ended.
			if (onCompletionListener != null) {
				// The listener receives the shared player, the same object passed to it when a
				// sound ends normally.
				onCompletionListener.onCompletion(mMediaPlayer);
			}
		}
	}
}
