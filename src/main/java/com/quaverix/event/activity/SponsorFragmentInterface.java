/*
 * Callback taking one sponsor object; SponsorFragment implements it to log the sponsor's id.
 */
package com.quaverix.event.activity;

import com.quaverix.event.LocalVariable;

public interface SponsorFragmentInterface {
    void submitSelectedSponsorStatusInterface(LocalVariable.eventSponsorObj eventSponsorObj);
}
