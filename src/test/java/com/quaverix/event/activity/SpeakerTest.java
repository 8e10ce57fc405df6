/*
 * Drives the speaker module through the real event activity and its fragments against a stub
 * backend. It checks the list and its search, a speaker's detail with files and sessions, how a
 * file is opened or downloaded, and the no-network and unreachable-server cases. Each test gets a
 * fresh server from setUp, which tearDown stops. The helpers chain: openSpeakers sets the activity
 * field and shows the list, openAnna taps a row and returns the page inside the tab host, and
 * sessionsTab and tapAnnasFile build on that page. A list is laid out by texts before tap is used
 * on it, since rows exist only after layout.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaverix.event.Attendee;
import com.quaverix.event.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {
    /**
     * Application context, used for string resources, the package manager and the download
     * service.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Set by openSpeakers or directly by a test; shown reads it, so it must be assigned before
     * tapSpeakers runs or shown throws a NullPointerException.
     */
    private EventDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Attendee.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens Quaverix Summit 2027 as alice and taps the speaker module in the drawer. */
    private SpeakerFragment openSpeakers() {
        activity = Attendee.openEvent("Quaverix Summit 2027");
        return tapSpeakers();
    }

    private SpeakerFragment tapSpeakers() {
        // Picks the drawer entry given by the activity's speakerPos, then relies on shown to idle
        // so the fragment transaction commits before lookup; the cast fails if another fragment
        // fills the container.
        Attendee.pick(EventDetailActivity.speakerPos);
        return (SpeakerFragment) shown();
    }

    private Fragment shown() {
        // Runs pending main-looper work, such as committed fragment transactions and posted server
        // results, before the container is read.
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
    }

    private static List<String> texts(RecyclerView list, int textId) {
        // A zero measure spec is UNSPECIFIED; layout then gives a 1000 by 5000 pixel area, and
        // only after this does the RecyclerView create child views, so rows beyond that height are
        // not returned.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's text is trimmed, so surrounding whitespace in the bound value does not
            // affect comparisons.
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString().trim());
        }
        return texts;
    }

    private static void tap(RecyclerView list, int textId, String text) {
        // Only already laid-out children are searched, so callers run texts on the list first;
        // that is why several helpers call texts and ignore its result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(textId)).getText().toString().trim().equals(text)) {
                row.performClick();
                return;
            }
        }
        // Failing here names the missing text, where a silent return would let the test go on with
        // nothing tapped.
        throw new AssertionError(text + " not in the list");
    }

    /** Taps Anna Lee in the list and returns the detail page of her tab host. */
    private View openAnna() {
        RecyclerView speakers = openSpeakers().getView().findViewById(R.id.speaker_recycle_view);
        // Called only to lay out the rows so tap can find them.
        texts(speakers, R.id.speaker_name);
        tap(speakers, R.id.speaker_name, "Dr Anna Lee");
        return page(SpeakerDetailFragment.class).getView();
    }

    private Fragment page(Class<? extends Fragment> type) {
        // The container must hold the tabbed speaker fragment; its child fragments are the tab
        // pages, and the first one of the requested type is returned.
        for (Fragment fragment : ((SpeakerDetailFragmentWithTab) shown()).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** Selects the sessions tab of the speaker shown. */
    private RecyclerView sessionsTab() {
        ((SpeakerDetailFragmentWithTab) shown()).tabLayout.getTabAt(1).select();
        // Lets the tab change attach the session list page before page searches the child
        // fragments.
        ShadowLooper.idleMainLooper();
        return page(SpeakerSessionListFragment.class).getView().findViewById(R.id.speaker_session_list_recycle_view);
    }

    /** Taps a file of Anna Lee's detail page. */
    private void tapAnnasFile(String title) {
        RecyclerView files = openAnna().findViewById(R.id.speaker_detail_file_rv);
        texts(files, R.id.speaker_file_title);
        tap(files, R.id.speaker_file_title, title);
        ShadowLooper.idleMainLooper();
    }

    private static File downloaded(String name) throws Exception {
        // Marks external storage as mounted so code that checks its state treats the download
        // directory as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        // The public Downloads directory may not exist yet in the test sandbox; createNewFile
        // leaves an existing file alone, and the file made is empty.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void drawerListsTheServersSpeakersAndSearchFiltersThem() {
        SpeakerFragment speakers = openSpeakers();
        RecyclerView list = speakers.getView().findViewById(R.id.speaker_recycle_view);
        // Rows appear in the order the server returns them.
        assertEquals(List.of("Dr Anna Lee", "Ben K Okafor", "Ms Carla Mendes"), texts(list, R.id.speaker_name));

        // Expands the search view first, as a tap would; passing false sets the text without
        // submitting, so filtering follows the text change and the idle lets its result apply.
        speakers.searchView.setIconified(false);
        speakers.searchView.setQuery("oka", false);
        ShadowLooper.idleMainLooper();
        // The query "oka" matches "Okafor" despite the capital O, so the filter ignores case, and
        // no other name contains it.
        assertEquals(List.of("Ben K Okafor"), texts(list, R.id.speaker_name));
    }

    @Test
    public void aSpeakerOpensWithFilesAndSessions() {
        View detail = openAnna();
        assertEquals("Dr Anna Lee", ((TextView) detail.findViewById(R.id.speaker_detail_main_name_tv)).getText().toString());
        assertEquals("Company: Northwind Systems",
                ((TextView) detail.findViewById(R.id.speaker_detail_company_name_tv)).getText().toString());
        RecyclerView files = detail.findViewById(R.id.speaker_detail_file_rv);
        // File rows of the profile tab, read before the sessions tab is selected.
        assertEquals(List.of("Keynote slides", "Keynote data", "Agenda notes"), texts(files, R.id.speaker_file_title));

        RecyclerView sessions = sessionsTab();
        assertEquals(List.of("Keynote: the year ahead", "Workshop: building with open data"), texts(sessions, R.id.agenda_title));
    }

    @Test
    public void aSessionInTheListOpensItsDetail() {
        openAnna();
        RecyclerView sessions = sessionsTab();
        texts(sessions, R.id.agenda_title);
        tap(sessions, R.id.agenda_title, "Workshop: building with open data");

        Fragment detail = shown();
        assertTrue(detail instanceof SessionDetailFragment);
        // The tapped workshop row passes session id 3002 to the detail fragment under the
        // selectedSessionId argument key.
        assertEquals("3002", detail.getArguments().getString("com.quaverix.event.selectedSessionId"));
    }

    @Test
    public void aFileOnTheDeviceOpensInAViewerThroughTheFileProvider() throws Exception {
        // The file exists on disk before the tap, so the app opens it instead of offering a
        // download.
        downloaded("6101_Keynote slides.pdf");
        // Robolectric keeps the public directories apart from external storage; a device has them inside it.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Registers a viewer activity with an ACTION_VIEW filter for application/pdf so the
        // package manager can resolve the open intent; the next test leaves this out.
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        tapAnnasFile("Keynote slides");

        // The intent the activity started; its data is a content URI under the provider authority,
        // with the space in the file name encoded as %20.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        assertEquals("content://com.quaverix.event.provider/downloads/6101_Keynote%20slides.pdf", opened.getData().toString());
    }

    @Test
    public void aFileWithNoAppToOpenItShowsNoApplicationSupport() throws Exception {
        // Same file as before, but with no activity registered for PDFs the intent cannot be
        // resolved and a toast is shown instead.
        downloaded("6101_Keynote slides.pdf");

        tapAnnasFile("Keynote slides");

        assertEquals(context.getString(R.string.no_application_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileNotOnTheDeviceIsDownloadedAfterAsking() {
        // No file was created for this entry, so the app asks before downloading.
        tapAnnasFile("Keynote data");

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(context.getString(R.string.confirm_download_caption), shadowOf(dialog).getMessage().toString());

        // Confirming enqueues exactly one request with the download manager; the idle runs work
        // posted by the click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // server.url() must end with a slash, since the file path is appended directly.
        assertEquals(server.url() + "files/keynote-data.zip",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void refreshWithNoNetworkShowsNoNetwork() throws Exception {
        SpeakerFragment speakers = openSpeakers();
        // Taken offline only after the list loaded, so the final check shows the loaded rows stay.
        Attendee.noNetwork();

        SwipeRefreshLayout refresh = speakers.getView().findViewById(R.id.speaker_list_swipe_refresh);
        // The refresh listener is a private field of SwipeRefreshLayout; reading it by reflection
        // and calling onRefresh fires a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();

        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // The three rows loaded before going offline are still shown after the failed refresh.
        assertEquals(3, texts(speakers.getView().findViewById(R.id.speaker_recycle_view), R.id.speaker_name).size());
    }

    @Test
    public void anUnreachableServerShowsTheEmptyMessage() {
        activity = Attendee.openEvent("Quaverix Summit 2027");
        // The event opens while the server runs; stopping it before the tap makes only the speaker
        // request fail, so the empty-list text becomes visible.
        server.stop();

        SpeakerFragment speakers = tapSpeakers();

        assertEquals(View.VISIBLE, speakers.getView().findViewById(R.id.empty_speaker_list_tv).getVisibility());
    }
}
