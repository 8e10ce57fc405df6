/* Stand-in backend (see BackendServer): an event's activity feed, with its posts, photos, comments and likes. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class FeedHandlers {
    /** Posts a page of the feed holds. */
    static final int PAGE = 20;

    private FeedHandlers() {
    }

    static void register(BackendServer server) {
        server.on("get_activity_feed", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return BackendServer.ok(page(server, p.get("com.quaverix.event.selectedEventId"), null));
            }
        });
        server.on("get_older_feed", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return BackendServer.ok(page(server, p.get("com.quaverix.event.selectedEventId"), p.get("timestamp")));
            }
        });
        server.on("get_activity_feed_items_by_time", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return changedSince(server, p.get("com.quaverix.event.selectedEventId"), p.get("timestamp"));
            }
        });
        server.on("get_deleted_feed", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return deleted(server, p.get("com.quaverix.event.selectedEventId"));
            }
        });
        server.on("submit_activity_feed", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return submitFeed(server, p);
            }
        });
        server.on("submit_activity_feed_comment", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return submitComment(server, p);
            }
        });
        server.on("submit_activity_feed_favorite", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return submitFavourite(server, p);
            }
        });
        server.on("uploadFeedMediaRequest", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return uploadMedia(server, p);
            }
        });
    }

    /** The event's shown posts older than the timestamp (all when null), newest first, each with its photos, comments and likes. */
    private static JSONArray page(BackendServer server, String eventId, String olderThan) throws JSONException {
        List<JSONObject> posts = new ArrayList<>();
        JSONArray feeds = BackendServer.where(server.list("activity_feeds"), "event_id", eventId);
        for (int i = 0; i < feeds.length(); i++) {
            JSONObject feed = feeds.getJSONObject(i);
            if (feed.getString("is_shown").equals("true")
                    && (olderThan == null || feed.getString("action_timestamp").compareTo(olderThan) < 0)) {
                posts.add(feed);
            }
        }
        posts.sort(new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("action_timestamp").compareTo(a.optString("action_timestamp"));
            }
        });
        JSONArray page = new JSONArray();
        for (JSONObject feed : posts.subList(0, Math.min(PAGE, posts.size()))) {
            JSONObject post = new JSONObject(feed.toString());
            post.put("attendee_info", attendee(server, feed.getString("event_attendee_id")));
            String feedId = feed.getString("id");
            post.put("media", BackendServer.where(server.list("activity_feed_media"), "event_activity_feed_id", feedId));
            JSONArray comments = new JSONArray();
            JSONArray stored = BackendServer.where(server.list("activity_feed_comments"), "event_activity_feed_id", feedId);
            for (int c = 0; c < stored.length(); c++) {
                comments.put(withAttendee(server, "EventActivityFeedEventAttendeeComment", stored.getJSONObject(c)));
            }
            post.put("comments", comments);
            JSONArray favourites = new JSONArray();
            stored = BackendServer.where(server.list("activity_feed_favourites"), "event_activity_feed_id", feedId);
            for (int f = 0; f < stored.length(); f++) {
                favourites.put(withAttendee(server, "EventActivityFeedEventAttendeeFavourite", stored.getJSONObject(f)));
            }
            post.put("favourite", favourites);
            page.put(post);
        }
        return page;
    }

    /** The event's posts, photos, comments and likes made or changed after the timestamp. */
    private static JSONObject changedSince(BackendServer server, String eventId, String since) throws JSONException {
        JSONArray feeds = BackendServer.where(server.list("activity_feeds"), "event_id", eventId);
        List<String> feedIds = new ArrayList<>();
        JSONArray changedFeeds = new JSONArray();
        for (int i = 0; i < feeds.length(); i++) {
            JSONObject feed = feeds.getJSONObject(i);
            feedIds.add(feed.getString("id"));
            if (feed.getString("action_timestamp").compareTo(since) > 0) {
                changedFeeds.put(new JSONObject().put("EventActivityFeed", feed)
                        .put("EventAttendee", attendee(server, feed.getString("event_attendee_id"))));
            }
        }
        return BackendServer.ok(new JSONObject()
                .put("activity_feeds", changedFeeds)
                .put("activity_feed_media", changed(server, "activity_feed_media", "ActivityFeedMedia", feedIds, since, false))
                .put("activity_feed_comment", changed(server, "activity_feed_comments", "EventActivityFeedComment", feedIds, since, true))
                .put("activity_feed_favourite", changed(server, "activity_feed_favourites", "EventActivityFavourite", feedIds, since, true)));
    }

    private static JSONArray changed(BackendServer server, String list, String key, List<String> feedIds, String since,
                                     boolean byAttendee) throws JSONException {
        JSONArray changed = new JSONArray();
        JSONArray items = server.list(list);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (feedIds.contains(item.getString("event_activity_feed_id")) && item.getString("action_timestamp").compareTo(since) > 0) {
                changed.put(byAttendee ? withAttendee(server, key, item) : new JSONObject().put(key, item));
            }
        }
        return changed;
    }

    private static JSONObject deleted(BackendServer server, String eventId) throws JSONException {
        JSONArray deleted = new JSONArray();
        JSONArray feeds = BackendServer.where(server.list("activity_feeds"), "event_id", eventId);
        for (int i = 0; i < feeds.length(); i++) {
            if (feeds.getJSONObject(i).getString("is_shown").equals("false")) {
                deleted.put(new JSONObject().put("id", feeds.getJSONObject(i).getString("id")));
            }
        }
        return BackendServer.ok(deleted);
    }

    private static JSONObject submitFeed(BackendServer server, Map<String, String> p) throws JSONException {
        String eventId = p.get("com.quaverix.event.selectedEventId");
        String eventAttendeeId = p.get("com.quaverix.event.selectedAttendeeId");
        JSONObject registration = BackendServer.where(server.list("event_attendees"), "id", eventAttendeeId).optJSONObject(0);
        if (registration == null || !registration.getString("event_id").equals(eventId)) {
            return BackendServer.error("403", "Not registered to this event");
        }
        if (p.get("feeds") == null || p.get("feeds").isEmpty()) {
            return BackendServer.error("400", "Empty post");
        }
        JSONObject feed = new JSONObject().put("id", BackendServer.nextId(server.list("activity_feeds")))
                .put("event_id", eventId).put("event_attendee_id", eventAttendeeId).put("type", p.get("type"))
                .put("feeds", p.get("feeds")).put("action_timestamp", BackendServer.now()).put("is_shown", "true");
        server.list("activity_feeds").put(feed);
        return BackendServer.ok(new JSONObject().put("EventActivityFeed", feed).put("EventAttendee", attendee(server, eventAttendeeId)));
    }

    private static JSONObject submitComment(BackendServer server, Map<String, String> p) throws JSONException {
        JSONObject feed = shownFeed(server, p.get("activity_feed_id"));
        if (feed == null) {
            return BackendServer.error("404", "No such post");
        }
        if (attendee(server, p.get("attendee_id")) == null) {
            return BackendServer.error("403", "Unknown attendee");
        }
        if (p.get("comment") == null || p.get("comment").isEmpty()) {
            return BackendServer.error("400", "Empty comment");
        }
        JSONObject comment = new JSONObject().put("id", BackendServer.nextId(server.list("activity_feed_comments")))
                .put("event_activity_feed_id", feed.getString("id")).put("event_attendee_id", p.get("attendee_id"))
                .put("comment", p.get("comment")).put("action_timestamp", BackendServer.now()).put("is_shown", "true");
        server.list("activity_feed_comments").put(comment);
        return BackendServer.ok(withAttendee(server, "EventActivityFeedEventAttendeeComment", comment));
    }

    /** "fav" likes the post (again, when the attendee once unliked it); "un_fav" takes the like of that id back. */
    private static JSONObject submitFavourite(BackendServer server, Map<String, String> p) throws JSONException {
        String eventAttendeeId = p.get("attendee_id");
        if (attendee(server, eventAttendeeId) == null) {
            return BackendServer.error("403", "Unknown attendee");
        }
        JSONArray favourites = server.list("activity_feed_favourites");
        JSONObject favourite;
        if ("un_fav".equals(p.get("action"))) {
            favourite = BackendServer.where(BackendServer.where(favourites, "id", p.get("activity_feed_favorite_id")),
                    "event_attendee_id", eventAttendeeId).optJSONObject(0);
            if (favourite == null) {
                return BackendServer.error("404", "No such like");
            }
            favourite.put("is_shown", "false");
        } else {
            JSONObject feed = shownFeed(server, p.get("activity_feed_id"));
            if (feed == null) {
                return BackendServer.error("404", "No such post");
            }
            favourite = BackendServer.where(BackendServer.where(favourites, "event_activity_feed_id", feed.getString("id")),
                    "event_attendee_id", eventAttendeeId).optJSONObject(0);
            if (favourite == null) {
                favourite = new JSONObject().put("id", BackendServer.nextId(favourites)).put("event_activity_feed_id", feed.getString("id"))
                        .put("event_attendee_id", eventAttendeeId);
                favourites.put(favourite);
            }
            favourite.put("favourite_type", p.get("favorite_type")).put("is_shown", "true");
        }
        favourite.put("action_timestamp", BackendServer.now());
        return BackendServer.ok(withAttendee(server, "EventActivityFeedEventAttendeeFavourite", favourite));
    }

    /** Keeps the uploaded photo (base64 in "media"), served as its media id, and adds it to the post; the reply carries it under "status". */
    private static JSONObject uploadMedia(BackendServer server, Map<String, String> p) throws JSONException {
        JSONObject feed = shownFeed(server, p.get("feedId"));
        if (feed == null || !feed.getString("event_attendee_id").equals(p.get("attendee_id"))) {
            return BackendServer.error("404", "No such post of this attendee");
        }
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(String.valueOf(p.get("media")));
        } catch (IllegalArgumentException e) {
            return BackendServer.error("400", "Not a file");
        }
        if (bytes.length == 0) {
            return BackendServer.error("400", "Empty file");
        }
        String mediaId = BackendServer.nextId(server.list("media_files"));
        server.list("media_files").put(new JSONObject().put("id", mediaId));
        server.publish("media_" + mediaId, bytes);
        JSONObject media = new JSONObject().put("id", BackendServer.nextId(server.list("activity_feed_media")))
                .put("event_activity_feed_id", feed.getString("id")).put("caption", p.get("caption"))
                .put("media_id", mediaId).put("media_type", "image/jpeg").put("action_timestamp", BackendServer.now()).put("is_shown", "true");
        server.list("activity_feed_media").put(media);
        return new JSONObject().put("code", "200").put("status", new JSONObject().put("EventActivityFeedMedia", media));
    }

    private static JSONObject shownFeed(BackendServer server, String feedId) throws JSONException {
        JSONObject feed = BackendServer.where(server.list("activity_feeds"), "id", feedId).optJSONObject(0);
        return feed != null && feed.getString("is_shown").equals("true") ? feed : null;
    }

    /** The item under its key, and its event attendee under "EventAttendee". */
    private static JSONObject withAttendee(BackendServer server, String key, JSONObject item) throws JSONException {
        return new JSONObject().put(key, item).put("EventAttendee", attendee(server, item.getString("event_attendee_id")));
    }

    /** The event attendee's id with the attendee's username and names, or null. */
    private static JSONObject attendee(BackendServer server, String eventAttendeeId) throws JSONException {
        JSONObject registration = BackendServer.where(server.list("event_attendees"), "id", eventAttendeeId).optJSONObject(0);
        if (registration == null) {
            return null;
        }
        JSONObject person = BackendServer.where(server.list("attendees"), "id", registration.getString("attendee_id")).getJSONObject(0);
        return new JSONObject().put("id", eventAttendeeId).put("username", person.getString("username"))
                .put("first_name", person.getString("first_name")).put("middle_name", person.getString("middle_name"))
                .put("last_name", person.getString("last_name"));
    }
}
