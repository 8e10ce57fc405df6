/* Stand-in backend (see BackendServer): the places of interest it holds near each event's venue. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class NearbyHandlers {
    private NearbyHandlers() {
    }

    static void register(BackendServer server) {
        server.on("get_event_interest_places", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONArray places = BackendServer.where(server.list("interest_places"), "event_id", p.get("com.quaverix.event.selectedEventId"));
                if (places.length() == 0) {
                    return BackendServer.error("404", "No places of interest");
                }
                JSONArray found = new JSONArray();
                for (int i = 0; i < places.length(); i++) {
                    JSONObject place = places.getJSONObject(i);
                    found.put(new JSONObject().put("place", place.getString("place"))
                            .put("google_map_latitude", place.getString("google_map_latitude"))
                            .put("google_map_longitude", place.getString("google_map_longitude")));
                }
                return BackendServer.ok(found);
            }
        });
    }
}
