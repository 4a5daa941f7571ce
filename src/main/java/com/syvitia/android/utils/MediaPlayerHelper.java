/*
 * Keeps one process-wide MediaPlayer behind a lazily created singleton and tracks its state in
 * mStatus, because playback is driven asynchronously through the listener callbacks. play drives
 * the same-URL toggles and restarts, onPrepared moves PREPARING to PLAYING, and onCompletion and
 * onError mark the end. The position and duration getters check mStatus so the player is only
 * queried in states where those values exist.
 */
package com.syvitia.android.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 共用的一个 MediaPlayer，播放一条音频地址。play 同一地址时在播放和暂停之间切换，换了地址
 * 或播完后再 play 就从头播。
 */
public class MediaPlayerHelper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	/**
	 * Tracked by hand because MediaPlayer exposes no query for its own state.
	 */
	enum Status {
		IDLE, PREPARING, PLAYING, PAUSE, COMPLETED, ERROR
	}

	private static MediaPlayerHelper mInstance;

	private MediaPlayer mMediaPlayer;

	private Status mStatus = Status.IDLE;

	private String mCurrentUrl;

	private MediaPlayerHelper() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	/**
	 * Synchronized so two threads cannot each create a player.
	 */
	public static synchronized MediaPlayerHelper getInstance() {
		if (mInstance == null) {
			mInstance = new MediaPlayerHelper();
		}
		return mInstance;
	}

	/**
	 * 同一地址：播放中则暂停，暂停中则继续，准备中则取消。其它情况从头播放 url。
	 */
	public void play(String url) {
		// A null URL never matches, so it always takes the restart path below.
		if (url != null && url.equals(mCurrentUrl)) {
			if (mStatus == Status.PLAYING) {
				mMediaPlayer.pause();
				mStatus = Status.PAUSE;
				return;
			} else if (mStatus == Status.PAUSE) {
				mMediaPlayer.start();
				mStatus = Status.PLAYING;
				return;
			} else if (mStatus == Status.PREPARING) {
				// Calling play again for the same URL while it is still loading cancels the load
				// instead of waiting for it.
				resetMediaPlayer();
				return;
			}
		}
		// Resetting first returns the player to the idle state that setDataSource requires,
		// whatever state it was in.
		mMediaPlayer.reset();
		mCurrentUrl = url;
		try {
			mMediaPlayer.setDataSource(url);
			// Set before prepareAsync so a repeated play of the same URL during loading is seen as
			// a cancel.
			mStatus = Status.PREPARING;
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A bad URL or an I/O failure lands here; isCompletion then reports the audio as
			// finished.
			mStatus = Status.ERROR;
		}
	}

	/**
	 * 停止并回到空闲状态。
	 */
	public void resetMediaPlayer() {
		mMediaPlayer.reset();
		mStatus = Status.IDLE;
		mCurrentUrl = null;
	}

	/**
	 * 已播完（出错也算结束）。
	 */
	public boolean isCompletion() {
		return mStatus == Status.COMPLETED || mStatus == Status.ERROR;
	}

	/**
	 * 当前播放位置，毫秒；没有可播的音频时为 0。
	 */
	public int getCurrentPosition() {
		if (mStatus == Status.PLAYING || mStatus == Status.PAUSE) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * 音频总长，毫秒；没有可播的音频时为 0。
	 */
	public int getMediaDuration() {
		// COMPLETED is included because the duration stays known after playback ends, while the
		// position is not read then.
		if (mStatus == Status.PLAYING || mStatus == Status.PAUSE || mStatus == Status.COMPLETED) {
			return mMediaPlayer.getDuration();
		}
		return 0;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayer.start();
		mStatus = Status.PLAYING;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mStatus = Status.COMPLETED;
	}

	/**
	 * 返回 true，MediaPlayer 不再调 onCompletion。
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mStatus = Status.ERROR;
		return true;
	}
}
