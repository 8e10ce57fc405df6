/*
 * Stores one event row and the two selected-event preferences, then starts the detail activity
 * from an intent with no extras. It checks that the title, attendee id and theme colour the
 * activity ends up with match the stored row. Both helpers write before the activity is built,
 * because the activity reads this state while it is set up.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.content.Intent;

import com.quaverix.event.R;
import com.quaverix.event.storage.EventDBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Event "1" of attendee "9001" as the sign-in stores it. */
    private static void storeEvent(Context context) {
        // The adapter is opened before the insert and closed after it, so the row is written
        // before any activity reads the table.
        EventDBAdapter eventDBAdapter = new EventDBAdapter(context);
        eventDBAdapter.open();
        eventDBAdapter.insertRow("1", "no", "0", "Quaverix Summit 2026", "Hall A", "2026-12-20 09:00:00",
                "2026-12-22 18:00:00", "null", "null", "9001", "Ann", "null", "Lee", "ann", "Quaverix", "Singapore",
                "Delegate", "A-9001", "null", "null", "[]", "yes", "yes", "null", "null", "null", "1.29",
                "103.85", "Marina Bay", "#336699", "null", "null", "Ann Lee", "show", "no");
        eventDBAdapter.close();
    }

    /**
     * Package-private so ExhibitorTest can reuse it. Each value goes into a preferences file of
     * its own, named by the same string resource as its key. commit() writes synchronously, so
     * both values are stored before the caller builds the activity.
     */
    static void selectEventInPreferences(Context context, String eventId, String attendeeId) {
        context.getSharedPreferences(context.getString(R.string.quaverix_com_miceapp_selectedEventId), 0).edit()
                .putString(context.getString(R.string.quaverix_com_miceapp_selectedEventId), eventId).commit();
        context.getSharedPreferences(context.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), 0).edit()
                .putString(context.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), attendeeId).commit();
    }

    @Test
    public void pushWithoutExtrasOpensTheSelectedEventFromTheEventTable() {
        storeEvent(context);
        selectEventInPreferences(context, "1", "9001");

        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent(context, EventDetailActivity.class)).setup().get();

        // The three expected values are arguments of the stored row. The attendee id and colour
        // are read from static fields of the activity.
        assertEquals("Quaverix Summit 2026", activity.getTitle().toString());
        assertEquals("9001", EventDetailActivity.selectedEventAttendeeId);
        assertEquals("#336699", EventDetailActivity.themeColor);
    }
}
