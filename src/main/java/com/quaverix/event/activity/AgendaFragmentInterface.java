/*
 * Callbacks the agenda list adapter uses to report a tapped agenda item or session.
 */
package com.quaverix.event.activity;

import com.quaverix.event.LocalVariable;

public interface AgendaFragmentInterface {
    void submitSelectedAgendaStatusInterface(LocalVariable.agendaObj agendaObj);

    void submitSelectedSessionAStatusInterface(LocalVariable.sessionObj sessionObj);
}
