/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.cloud.model.FirmwareErrorReport
 * (com.estimote:sdk, served only by JCenter): one event log entry of a device, sent to the Estimote
 * Cloud with the firmware versions.
 */
package com.estimote.sdk.cloud.model;

public class FirmwareErrorReport {
    public final String eventLog;
    public final String appVersion;
    public final String bootloaderVersion;

    public FirmwareErrorReport(String eventLog, String appVersion, String bootloaderVersion) {
        this.eventLog = eventLog;
        this.appVersion = appVersion;
        this.bootloaderVersion = bootloaderVersion;
    }
}
