/*
 * Stand-in for the Estimote SDK's
 * com.estimote.sdk.connection.exceptions.DeviceConfigurationException (com.estimote:sdk, served only
 * by JCenter): the cloud refused settings, with its errors.
 */
package com.estimote.sdk.connection.exceptions;

import com.estimote.sdk.cloud.model.DeviceSettingsErrors;

public class DeviceConfigurationException extends DeviceConnectionException {
    public DeviceConfigurationException(DeviceSettingsErrors errors) {
        super("Device configuration refused");
    }
}
