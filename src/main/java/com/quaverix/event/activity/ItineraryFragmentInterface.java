/*
 * Callback that passes a social-matching choice (1 approve, 2 reject) with its entry.
 */
package com.quaverix.event.activity;

import com.quaverix.event.LocalVariable;

public interface ItineraryFragmentInterface {
        public void submitSocialMatchingStatusInterface(int selection, LocalVariable.myItineraryObj2 obj);
}
