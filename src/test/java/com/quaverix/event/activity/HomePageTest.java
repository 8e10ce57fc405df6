/*
 * Exercises EventDetailActivity's home page under Robolectric against a BackendServer that is
 * started before each test and stopped after it. Each test opens an event through Attendee and
 * then reads views, fragments, shared preferences and toasts. The checks cover the title, the
 * banner ads, the social feed cards, the drawer modules, the one-time full-page ad and offline
 * behaviour. drawer() reads static fields of EventDetailActivity, so it reflects the event opened
 * most recently in the same test.
 */
package com.quaverix.event.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.view.FullScreenAdvertisement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * Reassigned before every test and stopped after it.
     */
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = Attendee.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Rebuilt on each call from the activity's static navDrawerItems, in drawer order, so get(0)
     * is the first entry of the drawer built last.
     */
    private static List<String> drawer() {
        List<String> titles = new ArrayList<>();
        for (LocalVariable.drawerObj item : EventDetailActivity.navDrawerItems) {
            titles.add(item.drawerTitle);
        }
        return titles;
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 seconds), and idles the main looper each time so
     * that posted image callbacks can set the drawable. If the drawable is still null, the cast
     * returns null and the caller's getBitmap() throws. Any other drawable type fails the cast.
     */
    private static BitmapDrawable loaded(ImageView image) throws InterruptedException {
        for (int wait = 0; wait < 100 && !(image.getDrawable() instanceof BitmapDrawable); wait++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return (BitmapDrawable) image.getDrawable();
    }

    /**
     * The RecyclerView creates and binds its children only on layout, so without measure and
     * layout getChildAt returns null. Position is a child index, so it equals the adapter position
     * only while the cards fit in the unscrolled 480x2000 box.
     */
    private static View feedCard(EventDetailActivity activity, int position) {
        RecyclerView feed = (RecyclerView) activity.findViewById(R.id.activity_feed_recycle_view);
        feed.measure(0, 0);
        feed.layout(0, 0, 480, 2000);
        return feed.getChildAt(position);
    }

    @Test
    public void tappedEventOpensOnItsHomePageWithBannerAdsAndFeeds() throws InterruptedException {
        EventDetailActivity activity = Attendee.openEvent("Quaverix Summit 2027");

        assertEquals("Quaverix Summit 2027", activity.getTitle().toString());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container) instanceof EventAdvertisementFragment);
        // The same string resource names both the preferences file and the key inside it.
        String selected = activity.getString(R.string.quaverix_com_miceapp_selectedEventId);
        assertEquals("102", activity.getSharedPreferences(selected, 0).getString(selected, null));
        assertEquals("Home", drawer().get(0));
        assertTrue(drawer().contains("Exhibitors"));
        assertEquals(96, loaded((ImageView) activity.findViewById(R.id.ad_list_header)).getBitmap().getWidth());
        ViewPager ads = (ViewPager) activity.findViewById(R.id.ad_pager);
        assertEquals(3, ads.getAdapter().getCount());
        assertEquals(64, loaded((ImageView) ads.getChildAt(0).findViewById(R.id.event_ad_iv)).getBitmap().getWidth());
        // Positions 0 to 2 each expect a different source view id, so these asserts also pin the
        // order of the feed.
        assertEquals("Doors open at 9 for day one of #QuaverixSummit, see you in Hall A!",
                ((TextView) feedCard(activity, 0).findViewById(R.id.activity_feed_twitter)).getText().toString());
        assertEquals("Quaverix Summit 2027 trailer",
                ((TextView) feedCard(activity, 1).findViewById(R.id.activity_feed_youtube)).getText().toString());
        assertEquals("Stage is set #quaverixsummit",
                ((TextView) feedCard(activity, 2).findViewById(R.id.activity_feed_instagram)).getText().toString());
    }

    @Test
    public void todaysCardsAndAnExhibitorsAdOpenTheirDetailsForTheAttendee() throws Exception {
        // Today's date at 23:59:59 moves agenda 2001 and the first session of agenda 2002 to
        // today, so they appear as the home page's cards at positions 3 and 4.
        String tonight = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " 23:59:59";
        // The stub server's rows are edited in place before openEvent, so the app fetches the
        // changed times. where() returns the matching rows, and only the first is edited.
        BackendServer.where(server.list("agendas"), "id", "2001").getJSONObject(0).put("start_date_time", tonight).put("end_date_time", tonight);
        BackendServer.where(server.list("agendas"), "id", "2002").getJSONObject(0).getJSONArray("event_agenda_session").getJSONObject(0)
                .put("start_date_time", tonight).put("end_date_time", tonight);
        EventDetailActivity activity = Attendee.openEvent("Quaverix Summit 2027");
        Attendee.pick(EventDetailActivity.agendaPos);
        Attendee.pick("Home");

        ((ViewPager) activity.findViewById(R.id.ad_pager)).getChildAt(1).findViewById(R.id.event_ad_iv).performClick();
        Drive.services();
        assertEquals("Northwind Robotics", ((TextView) activity.findViewById(R.id.exh_main_title_tv)).getText().toString());
        // Popping returns to the home fragment so that feedCard can find the feed again.
        activity.getFragmentManager().popBackStackImmediate();
        feedCard(activity, 3).findViewById(R.id.agenda_cv).performClick();
        Drive.services();
        activity.findViewById(R.id.agenda_detail_calender_icon).performClick();
        assertEquals(activity.getString(R.string.agenda_add_to_itinerary), ShadowToast.getTextOfLatestToast());
        activity.getFragmentManager().popBackStackImmediate();
        // Clears the agenda toast so that the next assertion can only pass on a toast raised by
        // the session icon.
        ShadowToast.reset();
        feedCard(activity, 4).findViewById(R.id.agenda_cv).performClick();
        Drive.services();
        activity.findViewById(R.id.session_detail_calender_icon).performClick();
        assertEquals(activity.getString(R.string.session_add_to_itinerary), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerLeavesOutTheModulesTheEventDisables() {
        // This event has no Exhibitors entry in its drawer, while Home stays first and the agenda
        // entry remains.
        Attendee.openEvent("Asia Logistics Expo 2027");

        assertEquals("Home", drawer().get(0));
        assertTrue(drawer().contains(EventDetailActivity.agendaPos));
        assertFalse(drawer().contains("Exhibitors"));
    }

    @Test
    public void fullPageAdIsShownOnceOnly() {
        EventDetailActivity activity = Attendee.openEvent("Quaverix Summit 2027");
        // The full-page ad is a DialogFragment found under the tag "dialog" once the event opens.
        DialogFragment shown = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(shown instanceof FullScreenAdvertisement);
        shown.getView().findViewById(R.id.full_screen_ad_close).performClick();
        // Lets the dismissal's fragment transaction commit before the null check.
        ShadowLooper.idleMainLooper();
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));

        // Starts recording intents with this action before the drawer tap, so replies holds only
        // what follows it.
        List<Intent> replies = Drive.listen("com.micapps.event.GET_FULL_PAGE_AD");
        // Tapping drawer item 0 reopens Home. The test expects exactly one intent with that action
        // and no dialog under the tag.
        EventDetailActivity.mDrawerList.performItemClick(null, 0, 0);
        Drive.services();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container) instanceof EventAdvertisementFragment);
        assertEquals(1, replies.size());
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void withoutNetworkShowsNoNetworkAndWhatTheTablesHold() {
        // The summit is opened once online before noNetwork(). Its second open must then show the
        // same three ads and first feed card without the network. The expo, not opened before,
        // shows the no-network toast and the empty-ad text instead.
        EventListActivity list = Attendee.signIn("alice", "alice123");
        Attendee.tapEvent(list, "Quaverix Summit 2027");
        Attendee.noNetwork();

        EventDetailActivity summit = Attendee.tapEvent(list, "Quaverix Summit 2027");
        assertEquals(3, ((ViewPager) summit.findViewById(R.id.ad_pager)).getAdapter().getCount());
        assertEquals("Doors open at 9 for day one of #QuaverixSummit, see you in Hall A!",
                ((TextView) feedCard(summit, 0).findViewById(R.id.activity_feed_twitter)).getText().toString());

        EventDetailActivity expo = Attendee.tapEvent(list, "Asia Logistics Expo 2027");
        assertEquals(summit.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, expo.findViewById(R.id.empty_ad_list_tv).getVisibility());
    }
}
