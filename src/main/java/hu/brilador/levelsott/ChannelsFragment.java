/*
 * Shows a list of channels parsed from the fragment's "channels" argument. Tapping a channel
 * either opens PlayerActivity on the device or, when a cast device is connected, fetches that
 * channel's stream from the web service and hands it to the cast controller. A channel whose
 * access is not 1 only produces an access-error dialog. On the cast path, getCastStream stores the
 * stream address, adult code and images, and onPostExecute builds mSelectedMedia before calling
 * startCast. startCast asks for the adult code first whenever the server returned a non-empty one.
 */
package hu.brilador.levelsott;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import hu.priverix.levelsott.ChannelsListAdapter;
import hu.priverix.levelsott.ChannelsListItem;
import hu.priverix.levelsott.WebService;
import hu.priverix.levelsott.coreTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsFragment extends Fragment {

    private ListView list;
    private ArrayList<ChannelsListItem> items;
    private ChannelsListAdapter adapter;
    private WebService webService = null;
    private View rootView;
    private ProgressDialog pdialog;
    private AlertDialog myQuittingDialogBox = null;
    /**
     * Non-null only while a stream fetch runs; the click handler ignores cast taps until
     * onPostExecute or onCancelled clears it.
     */
    private getCastStream getstreamTask = null;
    /**
     * Code returned with the last fetched stream. Empty means no prompt is needed, and startCast
     * keeps prompting until the entry matches and this is reset to empty.
     */
    private String adultcode = "";
    private MediaInfo mSelectedMedia;
    /**
     * Starts null, so setCastManager must be called before a channel with access 1 is tapped,
     * because the click handler calls isConnected on it.
     */
    private VideoCastManager castManager = null;
    /**
     * Channel id read by the background task; it is written just before the task starts.
     */
    private int selectedChannel;
    
    public void setCastManager(VideoCastManager castManager) {
    	this.castManager = castManager;
    	
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webService = new WebService(getActivity());
        pdialog = new ProgressDialog(getActivity());
        pdialog.setCancelable(false);
        this.rootView = inflater.inflate(R.layout.fragment_channels, container, false);
        this.list = (ListView)rootView.findViewById(R.id.channelscontlist);
        this.items = new ArrayList<ChannelsListItem>();
        // The adapter is built over the same items list that loaddata fills below.
        this.adapter = new ChannelsListAdapter(getActivity(), R.layout.channellistitem, this.items);
        this.list.setAdapter(adapter);
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {   
                 ChannelsListItem item = (ChannelsListItem) parent.getItemAtPosition(position);
                 if ( item.access==1 ) {  
            		 if (castManager.isConnected()) {
            			 if ( getstreamTask == null ) {
            				// The id is stored in a field rather than passed to execute because
            				// doInBackground reads selectedChannel.
            				selectedChannel = item.id;
            				showLoadingDialog(getString(R.string.channel_is_loading));
            				getstreamTask = new getCastStream();
            				// The Boolean argument is not read by doInBackground.
            				getstreamTask.execute((Boolean) false);
            			}
            		 } else {
            			 Intent i = new Intent(getActivity(), PlayerActivity.class);
            			 i.putExtra("itemid", item.id);
            			 // Passes this fragment's raw "userchannels" argument on to the player
            			 // unchanged.
            			 i.putExtra("userchannels",getArguments().getString("userchannels"));
            			 startActivity(i);
            		 }
                	 
                 } else {
                	 makeAndShowDialogBox(1);
                 }
            }
        });
        // If the argument is not valid JSON the exception is swallowed and the list stays empty.
        String channelsString = getArguments().getString("channels");
        try {
			JSONArray channels = new JSONArray(channelsString);
			loaddata(channels);
		} catch (JSONException e) {}
		  
        return rootView;
    }
    
    /**
     * Replaces the contents of items with one entry per JSON object. An element missing any of
     * img, name, theme, id or access, or holding one with the wrong type, is skipped while the
     * rest still load. For example, an array of three where the second lacks "theme" gives two
     * items.
     */
    public void loaddata(JSONArray data) {
    	this.items.clear();
    	for(int i=0; i<data.length(); i++) {
    		try {
				JSONObject tempdata = data.getJSONObject(i);
				this.items.add(new ChannelsListItem(tempdata.getString("img"), tempdata.getString("name"), tempdata.getString("theme"), tempdata.getInt("id"), tempdata.getInt("access")));
			} catch (JSONException e) {}
    	}
    }
    
    /**
     * Type 1 builds a one-button access-error dialog. Type 2 builds a prompt with a password-style
     * input that is checked against adultcode.
     */
    private void makeAndShowDialogBox(int type) {
    	if (type==1) {
    		myQuittingDialogBox =  new AlertDialog.Builder(getActivity())
    			.setCancelable( false )
    			.setTitle(R.string.hlsacceserror)
    			.setMessage(R.string.hlsacceserrordesc)
    			.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
    				public void onClick( DialogInterface dialog, int whichButton ) {

    				}
    			})
    			.create();
    	} else if (type==2) {
    		final EditText input = new EditText(getActivity());
    		input.setInputType(
    			android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
    			myQuittingDialogBox =  new AlertDialog.Builder(getActivity())
    			.setCancelable( false )
    			.setTitle(R.string.childcode)
    			.setView(input)
    			.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
    				public void onClick( DialogInterface dialog, int whichButton ) {
    					String value = input.getText().toString();
    					// A match clears adultcode so the second startCast call goes straight to
    					// the cast controller. A mismatch opens a fresh prompt, so the negative
    					// button is the only way out without casting.
    					if (value.equals(adultcode)) {
    						adultcode = "";
    						startCast();
    					} else {
    						makeAndShowDialogBox(2);
    					}
    				}
    			})
    			.setNegativeButton("Mégsem", new DialogInterface.OnClickListener() {
    		          public void onClick(DialogInterface dialog, int whichButton) {
    		            // Canceled.
    		          }
    		        }).create();    		
    	}
    	myQuittingDialogBox.show();
    }
    
    /**
     * Describes a live stream at the hls address. theme is the title, subtitle and studio are
     * empty, and the small image is added before the big one. The media has an empty track list.
     */
    private static MediaInfo buildMediaInfo(String theme, String hls,String img, String bigImg) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
        movieMetadata.putString(MediaMetadata.KEY_TITLE, theme);
        movieMetadata.putString(MediaMetadata.KEY_STUDIO, "");
        movieMetadata.addImage(new WebImage(Uri.parse(img)));
        movieMetadata.addImage(new WebImage(Uri.parse(bigImg)));

        return new MediaInfo.Builder(hls)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("video/mp4")
                .setMetadata(movieMetadata)
                .setMediaTracks(new ArrayList<MediaTrack>())
                .build();
    }
    
    private void startCast() {
    	
    	// Any non-empty adultcode routes through the code prompt, which calls back here once the
    	// code has been cleared.
    	if (!adultcode.equals("")) {
    		makeAndShowDialogBox(2);
    	} else {
    		
		// Opens the cast controller for mSelectedMedia from position 0 with the start flag set to
		// true.
		castManager.startCastControllerActivity(getActivity(), mSelectedMedia, 0, true);
    	}
    	
    	
    }
    
    private void hideLoadingDialog() {
		pdialog.cancel();
	}
    
    private void showLoadingDialog(String msg) {
		// A null message falls back to a fixed default text.
		if (msg==null) {
			msg = "Betöltés...";
		}
		pdialog.setMessage(msg);
		pdialog.show();
	}
    
    /**
     * Fetches the cast details for selectedChannel off the main thread and keeps them in its own
     * fields until onPostExecute copies them into the fragment.
     */
    public class getCastStream extends AsyncTask<Boolean, Void, Boolean> {
		
    	private String newhls = null;
    	private int tokenIsOk = 1;
    	private String newadultcode = "";
    	private String chTitle = "";
    	private String chImgSmall = "";
    	private String chImgBig ="";
    	
		@Override
		protected Boolean doInBackground(Boolean... params) {
			// The request is sent before the network check, so with no network its result is
			// discarded and the task reports false.
			JSONObject json = webService.getHls(selectedChannel);
			try {
				if ( !coreTools.checkNetworkAvailable(getActivity()) ) {
					return false;
				} else {
					// Any missing key throws JSONException and yields false, so a partly read
					// response is never used by onPostExecute.
					if (json.getString("succes") != null) {
						newhls = json.getString("hls");
						newadultcode = json.getString("adultcode");
						tokenIsOk = json.getInt("tokenok");
						chTitle = json.getString("chTitle");
						chImgSmall = json.getString("chImgSmall");
						chImgBig = json.getString("chImgBig");
						return true;
					}
				}
			} catch (JSONException e) {
				return false;
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared first so a new tap can start another fetch even when this one produces
			// nothing to cast.
			getstreamTask = null;
			hideLoadingDialog();
			if (success) {
				// A zero tokenok or an empty stream address ends here without any dialog or
				// message.
				if (tokenIsOk!=0 && !newhls.equals("")) {
					adultcode = newadultcode;
					mSelectedMedia = buildMediaInfo(chTitle, newhls, chImgSmall, chImgBig);
					startCast();
				}
			} 
			if (!success) {
			}
					
		}
		@Override
		protected void onCancelled() {
			// Same cleanup as onPostExecute, so a cancelled fetch neither blocks later taps nor
			// leaves the loading dialog up.
			getstreamTask = null;
			hideLoadingDialog();
		}
		
	}
}
