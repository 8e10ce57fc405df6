package com.quaverix.event.activity;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.quaverix.event.R;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.EventReplacementMenuDBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {
    static final String BANNER = "https://media.quaverix.example/events/summit-banner.png";
    static final String SOCIAL_MEDIA = "[{\"social_media_id\":\"184\",\"value\":\"#QuaverixSummit\"},"
            + "{\"social_media_id\":\"211\",\"value\":\"UCquaverixSummit\"},{\"social_media_id\":\"94\",\"value\":\"#quaverixsummit\"}]";

    private final Context context = RuntimeEnvironment.getApplication();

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
}
