/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.internal.Preconditions (com.estimote:sdk, served
 * only by JCenter): argument checks.
 */
package com.estimote.sdk.internal;

public class Preconditions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
