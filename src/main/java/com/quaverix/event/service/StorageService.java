/*
 * Turns JSON responses held in static fields of LocalVariable into rows of local database tables,
 * through the DB adapter classes, and reports each outcome with a local broadcast. It runs as an
 * IntentService, so onHandleIntent takes one intent at a time on a worker thread and picks a
 * branch by the intent's action. Each branch reads the selected event or attendee id from the
 * extras and opens its adapters. Most branches then clear the event's existing rows, parse the
 * JSON, insert or update rows matched by id, and close the adapters. Rows are matched either by
 * scanning a full-table cursor with the check helpers or by querying the adapter for one id; both
 * give a row id, or -1 when nothing matches. The shared requestResult field starts as
 * "store_success", some parse errors change it to "store_failed", and it goes out as the
 * broadcast's STORAGE_RESULT extra.
 */
package com.quaverix.event.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.storage.AbstractDBAdapter;
import com.quaverix.event.storage.AgendaDBAdapter;
import com.quaverix.event.storage.BoothDBAdapter;
import com.quaverix.event.storage.ExhibitorDBAdapter;
import com.quaverix.event.storage.ItineraryDBAdapter;
import com.quaverix.event.storage.ItineraryDBAdapter2;
import com.quaverix.event.storage.MatchAttendeeDBAdapter;
import com.quaverix.event.storage.MyItineraryDBAdapter;
import com.quaverix.event.storage.PollingDBAdapter;
import com.quaverix.event.storage.SessionDBAdapter;
import com.quaverix.event.storage.SpeakerDBAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * use to store data received from
 * service request
 *
 */

public class StorageService extends IntentService {
    /**
     * These are the author type values matched against each author's "type" field.
     * storeAbstractInfo2 switches on all three. The storeAbstractInfo branch uses only the main
     * and co-author values and takes presenting status from a separate "presenting" flag.
     */
    public final static String mainAuthor = "mainauthor";
    public final static String coAuthor = "coauthor";
    public final static String presentingAuthor = "presentingauthor";

    /**
     * Holds the action strings of the result broadcasts and the extra key that carries the result.
     * A receiver must register for the same action string the matching handler sends.
     */
    public static final class Constants {
        public static final String BROADCAST_ACTION_STORE_ITINERARY_INFO = "com.quaverix.event.STORE_ITINERARY_INFO";
        /**
         * This has the same string value as the entry above, so a receiver registered for either
         * action gets the same broadcasts. Both itinerary handlers send the first constant.
         */
        public static final String BROADCAST_ACTION_STORE_ITINERARY_INFO_NEW = "com.quaverix.event.STORE_ITINERARY_INFO";
        public static final String BROADCAST_ACTION_STORE_AGENDA_LIST_INFO = "com.quaverix.event.STORE_AGENDA_LIST_INFO";
        public static final String BROADCAST_ACTION_STORE_AGENDA_INFO = "com.quaverix.event.STORE_AGENDA_INFO";
        public static final String BROADCAST_ACTION_STORE_SPEAKER_INFO = "com.quaverix.event.STORE_SPEAKER_INFO";
        public static final String BROADCAST_ACTION_STORE_ABSTRACT_INFO = "com.quaverix.event.STORE_ABSTRACT_INFO";
        public static final String BROADCAST_ACTION_STORE_POLLING_INFO = "com.quaverix.event.STORE_POLLING_INFO";
        public static final String BROADCAST_ACTION_STORE_EXHIBITOR_INFO = "com.quaverix.event.STORE_EXHIBITOR_INFO";
        public static final String BROADCAST_ACTION_STORE_MATCH_MAKING_ATTENDEES_INFO = "com.quaverix.event.STORE_MATCH_MAKING_ATTENDEES_INFO";
        /**
         * This is the extra key under which every result broadcast carries requestResult, which is
         * either "store_success" or "store_failed".
         */
        public static final String STORAGE_RESULT = "quaverix.com.miceapp.STORAGE_RESULT";
    }

    /**
     * This result of the current request is shared by all handlers. Each handler sets it to
     * "store_success" before parsing. It can live in a field because IntentService runs
     * onHandleIntent for one intent at a time on its single worker thread, so two handlers never
     * write it at once.
     */
    String requestResult;

    /**
     * The name passed to the IntentService constructor is used to name the worker thread that runs
     * onHandleIntent.
     */
    public StorageService(){
        super("StorageService");
    }

    /**
     * Dispatches on the intent action. The agenda, speaker, abstract and exhibitor branches are
     * written inline, and the rest delegate to private methods that receive the application
     * context. Switching on a String throws NullPointerException when getAction() returns null, so
     * every intent sent here needs an action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // An action not listed in the cases falls through without touching the database and
        // without sending any broadcast, so a caller waiting for a result would get nothing back.
        switch (intent.getAction()) {
            case "com.quaverix.event.storeItineraryInfo":
                storeItineraryInfo(intent, getApplicationContext());
                break;
            case "com.quaverix.event.storeItineraryNewInfo":
                storeItineraryInfo2(intent, getApplicationContext());
                break;
            // Rebuilds the agendas and sessions of one event. It first removes the event's
            // session-agenda links and agendas, then parses every agenda and its nested sessions
            // into two lists, and writes both lists in batch calls only after parsing ends.
            case "com.quaverix.event.storeAgendaInfo": {
                // The response is read from a static field rather than from the intent, so that
                // field must already hold the agenda JSON when this intent is handled.
                String agendaInfo = LocalVariable.agendaInfo;
                String eventID = intent.getStringExtra("com.quaverix.event.selectedEventId");
                ArrayList<LocalVariable.agendaObj> agendaList = new ArrayList<>();
                ArrayList<LocalVariable.sessionObj> sessionList = new ArrayList<>();

                requestResult = "store_success";

                AgendaDBAdapter agendaDBAdapter = new AgendaDBAdapter(getApplicationContext());
                SessionDBAdapter sessionDBAdapter = new SessionDBAdapter(getApplicationContext());

                agendaDBAdapter.open();
                sessionDBAdapter.open();

                // The event's agenda ids are read through this lookup before deleteAgendaByEventId
                // runs below, and the session links of each agenda are removed first. Column 1 of
                // each row is passed as the agenda id, so an event with three agendas triggers
                // three link deletions.
                Cursor cursor = agendaDBAdapter.getAgendaEventRowByEventId(eventID);
                if (cursor.moveToFirst()){
                    do {
                        sessionDBAdapter.deleteSessionAgendaRowByAgendaId(cursor.getString(1));
                    } while (cursor.moveToNext());
                }

                // Agenda rows of the event go only after their session links have been removed by
                // id above.
                agendaDBAdapter.deleteAgendaByEventId(eventID);

                Cursor agenda_row = agendaDBAdapter.getAllAgendaRows();
                Cursor agenda_event_row = agendaDBAdapter.getAllAgendaEventRows();
                Cursor session_row = sessionDBAdapter.getAllSessionRows();
                Cursor session_agenda_row = sessionDBAdapter.getAllSessionAgendaRows();

                try {
                    // The body must be a JSON object with a "data" array. Otherwise the outer
                    // catch marks the store failed and no agenda is parsed, though the deletions
                    // above have already run.
                    JSONObject agenda_json_object = new JSONObject(agendaInfo);
                    JSONArray agenda_json_data = agenda_json_object.getJSONArray("data");
                    for (int i = 0; i < agenda_json_data.length(); i++){
                        String agendaID = agenda_json_data.getJSONObject(i).getString("id");
                        String agendaName = agenda_json_data.getJSONObject(i).getString("title");
                        String agendaDescription = agenda_json_data.getJSONObject(i).getString("description");
                        String agendaLocation = agenda_json_data.getJSONObject(i).getString("location");
                        String agendaStartTime = agenda_json_data.getJSONObject(i).getString("start_date_time");
                        String agendaEndTime = agenda_json_data.getJSONObject(i).getString("end_date_time");
                        String agendaColorCoding = agenda_json_data.getJSONObject(i).getString("agenda_badge_color");
                        String agendaEnableQA = agenda_json_data.getJSONObject(i).getString("enable_qa");
                        // The agenda object is added before its sessions are read, so the agenda
                        // is still stored when its "event_agenda_session" array is missing or
                        // unreadable. The event id from the intent is stored with it.
                        agendaList.add(new LocalVariable.agendaObj(agendaName,agendaStartTime,agendaEndTime,agendaID,agendaColorCoding,agendaLocation,false,agendaEnableQA, eventID, agendaDescription));

                        try {
                            // This inner try covers one agenda's sessions. A failure here skips
                            // that agenda's remaining sessions but lets the loop go on with the
                            // next agenda.
                            JSONArray session_json_data = agenda_json_data.getJSONObject(i).getJSONArray("event_agenda_session");
                            if (session_json_data.length() > 0){
                                for (int j = 0; j < session_json_data.length(); j++){
                                    String sessionAgendaID = session_json_data.getJSONObject(j).getString("id");
                                    String sessionTitle = session_json_data.getJSONObject(j).getString("title");
                                    String sessionDescription = session_json_data.getJSONObject(j).getString("description");
                                    String sessionVenue = session_json_data.getJSONObject(j).getString("venue");
                                    String sessionStartTime = session_json_data.getJSONObject(j).getString("start_date_time");
                                    String sessionEndTime = session_json_data.getJSONObject(j).getString("end_date_time");
                                    String sessionEnableQA = session_json_data.getJSONObject(j).getString("enable_qa");
                                    // These three fields keep the literal text "null" when the
                                    // session has no "event_agenda_sessions_type" array or the
                                    // array is empty. That text is the same marker stored
                                    // elsewhere in this service for absent values.
                                    String sessionType = "null";
                                    String sessionTypeID = "null";
                                    String sessionColorCoding = "null";
                                    try {
                                        // Only the first type entry is used. Its colour is read
                                        // before its id and type, so an entry with "color_coding"
                                        // but no "id" keeps the colour while type and type id stay
                                        // "null".
                                        JSONArray session_type_json_data = session_json_data.getJSONObject(j).getJSONArray("event_agenda_sessions_type");
                                        if (session_type_json_data.length() > 0) {
                                            sessionColorCoding = session_type_json_data.getJSONObject(0).getString("color_coding");
                                            try {
                                                sessionTypeID = session_type_json_data.getJSONObject(0).getString("id");
                                                sessionType = session_type_json_data.getJSONObject(0).getString("type");
                                            } catch (JSONException e){
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    // Each session carries the id of the agenda it was parsed
                                    // under. That id lets insertUpdateSessionAgenda link the
                                    // session back to its agenda.
                                    sessionList.add((new LocalVariable.sessionObj(sessionTitle,sessionAgendaID,sessionStartTime,sessionEndTime,sessionVenue,sessionDescription,sessionColorCoding,
                                            sessionEnableQA,sessionType,sessionTypeID,agendaID)));
                                }
                            }
                        } catch (JSONException e){
                            // A missing or malformed session array marks the whole store as
                            // failed, even though the agenda itself and every other agenda are
                            // still written.
                            e.printStackTrace();
                            requestResult = "store_failed";
                        }
                    }

                } catch (JSONException e) {
                    // A failure outside the session block, such as a missing "title" on one
                    // agenda, ends the loop at that agenda. The agendas and sessions parsed before
                    // it stay in the lists and are still written below.
                    requestResult = "store_failed";
                }
                // These full-table cursors are closed before the batch writes.
                agenda_row.close();
                agenda_event_row.close();
                session_row.close();
                session_agenda_row.close();
                // The batch writes run after parsing whatever the outcome. A response that failed
                // before the first agenda passes empty lists. Agenda and agenda-event rows both
                // come from the same agendaList, and session and session-agenda rows both come
                // from sessionList.
                agendaDBAdapter.insertUpdateAgenda(agendaList);
                agendaDBAdapter.insertUpdateAgendaEvent(agendaList);
                sessionDBAdapter.insertUpdateSession(sessionList);
                sessionDBAdapter.insertUpdateSessionAgenda(sessionList);
                // The adapters are closed before the broadcast, so a receiver that reads the
                // tables on receipt sees the writes already done.
                agendaDBAdapter.close();
                sessionDBAdapter.close();

                Intent intentResult = new Intent(Constants.BROADCAST_ACTION_STORE_AGENDA_INFO);
                intentResult.putExtra(Constants.STORAGE_RESULT,requestResult);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);

                break;
            }
            // Stores the speakers of one event together with their sessions, session links, agenda
            // links and attached files. Unlike the agenda branch, it writes row by row while
            // parsing, so rows written before a failure stay in the database.
            case "com.quaverix.event.storeSpeakerInfo": {
                String speakerInfo = LocalVariable.speakerInfo;
                String eventID = intent.getStringExtra("com.quaverix.event.selectedEventId");

                // Reset here because requestResult may still hold "store_failed" from an earlier
                // intent.
                requestResult = "store_success";

                SpeakerDBAdapter speakerDBAdapter = new SpeakerDBAdapter(getApplicationContext());
                SessionDBAdapter sessionDBAdapter = new SessionDBAdapter(getApplicationContext());
                AgendaDBAdapter agendaDBAdapter = new AgendaDBAdapter(getApplicationContext());

                speakerDBAdapter.open();
                sessionDBAdapter.open();
                agendaDBAdapter.open();

                // Only the speaker and agenda-speaker rows of the event are cleared. Session rows and file
                // rows are kept and matched by id in the lookups below.
                speakerDBAdapter.deleteSpeakerByEventID(eventID);
                agendaDBAdapter.deleteAgendaSpeakerByEventId(eventID);

                // These snapshots are taken after the deletes above, so the event's speakers and
                // speaker-event links are absent from them. Session and file cursors are reloaded
                // after each insert below, while the speaker cursors keep this first snapshot for
                // the whole loop.
                Cursor speaker_row = speakerDBAdapter.getAllSpeakerRows();
                Cursor speaker_event_row = speakerDBAdapter.getAllSpeakerEventRows();
                Cursor session_row = sessionDBAdapter.getAllSessionRows();
                Cursor session_speaker_row = sessionDBAdapter.getAllSessionSpeakerRows();
                Cursor speaker_file_row = speakerDBAdapter.getAllSpeakerFileRows();

                try {
                    JSONObject speaker_obj = new JSONObject(speakerInfo);
                    JSONArray speaker_data = speaker_obj.getJSONArray("data");
                    for (int i = 0; i < speaker_data.length(); i++){
                        // Speaker ids are read as long, which is what checkSpeaker compares
                        // against column 1. A non-numeric "id" throws JSONException and ends the
                        // whole speaker loop through the outer catch.
                        long speakerID = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getLong("id");
                        String speakerGroupRegistrationID = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("group_registration_id");
                        String speakerEventID = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("event_id");
                        String speakerRegistrantTypeID = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("registrant_type_id");
                        String speakerUsername = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("username");
                        String speakerPassword = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("password");
                        String speakerCode = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("code");
                        String speakerSalutation = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("salutation");
                        String speakerFirstName = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("first_name");
                        String speakerMiddleName = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("middle_name");
                        String speakerLastName = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("last_name");
                        String speakerGender = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("gender");
                        String speakerCountryID = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("country_id");
                        String speakerBio = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("bio");
                        String speakerCompanyName = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("company_name");
                        String speakerCompanyAddress = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("company_address");
                        String speakerSubIndustryID = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("sub_industry_id");
                        String speakerPosition = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("position");
                        String speakerEmail = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("email");
                        String speakerHomeNumber = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("home_number");
                        String speakerWorkNumber = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("work_number");
                        String speakerMobileNumber = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("mobile_number");
                        String speakerFax = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("fax");
                        String speakerPhoto = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("photo");
                        String speakerBillingAddress = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("billing_address");
                        String speakerBillingPostalCode = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("billing_postal_code");
                        String speakerAllowLogin = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("allow_login");
                        String speakerGroupVerification = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("group_verification");
                        String speakerRegDateTime = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("reg_date_time");
                        String speakerStatus = speaker_data.getJSONObject(i).getJSONObject("SpeakerDetail").getString("status");

                        // checkSpeaker returns the matching row id, or -1 when no speaker row
                        // holds this id. -1 inserts a new row, and any other value is the row
                        // updated in place.
                        int status = checkSpeaker(speaker_row, speakerID);

                        if (status == -1) {
                            speakerDBAdapter.insertSpeakerRow(speakerID, speakerGroupRegistrationID, speakerEventID, speakerRegistrantTypeID
                                    , speakerUsername, speakerPassword, speakerCode, speakerSalutation, speakerFirstName, speakerMiddleName, speakerLastName
                                    , speakerGender, speakerCountryID, speakerBio, speakerCompanyName, speakerCompanyAddress, speakerSubIndustryID
                                    , speakerPosition, speakerEmail, speakerHomeNumber, speakerWorkNumber, speakerMobileNumber, speakerFax, speakerPhoto
                                    , speakerBillingAddress, speakerBillingPostalCode, speakerAllowLogin, speakerGroupVerification, speakerRegDateTime
                                    , speakerStatus);
                        } else {
                            speakerDBAdapter.updateSpeakerRow(status, speakerID, speakerGroupRegistrationID, speakerEventID, speakerRegistrantTypeID
                                    , speakerUsername, speakerPassword, speakerCode, speakerSalutation, speakerFirstName, speakerMiddleName, speakerLastName
                                    , speakerGender, speakerCountryID, speakerBio, speakerCompanyName, speakerCompanyAddress, speakerSubIndustryID
                                    , speakerPosition, speakerEmail, speakerHomeNumber, speakerWorkNumber, speakerMobileNumber, speakerFax, speakerPhoto
                                    , speakerBillingAddress, speakerBillingPostalCode, speakerAllowLogin, speakerGroupVerification, speakerRegDateTime
                                    , speakerStatus);

                        }

                        // status is reused for the speaker-event link. The link is keyed by the
                        // speaker id and the event id from the intent, not by the event_id field
                        // inside SpeakerDetail.
                        status = checkSpeakerEvent(speaker_event_row, speakerID, eventID);

                        if (status == -1){
                            speakerDBAdapter.insertSpeakerEventRow(speakerID, eventID);
                        } else {
                            speakerDBAdapter.updateSpeakerEventRow(status, speakerID, eventID);
                        }

                        try {
                            JSONArray session_list = speaker_data.getJSONObject(i).getJSONArray("Sessions");
                            if (session_list.length() > 0){
                                for (int j = 0; j < session_list.length(); j++){
                                    String sessionID = session_list.getJSONObject(j).getJSONObject("EventAgendaSession").getString("id");
                                    String sessionTitle = session_list.getJSONObject(j).getJSONObject("EventAgendaSession").getString("title");
                                    String sessionDescription = session_list.getJSONObject(j).getJSONObject("EventAgendaSession").getString("description");
                                    String sessionVenue = session_list.getJSONObject(j).getJSONObject("EventAgendaSession").getString("venue");
                                    String sessionStartDateTime = session_list.getJSONObject(j).getJSONObject("EventAgendaSession").getString("start_date_time");
                                    String sessionEndDateTime = session_list.getJSONObject(j).getJSONObject("EventAgendaSession").getString("end_date_time");
                                    String sessionEnableQA = session_list.getJSONObject(j).getJSONObject("EventAgendaSession").getString("enable_qa");
                                    // As in the agenda branch, type fields default to the text
                                    // "null". Only the first type entry is used, and its colour is
                                    // read before its id and type.
                                    String sessionType = "null";
                                    String sessionTypeID = "null";
                                    String sessionColorCoding = "null";
                                    try {
                                        JSONArray session_type_json_data = session_list.getJSONObject(j).getJSONArray("event_agenda_sessions_type");
                                        if (session_type_json_data.length() > 0) {
                                            sessionColorCoding = session_type_json_data.getJSONObject(0).getString("color_coding");
                                            try {
                                                sessionTypeID = session_type_json_data.getJSONObject(0).getString("id");
                                                sessionType = session_type_json_data.getJSONObject(0).getString("type");
                                            } catch (JSONException e){
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    // Sessions were not deleted for this event, so an existing
                                    // session row is found here and updated instead of duplicated.
                                    status = checkSessionSpeakerSession(session_row, sessionID);

                                    if (status == -1){
                                        sessionDBAdapter.insertSessionRow(sessionID, sessionTitle, sessionDescription, sessionVenue, sessionStartDateTime
                                                , sessionEndDateTime, sessionTypeID, sessionType, sessionColorCoding, sessionEnableQA);
                                        // The session cursor is reloaded after each insert so
                                        // later lookups see the new row. If speakers A and B both
                                        // list session S, A's pass inserts S and B's pass then
                                        // finds it and updates it.
                                        session_row.close();
                                        session_row = sessionDBAdapter.getAllSessionRows();
                                    } else {
                                        sessionDBAdapter.updateSessionRow(status, sessionID, sessionTitle, sessionDescription, sessionVenue, sessionStartDateTime
                                                , sessionEndDateTime, sessionTypeID, sessionType, sessionColorCoding, sessionEnableQA);
                                    }

                                    // The speaker-session link is matched on both the session id
                                    // and the numeric speaker id, so one session can hold links to
                                    // many speakers.
                                    status = checkSessionSpeaker(session_speaker_row, sessionID, speakerID);

                                    if (status == -1){
                                        sessionDBAdapter.insertSessionSpeakerRow(sessionID, speakerID);
                                    } else {
                                        sessionDBAdapter.updateSessionSpeakerRow(status, sessionID, speakerID);
                                    }

                                    try {
                                        // Session attachments are nested as EventSpeakerAttachment
                                        // entries, and each entry wraps its fields in another
                                        // "EventSpeakerAttachment" object. A missing array only
                                        // skips files for this session.
                                        JSONArray session_file_list = session_list.getJSONObject(j).getJSONArray("EventSpeakerAttachment");
                                        if (session_file_list.length() > 0){
                                            for (int k = 0; k < session_file_list.length(); k++){
                                                String speakerFileID = session_file_list.getJSONObject(k).getJSONObject("EventSpeakerAttachment").getString("id");
                                                String speakerFilePath = session_file_list.getJSONObject(k).getJSONObject("EventSpeakerAttachment").getString("path_of_attachment");
                                                String speakerFileName = session_file_list.getJSONObject(k).getJSONObject("EventSpeakerAttachment").getString("name_of_attachment");

                                                // Entries whose id reads as the text "null" carry no
                                                // file and are skipped. That skip keeps them from
                                                // being matched or inserted under that id.
                                                if (!speakerFileID.equals("null")) {
                                                    // checkSpeakerFile compares the file id with column
                                                    // 2 of the file rows.
                                                    status = checkSpeakerFile(speaker_file_row, speakerFileID);

                                                    if (status == -1) {
                                                        speakerDBAdapter.insertSpeakerFileRow(speakerID, speakerFileID, speakerFilePath, speakerFileName);
                                                        speaker_file_row.close();
                                                        // As with sessions, the file cursor is reloaded
                                                        // after an insert, so a file listed under two
                                                        // sessions is inserted once and then updated.
                                                        speaker_file_row = speakerDBAdapter.getAllSpeakerFileRows();
                                                    } else {
                                                        speakerDBAdapter.updateSpeakerFileRow(status, speakerID, speakerFileID, speakerFilePath, speakerFileName);
                                                    }
                                                }
                                            }
                                        }

                                    } catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (JSONException e){
                            // A failure in the sessions block marks the store failed and skips the
                            // rest of this speaker's sessions. The agenda block below still runs
                            // for the same speaker.
                            requestResult = "store_failed";
                        }

                        try {
                            // Agenda links are looked up with one query per agenda-speaker pair
                            // instead of a cursor scan. Their rows were cleared for this event by
                            // deleteAgendaSpeakerByEventId above.
                            JSONArray agenda_list = speaker_data.getJSONObject(i).getJSONArray("Agenda");
                            if (agenda_list.length() > 0){
                                for (int j = 0; j < agenda_list.length(); j++){
                                    String agendaID = agenda_list.getJSONObject(j).getJSONObject("EventAgenda").getString("id");

                                    String agendaEventID = agenda_list.getJSONObject(j).getJSONObject("EventAgenda").getString("event_id");

                                    Cursor agenda_speaker_row = agendaDBAdapter.getAgendaSpeakerRowByAgendaIdSpeakerId(agendaID, speakerID);

                                    if (agenda_speaker_row.moveToFirst()){
                                        // Column 0 of the found row is its row id. The agenda's
                                        // own event_id from the JSON is stored, not the intent's
                                        // event id.
                                        agendaDBAdapter.updateAgendaSpeakerRow(agenda_speaker_row.getLong(0), agendaID, speakerID, agendaEventID);
                                    } else {
                                        agendaDBAdapter.insertAgendaSpeakerRow(agendaID, speakerID, agendaEventID);
                                    }

                                    // Each per-agenda lookup cursor is closed inside the loop so
                                    // one stays open at a time.
                                    agenda_speaker_row.close();

                                    try {
                                        // Unlike session attachments, agenda attachments hold
                                        // their fields directly on each array element, without a
                                        // nested "EventSpeakerAttachment" object.
                                        JSONArray agenda_file_list = agenda_list.getJSONObject(j).getJSONArray("EventSpeakerAttachment");
                                        if (agenda_file_list.length() > 0){
                                            for (int k = 0; k < agenda_file_list.length(); k++){
                                                String speakerFileID = agenda_file_list.getJSONObject(k).getString("id");
                                                String speakerFilePath = agenda_file_list.getJSONObject(k).getString("path_of_attachment");
                                                String speakerFileName = agenda_file_list.getJSONObject(k).getString("name_of_attachment");

                                                if(!speakerFileID.equals("null")) {
                                                    status = checkSpeakerFile(speaker_file_row, speakerFileID);


                                                    if (status == -1) {
                                                        speakerDBAdapter.insertSpeakerFileRow(speakerID, speakerFileID, speakerFilePath, speakerFileName);
                                                        speaker_file_row.close();
                                                        speaker_file_row = speakerDBAdapter.getAllSpeakerFileRows();
                                                    } else {
                                                        speakerDBAdapter.updateSpeakerFileRow(status, speakerID, speakerFileID, speakerFilePath, speakerFileName);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (JSONException e){

                        }

                    }

                } catch (JSONException e) {
                    requestResult = "store_failed";
                }
                // Closing through the variables reaches the reloaded session and file cursors,
                // since those variables were reassigned after each insert.
                speaker_row.close();
                speaker_event_row.close();
                session_row.close();
                session_speaker_row.close();
                speaker_file_row.close();

                speakerDBAdapter.close();
                sessionDBAdapter.close();
                agendaDBAdapter.close();

                // The broadcast goes out after all adapters are closed and reports "store_failed"
                // if any of the marked failures happened.
                Intent intentResult = new Intent(Constants.BROADCAST_ACTION_STORE_SPEAKER_INFO);
                intentResult.putExtra(Constants.STORAGE_RESULT,requestResult);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);
                break;
            }
            // Stores the abstracts of one event in batch: authors, institutions,
            // author-institution relations and custom content sections are collected into lists
            // while parsing, and all five lists are written at the end.
            case "com.quaverix.event.storeAbstractInfo": {
                ArrayList<LocalVariable.AbstractObj> abstractObjList = new ArrayList<>();
                ArrayList<LocalVariable.AbstractAuthorObj> abstractAuthorList = new ArrayList<>();
                ArrayList<LocalVariable.abstractInstitutionObj> abstractInstitutionList = new ArrayList<>();
                ArrayList<LocalVariable.abstractInstitutionRelationObj> abstractInstitutionRelationList = new ArrayList<>();
                ArrayList<LocalVariable.abstractCustomFieldObj> abstractCustomFieldList = new ArrayList<>();
                // Like the other branches, the abstract JSON is read from a static field, so it
                // must be in place when the intent is handled.
                String abstractInfo = LocalVariable.abstractInfo;
                String eventID = intent.getStringExtra("com.quaverix.event.selectedEventId");

                AbstractDBAdapter abstractDBAdapter = new AbstractDBAdapter(getApplicationContext());

                abstractDBAdapter.open();

                // The event's abstracts are removed before parsing. A response whose code is not
                // "200", or one that fails to parse, leaves the event with no stored abstracts.
                abstractDBAdapter.deleteAbstractByEventId(eventID);

                requestResult = "store_success";

                try {
                    JSONObject abstractObj = new JSONObject(abstractInfo);
                    // The code is compared as text, so only a value reading exactly "200" lets the
                    // data be stored.
                    String responseCode = abstractObj.getString("code");
                    if(responseCode.equals("200")){
                        JSONArray abstractData = abstractObj.getJSONArray("data");
                        for(int i = 0 ; i<abstractData.length();i++){
                            String absID = abstractData.getJSONObject(i).getString("abstract_id");
                            // Html.fromHtml parses the title as HTML and toString drops the
                            // styling. For example "<b>X</b> &amp; Y" becomes "X & Y".
                            String absTitle = Html.fromHtml(abstractData.getJSONObject(i).getString("abstract_title")).toString();
                            String absKeywords = abstractData.getJSONObject(i).getString("abstract_keywords");
                            String absStatus = abstractData.getJSONObject(i).getString("abstract_status");
                            String absType = abstractData.getJSONObject(i).getString("abstract_type");
                            String absTopicID = abstractData.getJSONObject(i).getString("topic_id");
                            String absTopic = abstractData.getJSONObject(i).getString("topic");
                            String absThemeID = abstractData.getJSONObject(i).getString("theme_id");
                            String absTheme =  abstractData.getJSONObject(i).getString("theme");
                            String absStartTime = abstractData.getJSONObject(i).getString("abstract_start_time");
                            String absEndTime = abstractData.getJSONObject(i).getString("abstract_end_time");
                            String absVenue = abstractData.getJSONObject(i).getString("abstract_venue");
                            String absCode = abstractData.getJSONObject(i).getString("abstract_code");
                            String absPresentEquipment = abstractData.getJSONObject(i).getString("presentation_equipment");
                            // Attachments are kept as the JSON text of the array, or the text
                            // "null" when the field is missing or is not an array.
                            String absAttachment = "null";
                            try {
                                absAttachment = abstractData.getJSONObject(i).getJSONArray("attachments").toString();
                            } catch (JSONException e){

                            }
                            // This value is stored as the date-time, and it is the start time as
                            // received.
                            String absDateTime = absStartTime;

                            // These build comma-separated name lists per abstract. They start
                            // empty for every abstract so names never carry over.
                            String absMainAuthor = "";
                            String absCoAuthor = "";
                            String absPresentingAuthor = "";

                            JSONArray authorJSONArray = null;
                            try {
                                authorJSONArray = abstractData.getJSONObject(i).getJSONArray("authors");
                                for (int j = 0; j<authorJSONArray.length(); j++){
                                    String writerID = authorJSONArray.getJSONObject(j).getString("id");
                                    String writerFirstName = authorJSONArray.getJSONObject(j).getString("first_name");
                                    String writerMiddlename = authorJSONArray.getJSONObject(j).getString("middle_name");
                                    String writerLastName = authorJSONArray.getJSONObject(j).getString("last_name");
                                    String writerSalutation = authorJSONArray.getJSONObject(j).getString("salutation");
                                    String writerEmail = authorJSONArray.getJSONObject(j).getString("email");
                                    String writerType = authorJSONArray.getJSONObject(j).getString("type");
                                    // getFullName skips parts that are empty or read "null".
                                    // ("Dr", "X", "null", "Y") gives "Dr X Y".
                                    String writerFullName = getFullName(writerSalutation,writerFirstName,writerMiddlename,writerLastName);
                                    String writerPresenting = authorJSONArray.getJSONObject(j).getString("presenting");
                                    LocalVariable.AbstractAuthorObj abstractAuthor = new LocalVariable.AbstractAuthorObj(writerID,absID,writerType,writerSalutation,writerFirstName,writerMiddlename,writerLastName,writerPresenting);
                                    abstractAuthorList.add(abstractAuthor);
                                    // Main and co-author are exclusive by type. Any other type
                                    // value adds the author to neither list, though the author row
                                    // is still stored.
                                    if(writerType.equals(mainAuthor)){
                                        absMainAuthor += writerFullName + ", ";
                                    }
                                    else if(writerType.equals(coAuthor)){
                                        absCoAuthor += writerFullName + ", ";
                                    }
                                    // Presenting status comes from the separate "presenting" flag,
                                    // so a main author with presenting "1" appears in both the
                                    // main and the presenting lists.
                                    if(writerPresenting.equals("1")){
                                        absPresentingAuthor += writerFullName + ", ";
                                    }

                                    try {
                                        // Each author-institution pair adds one institution object
                                        // and one relation object. An institution shared by two
                                        // authors is therefore added to the list twice.
                                        JSONArray institutionArray = authorJSONArray.getJSONObject(j).getJSONArray("institutions");

                                        for (int k = 0; k<institutionArray.length(); k++) {
                                            String insID = institutionArray.getJSONObject(k).getString("id");
                                            String insName = institutionArray.getJSONObject(k).getString("name");
                                            String insDepartment = institutionArray.getJSONObject(k).getString("department");
                                            String insCity = institutionArray.getJSONObject(k).getString("city");
                                            String insCountry = institutionArray.getJSONObject(k).getString("country");

                                            LocalVariable.abstractInstitutionObj abstractInstitution = new LocalVariable.abstractInstitutionObj(insID, insName, insDepartment ,insCity,insCountry);
                                            abstractInstitutionList.add(abstractInstitution);

                                            LocalVariable.abstractInstitutionRelationObj abstractInstitutionRelation = new LocalVariable.abstractInstitutionRelationObj(absID, writerID, insID);
                                            abstractInstitutionRelationList.add(abstractInstitutionRelation);
                                        }
                                    }
                                    catch (JSONException e){
                                        e.printStackTrace();
                                    }

                                }

                                // The loop appends ", " after every name, and these two characters
                                // are cut off at the end. "X, Y, " becomes "X, Y". An empty list
                                // stays empty.
                                if(absCoAuthor.length()>0){
                                    absCoAuthor = absCoAuthor.substring(0,absCoAuthor.length()-2);
                                }
                                if(absPresentingAuthor.length()>0){
                                    absPresentingAuthor = absPresentingAuthor.substring(0,absPresentingAuthor.length()-2);
                                }
                                if (absMainAuthor.length()>0){
                                    absMainAuthor = absMainAuthor.substring(0,absMainAuthor.length()-2);
                                }

                            }
                            catch (JSONException e){
                                e.printStackTrace();
                            }

                            try {
                                // Content sections here take their id from "section_content_id".
                                // storeAbstractInfo2 reads "section_id" instead.
                                JSONArray contentJSONArray = abstractData.getJSONObject(i).getJSONArray("abstract_content");
                                for (int j = 0 ; j<contentJSONArray.length(); j++){
                                    String contentID = contentJSONArray.getJSONObject(j).getString("section_content_id");
                                    String contentTitle = contentJSONArray.getJSONObject(j).getString("section_title");
                                    String contentIsRequired = contentJSONArray.getJSONObject(j).getString("section_is_required");
                                    String contentValue = contentJSONArray.getJSONObject(j).getString("section_content_value");
                                    LocalVariable.abstractCustomFieldObj abstractCustomField = new LocalVariable.abstractCustomFieldObj(contentID, absID, contentIsRequired, contentTitle, contentValue);
                                    abstractCustomFieldList.add(abstractCustomField);
                                }
                            }
                            catch (JSONException e){
                                e.printStackTrace();
                            }

                            // The abstract object is built after the author and content passes, so
                            // it holds the final trimmed name lists. The plain-text title fills
                            // two of its slots.
                            LocalVariable.AbstractObj abstractObj1 = new LocalVariable.AbstractObj(absID, absTitle, absTitle, absTopicID, absTopic,absThemeID,
                                    absTheme,absType,absKeywords,absMainAuthor,absCoAuthor,absPresentingAuthor,absStartTime,absEndTime,absVenue,
                                    absDateTime,eventID, absCode, absPresentEquipment, absAttachment);
                            abstractObjList.add(abstractObj1);


                        }

                        // The batch writes run only inside the "200" branch and only if the loop
                        // finishes. A required field missing on any one abstract throws to the
                        // outer catch, and then none of the lists is written.
                        abstractDBAdapter.insertAbstractAll(abstractObjList);
                        abstractDBAdapter.insertUpdateAuthor(abstractAuthorList);
                        abstractDBAdapter.insertUpdateAbstractCustomField(abstractCustomFieldList);
                        abstractDBAdapter.insertUpdateInstitution(abstractInstitutionList);
                        abstractDBAdapter.insertUpdateAbstractInstitutionRelation(abstractInstitutionRelationList);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is closed before the broadcast whatever the parse outcome, since the
                // catch above does not leave the method.
                abstractDBAdapter.close();

                Intent intentResult = new Intent(Constants.BROADCAST_ACTION_STORE_ABSTRACT_INFO);
                intentResult.putExtra(Constants.STORAGE_RESULT,requestResult);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);

                break;
            }
            // This second abstract action uses the row-by-row variant, so abstracts parsed before
            // a failure are kept.
            case "com.quaverix.event.storeAbstractInfo2": {
                storeAbstractInfo2(intent, getApplicationContext());

                break;
            }
            case "com.quaverix.event.storePollingInfo":{
                storePollingInfo(intent, getApplicationContext());

                break;
            }
            // Stores exhibitors and their booths for one event. The "type" extra chooses between
            // two response shapes, and both parsed lists are written in batch at the end.
            case "com.quaverix.event.storeExhibitorInfo":{
                String exhibitorInfo = LocalVariable.exhibitorInfo;
                String eventID = intent.getStringExtra("com.quaverix.event.selectedEventId");
                // The "type" extra must be present, because equals is called on it below. A null
                // value throws NullPointerException before any exhibitor is read.
                String requestType = intent.getStringExtra("type");
                ArrayList<LocalVariable.exhibitorObj> exhibitorList = new ArrayList<>();
                ArrayList<LocalVariable.boothObj> boothList = new ArrayList<>();

                requestResult = "store_success";

                ExhibitorDBAdapter exhibitorDBAdapter = new ExhibitorDBAdapter(getApplicationContext());
                BoothDBAdapter boothDBAdapter = new BoothDBAdapter(getApplicationContext());

                exhibitorDBAdapter.open();
                boothDBAdapter.open();

                // Both the exhibitor and the booth rows of the event are removed first, so the
                // batch writes below rebuild them from this response alone.
                exhibitorDBAdapter.deleteExhibitorByEventId(eventID);
                boothDBAdapter.deleteBoothByEventId(eventID);

                Cursor exhibitor_row = exhibitorDBAdapter.getAllExhibitorRows();
                Cursor exhibitor_event_row = exhibitorDBAdapter.getAllExhibitorEventRows();
                Cursor booth_row = boothDBAdapter.getAllBoothRows();

                try {
                    JSONObject exhibitor_obj = new JSONObject(exhibitorInfo);
                    Iterator<String> iter;
                    // A login response keys exhibitors directly on the top-level object. Any other
                    // type expects them under "data", and a missing "data" ends the branch as
                    // failed.
                    if (requestType.equals("com.quaverix.event.login_request"))
                        iter = exhibitor_obj.keys();
                    else {
                        exhibitor_obj = exhibitor_obj.getJSONObject("data");
                        iter = exhibitor_obj.keys();
                    }

                    // Each key is an exhibitor id. The key is stored as the exhibitor's id and as
                    // the owner of each of its booths.
                    while(iter.hasNext()) {
                        String key = iter.next();
                        try {
                            JSONObject exhibitor = exhibitor_obj.getJSONObject(key);

                            String companyName = exhibitor.getString("companyName");
                            String description = exhibitor.getString("description");
                            String logo = exhibitor.getString("logo");
                            // Location is not read from the response, so every exhibitor is stored
                            // with the text "null" here.
                            String location = "null";
                            String type = exhibitor.getString("exhibitor_type");
                            String typeID = exhibitor.getString("exhibitor_type_id");
                            String typeOrder = exhibitor.getString("exhibitor_type_order");
                            String country = exhibitor.getString("country");
                            String address = exhibitor.getString("address");
                            String phoneNumber = exhibitor.getString("phoneNumber");
                            String fax = exhibitor.getString("fax");
                            String email = exhibitor.getString("email");
                            String postalCode = exhibitor.getString("postalCode");
                            String order = exhibitor.getString("exhibitor_order");
                            // Attachments are kept as JSON array text, or "null" when absent or
                            // not an array.
                            String attachment = "null";
                            try {
                                attachment = exhibitor.getJSONArray("attachments").toString();
                            } catch (JSONException e){

                            }

                            // The exhibitor is added before its booths are read. An exhibitor
                            // whose "booths" object is missing is kept, and its booths are skipped
                            // through the catch below.
                            exhibitorList.add(new LocalVariable.exhibitorObj(companyName, description, key, logo, location, type, typeID, typeOrder, country, address, phoneNumber, fax, email, postalCode, attachment, eventID, order));

                            JSONObject booth_obj = exhibitor.getJSONObject("booths");
                            Iterator<String> iter2 = booth_obj.keys();
                            while (iter2.hasNext()){
                                String boothKey = iter2.next();
                                // Booth keys that are empty or read "null" carry no booth and are
                                // passed over.
                                if (!boothKey.equals("") && !boothKey.equals("null")) {
                                    try {
                                        JSONObject booth = booth_obj.getJSONObject(boothKey);
                                        String boothNumber = booth.getString("boothNumber");
                                        String boothSize = booth.getString("boothSize");
                                        String boothType = booth.getString("boothType");
                                        String boothTotalExhibitorBooth = booth.getString("numberOfExhibitors");
                                        String boothRental = booth.getString("rental");
                                        String floorPlanID = booth.getString("floorPlanId");
                                        // Missing or non-array cells leave the text "null". The
                                        // exception is only logged, so the booth is still stored.
                                        String cells = "null";
                                        try {
                                            cells = booth.getJSONArray("cells").toString();
                                        } catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                        // The two numeric slots are stored as 0 and the last text
                                        // slot as "null". The exhibitor key links the booth to its
                                        // exhibitor.
                                        boothList.add(new LocalVariable.boothObj(boothKey, boothNumber, 0, 0, floorPlanID, boothRental, cells, eventID, key, boothSize, boothType, boothTotalExhibitorBooth, "null"));
                                    } catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (JSONException e){
                            // an exhibitor with incomplete data is skipped
                        }
                    }
                    // The batch writes sit inside the outer try. A response that fails to parse,
                    // or lacks "data" when it is needed, stores nothing and reports
                    // "store_failed", with the event's old rows already deleted.
                    exhibitorDBAdapter.insertUpdateExhibitor(exhibitorList);
                    exhibitorDBAdapter.insertUpdateExhibitorEvent(exhibitorList);
                    boothDBAdapter.insertUpdateBooth(boothList);
                } catch (JSONException e){
                    requestResult = "store_failed";
                }
                // The adapters are closed before the three cursors opened at the start of the
                // branch.
                exhibitorDBAdapter.close();
                boothDBAdapter.close();
                exhibitor_row.close();
                exhibitor_event_row.close();
                booth_row.close();

                Intent intentResult = new Intent(Constants.BROADCAST_ACTION_STORE_EXHIBITOR_INFO);
                intentResult.putExtra(Constants.STORAGE_RESULT,requestResult);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);

                break;
            }
            // Match-making data is handled only for this exact action string, by
            // storeMatchMakingInfo.
            case "com.micapps.event.storeMatchMakingAttendee": {
                storeMatchMakingInfo(intent, getApplicationContext());
                break;
            }
        }

    }

    /**
     * This abstract store upserts each author, institution, relation, content section and abstract
     * as it parses, instead of collecting lists. Every lookup goes through a check*2 helper that
     * queries one id and returns its row id or -1. Because writes happen per row, abstracts stored
     * before a parse failure remain.
     */
    private void storeAbstractInfo2(Intent intent, Context context) {
        String abstractInfo = LocalVariable.abstractInfo;
        String eventID = intent.getStringExtra("com.quaverix.event.selectedEventId");

        AbstractDBAdapter abstractDBAdapter = new AbstractDBAdapter(getApplicationContext());
        abstractDBAdapter.open();

        // The event's abstracts are cleared through the second delete variant before parsing, so
        // the checks below mostly see rows left by other events.
        abstractDBAdapter.deleteAbstractByEventId2(eventID);

        requestResult = "store_success";

        try {
            JSONObject abstractObj = new JSONObject(abstractInfo);
            String responseCode = abstractObj.getString("code");
            if (responseCode.equals("200")) {
                JSONArray abstractData = abstractObj.getJSONArray("data");
                for (int i = 0; i < abstractData.length(); i++) {
                    String absID = abstractData.getJSONObject(i).getString("abstract_id");
                    String absTitle = abstractData.getJSONObject(i).getString("abstract_title");
                    String absKeywords = abstractData.getJSONObject(i).getString("abstract_keywords");
                    // The value is read and discarded, but getString still throws when the key is
                    // missing. So an abstract without "abstract_status" ends the loop through the
                    // outer catch.
                    abstractData.getJSONObject(i).getString("abstract_status");
                    String absType = abstractData.getJSONObject(i).getString("abstract_type");
                    String absTopicID = abstractData.getJSONObject(i).getString("topic_id");
                    String absTopic = abstractData.getJSONObject(i).getString("topic");
                    String absThemeID = abstractData.getJSONObject(i).getString("theme_id");
                    String absTheme = abstractData.getJSONObject(i).getString("theme");
                    String absStartTime = abstractData.getJSONObject(i).getString("abstract_start_time");
                    String absEndTime = abstractData.getJSONObject(i).getString("abstract_end_time");
                    String absVenue = abstractData.getJSONObject(i).getString("abstract_venue");
                    String absCode = abstractData.getJSONObject(i).getString("abstract_code");
                    String absPresentEquipment = abstractData.getJSONObject(i).getString("presentation_equipment");
                    String absAttachment = "null";
                    try {
                        absAttachment = abstractData.getJSONObject(i).getJSONArray("attachments").toString();
                    } catch (JSONException e) {

                    }

                    String absMainAuthor = "";
                    String absCoAuthor = "";
                    String absPresentingAuthor = "";

                    try {
                        JSONArray authorJSONArray = abstractData.getJSONObject(i).getJSONArray("authors");
                        for (int j = 0; j < authorJSONArray.length(); j++) {
                            String writerID = authorJSONArray.getJSONObject(j).getString("id");
                            String writerFirstName = authorJSONArray.getJSONObject(j).getString("first_name");
                            String writerMiddlename = authorJSONArray.getJSONObject(j).getString("middle_name");
                            String writerLastName = authorJSONArray.getJSONObject(j).getString("last_name");
                            String writerType = authorJSONArray.getJSONObject(j).getString("type");
                            // As with the status above, email is not kept, yet its presence is
                            // still required for the author to be read.
                            authorJSONArray.getJSONObject(j).getString("email");
                            String writerSalutation = authorJSONArray.getJSONObject(j).getString("salutation");
                            String writerFullName = getFullName(writerSalutation, writerFirstName, writerMiddlename, writerLastName);

                            // The author lookup goes by author id alone, so an author shared by
                            // two abstracts has one row, and that row is updated with the later
                            // abstract's id.
                            long authorStatus = checkAuthor2(abstractDBAdapter, writerID);
                            if (authorStatus == -1L) {
                                // The presenting flag is "1" only when the type equals
                                // presentingAuthor, and it is set only on insert, since the update
                                // call has no flag argument.
                                abstractDBAdapter.insertAuthorRow(writerID, absID, writerType, writerSalutation, writerFirstName, writerMiddlename, writerLastName,
                                        writerType.equals(presentingAuthor) ? "1" : "0");
                            } else {
                                abstractDBAdapter.updateAuthorRow(authorStatus, writerID, absID, writerType, writerSalutation, writerFirstName, writerMiddlename, writerLastName);
                            }

                            // Each author lands in at most one of the three name lists, chosen by
                            // type. Unlike the other abstract branch, a main author is never also
                            // listed as presenting here.
                            switch (writerType) {
                                case mainAuthor:
                                    absMainAuthor += writerFullName + ", ";
                                    break;
                                case coAuthor:
                                    absCoAuthor += writerFullName + ", ";
                                    break;
                                case presentingAuthor:
                                    absPresentingAuthor += writerFullName + ", ";
                                    break;
                            }

                            try {
                                JSONArray institutionArray = authorJSONArray.getJSONObject(j).getJSONArray("institutions");
                                for (int k = 0; k < institutionArray.length(); k++) {
                                    String insID = institutionArray.getJSONObject(k).getString("id");
                                    String insName = institutionArray.getJSONObject(k).getString("name");
                                    String insDepartment = institutionArray.getJSONObject(k).getString("department");
                                    String insCity = institutionArray.getJSONObject(k).getString("city");
                                    String insCountry = institutionArray.getJSONObject(k).getString("country");

                                    // Institutions are upserted by their own id, so one shared by
                                    // several authors ends up as one row updated several times.
                                    long institutionStatus = checkInstitution2(abstractDBAdapter, insID);
                                    if (institutionStatus == -1L) {
                                        abstractDBAdapter.insertInstitutionRow(insID, insName, insDepartment, insCity, insCountry);
                                    } else {
                                        abstractDBAdapter.updateInstitutionRow(institutionStatus, insID, insName, insDepartment, insCity, insCountry);
                                    }

                                    // A relation matches only when abstract, author and
                                    // institution ids all agree, so each distinct triple gets its
                                    // own row.
                                    long absInsStatus = checkAbstractInstitution2(abstractDBAdapter, absID, writerID, insID);
                                    if (absInsStatus == -1L) {
                                        abstractDBAdapter.insertAbsInsRow(absID, writerID, insID);
                                    } else {
                                        abstractDBAdapter.updateAbsIntRow(absInsStatus, absID, writerID, insID);
                                    }
                                }
                            } catch (JSONException e) {
                                // an author without readable institutions keeps the rest of its data
                            }
                        }

                        // These trims drop the trailing ", " from each list. They sit inside the
                        // author try, so they run only when the whole author array was read.
                        if (absMainAuthor.length() > 0) {
                            absMainAuthor = absMainAuthor.substring(0, absMainAuthor.length() - 2);
                        }
                        if (absCoAuthor.length() > 0) {
                            absCoAuthor = absCoAuthor.substring(0, absCoAuthor.length() - 2);
                        }
                        if (absPresentingAuthor.length() > 0) {
                            absPresentingAuthor = absPresentingAuthor.substring(0, absPresentingAuthor.length() - 2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONArray contentJSONArray = abstractData.getJSONObject(i).getJSONArray("abstract_content");
                        for (int j = 0; j < contentJSONArray.length(); j++) {
                            // Sections are keyed by "section_id" here, unlike the
                            // "section_content_id" key used in the other abstract branch.
                            String contentID = contentJSONArray.getJSONObject(j).getString("section_id");
                            String contentTitle = contentJSONArray.getJSONObject(j).getString("section_title");
                            String contentIsRequired = contentJSONArray.getJSONObject(j).getString("section_is_required");
                            String contentValue = contentJSONArray.getJSONObject(j).getString("section_content_value");

                            long customStatus = checkCustomField2(abstractDBAdapter, contentID);
                            if (customStatus == -1L) {
                                abstractDBAdapter.insertAbstractCustomRow(contentID, absID, contentIsRequired, contentTitle, contentValue);
                            } else {
                                abstractDBAdapter.updateAbstractCustomRow(customStatus, contentID, absID, contentIsRequired, contentTitle, contentValue);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The abstract row is written last, so it carries the name lists built above.
                    // It is matched by abstract id alone.
                    long abstractStatus = checkAbstract2(abstractDBAdapter, absID);
                    if (abstractStatus == -1L) {
                        abstractDBAdapter.insertAbstractRow(absID, absTitle, absTopicID, absTopic, absThemeID, absTheme, absType, absKeywords,
                                absMainAuthor, absCoAuthor, absPresentingAuthor, eventID, absStartTime, absEndTime, absVenue, absCode,
                                absPresentEquipment, absAttachment);
                    } else {
                        abstractDBAdapter.updateAbstractRow(abstractStatus, absID, absTitle, absTopicID, absTopic, absThemeID, absTheme, absType,
                                absKeywords, absMainAuthor, absCoAuthor, absPresentingAuthor, eventID, absStartTime, absEndTime, absVenue, absCode,
                                absPresentEquipment, absAttachment);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is closed before the broadcast, whether or not parsing succeeded.
        abstractDBAdapter.close();

        Intent intentResult = new Intent(Constants.BROADCAST_ACTION_STORE_ABSTRACT_INFO);
        intentResult.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);
    }

    /**
     * Stores the attendee's itinerary as one row of JSON text. When the attendee had no itinerary
     * rows before, it also expands the modules into per-item rows through storeMyItinerary.
     */
    private void storeItineraryInfo(Intent intent, Context context) {
        String itineraryInfo = LocalVariable.itineraryInfo;
        String attendeeID = intent.getStringExtra("com.quaverix.event.selectedAttendeeId");
        String eventID = intent.getStringExtra("com.quaverix.event.selectedEventId");

        ItineraryDBAdapter itineraryDBAdapter = new ItineraryDBAdapter(context);
        itineraryDBAdapter.open();

        Cursor itinerary_row = itineraryDBAdapter.getAllItineraryRows();
        // This per-attendee cursor is used only for its row count, which decides whether the
        // modules are expanded below.
        Cursor itinerary_row_by_att_id = itineraryDBAdapter.getItineraryByAttendeeId(attendeeID);

        boolean isEmpty = false;

        long status;

        // getCount of 0 means this attendee has no stored itinerary yet, and only that case fills
        // the item table.
        if (itinerary_row_by_att_id.getCount() <= 0){
            isEmpty = true;
        }

        requestResult = "store_success";

        try {
            JSONObject itinerary_json = new JSONObject(itineraryInfo);
            JSONObject itinerary_json_data = itinerary_json.getJSONObject("data");

            // Both ids are required. A missing one ends parsing through the outer catch before any
            // row is written.
            String itineraryID = itinerary_json_data.getString("event_attendee_itinerary_id");
            String itineraryAttendeeID = itinerary_json_data.getString("event_attendee_id");

            String itineraryModule = "";
            try {
                // The modules array is stored as its JSON text. A missing array leaves it as an
                // empty string and skips the item expansion.
                itineraryModule = itinerary_json_data.getJSONArray("modules").toString();
                if (isEmpty) {
                    // The item rows are keyed by the event_attendee_id from the response, not by
                    // the intent's attendee id used in the count above.
                    storeMyItinerary(context, itineraryModule, itineraryAttendeeID);
                }
            } catch (JSONException e){
                e.printStackTrace();
            }

            String itineraryAgenda = "";
            try {
                // The full agenda list is also stored as JSON text, and it is empty when absent.
                itineraryAgenda = itinerary_json_data.getJSONArray("full_agenda_list").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // checkItinerary compares the itinerary id with column 1. -1 inserts a row, and any
            // other value updates that row id.
            status = checkItinerary(itinerary_row, itineraryID);

            if (status == -1L) {
                itineraryDBAdapter.insertItineraryRow(itineraryID, itineraryAttendeeID, itineraryModule, itineraryAgenda);
            } else {
                itineraryDBAdapter.updateItineraryRow(status, itineraryID, itineraryAttendeeID, itineraryModule, itineraryAgenda);
            }
        } catch (JSONException e){
            e.printStackTrace();
        }

        // The all-rows cursor is closed along with the adapter before the broadcast.
        itinerary_row.close();
        itineraryDBAdapter.close();

        Intent intentResult = new Intent(Constants.BROADCAST_ACTION_STORE_ITINERARY_INFO);
        intentResult.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);
    }

    /**
     * Writes one row per item of each module in the itinerary JSON. The item's id field depends on
     * the module id, and each item is upserted against a cursor of all item rows.
     */
    private void storeMyItinerary(Context context, String itineraryModule, String attendeeItineraryID) {

        String moduleName, moduleID, itemID, itemJSON;
        MyItineraryDBAdapter myItineraryDBAdapter = new MyItineraryDBAdapter(context);
        long status;
        myItineraryDBAdapter.open();

        Cursor myItineraryCursor = myItineraryDBAdapter.getAllMyItineraryRows();

        try {
            JSONArray modules = new JSONArray(itineraryModule);
            for (int i = 0; i < modules.length(); i++) {
                moduleName = modules.getJSONObject(i).getString("module_name");
                moduleID = modules.getJSONObject(i).getString("module_id");

                JSONArray items = modules.getJSONObject(i).getJSONArray("item");
                for (int j = 0; j < items.length(); j++) {
                    itemID = "";
                    itemJSON = "";

                    // The module id picks which key names the item: for example module "2" uses
                    // "session_id" and module "4" uses "event_package_item_id". Any other module
                    // id keeps the empty strings set above, and the row is still looked up and
                    // written with them.
                    switch (moduleID) {
                        case "1": {
                            JSONObject exhibitor = items.getJSONObject(j);
                            itemID = exhibitor.getString("id");
                            itemJSON = exhibitor.toString();
                            break;
                        }
                        case "2": {
                            JSONObject agenda = items.getJSONObject(j);
                            itemID = agenda.getString("session_id");
                            itemJSON = agenda.toString();
                            break;
                        }
                        case "3": {
                            JSONObject speaker = items.getJSONObject(j);
                            itemID = speaker.getString("id");
                            itemJSON = speaker.toString();
                            break;
                        }
                        case "4": {
                            JSONObject accommodation = items.getJSONObject(j);
                            itemID = accommodation.getString("event_package_item_id");
                            itemJSON = accommodation.toString();
                            break;
                        }
                        case "5": {
                            JSONObject roomBlock = items.getJSONObject(j);
                            itemID = roomBlock.getString("room_block_item_id");
                            itemJSON = roomBlock.toString();
                            break;
                        }
                        case "6": {
                            JSONObject meeting = items.getJSONObject(j);
                            itemID = meeting.getString("id");
                            itemJSON = meeting.toString();
                            break;
                        }
                        case "7": {
                            JSONObject workshop = items.getJSONObject(j);
                            itemID = workshop.getString("agenda_id");
                            itemJSON = workshop.toString();
                            break;
                        }
                        // Module "10" nests its id one level down, inside
                        // "EventBusinessMatchingSelection".
                        case "10": {
                            JSONObject businessMatching = items.getJSONObject(j);
                            itemID = businessMatching.getJSONObject("EventBusinessMatchingSelection").getString("id");
                            itemJSON = businessMatching.toString();
                            break;
                        }
                    }

                    // An item matches only when the attendee itinerary id, item id and module id
                    // all agree, since the same item id can appear under different modules.
                    status = checkMyItinerary(myItineraryCursor, attendeeItineraryID, itemID, moduleID);

                    if (status == -1L) {
                        myItineraryDBAdapter.insertMyItineraryRow(attendeeItineraryID, itemID, moduleName, moduleID, itemJSON);
                    } else {
                        myItineraryDBAdapter.updateMyItineraryRow(status, attendeeItineraryID, itemID, moduleName, moduleID, itemJSON);
                    }
                }
            }
        } catch (JSONException e) {
            // A parse error stops the remaining modules and items. Rows written before it stay.
            e.printStackTrace();
        }

        myItineraryCursor.close();
        myItineraryDBAdapter.close();
    }

    /**
     * Replaces the stored polls of one event with those in the response. Each poll is matched by
     * its id against a cursor of all poll rows.
     */
    private void storePollingInfo(Intent intent, Context context){
        PollingDBAdapter pollingDBAdapter = new PollingDBAdapter(context);
        pollingDBAdapter.open();

        String pollingInfo = LocalVariable.pollingInfo;
        String eventID = intent.getStringExtra("com.quaverix.event.selectedEventId");
        requestResult = "store_success";

        // The event's polls are deleted first, so a poll missing from this response is no longer
        // stored.
        pollingDBAdapter.deletePollingByEventId(eventID);

        Cursor polling_row = pollingDBAdapter.getAllPolling();
        try {
            JSONObject polling_obj = new JSONObject(pollingInfo);
            String responseCode = polling_obj.getString("code");
            if(responseCode.equals("200")){
                JSONArray polling_data = polling_obj.getJSONArray("data");
                for (int i = 0; i < polling_data.length(); i++){
                    // checkPolling compares column 1 with the poll id. -1 leads to an insert, and
                    // any other value is the row id to update.
                    long status = checkPolling(polling_row, polling_data.getJSONObject(i).getString("id"));
                    if (status == -1) {
                        pollingDBAdapter.insertPollingEventRow(polling_data.getJSONObject(i).getString("id"), polling_data.getJSONObject(i).getString("title"), polling_data.getJSONObject(i).getString("is_visible"), polling_data.getJSONObject(i).getString("status"), eventID, polling_data.getJSONObject(i).getString("order"), polling_data.getJSONObject(i).getString("access_code"));
                    } else {
                        pollingDBAdapter.updatePollingRow(status, polling_data.getJSONObject(i).getString("id"), polling_data.getJSONObject(i).getString("title"), polling_data.getJSONObject(i).getString("is_visible"), polling_data.getJSONObject(i).getString("status"), eventID, polling_data.getJSONObject(i).getString("order"), polling_data.getJSONObject(i).getString("access_code"));
                    }
                }
            } else {
                // A response code other than "200" stores nothing and reports failure. The event's
                // polls have already been deleted by then.
                requestResult = "store_failed";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            requestResult = "store_failed";
        }
        polling_row.close();
        pollingDBAdapter.close();

        Intent intentResult = new Intent(Constants.BROADCAST_ACTION_STORE_POLLING_INFO);
        intentResult.putExtra(Constants.STORAGE_RESULT,requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);
    }

    /**
     * Stores the attendee's itinerary in five sections: agendas, sessions, abstracts, business
     * matching and social matching. Each section has its own try, so a bad section skips only its
     * remaining entries and the others are still stored. Every row is matched by attendee id plus
     * the entry's id, and it is updated when found and inserted otherwise.
     */
    private void storeItineraryInfo2(Intent intent, Context context) {
        String eventID = intent.getStringExtra("com.quaverix.event.selectedEventId");
        String attendeeID = intent.getStringExtra("com.quaverix.event.selectedAttendeeId");
        requestResult = "store_success";

        String itineraryInfo = LocalVariable.itineraryInfo;

        ItineraryDBAdapter2 itineraryDBAdapter2 = new ItineraryDBAdapter2(context);
        itineraryDBAdapter2.open();

        try {
            JSONObject itineraryObj = new JSONObject(itineraryInfo);
            String responseCode = itineraryObj.getString("code");
            if(responseCode.equals("200")){

                JSONObject itineraryData = itineraryObj.getJSONObject("data");
                String itineraryID = itineraryData.getString("itinerary_id");

                // There is one itinerary row per attendee. An existing row is updated with the new
                // itinerary id rather than a second row being added.
                Cursor itineraryCursor = itineraryDBAdapter2.getItineraryByAttendeeId(attendeeID);

                if (itineraryCursor.moveToFirst()){
                    itineraryDBAdapter2.updateItineraryRow(itineraryCursor.getLong(0), itineraryID, attendeeID);
                } else {
                    itineraryDBAdapter2.insertItineraryRow(itineraryID, attendeeID);
                }
                itineraryCursor.close();

                // The agendas come from "agendas", and each entry wraps its fields in an
                // "EventAgenda" object.
                try {
                    JSONArray agendaList = itineraryData.getJSONArray("agendas");
                    for (int i = 0; i < agendaList.length(); i++) {
                        JSONObject agenda = agendaList.getJSONObject(i).getJSONObject("EventAgenda");
                        String agendaID = agenda.getString("id");
                        String agendaName = agenda.getString("name_on_form");
                        String agendaStartDateTime = agenda.getString("start_date_time");
                        String agendaEndDateTime = agenda.getString("end_date_time");
                        String agendaLocation = agenda.getString("location");

                        // The same cursor variable is reused for each lookup, and each lookup is
                        // closed at the end of its iteration.
                        itineraryCursor = itineraryDBAdapter2.getAgendaByAttendeeIdAgendaId(attendeeID, agendaID);
                        if (itineraryCursor.moveToFirst()) {
                            itineraryDBAdapter2.updateAgendaRow(itineraryCursor.getLong(0), agendaID, eventID, agendaName, agendaStartDateTime, agendaEndDateTime, agendaLocation, attendeeID);
                        } else {
                            itineraryDBAdapter2.insertAgendaRow(agendaID, eventID, agendaName, agendaStartDateTime, agendaEndDateTime, agendaLocation, attendeeID);
                        }
                        itineraryCursor.close();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Sessions carry their agenda id and the intent's event id, so they can be
                    // grouped under agendas.
                    JSONArray sessionList = itineraryData.getJSONArray("sessions");
                    for (int i = 0; i < sessionList.length(); i++) {
                        JSONObject session = sessionList.getJSONObject(i).getJSONObject("EventAgendaSession");
                        String sessionID = session.getString("id");
                        String agendaID = session.getString("event_agenda_id");
                        String sessionTitle = session.getString("title");
                        String sessionStartDateTime = session.getString("start_date_time");
                        String sessionEndDateTime = session.getString("end_date_time");
                        String sessionVenue = session.getString("venue");

                        itineraryCursor = itineraryDBAdapter2.getSessionByAttendeeIdSessionId(attendeeID, sessionID);
                        if (itineraryCursor.moveToFirst()) {
                            itineraryDBAdapter2.updateSessionRow(itineraryCursor.getLong(1), sessionID, agendaID, eventID, sessionTitle, sessionStartDateTime, sessionEndDateTime, sessionVenue, attendeeID);
                        } else {
                            itineraryDBAdapter2.insertSessionRow(sessionID, agendaID, eventID, sessionTitle, sessionStartDateTime, sessionEndDateTime, sessionVenue, attendeeID);
                        }
                        itineraryCursor.close();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONArray abstractList = itineraryData.getJSONArray("abstracts");
                    for (int i = 0; i < abstractList.length(); i++) {
                        // An abstract entry combines two objects: identity from
                        // "EventAttendeeAbstract" and venue and times from
                        // "EventAttendeeAbstractsSchedule".
                        JSONObject abstractSchedule = abstractList.getJSONObject(i).getJSONObject("EventAttendeeAbstractsSchedule");
                        JSONObject abstracts = abstractList.getJSONObject(i).getJSONObject("EventAttendeeAbstract");
                        String abstractsID = abstracts.getString("id");
                        String abstractsCode = abstracts.getString("code");
                        String abstractsTitle = abstracts.getString("title");
                        String abstractsVenue = abstractSchedule.getString("venue");
                        String abstractsStartDateTIme = abstractSchedule.getString("start_date_time");
                        String abstractsEndDateTime = abstractSchedule.getString("end_date_time");

                        itineraryCursor = itineraryDBAdapter2.getAbstractByAttendeeIdAbstractId(attendeeID, abstractsID);
                        if (itineraryCursor.moveToFirst()) {
                            itineraryDBAdapter2.updateAbstractRow(itineraryCursor.getLong(0), abstractsID, abstractsCode, abstractsTitle, abstractsStartDateTIme, abstractsEndDateTime, abstractsVenue, attendeeID);
                        } else {
                            itineraryDBAdapter2.insertAbstractRow(abstractsID, abstractsCode, abstractsTitle, abstractsStartDateTIme, abstractsEndDateTime, abstractsVenue, attendeeID);
                        }
                        itineraryCursor.close();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Each matchmaking entry needs all four objects. A missing one ends this
                    // section through its catch, and the social matching section still runs.
                    JSONArray matchingList = itineraryData.getJSONArray("matchmaking");
                    for (int i = 0; i < matchingList.length(); i++) {
                        JSONObject match = matchingList.getJSONObject(i).getJSONObject("EventAttendeeScheduleToMeetEventAttendee");
                        JSONObject receiver = matchingList.getJSONObject(i).getJSONObject("Requestor");
                        JSONObject requestor = matchingList.getJSONObject(i).getJSONObject("Receiver");
                        JSONObject schedule = matchingList.getJSONObject(i).getJSONObject("MatchingSchedule");

                        String matchingID = match.getString("id");
                        String receiverID = match.getString("attendee_a");
                        String receiverName = LocalUtil.getFullName(receiver.getString("salutation"), receiver.getString("first_name"), receiver.getString("middle_name"), receiver.getString("last_name"));
                        String receiverCompanyName = receiver.getString("company_name");
                        String receiverPosition = receiver.getString("position");
                        String receiverImage = receiver.getString("photo");

                        String requestorID = match.getString("attendee_b");
                        String requestorName = LocalUtil.getFullName(requestor.getString("salutation"), requestor.getString("first_name"), requestor.getString("middle_name"), requestor.getString("last_name"));
                        String requestorCompanyName = requestor.getString("company_name");
                        String requestorPosition = requestor.getString("position");
                        String requestorImage = requestor.getString("photo");

                        String scheduleID = match.getString("event_business_matching_schedule_id");
                        String matchingDate = schedule.getString("date");
                        String matchingStartTime = schedule.getString("start_time");
                        String matchingEndTime = schedule.getString("end_time");
                        String matchingScheduleStatus = schedule.getString("status");
                        String matchingType = match.getString("type");
                        String matchingStatus = match.getString("status");


                        itineraryCursor = itineraryDBAdapter2.getMatchingByAttendeeIdMatchingId(attendeeID, matchingID);
                        if (itineraryCursor.moveToFirst()) {
                            itineraryDBAdapter2.updateMatchingRow(itineraryCursor.getLong(0), matchingID, receiverID, receiverName, requestorID, requestorName, scheduleID, matchingDate, matchingStartTime, matchingEndTime, matchingType, matchingStatus, attendeeID, matchingScheduleStatus, receiverCompanyName, receiverPosition, receiverImage, requestorCompanyName, requestorPosition, requestorImage);
                        } else {
                            itineraryDBAdapter2.insertMatchingRow(matchingID, receiverID, receiverName, requestorID, requestorName, scheduleID, matchingDate, matchingStartTime, matchingEndTime, matchingType, matchingStatus, attendeeID, matchingScheduleStatus, receiverCompanyName, receiverPosition, receiverImage, requestorCompanyName, requestorPosition, requestorImage);
                        }
                        itineraryCursor.close();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONArray socialMatchingList = itineraryData.getJSONArray("social_matching");
                    for (int i = 0; i < socialMatchingList.length(); i++) {
                        JSONObject socialMatch = socialMatchingList.getJSONObject(i).getJSONObject("EventAttendeeRequestToMeetEventAttendee");
                        JSONObject receiver = socialMatchingList.getJSONObject(i).getJSONObject("Requestor");
                        JSONObject requestor = socialMatchingList.getJSONObject(i).getJSONObject("Receiver");
                        JSONObject schedule = socialMatchingList.getJSONObject(i).getJSONObject("MatchingSchedule");

                        String receiverCountryName = "";
                        try {
                            // Country names are optional. A missing country object leaves an empty
                            // string instead of failing the entry.
                            receiverCountryName = socialMatchingList.getJSONObject(i).getJSONObject("ReceiverCountry").getString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String requestorCountryName = "";
                        try {
                            requestorCountryName = socialMatchingList.getJSONObject(i).getJSONObject("RequestorCountry").getString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String matchingID = socialMatch.getString("id");
                        String receiverID = socialMatch.getString("requestor");
                        String receiverName = LocalUtil.getFullName(receiver.getString("salutation"), receiver.getString("first_name"), receiver.getString("middle_name"), receiver.getString("last_name"));
                        String receiverCompanyName = receiver.getString("company_name");
                        String receiverPosition = receiver.getString("position");
                        String receiverImage = receiver.getString("photo");
                        String receiverMessage = socialMatch.getString("requestor_msg");
                        String requestorID = socialMatch.getString("receiver");
                        String requestorName = LocalUtil.getFullName(requestor.getString("salutation"), requestor.getString("first_name"), requestor.getString("middle_name"), requestor.getString("last_name"));
                        String requestorCompanyName = requestor.getString("company_name");
                        String requestorPosition = requestor.getString("position");
                        String requestorImage = requestor.getString("photo");
                        String scheduleID = schedule.getString("id");

                        //get date from slot_date_time
                        String matchingDate = schedule.getString("slot_date_time").substring(0, 10);

                        // The date above keeps the first ten characters of slot_date_time, so
                        // "YYYY-MM-DD hh:mm:ss" gives "YYYY-MM-DD". A value shorter than ten
                        // characters throws StringIndexOutOfBoundsException, which no
                        // JSONException catch here handles. The start time stores the whole value.
                        String matchingStartTime = schedule.getString("slot_date_time");
                        String matchingStatus = socialMatch.getString("status");
                        String matchingDateTime = socialMatch.getString("request_date_time");

                        itineraryCursor = itineraryDBAdapter2.getSocialMatchingByAttendeeIdSocialMatchingId(attendeeID, matchingID);
                        if (itineraryCursor.moveToFirst()) {
                            // First and last names are also passed separately from the combined
                            // full name.
                            itineraryDBAdapter2.updateSocialMatchingRow(itineraryCursor.getLong(0), matchingID, receiverID, receiverName, requestorID, requestorName, scheduleID, matchingDate, matchingStartTime, attendeeID, matchingStatus, receiverCompanyName, receiverPosition, receiverImage, receiverMessage, requestorCompanyName, requestorPosition, requestorImage, receiver.getString("first_name"), receiver.getString("last_name"), receiverCountryName, requestorCountryName);
                        } else {
                            itineraryDBAdapter2.insertSocialMatchingRow(matchingID, receiverID, receiverName, requestorID, requestorName, scheduleID, matchingDate, matchingStartTime, attendeeID, matchingStatus, receiverCompanyName, receiverPosition, receiverImage, receiverMessage, requestorCompanyName, requestorPosition, requestorImage, receiver.getString("first_name"), receiver.getString("last_name"), receiverCountryName, requestorCountryName);
                        }
                        itineraryCursor.close();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A code other than "200" skips every section and reports failure, and nothing is
                // written for the attendee.
                requestResult = "store_failed";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            requestResult = "store_failed";
        }
        itineraryDBAdapter2.close();

        Intent intentResult = new Intent(Constants.BROADCAST_ACTION_STORE_ITINERARY_INFO);
        intentResult.putExtra(Constants.STORAGE_RESULT,requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);
    }

    /**
     * Stores match-making attendees, appointments and time slots for one event. Attendees and each
     * appointment or slot entry are upserted one at a time, with per-entry try blocks so a
     * malformed entry is skipped.
     */
    private void storeMatchMakingInfo(Intent intent, Context context){
        MatchAttendeeDBAdapter matchingDBAdapter = new MatchAttendeeDBAdapter(context);
        matchingDBAdapter.open();

        String matchMakingInfo = LocalVariable.matchMakingInfo;
        String eventID = intent.getStringExtra("com.quaverix.event.selectedEventId");
        requestResult = "store_success";

        Cursor matchingCursor = matchingDBAdapter.getMatchAttendeeRowByEventId(eventID);

        try {
            JSONObject matching_json = new JSONObject(matchMakingInfo);
            String responseCode = matching_json.getString("code");
            if(responseCode.equals("200")){
                JSONObject matching_json_data = matching_json.getJSONObject("data");
                JSONArray attendee_list = matching_json_data.getJSONArray("event_attendees");
                for (int i = 0; i < attendee_list.length(); i++) {
                    // Each attendee has its own try, so one missing field skips only that
                    // attendee.
                    try {
                        JSONObject attendee = attendee_list.getJSONObject(i);
                        String attendeeID = attendee.getString("id");
                        String attendeeSalutation = attendee.getString("salutation");
                        String attendeeFirstName = attendee.getString("first_name");
                        String attendeeMiddleName = attendee.getString("middle_name");
                        String attendeeLastName = attendee.getString("last_name");
                        String attendeeCompanyName = attendee.getString("company_name");
                        String attendeePosition = attendee.getString("position");
                        String attendeeEmail = attendee.getString("email");
                        String attendeeWorkNumber = attendee.getString("work_number");
                        String attendeeMobileNumber = attendee.getString("mobile_number");
                        String attendeeAllowRequest = attendee.getString("receive_request_in_social_matching");
                        String attendeePhoto = attendee.getString("photo");

                        // Attendees are matched by attendee id alone. An attendee seen under
                        // another event is updated and takes this event's id.
                        Cursor cursor = matchingDBAdapter.getMatchAttendeeRowByAttendeeId(attendee.getString("id"));

                        if (cursor.moveToFirst()){
                            matchingDBAdapter.updateMatchAttendeeRow(cursor.getLong(0),attendeeID,eventID,attendeeSalutation
                                    ,attendeeFirstName,attendeeMiddleName,attendeeLastName,attendeeCompanyName
                                    ,attendeePosition,attendeeEmail,attendeeWorkNumber,attendeeMobileNumber,attendeeAllowRequest
                                    ,attendeePhoto);
                        } else {
                            matchingDBAdapter.insertMatchAttendeeRow(attendee.getString("id"),eventID,attendee.getString("salutation")
                                    ,attendee.getString("first_name"),attendee.getString("middle_name"),attendee.getString("last_name")
                                    ,attendee.getString("company_name"),attendee.getString("position"),attendee.getString("email")
                                    ,attendee.getString("work_number"),attendee.getString("mobile_number"),attendee.getString("receive_request_in_social_matching")
                                    ,attendee.getString("photo"));
                        }

                        cursor.close();
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                // The "requestor" array itself is required. If it is missing, the outer catch
                // marks failure and the receiver and schedule arrays are not processed, while
                // attendees already written stay.
                JSONArray br = matching_json_data.getJSONArray("requestor");
                for (int j = 0; j < br.length(); j++) {
                    try {
                        Cursor cursor = null;
                        JSONObject requestor = br.getJSONObject(j);
                        cursor = matchingDBAdapter.getMatchAppointmentRowByAppointmentId(requestor.getString("id"));

                        if (cursor.moveToFirst()){
                            // Entries from the requestor array store attendee_b and the role
                            // "requester". Those from the receiver array store attendee_a and the
                            // role "receiver".
                            matchingDBAdapter.updateMatchAppointmentRow(cursor.getLong(0)
                                    ,requestor.getString("id"),requestor.getString("attendee_b"),requestor.getString("type")
                                    ,requestor.getString("status"),requestor.getString("event_business_matching_schedule_id")
                                    ,"requester");
                        } else  {
                            matchingDBAdapter.insertMatchAppointmentRow(requestor.getString("id"),requestor.getString("attendee_b")
                                    ,requestor.getString("type"),requestor.getString("status"),requestor.getString("event_business_matching_schedule_id")
                                    ,"requester");
                        }

                        cursor.close();

                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                }

                // Appointments from both arrays share one table keyed by appointment id, so an id
                // present in both arrays is updated again with the receiver role.
                JSONArray br2 = matching_json_data.getJSONArray("receiver");
                for (int k = 0; k < br2.length(); k++) {
                    try {
                        Cursor cursor = null;
                        JSONObject requestor = br2.getJSONObject(k);
                        cursor = matchingDBAdapter.getMatchAppointmentRowByAppointmentId(requestor.getString("id"));

                        if (cursor.moveToFirst()) {
                            matchingDBAdapter.updateMatchAppointmentRow(cursor.getLong(0)
                                    ,requestor.getString("id"),requestor.getString("attendee_a"),requestor.getString("type")
                                    ,requestor.getString("status"),requestor.getString("event_business_matching_schedule_id")
                                    ,"receiver");
                        } else  {
                            matchingDBAdapter.insertMatchAppointmentRow(requestor.getString("id"),requestor.getString("attendee_a")
                                    ,requestor.getString("type"),requestor.getString("status"),requestor.getString("event_business_matching_schedule_id")
                                    ,"receiver");
                        }

                        cursor.close();
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                // Time slots are matched by their slot id, and each slot has its own try.
                JSONArray schedule_list = matching_json_data.getJSONArray("schedule_detail");
                for (int i = 0; i < schedule_list.length(); i++){
                    try {
                        JSONObject schedule = schedule_list.getJSONObject(i);
                        Cursor timeSlotCursor = matchingDBAdapter.getMatchTimeSlotRowBySlotId(schedule.getString("id"));
                        if (timeSlotCursor.moveToFirst()){
                            matchingDBAdapter.updateMatchTimeSlotRow(timeSlotCursor.getLong(1),schedule.getString("id"),schedule.getString("event_id")
                                    ,schedule.getString("date"),schedule.getString("start_time"),schedule.getString("end_time")
                                    ,schedule.getString("description"),schedule.getString("status"));
                        } else {
                            matchingDBAdapter.insertMatchTimeSlotRow(schedule.getString("id"),schedule.getString("event_id")
                                    ,schedule.getString("date"),schedule.getString("start_time"),schedule.getString("end_time")
                                    ,schedule.getString("description"),schedule.getString("status"));
                        }

                        timeSlotCursor.close();
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            } else {
                // A code other than "200" writes nothing and reports failure.
                requestResult = "store_failed";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            requestResult = "store_failed";
        }
        matchingCursor.close();
        matchingDBAdapter.close();

        Intent intentResult = new Intent(Constants.BROADCAST_ACTION_STORE_MATCH_MAKING_ATTENDEES_INFO);
        intentResult.putExtra(Constants.STORAGE_RESULT,requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);
    }

    /**
     * Each check helper scans the cursor from moveToFirst, so wherever an earlier call left the
     * position does not matter. It returns column 0 of the first row whose column 1 equals the
     * booth id, and -1 otherwise, including for an empty cursor. The cursor is left on the matched
     * row.
     */
    private int checkBooth(Cursor cursor, String BoothID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(BoothID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Scans every row and returns the int row id from column 0 of the first row whose column 1
     * equals the itinerary id. It returns -1 when none match, and -1 is the insert signal to
     * callers. Being public and static, it works on any cursor with that column layout.
     */
    public static int checkItinerary(Cursor cursor, String ItineraryID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(ItineraryID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * A row matches only when column 1 holds the attendee itinerary id, column 2 the item id and
     * column 4 the module id. Column 3 is not compared.
     */
    private int checkMyItinerary(Cursor cursor, String attendeeItineraryID, String myItineraryID, String moduleID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(attendeeItineraryID) && cursor.getString(2).equals(myItineraryID) && cursor.getString(4).equals(moduleID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Asks the adapter for the author by id and returns column 0 of the first result, or -1 when
     * the query is empty. The cursor is closed before returning.
     */
    private long checkAuthor2(AbstractDBAdapter abstractDBAdapter, String authorID){
        Cursor authorCursor = abstractDBAdapter.getAuthorByAuthorId(authorID);

        long result = authorCursor.moveToFirst() ? authorCursor.getLong(0) : -1;
        authorCursor.close();
        return result;
    }

    /**
     * This is the same query-based pattern as checkAuthor2, for an abstract id. The result is a
     * long, so large row ids are not cut to int.
     */
    private long checkAbstract2(AbstractDBAdapter abstractDBAdapter, String abstractID){
        Cursor abstractCursor = abstractDBAdapter.getAbstractByAbstractId(abstractID);

        long result = abstractCursor.moveToFirst() ? abstractCursor.getLong(0) : -1;
        abstractCursor.close();
        return result;
    }

    /**
     * Looks up a content section by id, returning its row id or -1, and always closes the query
     * cursor.
     */
    private long checkCustomField2(AbstractDBAdapter abstractDBAdapter, String customID){
        Cursor abstractCustomCursor = abstractDBAdapter.getAbstractCustomByCustomId(customID);

        long result = abstractCustomCursor.moveToFirst() ? abstractCustomCursor.getLong(0) : -1;
        abstractCustomCursor.close();
        return result;
    }

    /**
     * Looks up an institution by id. -1 tells storeAbstractInfo2 to insert, and any other value is
     * the row it updates.
     */
    private long checkInstitution2(AbstractDBAdapter abstractDBAdapter, String institutionID){
        Cursor institutionCursor = abstractDBAdapter.getInstitutionById(institutionID);

        long result = institutionCursor.moveToFirst() ? institutionCursor.getLong(0) : -1;
        institutionCursor.close();
        return result;
    }

    /**
     * Matches a relation only on all three ids together, returning the first row id found or -1.
     */
    private long checkAbstractInstitution2(AbstractDBAdapter abstractDBAdapter, String absID, String authorID, String institutionID){
        Cursor absInsCursor = abstractDBAdapter.getAbsInsByAbstractAuthorInstitutionId(absID, authorID, institutionID);

        long result = absInsCursor.moveToFirst() ? absInsCursor.getLong(0) : -1;
        absInsCursor.close();
        return result;
    }

    /**
     * This cursor-scan counterpart of checkAuthor2 returns column 0 of the first row whose column
     * 1 equals the author id, or -1.
     */
    private int checkAuthor(Cursor cursor, String authorID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(authorID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Returns the row id of the first row whose column 1 holds the abstract id, or -1 after a full
     * scan without a match.
     */
    private int checkAbstract(Cursor cursor, String abstractID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(abstractID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Scans for a content id in column 1 and returns that row's column 0, or -1 when absent or
     * when the cursor is empty.
     */
    private int checkCustomField(Cursor cursor, String contentID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(contentID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Scans for an institution id in column 1. The parameter is named contentID, but it is
     * compared as the institution id.
     */
    private int checkInstitution(Cursor cursor, String contentID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(contentID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Matches on three columns at once: abstract id in column 1, author id in column 2 and
     * institution id in column 3.
     */
    private int checkAbstractInstitution(Cursor cursor, String absID, String authorID, String institutionID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(absID) && cursor.getString(2).equals(authorID) && cursor.getString(3).equals(institutionID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Returns the row id of the first row whose column 1 equals the agenda id, or -1.
     */
    private int checkAgenda(Cursor cursor, String agendaID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(agendaID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * An agenda-event row matches only when both column 1, the agenda id, and column 2, the event
     * id, agree.
     */
    private int checkAgendaEvent(Cursor cursor, String agendaID, String eventID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(agendaID) && cursor.getString(2).equals(eventID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Scans column 1 for the session id and returns that row's column 0, or -1.
     */
    private int checkSession(Cursor cursor, String sessionID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(sessionID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Matches on session id in column 1 and agenda id in column 2, so the same session under
     * another agenda is a different row.
     */
    private int checkSessionAgendaEvent(Cursor cursor, String sessionID, String agendaID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(sessionID) && cursor.getString(2).equals(agendaID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Compares column 1 as a long with the numeric speaker id, so the stored id must be readable
     * as an integer for a match.
     */
    private int checkSpeaker(Cursor cursor, long userID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getLong(1) == userID){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Matches when column 1 equals the numeric speaker id and column 2 equals the event id. The
     * numeric test runs first, so the string comparison is skipped for other speakers.
     */
    private int checkSpeakerEvent(Cursor cursor, long userID, String eventID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getLong(1) == userID && cursor.getString(2).equals(eventID) ){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * The speaker branch uses this helper against the full session cursor, comparing column 1 with
     * the session id.
     */
    private int checkSessionSpeakerSession(Cursor cursor, String sessionID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(sessionID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Column 2 holds the speaker id as a long and column 1 the session id, and both must match.
     */
    private int checkSessionSpeaker(Cursor cursor, String sessionID, long userID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getLong(2) == userID && cursor.getString(1).equals(sessionID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Returns the row id whose column 1 equals the exhibitor id, or -1.
     */
    private int checkExhibitor(Cursor cursor, String exhibitorID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(exhibitorID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Matches an exhibitor-event row on exhibitor id in column 1 and event id in column 2.
     */
    private int checkExhibitorEvent(Cursor cursor, String exhibitorID, String eventID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(exhibitorID) && cursor.getString(2).equals(eventID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * The file id is compared with column 2, not column 1, because speaker file rows keep another
     * value in column 1.
     */
    private int checkSpeakerFile(Cursor cursor, String fileID){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(2).equals(fileID)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Returns the row id from column 0 of the first row whose column 1 equals the poll id, or -1.
     * It is public and static like checkItinerary.
     */
    public static int checkPolling(Cursor cursor, String pollingCode){
        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(1).equals(pollingCode)){
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Joins the non-empty name parts with single spaces, treating the text "null" as empty. ("Dr",
     * "X", "", "Y") gives "Dr X Y". When the last name is missing a trailing space remains, so
     * ("", "X", "null", "") gives "X ". A null argument throws NullPointerException on its equals
     * call.
     */
    public static String getFullName(String salutation, String firstName, String middleName, String lastName) {
        String fullName = "";

        if (!salutation.equals("") && !salutation.equals("null"))
            fullName += salutation + " ";
        if (!firstName.equals("") && !firstName.equals("null"))
            fullName += firstName + " ";
        if (!middleName.equals("") && !middleName.equals("null"))
            fullName += middleName + " ";
        if (!lastName.equals("") && !lastName.equals("null"))
            fullName += lastName;

        return fullName;
    }
}
