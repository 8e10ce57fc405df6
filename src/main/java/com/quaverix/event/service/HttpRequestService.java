/*
 * Handles each incoming Intent on the IntentService worker thread, one at a time. onHandleIntent
 * posts the Intent's extras as a form to the backend endpoint named by the action, then broadcasts
 * the reply text locally under the action mapped in REPLIES. The base address comes from
 * serverUrl, which prefers a value saved in the SETTINGS preferences. post returns a fixed marker
 * text on I/O failure and the offline path uses another, so receivers must tell those markers
 * apart from a real reply body in the RESULT extra.
 */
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
    /**
     * Extra key under which every reply broadcast carries its body text, whatever the action.
     */
    public static final String RESULT = "quaverix.com.miceapp.LOGIN_RESULT";
    /**
     * Name of the SharedPreferences file that holds the saved backend address.
     */
    public static final String SETTINGS = "quaverix.com.miceapp.settings";
    /**
     * Key of the saved backend address in SETTINGS; the value must end with a slash, since post
     * appends api/ straight after it.
     */
    public static final String SERVER_URL = "server_url";

    /** Request action to reply action; a request without an entry is sent and not answered. */
    static final Map<String, String> REPLIES = new HashMap<>();

    static {
        // Keys must equal the sending Intent's action and values the action a receiver registered
        // with LocalBroadcastManager; both are matched as plain strings, so one differing
        // character means the reply is never delivered.
        REPLIES.put("get_splash_screen", "com.quaverix.itbasia.SPLASH_SCEEN");
        REPLIES.put("com.quaverix.event.login_request", "com.quaverix.event.LOGIN");
        REPLIES.put("com.quaverix.event.change_password_request", "com.quaverix.event.CHANGE_PASSWORD");
        // A request and its reply may share one action string; the reply goes only to local
        // broadcast receivers, so it does not start this service again.
        REPLIES.put("com.quaverix.event.UPDATE_BEACONS_STATUS", "com.quaverix.event.UPDATE_BEACONS_STATUS");
        REPLIES.put("get_device_coordinate", "com.quaverix.event.GET_DEVICE_COORDINATE");
        REPLIES.put("calculate_user_coordinate", "com.quaverix.event.CALCULATE_DEVICE_COORDINATE");
        REPLIES.put("get_ibeacon_statistics", "com.quaverix.event.GET_BEACONS_ANALYTIC");
        REPLIES.put("com.quaverix.event.get_agenda_request", "quaverix.com.miceapp.GET_AGENDA");
        REPLIES.put("com.quaverix.event.get_speaker_request", "quaverix.com.miceapp.GET_SPEAKER");
        REPLIES.put("com.quaverix.event.get_question_request", "quaverix.com.miceapp.GET_QUESTION");
        REPLIES.put("com.quaverix.event.post_question_request", "quaverix.com.miceapp.POST_QUESTION");
        REPLIES.put("com.quaverix.event.vote_question_request", "quaverix.com.miceapp.VOTE_QUESTION");
        REPLIES.put("com.quaverix.event.get_survey_request", "quaverix.com.miceapp.GET_SURVEY");
        REPLIES.put("submit_event_survey", "quaverix.com.miceapp.SUBMIT_SURVEY");
        REPLIES.put("get_event_engagements", "com.miceappps.event.GET_EVENT_ENGAGEMENT");
        REPLIES.put("com.quaverix.event.requestEventMessage", "quaverix.com.miceapp.GET_EVENT_MESSAGE");
        REPLIES.put("com.quaverix.event.updateEventMessage", "quaverix.com.miceapp.UPDATE_EVENT_MESSAGE");
        // The activity feed's first load, by-time, older and deleted requests each reply on their
        // own action, so a receiver can tell the four replies apart.
        REPLIES.put("get_activity_feed", "com.quaverix.event.GET_ACTIVITY_FEED_FIRST_TIME");
        REPLIES.put("get_activity_feed_items_by_time", "com.quaverix.event.GET_FEED_BY_TIME");
        REPLIES.put("get_older_feed", "com.quaverix.event.GET_OLDER_FEED_BY_TIME");
        REPLIES.put("get_deleted_feed", "com.quaverix.event.GET_DELETED_FEED");
        REPLIES.put("submit_activity_feed", "com.quaverix.event.SUBMIT_FEED");
        REPLIES.put("submit_activity_feed_comment", "com.quaverix.event.SUBMIT_FEED_COMMENT");
        REPLIES.put("submit_activity_feed_favorite", "com.quaverix.event.SUBMIT_FEED_FAV");
        REPLIES.put("com.quaverix.event.get_event_sponsor_request", "quaverix.com.miceapp.GET_EVENT_SPONSOR");
        REPLIES.put("com.quaverix.event.get_event_info_request", "quaverix.com.miceapp.GET_EVENT_INFO");
        REPLIES.put("com.quaverix.event.get_contact_request", "quaverix.com.miceapp.GET_CONTACT");
        REPLIES.put("com.quaverix.event.getCertificate", "com.quaverix.event.GERTIFICATE");
        REPLIES.put("get_social_matching_attendees", "com.quaverix.event.GET_SOCIAL_MATCHING_ATTENDEES");
        REPLIES.put("add_social_matching_favorite", "com.quaverix.event.ADD_SOCIAL_MATCHING_FAVOURITE");
        REPLIES.put("delete_social_matching_favorite", "com.quaverix.event.DELETE_SOCIAL_MATCHING_FAVOURITE");
        REPLIES.put("add_social_matching_archive", "com.quaverix.event.ADD_SOCIAL_MATCHING_ARCHIVE");
        REPLIES.put("make_social_matching_appointment", "com.quaverix.event.MAKE_APPOINTMENT");
        REPLIES.put("initialize_social_matching_time_slots", "com.quaverix.event.INITIALIZE_TIMESLOT");
        REPLIES.put("submit_social_matching_appointment", "com.quaverix.saceos.SUBMIT_APPOINTMENT");
        REPLIES.put("get_social_matching_favorite", "com.quaverix.event.GET_MATCHING_FAVOURITE");
        REPLIES.put("matching_delete_favorite", "com.quaverix.event.DELETE_MATCHING_FAVOURITE");
        REPLIES.put("matching_favourite_make_appointment", "com.quaverix.event.MATCHING_FAVOURITE_MAKE_APPOINTMENT");
        REPLIES.put("get_social_matching_archive", "com.quaverix.event.GET_MATCHING_ARCHIVE");
        REPLIES.put("delete_social_matching_archive", "com.quaverix.event.DELETE_MATCHING_ARCHIVE");
        REPLIES.put("matching_archive_make_appointment", "com.quaverix.event.MATCHING_ARCHIVE_MAKE_APPOINTMENT");
        REPLIES.put("get_social_matching_time_slots", "com.quaverix.event.MATCHING_GET_TIME_SLOT");
        REPLIES.put("add_social_matching_time_slots", "com.quaverix.event.MATCHING_ADD_TIME_SLOT");
        REPLIES.put("delete_social_matching_time_slot", "com.quaverix.event.MATCHING_DELETE_TIME_SLOT");
        REPLIES.put("get_social_matching_appoitments", "com.quaverix.event.MATCHING_GET_APPOINTMENT");
        REPLIES.put("actionAcceptSocialMatchingAppointment", "com.quaverix.event.MATCHING_ACCEPT_APPOITMENT");
        REPLIES.put("actionRejectSocialMatchingAppointment", "com.quaverix.event.MATCHING_REJECT_APPOINTMENT");
        REPLIES.put("actionUpdateSocialMatchingAppointment", "com.quaverix.event.MATCHING_UPDATE_APPOINTMENT");
        REPLIES.put("add_social_matching_rating", "com.quaverix.event.ADD_MATCHING_RATING");
        REPLIES.put("update_social_matching_rating", "com.quaverix.event.UPDATE_MATCHING_RATING");
        REPLIES.put("matchingPendingGetTImeSlot", "com.quaverix.event.MATCHING_PENDING_GET_TIME_SLOT");
        REPLIES.put("matchingUpdateGetTImeSlot", "com.quaverix.event.MATCHING_ACCEPT_GET_TIME_SLOT");
        REPLIES.put("matchingRejectGetTimeSlot", "com.quaverix.event.MATCGHING_REJCT_GET_TIME_SLOT");
        REPLIES.put("get_abstracts", "com.micaepps.event.GET_ABSTRACT_FOR_EVENT");
        REPLIES.put("com.micapps.event.GET_POLLING_LIST_ACTION", "com.micapps.event.GET_POLLING_LIST");
        REPLIES.put("com.micapps.event.GET_POLLING_DETAIL_ACTION", "com.quaverix.event.GET_POLLING_DETAIL");
        REPLIES.put("com.quaverix.event.GET_POLLING_RESULT_ACTION", "com.quaverix.event.GET_POLLING_RESULT");
        REPLIES.put("com.quaverix.event.SUBMIT_POLLING_ANSWER_ACTION", "com.quaverix.event.SUBMIT_POLLING_RESULT");
        REPLIES.put("get_survey_result", "com.quaverix.event.GET_SURVEY_RESULT");
        REPLIES.put("get_match_making_attendee", "com.quaverix.event.GET_MATCH_AMKING_ATTENDEES");
        REPLIES.put("get_common_free_time_slot", "com.quaverix.event.GET_COMMON_TIME_SLOT");
        REPLIES.put("submit_match_making", "com.quaverix.event.SUBMIT_MATCH_MAKING_APPOINTMENT");
        REPLIES.put("get_event_interest_places", "com.quaverix.event.GET_NEARBY_POI");
        REPLIES.put("com.quaverix.event.get_event_exhibitor_with_booth_cells", "quaverix.com.miceapp.GET_EXHIBITOR");
        REPLIES.put("com.quaverix.event.get_event_exhibitor_appointment", "com.quaverix.event.GET_EXHIBITOR_APPOINTMENT");
        REPLIES.put("com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT", "com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT");
        REPLIES.put("com.quaverix.event.getItineraryNewRequest", "com.micaepps.event.GET_ITINERARY_NEW");
        REPLIES.put("update_social_matching_appointment_status", "com.micaepps.saceos.UPDATE_ITINERARY_SOCIAL_MATCHING");
        REPLIES.put("com.quaverix.event.get_itinerary_request", "com.quaverix.event.GET_ITINERARY");
        REPLIES.put("com.quaverix.event.get_itinerary_full_list", "com.quaverix.event.GETITINERARY_FULL_LIST");
        REPLIES.put("submit_business_matching_rating", "com.quaverix.event.SUBMIT_BUSINESS_MATCH_RATING");
        REPLIES.put("com.quaverix.event.get_event_advertisement", "quaverix.com.miceapp.GET_EVENT_ADVERTISEMENT");
        REPLIES.put("com.quaverix.event.getFullPageAd", "com.micapps.event.GET_FULL_PAGE_AD");
        REPLIES.put("get_twitter_feed_request", "com.quaverix.event.GET_TWITTER_FEED");
        REPLIES.put("get_youtube_feed_request", "com.quaverix.event.GET_YOUTUBE_FEED");
        REPLIES.put("get_instagram_feed_request", "com.quaverix.event.GET_INSTAGRAM_FEED");
    }

    public HttpRequestService() {
        // IntentService needs this no-argument constructor so the system can create the service;
        // the name labels its worker thread.
        super("HttpRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Offline, no connection is tried and the body is the no-network marker text.
        String body = LocalUtil.isNetworkAvailable(this) ? post(this, action, intent.getExtras()) : "no_network_available";
        // An unmapped action still reaches the backend but produces no broadcast, so nothing
        // waiting for a reply will hear one.
        String reply = REPLIES.get(action);
        if (reply != null) {
            Intent result = new Intent(reply);
            // The body is sent whatever the HTTP status, because post also returns error-stream
            // bodies; success and failure arrive under the same extra.
            result.putExtra(RESULT, body);
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }
    }

    /** The backend's address: the setting when one is made, else the default resource. */
    public static String serverUrl(Context context) {
        // Mode 0 is MODE_PRIVATE; the value is read on every call, so a changed setting applies to
        // the next request, and with none saved the server_url string resource is used.
        return context.getSharedPreferences(SETTINGS, 0).getString(SERVER_URL, context.getString(R.string.server_url));
    }

    /**
     * Blocks on network I/O, so it must run off the main thread, as it does from onHandleIntent.
     */
    static String post(Context context, String action, Bundle extras) {
        try {
            StringBuilder form = new StringBuilder();
            if (extras != null) {
                // Each extra becomes key=value, both sides URL-encoded as UTF-8 and joined by &,
                // in the Bundle's key-set order; non-String values go through String.valueOf, so a
                // null value becomes the text null. Example: a=1 and b=x y may give a=1&b=x+y.
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
            }
            // The action is URL-encoded into the path after api/, which leaves letters, digits,
            // dots and underscores unchanged; example: get_abstracts is posted to the base address
            // plus api/get_abstracts.
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(context) + "api/"
                    + URLEncoder.encode(action, "UTF-8")).openConnection();
            // Connecting may take up to 15 s and each read up to 30 s; running out throws
            // SocketTimeoutException, an IOException caught below.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Writing the form through getOutputStream sends the POST body; the try closes the
            // stream before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Status 400 or above switches to the error stream so the server's error body is still
            // returned; that stream can be null, which the loop guard turns into an empty reply.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies up to 8192 bytes per read until read signals end of stream.
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                // The reply is decoded as UTF-8 whatever charset the server declares.
                return bytes.toString("UTF-8");
            } finally {
                // Runs whether reading succeeded or threw, so the connection is released either
                // way.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Any IOException, such as a malformed address, refused connection or timeout, yields
            // this fixed text in place of a body.
            return "request time out";
        }
    }
}
