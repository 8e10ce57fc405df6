/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.connection.settings.SettingCallback
 * (com.estimote:sdk, served only by JCenter): the answer of a device setting read or write.
 */
package com.estimote.sdk.connection.settings;

import com.estimote.sdk.connection.exceptions.DeviceConnectionException;

public interface SettingCallback<T> {
    void onSuccess(T value);

    void onFailure(DeviceConnectionException e);
}
