/*
 * Callback contract for marking an attendee as favourite and for submitting an appointment request
 * with a date, time and note.
 */
package com.quaverix.event.activity;

import com.quaverix.event.LocalVariable;

public interface SocialMatchingInterface {

    public void submitFavoriteAttendeeInterface(LocalVariable.SocialMatchingAttendeesObj socialMatchingAttendeesObj, boolean status) ;

    public void submitAppointmentInterface(int date, int month, int year, int hour, int min, LocalVariable.SocialMatchingAttendeesObj attendee, String meetingNote);

}
