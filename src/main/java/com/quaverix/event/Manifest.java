/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package com.quaverix.event;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="com.quaverix.event.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.quaverix.event.permission.MAPS_RECEIVE";
    }
}
