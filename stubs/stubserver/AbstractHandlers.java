/* Stand-in backend (see BackendServer): the abstracts of an event, with their authors, institutions and content. */
package stubserver;

final class AbstractHandlers {
    private AbstractHandlers() {
    }

    static void register(BackendServer server) {
        server.on("get_abstracts", p -> BackendServer.ok(BackendServer.where(server.list("abstracts"), "event_id", p.get("event_id"))));
    }
}
