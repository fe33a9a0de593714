/*
 * Static helpers that read network state and read and write string values in the default shared
 * preferences.
 */
package hu.priverix.levelsott;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * Small helpers shared by the screens: the network check and the default preferences.
 */
public class coreTools {

    public static boolean checkNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline; a network that
        // exists but is not connected is offline too.
        return info != null && info.isConnected();
    }

    public static String getStringPref(Context context, String key) {
        // A key that was never set reads as the empty string, not null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setPref(Context context, String key, String value) {
        // commit() writes synchronously, so a getStringPref call right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
