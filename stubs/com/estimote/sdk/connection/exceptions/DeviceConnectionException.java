/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.connection.exceptions.DeviceConnectionException
 * (com.estimote:sdk, served only by JCenter): a failure while talking to a connected device.
 */
package com.estimote.sdk.connection.exceptions;

public class DeviceConnectionException extends Exception {
    public DeviceConnectionException(String message) {
        super(message);
    }

    public DeviceConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
