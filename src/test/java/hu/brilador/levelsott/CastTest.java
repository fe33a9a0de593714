/*
 * Tests casting from the channel list after a cast device has been detected and picked.
 * connectedChannels takes each test to the same point: logged in, channel pages loaded and the
 * route button clicked. The tests then check what is sent to the device, the adult code dialog in
 * front of an adult channel, and that the route-button hint appears only once across activities.
 */
package hu.brilador.levelsott;

import static hu.brilador.levelsott.MyChannelsActivityTest.loadedPager;
import static hu.brilador.levelsott.MyChannelsActivityTest.pageList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastTest extends StubServerTestBase {

    /**
     * Counts ShowcaseView instances anywhere under the view by walking its children depth-first,
     * e.g. a decor view holding one hint gives 1.
     */
    private static int showcases(View view) {
        int count = view instanceof ShowcaseView ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) count += showcases(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    /**
     * Order matters: the pager must have loaded before the device is announced, and the looper is
     * idled for a second so the detection is handled before the route button in the toolbar is
     * clicked.
     */
    private MyChannelsActivity connectedChannels() {
        logIn();
        MyChannelsActivity activity = Robolectric.setupActivity(MyChannelsActivity.class);
        loadedPager(activity, R.id.themespager);
        CastApplication.getCastManager().onCastDeviceDetected(new MediaRouter.RouteInfo("Nappali TV"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.media_route_menu_item).getActionView().performClick();
        return activity;
    }

    @Test
    public void castsTheClickedChannelToTheChosenDevice() {
        MyChannelsActivity activity = connectedChannels();
        VideoCastManager device = CastApplication.getCastManager();
        assertTrue(device.isConnected());

        // Clicks the first row of the first theme page; the test then waits on the background work
        // until the device reports media information.
        pageList((android.support.v4.view.ViewPager) activity.findViewById(R.id.themespager), 0, R.id.channelscontlist)
                .performItemClick(null, 0, 0);
        idleUntil(() -> device.getRemoteMediaInformation() != null);

        MediaInfo media = device.getRemoteMediaInformation();
        assertEquals("https://stream.guide-service.example/1/index.m3u8", media.getContentId());
        assertEquals("Duna Hírek", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("https://img.guide-service.example/1/small.png", media.getMetadata().getImages().get(0).getUrl().toString());
        assertEquals("https://img.guide-service.example/1/big.png", media.getMetadata().getImages().get(1).getUrl().toString());
        // Casting must not open the player, and the mini controller becomes visible in its place.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.miniController1).getVisibility());

        // The activity must consume a volume-up key and pass it to the device; the test expects
        // the volume to read 0.55 afterwards.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(0.55, device.getVolume(), 1e-9);
    }

    @Test
    public void adultChannelAsksForTheCodeBeforeCasting() {
        MyChannelsActivity activity = connectedChannels();
        VideoCastManager device = CastApplication.getCastManager();
        // Page 2 is the Film theme; its first row needs the adult code before anything is cast.
        ListView film = pageList((android.support.v4.view.ViewPager) activity.findViewById(R.id.themespager), 2, R.id.channelscontlist);
        film.performItemClick(null, 0, 0);
        idleUntil(() -> shownDialog() != null);

        ((EditText) shadowOf(shownDialog()).getView()).setText("0000");
        // A wrong code casts nothing, and the code dialog is shown again, since the next line
        // fills in shownDialog() once more.
        clickPositive(shownDialog());
        assertNull(device.getRemoteMediaInformation());
        ((EditText) shadowOf(shownDialog()).getView()).setText("1234");
        // With the right code the channel is cast and its title reaches the device metadata.
        clickPositive(shownDialog());
        assertEquals("Éjjeli Mozi", device.getRemoteMediaInformation().getMetadata().getString(MediaMetadata.KEY_TITLE));
    }

    @Test
    public void routeButtonHintIsShownOnce() {
        MyChannelsActivity activity = connectedChannels();
        View decor = activity.getWindow().getDecorView();
        // The first activity shows the hint once, and its route menu item is backed by a
        // MediaRouteButton.
        assertEquals(1, showcases(decor));
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_menu_item).getActionView() instanceof MediaRouteButton);

        CastApplication.getCastManager().onCastDeviceDetected(new MediaRouter.RouteInfo("Hálószoba TV"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second activity and another device detection must not show the hint again, nor add a
        // second one to the first window.
        MyChannelsActivity later = Robolectric.setupActivity(MyChannelsActivity.class);
        CastApplication.getCastManager().onCastDeviceDetected(new MediaRouter.RouteInfo("Nappali TV"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, showcases(decor));
        assertEquals(0, showcases(later.getWindow().getDecorView()));
    }
}
