/*
 * Stand-in for the Cast Companion Library's IVideoCastConsumer (the library is not served): the
 * callbacks the app overrides.
 */
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

/**
 * Only these five callbacks are declared; the library's interface has many more.
 */
public interface IVideoCastConsumer {

    void onConnectionSuspended(int cause);

    void onReconnectionStatusChanged(int status);

    void onConnectivityRecovered();

    void onCastDeviceDetected(MediaRouter.RouteInfo info);

    void onFailed(int resourceId, int statusCode);
}
