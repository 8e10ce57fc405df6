/* Stand-in backend (see BackendServer): the speakers of an event, with their sessions, agendas and files. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;

final class SpeakerHandlers {
    private SpeakerHandlers() {
    }

    static void register(BackendServer server) {
        server.on("com.quaverix.event.get_speaker_request", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONArray speakers = server.list("speakers");
                JSONArray found = new JSONArray();
                for (int i = 0; i < speakers.length(); i++) {
                    if (speakers.getJSONObject(i).getJSONObject("SpeakerDetail").getString("event_id")
                            .equals(p.get("com.quaverix.event.selectedEventId"))) {
                        found.put(speakers.getJSONObject(i));
                    }
                }
                return BackendServer.ok(found);
            }
        });
    }
}
