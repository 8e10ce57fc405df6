/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.connection.scanner.DeviceType (com.estimote:sdk,
 * served only by JCenter): the kind of an Estimote device.
 */
package com.estimote.sdk.connection.scanner;

public enum DeviceType {
    PROXIMITY_BEACON
}
