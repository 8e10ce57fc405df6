/*
 * Reassembles one telemetry reading per beacon from several advertisement frames found in the scan
 * record's service data under a fixed service UUID. parse reads the header byte to pick the frame
 * kind, then fills a per-beacon TelemetryEntry kept in telemetryPackets. An identity frame
 * supplies the full device id, and telemetry frames supply subframe A (motion, GPIO, errors) or
 * subframe B (magnetometer, light, uptime, temperature, battery). canReturn hands back the filled
 * EstimoteTelemetry once all three pieces have arrived for the same key, in any order, and then
 * drops the entry; otherwise parse returns null.
 */
package com.estimote.sdk.telemetry.internal;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.internal.Preconditions;
import com.estimote.sdk.repackaged.android_21.ScanRecord;
import com.estimote.sdk.telemetry.Duration;
import com.estimote.sdk.telemetry.EstimoteTelemetry;
import com.estimote.sdk.telemetry.Vector;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Parses telemetry packet from scan records.
 */
public class TelemeteryParser {

  /**
   * Values of the header byte's low nibble that parse acts on.
   */
  private static final int SERVICE_FRAME = 0, PROXIMITY_FRAME = 1, TELEMETRY_FRAME = 2;
  private static final int TELEMETRY_SUBFRAME_A = 0;
  private static final int TELEMETRY_SUBFRAME_B = 1;
  /**
   * Service-data key under which every frame handled here is looked up.
   */
  private static final ParcelUuid ESTIMOTE_SERVICE_UUID = new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));

  /**
   * Partial readings keyed by the 8-byte beacon address; an entry lives until canReturn sees all
   * three parts, so state carries across calls on this instance.
   */
  private HashMap<DeviceId, TelemetryEntry> telemetryPackets = new HashMap<>();

  /**
   * Parses telemetry packets.
   *
   * @param device The Bluetooth device passed in the callback.
   * @param scanRecord Scan record received from a Bluetooth device.
   * @param rssi The received signal strength in dBm.
   * @param scanElapsedTimeMillis Scan's elapsed time in milliseconds from method {@link
   * android.os.SystemClock#elapsedRealtime()} .
   */
  public EstimoteTelemetry parse(final BluetoothDevice device, final ScanRecord scanRecord,
      int rssi, long scanElapsedTimeMillis) {
    EstimoteTelemetry telemetry = null;

    // Missing or empty service data means there is nothing to parse, and no entry is touched.
    if (scanRecord == null) return null;

    Map<ParcelUuid, byte[]> serviceData = scanRecord.getServiceData();

    if (serviceData == null) return null;

    if (serviceData.size() == 0) return null;

    byte[] frameBytes = scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID);

    // At least the header byte must be present.
    if (frameBytes == null || frameBytes.length < 1) return null;

    ByteBuffer buffer = ByteBuffer.wrap(frameBytes);

    byte headerByte = buffer.get();
    // The low nibble is the frame type and the high nibble the protocol version; for example 0x12
    // gives a telemetry frame (2) of version 1.
    int frameType = headerByte & 0x0f;
    int protocolVersion = (headerByte & 0xf0) >> 4;

    byte[] telAddressBytes;
    TelemetryEntry telEntry;
    DeviceId address;

    // These frames carry a 16-byte identifier; a proximity frame counts only from version 1 on.
    if (frameType == SERVICE_FRAME || (frameType == PROXIMITY_FRAME && protocolVersion > 0)) {

      if (buffer.remaining() < 16) return null;

      telAddressBytes = new byte[16];
      buffer.get(telAddressBytes);

      // The key uses only the first 8 bytes so it matches the 8-byte address that telemetry frames
      // carry, while the stored deviceId keeps all 16.
      address = DeviceId.fromBytes(telAddressBytes, 0, 8);

      telEntry = getTelemetry(address);
      telemetry = telEntry.telemetry;
      telemetry.deviceId = DeviceId.fromBytes(telAddressBytes);

      telEntry.hasId = true;

      return canReturn(address, telEntry);

    } else if (frameType == TELEMETRY_FRAME) {

      // 8 address bytes plus the subframe byte.
      if (buffer.remaining() < 9) return null;

      telAddressBytes = new byte[8];
      buffer.get(telAddressBytes);

      address = DeviceId.fromBytes(telAddressBytes);

      // only part of frame bytes

      int subFrameType = buffer.get() & 0x03;

      // Subframe A reads 6 bytes (3 accelerometer, 2 durations, flags), plus a second flags byte
      // from version 1; subframe B always reads 10 bytes.
      if (subFrameType == TELEMETRY_SUBFRAME_A
          && buffer.remaining() < (protocolVersion > 0 ? 7 : 6)) return null;
      if (subFrameType == TELEMETRY_SUBFRAME_B && buffer.remaining() < 10) return null;

      // Other subframe values still create or update the entry here and then fall through to
      // return null.
      telEntry = getTelemetry(address);
      telemetry = telEntry.telemetry;

      telemetry.protocolVersion = protocolVersion;
      telemetry.rssi = rssi;

      // Boot time in wall-clock terms plus the scan's elapsed time gives the frame's wall-clock
      // time: now at 1,000,000 ms with 400,000 ms since boot puts boot at 600,000, so a scan at
      // 350,000 maps to 950,000.
      final long epochStart = System.currentTimeMillis() - SystemClock.elapsedRealtime();
      final long postTime = epochStart + scanElapsedTimeMillis;
      telemetry.timestamp = new Date(postTime);

      if (subFrameType == TELEMETRY_SUBFRAME_A) {
        parseSubframeA(telemetry, buffer);
        telEntry.hasFrameA = true;

        return canReturn(address, telEntry);

      } else if (subFrameType == TELEMETRY_SUBFRAME_B) {
        parseSubframeB(telemetry, buffer);
        telEntry.hasFrameB = true;

        return canReturn(address, telEntry);

      }
    }

    return null;
  }

  /**
   * Returns the assembled reading only when the id and both subframes have been seen; rssi and
   * timestamp then come from the latest telemetry frame.
   */
  public EstimoteTelemetry canReturn(final DeviceId address, final TelemetryEntry telEntry) {
    if (telEntry.hasId && telEntry.hasFrameA && telEntry.hasFrameB) {
      // Removing the entry makes the next cycle start from a fresh EstimoteTelemetry.
      telemetryPackets.remove(address);
      final EstimoteTelemetry tel = telEntry.telemetry;
      // hasId is only set alongside deviceId, so this holds for entries built by parse.
      Preconditions.checkNotNull(tel.deviceId);

      return tel;
    }

    return null;
  }

  //
  // Frame parsing
  //

  private void parseSubframeA(EstimoteTelemetry telemetry, ByteBuffer buffer) {

    // Each axis is a signed byte scaled so that 127 gives 2.0 and -128 gives about -2.016.
    telemetry.accelerometer = new Vector((double) buffer.get() * 2 / 127,
        (double) buffer.get() * 2 / 127,
        (double) buffer.get() * 2 / 127);

    // Each duration is packed into one byte; see parseDuration(byte).
    telemetry.previousMotionDuration = parseDuration(buffer.get());
    telemetry.motionDuration = parseDuration(buffer.get());

    byte flags = buffer.get();

    // Motion is reported when either of the two low flag bits is set; bits 4 to 7 are the four
    // GPIO states in order.
    telemetry.motionState = (flags & 0x3) > 0;

    boolean[] GPIO = new boolean[4];

    GPIO[0] = (flags & 0x10) > 0;
    GPIO[1] = (flags & 0x20) > 0;
    GPIO[2] = (flags & 0x40) > 0;
    GPIO[3] = (flags & 0x80) > 0;

    telemetry.GPIO = GPIO;

    // Version 0 frames carry these error bits in subframe B instead.
    if (telemetry.protocolVersion > 0) {
      byte flags2 = buffer.get();

      telemetry.applicationError = (flags2 & 0x1) > 0;
      telemetry.rtcError = (flags2 & 0x2) > 0;
    }
  }

  private void parseSubframeB(EstimoteTelemetry telemetry, ByteBuffer buffer) {
    // A signed byte over 128 gives -1.0 up to about 0.992 per axis.
    telemetry.magnetometer = new Vector(
        (double) buffer.get() / 128,
        (double) buffer.get() / 128,
        (double) buffer.get() / 128);

    byte lightByte = buffer.get();

    // The high nibble is an exponent and the low nibble a mantissa: 0x35 gives 0.72 * 2^3 * 5 =
    // 28.8.
    telemetry.ambientLight = 0.72 *
        Math.pow(2.0, (lightByte & 0xf0) >>> 4) *
        (lightByte & 0x0f);

    short upSpl = buffer.getShort();
    // The low 14 bits are uptime, with bits 12-13 choosing the unit and bits 0-11 the count, so
    // 0x1005 is 5 minutes; the top two bits feed the temperature below.
    short upTime = (short) (upSpl & 0x3fff);

    telemetry.uptime = parseDuration((byte) ((upTime & 0x3000) >> 12), upTime & 0x0fff);

    // These bytes share bits between temperature and voltage. Temperature is Xac1 shifted left 2,
    // ORed with upSpl's top two bits and with Xac2's low two bits at bit 10, then divided by 16:
    // Xac1 = 25 with the other bits zero gives 100 / 16 = 6.25.
    byte Xac1 = buffer.get();
    byte Xac2 = buffer.get();
    byte Y = buffer.get();

    // the two top bits of the uptime field belong to the temperature
    telemetry.temperature = (double)
        (Xac1 << 2 |
            (byte) ((upSpl &
                0xc000)
                >>> 14) |
            (byte) (Xac2 &
                0x03) << 10)
        / 16;

    // Y supplies the high bits and Xac2's top two bits the low two: Y = 50 with those bits 0b10
    // gives 3202, stored as 3.202.
    short sign = (short) (Y << 6 |
        (Xac2 &
            0xc0)
            >> 6);

    telemetry.batteryVoltage = (double) sign / 1000;

    if (telemetry.protocolVersion > 0) {
      byte battery = buffer.get();
      // 0xff marks an unknown percentage and maps to null; any other byte is stored as its signed
      // value.
      if (battery != (byte) 0xff) telemetry.batteryPercentage = (int) battery;
      else telemetry.batteryPercentage = null;

    } else {
      // Version 0 places the error flags here rather than in subframe A.
      byte FlagByte = buffer.get();
      telemetry.applicationError = (FlagByte & 0x1) > 0;
      telemetry.rtcError = (FlagByte & 0x2) > 0;
    }
  }

  /**
   * The top two bits select the unit and the low six the count: 0x45 gives unit 1 and count 5, so
   * 5 minutes.
   */
  public Duration parseDuration(byte duration) {
    // check two most significant bits
    byte units = (byte) ((duration & 0xC0) >> 6);
    int time = duration & 0x3F;

    return parseDuration(units, time);
  }

  public Duration parseDuration(byte units, int time) {
    switch (units) {

      case 0: // SSSSSS
        return new Duration(TimeUnit.SECONDS, time);

      case 1: // MMMMMM
        return new Duration(TimeUnit.MINUTES, time);

      case 2: // HHHHHH
        return new Duration(TimeUnit.HOURS, time);

      case 3: // DDDDDD
        // For days, counts of 32 and above are read as weeks, so a count of 40 yields 280 days;
        // through the uptime path counts reach 4095.
        if (time < 32) {
          return new Duration(TimeUnit.DAYS, time);
        } else {
          return new Duration(TimeUnit.DAYS, time * 7);
        }

      // Both callers here only produce units 0 to 3, so null comes only from other callers.
      default:
        return null;
    }
  }

  /**
   * Creates the entry on first use, so the first frame of any kind starts a reading.
   */
  private TelemetryEntry getTelemetry(DeviceId address) {
    TelemetryEntry entry = telemetryPackets.get(address);

    if (entry == null) {
      entry = new TelemetryEntry();
      telemetryPackets.put(address, entry);
    }

    return entry;
  }

  /**
   * Pairs a reading under construction with flags for which of its three parts have arrived.
   */
  private static class TelemetryEntry {
    public EstimoteTelemetry telemetry;
    public boolean hasId, hasFrameA, hasFrameB;

    public TelemetryEntry() {
      telemetry = new EstimoteTelemetry();
    }
  }
}
