/*
 * Robolectric tests of an event's abstract module as a signed-in attendee. Each test starts a
 * fresh backend server, opens the event from the event list, taps the abstracts item in the
 * drawer, and then drives the abstract list, its search and filter dialog, and the tabbed detail
 * screen. Services the app starts are run by Drive.services, so server responses reach the screen
 * before the asserts run. activity must be set before shown or page is called. Requests the app
 * sends are read back through server.lastRequest.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;
import com.quaverix.event.storage.ItineraryDBAdapter2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AbstractTest {
    /**
     * The application context, used to resolve expected strings and to open the itinerary database
     * the app writes to.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * The detail screen that hosts every fragment under test; it stays null until a test opens the
     * event.
     */
    private EventDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        // startServer also writes this server's URL into the app's settings, so each request the
        // app makes during the test goes here.
        server = Attendee.startServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, including one that has already stopped the server itself.
        server.stop();
    }

    /** Opens Quaverix Summit 2027 as alice and taps the abstract module in the drawer. */
    private AbstractFragment openAbstracts() {
        activity = Attendee.openEvent("Quaverix Summit 2027");
        return tapAbstracts();
    }

    /**
     * Called on its own when the event is already open, so the pick can happen after the server
     * has been stopped.
     */
    private AbstractFragment tapAbstracts() {
        Attendee.pick(EventDetailActivity.abstractPos);
        return (AbstractFragment) shown();
    }

    private Fragment shown() {
        // Idling first lets the drawer's fragment transaction commit; otherwise the container may
        // still hold the previous fragment.
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
    }

    /**
     * Returns the titles of the rows laid out now, in list order. Measuring and laying the
     * RecyclerView out at 1000x5000 gives it a size so that it binds rows, and only rows within
     * that height are counted.
     */
    private static List<String> titles(AbstractFragment abstracts) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = abstracts.getView().findViewById(R.id.abstract_recycle_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.abstract_title)).getText().toString());
        }
        return texts;
    }

    /** Opens the filter dialog, picks each spinner's entry in turn (spinner id, entry, ...) and confirms. */
    private static void filter(AbstractFragment abstracts, Object... picks) {
        abstracts.getView().findViewById(R.id.button_filter_abstract).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // picks alternates a spinner id (Integer) and an entry; an entry that matches none leaves
        // that spinner's selection as it was.
        for (int p = 0; p < picks.length; p += 2) {
            Spinner spinner = dialog.findViewById((Integer) picks[p]);
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).equals(picks[p + 1])) {
                    spinner.setSelection(i);
                }
            }
            // Spinner selection callbacks are posted to the main looper, so idling lets each one
            // run before the next spinner is set.
            ShadowLooper.idleMainLooper();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the abstract of that title and returns the page of the tab host shown. */
    private View openAbstract(String title) {
        // titles is called for its side effect of laying out the list, so getChildAt can find the
        // rows.
        AbstractFragment abstracts = openAbstracts();
        titles(abstracts);
        RecyclerView list = abstracts.getView().findViewById(R.id.abstract_recycle_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.abstract_title)).getText().toString().equals(title)) {
                // There is no break, so every row with that title is clicked; the tabbed detail
                // replaces the list in the activity's container, where page looks for it.
                list.getChildAt(i).performClick();
            }
        }
        return page(AbstractDetailFragment.class).getView();
    }

    /**
     * Returns the first child fragment of the tab host that has the given type; a tab whose
     * fragment has not been created yet throws, so select that tab first.
     */
    private Fragment page(Class<? extends Fragment> type) {
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : ((AbstractDetailFragmentWithTab) shown()).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static List<String> lines(View page, int listId) {
        LinearLayout list = page.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // trim removes only leading and trailing whitespace, so inner gaps, such as the two
            // spaces between markers, stay in the expected text.
            texts.add(((TextView) list.getChildAt(i)).getText().toString().trim());
        }
        return texts;
    }

    @Test
    public void drawerListsTheEventsAbstractsAndSearchNarrowsThem() {
        AbstractFragment abstracts = openAbstracts();
        assertEquals(List.of("Badge scanning without queues", "Crowd flow at large venues",
                "Measuring attendee engagement", "Sustainable catering at conferences"), titles(abstracts));

        // Expanding the search view first lets the query filter the list without submitting; both
        // expected rows match on text other than their titles.
        abstracts.searchView.setIconified(false);
        abstracts.searchView.setQuery("maya tan", false);

        assertEquals(List.of("Badge scanning without queues", "Crowd flow at large venues"), titles(abstracts));
    }

    @Test
    public void eachFilterNarrowsTheList() {
        AbstractFragment abstracts = openAbstracts();

        // Each call leaves the other spinners as they were last set, so each later step puts the
        // previous spinner back to Show All before narrowing by another.
        filter(abstracts, R.id.abstract_filter_theme_title_spinner, "Attendee Experience");
        assertEquals(List.of("Measuring attendee engagement", "Sustainable catering at conferences"), titles(abstracts));

        filter(abstracts, R.id.abstract_filter_theme_title_spinner, "Show All",
                R.id.abstract_filter_topic_title_spinner, "Crowd management");
        assertEquals(List.of("Crowd flow at large venues"), titles(abstracts));

        filter(abstracts, R.id.abstract_filter_topic_title_spinner, "Show All", R.id.abstract_filter_type_spinner, "Poster");
        assertEquals(List.of("Badge scanning without queues", "Sustainable catering at conferences"), titles(abstracts));

        filter(abstracts, R.id.abstract_filter_type_spinner, "Show All", R.id.abstract_filter_date_spinner, "2027-02-16");
        assertEquals(List.of("Badge scanning without queues", "Measuring attendee engagement"), titles(abstracts));
    }

    @Test
    public void aThemePickedAfterATopicShowsThatWholeTheme() {
        AbstractFragment abstracts = openAbstracts();
        filter(abstracts, R.id.abstract_filter_topic_title_spinner, "Crowd management");

        // The topic was set first; picking a theme afterwards yields that whole theme, so the
        // earlier topic no longer narrows the list.
        filter(abstracts, R.id.abstract_filter_theme_title_spinner, "Attendee Experience");
        assertEquals(List.of("Measuring attendee engagement", "Sustainable catering at conferences"), titles(abstracts));
    }

    @Test
    public void anAbstractOpensWithItsAuthorsInstitutionsAndContent() {
        View detail = openAbstract("Crowd flow at large venues");
        assertEquals("Crowd flow at large venues", ((TextView) detail.findViewById(R.id.abstract_detail_main_title_tv)).getText().toString());
        assertEquals("Theme: Venue Operations", ((TextView) detail.findViewById(R.id.abstract_detail_theme_tv)).getText().toString());
        assertEquals("Venue: Room 2A", ((TextView) detail.findViewById(R.id.abstract_detail_venue_tv)).getText().toString());

        View authors = page(AbstractAuthorFragment.class).getView();
        // Markers such as *1 tie each author to the institution line below that carries the same
        // number.
        assertEquals(List.of("Dr Maya Tan *1"), lines(authors, R.id.abstract_detail_main_author_list_view));
        assertEquals(List.of("Wei Li *1  *2"), lines(authors, R.id.abstract_detail_co_author_list_view));
        assertEquals(List.of("Wei Li *1  *2"), lines(authors, R.id.abstract_detail_presenting_author_list_view));
        assertEquals(List.of("Department of Civil Engineering /Harbour University /Singapore *1",
                "Events Research /Northwind Labs /Singapore *2"), lines(authors, R.id.abstract_detail_institution_linear_layout));

        ((AbstractDetailFragmentWithTab) shown()).tabLayout.getTabAt(2).select();
        // Tab index 2 holds the content page; its HTML is checked as it was passed to
        // loadDataWithBaseURL.
        WebView content = page(AbstractContentFragment.class).getView().findViewById(R.id.abstract_detail_content_wv);
        assertEquals("<b>Background</b><p>Queues form where halls meet corridors.</p><b>Results</b><p>Sensors cut waiting by a third.</p>",
                shadowOf(content).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void addingItToMyItineraryWritesItsRow() {
        View detail = openAbstract("Crowd flow at large venues");

        detail.findViewById(R.id.abstract_detail_add_itinerary).performClick();

        assertEquals(context.getString(R.string.abstract_added_to_itinerary), ShadowToast.getTextOfLatestToast());
        ItineraryDBAdapter2 itinerary = new ItineraryDBAdapter2(context);
        itinerary.open();
        // The row is found by abstract id; columns 2 to 7 hold the code, title, start, end, venue
        // and the signed-in attendee's id, 502.
        Cursor row = itinerary.getAbstractByAbstractId("3001");
        assertTrue(row.moveToFirst());
        assertEquals(List.of("AB-3001", "Crowd flow at large venues", "2027-02-15 10:00:00", "2027-02-15 10:20:00", "Room 2A", "502"),
                List.of(row.getString(2), row.getString(3), row.getString(4), row.getString(5), row.getString(6), row.getString(7)));
        row.close();
        itinerary.close();
    }

    @Test
    public void favouriteAndRatingAreSentForTheAttendee() {
        View detail = openAbstract("Crowd flow at large venues");

        detail.findViewById(R.id.abstract_detail_favourite_icon).performClick();
        detail.findViewById(R.id.abstract_rate_star_4).performClick();
        // Both taps only start services; running them makes both requests reach the server before
        // lastRequest reads them.
        Drive.services();

        assertEquals(context.getString(R.string.added_to_fav), ShadowToast.getTextOfLatestToast());
        assertEquals("3001", server.lastRequest("add_remove_event_favorite").get("target_id"));
        assertEquals("abstract", server.lastRequest("add_remove_event_favorite").get("type"));
        assertEquals("502", server.lastRequest("com.quaverix.event.submit_ratings").get("attendee_id"));
        assertEquals("4", server.lastRequest("com.quaverix.event.submit_ratings").get("value"));
    }

    @Test
    public void refreshWithNoNetworkShowsNoNetwork() throws Exception {
        AbstractFragment abstracts = openAbstracts();
        Attendee.noNetwork();

        SwipeRefreshLayout refresh = abstracts.getView().findViewById(R.id.abstract_list_swipe_refresh);
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, so no swipe gesture has to be simulated.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();

        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // The list keeps the four rows it already had, since no refresh result replaces them.
        assertEquals(4, titles(abstracts).size());
    }

    @Test
    public void anUnreachableServerShowsTheEmptyMessage() {
        activity = Attendee.openEvent("Quaverix Summit 2027");
        // Stopping the server after the event has opened but before the drawer pick makes only the
        // abstracts fetch fail.
        server.stop();

        AbstractFragment abstracts = tapAbstracts();

        TextView empty = abstracts.getView().findViewById(R.id.empty_abstract_list_tv);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No Abstracts available", empty.getText().toString());
    }
}
