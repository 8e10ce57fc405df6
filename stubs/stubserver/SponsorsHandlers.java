/* Stand-in backend (see BackendServer): an event's sponsors by type, its information pages and its contacts. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class SponsorsHandlers {
    private static final String EVENT_ID = "com.quaverix.event.selectedEventId";

    private SponsorsHandlers() {
    }

    static void register(BackendServer server) {
        server.on("com.quaverix.event.get_event_sponsor_request", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONArray types = BackendServer.where(server.list("sponsor_types"), "event_id", p.get(EVENT_ID));
                JSONArray sponsors = BackendServer.where(server.list("sponsors"), "event_id", p.get(EVENT_ID));
                JSONArray data = new JSONArray();
                for (int i = 0; i < types.length(); i++) {
                    JSONObject type = new JSONObject(types.getJSONObject(i).toString());
                    type.put("sponsors", BackendServer.where(sponsors, "typeID", type.getString("typeID")));
                    data.put(type);
                }
                return BackendServer.ok(data);
            }
        });
        server.on("com.quaverix.event.get_event_info_request", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return BackendServer.ok(
                        BackendServer.where(server.list("event_info"), "event_id", p.get(EVENT_ID)));
            }
        });
        server.on("com.quaverix.event.get_contact_request", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return BackendServer.ok(
                        BackendServer.where(server.list("event_contacts"), "event_id", p.get(EVENT_ID)));
            }
        });
    }
}
