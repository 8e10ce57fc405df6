/*
 * Drives the event's polling screens under Robolectric against a BackendServer that is started
 * before each test and stopped after it. Each test opens the polls list from the drawer, taps a
 * poll by its title and ticks options by view tag. It then submits or asks for results, and checks
 * toasts, views and the requests the server recorded. The helpers find views through screen(),
 * which reads whichever fragment now fills the detail container, so they keep working after a tap
 * swaps that fragment. Drive.services() follows every action whose result comes back from the
 * server, and checks run only after it.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import chong.weechien.com.basicgraph.BarGraph;
import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PollingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private EventDetailActivity event;

    @Before
    public void openEvent() throws Exception {
        // Started before the event is opened, so anything the open asks of the server finds it
        // running.
        server = Attendee.startServer();
        event = Attendee.openEvent("Quaverix Summit 2027");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps the drawer's Polling module. */
    private RecyclerView openPolls() {
        Attendee.pick(EventDetailActivity.polling);
        return screen().findViewById(R.id.polling_recycle_view);
    }

    private View screen() {
        return event.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container).getView();
    }

    private List<String> titles(RecyclerView polls) {
        List<String> titles = new ArrayList<>();
        // Reads the title of each row currently attached to the list, in display order, so only
        // rows that have been laid out are included.
        for (int i = 0; i < polls.getChildCount(); i++) {
            titles.add(((TextView) polls.getChildAt(i).findViewById(R.id.polling_title)).getText().toString());
        }
        return titles;
    }

    private void tapPoll(RecyclerView polls, String title) {
        // The title's position in titles() is used as a child index, so the title must be on an
        // attached row; an unknown title gives -1, for which getChildAt returns null.
        polls.getChildAt(titles(polls).indexOf(title)).findViewById(R.id.polling_cv).performClick();
        // Tapping a poll card fetches its detail from the server (the missing-poll test expects a
        // detail error), so the services are driven before the caller reads the detail screen.
        Drive.services();
    }

    private void tick(String tag) {
        // The part of the tag after the underscore matches the option's position: the tests tick
        // _2, and it is sent and shown as the third option.
        screen().findViewWithTag(tag).performClick();
    }

    private void submit() {
        screen().findViewById(R.id.polling_detail_submit_answer_button).performClick();
        Drive.services();
    }

    private void showResults() {
        View results = screen().findViewById(R.id.polling_detail_get_result_answer_button);
        // Fails the test unless the results button is shown before it is tapped.
        assertEquals(View.VISIBLE, results.getVisibility());
        results.performClick();
        Drive.services();
    }

    private void enterAccessCode(String code) {
        // The access-code prompt is the latest AlertDialog Robolectric recorded, so this must
        // follow the tap that opens it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.forget_pwd_edit_text)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Drive.services();
    }

    @Test
    public void answeredPollShowsTheServersNewTotalsInItsPie() {
        RecyclerView polls = openPolls();
        // The list shows the three polls in this order, and row 1, the board poll, carries the
        // private marker that the access-code test relies on.
        assertEquals(Arrays.asList("Keynote topics", "Workshop tracks (board)", "Venue rating"), titles(polls));
        assertEquals(View.VISIBLE, polls.getChildAt(1).findViewById(R.id.polling_private).getVisibility());

        tapPoll(polls, "Keynote topics");
        // Ticks the third option, which the legend below then counts.
        tick("31_2");
        submit();

        assertEquals("submit success", ShadowToast.getTextOfLatestToast());
        // The list is looked up again from the current screen after the submit, then the same poll
        // is opened for its results.
        tapPoll(screen().findViewById(R.id.polling_recycle_view), "Keynote topics");
        showResults();
        // Child 1 of the result layout holds one legend row per option, and child 0 is the chart,
        // which the access-code test checks is a BarGraph.
        ViewGroup legend = (ViewGroup) ((ViewGroup) screen().findViewById(R.id.polling_detail_result_linear_layout)).getChildAt(1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < legend.getChildCount(); i++) {
            // Each row becomes the name and the count joined by a space, e.g. the ticked third
            // option reads "Hybrid audiences 1".
            rows.add(((TextView) legend.getChildAt(i).findViewById(R.id.polling_detail_custom_item_name)).getText() + " "
                    + ((TextView) legend.getChildAt(i).findViewById(R.id.polling_detail_custom_item_value)).getText());
        }
        // Only one option was submitted, yet a second option also counts 1, so the totals shown
        // are the server's, including what it already held.
        assertEquals(Arrays.asList("AI in live events 0", "Sustainable venues 1", "Hybrid audiences 1", "Others 0"), rows);
    }

    @Test
    public void reopenedPollShowsTheKeptAnswerAndSendsTheChangedOne() throws Exception {
        tapPoll(openPolls(), "Keynote topics");
        tick("31_0");
        submit();

        tapPoll(screen().findViewById(R.id.polling_recycle_view), "Keynote topics");
        assertTrue(((RadioButton) screen().findViewWithTag("31_0")).isChecked());
        // The reopened poll must show the first choice checked; ticking another radio option then
        // replaces it.
        tick("31_2");
        submit();

        // Only the newest submit request is read, and its first answer must carry the second
        // choice's option_value, not the first one's.
        assertEquals("Hybrid audiences", new JSONArray(server.lastRequest("com.quaverix.event.SUBMIT_POLLING_ANSWER_ACTION").get("answers"))
                .getJSONObject(0).getString("option_value"));
    }

    @Test
    public void pollBehindAnAccessCodeOpensWithItSendsBothTickedBoxesAndShowsBars() throws Exception {
        RecyclerView polls = openPolls();
        tapPoll(polls, "Workshop tracks (board)");
        // The board poll opens only after the prompt accepts the code; the two ticks then choose
        // two options at once.
        enterAccessCode("BOARD27");
        tick("32_0");
        tick("32_1");
        submit();

        assertEquals("submit success", ShadowToast.getTextOfLatestToast());
        tapPoll(screen().findViewById(R.id.polling_recycle_view), "Workshop tracks (board)");
        // Opening the same poll again prompts for the code again, so it is entered a second time
        // before the results.
        enterAccessCode("BOARD27");
        showResults();
        // With several answers ticked, the result layout starts with a bar graph, and the submit
        // request lists both answers.
        assertTrue(((ViewGroup) screen().findViewById(R.id.polling_detail_result_linear_layout)).getChildAt(0) instanceof BarGraph);
        assertEquals(2, new JSONArray(server.lastRequest("com.quaverix.event.SUBMIT_POLLING_ANSWER_ACTION").get("answers")).length());
    }

    @Test
    public void wrongAccessCodeKeepsThePollShut() {
        tapPoll(openPolls(), "Workshop tracks (board)");
        // Differs from the accepted code only in letter case, and is still refused.
        enterAccessCode("board27");

        assertEquals(app.getString(R.string.error_access_code), ShadowToast.getTextOfLatestToast());
        // The container must still hold PollingFragment, so the refused code leaves the poll
        // unopened.
        assertTrue(event.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container) instanceof PollingFragment);
    }

    @Test
    public void submitWithNothingTickedIsRefused() {
        tapPoll(openPolls(), "Keynote topics");
        // Submitting with no option ticked is stopped with a toast, and the server records nothing
        // under the submit action.
        submit();

        assertEquals("cannot submit empty question", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("com.quaverix.event.SUBMIT_POLLING_ANSWER_ACTION"));
    }

    @Test
    public void withoutNetworkAndNoPollsKeptTheListSaysSo() {
        // Set before the polls are picked, so the list has nothing to show and falls back to its
        // empty text beside the no-network toast.
        Attendee.noNetwork();
        openPolls();

        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        TextView empty = screen().findViewById(R.id.empty_polling_text_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No Polling available", empty.getText().toString());
    }

    @Test
    public void pollTheServerNoLongerHasFailsToLoad() throws Exception {
        RecyclerView polls = openPolls();
        // The list is already on screen when the server loses its first stored poll, so the row
        // can still be tapped while the detail request for it fails.
        server.list("polls").remove(0);
        tapPoll(polls, "Keynote topics");

        assertEquals(app.getString(R.string.error_get_polling_detail), ShadowToast.getTextOfLatestToast());
    }
}
