/* Stand-in backend (see BackendServer): an event's polls, their answers and totals, and survey results. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class PollHandlers {
    private PollHandlers() {
    }

    static void register(BackendServer server) {
        server.on("com.micapps.event.GET_POLLING_LIST_ACTION", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return list(server, p);
            }
        });
        server.on("com.micapps.event.GET_POLLING_DETAIL_ACTION", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return detail(server, p);
            }
        });
        server.on("com.quaverix.event.GET_POLLING_RESULT_ACTION", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return result(server, p);
            }
        });
        server.on("com.quaverix.event.SUBMIT_POLLING_ANSWER_ACTION", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return submit(server, p);
            }
        });
        server.on("get_survey_result", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return surveyResult(server, p);
            }
        });
    }

    /** The event's polls, hidden ones included: the app leaves out those not visible. */
    private static JSONObject list(BackendServer server, Map<String, String> p) throws JSONException {
        JSONArray polls = BackendServer.where(server.list("polls"), "event_id", p.get("com.quaverix.event.selectedEventId"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < polls.length(); i++) {
            JSONObject poll = polls.getJSONObject(i);
            found.put(new JSONObject().put("id", poll.getString("id")).put("title", poll.getString("title"))
                    .put("is_visible", poll.getString("is_visible")).put("status", poll.getString("status"))
                    .put("order", poll.getString("order")).put("access_code", poll.getString("access_code")));
        }
        return BackendServer.ok(found);
    }

    /** The poll's question and options, marked with what this attendee answered. */
    private static JSONObject detail(BackendServer server, Map<String, String> p) throws JSONException {
        JSONObject poll = poll(server, p.get("polling_id"));
        if (poll == null) {
            return BackendServer.error("404", "Unknown poll");
        }
        JSONArray mine = mine(server, poll, p.get("com.quaverix.event.selectedAttendeeId"));
        JSONArray options = BackendServer.where(server.list("poll_options"), "poll_id", poll.getString("id"));
        JSONArray shown = new JSONArray();
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            shown.put(new JSONObject().put("id", option.getString("id")).put("value", option.getString("value"))
                    .put("is_others", option.getString("is_others"))
                    .put("is_selected", BackendServer.where(mine, "option_id", option.getString("id")).length() > 0 ? "1" : "0"));
        }
        return BackendServer.ok(new JSONObject().put("id", poll.getString("id")).put("status", poll.getString("status"))
                .put("type", poll.getString("type")).put("question", poll.getString("question")).put("options", shown)
                .put("is_editable", poll.getString("is_editable")).put("show_statistic", poll.getString("show_statistic"))
                .put("is_answered", mine.length() > 0 ? "1" : "0").put("statistic_type", poll.getString("statistic_type")));
    }

    /** How many answers the poll has, and how many went to each option. */
    private static JSONObject result(BackendServer server, Map<String, String> p) throws JSONException {
        JSONObject poll = poll(server, p.get("polling_id"));
        if (poll == null) {
            return BackendServer.error("404", "Unknown poll");
        }
        JSONArray answers = BackendServer.where(server.list("poll_answers"), "poll_id", poll.getString("id"));
        JSONArray options = BackendServer.where(server.list("poll_options"), "poll_id", poll.getString("id"));
        JSONArray distribution = new JSONArray();
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            distribution.put(new JSONObject().put("option_value", option.getString("value"))
                    .put("count", String.valueOf(BackendServer.where(answers, "option_id", option.getString("id")).length())));
        }
        return BackendServer.ok(new JSONObject().put("total_answers", String.valueOf(answers.length()))
                .put("answers_distribution", distribution));
    }

    /** Keeps the attendee's answers to an open poll, in place of his earlier ones when the poll lets him change them. */
    private static JSONObject submit(BackendServer server, Map<String, String> p) throws JSONException {
        JSONObject poll = poll(server, p.get("polling_id"));
        if (poll == null) {
            return BackendServer.error("404", "Unknown poll");
        }
        if (!poll.getString("status").equals("open")) {
            return BackendServer.error("403", "The poll is closed");
        }
        String attendeeId = p.get("com.quaverix.event.selectedAttendeeId");
        if (mine(server, poll, attendeeId).length() > 0 && !poll.getString("is_editable").equals("1")) {
            return BackendServer.error("403", "The poll is already answered");
        }
        JSONArray all = server.list("poll_answers");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject answer = all.getJSONObject(i);
            if (answer.getString("poll_id").equals(poll.getString("id")) && answer.getString("event_attendee_id").equals(attendeeId)) {
                all.remove(i);
            }
        }
        JSONArray answers = new JSONArray(p.get("answers"));
        for (int i = 0; i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            all.put(new JSONObject().put("poll_id", poll.getString("id")).put("event_attendee_id", attendeeId)
                    .put("option_id", answer.getString("option_id")).put("option_is_others", answer.getString("option_is_others"))
                    .put("option_value", answer.getString("option_value")));
        }
        return BackendServer.ok("true");
    }

    /** The survey's questions, each with the answers given to it. */
    private static JSONObject surveyResult(BackendServer server, Map<String, String> p) throws JSONException {
        JSONArray questions = BackendServer.where(server.list("survey_questions"), "survey_id", p.get("survey_id"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            JSONArray answers = BackendServer.where(server.list("survey_answers"), "question_id", question.getString("id"));
            JSONArray given = new JSONArray();
            for (int j = 0; j < answers.length(); j++) {
                given.put(new JSONObject().put("EventAttendeesEventSurveyCustomFields", new JSONObject()
                        .put("id", answers.getJSONObject(j).getString("id")).put("value", answers.getJSONObject(j).getString("value"))));
            }
            found.put(new JSONObject().put("id", question.getString("id")).put("title", question.getString("title")).put("data", given));
        }
        return BackendServer.ok(found);
    }

    private static JSONObject poll(BackendServer server, String id) throws JSONException {
        return BackendServer.where(server.list("polls"), "id", id).optJSONObject(0);
    }

    private static JSONArray mine(BackendServer server, JSONObject poll, String attendeeId) throws JSONException {
        return BackendServer.where(BackendServer.where(server.list("poll_answers"), "poll_id", poll.getString("id")),
                "event_attendee_id", attendeeId);
    }
}
