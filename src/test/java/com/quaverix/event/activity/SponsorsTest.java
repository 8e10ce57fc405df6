/*
 * Tests the sponsor, information-page and contact modules of the event screen against a stub
 * backend, opening the event activity directly from a local database row, stored selections and
 * intent extras instead of going through login. startServer points the app's server address
 * setting at a fresh stub before each test, and stopServer stops it afterwards. Tests open a
 * module with drawer and read its rows with texts. Some override the stub's reply for one request
 * name with server.on, to check that stored data survives error replies or that the empty message
 * appears. The controller field keeps the lifecycle controller so a test can pause, stop and
 * destroy an activity by hand.
 */
package com.quaverix.event.activity;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.style.URLSpan;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.storage.EventDBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SponsorsTest {
    /**
     * Application under test, used for preferences, the database adapter, system services and
     * strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private EventDetailActivity activity;
    /**
     * Replaced on each openEvent call, so a test that opens the event twice must copy the earlier
     * value first if it wants to drive it later.
     */
    private ActivityController<EventDetailActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        // Stores the stub's address under SERVER_URL in the HttpRequestService settings; commit
        // writes synchronously, so the value is in place before any activity starts.
        app.getSharedPreferences(HttpRequestService.SETTINGS, 0).edit()
                .putString(HttpRequestService.SERVER_URL, server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The same id goes into the database row, the selected-event preference and the intent, and
     * these must agree for the screen to find its event.
     */
    private static final String EVENT_ID = "102";
    /**
     * Drawer title for the contact module, passed to pick like the position constants of
     * EventDetailActivity.
     */
    private static final String CONTACTS = "Contacts";

    /** Alice, signed in, taps the Quaverix Summit 2027 card of her event list. */
    private void openEvent() {
        // Writes the event straight into the local table so the activity finds it without a login.
        EventDBAdapter events = new EventDBAdapter(app).open();
        events.insertRow(EVENT_ID, "true", "5", "Quaverix Summit 2027", "Harbourfront Convention Centre",
                "2027-02-15 09:00:00", "2027-02-17 17:30:00", "null", "null", "502", "Alice", "null", "Tan", "alice",
                "Northwind Labs", "Singapore", "Delegate", "QX-0001-102", "null", "null", "[]", "true", "true", "null",
                "null", "null", "1.2644", "103.822", "Harbourfront Convention Centre", "#1565C0", "null", "null",
                "Alice Tan", "show", "false");
        events.close();
        // Each selection is stored in a preferences file named by the same string resource that
        // serves as its key; the attendee id 502 matches the row and the attendee_id extra.
        app.getSharedPreferences(app.getString(R.string.quaverix_com_miceapp_selectedEventId), 0).edit()
                .putString(app.getString(R.string.quaverix_com_miceapp_selectedEventId), EVENT_ID).commit();
        app.getSharedPreferences(app.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), 0).edit()
                .putString(app.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), "502").commit();
        // Carries the values a tapped event card would pass; start and end time, venue, attendee
        // code and theme colour repeat the database row.
        Intent card = new Intent(app, EventDetailActivity.class)
                .putExtra("com.quaverix.event.selectedEventTitle", "Quaverix Summit 2027")
                .putExtra("com.quaverix.event.selectedEventId", EVENT_ID)
                .putExtra("com.quaverix.event.selectedEventIconURL", "null")
                .putExtra("com.quaverix.event.selectedEventStartTime", "2027-02-15 09:00:00")
                .putExtra("com.quaverix.event.selectedEventEndTime", "2027-02-17 17:30:00")
                .putExtra("com.quaverix.event.selectedEventVenue", "Harbourfront Convention Centre")
                .putExtra("com.quaverix.event.selectedEventBanner", "null")
                .putExtra("com.quaverix.event.selectedFunctionPage", "0")
                .putExtra("attendeeCode", "QX-0001-102")
                .putExtra("firstName", "Alice")
                .putExtra("middleName", "null")
                .putExtra("lastName", "Tan")
                .putExtra("home_page", "null")
                .putExtra("event_website", "null")
                .putExtra("attendee_id", "502")
                .putExtra("event_theme_color", "#1565C0")
                .putExtra("eevnt_background_image", "null");
        // setup runs create, start and resume and makes the activity visible, so the drawer is
        // usable on return.
        controller = Robolectric.buildActivity(EventDetailActivity.class, card).setup();
        activity = controller.get();
    }

    /** Taps the drawer item with this title and lets the screen fetch from the server. */
    private View drawer(String title) {
        // Returns the shared fragment container, whose contents change with each pick, so views
        // inside it must be looked up again after another pick.
        Attendee.pick(title);
        return activity.findViewById(R.id.event_detail_fragment_container);
    }

    private static List<String> texts(RecyclerView list, int... ids) {
        // Exact 1080 by 5000 measure specs give the list a fixed size; after layout only the rows
        // that fit exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is checked for every id in order; a header row has only the header text and
            // a sponsor row only the name, so the result mixes section headers with names, as in
            // Gold, two sponsors, Silver, one sponsor.
            for (int id : ids) {
                TextView text = list.getChildAt(i).findViewById(id);
                // A null or non-visible view is skipped, which lets the same ids be passed for
                // rows of different kinds.
                if (text != null && text.getVisibility() == View.VISIBLE) {
                    texts.add(text.getText().toString());
                }
            }
        }
        return texts;
    }

    private static List<String> links(TextView text) {
        List<String> urls = new ArrayList<>();
        // The text must carry spans or the cast to Spanned fails; each URLSpan's target is
        // collected in order, such as a tel: link for a phone number.
        for (URLSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)) {
            urls.add(span.getURL());
        }
        return urls;
    }

    private void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo then returns null, which the tests below treat as being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void sponsorsListByTypeAndOneOpensWithLogoAndAttachments() throws Exception {
        openEvent();

        View screen = drawer(EventDetailActivity.sponsorPos);
        RecyclerView list = screen.findViewById(R.id.sponsor_recycle_view);
        assertEquals(Arrays.asList("Gold", "Northwind Systems", "Bluefin Labs", "Silver", "Cedar Print"),
                texts(list, R.id.sponsor_sticker_header_text_view, R.id.sponsor_name));

        // Child 0 is the Gold header, so child 1 is the first sponsor card.
        list.getChildAt(1).findViewById(R.id.sponsor_cv).performClick();
        // Lets the tap's fragment change commit before the detail views are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again because the container now holds the detail fragment.
        screen = activity.findViewById(R.id.event_detail_fragment_container);
        assertEquals("Northwind Systems", ((TextView) screen.findViewById(R.id.sponsor_main_title_tv)).getText().toString());
        // Attachment rows reuse the speaker file row layout, hence its title id.
        assertEquals(Arrays.asList("Northwind brochure", "Product deck"),
                texts(screen.findViewById(R.id.sponsor_detail_attachment_recycleview), R.id.speaker_file_title));
        ImageView logoView = screen.findViewById(R.id.sponsor_detail_logo);
        // The logo loads off the main thread; this polls up to 50 times with 100 ms sleeps, about
        // 5 seconds, idling the looper each time so a posted image can be applied.
        for (int i = 0; i < 50 && logoView.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(logoView.getDrawable());
    }

    @Test
    public void anErrorReplyToARefreshKeepsTheStoredSponsors() throws Exception {
        openEvent();
        View screen = drawer(EventDetailActivity.sponsorPos);
        // From here on the sponsor request gets an error reply; the first load above has already
        // stored the list.
        server.on("com.quaverix.event.get_event_sponsor_request", p -> BackendServer.error("500", "unavailable"));
        SwipeRefreshLayout refresh = screen.findViewById(R.id.sponsor_list_swipe_refresh);
        // The refresh listener is a private field, reached by reflection so onRefresh can be
        // called without a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Drive.services();

        // Picking the module again must still show the same five entries, so the error reply left
        // the stored sponsors in place.
        RecyclerView list = drawer(EventDetailActivity.sponsorPos).findViewById(R.id.sponsor_recycle_view);
        assertEquals(Arrays.asList("Gold", "Northwind Systems", "Bluefin Labs", "Silver", "Cedar Print"),
                texts(list, R.id.sponsor_sticker_header_text_view, R.id.sponsor_name));
    }

    @Test
    public void sponsorContactCardHiddenWhenTheEventDisablesIt() {
        openEvent();
        EventDBAdapter events = new EventDBAdapter(app).open();
        // Added after the event opens but before the sponsor detail is built, so the detail sees
        // the disabled module.
        events.insertDisableModuleRow(EVENT_ID, "65", "Sponsor contact");
        events.close();
        RecyclerView list = drawer(EventDetailActivity.sponsorPos).findViewById(R.id.sponsor_recycle_view);
        // Lays the list out so its child rows exist for the click.
        texts(list, R.id.sponsor_name);

        list.getChildAt(1).findViewById(R.id.sponsor_cv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The contact card is removed from layout, not only made invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.sponsor_detail_info_cv).getVisibility());
    }

    @Test
    public void informationPagesOfTheEventAreListed() {
        openEvent();

        // The award entry shows an information list whose headers name each page.
        View screen = drawer(EventDetailActivity.awardPos);

        assertEquals(Arrays.asList("Best Paper Award", "Young Researcher Award"),
                texts(screen.findViewById(R.id.event_information_recycle_view), R.id.event_information_header));
    }

    @Test
    public void informationKeptWhenTheServerRefusesALaterLoad() {
        openEvent();
        drawer(EventDetailActivity.awardPos);
        // After a first successful load, later information requests get an error reply.
        server.on("com.quaverix.event.get_event_info_request", p -> BackendServer.error("500", "information unavailable"));

        // Opening the module again must keep showing the two pages loaded before.
        View screen = drawer(EventDetailActivity.awardPos);

        assertEquals(Arrays.asList("Best Paper Award", "Young Researcher Award"),
                texts(screen.findViewById(R.id.event_information_recycle_view), R.id.event_information_header));
    }

    @Test
    public void informationListOfOneItemOpensIt() {
        openEvent();

        // This module has a single page, so the screen goes straight to its detail; the idle lets
        // that second fragment change run.
        drawer(EventDetailActivity.travelInformationPos);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Getting to the venue",
                ((TextView) activity.findViewById(R.id.event_information_detail_header)).getText().toString());
    }

    @Test
    public void organiserContactsOfferPhoneAndMail() {
        openEvent();

        View screen = drawer(CONTACTS);
        RecyclerView list = screen.findViewById(R.id.contact_recycle_view);
        // Each contact row shows its description, in server order.
        assertEquals(Arrays.asList("Organiser secretariat", "Registration desk"),
                texts(list, R.id.event_contact_description));

        View organiser = list.getChildAt(0);
        // Phone and email are shown as link spans with tel: and mailto: targets; the fax field is
        // gone for this contact and the postal code carries its label.
        assertEquals(Arrays.asList("tel:+6569991000"), links(organiser.findViewById(R.id.event_contact_phone_number)));
        assertEquals(Arrays.asList("mailto:secretariat@quaverix.example.com"), links(organiser.findViewById(R.id.event_contact_email)));
        assertEquals(View.GONE, organiser.findViewById(R.id.event_contact_fax).getVisibility());
        assertEquals("Postal Code: 119963", ((TextView) organiser.findViewById(R.id.event_contact_postal_code)).getText().toString());
    }

    @Test
    public void contactsComingBackAfterAnEarlierWindowOfTheEventClosedStillList() {
        openEvent();
        drawer(CONTACTS);
        // Keeps the first controller, since openEvent replaces the field with a second activity
        // for the same event.
        ActivityController<EventDetailActivity> earlier = controller;
        openEvent();
        RecyclerView list = drawer(CONTACTS).findViewById(R.id.contact_recycle_view);

        // Destroying the first window while the second is open, then cycling the second through
        // stop and start, must not empty the second one's contact list.
        earlier.pause().stop().destroy();
        controller.pause().stop().start().resume();

        // The list was found before the lifecycle calls; texts lays it out again before reading.
        assertEquals(Arrays.asList("Organiser secretariat", "Registration desk"), texts(list, R.id.event_contact_description));
    }

    @Test
    public void sponsorsWithoutNetworkSayNoNetwork() {
        openEvent();
        // Offline before the module opens, so its very first load is the one that fails.
        offline();

        View screen = drawer(EventDetailActivity.sponsorPos);

        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // The refresh indicator must be off and the stub must have received no sponsor request, so
        // nothing is sent without a network.
        assertEquals(false, ((SwipeRefreshLayout) screen.findViewById(R.id.sponsor_list_swipe_refresh)).isRefreshing());
        assertEquals(null, server.lastRequest("com.quaverix.event.get_event_sponsor_request"));
    }

    @Test
    public void errorReplyShowsTheEmptyMessage() {
        // Registered before the event opens, so the first contact request already gets the error
        // reply.
        server.on("com.quaverix.event.get_contact_request", p -> BackendServer.error("500", "unavailable"));
        openEvent();

        View screen = drawer(CONTACTS);

        // The empty text view becomes visible and shows the empty-contacts string.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_contact_list_tv).getVisibility());
        assertEquals(app.getString(R.string.empty_contact_list),
                ((TextView) screen.findViewById(R.id.empty_contact_list_tv)).getText().toString());
    }
}
