/*
 * Receives Firebase Cloud Messaging pushes and turns each one whose data payload names this app's
 * package into a system notification about a stored event. onMessageReceived logs the sender and
 * the payload, checks the event_package_name key, and passes the payload's title, message,
 * event_id, notification_type and status to createNotification. createNotification looks the event
 * up through EventDBAdapter and saves the event and attendee ids to shared preferences. It then
 * picks the notification text from notification_type and status, and posts one notification that
 * opens the event detail screen on top of the event list. mContext is set at the start of
 * onMessageReceived, and createNotification reads it, so that order must be kept.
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
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quaverix.event.R;
import com.quaverix.event.activity.EventDetailActivity;
import com.quaverix.event.activity.EventListActivity;
import com.quaverix.event.storage.EventDBAdapter;

public class FirebaseInstanceIDService extends FirebaseMessagingService {

    /**
     * Application context, set again for every incoming message; createNotification and openDB
     * build the adapter and read preferences from it.
     */
    private Context mContext;

    private int messageNumber = 0;

    /**
     * Created and opened inside createNotification only when a usable event id arrives, and closed
     * at the end of that same branch.
     */
    EventDBAdapter eventDB;

    public FirebaseInstanceIDService() {}

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Only records that a token arrived; the token value itself is not written to the log.
        Log.e("TOKEN: ", "New token received");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        mContext = getApplicationContext();

        Log.d("TAG", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("TAG", "Message data payload: " +  remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("TAG", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Any exception thrown while reading the payload or building the notification is printed
        // and dropped here, so a malformed push produces no notification instead of stopping the
        // service.
        try {
            //Check if there is package name in from the server and it must be same with app package name
            if (remoteMessage.getData().containsKey("event_package_name") && remoteMessage.getData().get("event_package_name").equals("com.quaverix.event")) {
                // These values come from the data payload, not from the notification payload
                // logged above; the visible text is built later from the stored event title and
                // string resources.
                createNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), remoteMessage.getData().get("event_id"), remoteMessage.getData().get("notification_type"), remoteMessage.getData().get("status"));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     *
     * Create and show a notification for the given event, using the event details stored in the database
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
        // notificationType is dereferenced here, so a payload without notification_type throws
        // before any database work and ends in the catch in onMessageReceived.
        if (notificationType.equals("match_making")){
            functionPage = "11";
        }

        // An event id that is empty or the literal text "null" counts as absent: no lookup is made
        // and no notification is shown.
        if (!eventId.equals("null") && !eventId.equals("")){
            // Opened only on this branch, which matches the close at its end.
            eventDB = new EventDBAdapter(mContext);
            eventDB.open();

            //Get event information
            Cursor activeEventRecord = eventDB.getRowByEventId(eventId);

            // Every field starts as null so it is defined for the extras below even though it is
            // only assigned when a row is found.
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
                // Columns are read by position, so these indices depend on the column order of the
                // cursor from getRowByEventId; for example, index 4 supplies the title and index
                // 10 supplies the attendee id.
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
                // The preferences file and the key inside it use the same resource string; apply
                // writes to disk in the background while the new value is visible to readers of
                // this SharedPreferences at once.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), eventId);
                editor.apply();

                //Store selected attendee id in shared preference
                SharedPreferences sharedPreferencesAttendee = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), Context.MODE_PRIVATE);
                SharedPreferences.Editor editorAttendee = sharedPreferencesAttendee.edit();
                editorAttendee.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), attendee_id);
                editorAttendee.apply();

                NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                // Channels exist only from Android O; creating the same channel id on later
                // messages keeps the existing channel, and the builder below posts to this id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("channel-quaverix", "EVENTAPP CHANNEL",NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(notificationChannel);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),"channel-quaverix");
                // Default text is the event title, a space and a resource message; for example, a
                // title of Expo gives "Expo " followed by that message.
                if (functionPage.equals("12")) {
                    builder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(toEventTitle)
                            .setContentText(toEventTitle + " " + getResources().getString(R.string.default_notification_message))
                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                }else if (functionPage.equals("11")){
                    // For match making the text depends on status, which is dereferenced here, so
                    // a missing status throws and is caught in onMessageReceived; unrecognised
                    // values get the default text.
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
                // The extras carry every value read from the row plus the chosen function page;
                // fields that were null in the row are passed as null.
                viewIntent.putExtra("com.quaverix.event.selectedEventTitle", toEventTitle);
                viewIntent.putExtra("com.quaverix.event.selectedEventIconURL", toEventIconURL);
                viewIntent.putExtra("com.quaverix.event.selectedEventStartTime", toEventStartTime);
                viewIntent.putExtra("com.quaverix.event.selectedEventEndTime", toEventEndTime);
                viewIntent.putExtra("com.quaverix.event.selectedEventVenue", toEventVenue);
                viewIntent.putExtra("com.quaverix.event.selectedEventBanner", toEventBannerImage);
                viewIntent.putExtra("com.quaverix.event.selectedFunctionPage", functionPage);
                viewIntent.putExtra("attendeeCode", attendeeCode);
                viewIntent.putExtra("firstName", firstName);
                viewIntent.putExtra("middleName", middleName);
                viewIntent.putExtra("lastName", lastName);
                viewIntent.putExtra("home_page", home_page);
                viewIntent.putExtra("event_website",event_website);
                viewIntent.putExtra("attendee_id",attendee_id);
                // Theme colour and background image are sent as the text "null", not as null, when
                // their columns were empty.
                viewIntent.putExtra("event_theme_color",event_theme_color);
                viewIntent.putExtra("eevnt_background_image",event_background_image);

                //Event List Page Activity
                Intent contentIntent = new Intent(this, EventListActivity.class);

                //Stack Builder is used to go back from event detail to the event list page
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                // The list activity is added first and the detail activity last, so the detail
                // screen opens on top and Back leads to the list.
                stackBuilder.addNextIntent(contentIntent);
                stackBuilder.addNextIntent(viewIntent);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the
                // same request code, so a tap carries the most recent event's data.
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent pendingIntent1 = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(pendingIntent);
                // This call replaces the content intent set just before it, so taps use the
                // PendingIntent with request code 1.
                builder.setContentIntent(pendingIntent1);
                // 2 is NotificationCompat's highest priority, which takes effect on releases
                // before channels; auto-cancel removes the notification once it is tapped.
                builder.setPriority(2);
                builder.setAutoCancel(true);

                // With the fixed id 1, each new notification replaces the one before it instead of
                // stacking.
                mNotificationManager.notify(1, builder.build());
            }

            // Runs whether or not a row was found.
            eventDB.close();
        }
    }

    /**
     * Builds a new adapter from mContext, so mContext must be set before this runs.
     */
    private void openDB(){
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

}
