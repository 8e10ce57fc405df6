/* Stand-in backend (see BackendServer): the organiser's messages to an event attendee, with their read and deleted states. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class PushHandlers {
    private PushHandlers() {
    }

    static void register(BackendServer server) {
        server.on("com.quaverix.event.requestEventMessage", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONArray mine = BackendServer.where(server.list("event_messages"), "event_attendee_id",
                        p.get("com.quaverix.event.selectedAttendeeId"));
                JSONArray shown = new JSONArray();
                for (int i = 0; i < mine.length(); i++) {
                    if (!"deleted".equals(mine.getJSONObject(i).getString("status"))) {
                        shown.put(mine.getJSONObject(i));
                    }
                }
                return BackendServer.ok(shown);
            }
        });
        server.on("com.quaverix.event.updateEventMessage", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONArray found = BackendServer.where(server.list("event_messages"), "id",
                        p.get("com.quaverix.event.selectedEventMessageId"));
                if (found.length() == 0) {
                    return BackendServer.error("404", "no such message");
                }
                JSONObject message = found.getJSONObject(0);
                message.put("status", p.get("com.quaverix.event.selectedEventMessageStatus"));
                return BackendServer.ok(message);
            }
        });
    }
}
