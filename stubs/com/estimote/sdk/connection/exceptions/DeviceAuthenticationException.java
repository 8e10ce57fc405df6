/*
 * Stand-in for the Estimote SDK's
 * com.estimote.sdk.connection.exceptions.DeviceAuthenticationException (com.estimote:sdk, served
 * only by JCenter): the device or the cloud refused the credentials.
 */
package com.estimote.sdk.connection.exceptions;

public class DeviceAuthenticationException extends DeviceConnectionException {
    public DeviceAuthenticationException(String message) {
        super(message);
    }
}
