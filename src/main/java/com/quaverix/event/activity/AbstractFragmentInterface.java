/*
 * Declares one callback that receives an abstract object from its caller.
 */
package com.quaverix.event.activity;

import com.quaverix.event.LocalVariable;

public interface AbstractFragmentInterface {
    public void submitSelectedAbstractStatusInterface(LocalVariable.AbstractObj abstractObj);
}
