package com.quaverix.event.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.quaverix.event.Drive;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.storage.AgendaDBAdapter;
import com.quaverix.event.storage.SessionDBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StorageServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private List<Intent> store(String payload) {
        List<Intent> replies = Drive.listen(StorageService.Constants.BROADCAST_ACTION_STORE_AGENDA_INFO);
        LocalVariable.agendaInfo = payload;
        context.startService(new Intent(context, StorageService.class)
                .setAction("com.quaverix.event.storeAgendaInfo")
                .putExtra("com.quaverix.event.selectedEventId", "7"));
        Drive.services();
        return replies;
    }

    @Test
    public void agendaPayloadIsStoredInAgendaAndSessionTables() {
        List<Intent> replies = store("{\"code\":\"200\",\"data\":[{\"id\":\"31\",\"title\":\"Day one\",\"description\":\"Opening\","
                + "\"location\":\"Hall A\",\"start_date_time\":\"2026-12-20 09:00:00\",\"end_date_time\":\"2026-12-20 12:00:00\","
                + "\"agenda_badge_color\":\"#336699\",\"enable_qa\":\"1\",\"event_agenda_session\":[{\"id\":\"501\",\"title\":\"Keynote\","
                + "\"description\":\"Welcome\",\"venue\":\"Room 1\",\"start_date_time\":\"2026-12-20 09:00:00\","
                + "\"end_date_time\":\"2026-12-20 10:00:00\",\"enable_qa\":\"0\",\"event_agenda_sessions_type\":"
                + "[{\"color_coding\":\"#aa0000\",\"id\":\"4\",\"type\":\"Talk\"}]}]}]}");

        assertEquals(1, replies.size());
        assertEquals("store_success", replies.get(0).getStringExtra(StorageService.Constants.STORAGE_RESULT));
        AgendaDBAdapter agendas = new AgendaDBAdapter(context).open();
        Cursor events = agendas.getAgendaEventRowByEventId("7");
        assertEquals(1, events.getCount());
        assertEquals("31", events.getString(1));
        Cursor agendaRows = agendas.getAllAgendaRows();
        assertEquals(1, agendaRows.getCount());
        agendas.close();
        SessionDBAdapter sessions = new SessionDBAdapter(context).open();
        Cursor sessionRows = sessions.getAllSessionRows();
        assertEquals(1, sessionRows.getCount());
        Cursor links = sessions.getAllSessionAgendaRows();
        assertEquals(1, links.getCount());
        sessions.close();
    }

    @Test
    public void payloadThatDoesNotParseReportsStoreFailed() {
        List<Intent> replies = store("not json");

        assertEquals(1, replies.size());
        assertEquals("store_failed", replies.get(0).getStringExtra(StorageService.Constants.STORAGE_RESULT));
    }
}
