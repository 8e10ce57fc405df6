/*
 * Robolectric tests that drive the attendee app against a stub backend: each test signs in, opens
 * an event, reaches a session or agenda card through the agenda module and then works the tabs of
 * its detail. openFromAgenda sets the activity and controller fields that shown, tab and the
 * live-question helpers read, so it must run first in every test. find, rows, text and image read
 * values back from views, and stored reads what the stub server holds. Checks compare toasts,
 * local database rows and server records, so one action is seen on the device and on the server.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;
import com.quaverix.event.storage.FavouriteDBAdapter;
import com.quaverix.event.storage.ItineraryDBAdapter2;
import com.quaverix.event.storage.RatingNoteDBAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Agenda and session detail with their tabs, and their live questions and surveys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class DetailTabsTest {
    /**
     * Title of the session card whose detail the assertions tie to session id 3101.
     */
    private static final String SESSION = "Talk: paying less for the cloud";
    /**
     * Application context used to open the local database adapters and to resolve toast strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Set by openFromAgenda and null before it; only the pause-and-resume test drives it directly.
     */
    private ActivityController<EventDetailActivity> controller;
    private EventDetailActivity activity;

    /**
     * Each test gets its own stub server, started here and stopped in stopServer.
     */
    @Before
    public void startServer() throws Exception {
        server = Attendee.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Alice signs in, opens the Tech Forum, looks at its speakers, then at its agenda, and taps the card of this title. */
    private Fragment openFromAgenda(String title) {
        EventListActivity events = Attendee.signIn("alice", "alice123");
        RecyclerView list = events.findViewById(R.id.event_recycle_view);
        // RecyclerView only creates child views during layout, so without fixed bounds here find
        // would see no cards.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        tap(list, "Quaverix Tech Forum 2026", R.id.event_cv);
        controller = Attendee.next(events, EventDetailActivity.class);
        activity = controller.get();
        Drive.services();
        Attendee.pick(EventDetailActivity.speakerPos);
        Attendee.pick(EventDetailActivity.agendaPos);
        ExpandableListView day = activity.findViewById(R.id.expand_agenda);
        // Collapsed groups have no child views, so every day is expanded before the title is
        // searched for.
        for (int i = 0; i < day.getExpandableListAdapter().getGroupCount(); i++) {
            day.expandGroup(i);
        }
        // Lets the posted work from the expansion run so the agenda cards exist when tap searches
        // them.
        ShadowLooper.idleMainLooper();
        tap(day, title, R.id.agenda_cv);
        Drive.services();
        return shown();
    }

    /** Taps the card holding this text. */
    private static void tap(View list, String text, int cardId) {
        // Finds the TextView by text with any id, then climbs parents until the clickable card; if
        // no text matches, card is null and the loop throws, failing the test.
        View card = find(list, 0, text);
        while (card.getId() != cardId) {
            card = (View) card.getParent();
        }
        card.performClick();
    }

    /**
     * Idling first lets pending fragment transactions commit, so this returns whatever the detail
     * container currently holds, or null when it is empty.
     */
    private Fragment shown() {
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
    }

    /** Selects a tab of the detail shown and returns its page. */
    private View tab(int index, Class<? extends Fragment> type) {
        // The host must be a session or agenda detail; any other fragment fails at the cast.
        Fragment host = shown();
        com.google.android.material.tabs.TabLayout tabs = host instanceof SessionDetailFragmentWithTab
                ? ((SessionDetailFragmentWithTab) host).tabLayout : ((AgendaDetailFragmentWithTab) host).tabLayout;
        tabs.getTabAt(index).select();
        Drive.services();
        // Returns the view of the first attached child fragment of the requested type, after the
        // tab change has been let run by Drive.services.
        for (Fragment page : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * Uses the same two-way choice of host as tab.
     */
    private static int tabCount(Fragment host) {
        return host instanceof SessionDetailFragmentWithTab ? ((SessionDetailFragmentWithTab) host).tabLayout.getTabCount()
                : ((AgendaDetailFragmentWithTab) host).tabLayout.getTabCount();
    }

    /**
     * Depth-first search in child order; id 0 matches any id, and text is compared trimmed, so a
     * TextView holding " Good " matches "Good". Returns the first match or null.
     */
    private static View find(View view, int id, String text) {
        if ((id == 0 || view.getId() == id) && view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> rows(RecyclerView list, int textId) {
        // Lays out with the same fixed bounds as openFromAgenda; only rows bound within those 5000
        // pixels are read, and each must contain a TextView with textId.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString().trim());
        }
        return texts;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int image(View page, int id) {
        // Reads the resource id the drawable was created from, so tests compare against R.drawable
        // ids.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private JSONObject stored(String list, String type, String targetId) throws Exception {
        // Filters the server list by type and then by target_id; returns the first matching
        // record, or null when there is none.
        JSONArray rows = BackendServer.where(BackendServer.where(server.list(list), "type", type), "target_id", targetId);
        return rows.length() == 0 ? null : rows.getJSONObject(0);
    }

    private static void leave(EditText field) {
        // Giving the field focus and taking it away fires its focus-loss handling; setText alone
        // moves no focus.
        field.requestFocus();
        field.clearFocus();
    }

    // ---- Agenda and session detail ----

    @Test
    public void aSessionFromTheAgendaListShowsItsDetailsAndSpeakers() {
        Fragment detail = openFromAgenda(SESSION);

        // A session has four tabs; across these tests index 0 is details, 1 speakers, 2 survey and
        // 3 live questions.
        assertEquals(4, tabCount(detail));
        View page = tab(0, SessionDetailFragment.class);
        assertEquals(SESSION, text(page, R.id.session_detail_sessionTitle));
        assertEquals("Start: 2026-03-10 10:00:00", text(page, R.id.session_detail_start_time_tv));
        assertEquals("Venue: Room 1", text(page, R.id.session_detail_venue_tv));
        RecyclerView speakers = tab(1, SessionSpeakerListFragment.class).findViewById(R.id.speaker_session_list_recycle_view);
        assertEquals(List.of("Prof Hannah Weiss"), rows(speakers, R.id.session_speaker_name));
    }

    @Test
    public void anAgendaWithItsQAndAOffShowsDetailsSpeakersAndSurveyOnly() {
        Fragment detail = openFromAgenda("Forum opening");

        // With Q&A off, the agenda has only three tabs, so no live-question page exists at index
        // 3.
        assertEquals(3, tabCount(detail));
        assertEquals("Venue: Hall 3", text(tab(0, AgendaDetailFragment.class), R.id.agenda_detail_main_venue_tv));
        RecyclerView speakers = tab(1, AgendaSpeakerListFragment.class).findViewById(R.id.speaker_session_list_recycle_view);
        assertEquals(List.of("Prof Hannah Weiss"), rows(speakers, R.id.speaker_name));
    }

    @Test
    public void aRatingFillsTheStarsIsStoredAndReachesTheServer() throws Exception {
        openFromAgenda(SESSION);
        View page = tab(0, SessionDetailFragment.class);

        // Tapping star 4 fills the stars up to it and leaves star 5 empty.
        page.findViewById(R.id.session_rate_star_4).performClick();
        Drive.services();

        assertEquals(R.drawable.star_filled, image(page, R.id.session_rate_star_4));
        assertEquals(R.drawable.star, image(page, R.id.session_rate_star_5));
        RatingNoteDBAdapter ratings = new RatingNoteDBAdapter(context).open();
        // Column 3 of the local rating row holds the rating value; the same value must also be on
        // the server record for session 3101.
        assertEquals("4", ratings.getSessionRatingRowBySessionId("3101").getString(3));
        ratings.close();
        assertEquals("4", stored("ratings", "session", "3101").getString("rating"));
        // 501 is the attendee id the server records for the signed-in user.
        assertEquals("501", stored("ratings", "session", "3101").getString("attendee_id"));
    }

    @Test
    public void aNoteIsSavedAndAnEmptiedNoteDeletesIt() throws Exception {
        openFromAgenda("Forum opening");
        EditText note = tab(0, AgendaDetailFragment.class).findViewById(R.id.agenda_note_edit_text);
        RatingNoteDBAdapter notes = new RatingNoteDBAdapter(context).open();

        note.setText("Ask about the venue map");
        leave(note);
        Drive.services();

        assertEquals("Ask about the venue map", notes.getAgendaNoteRowByAgendaId("2101").getString(3));
        assertEquals("Ask about the venue map", stored("ratings", "agenda", "2101").getString("note"));

        // Emptying the note removes the local row, while the server record stays with its note key
        // gone.
        note.setText("");
        leave(note);
        Drive.services();

        assertEquals(0, notes.getAgendaNoteRowByAgendaId("2101").getCount());
        assertFalse(stored("ratings", "agenda", "2101").has("note"));
        notes.close();
    }

    @Test
    public void favouriteFlipsWithItsToast() throws Exception {
        openFromAgenda("Forum opening");
        View icon = tab(0, AgendaDetailFragment.class).findViewById(R.id.agenda_detail_favourite_icon);
        FavouriteDBAdapter favourites = new FavouriteDBAdapter(context).open();

        // A long click only shows a hint toast and leaves the favourite unchanged.
        icon.performLongClick();
        assertEquals(context.getString(R.string.long_click_favourite), ShadowToast.getTextOfLatestToast());
        assertEquals(0, favourites.getAgendaFavRowByAgendaId("2101").getCount());

        icon.performClick();
        Drive.services();
        assertEquals(context.getString(R.string.added_to_fav), ShadowToast.getTextOfLatestToast());
        assertEquals(1, favourites.getAgendaFavRowByAgendaId("2101").getCount());
        assertEquals("501", stored("favorites", "agenda", "2101").getString("attendee_id"));

        // The second click removes the favourite, so stored finds no server record and returns
        // null.
        icon.performClick();
        Drive.services();
        assertEquals(context.getString(R.string.removed_from_fav), ShadowToast.getTextOfLatestToast());
        assertEquals(0, favourites.getAgendaFavRowByAgendaId("2101").getCount());
        assertNull(stored("favorites", "agenda", "2101"));
        favourites.close();
    }

    @Test
    public void addToItineraryWritesItsRowAndFlipsTheIconAndASecondTapTakesItOff() {
        openFromAgenda(SESSION);
        View page = tab(0, SessionDetailFragment.class);

        // Only the local itinerary table is checked; this test reads no server list.
        page.findViewById(R.id.session_detail_calender_icon).performClick();

        assertEquals(context.getString(R.string.session_add_to_itinerary), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.added_calendar, image(page, R.id.session_detail_calender_icon));
        ItineraryDBAdapter2 itinerary = new ItineraryDBAdapter2(context).open();
        Cursor row = itinerary.getSessionBySessionId("3101");
        assertTrue(row.moveToFirst());
        row.close();

        page.findViewById(R.id.session_detail_calender_icon).performClick();

        assertEquals(context.getString(R.string.session_remove_from_itinerary), ShadowToast.getTextOfLatestToast());
        assertEquals(0, itinerary.getSessionBySessionId("3101").getCount());
        itinerary.close();
    }

    // ---- Live questions and surveys ----

    private RecyclerView questions() {
        // Opens the session detail and selects tab 3, the live-question page.
        openFromAgenda(SESSION);
        return tab(3, LiveQuestionFragment.class).findViewById(R.id.live_question_recycle_view);
    }

    private void ask(String question) {
        // get throws when no LiveQuestionFragment is attached, so the live-question tab must
        // already be open.
        shown().getChildFragmentManager().getFragments().stream().filter(f -> f instanceof LiveQuestionFragment)
                .findFirst().get().getView().findViewById(R.id.live_question_ask_question_button).performClick();
        // Fills the dialog just opened by the ask button and confirms it with the positive button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.question_data_edit_text)).setText(question);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void askingAQuestionReachesTheServerAndWaitsForApproval() throws Exception {
        RecyclerView list = questions();
        assertEquals(List.of("Which regions are cheapest right now?", "Do reserved instances still pay off?"),
                rows(list, R.id.question_title_tv));
        assertEquals(List.of("Carol Wong", "Anonymous"), rows(list, R.id.questioner_name_tv));

        ask("Will the slides be shared?");
        Drive.services();

        assertEquals(context.getString(R.string.live_question_waiting_approval), ShadowToast.getTextOfLatestToast());

        JSONObject posted = BackendServer.where(server.list("live_questions"), "question", "Will the slides be shared?").getJSONObject(0);
        assertEquals("pending", posted.getString("status"));
        assertEquals("501", posted.getString("questioner"));
        // A pending question is not shown, so the list keeps its two rows.
        assertEquals(2, rows(list, R.id.question_title_tv).size());
    }

    @Test
    public void votingTogglesTheThumbAndTheCount() throws Exception {
        RecyclerView list = questions();
        // The first row holds the first question, which has one vote before the tap.
        View row = list.getChildAt(0);

        row.findViewById(R.id.vote_icon).performClick();
        Drive.services();

        assertEquals("2", text(row, R.id.vote_count_text_tv));
        assertEquals(R.drawable.thumb_up_filled, image(row, R.id.vote_icon));
        // The voters array of the session's first question record grows from one to two.
        assertEquals(2, stored("live_questions", "session", "3101").getJSONArray("voters").length());

        // A second tap withdraws the vote, returning the count and the thumb icon to their first
        // state.
        row.findViewById(R.id.vote_icon).performClick();
        Drive.services();

        assertEquals("1", text(row, R.id.vote_count_text_tv));
        assertEquals(R.drawable.thumb_up, image(row, R.id.vote_icon));
    }

    @Test
    public void postingWithNoNetworkShowsNoNetwork() throws Exception {
        questions();
        // The network goes away only after the list has loaded, so just the post fails.
        Attendee.noNetwork();

        ask("Is there a break?");
        Drive.services();

        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, BackendServer.where(server.list("live_questions"), "question", "Is there a break?").length());
    }

    @Test
    public void questionsComingBackAfterAPauseStillGetTheirReplies() throws Exception {
        RecyclerView list = questions();
        // The question with id 4003 is approved on the server after the activity resumes; idling
        // for ten seconds lets timed refreshes run, and it then shows after the two earlier rows.
        controller.pause().resume();
        BackendServer.where(server.list("live_questions"), "id", "4003").getJSONObject(0).put("status", "approved");

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Drive.services();

        assertEquals(List.of("Which regions are cheapest right now?", "Do reserved instances still pay off?",
                "Is this talk being recorded?"), rows(list, R.id.question_title_tv));
    }

    @Test
    public void answersOfTheSurveyReachTheServer() throws Exception {
        openFromAgenda(SESSION);
        View survey = tab(2, SurveyFragment.class);

        ((CompoundButton) find(survey, 0, "Good")).setChecked(true);
        ((CompoundButton) find(survey, 0, "Costs")).setChecked(true);
        ((EditText) survey.findViewWithTag("8013")).setText("More demos");
        survey.findViewById(R.id.button_survey_send).performClick();
        Drive.services();

        assertEquals(context.getString(R.string.survey_submitted), ShadowToast.getTextOfLatestToast());
        JSONObject answers = stored("survey_answers", "session", "3101");
        assertEquals("501", answers.getString("attendee_id"));
        // The exact string fixes both the answer per question id and the order of the keys.
        assertEquals("{\"8011\":{\"1\":\"Good\"},\"8012\":{\"2\":\"Costs\"},\"8013\":{\"3\":\"More demos\"}}",
                answers.getJSONObject("answers").toString());
    }

    @Test
    public void aSurveyWithNoQuestionsSendsNothing() {
        // This agenda's survey has no questions, so pressing send makes no request at all.
        openFromAgenda("Forum opening");
        View survey = tab(2, SurveyFragment.class);

        survey.findViewById(R.id.button_survey_send).performClick();
        Drive.services();

        assertNull(server.lastRequest("submit_event_survey"));
    }

    @Test
    public void aRefusedSurveyShowsItFailed() {
        // The error reply is set before the session is opened, so the submit request meets it.
        server.on("submit_event_survey", p -> BackendServer.error("500", "survey closed"));
        openFromAgenda(SESSION);
        View survey = tab(2, SurveyFragment.class);

        survey.findViewById(R.id.button_survey_send).performClick();
        Drive.services();

        assertEquals(context.getString(R.string.survey_submission_failed), ShadowToast.getTextOfLatestToast());
    }
}
