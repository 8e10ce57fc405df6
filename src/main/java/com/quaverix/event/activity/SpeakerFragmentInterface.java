/*
 * One-method callback through which a selected speaker object is reported to its host.
 */
package com.quaverix.event.activity;

import com.quaverix.event.LocalVariable;

public interface SpeakerFragmentInterface {

    void submitSelectedSpeakerStatusInterface(LocalVariable.speakerObj speakerObject);
}
