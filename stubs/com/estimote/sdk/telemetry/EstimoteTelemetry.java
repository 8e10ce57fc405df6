/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.telemetry.EstimoteTelemetry (com.estimote:sdk,
 * served only by JCenter): the sensor values one beacon's telemetry packets carry.
 */
package com.estimote.sdk.telemetry;

import com.estimote.sdk.DeviceId;

import java.util.Date;

public class EstimoteTelemetry {
    public DeviceId deviceId;
    public int protocolVersion;
    public int rssi;
    public Date timestamp;
    public Vector accelerometer;
    public Duration previousMotionDuration;
    public Duration motionDuration;
    public boolean motionState;
    public boolean[] GPIO;
    public boolean applicationError;
    public boolean rtcError;
    public Vector magnetometer;
    public double ambientLight;
    public Duration uptime;
    public double temperature;
    public double batteryVoltage;
    public Integer batteryPercentage;
}
