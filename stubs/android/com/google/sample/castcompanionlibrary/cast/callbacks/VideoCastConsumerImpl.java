/*
 * Stand-in for the Cast Companion Library's VideoCastConsumerImpl (the library is not served):
 * an IVideoCastConsumer that ignores every callback, for the app to override.
 */
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

public class VideoCastConsumerImpl implements IVideoCastConsumer {

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onReconnectionStatusChanged(int status) {
    }

    @Override
    public void onConnectivityRecovered() {
    }

    @Override
    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
    }
}
