/*
 * Static helpers for a connectivity check, soft-keyboard dismissal, name joining and
 * device-calendar writes through the CalendarContract provider. The calendar methods share one id:
 * addEventToCalender returns the new event row id, which callers pass back to
 * updateAgendaToCalender to rename the event and add, update or remove its reminder, and to
 * deleteCalendarEvent to remove the event. The class holds no state.
 */
package com.quaverix.event.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class LocalUtil {
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// A network that is still connecting counts as available; no active network gives false.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	public static void hideKeyboard(View v, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token, so any view attached to the window that holds
        // the focused input works.
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
    }

	/**
	 * The text "null" marks an absent part; for example, ("Ann", "null", "Lee", "null") gives "Ann
	 * Lee " with a trailing space, and four "null" values give an empty string. A real null
	 * argument throws NullPointerException.
	 */
	public static String getFullName(String firstName, String middleName, String lastName, String suffixName) {
		String name = "";
		if (!firstName.equals("null")) {
			name = name + firstName + " ";
		}
		if (!middleName.equals("null")) {
			name = name + middleName + " ";
		}
		if (!lastName.equals("null")) {
			name = name + lastName + " ";
		}
		if (!suffixName.equals("null")) {
			name = name + suffixName;
		}
		return name;
	}

	// below is the method add event to calender
	public static long addEventToCalender(ContentResolver cr, String eventTitle, String eventDescription, String eventLocation, int eventStatus, long startTime, long endTime, boolean addReminder, int eventReminder, boolean addAttendee) {

		String timeZone = "UTC/GMT +8:00";

		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, 1);
		values.put(Events.TITLE, eventTitle);
		values.put(Events.DESCRIPTION, eventDescription);
		values.put(Events.EVENT_LOCATION, eventLocation);
		values.put(Events.EVENT_TIMEZONE, timeZone);
		// Start and end are epoch milliseconds, as CalendarContract expects for DTSTART and DTEND.
		values.put(Events.DTSTART, startTime);
		values.put(Events.DTEND, endTime);
		values.put(Events.STATUS, eventStatus);
		// HAS_ALARM is set even when addReminder is false.
		values.put(Events.HAS_ALARM, 1);

		Uri uri = cr.insert(Events.CONTENT_URI, values);
		// The inserted row's URI ends in its new event id, which links the reminder and attendee
		// rows and is returned to the caller.
		long calID = Long.parseLong(uri.getLastPathSegment());

		// adding reminder
		if (addReminder) {
			ContentValues reminderValues = new ContentValues();
			reminderValues.put(Reminders.EVENT_ID, calID);
			// The number of minutes before the start time at which the alert fires.
			reminderValues.put(Reminders.MINUTES, eventReminder);
			reminderValues.put(Reminders.METHOD, Reminders.METHOD_ALERT);
			cr.insert(Reminders.CONTENT_URI, reminderValues);
		}

		// adding attendee
		if (addAttendee) {
			ContentValues attendee = new ContentValues();
			attendee.put(Attendees.EVENT_ID, calID);
			attendee.put(Attendees.ATTENDEE_NAME, "xxxxx");
			attendee.put(Attendees.ATTENDEE_EMAIL, "yyyy@gmail.com");
			attendee.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_NONE);
			attendee.put(Attendees.ATTENDEE_TYPE, Attendees.TYPE_NONE);
			attendee.put(Attendees.ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_NONE);
			cr.insert(Attendees.CONTENT_URI, attendee);
		}
		
		return calID;
	}

	// below is the method to delete event from what is specified
	public static void deleteCalendarEvent(long calID, Context context) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		// The event's row URI is built from the id returned by addEventToCalender, so the delete
		// removes only that event.
		Uri deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, calID);
		cr.delete(deleteUri, null, null);
	}

	// below is the method to update the agenda to the calender

	public static void updateAgendaToCalender(long calID, String eventTitle, boolean addReminder, int eventReminder, Context context) {
		ContentResolver contentResolver = context.getContentResolver();

		ContentValues values = new ContentValues();
		values.put(Events.TITLE, eventTitle);

		final Uri eventUri = ContentUris.withAppendedId(Events.CONTENT_URI, calID);
		long eventId = 0;
		// Only the title changes; time, location and status stay as they were inserted.
		contentResolver.update(eventUri, values, null, null);

		String[] projection = new String[] {Reminders._ID, Reminders.METHOD, Reminders.MINUTES};
		Cursor reminderCur = Reminders.query(contentResolver, calID, projection);
			// Stays 0 when the event has no reminder rows; with several reminders, the last row
			// read is the one updated below.
			long reminderId = 0;
			// the last reminder of the event wins
			while (reminderCur.moveToNext()) {
				reminderId = reminderCur.getLong(0);
			}

			reminderCur.close();
		// check if add reminder is checked
		if (addReminder) {
			// before we add reminder, we have to check if exist first
			if (reminderId != 0) { // there is already reminder exist, we need to update it
				final Uri updateUri = ContentUris.withAppendedId(Reminders.CONTENT_URI, reminderId);
				ContentValues reminderValues = new ContentValues();
				reminderValues.put(Reminders.MINUTES, eventReminder);
				reminderValues.put(Reminders.METHOD, Reminders.METHOD_ALERT);
				contentResolver.update(updateUri, reminderValues, null, null);
			} else { // there is no reminder exist yet, need to add new
				// The last segment of eventUri is calID itself, since withAppendedId put it there.
				eventId = Long.parseLong(eventUri.getLastPathSegment());
				ContentValues reminderValues = new ContentValues();
				reminderValues.put(Reminders.EVENT_ID, eventId);
				reminderValues.put(Reminders.MINUTES, eventReminder);
				reminderValues.put(Reminders.METHOD, Reminders.METHOD_ALERT);
				contentResolver.insert(Uri.parse("content://com.android.calendar/reminders"), reminderValues);
			}
		} else { // it means that have to delete reminder
			// Removes the reminder found above, addressed by its row id.
			contentResolver.delete(ContentUris.withAppendedId(Reminders.CONTENT_URI, reminderId), null, null);
		}

	}
}
