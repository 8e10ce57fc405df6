/* Stand-in backend (see BackendServer): a device's position on the floor plan from the beacons it ranges, and the beacons' visits. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class FloorPlanHandlers {
    private FloorPlanHandlers() {
    }

    static void register(BackendServer server) {
        server.on("calculate_user_coordinate", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return calculate(server, p);
            }
        });
        server.on("get_device_coordinate", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONObject position = position(server, p);
                if (position == null) {
                    return BackendServer.error("404", "No position for this device yet");
                }
                return BackendServer.ok(new JSONObject().put("x", position.get("x")).put("y", position.get("y")));
            }
        });
        server.on("get_ibeacon_statistics", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONArray beacons = BackendServer.where(server.list("beacons"), "event_id", p.get("event_id"));
                JSONArray visits = new JSONArray();
                for (int i = 0; i < beacons.length(); i++) {
                    String beaconId = beacons.getJSONObject(i).getString("beacon_id");
                    JSONArray statuses = BackendServer.where(server.list("beacon_status"), "beacon_id", beaconId);
                    for (int j = 0; j < statuses.length(); j++) {
                        visits.put(new JSONObject().put("ibeaconID", beaconId));
                    }
                }
                return BackendServer.ok(visits);
            }
        });
    }

    /**
     * Places the device among the ranged beacons, each weighted by the inverse of its distance,
     * and keeps the position for the attendee's device.
     */
    private static JSONObject calculate(BackendServer server, Map<String, String> p) throws JSONException {
        String[] ids = p.get("ibeacons").split("_");
        String[] ranges = p.get("ibeacon_ranges").split("_");
        double x = 0;
        double y = 0;
        double weights = 0;
        for (int i = 0; i < ids.length && i < ranges.length; i++) {
            JSONObject beacon = BackendServer.where(server.list("beacons"), "beacon_id", ids[i]).optJSONObject(0);
            double range = Double.parseDouble(ranges[i]);
            if (beacon == null || range <= 0) {
                continue;
            }
            x += beacon.getDouble("coordinate_x") / range;
            y += beacon.getDouble("coordinate_y") / range;
            weights += 1 / range;
        }
        if (weights == 0) {
            return BackendServer.error("404", "No known beacon in range");
        }
        JSONObject position = position(server, p);
        if (position == null) {
            position = new JSONObject().put("event_attendee_id", p.get("event_attendee_id")).put("device_asid", p.get("device_asid"));
            server.list("device_coordinates").put(position);
        }
        position.put("x", Math.round(x / weights * 10) / 10.0).put("y", Math.round(y / weights * 10) / 10.0);
        return BackendServer.ok(new JSONObject().put("x", position.get("x")).put("y", position.get("y")));
    }

    /** The position kept for the attendee's device, or null. */
    private static JSONObject position(BackendServer server, Map<String, String> p) throws JSONException {
        JSONArray ofAttendee = BackendServer.where(server.list("device_coordinates"), "event_attendee_id", p.get("event_attendee_id"));
        return BackendServer.where(ofAttendee, "device_asid", p.get("device_asid")).optJSONObject(0);
    }
}
