/*
 * Holds one MediaPlayer inside an eagerly created singleton that starts playback as soon as
 * preparation finishes. The instance registers itself as the player's completion, prepared and
 * error listener, so all three callbacks arrive here.
 */
package com.syvitia.android.manager;

import android.media.MediaPlayer;

public class HomeWorkMediaPlayManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{

    enum Status{
        IDLE, PREPARING, PREPARED, STOPPED, ERROR, PAUSE, COMPLETED, PLAYING, NEXT;
    }


    private MediaPlayer mMediaPlayer;
    private static HomeWorkMediaPlayManager instance = new HomeWorkMediaPlayManager();
    private HomeWorkMediaPlayManager(){
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
    }

    public static HomeWorkMediaPlayManager getInstance(){
        return instance;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts immediately once the player reports it is prepared.
        mMediaPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false tells the framework the error was not handled, so the player then calls
        // the completion listener as well.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releases the player's resources once playback ends.
        mMediaPlayer.release();
    }
}
