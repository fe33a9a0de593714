/*
 * Tests the player: playing a stream and switching channels from the side list, the aspect-ratio
 * choice, the adult code dialog, leaving while loading, missing access, a refused token and a
 * stalled or offline stream. player builds the launch intent from the channel list the server
 * returns, the same extras the channel screen sends, and awaitStream waits until the video view
 * has the expected stream URI.
 */
package hu.brilador.levelsott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import hu.priverix.levelsott.WebService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends StubServerTestBase {

    /**
     * Stream address pattern, e.g. channel 2 gives ".../2/index.m3u8".
     */
    private static final String STREAM = "https://stream.guide-service.example/%d/index.m3u8";

    /** Starts the player as ChannelsFragment does. */
    private ActivityController<PlayerActivity> player(int channel) throws Exception {
        // Fetches the channel list synchronously on the test thread and passes only its
        // userchannels array on to the player.
        String userchannels = new WebService(app).getChannelsList().getJSONArray("userchannels").toString();
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("itemid", channel).putExtra("userchannels", userchannels);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    private PlayerActivity play(int channel) throws Exception {
        return player(channel).get();
    }

    private static ShadowVideoView video(PlayerActivity activity) {
        return shadowOf((android.widget.VideoView) activity.findViewById(R.id.videoscreen));
    }

    private static void awaitStream(PlayerActivity activity, int channel) {
        idleUntil(() -> String.format(STREAM, channel).equals(video(activity).getVideoURIString()));
    }

    private PlayerActivity loggedInPlaying(int channel) throws Exception {
        logIn();
        PlayerActivity activity = play(channel);
        awaitStream(activity, channel);
        return activity;
    }

    @Test
    public void playsTheStreamAndSwitchesFromTheSideList() throws Exception {
        PlayerActivity activity = loggedInPlaying(1);
        // Once the URI is set, the video is started.
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());

        View menu = activity.findViewById(R.id.channelsmenuholder);
        // The menu key shows the side channel list; after 5 seconds of looper time it hides
        // itself.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, menu.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, menu.getVisibility());

        ListView list = (ListView) activity.findViewById(R.id.channelslist);
        assertEquals(4, list.getCount());
        // Picking row 1 in the side list switches to channel 2 and starts it.
        list.performItemClick(null, 1, 0);
        awaitStream(activity, 2);
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());

        View ratio = activity.findViewById(R.id.radio_ninjas);
        // The radio_ninjas option sets the width from the height with integer arithmetic, e.g. a
        // height of 300 gives 300 / 3 * 4 = 400.
        ratio.performClick();
        ViewGroup.LayoutParams size = activity.findViewById(R.id.videoscreen).getLayoutParams();
        assertEquals(size.height / 3 * 4, size.width);
    }

    @Test
    public void adultCodeIsAskedUntilRight() throws Exception {
        // Channel 5 needs the adult code, so the video stays stopped until it is entered.
        PlayerActivity activity = loggedInPlaying(5);
        assertEquals(ShadowVideoView.STOP, video(activity).getCurrentVideoState());

        ((EditText) shadowOf(shownDialog()).getView()).setText("0000");
        // A wrong code brings back the code dialog, titled with the childcode text; the right code
        // then starts playback.
        clickPositive(shownDialog());
        assertEquals(activity.getString(R.string.childcode), shadowOf(shownDialog()).getTitle().toString());
        ((EditText) shadowOf(shownDialog()).getView()).setText("1234");
        clickPositive(shownDialog());
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
    }

    @Test
    public void leavingWhileTheStreamLoadsAsksNothing() throws Exception {
        logIn();
        // With tasks held, the player is destroyed while its stream load is pending: no dialog may
        // remain showing, and finishing the load afterwards must not open one.
        holdTasks();
        player(5).pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        finishTasks();
        assertNull(shownDialog());
    }

    @Test
    public void noAccessGoesBackAndRefusedTokenLogsOut() throws Exception {
        logIn();
        // Channel 4 has no access: confirming the dialog goes back to the channel screen.
        PlayerActivity activity = play(4);
        idleUntil(() -> shownDialog() != null);
        assertEquals(activity.getString(R.string.hlsacceserrordesc), message(shownDialog()));
        clickPositive(shownDialog());
        assertEquals(MyChannelsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With a token the server refuses, the player shows the tokentimeout message; confirming
        // clears the token and opens the login screen.
        refuseToken();
        PlayerActivity refused = play(1);
        idleUntil(() -> shownDialog() != null);
        assertEquals(activity.getString(R.string.tokentimeout), message(shownDialog()));
        clickPositive(shownDialog());
        assertNull(token());
        assertEquals(LoginActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNetworkAndStalledStreamOfferRetry() throws Exception {
        PlayerActivity activity = loggedInPlaying(1);
        // After the video reports it is prepared, 16 seconds of looper time pass; the player must
        // then show the unknown-error dialog with a retry button.
        video(activity).getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(activity.getString(R.string.unknowerror), message(shownDialog()));
        assertEquals("Újra", shownDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Retrying while the network is cut leads to the no-network dialog.
        cutNetwork();
        clickPositive(shownDialog());
        idleUntil(() -> shownDialog() != null && message(shownDialog()).equals(activity.getString(R.string.nonetwork)));
    }
}
