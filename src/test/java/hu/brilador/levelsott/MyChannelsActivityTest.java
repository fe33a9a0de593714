/*
 * Tests the channel screen: theme pages and their lists, refresh, opening a channel, logout, the
 * info panel for no network or a refused token, and loads that finish after the screen has gone.
 * The static helpers are also used by CastTest to wait for the pager and to reach a page's list.
 */
package hu.brilador.levelsott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hu.priverix.levelsott.ChannelsListItem;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyChannelsActivityTest extends StubServerTestBase {

    /**
     * Waits until the pager has an adapter with at least one page, which happens only after the
     * background load has finished.
     */
    static ViewPager loadedPager(android.app.Activity activity, int pagerId) {
        ViewPager pager = (ViewPager) activity.findViewById(pagerId);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return pager;
    }

    /**
     * The page is selected and the looper idled so its fragment is created; instantiateItem then
     * returns that existing fragment, whose view holds the list.
     */
    static ListView pageList(ViewPager pager, int page, int listId) {
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return (ListView) fragment.getView().findViewById(listId);
    }

    static String rowName(ListView list, int position) {
        return ((ChannelsListItem) list.getItemAtPosition(position)).name;
    }

    @Test
    public void channelsByThemeReloadOnRefresh() {
        logIn();
        MyChannelsActivity activity = Robolectric.setupActivity(MyChannelsActivity.class);
        ViewPager pager = loadedPager(activity, R.id.themespager);

        // Three themes come back from the server, titled by theme name, e.g. page 0 "Hírek" and
        // page 2 "Film".
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Hírek", pager.getAdapter().getPageTitle(0));
        assertEquals("Film", pager.getAdapter().getPageTitle(2));
        ListView sport = pageList(pager, 1, R.id.channelscontlist);
        assertEquals("Sport Aréna", rowName(sport, 0));
        assertEquals("Gól TV", rowName(sport, 1));
        // A row is built straight from the adapter to check that the theme text is bound.
        View row = sport.getAdapter().getView(1, null, sport);
        assertEquals("Sport", ((TextView) row.findViewById(R.id.channeltheme)).getText().toString());

        // After refresh the pager must show newly built pages, so the Sport list obtained
        // afterwards is a different view with the same rows.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        ViewPager reloaded = loadedPager(activity, R.id.themespager);
        assertEquals(3, reloaded.getAdapter().getCount());
        ListView reloadedSport = pageList(reloaded, 1, R.id.channelscontlist);
        assertNotSame(sport, reloadedSport);
        assertEquals("Gól TV", rowName(reloadedSport, 1));
    }

    @Test
    public void openingChannelsFollowsAccess() throws Exception {
        logIn();
        MyChannelsActivity activity = Robolectric.setupActivity(MyChannelsActivity.class);
        ListView sport = pageList(loadedPager(activity, R.id.themespager), 1, R.id.channelscontlist);

        // Row 0 of Sport opens the player with item id 3 and the user's channels as a JSON string
        // of four entries.
        sport.performItemClick(null, 0, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(3, player.getIntExtra("itemid", 0));
        assertEquals(4, new JSONArray(player.getStringExtra("userchannels")).length());

        // Row 1 is a channel without access: a dialog explains this and no activity is started.
        sport.performItemClick(null, 1, 0);
        assertEquals(activity.getString(R.string.hlsacceserrordesc), message(shownDialog()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logoutAfterConfirmation() {
        logIn();
        MyChannelsActivity activity = Robolectric.setupActivity(MyChannelsActivity.class);
        loadedPager(activity, R.id.themespager);

        // Logout asks for confirmation first; confirming removes the token and returns to the
        // login screen.
        shadowOf(activity).clickMenuItem(R.id.logout);
        clickPositive(shownDialog());

        assertNull(token());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoPanelRefreshesWithoutNetworkAndLogsOutOnRefusedToken() {
        logIn();
        // With the network cut before the screen is created, the info panel appears with the
        // no-network text and a refresh button instead of the pages.
        cutNetwork();
        MyChannelsActivity activity = Robolectric.setupActivity(MyChannelsActivity.class);
        View panel = activity.findViewById(R.id.contlistinfo);
        idleUntil(() -> panel.getVisibility() == View.VISIBLE);
        Button button = (Button) activity.findViewById(R.id.contlistinfo_button);
        assertEquals(activity.getString(R.string.nonetwork), ((TextView) activity.findViewById(R.id.contlistinfo_text)).getText().toString());
        assertEquals(activity.getString(R.string.refresh), button.getText().toString());

        // After the network is back, the panel button reloads, the panel hides and the three pages
        // appear.
        restoreNetwork();
        button.performClick();
        idleUntil(() -> panel.getVisibility() == View.GONE);
        assertEquals(3, loadedPager(activity, R.id.themespager).getAdapter().getCount());

        // A token the server refuses makes the panel offer a new login; pressing it clears the
        // token and opens the login screen.
        refuseToken();
        MyChannelsActivity refused = Robolectric.setupActivity(MyChannelsActivity.class);
        idleUntil(() -> refused.findViewById(R.id.contlistinfo).getVisibility() == View.VISIBLE);
        Button login = (Button) refused.findViewById(R.id.contlistinfo_button);
        assertEquals(activity.getString(R.string.loginagain), login.getText().toString());
        login.performClick();
        assertNull(token());
        assertEquals(LoginActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoadLeftBehindAddsNoPages() throws Exception {
        logIn();
        // Background tasks are held, so the load started by setup is still pending through pause
        // and resume; finishing it then must give three pages, not a doubled set.
        holdTasks();
        ActivityController<MyChannelsActivity> controller = Robolectric.buildActivity(MyChannelsActivity.class).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.themespager);
        controller.pause().resume();
        finishTasks();
        assertEquals(3, pager.getAdapter().getCount());

        // A refresh started right before the activity is destroyed must not leave a dialog
        // showing, and finishing it afterwards must leave the pager empty rather than filling
        // pages for a destroyed screen.
        shadowOf(controller.get()).clickMenuItem(R.id.refresh);
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        finishTasks();
        assertEquals(0, pager.getAdapter().getCount());
    }
}
