/*
 * Sends form-encoded POST requests and turns the reply body into a JSONObject. Every exception on
 * the way yields an empty object: a bad URL, a timeout, a failed read or reply text that is not a
 * JSON object. The connection is closed on both paths.
 */
package hu.priverix.levelsott;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Posts form-encoded parameters to the API and parses the reply; any failure gives an empty
 * JSONObject, so callers only ever meet missing keys, never a null.
 */
public class JSONParser {

    /**
     * Used as both the connect and the read timeout, so a call can wait up to 15 seconds for each.
     */
    private static final int TIMEOUT_MS = 15000;
    private Context context;

    public JSONParser(Context context) {
        this.context = context;
    }

    public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined with '&' and both sides are URL-encoded; a null value still sends
            // its name, e.g. ("q","a b") and ("x",null) give "q=a+b&x=".
            for (NameValuePair pair : params) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                if (pair.getValue() != null) body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // HttpURLConnection throws here for error statuses such as 404 or 500, which lands in
            // the catch below.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1, so replies of any length are kept
            // whole before they are decoded as UTF-8.
            for (int n; (n = in.read(buffer)) != -1; ) reply.write(buffer, 0, n);
            in.close();
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            return new JSONObject();
        } finally {
            // Runs after the return in either branch, so the connection is released whether
            // parsing worked or not.
            if (conn != null) conn.disconnect();
        }
    }
}
