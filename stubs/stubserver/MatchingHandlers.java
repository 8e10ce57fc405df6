/*
 * Stand-in backend (see BackendServer): social matching. Each event attendee sees the others of
 * the event, keeps favourites and an archive, offers free time slots and asks for or answers
 * meetings; a slot is occupied while a pending or accepted meeting holds it.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class MatchingHandlers {
    private static final String NULL = "null";

    private MatchingHandlers() {
    }

    static void register(BackendServer server) {
        server.on("get_social_matching_attendees", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                String self = p.get("event_attendee_id");
                JSONObject me = BackendServer.find(server.list("event_attendees"), "id", self);
                if (me == null) {
                    return BackendServer.error("404", "unknown event attendee");
                }
                JSONArray others = BackendServer.where(server.list("event_attendees"), "event_id", me.getString("event_id"));
                JSONArray data = new JSONArray();
                for (int i = 0; i < others.length(); i++) {
                    JSONObject other = others.getJSONObject(i);
                    if (other.getString("id").equals(self)) {
                        continue;
                    }
                    JSONObject person = person(server, other.getString("id"));
                    person.put("attendeeSendRequestInSocialMatching", other.optString("social_matching_send_request", "false"));
                    person.put("attendeeReceiveRequestInSocialMatching", other.optString("social_matching_receive_request", "false"));
                    person.put("attendeeFavorited", String.valueOf(pair(server.list("matching_favorites"), self, other.getString("id")) != null));
                    person.put("attendeeArchived", String.valueOf(pair(server.list("matching_archives"), self, other.getString("id")) != null));
                    person.put("attendeeExhibitor", NULL);
                    person.put("attendeeBadgeName", other.optString("badge_name", NULL));
                    person.put("attedeeRegType", other.optString("reg_type", NULL));
                    data.put(person);
                }
                return BackendServer.ok(data);
            }
        });

        server.on("add_social_matching_favorite", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return addPair(server, "matching_favorites", p);
            }
        });
        server.on("delete_social_matching_favorite", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return removePair(server, p);
            }
        });
        server.on("matching_delete_favorite", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return removePair(server, p);
            }
        });
        server.on("get_social_matching_favorite", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return pairs(server, "matching_favorites", "favoriteID", p);
            }
        });
        server.on("add_social_matching_archive", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return addPair(server, "matching_archives", p);
            }
        });
        server.on("get_social_matching_archive", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return pairs(server, "matching_archives", "archiveID", p);
            }
        });
        server.on("delete_social_matching_archive", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONObject archive = BackendServer.find(server.list("matching_archives"), "id", p.get("archive_id"));
                if (archive == null) {
                    return BackendServer.error("404", "no such archive entry");
                }
                remove(server.list("matching_archives"), archive);
                return BackendServer.ok("true");
            }
        });

        for (String action : new String[]{"make_social_matching_appointment", "matching_favourite_make_appointment", "matching_archive_make_appointment"}) {
            server.on(action, new BackendServer.Handler() {
                @Override
                public Object handle(Map<String, String> p) throws JSONException {
                    return BackendServer.ok(appointment(server, p.get("requestor"), p.get("receiver"), NULL, p.get("message")));
                }
            });
        }
        server.on("submit_social_matching_appointment", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONObject slot = null;
                JSONArray receiverSlots = BackendServer.where(server.list("matching_time_slots"), "event_attendee_id", p.get("receiver"));
                for (int i = 0; i < receiverSlots.length(); i++) {
                    if (receiverSlots.getJSONObject(i).getString("slot_date_time").equals(p.get("time_slot"))) {
                        slot = receiverSlots.getJSONObject(i);
                    }
                }
                if (slot != null && holder(server, slot.getString("id")) != null) {
                    return new JSONObject().put("error", "time slot is occupied");
                }
                if (slot == null) {
                    slot = addSlot(server, p.get("receiver"), p.get("time_slot"));
                }
                JSONObject appointment = appointment(server, p.get("requestor"), p.get("receiver"), slot.getString("id"), p.get("message"));
                return BackendServer.ok(new JSONObject().put("time_slot_id", slot.getString("id")).put("appointment_id", appointment.getString("id")));
            }
        });

        server.on("get_social_matching_time_slots", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return BackendServer.ok(slots(server, p.get("event_attendee_id"), false));
            }
        });
        server.on("initialize_social_matching_time_slots", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return BackendServer.ok(slots(server, p.get("event_attendee_id"), false));
            }
        });
        for (String action : new String[]{"matchingPendingGetTImeSlot", "matchingUpdateGetTImeSlot", "matchingRejectGetTimeSlot"}) {
            server.on(action, new BackendServer.Handler() {
                @Override
                public Object handle(Map<String, String> p) throws JSONException {
                    JSONArray free = slots(server, p.get("event_attendee_id"), true);
                    return free.length() > 0 ? BackendServer.ok(free) : BackendServer.ok("no free time slot");
                }
            });
        }
        server.on("add_social_matching_time_slots", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONArray own = BackendServer.where(server.list("matching_time_slots"), "event_attendee_id", p.get("event_attendee_id"));
                if (BackendServer.find(own, "slot_date_time", p.get("slot_date_time")) != null) {
                    return BackendServer.error("409", "duplicate time slot");
                }
                return BackendServer.ok(addSlot(server, p.get("event_attendee_id"), p.get("slot_date_time")));
            }
        });
        server.on("delete_social_matching_time_slot", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONObject slot = BackendServer.find(server.list("matching_time_slots"), "id", p.get("timeslot_id"));
                if (slot == null) {
                    return BackendServer.error("404", "no such time slot");
                }
                if (holder(server, slot.getString("id")) != null) {
                    return BackendServer.error("409", "time slot is occupied");
                }
                remove(server.list("matching_time_slots"), slot);
                return BackendServer.ok("true");
            }
        });

        server.on("get_social_matching_appoitments", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                String self = p.get("event_attendee_id");
                JSONArray data = new JSONArray();
                JSONArray appointments = server.list("matching_appointments");
                for (int i = 0; i < appointments.length(); i++) {
                    JSONObject appointment = appointments.getJSONObject(i);
                    boolean outgoing = appointment.getString("requestor").equals(self);
                    if (!outgoing && !appointment.getString("receiver").equals(self)) {
                        continue;
                    }
                    JSONObject item = person(server, appointment.getString(outgoing ? "receiver" : "requestor"));
                    JSONObject slot = BackendServer.find(server.list("matching_time_slots"), "id", appointment.getString("time_slot_id"));
                    JSONObject rating = null;
                    for (int r = 0; r < server.list("matching_ratings").length(); r++) {
                        JSONObject candidate = server.list("matching_ratings").getJSONObject(r);
                        if (candidate.getString("appointment_id").equals(appointment.getString("id")) && candidate.getString("attendee_a").equals(self)) {
                            rating = candidate;
                        }
                    }
                    item.put("timeslotID", slot == null ? NULL : slot.getString("id"));
                    item.put("timeslotDateTime", slot == null ? NULL : slot.getString("slot_date_time"));
                    item.put("appointmentID", appointment.getString("id"));
                    item.put("requestorMessage", appointment.getString("message"));
                    item.put("status", appointment.getString("status"));
                    item.put("requestDateTime", appointment.getString("request_date_time"));
                    item.put("lastUpdateDateTime", appointment.getString("last_update_date_time"));
                    item.put("direction", outgoing ? "outgoing" : "incoming");
                    item.put("socialRatingId", rating == null ? NULL : rating.getString("id"));
                    item.put("ratingValue", rating == null ? NULL : rating.getString("rate"));
                    data.put(item);
                }
                return BackendServer.ok(data);
            }
        });
        server.on("actionAcceptSocialMatchingAppointment", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return answer(server, p.get("appointment_id"), "accepted", p.get("timeslot_id"));
            }
        });
        server.on("actionUpdateSocialMatchingAppointment", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return answer(server, p.get("appointment_id"), "accepted", p.get("new_timeslot_id"));
            }
        });
        server.on("actionRejectSocialMatchingAppointment", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                return answer(server, p.get("appointment_id"), "rejected", null);
            }
        });

        server.on("add_social_matching_rating", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONObject rating = new JSONObject().put("id", BackendServer.nextId(server.list("matching_ratings")))
                        .put("appointment_id", p.get("appointment_id")).put("attendee_a", p.get("attendee_a"))
                        .put("attendee_b", p.get("attendee_b")).put("rate", p.get("rate"));
                server.list("matching_ratings").put(rating);
                return BackendServer.ok(new JSONObject().put("social_rating_id", rating.getString("id")).put("time_slot", p.get("social_matching_time_slot_id")));
            }
        });
        server.on("update_social_matching_rating", new BackendServer.Handler() {
            @Override
            public Object handle(Map<String, String> p) throws JSONException {
                JSONObject rating = BackendServer.find(server.list("matching_ratings"), "id", p.get("social_matching_rating_id"));
                if (rating == null) {
                    return BackendServer.error("404", "no such rating");
                }
                rating.put("rate", p.get("rating_value"));
                return BackendServer.ok("true");
            }
        });
    }

    /** Sets the meeting's answer; accepting takes the slot, which must not be held by another meeting. */
    private static JSONObject answer(BackendServer server, String appointmentId, String status, String slotId) throws JSONException {
        JSONObject appointment = BackendServer.find(server.list("matching_appointments"), "id", appointmentId);
        if (appointment == null) {
            return BackendServer.error("404", "no such appointment");
        }
        if (slotId != null) {
            if (BackendServer.find(server.list("matching_time_slots"), "id", slotId) == null) {
                return BackendServer.error("404", "no such time slot");
            }
            JSONObject holder = holder(server, slotId);
            if (holder != null && holder != appointment) {
                return BackendServer.error("409", "time slot is occupied");
            }
            appointment.put("time_slot_id", slotId);
        }
        appointment.put("status", status);
        appointment.put("last_update_date_time", BackendServer.now());
        return BackendServer.ok("true");
    }

    /** The attendee's slots, each free or occupied, with the other attendee of the meeting holding it. */
    private static JSONArray slots(BackendServer server, String eventAttendeeId, boolean freeOnly) throws JSONException {
        JSONArray own = BackendServer.where(server.list("matching_time_slots"), "event_attendee_id", eventAttendeeId);
        JSONArray data = new JSONArray();
        for (int i = 0; i < own.length(); i++) {
            JSONObject slot = own.getJSONObject(i);
            JSONObject holder = holder(server, slot.getString("id"));
            if (freeOnly && holder != null) {
                continue;
            }
            JSONObject item;
            if (holder == null) {
                item = new JSONObject().put("attendeeID", NULL).put("attendeeFirstName", NULL).put("attendeeMiddleName", NULL)
                        .put("attendeeLastName", NULL).put("attendeePosition", NULL).put("attendeeCompanyName", NULL).put("attendeePhoto", NULL);
            } else {
                item = person(server, holder.getString(holder.getString("requestor").equals(eventAttendeeId) ? "receiver" : "requestor"));
            }
            item.put("timeslotID", slot.getString("id"));
            item.put("timeslotDateTime", slot.getString("slot_date_time"));
            item.put("timeslotStatus", holder == null ? "free" : "occupied");
            data.put(item);
        }
        return data;
    }

    /** The pending or accepted meeting that holds the slot, or null when it is free. */
    private static JSONObject holder(BackendServer server, String slotId) throws JSONException {
        JSONArray appointments = BackendServer.where(server.list("matching_appointments"), "time_slot_id", slotId);
        for (int i = 0; i < appointments.length(); i++) {
            if (!appointments.getJSONObject(i).getString("status").equals("rejected")) {
                return appointments.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject addSlot(BackendServer server, String eventAttendeeId, String dateTime) throws JSONException {
        JSONObject slot = new JSONObject().put("id", BackendServer.nextId(server.list("matching_time_slots")))
                .put("event_attendee_id", eventAttendeeId).put("slot_date_time", dateTime);
        server.list("matching_time_slots").put(slot);
        return slot;
    }

    private static JSONObject appointment(BackendServer server, String requestor, String receiver, String slotId, String message) throws JSONException {
        JSONObject appointment = new JSONObject().put("id", BackendServer.nextId(server.list("matching_appointments")))
                .put("requestor", requestor).put("receiver", receiver).put("time_slot_id", slotId)
                .put("message", message == null || message.isEmpty() ? NULL : message).put("status", "pending")
                .put("request_date_time", BackendServer.now()).put("last_update_date_time", BackendServer.now());
        server.list("matching_appointments").put(appointment);
        return appointment;
    }

    private static JSONObject addPair(BackendServer server, String list, Map<String, String> p) throws JSONException {
        if (BackendServer.find(server.list("event_attendees"), "id", p.get("attendee_b")) == null) {
            return BackendServer.error("404", "unknown event attendee");
        }
        if (pair(server.list(list), p.get("attendee_a"), p.get("attendee_b")) == null) {
            server.list(list).put(new JSONObject().put("id", BackendServer.nextId(server.list(list)))
                    .put("attendee_a", p.get("attendee_a")).put("attendee_b", p.get("attendee_b")));
        }
        return BackendServer.ok("true");
    }

    private static JSONObject removePair(BackendServer server, Map<String, String> p) throws JSONException {
        JSONObject favourite = pair(server.list("matching_favorites"), p.get("attendee_a"), p.get("attendee_b"));
        if (favourite == null) {
            return BackendServer.error("404", "not a favourite");
        }
        remove(server.list("matching_favorites"), favourite);
        return BackendServer.ok("true");
    }

    /** The attendee's favourites or archive, each with its entry id under idKey. */
    private static JSONObject pairs(BackendServer server, String list, String idKey, Map<String, String> p) throws JSONException {
        JSONArray own = BackendServer.where(server.list(list), "attendee_a", p.get("event_attendee_id"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < own.length(); i++) {
            data.put(person(server, own.getJSONObject(i).getString("attendee_b")).put(idKey, own.getJSONObject(i).getString("id")));
        }
        return BackendServer.ok(data);
    }

    /** The event attendee's person fields as the matching screens read them. */
    private static JSONObject person(BackendServer server, String eventAttendeeId) throws JSONException {
        JSONObject eventAttendee = BackendServer.find(server.list("event_attendees"), "id", eventAttendeeId);
        JSONObject attendee = BackendServer.find(server.list("attendees"), "id", eventAttendee.getString("attendee_id"));
        return new JSONObject().put("attendeeID", eventAttendeeId)
                .put("attendeeFirstName", attendee.optString("first_name", NULL))
                .put("attendeeMiddleName", attendee.optString("middle_name", NULL))
                .put("attendeeLastName", attendee.optString("last_name", NULL))
                .put("attendeePhoto", attendee.optString("photo", NULL))
                .put("attendeePosition", attendee.optString("position", NULL))
                .put("attendeeCompanyName", attendee.optString("company_name", NULL))
                .put("attendeeEmail", attendee.optString("email", NULL))
                .put("attendeeCountryName", attendee.optString("country", NULL));
    }

    private static JSONObject pair(JSONArray items, String a, String b) throws JSONException {
        JSONArray found = BackendServer.where(items, "attendee_a", a);
        return BackendServer.find(found, "attendee_b", b);
    }

    private static void remove(JSONArray items, JSONObject item) {
        for (int i = 0; i < items.length(); i++) {
            if (items.opt(i) == item) {
                items.remove(i);
                return;
            }
        }
    }
}
