/* Stand-in backend (see BackendServer): business matching (online diary): the event's attendees to meet, the slots two of them both have free, and booking one. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Registers three business-matching actions that share the in-memory lists event_attendees,
 * business_matching_schedules and business_matching_appointments. The listing action gathers the
 * event's other registrations, with their people and business profiles, plus the caller's
 * appointments and the event's slots. The free-slot action keeps each slot where neither party
 * holds an appointment that is not rejected, and submit checks that again before it appends a
 * pending appointment. Attendees are named by their registration id in event_attendees, not by the
 * person's id, and each action first checks these registrations, answering 404 for an id not
 * registered for the event.
 */
final class BusinessHandlers {
    /**
     * Contact fields copied onto each listed attendee, taken from the business profile first, then
     * from the person record, and otherwise set to the text "null".
     */
    private static final String[] PROFILE = {"salutation", "position", "email", "work_number", "mobile_number"};

    private BusinessHandlers() {
    }

    static void register(BackendServer server) {
        server.on("get_match_making_attendee", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return attendees(server, p);
            }
        });
        server.on("get_common_free_time_slot", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return commonSlots(server, p);
            }
        });
        server.on("submit_match_making", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return submit(server, p);
            }
        });
    }

    /** The event's other attendees, the attendee's appointments as requestor and as receiver, and the event's slots. */
    private static JSONObject attendees(BackendServer server, Map<String, String> p) throws JSONException {
        String eventId = p.get("com.quaverix.event.selectedEventId");
        String attendeeId = p.get("com.quaverix.event.selectedAttendeeId");
        // A missing or null attendee id finds no registration, so it also gives this 404.
        if (registration(server, eventId, attendeeId) == null) {
            return BackendServer.error("404", "Not an attendee of this event");
        }
        JSONArray registrations = BackendServer.where(server.list("event_attendees"), "event_id", eventId);
        JSONArray others = new JSONArray();
        for (int i = 0; i < registrations.length(); i++) {
            JSONObject registration = registrations.getJSONObject(i);
            // Skips the caller's own registration; the ids compared are registration ids, not
            // person ids.
            if (registration.getString("id").equals(attendeeId)) {
                continue;
            }
            // getJSONObject(0) throws a JSONException when the registration points to no person,
            // which serve turns into a 500 answer.
            JSONObject person = BackendServer.where(server.list("attendees"), "id", registration.getString("attendee_id")).getJSONObject(0);
            JSONArray profiles = BackendServer.where(server.list("business_profiles"), "attendee_id", person.getString("id"));
            // A person without a business profile gets an empty object, so every field in the loop
            // below falls back to the person record.
            JSONObject profile = profiles.length() > 0 ? profiles.getJSONObject(0) : new JSONObject();
            JSONObject attendee = new JSONObject().put("id", registration.getString("id"))
                    .put("first_name", person.getString("first_name")).put("middle_name", person.getString("middle_name"))
                    .put("last_name", person.getString("last_name")).put("company_name", person.getString("company_name"))
                    .put("photo", person.getString("photo"))
                    .put("receive_request_in_social_matching", registration.getString("social_matching_receive_request"));
            for (String field : PROFILE) {
                // For example, a profile position "CTO" over a person position "Dev" gives "CTO",
                // and a work_number found in neither gives "null".
                attendee.put(field, profile.optString(field, person.optString(field, "null")));
            }
            others.put(attendee);
        }
        JSONArray appointments = BackendServer.where(server.list("business_matching_appointments"), "event_id", eventId);
        JSONArray requestor = new JSONArray();
        JSONArray receiver = new JSONArray();
        for (int i = 0; i < appointments.length(); i++) {
            JSONObject appointment = appointments.getJSONObject(i);
            // An appointment the caller requested goes to requestor and one they received goes to
            // receiver; one naming the caller on both sides lands only in requestor, and
            // appointments not naming the caller are left out.
            if (appointment.getString("attendee_a").equals(attendeeId)) {
                requestor.put(appointment);
            } else if (appointment.getString("attendee_b").equals(attendeeId)) {
                receiver.put(appointment);
            }
        }
        return BackendServer.ok(new JSONObject().put("event_attendees", others).put("requestor", requestor)
                .put("receiver", receiver)
                .put("schedule_detail", BackendServer.where(server.list("business_matching_schedules"), "event_id", eventId)));
    }

    /** The event's slots in which neither attendee has an appointment that is not rejected. */
    private static JSONObject commonSlots(BackendServer server, Map<String, String> p) throws JSONException {
        String eventId = p.get("event_id");
        // Both parameters are registration ids, and each must be registered for this event.
        if (registration(server, eventId, p.get("requestor")) == null || registration(server, eventId, p.get("receiver")) == null) {
            return BackendServer.error("404", "Not an attendee of this event");
        }
        JSONArray slots = BackendServer.where(server.list("business_matching_schedules"), "event_id", eventId);
        JSONArray free = new JSONArray();
        for (int i = 0; i < slots.length(); i++) {
            JSONObject slot = slots.getJSONObject(i);
            // A slot is offered only when both parties are free in it; an event with no slots
            // gives an empty list, still with code 200.
            if (isFree(server, slot.getString("id"), p.get("requestor")) && isFree(server, slot.getString("id"), p.get("receiver"))) {
                free.put(slot);
            }
        }
        return BackendServer.ok(free);
    }

    /** Books the slot for the two attendees, as a pending appointment, when it is free for both. */
    private static JSONObject submit(BackendServer server, Map<String, String> p) throws JSONException {
        String eventId = p.get("event_id");
        String requestor = p.get("requestor_id");
        String receiver = p.get("receiver_id");
        String slotId = p.get("schedule_id");
        if (registration(server, eventId, requestor) == null || registration(server, eventId, receiver) == null) {
            return BackendServer.error("404", "Not an attendee of this event");
        }
        // The slot must belong to this event as well as exist, so the id of another event's slot
        // gives the 404.
        JSONArray slots = BackendServer.where(BackendServer.where(server.list("business_matching_schedules"), "event_id", eventId), "id", slotId);
        if (slots.length() == 0) {
            return BackendServer.error("404", "Unknown time slot");
        }
        // Checked again here because the slot may have been booked after the client listed it; a
        // rejected appointment does not hold the slot.
        if (!isFree(server, slotId, requestor) || !isFree(server, slotId, receiver)) {
            return BackendServer.error("409", "The time slot is no longer free");
        }
        JSONArray appointments = server.list("business_matching_appointments");
        // New ids start above 900: with no appointments, or none above 900, the first is 901,
        // otherwise one more than the largest, e.g. 905 gives 906. A stored id that is not numeric
        // makes parseInt throw, which serve answers with a 500.
        int id = 900;
        for (int i = 0; i < appointments.length(); i++) {
            id = Math.max(id, Integer.parseInt(appointments.getJSONObject(i).getString("id")));
        }
        JSONObject appointment = new JSONObject().put("id", String.valueOf(id + 1)).put("event_id", eventId)
                .put("attendee_a", requestor).put("attendee_b", receiver).put("event_business_matching_schedule_id", slotId)
                .put("type", p.get("type")).put("status", "pending");
        // Appended to the shared list, so later free-slot checks and listings see the pending
        // booking at once.
        appointments.put(appointment);
        return BackendServer.ok(appointment);
    }

    /**
     * The registration with this id among the event's registrations, or null, so a registration
     * for another event does not count.
     */
    private static JSONObject registration(BackendServer server, String eventId, String eventAttendeeId) throws JSONException {
        return BackendServer.find(BackendServer.where(server.list("event_attendees"), "event_id", eventId), "id", eventAttendeeId);
    }

    private static boolean isFree(BackendServer server, String slotId, String eventAttendeeId) throws JSONException {
        JSONArray booked = BackendServer.where(server.list("business_matching_appointments"), "event_business_matching_schedule_id", slotId);
        for (int i = 0; i < booked.length(); i++) {
            JSONObject appointment = booked.getJSONObject(i);
            // Any status other than rejected, pending included, keeps the slot taken for both
            // parties named in the appointment.
            if (!appointment.getString("status").equals("rejected")
                    && (appointment.getString("attendee_a").equals(eventAttendeeId) || appointment.getString("attendee_b").equals(eventAttendeeId))) {
                return false;
            }
        }
        return true;
    }
}
