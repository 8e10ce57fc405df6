/*
 * Tests push handling by FirebaseInstanceIDService while Alice is signed in against a fresh
 * BackendServer. Each push builds a RemoteMessage with fixed title and message and calls
 * onMessageReceived on a newly created service directly, with no messaging transport. The first
 * test follows the posted notification into the activity stack of its tap intent and opens the
 * last intent. The second test checks that pushes failing the package or event checks post
 * nothing.
 */
package com.quaverix.event.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.quaverix.event.Attendee;
import com.quaverix.event.R;
import com.quaverix.event.activity.EventDetailActivity;
import com.quaverix.event.activity.EventListActivity;
import com.quaverix.event.activity.PushNotificationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseInstanceIDServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    private BackendServer server;

    @Before
    public void signIn() throws Exception {
        server = Attendee.startServer();
        Attendee.signIn("alice", "alice123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Only the target package and the event id vary between pushes; the other data keys are fixed,
     * and status is the text "null".
     */
    private void push(String packageName, String eventId) {
        RemoteMessage message = new RemoteMessage.Builder("100000000000@gcm.googleapis.com")
                .addData("event_package_name", packageName)
                .addData("title", "Keynote moved")
                .addData("message", "The keynote now starts at 09:30 in Hall A.")
                .addData("event_id", eventId)
                .addData("notification_type", "general")
                .addData("status", "null")
                .build();
        // A new service instance is created for each push, so no state is kept between the two
        // pushes of the second test.
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onMessageReceived(message);
    }

    @Test
    public void pushPostsNotificationThatOpensTheEventsMessages() {
        push("com.quaverix.event", "102");

        // The notification is looked up by id 1.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Quaverix Summit 2027", shadowOf(notification).getContentTitle().toString());
        // The text is built from the event's title, not from the push's title or message.
        assertEquals("Quaverix Summit 2027 has a new notification", shadowOf(notification).getContentText().toString());
        // The stack starts with EventListActivity; the last intent opens the event with
        // selectedFunctionPage "12".
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(EventListActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent open = stack[stack.length - 1];
        assertEquals("12", open.getStringExtra("com.quaverix.event.selectedFunctionPage"));

        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        // The detail screen's title is expected to equal the static
        // EventDetailActivity.messagePos, with a PushNotificationFragment in its container.
        assertEquals(EventDetailActivity.messagePos, detail.getTitle().toString());
        assertTrue(detail.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container) instanceof PushNotificationFragment);
    }

    @Test
    public void pushForAnotherAppOrWithoutEventIsDropped() {
        push("com.other.app", "102");
        // An event_id of the text "null" counts as having no event.
        push("com.quaverix.event", "null");

        // size() counts every notification, so this shows that neither push posted one.
        assertEquals(0, shadowOf(notifications).size());
    }
}
