/*
 * Robolectric tests drive TvGuideActivity against StubServerTestBase. They cover the per-channel
 * tabbed guide with its day switch and Up navigation, a refused token leading back to login, and
 * fetches that finish after the day changed or the activity was destroyed. Each test sets the
 * session through base-class helpers before creating the activity. Pages and their lists are read
 * with MyChannelsActivityTest's loadedPager and pageList, and rows with the local title helper.
 */
package hu.brilador.levelsott;

import static hu.brilador.levelsott.MyChannelsActivityTest.loadedPager;
import static hu.brilador.levelsott.MyChannelsActivityTest.pageList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hu.priverix.levelsott.TvGuideListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TvGuideActivityTest extends StubServerTestBase {

    /**
     * Casts the adapter item to TvGuideListItem, so it throws ClassCastException if the list holds
     * other items. Positions count from 0, so title(list, 1) is the second programme.
     */
    private static String title(ListView list, int position) {
        return ((TvGuideListItem) list.getItemAtPosition(position)).title;
    }

    @Test
    public void guideByChannelForTheChosenDay() {
        logIn();
        TvGuideActivity activity = Robolectric.setupActivity(TvGuideActivity.class);
        ViewPager pager = loadedPager(activity, R.id.tvguidepager);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        // The tab count, tab title and programme titles are the stub server's data for the
        // logged-in user and the current day.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Duna Hírek", pager.getAdapter().getPageTitle(0));
        ListView news = pageList(pager, 0, R.id.tvguidecontlist);
        assertEquals("Esti híradó", title(news, 1));
        View row = news.getAdapter().getView(1, null, news);
        assertEquals("18:00 - 19:00", ((TextView) row.findViewById(R.id.tvguidetime)).getText().toString());
        assertEquals("Mai műsorok", toolbar.getSubtitle().toString());

        shadowOf(activity).clickMenuItem(R.id.tvgtomorrow);
        assertEquals("Holnapi műsorok", toolbar.getSubtitle().toString());
        // loadedPager is called again so that the assertion reads the pages built from the next
        // day's answer, not the ones checked above.
        assertEquals("Heti összefoglaló", title(pageList(loadedPager(activity, R.id.tvguidepager), 0, R.id.tvguidecontlist), 1));

        // Up is handled and leads to the manifest's parent (Robolectric's task manager starts nothing).
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(MyChannelsActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    @Test
    public void refusedTokenOffersLoginAgain() {
        refuseToken();
        TvGuideActivity activity = Robolectric.setupActivity(TvGuideActivity.class);
        // The fetch does not finish within setupActivity, so the test idles until the info view is
        // shown before reading its button.
        idleUntil(() -> activity.findViewById(R.id.tvguidecontlistinfo).getVisibility() == View.VISIBLE);
        Button login = (Button) activity.findViewById(R.id.tvguidecontlistinfo_button);
        assertEquals(activity.getString(R.string.loginagain), login.getText().toString());

        login.performClick();
        // The stored token is already cleared when the click starts LoginActivity.
        assertNull(token());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFetchLeftBehindAddsNoTabs() throws Exception {
        logIn();
        // Held before setup, so the first day's fetch and the one queued by the day switch both
        // complete only at finishTasks. Five tabs and the next day's title show that the older
        // answer added no tabs.
        holdTasks();
        ActivityController<TvGuideActivity> controller = Robolectric.buildActivity(TvGuideActivity.class).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.tvguidepager);
        shadowOf(controller.get()).clickMenuItem(R.id.tvgtomorrow);
        finishTasks();
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Heti összefoglaló", title(pageList(pager, 0, R.id.tvguidecontlist), 1));

        shadowOf(controller.get()).clickMenuItem(R.id.tvguiderefresh);
        // The refresh is still pending while the activity is destroyed; its dialog must be
        // dismissed, and the late result leaves the pager with no pages.
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        finishTasks();
        assertEquals(0, pager.getAdapter().getCount());
    }
}
