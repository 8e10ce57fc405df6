/* Stand-in backend (see BackendServer): the abstracts of an event, with their authors, institutions and content. */
package stubserver;

import org.json.JSONException;

import java.util.Map;

final class AbstractHandlers {
    private AbstractHandlers() {
    }

    static void register(BackendServer server) {
        server.on("get_abstracts", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return BackendServer.ok(BackendServer.where(server.list("abstracts"), "event_id", p.get("event_id")));
            }
        });
    }
}
