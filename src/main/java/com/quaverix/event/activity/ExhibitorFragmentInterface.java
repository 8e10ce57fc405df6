/*
 * Callback through which a chosen exhibitor is reported back to its host.
 */
package com.quaverix.event.activity;

import com.quaverix.event.LocalVariable;

//ExhibitorFragment Interface
public interface ExhibitorFragmentInterface {
    void submitSelectedExhibitorStatusInterface(LocalVariable.exhibitorObj _exhibitor_obj);
}
