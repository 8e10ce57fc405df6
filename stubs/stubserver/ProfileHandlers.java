/* Stand-in backend (see BackendServer): the attendee's certificates of an event and the upload of his profile picture. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Map;

final class ProfileHandlers {
    private ProfileHandlers() {
    }

    static void register(BackendServer server) {
        server.on("com.quaverix.event.getCertificate", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return BackendServer.ok(BackendServer.where(
                        BackendServer.where(server.list("certificates"), "event_id", p.get("com.quaverix.event.selectedEventId")),
                        "event_attendee_id", p.get("com.quaverix.event.selectedAttendeeId")));
            }
        });
        // attendee_id is the event-attendee id; the picture becomes the attendee's photo, which the next sign-in returns.
        server.on("uploadProfilePicRequest", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONArray registration = BackendServer.where(server.list("event_attendees"), "id", p.get("attendee_id"));
                if (registration.length() == 0 || p.get("profile_pic") == null) {
                    return BackendServer.error("404", "unknown attendee or no picture");
                }
                JSONObject attendee = BackendServer.where(server.list("attendees"), "id",
                        registration.getJSONObject(0).getString("attendee_id")).getJSONObject(0);
                String url = server.publish("profile/" + p.get("attendee_id") + "-" + System.nanoTime() + ".png",
                        Base64.getDecoder().decode(p.get("profile_pic")));
                attendee.put("photo", url);
                return new JSONObject().put("status", url);
            }
        });
    }
}
