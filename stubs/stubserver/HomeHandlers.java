/*
 * Stand-in backend (see BackendServer): the event home page's advertisements and full-page ads,
 * and the Twitter, YouTube and Instagram searches it shows, answered from the posts in the data in
 * the shapes of those services' replies.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

final class HomeHandlers {
    private HomeHandlers() {
    }

    static void register(BackendServer server) {
        server.on("com.quaverix.event.get_event_advertisement", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return BackendServer.ok(
                        BackendServer.where(server.list("advertisements"), "event_id", p.get("com.quaverix.event.selectedEventId")));
            }
        });
        server.on("com.quaverix.event.getFullPageAd", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return BackendServer.ok(
                        BackendServer.where(server.list("full_page_ads"), "event_id", p.get("com.quaverix.event.selectedEventId")));
            }
        });
        server.on("get_twitter_feed_request", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                // Only statuses is given, unlike Twitter's standard search reply, which also
                // carries search_metadata.
                return new JSONObject().put("statuses",
                        tweets(server.list("tweets"), String.valueOf(p.get("tagToSearch"))));
            }
        });
        server.on("get_youtube_feed_request", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                // Only items is given, unlike a YouTube Data API list reply, which also carries
                // pageInfo.
                return new JSONObject().put("items",
                        videos(server.list("youtube_videos"), String.valueOf(p.get("youtubeChannelId"))));
            }
        });
        server.on("get_instagram_feed_request", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return new JSONObject().put("data",
                        posts(server.list("instagram_posts"), String.valueOf(p.get("tagToSearch"))));
            }
        });
    }

    /** The tweets whose text holds any of the terms of a "a+OR+b" query, in any case. */
    private static JSONArray tweets(JSONArray tweets, String query) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < tweets.length(); i++) {
            String text = tweets.getJSONObject(i).getString("text").toLowerCase(Locale.ROOT);
            for (String term : query.split("\\+OR\\+")) {
                if (!term.isEmpty() && text.contains(term.toLowerCase(Locale.ROOT))) {
                    found.put(tweets.getJSONObject(i));
                    break;
                }
            }
        }
        return found;
    }

    /** The channel's videos. */
    private static JSONArray videos(JSONArray videos, String channelId) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getJSONObject("snippet").getString("channelId").equals(channelId)) {
                found.put(videos.getJSONObject(i));
            }
        }
        return found;
    }

    /** The posts whose caption carries the tag. */
    private static JSONArray posts(JSONArray posts, String tag) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getJSONObject("caption").getString("text").contains(tag)) {
                found.put(posts.getJSONObject(i));
            }
        }
        return found;
    }
}
