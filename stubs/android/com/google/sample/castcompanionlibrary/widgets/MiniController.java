/*
 * Stand-in for the Cast Companion Library's MiniController (the library is not served): a bar
 * that shows what the cast device plays, with a play/pause (stop for live streams) button that
 * it hands to its listener, the cast manager.
 */
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

public class MiniController extends LinearLayout {

    public interface OnMiniControllerChangedListener {
        void onPlayPauseClicked(View v);
    }

    private final TextView title;
    private final Button playPause;
    private int streamType;
    private OnMiniControllerChangedListener listener;

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#212121"));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setPadding(24, 0, 24, 0);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        playPause = new Button(context);
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPlayPauseClicked(v);
            }
        });
        addView(playPause);
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
        this.listener = listener;
    }

    public void removeOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    /** Shows the media the device holds, or hides the bar when there is none. */
    public void update(MediaInfo media, boolean playing) {
        setVisibility(media == null ? GONE : VISIBLE);
        if (media == null) return;
        title.setText(media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        if (!playing) {
            playPause.setText("Lejátszás");
        } else {
            playPause.setText(streamType == MediaInfo.STREAM_TYPE_LIVE ? "Leállítás" : "Szünet");
        }
    }
}
