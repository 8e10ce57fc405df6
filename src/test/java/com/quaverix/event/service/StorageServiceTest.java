/*
 * Tests StorageService's storeAgendaInfo action with event id 7. The payload goes through the
 * static LocalVariable.agendaInfo rather than the intent. Replies are the broadcasts collected for
 * BROADCAST_ACTION_STORE_AGENDA_INFO.
 */
package com.quaverix.event.service;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.quaverix.event.Drive;
import com.quaverix.event.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StorageServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private List<Intent> store(String payload) {
        // The reply list is obtained before the service starts and is read only after
        // Drive.services().
        List<Intent> replies = Drive.listen(StorageService.Constants.BROADCAST_ACTION_STORE_AGENDA_INFO);
        // This must be set before startService, as the intent carries no payload.
        LocalVariable.agendaInfo = payload;
        context.startService(new Intent(context, StorageService.class)
                .setAction("com.quaverix.event.storeAgendaInfo")
                .putExtra("com.quaverix.event.selectedEventId", "7"));
        Drive.services();
        return replies;
    }

    @Test
    public void payloadThatDoesNotParseReportsStoreFailed() {
        List<Intent> replies = store("not json");

        assertEquals(1, replies.size());
        // A payload that is not JSON gives exactly one reply, whose result is "store_failed".
        assertEquals("store_failed", replies.get(0).getStringExtra(StorageService.Constants.STORAGE_RESULT));
    }
}
