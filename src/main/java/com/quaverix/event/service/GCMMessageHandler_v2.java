/*
 * Turns incoming push messages into a system notification for an event stored on the device.
 * GcmBroadcastReceiver passes each received intent to enqueueWork, and onHandleWork then reads the
 * payload extras on a background worker and, for messages tagged with the app's push source, calls
 * createNotification. That method looks the event up by id through EventDBAdapter, records the
 * event and attendee ids in shared preferences, picks the text from the type and status fields,
 * and posts a notification whose tap opens the event detail screen above the event list. mContext
 * must be set in onHandleWork before createNotification and openDB use it.
 */
package com.quaverix.event.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quaverix.event.R;
import com.quaverix.event.activity.EventDetailActivity;
import com.quaverix.event.activity.EventListActivity;
import com.quaverix.event.storage.EventDBAdapter;

/**
 * JobIntentService runs onHandleWork on a background thread, one intent at a time, so the database
 * read and the notification build do not block the receiver.
 */
public class GCMMessageHandler_v2 extends JobIntentService {

    /**
     * Application context, assigned at the start of each onHandleWork; createNotification and
     * openDB read it, so they must not run before it is set.
     */
    private Context mContext;
    private int messageNumber = 0;

    /**
     * Opened by openDB inside createNotification and closed at the end of that method; a new
     * adapter replaces it on every message that has a usable eventId.
     */
    EventDBAdapter eventDB;

    /**
     * Also serves as the JobIntentService job id; all work for this class must be enqueued with
     * the same id, which enqueueWork does.
     */
    public static final int MESSAGE_NOTIFICATION_ID = 435345;

    /**
     * Called by GcmBroadcastReceiver with the broadcast intent unchanged, so the extras read in
     * onHandleWork are the push payload itself.
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GCMMessageHandler_v2.class, MESSAGE_NOTIFICATION_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        mContext = getApplicationContext();
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        gcm.getMessageType(intent);
        // Messages without a notification_source extra are ignored entirely, and the wake-lock
        // release below is skipped for them as well.
        String notification_source = extras.getString("notification_source");
        if (notification_source != null) {
            // Only payloads tagged with this source produce a notification; messages with any
            // other source still reach the wake-lock release.
            if (notification_source.equals("com.quaverix.event.push_notification")) {
                String title = extras.getString("title");
                String body = extras.getString("body");
                String eventId = extras.getString("eventId");
                String type = extras.getString("type");
                String status = extras.getString("status");
                // Any of these may be null when the payload lacks the key; createNotification
                // requires eventId and, for match_making, status.
                createNotification(title, body, eventId, type, status);
            }

            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Non-null eventId and status are required, since each is compared with equals() directly;
     * status is only read when type is "match_making". A null type counts as any other type.
     */
    private void createNotification(String title, String body, String eventId, String type, String status) {
        messageNumber++;
        String functionPage;
        // The page code selects the text branch below and also travels to EventDetailActivity as
        // an extra; for example, type "match_making" gives "11", while "news" or a null type gives
        // "12".
        if ("match_making".equals(type)) {
            functionPage = "11";
        } else {
            functionPage = "12";
        }
        // The payload may carry the literal text "null" for a missing id, so both that and an
        // empty id skip the database lookup and post no notification.
        if (!eventId.equals("null") && !eventId.equals("")) {
            openDB();
            Cursor db = eventDB.getRowByEventId(eventId);
            // An id with no stored row posts nothing; the adapter is still closed below.
            if (db.moveToFirst()) {
                // Columns are read by fixed position, so these indexes must match the column order
                // of the cursor returned by EventDBAdapter.getRowByEventId.
                String eventThemeColor = db.getString(30);
                String eventBackgroundImage = db.getString(31);
                String eventTitle = db.getString(4);
                String eventIconURL = db.getString(8);
                String eventStartTime = db.getString(6);
                String eventEndTime = db.getString(7);
                String eventVenue = db.getString(5);
                String eventBanner = db.getString(9);
                String eventAttendeeCode = db.getString(18);
                String eventAttendeeFirstName = db.getString(11);
                String eventAttendeeMiddleName = db.getString(12);
                String eventAttendeeLastName = db.getString(13);
                String eventAttendeeId = db.getString(10);
                String eventHomePage = db.getString(20);
                String event_website = db.getString(21);
                String eventAttendeeId1 = db.getString(10);

                // A missing theme colour or background image becomes the text "null", the same
                // marker the payload uses for absent values, so the detail screen always receives
                // a string for these two extras.
                if (eventThemeColor == null) {
                    eventThemeColor = "null";
                }

                if (eventBackgroundImage == null) {
                    eventBackgroundImage = "null";
                }

                // update shared preference for current selected event and event attendee id
                SharedPreferences sp = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
                // Each value is written to its own preferences file, named by the same string
                // resource that is used as its key; apply() commits in memory at once and writes
                // to disk in the background.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), eventId);
                editor.apply();

                sp = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), Context.MODE_PRIVATE);
                editor = sp.edit();
                editor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), eventAttendeeId);
                editor.apply();

                Context context = getApplicationContext();
                NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Create the NotificationChannel, but only on API 26+ because
                    // the NotificationChannel class is new and not in the support library
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    // This id must match the one given to the builder below; creating a channel
                    // that already exists does not change its importance, so repeating the call on
                    // every message keeps the first settings.
                    String CHANNEL_ID = "channel-quaverix";
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "QUAVERIX CHANNEL", importance);
                    // Register the channel with the system; you can't change the importance
                    // or other notification behaviors after this
                    nm.createNotificationChannel(channel);
                }
                // On versions before API 26, NotificationCompat ignores the channel id.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "channel-quaverix");
                // below is the setup for two types of notification
                if (functionPage.equals("12")) {
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(eventTitle)
                            .setContentText(eventTitle + " " + getResources().getString(R.string.default_notification_message))
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                } else if (functionPage.equals("11")) {
                    // Each known status picks its own message resource; any other status falls
                    // back to the default text that non-matchmaking messages use.
                    if (status.equals("accept")) {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(eventTitle)
                                .setContentText(getResources().getString(R.string.match_making_notification_message_approve))
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                    } else if (status.equals("reject")) {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(eventTitle)
                                .setContentText(getResources().getString(R.string.match_making_notification_message_reject))
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                    } else if (status.equals("appointment")) {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(eventTitle)
                                .setContentText(getResources().getString(R.string.match_making_notification_make_appointment))
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                    } else if (status.equals("update_time_slot")) {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(eventTitle)
                                .setContentText(getResources().getString(R.string.match_making_notification_change_time_slot))
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                    } else {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(eventTitle)
                                .setContentText(eventTitle + " " + getResources().getString(R.string.default_notification_message))
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                    }
                }
                // Creates an explicit intent for an Activity in your app
                Intent resultIntent = new Intent(this, EventDetailActivity.class);
                // The extras carry the event fields read above plus the page code, so the detail
                // screen opens on this event even though it is started from a notification.
                resultIntent.putExtra("com.quaverix.event.selectedEventId", eventId);
                resultIntent.putExtra("com.quaverix.event.selectedEventTitle", eventTitle);
                resultIntent.putExtra("com.quaverix.event.selectedEventIconURL", eventIconURL);
                resultIntent.putExtra("com.quaverix.event.selectedEventStartTime", eventStartTime);
                resultIntent.putExtra("com.quaverix.event.selectedEventEndTime", eventEndTime);
                resultIntent.putExtra("com.quaverix.event.selectedEventVenue", eventVenue);
                resultIntent.putExtra("com.quaverix.event.selectedEventBanner", eventBanner);
                resultIntent.putExtra("com.quaverix.event.selectedFunctionPage", functionPage);
                resultIntent.putExtra("attendeeCode", eventAttendeeCode);
                resultIntent.putExtra("firstName", eventAttendeeFirstName);
                resultIntent.putExtra("middleName", eventAttendeeMiddleName);
                resultIntent.putExtra("lastName", eventAttendeeLastName);
                resultIntent.putExtra("home_page", eventHomePage);
                resultIntent.putExtra("event_website", event_website);
                // This is the same column 10 value that was stored as the selected attendee id
                // above.
                resultIntent.putExtra("attendee_id", eventAttendeeId1);
                resultIntent.putExtra("event_theme_color", eventThemeColor);
                resultIntent.putExtra("eevnt_background_image", eventBackgroundImage);
                // This intent carries no extras; it is the screen placed beneath the detail screen
                // in the back stack.
                Intent resultIntent1 = new Intent(this, EventListActivity.class);

                // The stack builder object will contain an artificial back stack for the
                // started Activity.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                // The event list sits below the event detail in the back stack
                stackBuilder.addNextIntent(resultIntent1);
                stackBuilder.addNextIntent(resultIntent);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the
                // same request code, so a tap opens the most recently notified event.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
                PendingIntent resultPendingIntent1 = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
                // The builder keeps only the last content intent set, so this pending intent with
                // request code 1 is the one a tap fires.
                mBuilder.setContentIntent(resultPendingIntent1);
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                // Auto-cancel removes the notification once it is tapped.
                mBuilder.setAutoCancel(true);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed id means each new notification replaces the previous one instead of
                // stacking beside it.
                int mId = 1;
                mNotificationManager.notify(mId, mBuilder.build());
            }
            // Closed whether or not a row was found; this line is reached only after openDB has
            // run.
            eventDB.close();
        }
    }

    /**
     * Creates a fresh adapter on each call, so every call must be paired with the close at the end
     * of createNotification.
     */
    private void openDB() {
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }
}
