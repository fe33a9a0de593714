/*
 * Shows the user's channels as one tab per theme in a ViewPager, loading the list in the
 * background and adding Cast controls (a mini controller, a cast menu button and a one-time hint).
 * Every onResume calls reloadChannels, which empties the tab lists, installs a fresh adapter,
 * cancels any running getChannels task and starts a new one. The task asks the web service for the
 * channel list; on success onPostExecute stores the result and commitreload builds one
 * ChannelsFragment per theme, otherwise an info panel replaces the pager. The tokenIsValid flag,
 * once cleared by the task, switches the panel button to logout, blocks menu actions and stops
 * further requests.
 */
package hu.brilador.levelsott;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import hu.priverix.levelsott.CastPreference;
import hu.priverix.levelsott.CorePagerAdapter;
import hu.priverix.levelsott.WebService;
import hu.priverix.levelsott.coreTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChannelsActivity extends AppCompatActivity {
    /**
     * Starts true and is only ever set to false, through setTokenStateToFalse; it picks the panel
     * text, the panel button's action and the menu handling, and decides whether the task contacts
     * the service.
     */
    private boolean tokenIsValid = true;
    /**
     * Both arrays are written only in onPostExecute on success, before commitreload reads them;
     * addThempage needs userchannels already set.
     */
    private JSONArray themesdata;
    private JSONArray userchannels;
    /**
     * Parallel lists handed to CorePagerAdapter: index i of themepages and of themenames describe
     * the same tab, so they must always be appended and cleared together.
     */
    private List<Fragment> themepages;
    private List<String> themenames;
    private ViewPager themesPager;
    private CorePagerAdapter themesTabAdapter;
    private ProgressDialog pdialog;
    private Toolbar mToolbar;
    private WebService webService;
    private RelativeLayout infopanel;
    private TextView infopaneltext;
    private Button infopanelbutton;
    private static final String TAG = "LEVELSOTTAPP";
    private MiniController mMini;
    private IVideoCastConsumer mCastConsumer;
    private VideoCastManager mCastManager;
    private MenuItem mediaRouteMenuItem;
    private AlertDialog myQuittingDialogBox = null;
    /**
     * Latest loader task, kept so reloadChannels and onDestroy can cancel it.
     */
    private getChannels getChannelsTask = null;
    /**
     * Evaluated once when the activity object is created; the first-time cast hint is only offered
     * when this is true.
     */
    boolean mIsHoneyCombOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoCastManager.checkGooglePlayServices(this);
        setContentView(R.layout.activity_mychannels);

        webService = new WebService(getApplicationContext());
        mCastManager = CastApplication.getCastManager();

        mMini = (MiniController) findViewById(R.id.miniController1);
        mMini.setStreamType(MediaInfo.STREAM_TYPE_LIVE);
        // The mini controller is registered here and unregistered in onDestroy.
        mCastManager.addMiniController(mMini);

        mCastConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onConnectionSuspended(int cause) {
                Log.d(TAG, "onConnectionSuspended() was called with cause: " + cause);
            }

            @Override
            public void onReconnectionStatusChanged(int status) {
                Log.d(TAG, "onReconnectionStatusChanged(): " + status);
            }

            @Override
            public void onConnectivityRecovered() {
            }

            @Override
            public void onCastDeviceDetected(final MediaRouter.RouteInfo info) {
                // The hint flag is saved before the delayed check, so the hint is attempted at
                // most once even if the cast icon is not visible after the delay.
                if (!CastPreference.isFtuShown(MyChannelsActivity.this) && mIsHoneyCombOrAbove) {
                    CastPreference.setFtuShown(MyChannelsActivity.this);
                    Log.d(TAG, "Route is visible: " + info);
                    // Waits 1000 ms so the menu has a chance to show the cast item;
                    // mediaRouteMenuItem is assigned in onCreateOptionsMenu.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaRouteMenuItem.isVisible()) {
                                Log.d(TAG, "Cast Icon is visible:  " + info.getName());
                                showFtu();
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailed(int resourceId, int statusCode) {

            }

        };

        themepages = new ArrayList<>();
        themenames = new ArrayList<>();
        themesPager = (ViewPager) findViewById(R.id.themespager);
        // The loading dialog cannot be dismissed by the user; only hideLoadingDialog closes it,
        // after the task finishes or is cancelled, and onDestroy.
        pdialog = new ProgressDialog(this);
        pdialog.setCancelable(false);
        infopanel = (RelativeLayout) findViewById(R.id.contlistinfo);
        infopaneltext = (TextView) findViewById(R.id.contlistinfo_text);
        infopanelbutton = (Button) findViewById(R.id.contlistinfo_button);
        infopanelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an expired token a retry cannot succeed, so the button leads back to login
                // instead of reloading.
                if (!tokenIsValid) {
                    logout();
                } else {
                    reloadChannels();
                }

            }
        });
        setupActionBar();
        mCastManager.reconnectSessionIfPossible();
    }

    private void setupActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(R.drawable.navbar_icon);
        mToolbar.setTitle(R.string.app_name);
        mToolbar.setSubtitle("Csatornák");
        setSupportActionBar(mToolbar);
    }

    /**
     * Appends the tab name and a new ChannelsFragment whose arguments carry this theme's channels
     * and all user channels as JSON strings; the adapter is not notified here, commitreload does
     * that after the loop.
     */
    public void addThempage(String themename, JSONArray channels) {
        themenames.add(themename);
        ChannelsFragment fragment = new ChannelsFragment();
        fragment.setCastManager(mCastManager);
        Bundle args = new Bundle();
        String channelsString = channels.toString();
        args.putString("channels",channelsString);
        String userchannelsString=userchannels.toString();
        args.putString("userchannels",userchannelsString);
        fragment.setArguments(args);
        themepages.add(fragment);
    }

    /**
     * Clears the old tabs, shows the loading dialog and starts a fresh background load; the dialog
     * is closed by onPostExecute or onCancelled.
     */
    public void reloadChannels() {
        showLoadingDialog(getString(R.string.channellistrogress));
        themenames.clear();
        themepages.clear();
        // A new adapter over the emptied lists makes the pager show no tabs until commitreload
        // adds pages.
        themesTabAdapter = new CorePagerAdapter(getSupportFragmentManager(), themepages, themenames);
        themesPager.setAdapter(themesTabAdapter);
        // A load still running from an earlier call is cancelled, so only the newest one adds pages.
        if (getChannelsTask != null) getChannelsTask.cancel(true);
        getChannelsTask = new getChannels();
        getChannelsTask.execute();
    }

    public void commitreload() {

        // Each entry must have a "theme" string and a "channels" array; both are read before
        // addThempage runs, so a bad entry adds nothing and is skipped. Example: 3 themes where
        // one lacks "channels" give 2 tabs.
        for (int i = 0; i < themesdata.length(); i++) {
            JSONObject data;
            try {
                data = themesdata.getJSONObject(i);
                addThempage(data.getString("theme"),data.getJSONArray("channels"));
            } catch (JSONException e) {
                //Nothing to do...
            }
        }

        // Notified once after all pages are added, then the pager replaces the info panel.
        themesTabAdapter.notifyDataSetChanged();
        infopanel.setVisibility(View.GONE);
        themesPager.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the stored token, opens LoginActivity and finishes this activity so Back does not
     * return to it.
     */
    public void logout() {
        webService.clearToken();
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    public void tvguide() {
        Intent i = new Intent(this, TvGuideActivity.class);
        startActivity(i);
    }

    private void setTokenStateToFalse() {
        this.tokenIsValid = false;
    }

    /**
     * An invalid token gets the timeout text with a login-again button; anything else is treated
     * as a network failure with a refresh button.
     */
    private void showInfoPanel() {
        if (!tokenIsValid) {
            infopaneltext.setText(getString(R.string.tokentimeout));
            infopanelbutton.setText(getString(R.string.loginagain));
        } else {
            infopaneltext.setText(getString(R.string.nonetwork));
            infopanelbutton.setText(getString(R.string.refresh));
        }

        themesPager.setVisibility(View.GONE);
        infopanel.setVisibility(View.VISIBLE);
    }

    private void showLoadingDialog(String msg) {
        // A null message falls back to a fixed default text.
        if (msg == null) msg = "Betöltés...";
        pdialog.setMessage(msg);
        pdialog.show();
    }

    private void hideLoadingDialog() {
        pdialog.cancel();
    }

    @Override
    protected void onResume() {
        mCastManager = CastApplication.getCastManager();
        // Registering the consumer and raising the UI counter here is undone in onPause, so the
        // two methods must stay paired.
        mCastManager.addVideoCastConsumer(mCastConsumer);
        mCastManager.incrementUiCounter();
        super.onResume();
        // The list is fetched again on every resume, including the first one after onCreate.
        reloadChannels();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys go to the cast manager first with a 0.05 step; only events it does not
        // handle reach the default dispatch.
        return mCastManager.onDispatchVolumeKeyEvent(event, 0.05)
                || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_channels, menu);
        // The returned item is kept for the delayed visibility check in onCastDeviceDetected.
        mediaRouteMenuItem = mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        // Menu items are ignored while the token is invalid
        if (tokenIsValid) {
            switch (item.getItemId()) {
                case R.id.refresh:
                    this.reloadChannels();
                    flag = true;
                    break;
                case R.id.tvguide:
                    this.tvguide();
                    flag = true;
                    break;
                case R.id.logout:
                    this.makeAndShowDialogBox(1);
                    flag = true;
                    break;
                default:
                    flag = super.onOptionsItemSelected(item);
            }

        } else {
            // Returning true reports the selection as handled, so the default handling does not
            // run either.
            flag = true;
        }
        return flag;
    }

    /**
     * Closes the loading dialog first, then for dbox 1 (the only value the shown callers use)
     * builds a non-cancellable confirmation whose positive button logs out and whose negative
     * button just closes it.
     */
    private void makeAndShowDialogBox(int dbox) {

        hideLoadingDialog();

        if (dbox == 1) {
            myQuittingDialogBox =
                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle("Kilépés")
                            .setMessage("Biztosan kijelentkezel az alkalmazásból?")
                            .setPositiveButton("Igen", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    logout();
                                }
                            })
                            .setNegativeButton("Mégsem", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .create();
        }
        myQuittingDialogBox.show();
    }

    @Override
    protected void onPause() {
        mCastManager.decrementUiCounter();
        mCastManager.removeVideoCastConsumer(mCastConsumer);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy is called");
        // Undoes the mini controller registration made in onCreate and clears the cast manager's
        // reference to this activity.
        if (mCastManager != null) {
            mMini.removeOnMiniControllerChangedListener(mCastManager);
            mCastManager.removeMiniController(mMini);
            mCastManager.clearContext(this);
        }
        // A pending load is cancelled so its onPostExecute does not update this activity after it
        // is destroyed, and the dialog is dismissed so it does not outlive the activity.
        if (getChannelsTask != null) getChannelsTask.cancel(true);
        pdialog.dismiss();
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showFtu() {
        Menu menu = mToolbar.getMenu();
        View view = menu.findItem(R.id.media_route_menu_item).getActionView();
        if (view != null && view instanceof MediaRouteButton) {
            new ShowcaseView.Builder(this)
                    .setTarget(new ViewTarget(view))
                    .setContentTitle(R.string.touch_to_cast)
                    .build();
        }
    }

    /**
     * Fetches the channel list off the main thread; results stay in the temp fields until
     * onPostExecute copies them on the main thread.
     */
    public class getChannels extends AsyncTask<Void, Void, Boolean> {

        private JSONArray tempdata;
        private JSONArray tempdatauserchannels;

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean success = false;

            //Ha a token handler már úgy tudta hogy a token nem lehet valid akkor nem kérdezünk le semmit.
            if (tokenIsValid == false) {
                return success;
            }

            // The request is sent before the network check, and its result is only read when a
            // network is available.
            JSONObject json = webService.getChannelsList();

            try {
                if (!coreTools.checkNetworkAvailable(getApplicationContext())) {
                    success = false;
                } else {
                    // A tokenok value other than 1 marks the token invalid, so later loads skip
                    // the request and the info panel offers a new login.
                    if (json.getInt("tokenok") == 1) {
                        // getString throws JSONException when the key is absent, so a missing key
                        // ends in the catch below rather than in the null test.
                        if (json.getString("succes") != null) {
                            tempdata = json.getJSONArray("themes");
                            tempdatauserchannels=json.getJSONArray("userchannels");
                            success = true;
                        }
                    } else {
                        setTokenStateToFalse();
                        success = false;
                    }
                }
            } catch (JSONException e) {
                // Any missing key or wrong type counts as failure, which shows the no-network
                // panel while the token is still valid.
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (success) {
                // The fields are set before commitreload because it and addThempage read them.
                themesdata = tempdata;
                userchannels=tempdatauserchannels;
                commitreload();
            } else {
                showInfoPanel();
            }
            // Runs after both branches, so the loading dialog closes whether the load succeeded or
            // not.
            hideLoadingDialog();
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute for a cancelled task, so the dialog is
            // closed here too.
            hideLoadingDialog();
        }
    }

}
