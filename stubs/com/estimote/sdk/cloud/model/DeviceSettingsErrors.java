/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.cloud.model.DeviceSettingsErrors
 * (com.estimote:sdk, served only by JCenter): the Estimote Cloud's answer to settings it refused.
 */
package com.estimote.sdk.cloud.model;

public class DeviceSettingsErrors {
}
