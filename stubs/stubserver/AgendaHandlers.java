/* Stand-in backend (see BackendServer): the event's agendas with their sessions. */
package stubserver;

import org.json.JSONException;

import java.util.Map;

/**
 * Registers the agenda action, which answers with the agendas whose event_id matches the selected
 * event id parameter, or with a 400 error when that parameter is absent, empty or the text "null".
 */
final class AgendaHandlers {
    private AgendaHandlers() {
    }

    static void register(BackendServer server) {
        server.on("com.quaverix.event.get_agenda_request", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                String eventId = p.get("com.quaverix.event.selectedEventId");
                if (eventId == null || eventId.isEmpty() || eventId.equals("null")) {
                    return BackendServer.error("400", "event id missing");
                }
                // The match is made on text, so a selected id "7" finds an agenda whose event_id
                // is stored as the number 7 or as "7".
                return BackendServer.ok(BackendServer.where(server.list("agendas"), "event_id", eventId));
            }
        });
    }
}
