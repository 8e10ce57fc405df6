package com.quaverix.event.activity;

import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.Drive;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.storage.ActivityFeedSocialMediaDBAdapter;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.EventReplacementMenuDBAdapter;
import com.quaverix.event.util.FileCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import stubserver.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EventDetailActivityTest.Hits.class, instrumentedPackages = "com.google.android.gms.analytics")
public class EventDetailActivityTest {
    /** Google Analytics 8.4.0 does not run on the build's play-services-basement: its tracker sends nothing here. */
    @Implements(Tracker.class)
    public static class Hits {
        @Implementation
        protected void setScreenName(String name) {
        }

        @Implementation
        protected void send(Map<String, String> hit) {
        }
    }

    static final String BANNER = "https://media.quaverix.example/events/summit-banner.png";
    static final String SOCIAL_MEDIA = "[{\"social_media_id\":\"184\",\"value\":\"#QuaverixSummit\"},"
            + "{\"social_media_id\":\"211\",\"value\":\"UCquaverixSummit\"},{\"social_media_id\":\"94\",\"value\":\"#quaverixsummit\"}]";

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AnalyticsApplication.tracker = Shadow.newInstanceOf(Tracker.class);
        server = new BackendServer(0);
        context.getSharedPreferences(HttpRequestService.SETTINGS, 0).edit()
                .putString(HttpRequestService.SERVER_URL, server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Event "1" of attendee "9001" as the sign-in stores it, with its disabled modules. */
    static void storeEvent(Context context, String... disabledModules) {
        EventDBAdapter eventDBAdapter = new EventDBAdapter(context);
        eventDBAdapter.open();
        eventDBAdapter.insertRow("1", "no", "0", "Quaverix Summit 2026", "Hall A", "2026-12-20 09:00:00",
                "2026-12-22 18:00:00", "null", BANNER, "9001", "Ann", "null", "Lee", "ann", "Quaverix", "Singapore",
                "Delegate", "A-9001", "null", "null", SOCIAL_MEDIA, "yes", "yes", "null", "null", "null", "1.29",
                "103.85", "Marina Bay", "#336699", "null", "null", "Ann Lee", "show", "no");
        for (int i = 0; i < disabledModules.length; i++) {
            eventDBAdapter.insertDisableModuleRow("1", String.valueOf(70 + i), disabledModules[i]);
        }
        eventDBAdapter.close();
    }

    static void selectEventInPreferences(Context context, String eventId, String attendeeId) {
        context.getSharedPreferences(context.getString(R.string.quaverix_com_miceapp_selectedEventId), 0).edit()
                .putString(context.getString(R.string.quaverix_com_miceapp_selectedEventId), eventId).commit();
        context.getSharedPreferences(context.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), 0).edit()
                .putString(context.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), attendeeId).commit();
    }

    /** The extras EventAdapter puts when the event's card is tapped. */
    static Intent eventCardIntent(Context context) {
        return new Intent(context, EventDetailActivity.class)
                .putExtra("com.quaverix.event.selectedEventTitle", "Quaverix Summit 2026")
                .putExtra("com.quaverix.event.selectedEventId", "1")
                .putExtra("com.quaverix.event.selectedEventIconURL", "null")
                .putExtra("com.quaverix.event.selectedEventStartTime", "2026-12-20 09:00:00")
                .putExtra("com.quaverix.event.selectedEventEndTime", "2026-12-22 18:00:00")
                .putExtra("com.quaverix.event.selectedEventVenue", "Hall A")
                .putExtra("com.quaverix.event.selectedEventBanner", BANNER)
                .putExtra("com.quaverix.event.selectedFunctionPage", "0")
                .putExtra("attendeeCode", "A-9001")
                .putExtra("firstName", "Ann")
                .putExtra("middleName", "null")
                .putExtra("lastName", "Lee")
                .putExtra("home_page", "null")
                .putExtra("event_website", "null")
                .putExtra("attendee_id", "9001")
                .putExtra("event_theme_color", "#336699")
                .putExtra("eevnt_background_image", "null");
    }

    private String preference(int name) {
        return context.getSharedPreferences(context.getString(name), 0).getString(context.getString(name), null);
    }

    @Test
    public void opensTheTappedEventAndSelectsIt() {
        storeEvent(context, "Agenda", "Speakers");
        selectEventInPreferences(context, "2", "9002");
        EventReplacementMenuDBAdapter replacementMenuDBAdapter = new EventReplacementMenuDBAdapter(context).open();
        replacementMenuDBAdapter.insertTextRow("5", "1", "Exhibitors", "en", "Partners");
        replacementMenuDBAdapter.close();

        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class, eventCardIntent(context)).setup().get();

        assertEquals("Quaverix Summit 2026", activity.getTitle().toString());
        assertEquals("1", preference(R.string.quaverix_com_miceapp_selectedEventId));
        assertEquals("9001", preference(R.string.quaverix_com_miceapp_selectedEventAttendeeId));
        assertEquals("9001", EventDetailActivity.selectedEventAttendeeId);
        assertEquals("#336699", EventDetailActivity.themeColor);
        assertEquals(Arrays.asList("Agenda", "Speakers"), EventDetailActivity.disableModule);
        assertEquals("Partners", EventDetailActivity.exhibitorPos);
        assertEquals("Agenda", EventDetailActivity.agendaPos);
    }

    @Test
    public void pushWithoutExtrasOpensTheSelectedEventFromTheEventTable() {
        storeEvent(context);
        selectEventInPreferences(context, "1", "9001");

        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent(context, EventDetailActivity.class)).setup().get();

        assertEquals("Quaverix Summit 2026", activity.getTitle().toString());
        assertEquals("9001", EventDetailActivity.selectedEventAttendeeId);
        assertEquals("#336699", EventDetailActivity.themeColor);
    }

    @Test
    public void downloadedAttachmentGoesToThePublicDownloads() {
        storeEvent(context);
        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class, eventCardIntent(context)).setup().get();

        activity.eventDetailActivityInterface.downloadFile("https://media.quaverix.example/files/programme.pdf", "programme.pdf");

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(shadowOf(downloadManager).getRequestCount() - 1);
        assertEquals(Uri.parse("https://media.quaverix.example/files/programme.pdf"), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "programme.pdf")), shadowOf(request).getDestination());
    }

    public static class PermissionScreen extends Fragment {
        int[] grantResults;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            this.grantResults = grantResults;
        }
    }

    @Test
    public void permissionAnswerReachesTheScreenShown() {
        storeEvent(context);
        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class, eventCardIntent(context)).setup().get();
        PermissionScreen screen = new PermissionScreen();
        activity.getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, screen).commitNow();

        activity.onRequestPermissionsResult(5, new String[]{"android.permission.CAMERA"}, new int[]{0});

        assertArrayEquals(new int[]{0}, screen.grantResults);
    }

    private EventDetailActivity openEvent() {
        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class, eventCardIntent(context)).setup().get();
        Drive.services();
        return activity;
    }

    private static View feedCard(EventDetailActivity activity, int position) {
        RecyclerView feed = (RecyclerView) activity.findViewById(R.id.activity_feed_recycle_view);
        feed.measure(0, 0);
        feed.layout(0, 0, 480, 2000);
        return feed.getChildAt(position);
    }

    @Test
    public void opensOnTheHomePageWithTheBannerAndTheServersAds() throws IOException, InterruptedException {
        storeEvent(context, "Agenda", "Speakers");
        selectEventInPreferences(context, "1", "9001");
        try (FileOutputStream banner = new FileOutputStream(new FileCache(context).getFile(BANNER))) {
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, banner);
        }

        EventDetailActivity activity = openEvent();

        assertEquals("Quaverix Summit 2026", activity.getTitle().toString());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container) instanceof EventAdvertisementFragment);
        assertEquals("Home", EventDetailActivity.navDrawerItems.get(0).drawerTitle);
        for (LocalVariable.drawerObj item : EventDetailActivity.navDrawerItems) {
            assertFalse(item.drawerTitle.equals(EventDetailActivity.agendaPos) || item.drawerTitle.equals(EventDetailActivity.speakerPos));
        }
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.ad_pager)).getAdapter().getCount());
        ImageView banner = (ImageView) activity.findViewById(R.id.ad_list_header);
        for (int i = 0; i < 100 && !(banner.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(8, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
        TextView tweet = (TextView) feedCard(activity, 0).findViewById(R.id.activity_feed_twitter);
        assertTrue(tweet.getText().toString().contains("#QuaverixSummit"));
    }

    @Test
    public void fullPageAdIsShownOnceOnly() {
        storeEvent(context);
        EventDetailActivity activity = openEvent();
        DialogFragment shown = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull(shown);
        shown.getView().findViewById(R.id.full_screen_ad_close).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));

        EventDetailActivity.mDrawerList.performItemClick(null, 0, 0);
        Drive.services();

        assertNotNull(server.lastRequest("com.quaverix.event.getFullPageAd"));
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void withoutNetworkShowsNoNetworkAndTheStoredFeed() {
        storeEvent(context);
        ActivityFeedSocialMediaDBAdapter feeds = new ActivityFeedSocialMediaDBAdapter(context);
        feeds.open();
        feeds.insertTwitterRow("990001", "Mon Dec 20 08:15:00 +0000 2026", "Quaverix Summit", String.valueOf(System.currentTimeMillis()),
                "1", "Doors open at 9 for day one of #QuaverixSummit", "null", "null", "QuaverixSummit");
        feeds.close();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        EventDetailActivity activity = openEvent();

        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("com.quaverix.event.get_event_advertisement"));
        View tweetCard = feedCard(activity, 0).findViewById(R.id.twitter_cv);
        assertEquals(View.VISIBLE, tweetCard.getVisibility());
        assertEquals("Doors open at 9 for day one of #QuaverixSummit",
                ((TextView) tweetCard.findViewById(R.id.activity_feed_twitter)).getText().toString());
    }
}
