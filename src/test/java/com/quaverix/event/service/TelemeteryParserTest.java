/*
 * Feeds TelemeteryParser three Estimote service-data frames in the order of a real scan: one with
 * header 0x10, then two with header 0x12. The parser returns null for the first two and then a
 * telemetry object that joins the values of both 0x12 frames. The 0x12 frames repeat the first
 * eight bytes of the 0x10 frame's id and differ in their ninth byte (0x00, then 0x01).
 */
package com.quaverix.event.service;

import android.os.ParcelUuid;
import android.os.SystemClock;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.repackaged.android_21.ScanRecord;
import com.estimote.sdk.telemetry.EstimoteTelemetry;
import com.estimote.sdk.telemetry.internal.TelemeteryParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TelemeteryParserTest {
    /**
     * These are the sixteen bytes of the first frame's body, and the parsed deviceId must equal
     * them.
     */
    private static final byte[] ID = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    private static ScanRecord frame(int header, int... body) {
        // One header byte comes first, then the body; each int is cast to byte, so 0x80 is stored
        // as -128 and -127 stays -127.
        byte[] bytes = new byte[body.length + 1];
        bytes[0] = (byte) header;
        for (int i = 0; i < body.length; i++) {
            bytes[i + 1] = (byte) body[i];
        }
        // The bytes become a ScanRecord's service data, keyed by the 0000fe9a service uuid.
        return new ScanRecord(Collections.singletonMap(
                new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb")), bytes));
    }

    @Test
    public void idAndBothTelemetrySubframesGiveTheSensorValues() {
        TelemeteryParser parser = new TelemeteryParser();
        long now = SystemClock.elapsedRealtime();

        assertNull(parser.parse(null, frame(0x10, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16), -70, now));
        // This second frame gives null too, as the parser needs both 0x12 frames.
        assertNull(parser.parse(null, frame(0x12, 1, 2, 3, 4, 5, 6, 7, 8, 0x00,
                64, -127, 0, 0x45, 0x0A, 0x11, 0x02), -70, now));
        // The result is built when the frame with ninth byte 0x01 arrives.
        EstimoteTelemetry telemetry = parser.parse(null, frame(0x12, 1, 2, 3, 4, 5, 6, 7, 8, 0x01,
                64, 0, -64, 0x35, 0x60, 0x0C, 0x5A, 0x80, 0x2F, 87), -71, now);

        assertEquals(DeviceId.fromBytes(ID), telemetry.deviceId);
        assertEquals(1, telemetry.protocolVersion);
        // The rssi comes from the last frame (-71), not from the earlier -70.
        assertEquals(-71, telemetry.rssi);
        assertEquals(1.008, telemetry.accelerometer.x, 0.001);
        assertEquals(-2.0, telemetry.accelerometer.y, 0.001);
        assertEquals(TimeUnit.MINUTES, telemetry.previousMotionDuration.unit);
        assertEquals(5, telemetry.previousMotionDuration.value);
        assertEquals(10, telemetry.motionDuration.value);
        assertTrue(telemetry.motionState);
        assertArrayEquals(new boolean[]{true, false, false, false}, telemetry.GPIO);
        assertTrue(telemetry.rtcError);
        assertEquals(-0.5, telemetry.magnetometer.z, 0.001);
        assertEquals(28.8, telemetry.ambientLight, 0.001);
        assertEquals(TimeUnit.HOURS, telemetry.uptime.unit);
        assertEquals(12, telemetry.uptime.value);
        assertEquals(22.5625, telemetry.temperature, 0.0001);
        assertEquals(3.010, telemetry.batteryVoltage, 0.0001);
        assertEquals(Integer.valueOf(87), telemetry.batteryPercentage);
    }
}
