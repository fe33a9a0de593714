/*
 * Full-screen live channel player: it reads a channel id and a JSON channel list from the
 * launching intent, asks the web service for the channel's HLS address in a background task, and
 * plays it in a Vitamio VideoView. Each channel load (from onResume, the channel menu or the retry
 * dialog) goes through changeVideo. That method allows only one PlayStream at a time via
 * getstreamTask. The task's result either starts playback, asks for a child code, or sets
 * alertType and opens the matching dialog through makeAndShowDialogBox. Once the player is
 * prepared, bufferchecker polls the position every second on bufferAgent to spot stalls. A
 * slide-out channel menu is opened by touches, the menu key or the navigation bar reappearing, and
 * touchAgent hides it again after a delay.
 */
package hu.brilador.levelsott;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import hu.priverix.levelsott.ChannelsListAdapterForPlayer;
import hu.priverix.levelsott.ChannelsListItem;
import hu.priverix.levelsott.WebService;
import hu.priverix.levelsott.coreTools;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PlayerActivity extends Activity  implements MediaPlayer.OnInfoListener,MediaPlayer.OnBufferingUpdateListener{
	
	private WebService webService;
	/**
	 * Non-null only while a fetch is running; changeVideo starts a new one only when this is null,
	 * and the task resets it when it finishes or is cancelled.
	 */
	private PlayStream getstreamTask = null; 
	private VideoView mVideoView;
	private ProgressDialog pdialog;
	/**
	 * Last playback position seen by bufferchecker; the next reading is compared with it to detect
	 * a stall.
	 */
	private int videoactpos =0;
	/**
	 * Carries the repeating stall check; it is cleared with removeCallbacksAndMessages(null)
	 * before each restart so only one check loop runs.
	 */
	private final Handler bufferAgent = new Handler();
	/**
	 * Holds at most one pending menu-hide task, because both delayHideControls and hideControls
	 * clear it.
	 */
	private final Handler touchAgent = new Handler();
	private int hideControlsAfterMilsec = 5000;
	private RelativeLayout channelsmenuholder;
	private ListView channelslistmenu;
	private boolean channelsmenuopen = false;
	/**
	 * Id of the channel to fetch, first from the intent extra, then from menu clicks.
	 */
	private int nowplay = 0;
	private int alertType = 0; // 0 default error, 1 retry, 2 child code, 3 token timeout, 4 HLS access error
	private String alertTitle = null;
	private String alertMsg = null;
	/**
	 * Last dialog built, kept so hideAlertDialog can dismiss it before a new load.
	 */
	private AlertDialog myQuittingDialogBox = null;
	/**
	 * Code the viewer must type before playback starts; an empty string means no prompt.
	 */
	private String adultcode = null;
	private int bufferMaxDelay = 15; // times in seconds
	/**
	 * Number of consecutive one-second checks in which the position did not move.
	 */
	private int bufferTry = 0;
	private Runnable bufferchecker;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	/**
	 * Horizontal fling distance in pixels; the velocity threshold of 0 accepts any nonzero
	 * horizontal speed.
	 */
	private static final int SWIPE_MIN_DISTANCE = 10;
	private static final int SWIPE_THRESHOLD_VELOCITY = 0;
	private ArrayList<ChannelsListItem> items;
	private ChannelsListAdapterForPlayer adapter;
	private int uiOptions;
	private View window;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings must come before setContentView for the title removal to take
        // effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);
        webService = new WebService(getApplicationContext());
        pdialog = new ProgressDialog(this);
        pdialog.setCancelable(false);
        
        Intent i = getIntent();
        // Falls back to channel id 0 when the extra is missing.
        nowplay = i.getIntExtra("itemid", 0);
        
        // The system clears this flag on user interaction, so hideControls applies it again each
        // time the menu closes.
        uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        
        window = getWindow().getDecorView();
        
        channelsmenuholder = (RelativeLayout) findViewById(R.id.channelsmenuholder);
        channelslistmenu = (ListView) findViewById(R.id.channelslist);
        
        items = new ArrayList<ChannelsListItem>();
        adapter = new ChannelsListAdapterForPlayer(this, R.layout.channellistitemforplayer, items);
        channelslistmenu.setAdapter(adapter);
        
        // Raw touches on the video surface are routed through this detector to MyGestureDetector.
        gestureDetector = new GestureDetector(this,new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
                }
        };
         
        channelslistmenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        		// selected item
        	    ChannelsListItem item = (ChannelsListItem) parent.getItemAtPosition(position);
        	    nowplay = item.id;
        	    // Stops the current stream and fetches the address of the clicked channel.
        	    changeVideo(false);
        	}
        });
        
        // set up the player only if Vitamio is ready
        if (Vitamio.isInitialized(this)) {
    		
    		 // The view is only looked up here, so mVideoView stays null when Vitamio is not
    		 // initialized; the lifecycle methods check for that.
    		 mVideoView = (VideoView)findViewById(R.id.videoscreen);
    		 mVideoView.getHolder().setFormat(PixelFormat.RGBX_8888);
    		 
	       	 // With no media controller, no on-screen playback controls are shown.
	       	 mVideoView.setMediaController(null);
	       	 mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
	       	 mVideoView.requestFocus();
	       	 mVideoView.setOnInfoListener(this);
	       	 mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() { 	 
                 @Override
                 public boolean onError(MediaPlayer mp, int what, int extra) {
                	 // Stops playback, drops the loading dialog and shows the default error
                	 // dialog; returning true marks the error as handled.
                	 mVideoView.stopPlayback();
                     hideLoadingDialog();
                     setDefAlert();
                     makeAndShowDialogBox();
                 return true;
                 }
	         });
	       	 
	       	 bufferchecker = new Runnable() {
				@Override
				public void run() { 
					// The loop only reschedules itself while playing and under the limit; once it
					// stops, it only starts again from the next onPrepared.
					if(mVideoView.isPlaying() && bufferTry < bufferMaxDelay){
					 int position = (int) mVideoView.getCurrentPosition();
					 // Example: position 8000 ms on one check and 8000 ms one second later counts
					 // as a stall and raises bufferTry; any movement resets it to 0.
					 if (videoactpos ==  position && mVideoView.isPlaying())
					 {
						 showLoadingDialog(getString(R.string.channel_is_loading));
						 bufferTry++;
						 // With bufferMaxDelay 15, fifteen stalled seconds in a row stop the
						 // stream and show the retry dialog.
						 if(bufferTry == bufferMaxDelay){ 
			            		 mVideoView.stopPlayback();
			            		 setDefAlert();
			            		 alertType = 1;
			            		 makeAndShowDialogBox();
			             }
					 }else{
						 bufferTry = 0;
						 hideLoadingDialog();
					 }
					 videoactpos = position;
					 bufferAgent.postDelayed(this,1000);
				  }
				}
	       	 };
	       
	       	 mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	             @Override
	             public void onPrepared(MediaPlayer mediaPlayer) {
	            	 // Removing pending checks first keeps a second prepare from starting a
	            	 // parallel loop.
	            	 bufferAgent.removeCallbacksAndMessages(null);
	            	 bufferAgent.postDelayed(bufferchecker,0);
	             }
	         });
        
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	window.setSystemUiVisibility(uiOptions);
            	window.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
		            @Override
		            public void onSystemUiVisibilityChange(int visibility) {
		                // navigation bar shown again: show the menu for a while
		                if ((uiOptions & visibility) == 0) {
		                	 delayHideControls();
		                } else {
		                	 hideControls();
		                }
		            }
		        	});	

            }
            mVideoView.setOnTouchListener(gestureListener);
            channelslistmenu.setOnTouchListener(new View.OnTouchListener() {
            	
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                	// detect touch activity here
                	
                	if(channelsmenuopen) delayHideControls();
                	// Returning false lets the list still scroll and handle item clicks; the touch
                	// only restarts the hide timer.
                	return false;
                }
            });
            
            // A missing or malformed extra leaves the channel list empty.
            String channelsListString = i.getStringExtra("userchannels");
            try {
				JSONArray channelslist = new JSONArray(channelsListString);
				loadchanelslist(channelslist);
			} catch (JSONException e3) {
				
			}

	       	
    	}
    }

	/**
	 * Rebuilds items from the JSON array, clearing first so a reload replaces rather than appends.
	 */
	private void loadchanelslist(JSONArray data){
    	
    	//clean up the list
    	items.clear();
    	JSONObject tempdata;
    	for(int i = 0; i <data.length(); i++) {
    		try {
				 tempdata = data.getJSONObject(i);
				 // An entry lacking any of the five keys, or with a non-integer id or access, is
				 // skipped and the rest are still loaded.
				 items.add(new ChannelsListItem(tempdata.getString("img"),tempdata.getString("name"),tempdata.getString("theme"),tempdata.getInt("id"),tempdata.getInt("access")));
			} catch (JSONException e1) {
				
			} 
        }
     }
	
	/**
	 * Resets the dialog state so makeAndShowDialogBox falls back to the default title and message.
	 */
	private void setDefAlert(){
		alertType = 0;
        alertTitle = null;
        alertMsg = null;
	}
	
	/**
	 * Loads the new address, then either starts playback or, when a child code is required, opens
	 * the code prompt and leaves the video loaded but unstarted.
	 */
	private void setVideoUrl(String hls,String checkAdultCode){
		hideAlertDialog();
		mVideoView.setVideoURI(Uri.parse(hls));
		adultcode = checkAdultCode;
		if(!checkAdultCode.equals("")){
			alertType = 2;
			makeAndShowDialogBox();
		}else{
			mVideoView.start();
		}
	}
	
	public void logout() {
		// The stored token is cleared before the login screen opens, so the user must sign in
		// again.
		webService.clearToken();
		Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
	}
	
	public void backToChannelsActivity() {
		Intent i = new Intent(this, MyChannelsActivity.class);
        startActivity(i);
        finish();
	}
	
	/**
	 * Common entry for every channel load: it closes any dialog, resets the stall counter and
	 * stops playback before the fetch.
	 */
	private void changeVideo(boolean loadchanelslist){
		hideAlertDialog();
		bufferTry = 0;
		mVideoView.stopPlayback();
		// A call made while a fetch is running still stops playback but starts no second task.
		if(getstreamTask == null) {
			showLoadingDialog(getString(R.string.channel_is_loading));
			getstreamTask = new PlayStream();
			getstreamTask.execute(loadchanelslist);
		}
	}
	
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 boolean result = false;
         // Back and menu both close an open channel menu; otherwise menu opens it for the hide
         // delay, and back gets the default handling.
         if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
        	 if(channelsmenuopen){
        		 channelsmenuholder.setVisibility(View.GONE);
        		 channelsmenuopen = false;
        	 }else{
        		 if(keyCode == KeyEvent.KEYCODE_MENU) delayHideControls();
        		 else result = super.onKeyDown(keyCode, event);
        	 }
        	 
         }else{
        	 result = super.onKeyDown(keyCode, event);
         }
		 return result;
    }
    
    @Override protected void onResume() { 
        super.onResume();
        // Runs after onCreate too, so this is where the first channel is fetched, and each return
        // to the screen fetches a fresh address.
        if (mVideoView != null) changeVideo(true);
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) mVideoView.stopPlayback();
        // Stops the stall loop so it does not run while the screen is hidden.
        bufferAgent.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoView != null) mVideoView.stopPlayback();
        bufferAgent.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        // A running fetch is cancelled so its result does not reach a destroyed activity.
        if (getstreamTask != null) getstreamTask.cancel(true);
        pdialog.dismiss();
        super.onDestroy();
    }
    
    private void showLoadingDialog(String msg){
	        // A null message gets a fixed default text.
	        if(msg == null) msg = "Betöltés...";
	        pdialog.setMessage(msg);
	        pdialog.show();
	}
	 
	private void hideLoadingDialog(){
		pdialog.cancel();
	}
	
	public void showControls(){
		channelsmenuholder.setVisibility(View.VISIBLE);
        channelsmenuopen = true;
	}
	
	/**
	 * Closes the menu, hides the navigation bar again and drops any pending hide task.
	 */
	public void hideControls(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			 window.setSystemUiVisibility(uiOptions);
		}
		channelsmenuholder.setVisibility(View.GONE);
        channelsmenuopen = false;
        touchAgent.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Opens the menu and restarts the countdown: each call replaces the pending hide, so the menu
	 * closes 5000 ms after the last call.
	 */
	public void delayHideControls(){
		showControls();
		touchAgent.removeCallbacksAndMessages(null);
        Runnable task = new Runnable() {
            @Override
            public void run() {
            	hideControls();
            }
        };
        
        touchAgent.postDelayed(task, hideControlsAfterMilsec);
		
	}
	
	/**
	 * Builds one of five non-cancelable dialogs from alertType, filling any missing title or
	 * message with defaults first. Type 1 offers a retry, 2 asks for the child code, 3 logs out, 4
	 * returns to the channel list, and any other value shows the stored title and message.
	 */
	private void makeAndShowDialogBox(){
        		 if (alertMsg == null) 
        	        { 
        	        	alertMsg = getString(R.string.unknowerror); 
        	        } 
        	        if (alertTitle == null) 
        	        { 
        	        	alertTitle = getString(R.string.erroralertdeftitle);
        	        }    
        	        hideLoadingDialog();
        	    
	
        	        if(alertType == 1){
        	        	myQuittingDialogBox = new AlertDialog.Builder(this)
        		          .setCancelable(false)
        		          .setTitle("Hiba")
        		          .setMessage(alertMsg)
        		          .setPositiveButton("Újra", new DialogInterface.OnClickListener() {
        		              public void onClick(DialogInterface dialog, int whichButton) {
        		            	  // Retrying runs the full fetch again rather than restarting the
        		            	  // old address.
        		            	  changeVideo(true);
        		              }
        		          })
        		          .setNegativeButton("Mégsem", new DialogInterface.OnClickListener() {
        		              // Cancelling leaves playback stopped on this screen.
        		              public void onClick(DialogInterface dialog, int whichButton) {
        		                 
        		              }
        		          })
        		          .create();
            	        }else{
            	        	if(alertType == 2){
            	        	final EditText input = new EditText(this);
            	        	input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		          			myQuittingDialogBox=new AlertDialog.Builder(this)
	          				   	 .setCancelable(false)
		                         .setTitle(R.string.childcode)
		                         .setView(input)
		                         .setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
		                             public void onClick(DialogInterface dialog, int whichButton) {
		                            	 String code = input.getText().toString();
		                            	 // A matching code starts the already loaded video; a
		                            	 // wrong one rebuilds and shows the prompt again, with no
		                            	 // limit on attempts.
		                            	 if (code.equals(adultcode)) {
		                            		 alertType = 0;
		                            		 mVideoView.start();
		                            	 }else{
		                            		 alertType = 2;
		                            		 makeAndShowDialogBox();
		                            	 }
		                             }
		                         }).setNegativeButton("Mégsem", new DialogInterface.OnClickListener() { 
		                              public void onClick(DialogInterface dialog, int whichButton) { 
		                              } 
		                         }).create();
            	        	}else{
            	        		if(alertType == 3){
            	        			myQuittingDialogBox = new AlertDialog.Builder(this)
      		          				.setCancelable(false)
      		          				.setTitle(R.string.tokenerror)
      		          				.setMessage(R.string.tokentimeout)
      		          				.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
      		          						public void onClick(DialogInterface dialog, int whichButton) {
      		          							// The server reported the token as invalid, so the
      		          							// only way out is logging in again.
      		          							logout(); 
      		          						} 
      		          				}).create();
            	        		}else{
            	        			if(alertType == 4){
		                	        	myQuittingDialogBox = new AlertDialog.Builder(this)
		                		          .setCancelable(false)
		                		          .setTitle(R.string.hlsacceserror)
		                		          .setMessage(R.string.hlsacceserrordesc)
		                		          .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		                		              public void onClick(DialogInterface dialog, int whichButton) {
		                		            	  // An empty HLS address leads back to the channel
		                		            	  // list activity.
		                		            	  backToChannelsActivity();
		                		              }
		                		          })
		                		          .create();
		                	        }else{
		                	        		 myQuittingDialogBox =new AlertDialog.Builder(this)
		                	        		 		  .setCancelable(false)
				                  		          .setTitle(alertTitle)
				                  		          .setMessage(alertMsg)
				                  		          .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				                  		              public void onClick(DialogInterface dialog, int whichButton) {
				                  		            	 
				                  		              }
				                  		          })
				                  		          .create();
		                		        }    		
            	        		}   	            
            	            }
		         }
        		 // Shown last, after the branch above has assigned a dialog for every alertType.
        		 myQuittingDialogBox.show();
	}		
            
    public void hideAlertDialog(){
		if(myQuittingDialogBox != null){
			myQuittingDialogBox.dismiss();
		}
    }
    
	 /**
	  * Fetches the HLS address, child code and token status for nowplay, then hands them to the UI
	  * thread in onPostExecute.
	  */
	 public class PlayStream extends AsyncTask<Boolean, Void, Boolean> { 
		 
		 private String newhls = null;
		 private String newadultcode = "";
		 /**
		  * Starts as 1 so only an explicit tokenok of 0 from the server triggers the logout
		  * dialog.
		  */
		 private int tokenIsOk = 1;
	  
	     @Override
	     protected Boolean doInBackground(Boolean... params) {
	    	 
	    	 // Resets dialog state so earlier messages do not carry into this load's error
	    	 // handling.
	    	 setDefAlert();
	    	 bufferAgent.removeCallbacksAndMessages(null);
	    	 JSONObject json = webService.getHls(nowplay);
	    	 try {
	    		// The network check runs after the request; with no network, the retry dialog
	    		// shows the no-network message.
	    		if(!coreTools.checkNetworkAvailable(getApplicationContext()))
	    		{
	    			alertType = 1; 
	    			alertMsg = getString(R.string.nonetwork);
	    			return false;
	    		}
				// Any missing key makes getString or getInt throw, which ends in the JSONException
				// branch below.
				if(json.getString("succes")!=null){
					 newhls =  json.getString("hls");
					 newadultcode = json.getString("adultcode");
					 tokenIsOk =  json.getInt("tokenok");
					 return true;
				}else{
					return false;
				} 
	         } catch (JSONException e) {
	        	 // A parse failure gives false, which shows the default error dialog.
	        	 return false;
	         }
	     }
	     
	     @Override
	     protected void onPostExecute(final Boolean success) {
	    	// Cleared first so a later changeVideo can start a new fetch.
	    	getstreamTask = null;
	    	hideLoadingDialog();
	    	 
	    	if (success) {
	    		
	    		// Checked in order: token status, then an empty address, then playback.
	    		if(tokenIsOk ==0){
	    			alertType = 3;
		 			makeAndShowDialogBox();
		 		}else{
		 			if(newhls.equals("")){
		 				alertType = 4;
			 			makeAndShowDialogBox();
		 			}else{
		 				setVideoUrl(newhls,newadultcode);
		 			}
		 		}
	       }else{
	    	   // On failure the dialog uses whatever alertType and message doInBackground left,
	    	   // such as the retry type for no network.
	    	   mVideoView.stopPlayback();
	    	   makeAndShowDialogBox();
	       } 
	    	
	     }
	     
	     @Override
	     protected void onCancelled() {
	       // Clearing the field and the loading dialog keeps the activity from staying blocked
	       // after a cancel.
	       getstreamTask = null;
	       hideLoadingDialog();
	     }
     }

	
	 @Override
	 public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returning false means info events get no handling of their own here.
		return false;
	 }
	 
	 /**
	  * Checking radio_ninjas sets the video width to 4:3 of its current height.
	  */
	 public void onRadioButtonClicked(View view) {
		    // Is the button now checked?
		    boolean checked = ((RadioButton) view).isChecked();
		    ViewGroup.LayoutParams prms = mVideoView.getLayoutParams();
		    
		    // Check which radio button was clicked
		    switch(view.getId()) {
		        case R.id.radio_ninjas:
		            if (checked){
		            	// Example: height 720 gives (720/3)*4 = 960; integer division first means
		            	// height 721 also gives 960.
		            	prms.width = (prms.height/3)* 4;
		            }
		            break;
		    }
		    mVideoView.setLayoutParams(prms);
	 }

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		  @Override
		  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			  try {
			    // A left fling does nothing; a right fling of more than SWIPE_MIN_DISTANCE pixels
			    // closes the channel menu.
			    if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			       // Fling left nothing
			    }else{
			    if(e2.getX() - e1.getX()> SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
			          channelsmenuholder.setVisibility(View.GONE);
			          channelsmenuopen = false;
			    }
			  }
			  } catch (Exception e) {
			}
			return false;
		}
		
		/**
		 * With the menu open, returning true claims the gesture so a later fling can close it;
		 * otherwise a tap opens the menu and starts its hide timer.
		 */
		public boolean onDown(MotionEvent e){
			if(channelsmenuopen){
	       		return true;
	       	} 
			delayHideControls();
			return false;
		}
		  
		
		}
}
