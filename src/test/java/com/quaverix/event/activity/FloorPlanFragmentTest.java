/*
 * Checks the floor plan screen against the stub backend. It covers a booth pinned from an
 * exhibitor's booth list, routes between a tapped booth and one chosen in the booth picker, the
 * toasts for a missing start or an unreachable booth, a booth with no cells, and the device marker
 * placed from ranged beacons. Assertions read real pixel colours, which the native graphics mode
 * provides, from the bitmap the plan view shows, at cell points scaled by CELL. Each test gets a
 * fresh stub server and opens the event after waiting for both hall images.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoader;
import com.quaverix.event.view.TouchImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloorPlanFragmentTest {
    /**
     * UUID shared by the three beacons range() reports.
     */
    private static final UUID HALLS = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");
    /** Hall A is 40 by 30 cells on a 400 by 300 pixel plan. */
    private static final int CELL = 10;
    /**
     * Colour expected at the checked pixel above a pinned booth.
     */
    private static final int BOOTH_PIN = 0xFFD81B60;
    /**
     * Colour expected where the device marker is drawn.
     */
    private static final int DEVICE_MARKER = 0xFF1565C0;

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private EventDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Attendee.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Alice opens her summit once its floor plan images, fetched at sign-in, have arrived. */
    private void openSummit() throws InterruptedException {
        activity = Attendee.openEvent("Quaverix Summit 2027");
        ImageLoader images = new ImageLoader(context);
        // Polls the image loader for both hall images every 50 ms, at most 100 times, which is
        // about 5 seconds.
        for (int wait = 0; wait < 100 && (images.getImageBitmap(server.url() + "files/hall_a.png") == null
                || images.getImageBitmap(server.url() + "files/hall_b.png") == null); wait++) {
            Thread.sleep(50);
        }
    }

    /** The floor plan from the drawer, opened before Exhibitors: it brings the booths itself. */
    private void openFloorPlan() throws InterruptedException {
        openSummit();
        Attendee.pick(EventDetailActivity.floorPlanPos);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private TouchImageView plan() {
        TouchImageView plan = activity.findViewById(R.id.floor_plan_image);
        // A fixed 480 by 600 size is set so the image matrix read by tap() applies to a laid-out
        // view.
        plan.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        plan.layout(0, 0, 480, 600);
        return plan;
    }

    private Bitmap shown() {
        return ((BitmapDrawable) plan().getDrawable()).getBitmap();
    }

    private int cellColour(int x, int y) {
        // Cell (x, y) is read at bitmap pixel (x * 10, y * 10); for example, (12, 21) is read at
        // (120, 210).
        return shown().getPixel(x * CELL, y * CELL);
    }

    /** Taps the plan on the cell's point. */
    private void tap(int x, int y) {
        TouchImageView plan = plan();
        float[] matrix = new float[9];
        plan.getImageMatrix().getValues(matrix);
        // The cell's bitmap point is mapped to view coordinates through the image matrix's scale
        // and translation. With scale 1 and no translation, cell (20, 5) is tapped at (200, 50).
        float viewX = matrix[Matrix.MTRANS_X] + x * CELL * matrix[Matrix.MSCALE_X];
        float viewY = matrix[Matrix.MTRANS_Y] + y * CELL * matrix[Matrix.MSCALE_Y];
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point form a tap. The looper is then idled so its
        // handling finishes.
        plan.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
        plan.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, viewX, viewY, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the start field and picks the booth found by the search in the booth picker. */
    private void pickStart(String search, String booth) {
        activity.findViewById(R.id.floor_plan_bottom_navi_start_edit_text).performClick();
        // Robolectric records started activities without running them, so the picker is built here
        // from the captured intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        FloorPlanNavigationSubActivity picker = Robolectric.buildActivity(FloorPlanNavigationSubActivity.class, request.intent).setup().get();
        picker.onQueryTextChange(search);
        RecyclerView list = laidOut(picker.findViewById(R.id.floor_plan_nav_search_recycle_view));
        // The search must leave exactly one booth, and that booth must have the expected name.
        assertEquals(1, list.getAdapter().getItemCount());
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(booth, ((TextView) card.findViewById(R.id.floor_plan_nav_booth_name)).getText().toString());
        card.performClick();
        // The picker's result code and intent are handed back to the activity as if the picker had
        // finished.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private void go() {
        activity.findViewById(R.id.floor_plan_bottom_navi_go_icon).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aBoothInAnExhibitorsBoothListOpensTheFloorPlanWithItsPin() throws InterruptedException {
        openSummit();
        Attendee.pick(EventDetailActivity.exhibitorPos);
        RecyclerView exhibitors = laidOut(activity.findViewById(R.id.exhibitor_recycle_view));
        // The exhibitor at adapter position 1 is opened; its detail's tab 1 holds the booth list.
        exhibitors.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.exhibitor_cv).performClick();
        ShadowLooper.idleMainLooper();
        ((TabLayout) activity.findViewById(R.id.exhibitor_detail_tab_layout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        RecyclerView booths = laidOut(activity.findViewById(R.id.speaker_session_list_recycle_view));
        View booth = booths.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("B-07", ((TextView) booth.findViewById(R.id.booth_name)).getText().toString());

        booth.performClick();
        Drive.services();

        // Booth B-07 of Hall B (500 pixels wide) spans cells (10, 2) to (10, 3): the pin stands on (10, 2)
        assertEquals(500, shown().getWidth());
        // 2 * CELL - 20 is 0, so the pixel checked is (100, 0), 20 pixels above the cell point
        // (100, 20).
        assertEquals(BOOTH_PIN, shown().getPixel(10 * CELL, 2 * CELL - 20));
    }

    @Test
    public void aRouteBetweenTwoBoothsGoesAroundTheBlockedCells() throws InterruptedException {
        openFloorPlan();
        // Cell (20, 5) lies on booth A-02. The start is A-01, the single result for the search
        // "north".
        tap(20, 5);
        assertEquals("A-02", ((TextView) activity.findViewById(R.id.floor_plan_bottom_booth_name)).getText().toString());
        pickStart("north", "A-01");
        go();

        int route = ContextCompat.getColor(context, R.color.red_focused);
        // The route colour must appear at cell (12, 21) and at no cell of column 12 from row 0 to
        // 20. The path therefore crosses that column only below row 20.
        assertEquals(route, cellColour(12, 21));
        for (int y = 0; y <= 20; y++) {
            assertNotEquals(route, cellColour(12, y));
        }
    }

    @Test
    public void goWithoutAStartBoothAsksForBoth() throws InterruptedException {
        openFloorPlan();
        assertEquals(3, ((Spinner) activity.findViewById(R.id.exhibitor_selection)).getCount());
        tap(20, 5);
        // Only the tapped booth is set, so go is expected to toast the error asking for both ends.
        go();
        assertEquals(context.getString(R.string.floor_plan_navi_empty_start_end_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBoothNotYetDrawnOnAnyCellLeavesTheOthersOnThePlan() throws Exception {
        // Before the plan loads, the stub's third exhibitor gains a booth, 405, whose cells array
        // is empty. Tapping A-02 must still show that booth.
        server.list("exhibitors").getJSONObject(2).getJSONObject("booths").put("405", new JSONObject()
                .put("boothNumber", "A-04").put("boothSize", "3x3").put("boothType", "Shell").put("numberOfExhibitors", "1")
                .put("rental", "1200").put("floorPlanId", "11").put("cells", new JSONArray()));
        openFloorPlan();
        tap(20, 5);
        assertEquals("A-02", ((TextView) activity.findViewById(R.id.floor_plan_bottom_booth_name)).getText().toString());
        // Leaving the plan stops its ranging, so the beacons of a later test reach only that test's plan
        Attendee.pick(EventDetailActivity.exhibitorPos);
    }

    @Test
    public void aBoothClosedInByBlockedCellsCannotBeReached() throws InterruptedException {
        openFloorPlan();
        tap(30, 12);
        pickStart("A-01", "A-01");
        // With the booth at cell (30, 12) as the tapped booth and A-01 as start, go is expected to
        // report that no path exists.
        go();
        assertEquals("Path not found", ShadowToast.getTextOfLatestToast());
    }

    private void range() {
        // The three beacons share the UUID and the last three arguments and differ only in the
        // second, 301 to 303.
        BeaconManager.scanned(new Beacon(HALLS, 301, 1, -59, -65), new Beacon(HALLS, 302, 1, -59, -65),
                new Beacon(HALLS, 303, 1, -59, -65));
        Drive.services();
    }

    @Test
    public void rangedBeaconsMoveThePositionMarker() throws InterruptedException {
        // The marker is checked at pixel (240, 167). That is the point (200, 107) of position (20,
        // 10.7), at 10 pixels a cell, moved 40 right and 60 down.
        openSummit();
        Attendee.pick(EventDetailActivity.floorPlanPos);
        range();
        // The first ranging asks for the position before sending the ranges: the server has none yet
        assertNotEquals(DEVICE_MARKER, shown().getPixel(20 * CELL + 40, 107 + 60));
        range();
        // Beacons at (2, 2), (38, 2) and (20, 28), all as far: the device is at (20, 10.7)
        assertEquals(DEVICE_MARKER, shown().getPixel(20 * CELL + 40, 107 + 60));
    }

    @Test
    public void withoutNetworkRangingMarksNothing() throws InterruptedException {
        openSummit();
        Attendee.pick(EventDetailActivity.floorPlanPos);
        // Ranging runs twice, as in the test above, because the first run sends no ranges. Even
        // so, without a network no coordinate request reaches the stub and no marker is drawn.
        Attendee.noNetwork();
        range();
        range();
        assertEquals(null, server.lastRequest("calculate_user_coordinate"));
        assertNotEquals(DEVICE_MARKER, shown().getPixel(20 * CELL + 40, 107 + 60));
    }
}
