/*
 * Stand-in backend (see BackendServer): each event attendee's itinerary (an empty one when the data
 * has none), made of the agendas, sessions and abstracts it lists, the attendee's business-matching
 * appointments and timed social-matching meetings, and the event's agendas with those the attendee
 * bought; meeting answers and business-meeting ratings are stored.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class ItineraryHandlers {
    private static final String NULL = "null";

    private ItineraryHandlers() {
    }

    static void register(BackendServer server) {
        server.on("com.quaverix.event.getItineraryNewRequest", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                String self = p.get("com.quaverix.event.selectedAttendeeId");
                JSONObject itinerary = itineraryOf(server, self);
                if (itinerary == null) {
                    return BackendServer.error("404", "no itinerary");
                }
                String eventId = p.get("com.quaverix.event.selectedEventId");
                JSONArray agendas = new JSONArray();
                JSONArray sessions = new JSONArray();
                JSONArray abstracts = new JSONArray();
                JSONArray eventAgendas = BackendServer.where(server.list("agendas"), "event_id", eventId);
                for (int i = 0; i < eventAgendas.length(); i++) {
                    JSONObject agenda = eventAgendas.getJSONObject(i);
                    if (listed(itinerary, "agendas", agenda.getString("id"))) {
                        agendas.put(new JSONObject().put("EventAgenda", new JSONObject().put("id", agenda.getString("id"))
                                .put("name_on_form", agenda.getString("title")).put("start_date_time", agenda.getString("start_date_time"))
                                .put("end_date_time", agenda.getString("end_date_time")).put("location", agenda.getString("location"))));
                    }
                    JSONArray agendaSessions = agenda.getJSONArray("event_agenda_session");
                    for (int j = 0; j < agendaSessions.length(); j++) {
                        JSONObject session = agendaSessions.getJSONObject(j);
                        if (listed(itinerary, "sessions", session.getString("id"))) {
                            sessions.put(new JSONObject().put("EventAgendaSession", new JSONObject().put("id", session.getString("id"))
                                    .put("event_agenda_id", agenda.getString("id")).put("title", session.getString("title"))
                                    .put("start_date_time", session.getString("start_date_time"))
                                    .put("end_date_time", session.getString("end_date_time")).put("venue", session.getString("venue"))));
                        }
                    }
                }
                JSONArray eventAbstracts = BackendServer.where(server.list("abstracts"), "event_id", eventId);
                for (int i = 0; i < eventAbstracts.length(); i++) {
                    JSONObject item = eventAbstracts.getJSONObject(i);
                    if (listed(itinerary, "abstracts", item.getString("abstract_id"))) {
                        abstracts.put(new JSONObject()
                                .put("EventAttendeeAbstract", new JSONObject().put("id", item.getString("abstract_id"))
                                        .put("code", item.getString("abstract_code")).put("title", item.getString("abstract_title")))
                                .put("EventAttendeeAbstractsSchedule", new JSONObject().put("venue", item.getString("abstract_venue"))
                                        .put("start_date_time", item.getString("abstract_start_time"))
                                        .put("end_date_time", item.getString("abstract_end_time"))));
                    }
                }
                JSONArray matchmaking = new JSONArray();
                JSONArray meetings = businessMeetings(server, self);
                for (int i = 0; i < meetings.length(); i++) {
                    JSONObject meeting = meetings.getJSONObject(i);
                    JSONObject schedule = schedule(server, meeting);
                    matchmaking.put(new JSONObject().put("EventAttendeeScheduleToMeetEventAttendee", meeting)
                            .put("Requestor", person(server, meeting.getString("attendee_a")))
                            .put("Receiver", person(server, meeting.getString("attendee_b")))
                            .put("MatchingSchedule", new JSONObject().put("date", schedule.getString("date"))
                                    .put("start_time", schedule.getString("start_time")).put("end_time", schedule.getString("end_time"))
                                    .put("status", schedule.getString("status"))));
                }
                JSONArray social = new JSONArray();
                JSONArray appointments = server.list("matching_appointments");
                for (int i = 0; i < appointments.length(); i++) {
                    JSONObject appointment = appointments.getJSONObject(i);
                    JSONObject slot = BackendServer.find(server.list("matching_time_slots"), "id", appointment.getString("time_slot_id"));
                    if (slot == null || !(appointment.getString("requestor").equals(self) || appointment.getString("receiver").equals(self))) {
                        continue;
                    }
                    JSONObject requestor = person(server, appointment.getString("requestor"));
                    JSONObject receiver = person(server, appointment.getString("receiver"));
                    social.put(new JSONObject()
                            .put("EventAttendeeRequestToMeetEventAttendee", new JSONObject().put("id", appointment.getString("id"))
                                    .put("requestor", appointment.getString("requestor")).put("receiver", appointment.getString("receiver"))
                                    .put("requestor_msg", appointment.getString("message")).put("status", appointment.getString("status"))
                                    .put("request_date_time", appointment.getString("request_date_time")))
                            .put("Requestor", requestor).put("Receiver", receiver)
                            .put("RequestorCountry", new JSONObject().put("name", requestor.getString("country")))
                            .put("ReceiverCountry", new JSONObject().put("name", receiver.getString("country")))
                            .put("MatchingSchedule", new JSONObject().put("id", slot.getString("id")).put("slot_date_time", slot.getString("slot_date_time"))));
                }
                return BackendServer.ok(new JSONObject().put("itinerary_id", itinerary.getString("id")).put("agendas", agendas)
                        .put("sessions", sessions).put("abstracts", abstracts).put("matchmaking", matchmaking).put("social_matching", social));
            }
        });

        server.on("update_social_matching_appointment_status", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONObject appointment = BackendServer.find(server.list("matching_appointments"), "id", p.get("appointment_id"));
                if (appointment == null) {
                    return BackendServer.error("404", "no such appointment");
                }
                if (!"accepted".equals(p.get("status")) && !"rejected".equals(p.get("status"))) {
                    return BackendServer.error("400", "unknown status");
                }
                appointment.put("status", p.get("status"));
                appointment.put("last_update_date_time", BackendServer.now());
                return BackendServer.ok("true");
            }
        });

        server.on("com.quaverix.event.get_itinerary_request", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                String self = p.get("com.quaverix.event.selectedAttendeeId");
                JSONObject itinerary = itineraryOf(server, self);
                if (itinerary == null) {
                    return BackendServer.error("404", "no itinerary");
                }
                JSONArray agendas = BackendServer.where(server.list("agendas"), "event_id", eventOf(server, self));
                JSONArray sessionItems = new JSONArray();
                JSONArray agendaItems = new JSONArray();
                for (int i = 0; i < agendas.length(); i++) {
                    JSONObject agenda = agendas.getJSONObject(i);
                    if (listed(itinerary, "agendas", agenda.getString("id"))) {
                        agendaItems.put(new JSONObject().put("agenda_id", agenda.getString("id")).put("agenda_title", agenda.getString("title"))
                                .put("agenda_start_time", agenda.getString("start_date_time")).put("agenda_end_time", agenda.getString("end_date_time"))
                                .put("agenda_venue", agenda.getString("location")));
                    }
                    JSONArray agendaSessions = agenda.getJSONArray("event_agenda_session");
                    for (int j = 0; j < agendaSessions.length(); j++) {
                        JSONObject session = agendaSessions.getJSONObject(j);
                        if (listed(itinerary, "sessions", session.getString("id"))) {
                            sessionItems.put(new JSONObject().put("session_id", session.getString("id")).put("session_title", session.getString("title"))
                                    .put("session_start_time", session.getString("start_date_time")).put("session_end_time", session.getString("end_date_time"))
                                    .put("session_venue", session.getString("venue")));
                        }
                    }
                }
                JSONArray meetingItems = new JSONArray();
                JSONArray meetings = businessMeetings(server, self);
                for (int i = 0; i < meetings.length(); i++) {
                    JSONObject meeting = meetings.getJSONObject(i);
                    meetingItems.put(new JSONObject().put("EventBusinessMatchingSelection", meeting)
                            .put("EventBusinessMatchingSchedules", schedule(server, meeting))
                            .put("Requestor", person(server, meeting.getString("attendee_a")))
                            .put("Receiver", person(server, meeting.getString("attendee_b"))));
                }
                JSONArray modules = new JSONArray()
                        .put(new JSONObject().put("module_name", "Session").put("module_id", "2").put("item", sessionItems))
                        .put(new JSONObject().put("module_name", "Agenda").put("module_id", "7").put("item", agendaItems))
                        .put(new JSONObject().put("module_name", "Business Matching").put("module_id", "10").put("item", meetingItems));
                return BackendServer.ok(new JSONObject().put("event_attendee_itinerary_id", itinerary.getString("id"))
                        .put("event_attendee_id", self).put("modules", modules).put("full_agenda_list", fullAgendaList(server, itinerary, agendas)));
            }
        });

        server.on("com.quaverix.event.get_itinerary_full_list", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                String self = p.get("com.quaverix.event.selectedAttendeeId");
                JSONObject itinerary = itineraryOf(server, self);
                if (itinerary == null) {
                    return BackendServer.error("404", "no itinerary");
                }
                JSONArray agendas = BackendServer.where(server.list("agendas"), "event_id", eventOf(server, self));
                return BackendServer.ok(new JSONObject().put("event_attendee_itinerary_id", itinerary.getString("id"))
                        .put("full_agenda_list", fullAgendaList(server, itinerary, agendas)));
            }
        });

        server.on("submit_business_matching_rating", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONObject meeting = null;
                JSONArray meetings = BackendServer.where(server.list("business_matching_appointments"), "event_business_matching_schedule_id", p.get("event_business_matching_schedule_id"));
                for (int i = 0; i < meetings.length(); i++) {
                    JSONObject candidate = meetings.getJSONObject(i);
                    if (candidate.getString("attendee_a").equals(p.get("attendee_a")) && candidate.getString("attendee_b").equals(p.get("attendee_b"))) {
                        meeting = candidate;
                    }
                }
                if (meeting == null) {
                    return BackendServer.error("404", "no such business meeting");
                }
                server.list("business_matching_ratings").put(new JSONObject().put("appointment_id", meeting.getString("id"))
                        .put("event_matching_rating_id", p.get("event_matching_rating_id")).put("remark", p.get("remark")));
                return BackendServer.ok("true");
            }
        });
    }

    /** The event attendee's itinerary; an empty one, kept, for an attendee of the event who has none; null for no attendee. */
    private static JSONObject itineraryOf(BackendServer server, String eventAttendeeId) throws JSONException {
        JSONObject itinerary = BackendServer.find(server.list("itineraries"), "event_attendee_id", eventAttendeeId);
        if (itinerary == null && BackendServer.find(server.list("event_attendees"), "id", eventAttendeeId) != null) {
            itinerary = new JSONObject().put("id", BackendServer.nextId(server.list("itineraries"))).put("event_attendee_id", eventAttendeeId)
                    .put("agendas", new JSONArray()).put("sessions", new JSONArray()).put("abstracts", new JSONArray())
                    .put("purchased", new JSONArray());
            server.list("itineraries").put(itinerary);
        }
        return itinerary;
    }

    /** The event's agendas, each with whether the itinerary bought it and with its sessions. */
    private static JSONArray fullAgendaList(BackendServer server, JSONObject itinerary, JSONArray agendas) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < agendas.length(); i++) {
            JSONObject agenda = agendas.getJSONObject(i);
            JSONArray sessions = new JSONArray();
            JSONArray agendaSessions = agenda.getJSONArray("event_agenda_session");
            for (int j = 0; j < agendaSessions.length(); j++) {
                JSONObject session = agendaSessions.getJSONObject(j);
                sessions.put(new JSONObject().put("id", session.getString("id")).put("title", session.getString("title"))
                        .put("start_date_time", session.getString("start_date_time")).put("end_date_time", session.getString("end_date_time")));
            }
            list.put(new JSONObject().put("agenda_id", agenda.getString("id")).put("agenda_title", agenda.getString("title"))
                    .put("agenda_start_date_time", agenda.getString("start_date_time")).put("agenda_end_date_time", agenda.getString("end_date_time"))
                    .put("agenda_venue", agenda.getString("location")).put("is_purchased", String.valueOf(listed(itinerary, "purchased", agenda.getString("id"))))
                    .put("agenda_sessions", sessions));
        }
        return list;
    }

    /** The business-matching appointments, not rejected, that the event attendee asked for or was asked to. */
    private static JSONArray businessMeetings(BackendServer server, String eventAttendeeId) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray appointments = server.list("business_matching_appointments");
        for (int i = 0; i < appointments.length(); i++) {
            JSONObject appointment = appointments.getJSONObject(i);
            if (!appointment.getString("status").equals("rejected") && (appointment.getString("attendee_a").equals(eventAttendeeId)
                    || appointment.getString("attendee_b").equals(eventAttendeeId))) {
                found.put(appointment);
            }
        }
        return found;
    }

    private static JSONObject schedule(BackendServer server, JSONObject appointment) throws JSONException {
        return BackendServer.find(server.list("business_matching_schedules"), "id", appointment.getString("event_business_matching_schedule_id"));
    }

    private static boolean listed(JSONObject itinerary, String list, String id) throws JSONException {
        JSONArray ids = itinerary.getJSONArray(list);
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static String eventOf(BackendServer server, String eventAttendeeId) throws JSONException {
        return BackendServer.find(server.list("event_attendees"), "id", eventAttendeeId).getString("event_id");
    }

    /** The event attendee's name parts, company, position, photo and country. */
    private static JSONObject person(BackendServer server, String eventAttendeeId) throws JSONException {
        JSONObject eventAttendee = BackendServer.find(server.list("event_attendees"), "id", eventAttendeeId);
        JSONObject attendee = BackendServer.find(server.list("attendees"), "id", eventAttendee.getString("attendee_id"));
        return new JSONObject().put("salutation", attendee.optString("salutation", NULL))
                .put("first_name", attendee.optString("first_name", NULL)).put("middle_name", attendee.optString("middle_name", NULL))
                .put("last_name", attendee.optString("last_name", NULL)).put("company_name", attendee.optString("company_name", NULL))
                .put("position", attendee.optString("position", NULL)).put("photo", attendee.optString("photo", NULL))
                .put("country", attendee.optString("country", NULL));
    }
}
