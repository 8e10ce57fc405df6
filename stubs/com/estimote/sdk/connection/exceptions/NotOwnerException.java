/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.connection.exceptions.NotOwnerException
 * (com.estimote:sdk, served only by JCenter): the device belongs to another cloud account.
 */
package com.estimote.sdk.connection.exceptions;

import com.estimote.sdk.DeviceId;

public class NotOwnerException extends DeviceConnectionException {
    public NotOwnerException(DeviceId deviceId) {
        super("Not the owner of the device");
    }
}
