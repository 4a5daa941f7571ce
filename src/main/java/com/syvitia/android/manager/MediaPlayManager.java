/*
 * Plays the tracks of a MediaAlbum one after another on one shared MediaPlayer, and tells an audio
 * panel about state changes by broadcast. play() either loads and prepares a track asynchronously
 * or toggles pause and resume. onPrepared then starts playback, and onCompletion loads and
 * prepares the album's next track, so playback runs on through the album. mCurrentStatus tracks
 * the player's state and decides whether a reset is needed and which broadcast goes out. Each
 * track's isCurrentPlayingTrack flag marks the track that is audible.
 */
package com.syvitia.android.manager;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.db.jz.MediaAlbumTrack;

import java.io.IOException;

public class MediaPlayManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

	/**
	 * States kept beside the MediaPlayer; NEXT marks a track being prepared by auto-advance, and
	 * PAUSE is the only state start() resumes from.
	 */
	enum Status {
		IDLE, PREPARING, PREPARED, STOPPED, ERROR, PAUSE, COMPLETED, PLAYING, NEXT
	}

	private static MediaPlayer mMediaPlayer;
	private Status mCurrentStatus = Status.IDLE;
	private static MediaPlayManager mMediaPlayManager;
	private MediaAlbum mMediaAlbum;
	/**
	 * Set by every play() call and never cleared in this class.
	 */
	public boolean hasPlayed = false;

	private MediaPlayManager() {
		// Built once with the singleton, and all three listeners point back to this instance, so
		// the callbacks share its status and album.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	public static MediaPlayManager getInstance() {
		if (mMediaPlayManager == null) {
			mMediaPlayManager = new MediaPlayManager();
		}

		return mMediaPlayManager;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// reset() returns the player to its idle state, which setDataSource needs before the next
		// track can be loaded.
		mCurrentStatus = Status.COMPLETED;
		mMediaPlayer.reset();
		// A null next track means the album is done: the last track's flag is cleared and a
		// COMPLETED broadcast goes out.
		MediaAlbumTrack track = mMediaAlbum.getNextTrack();
		if (track != null) {
			updateAlbumAndTrack(mMediaAlbum, track);
			mCurrentStatus = Status.NEXT;
			try {
				mMediaPlayer.prepareAsync();
			} catch (Exception e) {
				mCurrentStatus = Status.ERROR;
				e.printStackTrace();
				sendBroadCastByStatus(mCurrentStatus);
			}
		} else {
			if (getMediaAlbum().getCurrentPlayingTrack() != null) {
				getMediaAlbum().getCurrentPlayingTrack().isCurrentPlayingTrack = false;
			}
			sendBroadCastByStatus(mCurrentStatus);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mCurrentStatus = Status.ERROR;
		// Returning false makes MediaPlayer go on to call onCompletion, so after an error the
		// manager resets and tries the album's next track.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayer.start();
		mCurrentStatus = Status.PLAYING;
		// The track is flagged only once it is sounding; play() reads this flag to tell a running
		// track from one still loading.
		mMediaAlbum.getCurrentPlayingTrack().isCurrentPlayingTrack = true;
		sendBroadCastByStatus(mCurrentStatus);
	}

	public void play(MediaAlbum album, MediaAlbumTrack albumTrack) {
		hasPlayed = true;
		// A new load happens when there is no album or track, a different track is asked for, or
		// the current track is neither flagged nor paused. Otherwise the call toggles pause and resume.
		if (mMediaAlbum == null
				|| mMediaAlbum.getCurrentPlayingTrack() == null
				|| (!mMediaAlbum.getCurrentPlayingTrack().equals(albumTrack))
				|| (!mMediaAlbum.getCurrentPlayingTrack().isCurrentPlayingTrack
						&& mCurrentStatus != Status.PAUSE)) {
			// The player is stopped first, then reset only when it has left IDLE, since
			// setDataSource in updateAlbumAndTrack is valid only from the idle state.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			if (mCurrentStatus != Status.IDLE) {
				mMediaPlayer.reset();
				mCurrentStatus = Status.IDLE;
			}
			try {
				updateAlbumAndTrack(album, albumTrack);
				// Runs even if updateAlbumAndTrack caught an error; prepareAsync in a wrong state
				// throws IllegalStateException, which lands here and sends the ERROR broadcast.
				mMediaPlayer.prepareAsync();
			} catch (Exception e) {
				mCurrentStatus = Status.ERROR;
				e.printStackTrace();
				sendBroadCastByStatus(mCurrentStatus);
			}
		} else if (mMediaAlbum != null
				&& mMediaAlbum.getCurrentPlayingTrack() != null) {

			// Same track again: a flagged track that is sounding is paused, and anything else goes
			// to start(), which resumes only from PAUSE.
			if (mMediaAlbum.getCurrentPlayingTrack().isCurrentPlayingTrack
					&& mMediaPlayer.isPlaying()) {
				pause();
			} else {
				start();
			}
			// After pause() or start() the status is PAUSE or PLAYING, and both send
			// is_audio_same, unless start() found another status such as STOPPED, which sends
			// nothing.
			sendBroadCastByStatus(mCurrentStatus);
		}
	}

	public void stop() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mCurrentStatus = Status.STOPPED;
			if (mMediaAlbum.getCurrentPlayingTrack() != null) {
				mMediaAlbum.getCurrentPlayingTrack().isCurrentPlayingTrack = false;
			}
		}
	}

	/**
	 * Clears the flag but sets PAUSE, and that pair routes the next play() of this track to
	 * start() instead of a reload.
	 */
	public void pause() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentStatus = Status.PAUSE;
			if (mMediaAlbum.getCurrentPlayingTrack() != null) {
				mMediaAlbum.getCurrentPlayingTrack().isCurrentPlayingTrack = false;
			}
		}
	}

	public void start() {
		if(mCurrentStatus == Status.PAUSE){
			mMediaPlayer.start();
			mCurrentStatus = Status.PLAYING;
			if (mMediaAlbum.getCurrentPlayingTrack() != null) {
				mMediaAlbum.getCurrentPlayingTrack().isCurrentPlayingTrack = true;
			}
		}
	}

	public boolean isStopped() {
		return mCurrentStatus == Status.STOPPED;
	}

	public boolean isPaused() {
		return mCurrentStatus == Status.PAUSE;
	}

	public void updateAlbumAndTrack(MediaAlbum mediaAlbum,
			MediaAlbumTrack albumTrack) {
		// Nothing changes when either argument is null. A data source error only sets ERROR; the
		// album and track are switched anyway.
		if (albumTrack != null && mediaAlbum != null) {
			try {
				if (!TextUtils.isEmpty(albumTrack.audio_url)) {
					mMediaPlayer.setDataSource(albumTrack.audio_url);
				}
			} catch (IllegalArgumentException e) {
				mCurrentStatus = Status.ERROR;
				e.printStackTrace();
			} catch (SecurityException e) {
				mCurrentStatus = Status.ERROR;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				mCurrentStatus = Status.ERROR;
				e.printStackTrace();
			} catch (IOException e) {
				mCurrentStatus = Status.ERROR;
				e.printStackTrace();
			}
			if (mMediaAlbum != null) {
				// The previous album resets its own play state before it is replaced, even when it
				// is the same object.
				mMediaAlbum.resetPlayStatus();
			}
			mMediaAlbum = mediaAlbum;
			mMediaAlbum.setCurrentPlayingTrack(albumTrack);
		}
	}

	/**
	 * Moves the data source to the next track without preparing it, and does nothing at the end of
	 * the album.
	 */
	private void updateNextTrack() {
		MediaAlbumTrack track = mMediaAlbum.getNextTrack();
		if (track != null) {
			updateAlbumAndTrack(mMediaAlbum, track);
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	public MediaAlbum getMediaAlbum() {
		return mMediaAlbum;
	}

	/**
	 * Notifies the audio panel of the current player state; nothing is sent
	 * while no album is set.
	 * 
	 * @param status
	 */
	private void sendBroadCastByStatus(Status status) {
		// Each branch sends the same action and code with one key: IDLE gives
		// is_display_audiopanel, NEXT is_force_animation, PLAYING and PAUSE is_audio_same,
		// COMPLETED and ERROR is_completed; PREPARING, PREPARED and STOPPED send nothing.
		if (status == Status.IDLE) {
			if (MediaPlayManager.getInstance().getMediaAlbum() != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_display_audiopanel", true);
				AppContext
						.getInstance()
						.getBroadcast()
						.sendBroadcast("display_audiopanel_fragment",
								1048581, bundle);
			}
		} else if (status == Status.NEXT) {
			if (MediaPlayManager.getInstance().getMediaAlbum() != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_force_animation", true);
				AppContext
						.getInstance()
						.getBroadcast()
						.sendBroadcast("display_audiopanel_fragment",
								1048581, bundle);
			}
		} else if (status == Status.PLAYING || status == Status.PAUSE) {
			if (MediaPlayManager.getInstance().getMediaAlbum() != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_audio_same", true);
				AppContext
						.getInstance()
						.getBroadcast()
						.sendBroadcast("display_audiopanel_fragment",
								1048581, bundle);
			}
		} else if (status == Status.COMPLETED) {
			if (MediaPlayManager.getInstance().getMediaAlbum() != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_completed", true);
				AppContext
						.getInstance()
						.getBroadcast()
						.sendBroadcast("display_audiopanel_fragment",
								1048581, bundle);
			}
		} else if(status == Status.ERROR){
			if (MediaPlayManager.getInstance().getMediaAlbum() != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_completed", true);
				AppContext
						.getInstance()
						.getBroadcast()
						.sendBroadcast("display_audiopanel_fragment",
								1048581, bundle);
			}
		}
	}
}
