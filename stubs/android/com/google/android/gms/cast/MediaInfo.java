/*
 * Stand-in for the Google Cast SDK's MediaInfo (play-services-cast is not served in a usable
 * version): the description of a stream sent to the cast device, with the members the app calls
 * and the getters the stand-in device is read back with.
 */
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private int streamType;
    private String contentType;
    private MediaMetadata metadata;
    private List<MediaTrack> mediaTracks = new ArrayList<MediaTrack>();

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
            info.mediaTracks = mediaTracks;
            return this;
        }

        /**
         * This build() checks nothing; the Cast SDK's throws IllegalArgumentException for an empty
         * content type or an invalid stream type.
         */
        public MediaInfo build() {
            return info;
        }
    }
}
