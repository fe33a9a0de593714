/*
 * Stand-in for the Cast Companion Library's VideoCastManager together with the Chromecast device
 * behind it (neither the library nor a device can be had here). It keeps the app's calls and
 * plays the device's side: onCastDeviceDetected is a route appearing on the network,
 * onDeviceSelected is the user choosing it (the route button chooses the last route seen), and
 * the device holds the media, its play state and its volume, which can be read back.
 */
package com.google.sample.castcompanionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoCastManager implements MiniController.OnMiniControllerChangedListener {

    private final Context context;
    private final List<IVideoCastConsumer> consumers = new CopyOnWriteArrayList<IVideoCastConsumer>();
    private final List<MiniController> miniControllers = new ArrayList<MiniController>();
    private MediaRouter.RouteInfo detectedRoute;
    private MediaRouter.RouteInfo selectedRoute;
    private MediaInfo remoteMedia;
    private boolean remotePlaying;
    private double volume = 0.5;

    private VideoCastManager(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new manager; the library's initialize keeps one shared instance.
     */
    public static VideoCastManager initialize(Context context) {
        return new VideoCastManager(context.getApplicationContext());
    }

    /** No Play services are needed to reach the stand-in device. */
    public static boolean checkGooglePlayServices(Activity activity) {
        return true;
    }

    public void addVideoCastConsumer(IVideoCastConsumer consumer) {
        if (!consumers.contains(consumer)) consumers.add(consumer);
    }

    public void removeVideoCastConsumer(IVideoCastConsumer consumer) {
        consumers.remove(consumer);
    }

    /** The stand-in shows no notification while the app is hidden, so it needs no count of its screens. */
    public void incrementUiCounter() {
    }

    public void decrementUiCounter() {
    }

    public void addMiniController(MiniController mini) {
        miniControllers.add(mini);
        mini.setOnMiniControllerChangedListener(this);
        mini.update(remoteMedia, remotePlaying);
    }

    public void removeMiniController(MiniController mini) {
        miniControllers.remove(mini);
    }

    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        MediaRouteButton button = new MediaRouteButton(context);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the library's button, no chooser dialog opens; the last detected route is
                // taken, and null if none was seen.
                onDeviceSelected(detectedRoute);
            }
        });
        item.setActionView(button);
        return item;
    }

    /** The session is kept in this manager, so there is nothing to reconnect to. */
    public void reconnectSessionIfPossible() {
    }

    /** No activity context is held, so there is nothing to clear. */
    public void clearContext(Context context) {
    }

    public boolean isConnected() {
        return selectedRoute != null;
    }

    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeIncrement) {
        int code = event.getKeyCode();
        if (!isConnected() || (code != KeyEvent.KEYCODE_VOLUME_UP && code != KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            double step = code == KeyEvent.KEYCODE_VOLUME_UP ? volumeIncrement : -volumeIncrement;
            volume = Math.max(0, Math.min(1, volume + step));
        }
        return true;
    }

    public void startCastControllerActivity(Context context, MediaInfo media, int position, boolean shouldStart) {
        // Unlike the library, no controller activity is started; the media is only stored.
        remoteMedia = media;
        remotePlaying = shouldStart;
        updateMiniControllers();
    }

    @Override
    public void onPlayPauseClicked(View v) {
        remotePlaying = !remotePlaying;
        updateMiniControllers();
    }

    private void updateMiniControllers() {
        for (MiniController mini : miniControllers) mini.update(remoteMedia, remotePlaying);
    }

    // The device's side.

    public void onCastDeviceDetected(MediaRouter.RouteInfo route) {
        detectedRoute = route;
        for (IVideoCastConsumer consumer : consumers) consumer.onCastDeviceDetected(route);
    }

    /** Connects to the route, or disconnects with null. */
    public void onDeviceSelected(MediaRouter.RouteInfo route) {
        selectedRoute = route;
        if (route == null) {
            remoteMedia = null;
            updateMiniControllers();
        }
    }

    public MediaInfo getRemoteMediaInformation() {
        return remoteMedia;
    }

    public double getVolume() {
        return volume;
    }
}
