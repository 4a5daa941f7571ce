// Stand-in for Baidu cloud player SDK's IMediaPlayer (not served by any registry): the player handed to its
// listeners, and those listener types.
package com.baidu.cloud.media.player;

/**
 * Only listener types are declared here; the real IMediaPlayer also declares the player's playback
 * methods.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }
}
