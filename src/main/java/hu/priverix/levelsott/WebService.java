/*
 * Wraps the remote API. Each request builds form parameters, with the action name under the "do"
 * key, passes them with apiurl to jsonParser.getJSONFromUrl and returns the resulting JSON. The
 * session token is read from the default shared preferences once, at construction, and is sent
 * with the guide, channel and stream requests. userLogin stores a new token on success and
 * clearToken removes it; both go through saveToken, which keeps the preference and the in-memory
 * field in step.
 */
package hu.priverix.levelsott;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {

    /**
     * Default endpoint, replaced in the constructor when an "apiurl" preference exists.
     */
    private String apiurl = "https://guide-service.example/api";
    private static String doParamname = "do";
    private JSONParser jsonParser;
    private Context context;
    /**
     * Cached copy of the stored token. Each instance reads it once, so a token saved through
     * another instance is seen only by a WebService created afterwards.
     */
    private String token;


    public WebService(Context actcontext) {
        this.context = actcontext;
        this.jsonParser = new JSONParser(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no login has been saved, which hasToken reports as false.
        this.token = prefs.getString("token", null);
        this.apiurl = prefs.getString("apiurl", apiurl);
    }

    public void clearToken() {
        saveToken(null);
    }

    public boolean hasToken() {
        return (token!=null);
    }


    public JSONObject getHls(int channelid) {
        String token = getToken();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("channelid", Integer.toString(channelid)));
        params.add(new BasicNameValuePair(doParamname, "getHls"));

        JSONObject json = jsonParser.getJSONFromUrl(apiurl, params);
        return json;
    }

    public JSONObject getChannelsList() {
        String token = getToken();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair(doParamname, "getChannelsList"));
        params.add(new BasicNameValuePair("onlymychannels", "1"));

        JSONObject json = jsonParser.getJSONFromUrl(apiurl, params);
        return json;
    }

    /**
     * day is sent as decimal text; TvGuideActivity passes 0, 1 or 2.
     */
    public JSONObject getTvGuide(int day) {
        String token = getToken();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("day", Integer.toString(day)));
        params.add(new BasicNameValuePair(doParamname, "getTvGuide"));

        JSONObject json = jsonParser.getJSONFromUrl(apiurl, params);
        return json;
    }

    public JSONObject userLogin(String identifier, String password) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(doParamname, "userLogin"));
        params.add(new BasicNameValuePair("identifier", identifier));
        params.add(new BasicNameValuePair("password", password));
        JSONObject json = jsonParser.getJSONFromUrl(apiurl, params);
        try {
            // The token is saved only when the reply has "succes" and loginok is 1. The whole
            // reply is returned either way, so the caller must check the result itself.
            if (json.getString("succes") != null) {
                if (json.getInt("loginok") == 1) {
                    // user successfully logged in
                    saveToken(json.getString("newtoken"));
                }
            }
        } catch (JSONException e) {
        }

        return json;
    }


    private String getToken() {
        return token;
    }

    private void saveToken(String newtoken) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", newtoken);
        // commit writes synchronously, and the field is updated afterwards so that hasToken and
        // later requests use the new value; after clearToken both hold null.
        editor.commit();
        token = newtoken;
    }



}
