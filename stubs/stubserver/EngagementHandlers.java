/*
 * Stand-in backend (see BackendServer): an event's engagements, their tasks (surveys, a QR hunt)
 * in order with the tasks each waits on, and the attendee's answers so far, gathered from what
 * submit_event_survey stored for the task.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

final class EngagementHandlers {
    private EngagementHandlers() {
    }

    static void register(BackendServer server) {
        server.on("get_event_engagements", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return engagements(server, p);
            }
        });
    }

    /** Whether a task of this id is open to be answered. */
    static boolean isTask(BackendServer server, String taskId) throws JSONException {
        return BackendServer.where(server.list("engagement_tasks"), "id", taskId).length() > 0;
    }

    /** The event's engagements keyed by id, each with its tasks, their questions and the attendee's answers. */
    private static JSONObject engagements(BackendServer server, Map<String, String> p) throws JSONException {
        JSONArray engagements = BackendServer.where(server.list("engagements"), "event_id", p.get("event_id"));
        JSONObject data = new JSONObject();
        for (int i = 0; i < engagements.length(); i++) {
            JSONObject engagement = engagements.getJSONObject(i);
            JSONArray tasks = BackendServer.where(server.list("engagement_tasks"), "engagement_id", engagement.getString("id"));
            JSONObject surveys = new JSONObject();
            for (int j = 0; j < tasks.length(); j++) {
                JSONObject task = tasks.getJSONObject(j);
                surveys.put(task.getString("id"), new JSONObject().put("surveyOrder", task.getString("order"))
                        .put("surveyTitle", task.getString("title")).put("surveyDescription", task.getString("description"))
                        .put("surveyType", task.getString("type")).put("dependency", dependencies(server, task))
                        .put("questions", questions(server, task.getString("id"), p.get("event_attendee_id"))));
            }
            data.put(engagement.getString("id"), new JSONObject().put("engagementName", engagement.getString("name"))
                    .put("engagementDescription", engagement.getString("description")).put("surveys", surveys));
        }
        return BackendServer.ok(data);
    }

    /** The tasks to finish first, keyed by id, with their titles. */
    private static JSONObject dependencies(BackendServer server, JSONObject task) throws JSONException {
        JSONObject dependency = new JSONObject();
        JSONArray ids = task.getJSONArray("depends_on");
        for (int i = 0; i < ids.length(); i++) {
            JSONArray found = BackendServer.where(server.list("engagement_tasks"), "id", ids.getString(i));
            if (found.length() > 0) {
                dependency.put(ids.getString(i), new JSONObject().put("dependSurveyTitle", found.getJSONObject(0).getString("title"))
                        .put("dependSurveyDescription", found.getJSONObject(0).getString("description")));
            }
        }
        return dependency;
    }

    /** The task's questions keyed by id; answers holds the attendee's answers, or null before any. */
    private static JSONObject questions(BackendServer server, String taskId, String attendeeId) throws JSONException {
        JSONArray submitted = BackendServer.where(BackendServer.where(BackendServer.where(server.list("survey_answers"),
                "type", "engagement"), "target_id", taskId), "attendee_id", attendeeId);
        JSONArray rows = BackendServer.where(server.list("engagement_questions"), "task_id", taskId);
        JSONObject questions = new JSONObject();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject options = new JSONObject();
            JSONArray choices = row.getJSONArray("options");
            for (int j = 0; j < choices.length(); j++) {
                JSONObject choice = choices.getJSONObject(j);
                options.put(choice.getString("id"), new JSONObject().put("optionOrder", choice.getString("order"))
                        .put("optionText", choice.getString("text")).put("optionImage", choice.getString("image")));
            }
            JSONObject answers = answers(submitted, row.getString("id"));
            questions.put(row.getString("id"), new JSONObject().put("questionType", row.getString("type"))
                    .put("questionTitle", row.getString("title")).put("questionCompulsory", row.getString("compulsory"))
                    .put("questionOrder", row.getString("order")).put("options", options)
                    .put("answers", answers.length() == 0 ? JSONObject.NULL : answers));
        }
        return questions;
    }

    /**
     * The answers to the question over all the attendee's submissions, each text once: a QR hunt
     * sends one scanned booth at a time.
     */
    private static JSONObject answers(JSONArray submitted, String questionId) throws JSONException {
        JSONObject merged = new JSONObject();
        JSONArray texts = new JSONArray();
        for (int i = 0; i < submitted.length(); i++) {
            JSONObject answer = submitted.getJSONObject(i).getJSONObject("answers").optJSONObject(questionId);
            if (answer == null) {
                continue;
            }
            for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                String text = answer.getString(keys.next());
                if (!text.isEmpty() && !contains(texts, text)) {
                    texts.put(text);
                    merged.put(String.valueOf(texts.length()), text);
                }
            }
        }
        return merged;
    }

    private static boolean contains(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
