/*
 * Signs the test attendee in against the stub backend, opens the 2027 summit from the event list,
 * and then works through the drawer's favourites and notes. It covers favouriting a session or
 * exhibitor in its detail, an empty tab, a speaker note, and exporting notes to a CSV offered
 * through a share chooser. Helpers find text in the view tree, climb to the card holding it and
 * click it, and select tabs by caption. Lists are laid out so their bound rows can be read.
 * FileProvider's cached roots are cleared both before and after each test so each test's own
 * storage directories are used.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My favourites and my notes, reached from the event's drawer, and the notes' export. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class FavouritesAndNotesTest {
    /**
     * Title of the session the first test favourites; it appears both in the agenda and on the
     * favourites tab.
     */
    private static final String KEYNOTE = "Keynote: the year ahead";
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ActivityController<EventDetailActivity> controller;
    private EventDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
        server = Attendee.startServer();
        EventListActivity events = Attendee.signIn("alice", "alice123");
        // The summit's card is found by its title text and clicked through its event_cv ancestor.
        // Attendee.next then gives the controller of the detail activity that click started.
        tap(laidOut(events.findViewById(R.id.event_recycle_view)), "Quaverix Summit 2027", R.id.event_cv);
        controller = Attendee.next(events, EventDetailActivity.class);
        activity = controller.get();
        Drive.services();
    }

    @After
    public void tearDown() throws Exception {
        // The activity ends before the server stops. The provider roots are cleared last so
        // nothing of this test's storage carries over.
        controller.pause().stop().destroy();
        server.stop();
        forgetFileProviderRoots();
    }

    /** FileProvider keeps its roots for the whole process, while each test has storage directories of its own. */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is static, so get(null) reads it once access is granted through reflection.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private Fragment pick(String module) {
        Attendee.pick(module);
        return shown();
    }

    private Fragment shown() {
        // Idling the main looper first lets the fragment transaction of the preceding pick or tap
        // finish, so the container returns the new fragment rather than the old one.
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
    }

    /** Selects the tab of this caption in the favourites or notes host and returns its page. */
    private static View tab(Fragment host, TabLayout tabs, String caption) {
        // Captions sit in a custom view whose text id differs between the notes host and the
        // favourites host, so the id is chosen by the host's type. Every tab with the caption is
        // selected, and the last one wins.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView text = tabs.getTabAt(i).getCustomView().findViewById(host instanceof NoteFragmentWithTab
                    ? R.id.note_custom_tab_textView : R.id.tfavourite_custom_tab_textView);
            if (text.getText().toString().equals(caption)) {
                tabs.getTabAt(i).select();
            }
        }
        ShadowLooper.idleMainLooper();
        // The page is matched by its "type" argument, which holds the same caption. When no child
        // fragment matches, an AssertionError names the caption.
        for (Fragment page : host.getChildFragmentManager().getFragments()) {
            if (caption.equals(page.getArguments().getString("type"))) {
                return page.getView();
            }
        }
        throw new AssertionError(caption + " not shown");
    }

    /**
     * Reads only the favourites text id, so it works on the favourites host's tabs.
     */
    private static List<String> captions(TabLayout tabs) {
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            captions.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tfavourite_custom_tab_textView)).getText().toString());
        }
        return captions;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A measure spec of 0 is UNSPECIFIED. Laying out at 1000 by 5000 pixels leaves room for
        // every row these tests create to be bound as a child.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static List<String> rows(RecyclerView list, int textId) {
        laidOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows present as children are read, which is why the list is laid out first.
            // Text is trimmed before it is compared.
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString().trim());
        }
        return texts;
    }

    /** Taps the card holding this text. */
    private static void tap(View list, String text, int cardId) {
        // The walk up needs an ancestor with cardId, so the text must be present and inside such a
        // card.
        View card = find(list, text);
        while (card.getId() != cardId) {
            card = (View) card.getParent();
        }
        card.performClick();
        Drive.services();
    }

    private static View find(View view, String text) {
        // Searches depth-first in child order and compares trimmed text exactly. null means no
        // view in this subtree holds the text.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens this agenda item or session from the agenda and returns the first page of its detail. */
    private View fromAgenda(String title) {
        pick(EventDetailActivity.agendaPos);
        ExpandableListView days = activity.findViewById(R.id.expand_agenda);
        // Every day group is expanded so its items exist as views before the title is searched
        // for.
        for (int i = 0; i < days.getExpandableListAdapter().getGroupCount(); i++) {
            days.expandGroup(i);
        }
        ShadowLooper.idleMainLooper();
        tap(days, title, R.id.agenda_cv);
        Fragment host = shown();
        // The detail host holds several pages. The first session or agenda detail page is
        // returned; if there is neither, an AssertionError names the title.
        for (Fragment page : host.getChildFragmentManager().getFragments()) {
            if (page instanceof SessionDetailFragment || page instanceof AgendaDetailFragment) {
                return page.getView();
            }
        }
        throw new AssertionError(title + " has no detail page");
    }

    private static void write(View page, int noteId, String note) {
        EditText field = page.findViewById(noteId);
        field.setText(note);
        // Focus is requested and then cleared after the text is set, as when a user leaves the
        // field. The tests later find the note in My Notes, so by then it is stored.
        field.requestFocus();
        field.clearFocus();
        Drive.services();
    }

    /** Notes the welcome coffee in its detail, then opens My Notes. */
    private View notedAgenda() {
        write(fromAgenda("Registration and welcome coffee"), R.id.agenda_note_edit_text, "Badge desk opens at 8");
        Fragment notes = pick(context.getString(R.string.module_notes));
        // NoteFragmentWithTab exposes its tab layout as a static field, unlike the favourites
        // host, which keeps it on the instance.
        return tab(notes, NoteFragmentWithTab.tabLayout, EventDetailActivity.agendaPos);
    }

    @Test
    public void aSessionFavouritedInItsDetailIsOnTheAgendaTabAndOpensItsDetail() {
        fromAgenda(KEYNOTE).findViewById(R.id.session_detail_favourite_icon).performClick();
        Drive.services();

        FavouriteFragmentWithTab favourites = (FavouriteFragmentWithTab) pick(context.getString(R.string.module_favourites));
        // Five tabs in this order. tab() selects them by the same strings as the drawer's
        // positions, such as agendaPos.
        assertEquals(List.of("Agenda", "Speakers", "Exhibitors", "Sessions", "Abstracts"), captions(favourites.tabLayout));
        RecyclerView list = tab(favourites, favourites.tabLayout, EventDetailActivity.agendaPos).findViewById(R.id.favourite_recycle_view);
        assertEquals(List.of(KEYNOTE), rows(list, R.id.session_fav_title));

        // Tapping the favourite row must open the session detail itself, showing that session's
        // title.
        tap(list, KEYNOTE, R.id.sessions_cv);
        Fragment detail = shown();
        assertTrue(detail instanceof SessionDetailFragment);
        assertEquals(KEYNOTE, ((TextView) detail.getView().findViewById(R.id.session_detail_sessionTitle)).getText().toString());
    }

    @Test
    public void anExhibitorFavouritedInItsDetailIsOnTheExhibitorsTabAndOpensItsDetailForTheAttendee() {
        RecyclerView exhibitors = pick(EventDetailActivity.exhibitorPos).getView().findViewById(R.id.exhibitor_recycle_view);
        tap(laidOut(exhibitors), "Northwind Robotics", R.id.exhibitor_cv);
        // The favourite icon belongs to the exhibitor detail now shown in the activity.
        activity.findViewById(R.id.exhibitor_detail_favourite_icon).performClick();
        Drive.services();

        FavouriteFragmentWithTab favourites = (FavouriteFragmentWithTab) pick(context.getString(R.string.module_favourites));
        RecyclerView list = tab(favourites, favourites.tabLayout, EventDetailActivity.exhibitorPos).findViewById(R.id.favourite_recycle_view);
        assertEquals(List.of("Northwind Robotics"), rows(list, R.id.exhibitor_name));

        tap(list, "Northwind Robotics", R.id.exhibitor_cv);
        assertTrue(shown() instanceof ExhibitorDetailFragment);
        assertEquals("Northwind Robotics", ((TextView) activity.findViewById(R.id.exh_main_title_tv)).getText().toString());

        activity.findViewById(R.id.exh_detail_appointment_text_view).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.create_appoinment_edit_text)).setText("Could we meet at the booth?");
        // An appointment sent from a detail reached through favourites must still carry attendee
        // 502.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Drive.services();
        assertEquals("502", server.lastRequest("com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT").get("event_attendee_id"));
    }

    @Test
    public void anExhibitorFavouriteTheServerNoLongerListsLeavesTheExhibitorsTabEmpty() throws Exception {
        Fragment exhibitors = pick(EventDetailActivity.exhibitorPos);
        tap(laidOut(exhibitors.getView().findViewById(R.id.exhibitor_recycle_view)), "Northwind Robotics", R.id.exhibitor_cv);
        activity.findViewById(R.id.exhibitor_detail_favourite_icon).performClick();
        Drive.services();
        // The stub's exhibitor at index 0 is removed before the list is refreshed, so the refresh
        // no longer receives the favourited exhibitor.
        server.list("exhibitors").remove(0);
        exhibitors = pick(EventDetailActivity.exhibitorPos);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // on it directly runs the refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(exhibitors.getView().findViewById(R.id.exhibitor_list_swipe_refresh))).onRefresh();
        Drive.services();

        FavouriteFragmentWithTab favourites = (FavouriteFragmentWithTab) pick(context.getString(R.string.module_favourites));
        View page = tab(favourites, favourites.tabLayout, EventDetailActivity.exhibitorPos);
        // A favourite whose exhibitor is gone from the server is expected to drop off the tab,
        // leaving the empty text visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_favourite_list_tv).getVisibility());
    }

    @Test
    public void aTabWithNothingFavouritedSaysSo() {
        FavouriteFragmentWithTab favourites = (FavouriteFragmentWithTab) pick(context.getString(R.string.module_favourites));
        View page = tab(favourites, favourites.tabLayout, EventDetailActivity.speakerPos);

        TextView empty = page.findViewById(R.id.empty_favourite_list_tv);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty text names the tab it stands for, here Speakers.
        assertEquals("No Speakers available", empty.getText().toString());
    }

    @Test
    public void aNoteWrittenOnASpeakerIsOnTheSpeakersNotesTab() {
        RecyclerView speakers = pick(EventDetailActivity.speakerPos).getView().findViewById(R.id.speaker_recycle_view);
        // Called for its layout, so the speaker cards are children before the tap searches them.
        rows(speakers, R.id.speaker_name);
        tap(speakers, "Dr Anna Lee", R.id.speaker_cv);
        // The speaker detail is one of the host's child pages; the note is written into that page.
        for (Fragment page : shown().getChildFragmentManager().getFragments()) {
            if (page instanceof SpeakerDetailFragment) {
                write(page.getView(), R.id.speaker_note_edit_text, "Ask for the slides");
            }
        }

        Fragment notes = pick(context.getString(R.string.module_notes));
        RecyclerView list = tab(notes, NoteFragmentWithTab.tabLayout, EventDetailActivity.speakerPos).findViewById(R.id.drawer_note_recycle_view);
        assertEquals(List.of("Dr Anna Lee"), rows(list, R.id.speaker_name));
    }

    @Test
    public void exportWritesTheNotesToACsvFileAndOffersItToShare() throws Exception {
        // External storage is reported as mounted so the export may write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View page = notedAgenda();
        RecyclerView list = page.findViewById(R.id.drawer_note_recycle_view);
        assertEquals(List.of("Registration and welcome coffee"), rows(list, R.id.session_fav_title));

        page.findViewById(R.id.button_export_note).performClick();

        // The export starts a chooser that wraps an ACTION_SEND intent. That intent's stream is a
        // content URI of the app's file provider.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.quaverix.event.provider", uri.getAuthority());
        // The URI's last segment is taken as the file name inside the QuaveRix folder of the
        // external files directory. The name ends with the category, _Agenda.csv.
        File csv = new File(new File(context.getExternalFilesDir(null), "QuaveRix"), uri.getLastPathSegment());
        assertTrue(csv.getName().endsWith("_Agenda.csv"));
        // Each field is quoted and followed by a semicolon, and each line ends with a newline. The
        // single note makes row 1, under the header.
        assertEquals("\"No.\";\"Event Title\";\"Category\";\"Title\";\"Note\";\n"
                        + "\"1\";\"Quaverix Summit 2027\";\"Agenda\";\"Registration and welcome coffee\";\"Badge desk opens at 8\";\n",
                new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void exportWithoutExternalStorageSaysNoSdCard() {
        View page = notedAgenda();
        // The state changes after the note is written, so only the export meets the removed
        // storage. It shows the toast and starts no activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        page.findViewById(R.id.button_export_note).performClick();

        assertEquals(context.getString(R.string.no_sd_card_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
