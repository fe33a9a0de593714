/*
 * Stand-in for Vitamio's MediaPlayer (not served): the listener types and the quality constant
 * the app uses. The playing itself is Android's MediaPlayer's, behind widget.VideoView.
 */
package io.vov.vitamio;

public class MediaPlayer {
    public static final int VIDEOQUALITY_HIGH = 16;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }
}
