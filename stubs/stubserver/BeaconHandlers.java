/* Stand-in backend (see BackendServer): whether an attendee is inside or outside a beacon's region. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Registers the beacon status action, which keeps one record per beacon and attendee holding the
 * last motion_state sent. The record is created on the first report and returned on each report,
 * and an unknown beacon_id gives a 404.
 */
final class BeaconHandlers {
    private BeaconHandlers() {
    }

    static void register(BackendServer server) {
        server.on("com.quaverix.event.UPDATE_BEACONS_STATUS", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return updateStatus(server, p);
            }
        });
    }

    /** Keeps the attendee's last motion state at the beacon. */
    private static JSONObject updateStatus(BackendServer server, Map<String, String> p) throws JSONException {
        if (BackendServer.where(server.list("beacons"), "beacon_id", p.get("beacon_id")).length() == 0) {
            return BackendServer.error("404", "Unknown beacon");
        }
        JSONArray statuses = BackendServer.where(server.list("beacon_status"), "beacon_id", p.get("beacon_id"));
        // where puts the stored objects themselves into its result, so the later put of
        // motion_state changes the kept record in place; optJSONObject(0) gives null when no
        // record matches.
        JSONObject status = BackendServer.where(statuses, "event_attendee_id", p.get("event_attendee_id")).optJSONObject(0);
        if (status == null) {
            status = new JSONObject().put("beacon_id", p.get("beacon_id")).put("event_attendee_id", p.get("event_attendee_id"));
            // Appending the new record to the server's list lets the next report for the same pair
            // find and update it instead of adding another.
            server.list("beacon_status").put(status);
        }
        status.put("motion_state", p.get("motion_state"));
        return BackendServer.ok(status);
    }
}
