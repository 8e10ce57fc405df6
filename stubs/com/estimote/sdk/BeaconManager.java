/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.BeaconManager (com.estimote:sdk, served only by
 * JCenter): monitoring and ranging of beacon regions. The Bluetooth radio is a device, so the
 * stand-in scans nothing by itself: a run reports what the radio sees with scanned(...), and each
 * connected manager tells its listeners which monitored regions were entered or left and which
 * beacons are in its ranged regions.
 */
package com.estimote.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    private static final List<BeaconManager> connected = new ArrayList<BeaconManager>();

    private MonitoringListener monitoringListener;
    private RangingListener rangingListener;
    private final Map<Region, Boolean> monitored = new LinkedHashMap<Region, Boolean>();
    private final List<Region> ranged = new ArrayList<Region>();

    /**
     * The context is ignored here.
     */
    public BeaconManager(Context context) {
    }

    /**
     * Both scan period setters do nothing here, while the Estimote SDK uses them to pace its
     * Bluetooth scans.
     */
    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    /**
     * onServiceReady runs at once on the calling thread, unlike the SDK, which calls it only after
     * its scanning service is bound.
     */
    public void connect(ServiceReadyCallback callback) {
        if (!connected.contains(this)) {
            connected.add(this);
        }
        callback.onServiceReady();
    }

    public void disconnect() {
        connected.remove(this);
    }

    public void startMonitoring(Region region) {
        // Calling this again for a region already monitored resets it to outside, so the next scan
        // that sees it reports a fresh entry.
        monitored.put(region, false);
    }

    public void stopMonitoring(Region region) {
        monitored.remove(region);
    }

    public void startRanging(Region region) {
        if (!ranged.contains(region)) {
            ranged.add(region);
        }
    }

    public void stopRanging(Region region) {
        ranged.remove(region);
    }

    /** The beacons the radio sees now; a region none of them belongs to is left. */
    public static void scanned(Beacon... inRange) {
        for (BeaconManager manager : new ArrayList<BeaconManager>(connected)) {
            manager.deliver(Arrays.asList(inRange));
        }
    }

    private void deliver(List<Beacon> inRange) {
        for (Map.Entry<Region, Boolean> entry : new ArrayList<Map.Entry<Region, Boolean>>(monitored.entrySet())) {
            Region region = entry.getKey();
            List<Beacon> found = inRegion(region, inRange);
            boolean inside = !found.isEmpty();
            if (inside != entry.getValue()) {
                monitored.put(region, inside);
                if (monitoringListener != null) {
                    if (inside) {
                        monitoringListener.onEnteredRegion(region, found);
                    } else {
                        monitoringListener.onExitedRegion(region);
                    }
                }
            }
        }
        for (Region region : new ArrayList<Region>(ranged)) {
            if (rangingListener != null) {
                rangingListener.onBeaconsDiscovered(region, inRegion(region, inRange));
            }
        }
    }

    private static List<Beacon> inRegion(Region region, List<Beacon> beacons) {
        List<Beacon> found = new ArrayList<Beacon>();
        for (Beacon beacon : beacons) {
            if (region.getProximityUUID().equals(beacon.proximityUUID)
                    && (region.getMajor() == null || region.getMajor() == beacon.getMajor())
                    && (region.getMinor() == null || region.getMinor() == beacon.minor)) {
                found.add(beacon);
            }
        }
        return found;
    }
}
