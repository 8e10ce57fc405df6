/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.connection.scanner.ConfigurableDevice
 * (com.estimote:sdk, served only by JCenter): a device found nearby that can be connected to.
 */
package com.estimote.sdk.connection.scanner;

import com.estimote.sdk.DeviceId;

public class ConfigurableDevice {
    public DeviceId deviceId;
    public DeviceType type;
}
