/* Stand-in backend (see BackendServer): exhibitors with their booths, and exhibitor appointments. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class ExhibitorHandlers {
    private ExhibitorHandlers() {
    }

    static void register(BackendServer server) {
        server.on("com.quaverix.event.get_event_exhibitor_with_booth_cells", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONArray exhibitors = BackendServer.where(server.list("exhibitors"), "event_id", p.get("com.quaverix.event.selectedEventId"));
                if (exhibitors.length() == 0) {
                    return BackendServer.ok(new JSONArray());
                }
                JSONObject byId = new JSONObject();
                for (int i = 0; i < exhibitors.length(); i++) {
                    JSONObject exhibitor = new JSONObject(exhibitors.getJSONObject(i).toString());
                    byId.put((String) exhibitor.remove("id"), exhibitor);
                    exhibitor.remove("event_id");
                }
                return BackendServer.ok(byId);
            }
        });
        server.on("com.quaverix.event.get_event_exhibitor_appointment", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONArray ofEvent = BackendServer.where(server.list("exhibitor_appointments"), "event_id", p.get("com.quaverix.event.selectedEventId"));
                return BackendServer.ok(BackendServer.where(ofEvent, "event_attendee_id", p.get("attendee_id")));
            }
        });
        server.on("com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                String attendeeId = p.get("event_attendee_id");
                String message = p.get("message");
                JSONArray exhibitor = BackendServer.where(server.list("exhibitors"), "id", p.get("event_exhibitor_id"));
                if (attendeeId == null || attendeeId.isEmpty() || attendeeId.equals("null") || message == null || message.trim().isEmpty()
                        || exhibitor.length() == 0) {
                    return BackendServer.ok(new JSONObject().put("status", "false"));
                }
                String timestamp = BackendServer.now();
                server.list("exhibitor_appointments").put(new JSONObject()
                        .put("event_id", exhibitor.getJSONObject(0).getString("event_id"))
                        .put("event_attendee_id", attendeeId)
                        .put("event_exhibitor_id", p.get("event_exhibitor_id"))
                        .put("message", message)
                        .put("date_time", timestamp));
                return BackendServer.ok(new JSONObject().put("status", "true").put("timestamp", timestamp));
            }
        });
    }
}
