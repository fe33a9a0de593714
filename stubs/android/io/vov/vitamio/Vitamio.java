/*
 * Stand-in for Vitamio (not served): playing is handed on to Android's own player, which needs
 * no native libraries unpacked first, so the player is always ready.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
