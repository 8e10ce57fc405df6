/*
 * Callback contract through which itinerary views hand a business match rating on for submission.
 */
package com.quaverix.event.activity;

public interface MyItineraryInterface {

    public void submitItineraryBusinessMatchRating(final String userEmail, final String ratedCompanyId, final String ratedUserId , final String rating, final String ratingMessage);
}
