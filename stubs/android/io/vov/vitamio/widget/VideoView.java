/*
 * Stand-in for Vitamio's VideoView (not served): Android's own VideoView does the playing, and
 * Vitamio's listener types are passed Android's events.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {

    /**
     * Listeners get this one inert player, not the one playing, unlike Vitamio.
     */
    private final MediaPlayer player = new MediaPlayer();

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Android's player chooses the quality of the stream itself. */
    public void setVideoQuality(int quality) {
    }

    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(mp -> listener.onPrepared(player));
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        super.setOnErrorListener((mp, what, extra) -> listener.onError(player, what, extra));
    }

    public void setOnInfoListener(final MediaPlayer.OnInfoListener listener) {
        super.setOnInfoListener((mp, what, extra) -> listener.onInfo(player, what, extra));
    }
}
