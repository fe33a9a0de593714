/*
 * Base for the app's Robolectric tests: starts the local ApiServer once per test class, points the
 * app's apiurl preference at it before every test, and offers helpers to log in, spoil the token,
 * cut and restore the network, hold and release background tasks, wait on the main looper, and
 * inspect dialogs and started activities.
 */
package hu.brilador.levelsott;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;


import hu.priverix.levelsott.WebService;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ApiServer;

/** Runs the stub API server on 127.0.0.1 and points the app's apiurl setting at it. */
public abstract class StubServerTestBase {
    /**
     * Account that the server data accepts; the tests type it as entered in the login form.
     */
    static final String PHONE = "301234567";
    static final String PASSWORD = "titok123";

    private static ApiServer server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(Paths.get("stubs/server/data.txt"));
        // The port returned by start(0) is kept for building the apiurl of each test.
        port = server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    Context app;

    /**
     * Robolectric gives each test a fresh application and preferences, so the address has to be
     * written again before every test.
     */
    @Before
    public void pointAtServer() {
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("apiurl", "http://127.0.0.1:" + port + "/api").commit();
    }

    /** Logs in through the app's own WebService, which stores the token. */
    void logIn() {
        // Calls WebService directly on the test thread and sends the phone number with a "36"
        // prefix.
        new WebService(app).userLogin("36" + PHONE, PASSWORD);
    }

    String token() {
        // Null when no token is stored, which is how tests check that a login failed or a logout
        // happened.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("token", null);
    }

    void refuseToken() {
        // Stores a token value the server does not accept, so the next request is refused.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token", "unknown").commit();
    }

    private NetworkInfo network;

    void cutNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so restoreNetwork can bring it back; calling restoreNetwork
        // without an earlier cutNetwork sets null, which leaves the network off.
        network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    void restoreNetwork() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** Runs the main looper while the app's background tasks talk to the server. */
    static void idleUntil(BooleanSupplier condition) {
        // Gives up after 10 seconds of wall-clock time; each round runs pending main-looper work
        // and sleeps 10 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private final List<Runnable> heldTasks = new ArrayList<>();

    /** Keeps the app's background tasks from running until finishTasks. */
    void holdTasks() {
        // AsyncTask submissions are put in heldTasks instead of running.
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
    }

    /** Runs the held background tasks in turn, then what they posted back. */
    void finishTasks() {
        while (!heldTasks.isEmpty()) heldTasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the latest AlertDialog is considered, and only while it is showing and is not a
        // ProgressDialog, so a loading spinner never counts as a shown dialog.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    static void clickPositive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so whatever the click posts, such as a new dialog or an activity
        // start, has happened before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static Intent startedActivity() {
        // Peeks without removing, so repeated calls see the same intent until something consumes
        // it.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}
