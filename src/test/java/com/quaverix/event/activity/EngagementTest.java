/*
 * Robolectric tests of the Engagement module of an event: before each test the stub backend starts
 * and Attendee.openEvent opens the event, and the tests then pick the Engagement drawer entry and
 * work its expandable list of engagements and tasks. Helpers expand every group, flatten the list
 * into readable rows, tap a task by title, press the survey's send button, and act out scanning a
 * booth code by answering the scanner activity with a Barcode result. Checks read toasts, the last
 * request the stub server received and which fragment sits in the detail container.
 */
package com.quaverix.event.activity;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngagementTest {
    /**
     * Used to resolve the strings of the expected toasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private EventDetailActivity event;

    @Before
    public void openEvent() throws Exception {
        server = Attendee.startServer();
        event = Attendee.openEvent("Quaverix Summit 2027");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps the drawer's Engagement module and opens every engagement in the list. */
    private ExpandableListView openEngagement() {
        Attendee.pick(EventDetailActivity.engagementPos);
        return expanded();
    }

    private ExpandableListView expanded() {
        ExpandableListView list = screen().findViewById(R.id.exhibitor_expandable_listview);
        // When nothing was loaded the adapter is null and the list is returned unexpanded, which
        // the no-network test relies on.
        for (int g = 0; list.getExpandableListAdapter() != null && g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        ShadowLooper.idleMainLooper();
        return list;
    }

    private View screen() {
        // Returns the view of whichever fragment currently fills the container, so after a task
        // tap it is that task's screen.
        return event.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container).getView();
    }

    /** The rows of the list, scrolled through: engagements as "# name", tasks by title. */
    private List<String> rows(ExpandableListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Building each row with a null convertView includes rows outside the visible area;
            // engagement rows carry engagement_name and read as "# Summit Explorer", task rows as
            // their title.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.engagement_name);
            rows.add(name != null ? "# " + name.getText()
                    : ((TextView) row.findViewById(R.id.engagement_task_title)).getText().toString());
        }
        return rows;
    }

    private void tapTask(ExpandableListView list, String title) {
        // The title's index in the flattened rows is the position the list itself uses for the
        // click.
        int position = rows(list).indexOf(title);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    private void submit() {
        screen().findViewById(R.id.button_survey_send).performClick();
        Drive.services();
    }

    /** Taps the booth's block in the hunt, and the scanner returns this text as a Base64 QR code. */
    private void scan(String booth, String text) {
        scanCode(booth, Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
    }

    /** Taps the booth's block in the hunt, and the scanner returns this code as it reads it. */
    private void scanCode(String booth, String code) {
        // Only the blocks tagged 9021_0 and 9021_1 are checked; the block whose image text equals
        // the booth is tapped, and if none does, block stays null and the click throws.
        View block = null;
        for (int q = 0; q < 2; q++) {
            View image = screen().findViewWithTag("9021_" + q);
            if (booth.equals(image.getTag(R.id.TAG_IMAGE_TEXT))) {
                block = image;
            }
        }
        block.performClick();
        // The tap must have started ScanBarCodeActivity for a result; its result is then faked as
        // a success carrying a Barcode whose display and raw values both hold the code.
        ShadowActivity.IntentForResult scanner = shadowOf(event).getNextStartedActivityForResult();
        assertEquals(ScanBarCodeActivity.class.getName(), scanner.intent.getComponent().getClassName());
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        barcode.rawValue = barcode.displayValue;
        shadowOf(event).receiveResult(scanner.intent, CommonStatusCodes.SUCCESS, new Intent().putExtra("barcode", barcode));
        Drive.services();
    }

    private JSONObject lastAnswers() throws Exception {
        // Parses the selected survey result field of the last submit request as JSON keyed by
        // question id.
        return new JSONObject(server.lastRequest("submit_event_survey").get("com.quaverix.event.selectedSurveyResult"));
    }

    @Test
    public void drawerShowsTheEventsEngagementsWithTheirTasksInOrder() {
        ExpandableListView list = openEngagement();

        // Each engagement header is followed by its own tasks in order.
        assertEquals(Arrays.asList("# Summit Explorer", "Warm-up survey", "Booth hunt", "Closing feedback",
                "# Networking", "Meet a speaker"), rows(list));
    }

    @Test
    public void answeredSurveyReachesTheServerAndItsTaskIsThenFinished() throws Exception {
        tapTask(openEngagement(), "Warm-up survey");
        // Tag 9011_1 is the option at index 1 of question 9011, recorded on the server as "Data".
        screen().findViewWithTag("9011_1").performClick();
        submit();

        assertEquals(app.getString(R.string.survey_submitted), ShadowToast.getTextOfLatestToast());
        assertEquals("Data", lastAnswers().getJSONObject("9011").getString("1"));
        assertEquals("502", server.lastRequest("submit_event_survey").get("com.quaverix.event.selectedAttendeeId"));
        // Tapping the task again after submitting shows that it is finished.
        tapTask(expanded(), "Warm-up survey");
        assertEquals(app.getString(R.string.task_finished), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedCodeOfTheTappedBoothCompletesItsBlock() throws Exception {
        tapTask(openEngagement(), "Booth hunt");
        // The hunt hides the send button; a matching scan submits instead.
        assertEquals(View.GONE, screen().findViewById(R.id.button_survey_send).getVisibility());
        scan("Harbour Logistics booth", "Harbour Logistics booth");

        assertTrue(ShadowToast.showedToast("match"));
        assertEquals(app.getString(R.string.survey_submitted), ShadowToast.getTextOfLatestToast());
        assertEquals("Harbour Logistics booth", lastAnswers().getJSONObject("9021").getString("1"));
        tapTask(expanded(), "Booth hunt");
        // Block 1 now carries the scanned booth's text, and tapping it shows the task is finished.
        View done = screen().findViewWithTag("9021_1");
        assertEquals("Harbour Logistics booth", done.getTag(R.id.TAG_IMAGE_TEXT));
        done.performClick();
        assertEquals(app.getString(R.string.task_finished), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeOfAnotherBoothIsNotAMatch() {
        tapTask(openEngagement(), "Booth hunt");
        // A valid code of Harbour Logistics scanned at the Northwind block is refused and nothing
        // is submitted.
        scan("Northwind Labs booth", "Harbour Logistics booth");

        assertEquals("Not match", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("submit_event_survey"));
    }

    @Test
    public void codeThatIsNoHuntCodeIsNotAMatch() {
        tapTask(openEngagement(), "Booth hunt");
        // A code that is not Base64 of any booth text is also refused.
        scanCode("Northwind Labs booth", "48213");

        assertEquals("Not match", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("submit_event_survey"));
    }

    @Test
    public void taskWaitingOnAnOpenOneIsRefused() {
        tapTask(openEngagement(), "Closing feedback");

        // Closing feedback depends on the open warm-up survey, so it is refused and the engagement
        // list stays in the container.
        assertEquals("please finish this survey first: Warm-up survey", ShadowToast.getTextOfLatestToast());
        assertTrue(event.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container) instanceof EngagementFragment);
    }

    @Test
    public void unansweredCompulsoryQuestionIsNotSent() {
        tapTask(openEngagement(), "Warm-up survey");
        submit();

        assertEquals(app.getString(R.string.finish_compulsory_question), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("submit_event_survey"));
    }

    @Test
    public void taskWithdrawnWhileAnsweringFailsToSubmit() throws Exception {
        tapTask(openEngagement(), "Warm-up survey");
        // Task 901 is removed from the server while its survey screen is open, so the later submit
        // is refused.
        for (int i = 0; i < server.list("engagement_tasks").length(); i++) {
            if (server.list("engagement_tasks").getJSONObject(i).getString("id").equals("901")) {
                server.list("engagement_tasks").remove(i);
            }
        }
        screen().findViewWithTag("9011_0").performClick();
        submit();

        assertEquals(app.getString(R.string.survey_submission_failed), ShadowToast.getTextOfLatestToast());
        // After the failure the survey stays on screen with its options.
        assertTrue(screen().findViewWithTag("9011_0") != null);
    }

    @Test
    public void withoutNetworkTheListIsNotFetched() {
        // The network is cut before the module opens, so no engagement request reaches the server.
        Attendee.noNetwork();
        openEngagement();

        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("get_event_engagements"));
    }
}
