package com.quaverix.event.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.event.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends each request action with its String extras to the backend, then broadcasts the raw reply
 * body under the reply action that the caller's receiver listens for.
 */
public class HttpRequestService extends IntentService {
    public static final String RESULT = "quaverix.com.miceapp.LOGIN_RESULT";
    public static final String SETTINGS = "quaverix.com.miceapp.settings";
    public static final String SERVER_URL = "server_url";

    /** Request action to reply action; a request without an entry is sent and not answered. */
    static final Map<String, String> REPLIES = new HashMap<>();

    static {
        REPLIES.put("get_splash_screen", "com.quaverix.itbasia.SPLASH_SCEEN");
        REPLIES.put("com.quaverix.event.login_request", "com.quaverix.event.LOGIN");
        REPLIES.put("com.quaverix.event.change_password_request", "com.quaverix.event.CHANGE_PASSWORD");
        REPLIES.put("com.quaverix.event.get_event_advertisement", "quaverix.com.miceapp.GET_EVENT_ADVERTISEMENT");
        REPLIES.put("com.quaverix.event.getFullPageAd", "com.micapps.event.GET_FULL_PAGE_AD");
        REPLIES.put("get_twitter_feed_request", "com.quaverix.event.GET_TWITTER_FEED");
        REPLIES.put("get_youtube_feed_request", "com.quaverix.event.GET_YOUTUBE_FEED");
        REPLIES.put("get_instagram_feed_request", "com.quaverix.event.GET_INSTAGRAM_FEED");
    }

    public HttpRequestService() {
        super("HttpRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        String body = LocalUtil.isNetworkAvailable(this) ? post(this, action, intent.getExtras()) : "no_network_available";
        String reply = REPLIES.get(action);
        if (reply != null) {
            Intent result = new Intent(reply);
            result.putExtra(RESULT, body);
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }
    }

    /** The backend's address: the setting when one is made, else the default resource. */
    public static String serverUrl(Context context) {
        return context.getSharedPreferences(SETTINGS, 0).getString(SERVER_URL, context.getString(R.string.server_url));
    }

    static String post(Context context, String action, Bundle extras) {
        try {
            StringBuilder form = new StringBuilder();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(context) + "api/"
                    + URLEncoder.encode(action, "UTF-8")).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return "request time out";
        }
    }
}
