/*
 * Declares four callbacks, taking itinerary or session objects and string ids, through which an
 * implementer is asked to start itinerary or session screens or to submit a business-matching
 * rating.
 */
package com.quaverix.event.activity;

import com.quaverix.event.LocalVariable;

public interface FragmentInterface {
    void myItineraryStartIntent(LocalVariable.myItineraryObj itinerary, String eventId);

    void fullItineraryStartIntent(LocalVariable.fullItineraryObj itinerary, String eventId);

    /**
     * The grade and the message are both passed as strings, along with both user ids and the event
     * id.
     */
    void submitItineraryBusinessMatchingRating(String userId, String notified_user_id, String mGrading, String mMsg, String eventId);

    void sessionStartIntent(LocalVariable.sessionObj session);
}
