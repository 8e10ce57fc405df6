/*
 * Robolectric tests of beacon handling after sign-in. Each test starts the backend, signs Bob in
 * with Bluetooth on, then builds BeaconsServices from the intent the app started. It drives the
 * service with BeaconManager.scanned, which reports what the radio sees to every connected
 * manager. A region's entry is reported only on a change from outside to inside, so announcing it
 * again needs an exit first, which scanned() with no beacons gives. Assertions read the posted
 * notifications, the activity a notification's tap intent opens, and the motion_state that
 * BackendServer holds in beacon_status.
 */
package com.quaverix.event.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;
import com.quaverix.event.activity.BeaconsActivity;
import com.quaverix.event.activity.EventDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {
    /**
     * Two beacons share this uuid and major 200 and differ only by minor (1 and 2); the arguments
     * are uuid, major, minor, power at 1 m and received signal.
     */
    private static final UUID HALLS = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");
    private static final Beacon REGISTRATION_DESK = new Beacon(HALLS, 200, 1, -59, -65);
    private static final Beacon SHOWCASE = new Beacon(HALLS, 200, 2, -59, -70);
    /**
     * Used only by the rows that hall() builds, whose minor is left as the text "null".
     */
    private static final UUID ENTRANCES = UUID.fromString("D0D3FA86-CA76-45EC-9BD9-6AF4A3C7B2E1");

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private BackendServer server;
    /**
     * Set only by runBeaconService, and stopAll destroys it without a check, so every test must
     * reach runBeaconService.
     */
    private ServiceController<BeaconsServices> beaconService;

    @Before
    public void startServer() throws Exception {
        server = Attendee.startServer();
    }

    @After
    public void stopAll() {
        // BeaconsReceiver.estimoteServiceIntent is static and outlives the test, so it is cleared
        // here before the next test starts.
        beaconService.destroy();
        BeaconsReceiver.estimoteServiceIntent = null;
        server.stop();
    }

    /** Bob, Bluetooth on, signs in: his event list starts the beacon service. */
    private void signInWithBluetoothOn() {
        // Bluetooth is enabled before signing in; runBeaconService then asserts that signing in
        // started BeaconsServices.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Attendee.signIn("bob", "bob123");
        runBeaconService();
    }

    private void bluetooth(int state) {
        // Idling the main looper runs the receivers of this broadcast before the method returns,
        // so a test can check at once for a stopped or started service.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(app.getMainLooper()).idle();
    }

    /** Runs the beacon service the app started. */
    private void runBeaconService() {
        // This takes the next intent from Robolectric's queue of started services; the assertion
        // fails if the app started a different service first.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BeaconsServices.class.getName(), started.getComponent().getClassName());
        // Robolectric records a started service without running it, so the controller runs
        // onCreate and then onStartCommand with flags 0 and startId 1 on the same intent.
        beaconService = Robolectric.buildService(BeaconsServices.class, started).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager).getAllNotifications();
    }

    /**
     * The status rows are narrowed first by beacon id and then by attendee id 504, and the first
     * match is read; on no match, getJSONObject(0) throws JSONException.
     */
    private String motionState(String beaconId) throws JSONException {
        return BackendServer.where(BackendServer.where(server.list("beacon_status"), "beacon_id", beaconId),
                "event_attendee_id", "504").getJSONObject(0).getString("motion_state");
    }

    @Test
    public void enteringABeaconsRegionGreetsTheAttendeeAndOpensTheEvent() throws Exception {
        signInWithBluetoothOn();

        // Delivery is synchronous, so the notification exists as soon as this returns.
        BeaconManager.scanned(REGISTRATION_DESK);
        // Tests that read motion_state call Drive.services() before reading it.
        Drive.services();

        Notification notification = notifications().get(0);
        assertEquals("Registration desk", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hi, Bob J. Lim\nRegistration desk\nCollect your badge and lanyard here.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("inside", motionState("9003"));
        // The tap intent holds an activity stack; the last intent is the one on top, so that is
        // the one opened.
        Intent[] tapped = shadowOf(notification.contentIntent).getSavedIntents();
        EventDetailActivity event = Robolectric.buildActivity(EventDetailActivity.class, tapped[tapped.length - 1]).setup().get();
        assertEquals("Quaverix Summit 2027", event.getTitle().toString());

        // No beacons in range, so each region that was inside gets onExitedRegion.
        BeaconManager.scanned();
        Drive.services();
        assertEquals("outside", motionState("9003"));
    }

    @Test
    public void enteringOneOfTwoHallsSharingAUuidAnnouncesThatHall() throws Exception {
        // The two halls are added to the server's beacons list before signing in; they share the
        // ENTRANCES uuid and differ only by major.
        server.list("beacons").put(hall("9101", "301", "Hall 1")).put(hall("9102", "302", "Hall 2"));
        signInWithBluetoothOn();

        // Major 302 with minor 7 is expected to match Hall 2 only, as both hall rows give no
        // minor.
        BeaconManager.scanned(new Beacon(ENTRANCES, 302, 7, -59, -65));

        assertEquals("Hall 2", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /** A main beacon of the summit, known by its uuid and major only. */
    private static JSONObject hall(String beaconId, String major, String title) throws JSONException {
        // All values are strings; for example hall("9101", "301", "Hall 1") gets
        // push_notification_id "89101" and the detail "Welcome to Hall 1.".
        return new JSONObject().put("event_id", "102").put("beacon_id", beaconId).put("background_monitoring", "true")
                .put("required_distance", "3").put("beacon_type", "mainBeacon").put("uuid", ENTRANCES.toString())
                .put("major", major).put("minor", "null").put("coordinate_x", "0").put("coordinate_y", "0")
                .put("push_notification_id", "8" + beaconId).put("push_notification_title", title)
                .put("push_notification_detail", "Welcome to " + title + ".").put("push_notification_action", "null")
                .put("push_notification_status", "enable").put("push_notification_total_to_push", "0")
                .put("push_notification_interval_type", "hour").put("push_notification_interval", "4");
    }

    @Test
    public void aSecondEntryWithinTheIntervalIsNotAnnounced() throws Exception {
        signInWithBluetoothOn();
        BeaconManager.scanned(REGISTRATION_DESK);
        BeaconManager.scanned();
        // Clearing the first greeting leaves only what the second entry would post.
        notificationManager.cancelAll();

        BeaconManager.scanned(REGISTRATION_DESK);
        Drive.services();

        // The second entry posts nothing, yet the server still records the attendee as inside.
        assertTrue(notifications().isEmpty());
        assertEquals("inside", motionState("9003"));
    }

    @Test
    public void aBeaconWhosePushesAreUsedUpStaysSilentOnItsNextEntry() {
        signInWithBluetoothOn();
        BeaconManager.scanned(SHOWCASE);
        BeaconManager.scanned();
        notificationManager.cancelAll();
        // Unlike the interval case, the clock moves on here, so the silence comes from the count
        // of pushes and not from the interval.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));

        BeaconManager.scanned(SHOWCASE);

        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aBeaconWhosePushesAreUsedUpStaysSilentWhenBluetoothComesBack() {
        signInWithBluetoothOn();
        BeaconManager.scanned(SHOWCASE);
        BeaconManager.scanned();
        Drive.services();
        notificationManager.cancelAll();

        bluetooth(BluetoothAdapter.STATE_TURNING_OFF);
        assertEquals(BeaconsServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        beaconService.destroy();
        bluetooth(BluetoothAdapter.STATE_ON);
        // The service restarts from the new intent, so a count of pushes kept only in the old
        // instance would not keep it silent.
        runBeaconService();
        BeaconManager.scanned(SHOWCASE);

        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aBeaconWithAPageOpensItFromTheNotification() {
        signInWithBluetoothOn();

        BeaconManager.scanned(SHOWCASE);

        // This content intent carries one saved intent, read with getSavedIntent.
        Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        BeaconsActivity page = Robolectric.buildActivity(BeaconsActivity.class, tapped).setup().get();
        WebView webView = page.findViewById(R.id.beaconsWebView);
        // The page's WebView is expected to load the beacon's page link.
        assertEquals("https://www.quaverix.com/summit2027/showcase", shadowOf(webView).getLastLoadedUrl());
    }
}
