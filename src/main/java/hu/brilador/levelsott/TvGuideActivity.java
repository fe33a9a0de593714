/*
 * Shows a TV guide as a swipeable pager with one tab per channel, for today or one or two days
 * ahead. Each onResume or menu action calls refresh. refresh empties the tab lists, installs a
 * fresh adapter and starts a getChannelsInfo background task, which asks WebService for the chosen
 * day's guide. On success, onPostExecute stores the array in channelsdata and commitrefresh builds
 * one TvGuideFragment per channel. On failure an info panel replaces the pager, and its button
 * either retries or, once the server has rejected the token, logs out; tokenIsValid is shared by
 * the menu, the panel and the task.
 */
package hu.brilador.levelsott;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.priverix.levelsott.CorePagerAdapter;
import hu.priverix.levelsott.WebService;
import hu.priverix.levelsott.coreTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvGuideActivity extends ActionBarActivity {

    private Toolbar mToolbar;
    private WebService webService;

    private ProgressDialog pdialog;
    /**
     * Newest fetch task, kept so that refresh and onDestroy can cancel it before it delivers stale
     * results.
     */
    private getChannelsInfo getChannelsInfoTask = null;

    private ViewPager tvGuidePager;
    private CorePagerAdapter tvGuideTabAdapter;
    /**
     * Tab fragments and their titles are parallel lists: index i of programpages goes with index i
     * of channelnames, because addProgrampage appends to both in one step.
     */
    private List<Fragment> programpages;
    private List<String> channelnames;
    /**
     * Guide array from the last successful fetch; commitrefresh reads a "channel" string and a
     * "programs" array from each element.
     */
    private JSONArray channelsdata;

    private RelativeLayout infopanel;
    private TextView infopaneltext;
    private Button infopanelbutton;

    private int selectedDay = 0; //0=today, 1=tomorrow, 2 = dayAftertomorrow

    /**
     * Starts true and is only ever set to false, by the task when the reply's tokenok is not 1.
     * After that, menu items are swallowed and the panel offers login instead of retry.
     */
    private boolean tokenIsValid = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvguide);

        tvGuidePager = (ViewPager)findViewById(R.id.tvguidepager);

        programpages = new ArrayList<Fragment>();
        channelnames = new ArrayList<String>();

        pdialog = new ProgressDialog(this);
        pdialog.setCancelable(false);

        infopanel = (RelativeLayout)findViewById(R.id.tvguidecontlistinfo);
        infopaneltext = (TextView)findViewById(R.id.tvguidecontlistinfo_text);
        infopanelbutton = (Button)findViewById(R.id.tvguidecontlistinfo_button);
        infopanelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an expired token a retry cannot succeed, so the same button logs out
                // instead.
                if(!tokenIsValid) {
                    logout();
                } else {
                    refresh();
                }
            }
        });

        webService = new WebService(getApplicationContext());

        // ActionBar
        setupActionBar();
    }

    private void setupActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Műsorújság");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Once the token is invalid, every menu item, Up included, is consumed without effect, so
        // the panel's button is the only way on.
        if(tokenIsValid) {
            switch (item.getItemId()) {
                // Respond to the action bar's Up/Home button
                case android.R.id.home:
                    NavUtils.navigateUpFromSameTask(this);
                    return true;
                case R.id.tvgtoday:
                    changeday(0);
                    return true;
                case R.id.tvgtomorrow:
                    changeday(1);
                    return true;
                case R.id.tvgdayaftertomorrow:
                    changeday(2);
                    return true;
                case R.id.tvguiderefresh:
                    refresh();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        } else
            return true;
    }

    public void logout() {
        // The stored token is cleared before LoginActivity starts, and finish removes this
        // activity from the back stack.
        webService.clearToken();
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }


    private void setTokenStateToFalse() {
        tokenIsValid = false;
    }

    public void refresh() {
        // The subtitle follows selectedDay; any value other than 1 or 2 falls into the default
        // branch, which uses today's label.
        switch (selectedDay) {
            case 1:
                mToolbar.setSubtitle("Holnapi műsorok");
                break;
            case 2:
                mToolbar.setSubtitle("Holnaputáni műsorok");
                break;
            default:
                mToolbar.setSubtitle("Mai műsorok");
                break;
        }

        showLoadingDialog(getString(R.string.tvguidelistrogress));
        // Both lists are emptied and a new adapter is set before the fetch, so no tabs show while
        // loading. The adapter is built on these same list objects, which commitrefresh fills
        // later.
        programpages.clear();
        channelnames.clear();
        tvGuideTabAdapter = new CorePagerAdapter(getSupportFragmentManager(), programpages, channelnames);
        tvGuidePager.setAdapter(tvGuideTabAdapter);

        // A new task is started on every call, including each onResume; an earlier task still
        // running is cancelled, so only the newest fetch fills the tabs.
        if (getChannelsInfoTask != null)
            getChannelsInfoTask.cancel(true);
        getChannelsInfoTask = new getChannelsInfo();
        getChannelsInfoTask.execute((Void) null);
    }

    public void addProgrampage(String channelname, JSONArray programs) {
        channelnames.add(channelname);
        TvGuideFragment fragment = new TvGuideFragment();
        Bundle args = new Bundle();
        // The programmes go into the arguments Bundle as JSON text, because a Bundle cannot hold a
        // JSONArray; TvGuideFragment parses them back from the same "programs" key.
        String programsString = programs.toString();
        args.putString("programs", programsString);
        fragment.setArguments(args);
        programpages.add(fragment);
    }

    public void commitrefresh() {
        // Runs on the UI thread from onPostExecute, after channelsdata has been set. A malformed
        // channel entry is skipped, so there can be fewer tabs than channelsdata.length(); for
        // example, 5 entries with one lacking "programs" give 4 tabs.
        for(int i=0;i<channelsdata.length();i++) {
            try {
                JSONObject data = channelsdata.getJSONObject(i);
                addProgrampage(data.getString("channel"), data.getJSONArray("programs"));
            } catch (JSONException e) {
            }
        }

        // The adapter is notified only after all pages are added; the pager then replaces any info
        // panel left by an earlier failure.
        tvGuideTabAdapter.notifyDataSetChanged();
        infopanel.setVisibility(View.GONE);
        tvGuidePager.setVisibility(View.VISIBLE);
    }


    private void showInfoPanel() {
        // One panel serves two cases: an expired token, or any other failure, which is reported as
        // no network.
        if(!tokenIsValid) {
            infopaneltext.setText(getString(R.string.tokentimeout));
            infopanelbutton.setText(getString(R.string.loginagain));
        } else {
            infopaneltext.setText(getString(R.string.nonetwork));
            infopanelbutton.setText(getString(R.string.refresh));
        }
        tvGuidePager.setVisibility(View.GONE);
        infopanel.setVisibility(View.VISIBLE);
    }

    private void showLoadingDialog(String string) {
        // A null message falls back to a fixed loading text.
        if(string==null)
            string = "Betöltés...";
        pdialog.setMessage(string);
        pdialog.show();
    }
    private void hideLoadingDialog() {
        // Called from both onPostExecute and onCancelled, so the dialog is hidden however the task
        // ends.
        pdialog.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the activity returns to the foreground, so the first load happens
        // here, after onCreate has set up the toolbar that refresh writes to.
        refresh();

    }

    @Override
    protected void onDestroy() {
        // Cancelling means onPostExecute is not called after the views are gone, and dismissing
        // keeps the dialog from outliving the window.
        if (getChannelsInfoTask != null)
            getChannelsInfoTask.cancel(true);
        pdialog.dismiss();
        super.onDestroy();
    }

    /**
     * Background Async Task to get info
     * */
    public class getChannelsInfo extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set on the background thread and copied to channelsdata only in onPostExecute on the UI
         * thread, so a cancelled task never replaces the activity's data.
         */
        private JSONArray tempdata;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Skips the request once the token is known to be bad; returning false makes
            // onPostExecute show the login panel.
            if(!tokenIsValid)
                return false;

            JSONObject json = webService.getTvGuide(selectedDay);
            try {
                if(!coreTools.checkNetworkAvailable(getApplicationContext()))
                    return false;
                // A tokenok of 1 plus a "succes" field yields the "tvguide" array. Any other
                // tokenok marks the token invalid, and a JSONException falls through to false,
                // which is shown as no network.
                if (json.getInt("tokenok") == 1) {
                    if (json.getString("succes") != null) {
                        tempdata = json.getJSONArray("tvguide");
                        return true;
                    }
                } else {
                    //token expired
                    setTokenStateToFalse();

                    return false;
                }

            } catch (JSONException e) {
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The dialog is hidden in both branches, after the views have been updated.
            if (success) {
                channelsdata = tempdata;
                commitrefresh();
            } else {
                showInfoPanel();
            }
            hideLoadingDialog();
        }

        @Override
        protected void onCancelled() {
            hideLoadingDialog();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tv_guide, menu);
        return true;
    }


    /** Switches the guide to the given day and reloads it */
    public boolean changeday(int day) {
        // Choosing the day already shown does nothing. Otherwise the new day is stored before the
        // reload, so both the subtitle and the task use it. The method always returns false.
        if(selectedDay != day) {
            selectedDay = day;
            // From API 14 the reload runs at once; below it, the reload is postponed by one second
            // while the loading dialog already shows.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                refresh();
            } else {
                delayrefresh();
            }

        }

        return false;
    }

    public void delayrefresh() {
        showLoadingDialog(getString(R.string.tvguidelistrogress));

        // The Handler is created on the UI thread, so the delayed refresh runs there as well.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { refresh();   }
        }, 1000);
    }


}
