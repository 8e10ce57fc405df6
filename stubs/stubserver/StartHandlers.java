/* Stand-in backend (see BackendServer): the splash, login and password requests of the start. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StartHandlers {
    private StartHandlers() {
    }

    static void register(BackendServer server) {
        server.on("get_splash_screen", p -> BackendServer.ok(
                BackendServer.where(server.list("splash"), "branding_id", p.get("branding_id"))));
    }
}
