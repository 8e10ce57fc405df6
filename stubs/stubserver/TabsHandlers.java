/*
 * Stand-in backend (see BackendServer): what the agenda and session detail tabs send: favourites,
 * ratings and notes, live questions (listed once approved) and their votes, surveys and answers
 * (an engagement task's answers only while the task exists).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class TabsHandlers {
    private TabsHandlers() {
    }

    static void register(BackendServer server) {
        server.on("add_remove_event_favorite", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return favourite(server, p);
            }
        });
        server.on("com.quaverix.event.submit_ratings", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return rate(server, p);
            }
        });
        server.on("com.quaverix.event.get_question_request", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return questions(server, p);
            }
        });
        server.on("com.quaverix.event.post_question_request", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return postQuestion(server, p);
            }
        });
        server.on("com.quaverix.event.vote_question_request", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return vote(server, p);
            }
        });
        server.on("com.quaverix.event.get_survey_request", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONArray found = BackendServer.where(BackendServer.where(server.list("surveys"), "event_id",
                        p.get("com.quaverix.event.selectedEventId")), "type", p.get("com.quaverix.event.typeOfSurvey"));
                return found.length() == 0 ? BackendServer.error("404", "no survey") : BackendServer.ok(found.getJSONObject(0));
            }
        });
        server.on("submit_event_survey", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONObject answers;
                try {
                    answers = new JSONObject(p.get("com.quaverix.event.selectedSurveyResult"));
                } catch (JSONException | NullPointerException e) {
                    return BackendServer.error("400", "answers are not JSON");
                }
                if ("engagement".equals(p.get("com.quaverix.event.typeOfSurvey"))
                        && !EngagementHandlers.isTask(server, p.get("com.quaverix.event.selectedSurveyId"))) {
                    return BackendServer.error("404", "no such task");
                }
                server.list("survey_answers").put(new JSONObject().put("attendee_id", p.get("com.quaverix.event.selectedAttendeeId"))
                        .put("type", p.get("com.quaverix.event.typeOfSurvey"))
                        .put("target_id", p.get("com.quaverix.event.selectedSurveyId")).put("answers", answers));
                return BackendServer.ok("true");
            }
        });
    }

    /** Adds or removes the attendee's favourite of this type and id. */
    private static JSONObject favourite(BackendServer server, Map<String, String> p) throws JSONException {
        JSONArray favourites = server.list("favorites");
        int at = index(favourites, p.get("attendee_id"), p.get("type"), p.get("target_id"));
        if ("add".equals(p.get("action"))) {
            if (at < 0) {
                favourites.put(new JSONObject().put("attendee_id", p.get("attendee_id")).put("type", p.get("type"))
                        .put("target_id", p.get("target_id")));
            }
        } else if ("remove".equals(p.get("action"))) {
            if (at >= 0) {
                favourites.remove(at);
            }
        } else {
            return BackendServer.error("400", "action is add or remove");
        }
        return BackendServer.ok("true");
    }

    /** Keeps the attendee's rating or note of this module and id; an empty note deletes the note. */
    private static JSONObject rate(BackendServer server, Map<String, String> p) throws JSONException {
        JSONArray ratings = server.list("ratings");
        int at = index(ratings, p.get("attendee_id"), p.get("module"), p.get("target_id"));
        if (at < 0) {
            ratings.put(new JSONObject().put("attendee_id", p.get("attendee_id")).put("type", p.get("module"))
                    .put("target_id", p.get("target_id")));
            at = ratings.length() - 1;
        }
        JSONObject row = ratings.getJSONObject(at);
        String value = p.get("value") == null ? "" : p.get("value");
        if ("rating_rate".equals(p.get("field"))) {
            row.put("rating", value);
        } else if ("note_string".equals(p.get("field"))) {
            if (value.isEmpty()) {
                row.remove("note");
            } else {
                row.put("note", value);
            }
        } else {
            return BackendServer.error("400", "field is rating_rate or note_string");
        }
        return BackendServer.ok("true");
    }

    /** The approved questions of the session or agenda, each with its votes and who asked it. */
    private static JSONObject questions(BackendServer server, Map<String, String> p) throws JSONException {
        JSONArray asked = BackendServer.where(BackendServer.where(server.list("live_questions"), "type", p.get("type")),
                "target_id", p.get("com.quaverix.event.selectedSessionId"));
        JSONArray shown = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject question = asked.getJSONObject(i);
            if (!question.getString("status").equals("approved")) {
                continue;
            }
            JSONArray voters = question.getJSONArray("voters");
            JSONObject person = person(server, question.getString("questioner"));
            shown.put(new JSONObject().put("questionID", question.getString("id"))
                    .put("questioner", question.getString("questioner")).put("question", question.getString("question"))
                    .put("status", question.getString("status")).put("postTimestamp", question.getString("post_timestamp"))
                    .put("numberOfVoter", String.valueOf(voters.length()))
                    .put("isVotedByAttendee", String.valueOf(indexOf(voters, p.get("attendee_id")) >= 0))
                    .put("questioner_salutation", person.optString("salutation", "null"))
                    .put("questioner_first_name", person.optString("first_name", "null"))
                    .put("questioner_middle_name", person.optString("middle_name", "null"))
                    .put("questioner_last_name", person.optString("last_name", "null"))
                    .put("ask_as_anonymous", question.getString("ask_as_anonymous")));
        }
        return BackendServer.ok(shown);
    }

    /** Keeps the question as pending: it is listed once it is approved. */
    private static JSONObject postQuestion(BackendServer server, Map<String, String> p) throws JSONException {
        JSONArray questions = server.list("live_questions");
        long id = 0;
        for (int i = 0; i < questions.length(); i++) {
            id = Math.max(id, Long.parseLong(questions.getJSONObject(i).getString("id")));
        }
        questions.put(new JSONObject().put("id", String.valueOf(id + 1)).put("type", p.get("type"))
                .put("target_id", p.get("com.quaverix.event.selectedSessionId")).put("questioner", p.get("attendee_id"))
                .put("question", p.get("question")).put("status", "pending")
                .put("post_timestamp", BackendServer.now())
                .put("ask_as_anonymous", p.get("ask_as_anonymous")).put("voters", new JSONArray()));
        return BackendServer.ok("true");
    }

    /** Counts the attendee's vote on the question ("voted") or takes it back ("revoked"). */
    private static JSONObject vote(BackendServer server, Map<String, String> p) throws JSONException {
        JSONArray found = BackendServer.where(server.list("live_questions"), "id", p.get("question_id"));
        if (found.length() == 0) {
            return BackendServer.error("404", "no such question");
        }
        JSONArray voters = found.getJSONObject(0).getJSONArray("voters");
        int at = indexOf(voters, p.get("attendee_id"));
        if ("voted".equals(p.get("status"))) {
            if (at < 0) {
                voters.put(p.get("attendee_id"));
            }
        } else if ("revoked".equals(p.get("status"))) {
            if (at >= 0) {
                voters.remove(at);
            }
        } else {
            return BackendServer.error("400", "status is voted or revoked");
        }
        return BackendServer.ok("true");
    }

    /** The attendee behind an event-attendee id, or an empty object. */
    private static JSONObject person(BackendServer server, String eventAttendeeId) throws JSONException {
        JSONArray registrations = BackendServer.where(server.list("event_attendees"), "id", eventAttendeeId);
        if (registrations.length() == 0) {
            return new JSONObject();
        }
        JSONArray found = BackendServer.where(server.list("attendees"), "id",
                registrations.getJSONObject(0).getString("attendee_id"));
        return found.length() == 0 ? new JSONObject() : found.getJSONObject(0);
    }

    private static int index(JSONArray rows, String attendeeId, String type, String targetId) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString("attendee_id").equals(attendeeId) && row.optString("type").equals(type)
                    && row.optString("target_id").equals(targetId)) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOf(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
