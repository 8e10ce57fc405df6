/*
 * Handles push intents handed over by a wakeful broadcast receiver for the Google Cloud Messaging
 * client library, on IntentService's worker thread and one intent at a time. onHandleIntent opens
 * the event database and keeps only messages whose notification_source extra names this app's push
 * source. It routes them by message_type: with no type, the extras go to the five-argument
 * createNotification. That method looks up the event, saves the event and attendee ids to shared
 * preferences and posts one notification whose back stack holds the event list under the event
 * detail. eventDB is the shared state, and openDB must run before any method that reads it.
 */
package com.quaverix.event.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quaverix.event.R;
import com.quaverix.event.activity.EventDetailActivity;
import com.quaverix.event.activity.EventListActivity;
import com.quaverix.event.storage.EventDBAdapter;

public class GCMMessageHandler extends IntentService {

    /**
     * Application context, set at the start of each handled intent; openDB and the preference
     * writes in the notification methods read it.
     */
    private Context mContext;
    public static final int MESSAGE_NOTIFICATION_ID = 435345;

    private int messageNumber = 0;

    /**
     * Opened by openDB at the start of every handled intent and read by both createNotification
     * overloads.
     */
    EventDBAdapter eventDB;

    public GCMMessageHandler() {
        // The name passed to IntentService names its worker thread.
        super("GcmMessageHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Must come before openDB, which builds the adapter from mContext.
        mContext = getApplicationContext();
        try {

        // Opened before the source is checked, so this happens for every intent, including intents
        // that are then ignored.
        openDB();

        // extras is dereferenced below without a null check, so an intent with no extras throws;
        // the finally block still runs.
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        gcm.getMessageType(intent);

        //Check if message from this app. This app only recognize message from : com.quaverix.event.push_notification
        //Meanwhile, other app can send the messages. This code is prevent the messages from other app
        String msgSource = extras.getString("notification_source");

        // completeWakefulIntent runs in the finally block, so the wake lock held by the receiver
        // is released on every path.
        if (msgSource != null){
            // A null source and any value other than this push source string are ignored, and the
            // intent then only releases its wake lock.
            if (msgSource.equals("com.quaverix.event.push_notification")){

                // message_type picks the route: when it is absent the intent goes to
                // createNotification, "notification" and "updateData" go to their own handlers,
                // and other values are ignored.
                String messageType = extras.getString("message_type");

                if (messageType == null){
                    // The keys differ from the Firebase payload: body, eventId and type here,
                    // against message, event_id and notification_type there.
                    createNotification(extras.getString("title"),extras.getString("body"), extras.getString("eventId"),extras.getString("type"),extras.getString("status"));
                }else {

                    if (messageType.equals("notification")) {
                        // The typed routes read the id from event_id, not from the eventId key
                        // that the untyped route uses.
                        String eventID = extras.getString("event_id");
                        createNotificationFromMessage(extras.getString("message"), eventID);

                    } else if (messageType.equals("updateData")) {
                        String eventID = extras.getString("event_id");
                        updateDataFromMessage(extras.getString("message"), eventID);
                    }
                }
            }

        }
        } finally {
            //Set WakefulBroadcastReceiver Completed at the end of the service
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Create and show a default notification for the given event, using the event details stored in the database
     *
     * @param title
     * @param message
     * @param eventId
     */
    private void createNotification(String title, String message, String eventId) {
        messageNumber++;

        // An empty id or the text "null" shows nothing; a null id makes equals throw, and that
        // exception leaves onHandleIntent with only the finally block run.
        if (!eventId.equals("null") && !eventId.equals("")){
            //Get event information
            Cursor activeEventRecord = eventDB.getRowByEventId(eventId);

            String toEventTitle = null;
            String toEventIconURL = null;
            String toEventStartTime = null;
            String toEventEndTime = null;
            String toEventVenue = null;
            String toEventBannerImage = null;
            String attendeeCode = null;
            String firstName = null;
            String middleName = null;
            String lastName = null;
            String attendee_id = null;
            String home_page = null;
            String event_website = null;
            String event_theme_color = null;
            String event_background_image = null;

            //Only the first record is used
            if (activeEventRecord.moveToFirst()){
                // These are the same positional columns as the five-argument overload, so both
                // places must change together if the row layout changes.
                event_theme_color = activeEventRecord.getString(30);
                event_background_image = activeEventRecord.getString(31);
                toEventTitle = activeEventRecord.getString(4);
                toEventIconURL = activeEventRecord.getString(8);
                toEventStartTime = activeEventRecord.getString(6);
                toEventEndTime = activeEventRecord.getString(7);
                toEventVenue = activeEventRecord.getString(5);
                toEventBannerImage = activeEventRecord.getString(9);
                attendeeCode = activeEventRecord.getString(18);
                firstName = activeEventRecord.getString(11);
                middleName = activeEventRecord.getString(12);
                lastName = activeEventRecord.getString(13);
                attendee_id = activeEventRecord.getString(10);
                home_page = activeEventRecord.getString(20);
                event_website = activeEventRecord.getString(21);

                //Handle background image data
                if (event_background_image == null){event_background_image = "null";}

                //Handle theme color data
                if (event_theme_color == null){event_theme_color = "null";}

                //Store selected event id in shared preference
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), eventId);
                editor.apply();

                //Store selected attendee id in shared preference
                SharedPreferences sharedPreferencesAttendee = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), Context.MODE_PRIVATE);
                SharedPreferences.Editor editorAttendee = sharedPreferencesAttendee.edit();
                editorAttendee.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), attendee_id);
                editorAttendee.apply();

                Context context = getApplicationContext();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                //Notification Builder
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                // This overload always uses the default text, the event title followed by the
                // default resource message, whatever the caller passed as title or message.
                builder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(toEventTitle)
                        .setContentText(toEventTitle + " " + getResources().getString(R.string.default_notification_message))
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

                //Event detail activity
                Intent viewIntent = new Intent(this, EventDetailActivity.class);

                //Passing selected Event info to the event detail activity
                viewIntent.putExtra("com.quaverix.event.selectedEventId", eventId);
                viewIntent.putExtra("com.quaverix.event.selectedEventTitle", toEventTitle);
                viewIntent.putExtra("com.quaverix.event.selectedEventIconURL", toEventIconURL);
                viewIntent.putExtra("com.quaverix.event.selectedEventStartTime", toEventStartTime);
                viewIntent.putExtra("com.quaverix.event.selectedEventEndTime", toEventEndTime);
                viewIntent.putExtra("com.quaverix.event.selectedEventVenue", toEventVenue);
                viewIntent.putExtra("com.quaverix.event.selectedEventBanner", toEventBannerImage);
                // The function page sent to the detail screen is always "12" here, unlike in the
                // five-argument overload.
                viewIntent.putExtra("com.quaverix.event.selectedFunctionPage", "12");
                viewIntent.putExtra("attendeeCode", attendeeCode);
                viewIntent.putExtra("firstName", firstName);
                viewIntent.putExtra("middleName", middleName);
                viewIntent.putExtra("lastName", lastName);
                viewIntent.putExtra("home_page", home_page);
                viewIntent.putExtra("event_website",event_website);
                viewIntent.putExtra("attendee_id",attendee_id);
                viewIntent.putExtra("event_theme_color",event_theme_color);
                viewIntent.putExtra("eevnt_background_image",event_background_image);

                //Event List Page Activity
                Intent contentIntent = new Intent(this, EventListActivity.class);

                //Stack Builder is used to go back from event detail to the event list page
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                // The event list is pushed first and the detail screen last, so Back from the
                // detail screen returns to the list.
                stackBuilder.addNextIntent(contentIntent);
                stackBuilder.addNextIntent(viewIntent);
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent pendingIntent1 = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(pendingIntent);
                // This call replaces the content intent set just before it, so taps use the
                // PendingIntent with request code 1.
                builder.setContentIntent(pendingIntent1);
                builder.setPriority(2);
                builder.setAutoCancel(true);

                // Id 1 is shared by every notification method in this class, so whichever method
                // posts last replaces the others.
                notificationManager.notify(1, builder.build());
            }

        }
    }

    /**
     * Create and show a notification for the given event, using the event details stored in the database.
     * Match making notifications get a text depending on the status
     *
     * @param title
     * @param message
     * @param eventId
     * @param notificationType
     * @param status
     */
    private void createNotification(String title, String message, String eventId, String notificationType, String status) {
        messageNumber++;

        //Function page: 11 for match making, 12 otherwise
        String functionPage = "12";
        // A null notificationType uses the default function page.
        if ("match_making".equals(notificationType)){
            functionPage = "11";
        }

        // A null eventId extra makes equals throw here; the exception leaves onHandleIntent, and
        // only its finally block runs.
        if (!eventId.equals("null") && !eventId.equals("")){
            //Get event information
            Cursor activeEventRecord = eventDB.getRowByEventId(eventId);

            String toEventTitle = null;
            String toEventIconURL = null;
            String toEventStartTime = null;
            String toEventEndTime = null;
            String toEventVenue = null;
            String toEventBannerImage = null;
            String attendeeCode = null;
            String firstName = null;
            String middleName = null;
            String lastName = null;
            String attendee_id = null;
            String home_page = null;
            String event_website = null;
            String event_theme_color = null;
            String event_background_image = null;

            //Only the first record is used
            if (activeEventRecord.moveToFirst()){
                // Column positions: 4 title, 5 venue, 6 start, 7 end, 8 icon, 9 banner, 10
                // attendee id, 11 to 13 first, middle and last name, 18 attendee code, 20 home
                // page, 21 website, 30 theme colour, 31 background image.
                event_theme_color = activeEventRecord.getString(30);
                event_background_image = activeEventRecord.getString(31);
                toEventTitle = activeEventRecord.getString(4);
                toEventIconURL = activeEventRecord.getString(8);
                toEventStartTime = activeEventRecord.getString(6);
                toEventEndTime = activeEventRecord.getString(7);
                toEventVenue = activeEventRecord.getString(5);
                toEventBannerImage = activeEventRecord.getString(9);
                attendeeCode = activeEventRecord.getString(18);
                firstName = activeEventRecord.getString(11);
                middleName = activeEventRecord.getString(12);
                lastName = activeEventRecord.getString(13);
                attendee_id = activeEventRecord.getString(10);
                home_page = activeEventRecord.getString(20);
                event_website = activeEventRecord.getString(21);

                //Handle background image data
                if (event_background_image == null){event_background_image = "null";}

                //Handle theme color data
                if (event_theme_color == null){event_theme_color = "null";}

                //Store selected event id in shared preference
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
                // The preferences file and key share one resource string, the same one the
                // Firebase service writes, so both push paths update one stored event id.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), eventId);
                editor.apply();

                //Store selected attendee id in shared preference
                SharedPreferences sharedPreferencesAttendee = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), Context.MODE_PRIVATE);
                SharedPreferences.Editor editorAttendee = sharedPreferencesAttendee.edit();
                // The attendee id is written to its own preferences file, also named by its key's
                // resource string.
                editorAttendee.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), attendee_id);
                editorAttendee.apply();

                Context context = getApplicationContext();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                //Notification Builder
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                // functionPage only ever holds one of the literals "12" or "11", and identical
                // string literals are the same interned object in Java, so these == checks pick
                // the same branch an equals check would.
                if (functionPage == "12") {
                    builder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(toEventTitle)
                            .setContentText(toEventTitle + " " + getResources().getString(R.string.default_notification_message))
                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                }else if (functionPage == "11"){
                    // status must be non-null on this path; accept, reject, appointment and
                    // update_time_slot each get their own resource text, and any other value gets
                    // the default title-plus-message text.
                    if (status.equals("accept")){
                        builder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(toEventTitle)
                            .setContentText(getResources().getString(R.string.match_making_notification_message_approve))
                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                }else if (status.equals("reject")){
                        builder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(toEventTitle)
                                .setContentText(getResources().getString(R.string.match_making_notification_message_reject))
                                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                    }else if (status.equals("appointment")){
                    builder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(toEventTitle)
                            .setContentText(getResources().getString(R.string.match_making_notification_make_appointment))
                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                }else if (status.equals("update_time_slot")){
                    builder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(toEventTitle)
                            .setContentText(getResources().getString(R.string.match_making_notification_change_time_slot))
                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                }else {
                        builder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(toEventTitle)
                                .setContentText(toEventTitle + " " + getResources().getString(R.string.default_notification_message))
                                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                    }
                }

                //Event detail activity
                Intent viewIntent = new Intent(this, EventDetailActivity.class);

                //Passing selected Event info to the event detail activity
                viewIntent.putExtra("com.quaverix.event.selectedEventId", eventId);
                viewIntent.putExtra("com.quaverix.event.selectedEventTitle", toEventTitle);
                viewIntent.putExtra("com.quaverix.event.selectedEventIconURL", toEventIconURL);
                viewIntent.putExtra("com.quaverix.event.selectedEventStartTime", toEventStartTime);
                viewIntent.putExtra("com.quaverix.event.selectedEventEndTime", toEventEndTime);
                viewIntent.putExtra("com.quaverix.event.selectedEventVenue", toEventVenue);
                viewIntent.putExtra("com.quaverix.event.selectedEventBanner", toEventBannerImage);
                // Carries the same "11" or "12" value that chose the notification text above.
                viewIntent.putExtra("com.quaverix.event.selectedFunctionPage", functionPage);
                viewIntent.putExtra("attendeeCode", attendeeCode);
                viewIntent.putExtra("firstName", firstName);
                viewIntent.putExtra("middleName", middleName);
                viewIntent.putExtra("lastName", lastName);
                viewIntent.putExtra("home_page", home_page);
                viewIntent.putExtra("event_website",event_website);
                viewIntent.putExtra("attendee_id",attendee_id);
                viewIntent.putExtra("event_theme_color",event_theme_color);
                // Theme colour and background image are sent as the text "null" when their columns
                // were empty, while the other fields may be sent as real nulls.
                viewIntent.putExtra("eevnt_background_image",event_background_image);

                //Event List Page Activity
                Intent contentIntent = new Intent(this, EventListActivity.class);

                //Stack Builder is used to go back from event detail to the event list page
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntent(contentIntent);
                stackBuilder.addNextIntent(viewIntent);
                // FLAG_UPDATE_CURRENT refreshes the extras of any existing PendingIntent with the
                // same request code, so a tap opens the latest event's data.
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent pendingIntent1 = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(pendingIntent);
                // This call replaces the content intent set just before it, so the notification
                // opens through the request-code-1 PendingIntent.
                builder.setContentIntent(pendingIntent1);
                builder.setPriority(2);
                // 2 is NotificationCompat's highest priority; auto-cancel removes the notification
                // when it is tapped.
                builder.setAutoCancel(true);

                // Posting with the fixed id 1 replaces any notification already shown by this
                // class.
                notificationManager.notify(1, builder.build());
            }

        }
    }

    private void createNotificationFromMessage(String message, String eventID){
    }

    private void updateDataFromMessage(String message, String eventID){
    }

    private void openDB(){
        // Each call creates a new adapter from mContext, so every handled intent works on its own
        // opened adapter.
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    /**
     * Posts a notification with the caller's title and text and no database lookup; tapping it
     * opens the event list with a detail screen on top that receives no extras.
     */
    private void createMessageNotification(String title, String message){
        messageNumber++;
        Context context = getBaseContext();

        //Notification Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        //Event detail activity
        Intent viewIntent = new Intent(this, EventDetailActivity.class);

        //Event List Page Activity
        Intent contentIntent = new Intent(this, EventListActivity.class);

        //Stack Builder is used to go back from event detail to the event list page
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // List first and detail last, as in the other notification methods, so Back from the
        // detail screen leads to the event list.
        stackBuilder.addNextIntent(contentIntent);
        stackBuilder.addNextIntent(viewIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent1 = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        // Replaces the content intent set just before it, so taps use the request-code-1
        // PendingIntent.
        builder.setContentIntent(pendingIntent1);
        // 2 is NotificationCompat's highest priority; auto-cancel removes the notification after a
        // tap.
        builder.setPriority(2);
        builder.setAutoCancel(true);

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
    }
}
