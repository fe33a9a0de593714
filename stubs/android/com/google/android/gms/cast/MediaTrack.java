/*
 * Stand-in for the Google Cast SDK's MediaTrack (play-services-cast is not served in a usable
 * version): the app only passes an empty list of tracks.
 */
package com.google.android.gms.cast;

public class MediaTrack {
}
