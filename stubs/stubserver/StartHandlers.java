/* Stand-in backend (see BackendServer): the splash, login and password requests of the start. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

final class StartHandlers {
    private StartHandlers() {
    }

    static void register(BackendServer server) {
        server.on("get_splash_screen", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return BackendServer.ok(
                        BackendServer.where(server.list("splash"), "branding_id", p.get("branding_id")));
            }
        });
        server.on("com.quaverix.event.login_request", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return login(server, p);
            }
        });
        server.on("com.quaverix.event.change_password_request", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return changePassword(server, p);
            }
        });
    }

    /** The attendee with the events he is registered to, each with what the app stores for it. */
    private static JSONObject login(BackendServer server, Map<String, String> p) throws JSONException {
        JSONObject attendee = attendee(server, p.get("username"), p.get("password"));
        if (attendee == null) {
            return BackendServer.error("401", "Wrong username or password");
        }
        JSONObject profile = copy(attendee);
        profile.remove("password");
        JSONArray events = new JSONArray();
        JSONArray registrations = BackendServer.where(server.list("event_attendees"), "attendee_id", attendee.getString("id"));
        for (int i = 0; i < registrations.length(); i++) {
            JSONObject registration = registrations.getJSONObject(i);
            String eventId = registration.getString("event_id");
            JSONArray found = BackendServer.where(server.list("events"), "event_id", eventId);
            if (found.length() == 0) {
                continue;
            }
            JSONObject event = copy(found.getJSONObject(0));
            for (Iterator<String> keys = registration.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("id") && !key.equals("attendee_id") && !key.equals("event_id")) {
                    event.put(key, registration.get(key));
                }
            }
            event.put("event_attendee_id", registration.getString("id"));
            event.put("disabled_modules", BackendServer.where(server.list("disabled_modules"), "event_id", eventId));
            event.put("beacons", BackendServer.where(server.list("beacons"), "event_id", eventId));
            JSONArray floorPlans = BackendServer.where(server.list("floor_plans"), "event_id", eventId);
            for (int j = 0; j < floorPlans.length(); j++) {
                JSONObject floorPlan = copy(floorPlans.getJSONObject(j));
                floorPlan.put("blocked_cells", BackendServer.where(server.list("blocked_cells"),
                        "event_floor_plan_id", floorPlan.getString("id")));
                floorPlans.put(j, floorPlan);
            }
            event.put("floor_plans", floorPlans);
            events.put(event);
        }
        return BackendServer.ok(new JSONObject().put("attendee", profile).put("events", events));
    }

    private static JSONObject changePassword(BackendServer server, Map<String, String> p) throws JSONException {
        JSONObject attendee = attendee(server, p.get("username"), p.get("old_password"));
        if (attendee == null) {
            return BackendServer.error("401", "Wrong password");
        }
        attendee.put("password", p.get("new_password"));
        return BackendServer.ok("true");
    }

    /** The attendee of the data with this username and password, or null. */
    private static JSONObject attendee(BackendServer server, String username, String password) throws JSONException {
        JSONArray found = BackendServer.where(server.list("attendees"), "username", username);
        if (found.length() == 0 || !found.getJSONObject(0).getString("password").equals(password)) {
            return null;
        }
        return found.getJSONObject(0);
    }

    private static JSONObject copy(JSONObject item) throws JSONException {
        return new JSONObject(item.toString());
    }
}
