/*
 * Runs the BLE scan that turns advertisements into IBeacon, EddystoneBeacon and Bluetooth
 * observations for the ScanController's handler. A settings message restarts scanning with filters
 * built from the settings, and scanning then cycles on for maxRunTime and off for minOffTime
 * through delayed posts on this object's handler. Result tasks call reportScanResult or
 * reportBluetooth, which parse the record and either dispatch each observation at once or, when
 * windowing is on, queue it. A self-rescheduling FLUSH_TOKEN post drains those queues every
 * windowSize ms. stopScanning clears every post on the handler, so both the cycle and the flush
 * chain must be started again after it.
 */
package net.pelvevik.androidcolocator.observer.bluetoothscan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.SystemClock;

import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.BeaconRegion;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.EddystoneBeacon;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.observer.ScanObserver;
import net.pelvevik.androidcolocator.reconnect.ScanController;
import net.pelvevik.androidcolocator.util.DebugLog;
import net.pelvevik.androidcolocator.util.MessageType;
import net.pelvevik.androidcolocator.util.ServiceMessage;

import okio.ByteString;

public final class BluetoothBeaconScanner implements Handler.Callback, ScanObserver {
    public final ScanController scanController;
    public final Context context;

    public final BluetoothAdapter bluetoothAdapter;

    /**
     * Observations waiting for the next window flush; lock-free concurrent queues let offers and
     * polls happen from different threads.
     */
    public final Queue<IBeacon> pendingIBeacons = new ConcurrentLinkedQueue<>();
    public final Queue<Bluetooth> pendingBluetooth = new ConcurrentLinkedQueue<>();
    public final Queue<EddystoneBeacon> pendingEddystone = new ConcurrentLinkedQueue<>();

    /**
     * Latest settings from a BT_SETTINGS_MESSAGE. It is null until the first one arrives, which
     * keeps isConfigValid false and scanning off.
     */
    public AndroidBeaconSettings settings;

    /**
     * Replaced on each start; stopScanning passes these same instances so the platform can
     * identify the running scans.
     */
    public ScanCallback scanCallback;
    public ScanCallback nonBeaconScanCallback;
    public final Handler handler;

    public BluetoothBeaconScanner(Context context, ScanController scanController) {
        this.context = context;
        this.scanController = scanController;
        // Handler(Callback) binds to the constructing thread's Looper, so handleMessage and all
        // delayed posts run on that thread.
        this.handler = new Handler(this);

        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();

        // This adds the scanner to the controller's observers, the list ReconnectManager walks
        // when it gives up.
        scanController.addObserver(this);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The old scan is stopped before the new one starts, so the old callbacks are released
        // before new ones start with the new filters.
        if (msg.what == ServiceMessage.BT_SETTINGS_MESSAGE.code) {
            DebugLog.log();
            settings = (AndroidBeaconSettings) msg.obj;
            stopScanning();
            startScanning();

            // Start the window flush schedule if required
            if (isWindowingEnabled()) {
                scheduleWindowFlush();
            }
        } else if (msg.what == ServiceMessage.STOP_BT.code || msg.what == ServiceMessage.STOP_ALL.code) {
            stopScanning();
        }
        // Every message is reported as handled, including codes it does not act on.
        return true;
    }

    @Override
    public void stopScanning() {
        try {
            // A null token removes every pending post: the restart timer, a pending resume and the
            // flush chain.
            handler.removeCallbacksAndMessages(null);

            if (bluetoothAdapter != null) {
                // Any exception from these calls is logged and ignored, for example a null scanner
                // while Bluetooth is off.
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                bluetoothAdapter.getBluetoothLeScanner().stopScan(nonBeaconScanCallback);
            }
        } catch (Exception e) {
            DebugLog.log();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static ScanSettings buildScanSettings() {
        final ScanSettings.Builder builder = new ScanSettings.Builder();

        // A nonzero report delay of 1000 ms lets the platform batch results and deliver them in
        // groups rather than one by one.
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000L);

        // All matches, aggressive matching and the maximum advertisement count ask for every
        // sighting, not only first or lost ones.
        builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);

        return builder.build();
    }

    /**
     * Ends an on phase: stops scanning and, if the timings are still set, posts resumeScanning
     * after minOffTime. For example, maxRunTime 30000 and minOffTime 5000 give 30 s on and 5 s
     * off.
     */
    public static void scheduleRestart(final BluetoothBeaconScanner scanner) {
        scanner.stopScanning();
        if (scanner.isConfigValid()) {
            scanner.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resumeScanning(scanner);
                }
            }, scanner.settings.ranging.minOffTime);
        }
    }

    /**
     * Starts the next on phase; startScanning posts the following restart itself.
     */
    public static void resumeScanning(final BluetoothBeaconScanner scanner) {
        scanner.startScanning();
        // The stop before the pause dropped the flush chain.
        if (scanner.isWindowingEnabled()) {
            scanner.scheduleWindowFlush();
        }
    }

    public void startScanning() {
        try {
            // Without valid settings or an enabled adapter nothing starts and no restart timer is
            // posted, so the cycle stops until new settings arrive.
            if (isConfigValid() && bluetoothAdapter.isEnabled()) {
                scanCallback = new ScanResultCallback(this);

                // Start scan and observe results
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

                List<ScanFilter> desiredFilters;

                // The null check avoids unboxing a missing Boolean. In non-beacon mode an empty
                // list is passed, which the platform treats as no filtering, so this callback sees
                // every advertisement.
                if (settings.ranging.nonBeaconScan != null && settings.ranging.nonBeaconScan) {
                    desiredFilters = new ArrayList<>();
                } else {
                    // This copies the list so the Eddystone filter can be added. If no region
                    // filter was built and Eddystone is off, the list stays empty and this scan is
                    // unfiltered.
                    desiredFilters = new ArrayList<>(buildScanFilters());
                    if (settings.ranging.eddystoneScan != null && settings.ranging.eddystoneScan) {
                        desiredFilters.add(new ScanFilter.Builder().setServiceUuid(EDDYSTONE_SERVICE_UUID).build());
                    }
                }

                bluetoothLeScanner.startScan(desiredFilters,
                        buildScanSettings(), scanCallback);

                if (settings.ranging.nonBeaconScan != null && settings.ranging.nonBeaconScan) {
                    nonBeaconScanCallback = new NonBeaconScanCallback(this);
                    // A second scan with null filters feeds NonBeaconScanCallback, using the same
                    // scan settings.
                    bluetoothAdapter.getBluetoothLeScanner().startScan(null, buildScanSettings(), nonBeaconScanCallback);
                }

                // Ends this on phase after maxRunTime ms by handing over to scheduleRestart.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scheduleRestart(BluetoothBeaconScanner.this);
                    }
                }, settings.ranging.maxRunTime);
            }
        } catch (Exception e) {
            // Any failure, including a malformed region UUID from buildScanFilters, abandons the
            // start after logging; the restart timer is then never posted.
            DebugLog.log();
        }
    }

    /**
     * Windowing needs both maxObservations and windowSize set and nonzero; a null or 0 in either
     * sends observations straight through.
     */
    public boolean isWindowingEnabled() {
        return settings != null && settings.ranging != null && settings.ranging.filter != null &&
                settings.ranging.filter.maxObservations != null && settings.ranging.filter.maxObservations != 0 &&
                settings.ranging.filter.windowSize != null && settings.ranging.filter.windowSize != 0;
    }

    public void scheduleWindowFlush() {
        if (handler != null) {
            // Clears any earlier flush so only one flush chain is ever pending; the scan cycle's
            // restart stays.
            handler.removeCallbacksAndMessages(FLUSH_TOKEN);
            Runnable flushCallback = new Runnable() {
                @Override
                public void run() {
                    flushObservations(BluetoothBeaconScanner.this);
                    // Rescheduling only while windowing stays on ends the chain once new settings
                    // turn it off.
                    if (isWindowingEnabled()) {
                        scheduleWindowFlush();
                    }
                }
            };
            // Posting with the token is what lets removeCallbacksAndMessages(FLUSH_TOKEN) find
            // this post; windowSize 2000 flushes about every 2 s of uptime.
            handler.postAtTime(flushCallback, FLUSH_TOKEN, SystemClock.uptimeMillis() + settings.ranging.filter.windowSize);
        }
    }

    /**
     * Drains each queue, keeps one observation per key, sorts them with the type's comparator and
     * dispatches at most maxObservations. The rest are dropped, not carried into the next window.
     */
    public static void flushObservations(BluetoothBeaconScanner scanner) {
        if (scanner.isWindowingEnabled()) {
            // Prune pending iBeacons to ensure only one observation per UUID:major:minor
            Map<String, IBeacon> filteredIBeacons = new HashMap<>();
            while (true) {
                IBeacon temp = scanner.pendingIBeacons.poll();
                if (temp == null) {
                    break;
                }
                String key = temp.uuid + ":" + temp.major + ":" + temp.minor;
                // Polling in FIFO order means a later sighting overwrites an earlier one with the
                // same key.
                filteredIBeacons.put(key, temp);
            }
            List<IBeacon> sortedIBeacons = new ArrayList<>();
            sortedIBeacons.addAll(filteredIBeacons.values());

            Collections.sort(sortedIBeacons, new IBeaconComparator(scanner));

            // Only send maxObservations
            int max = sortedIBeacons.size() > scanner.settings.ranging.filter.maxObservations ?
                    scanner.settings.ranging.filter.maxObservations : sortedIBeacons.size();
            // For example, 7 distinct beacons and maxObservations 5 send only the first 5 after
            // sorting.
            for (int i = 0; i < max; i++) {
                // dispatchMessage runs the controller handler's handling directly on this thread
                // instead of queueing the message.
                scanner.scanController.handler.dispatchMessage(Message.obtain(scanner.scanController.handler, MessageType.IBEACON.code, sortedIBeacons.get(i)));
            }

            // Prune pending Bluetooth observations to ensure only one observation per MAC
            Map<String, Bluetooth> filteredBluetooth = new HashMap<>();
            while (true) {
                Bluetooth temp = scanner.pendingBluetooth.poll();
                if (temp == null) {
                    break;
                }
                // Keyed on the address text, so each device address keeps one entry.
                String key = temp.mac.toString();
                filteredBluetooth.put(key, temp);
            }
            List<Bluetooth> sortedBluetooth = new ArrayList<>();
            sortedBluetooth.addAll(filteredBluetooth.values());

            Collections.sort(sortedBluetooth, new BluetoothComparator(scanner));

            // Only send maxObservations
            max = sortedBluetooth.size() > scanner.settings.ranging.filter.maxObservations ?
                    scanner.settings.ranging.filter.maxObservations : sortedBluetooth.size();
            for (int i = 0; i < max; i++) {
                scanner.scanController.handler.dispatchMessage(Message.obtain(scanner.scanController.handler, MessageType.BLUETOOTH.code, sortedBluetooth.get(i)));
            }

            // Prune pending eddystone beacons by MAC address

            Map<String, EddystoneBeacon> filteredEddystones = new HashMap<>();
            while (true) {
                EddystoneBeacon temp = scanner.pendingEddystone.poll();
                if (temp == null) {
                    break;
                }
                String key = temp.mac.toString();
                filteredEddystones.put(key, temp);
            }
            List<EddystoneBeacon> sortedEddystones = new ArrayList<>();
            sortedEddystones.addAll(filteredEddystones.values());

            Collections.sort(sortedEddystones, new EddystoneComparator(scanner));

            // Only send maxObservations
            max = sortedEddystones.size() > scanner.settings.ranging.filter.maxObservations ?
                    scanner.settings.ranging.filter.maxObservations : sortedEddystones.size();
            for (int i = 0; i < max; i++) {
                scanner.scanController.handler.dispatchMessage(Message.obtain(scanner.scanController.handler, MessageType.EDDYSTONE.code, sortedEddystones.get(i)));
            }
        }
    }

    /**
     * Checks only the values the scan cycle unboxes: maxRunTime and minOffTime both feed
     * postDelayed.
     */
    public boolean isConfigValid() {
        if (settings == null || settings.ranging == null || settings.ranging.maxRunTime == null ||
                settings.ranging.minOffTime == null) {
            DebugLog.log();
            return false;
        }

        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public List<ScanFilter> buildScanFilters() {
        ArrayList<ScanFilter> filters = new ArrayList<>();
        for (BeaconRegion region : settings.ranging.regions) {
            if (region.UUID != null) {

                ScanFilter.Builder builder = new ScanFilter.Builder();

                // Mask bytes left at zero are ignored by the match, so an unset major or minor
                // matches any value.
                ByteBuffer manufacturerData = ByteBuffer.allocate(23);
                ByteBuffer manufacturerDataMask = ByteBuffer.allocate(23);

                // A malformed UUID string throws IllegalArgumentException, which reaches
                // startScanning's catch.
                UUID uuid = UUID.fromString(region.UUID);

                // Writing the most then least significant bits big-endian gives the UUID bytes in
                // their written order.
                ByteBuffer uuidData = ByteBuffer.wrap(new byte[16]);
                uuidData.putLong(uuid.getMostSignificantBits());
                uuidData.putLong(uuid.getLeastSignificantBits());
                byte[] uuidBytes = uuidData.array();
                manufacturerData.put(0, (byte) 0x02); // iBeacon type
                manufacturerData.put(1, (byte) 0x15); // Length of Data 21

                for (int i = 2; i <= 17; i++) {
                    manufacturerData.put(i, uuidBytes[i - 2]);
                }

                // The mask is filled with relative puts, so its position walks 0 to 17 here and on
                // to 18–21 below, matching the absolute indexes used in the data.
                for (int i = 0; i <= 17; i++) {
                    manufacturerDataMask.put((byte) 0xFF);
                }

                if (region.major != null) {
                    // Major is written big-endian: 0x1234 puts 0x12 at 18 and 0x34 at 19.
                    manufacturerData.put(18, (byte) (region.major >>> 8));
                    manufacturerData.put(19, (byte) (region.major.intValue()));
                    manufacturerDataMask.put((byte) 0xFF);
                    manufacturerDataMask.put((byte) 0xFF);
                    // Minor is matched only when major is set, so a region with a minor but no
                    // major matches any major and minor.
                    if (region.minor != null) {
                        manufacturerData.put(20, (byte) (region.minor >>> 8));
                        manufacturerData.put(21, (byte) (region.minor.intValue()));
                        manufacturerDataMask.put((byte) 0xFF);
                        manufacturerDataMask.put((byte) 0xFF);
                    }
                }

                // 0x004c is the manufacturer ID whose little-endian bytes 0x4C 0x00 reportIBeacon
                // looks for.
                builder.setManufacturerData(0x004c, manufacturerData.array(), manufacturerDataMask.array());

                filters.add(builder.build());
            }
        }
        // Used only when no region produced a filter: it matches the type and length bytes alone,
        // whatever the UUID.
        if (settings.ranging.iBeaconScan != null && filters.size() == 0 && settings.ranging.iBeaconScan) {
            //Filter on just the iBeacon manufacturer ID and type
            ScanFilter.Builder builder = new ScanFilter.Builder();
            ByteBuffer manufacturerData = ByteBuffer.allocate(23);
            ByteBuffer manufacturerDataMask = ByteBuffer.allocate(23);
            manufacturerData.put(0, (byte) 0x02); // iBeacon type
            manufacturerData.put(1, (byte) 0x15); // Length
            for (int i = 0; i <= 1; i++) {
                manufacturerDataMask.put((byte) 0xFF);
            }
            builder.setManufacturerData(0x004c, manufacturerData.array(), manufacturerDataMask.array());
            filters.add(builder.build());
        }

        return filters;
    }

    /**
     * Identity token tagging flush posts, so they can be removed without touching the restart
     * timer.
     */
    public static final Object FLUSH_TOKEN = new Object();

    public static final ParcelUuid EDDYSTONE_SERVICE_UUID = ParcelUuid
            .fromString("0000feaa-0000-1000-8000-00805f9b34fb");

    /**
     * Every record is searched for an iBeacon payload first; the same record can also yield an
     * Eddystone observation.
     */
    public static void reportScanResult(BluetoothBeaconScanner scanner, ScanResult scanResult, long ts) {
        scanner.reportIBeacon(scanResult.getRssi(), scanResult.getScanRecord().getBytes(), ts);

        ScanRecord scanRecord = scanResult.getScanRecord();

        // With no controller handler to dispatch to, nothing is built.
        if ((scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID) != null) && (scanner.scanController.handler != null)) {

            byte[] eddystoneBytes = scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID);

            // A service-data block too short to hold the frame type is ignored.
            if (eddystoneBytes.length <= EIDX_FRAME_TYPE) {
                return;
            }

            byte signalMeasurePower;
            byte[] eddystoneID;

            switch (eddystoneBytes[EIDX_FRAME_TYPE]) {

                case EDDYSTONE_FRAME_TYPE_UID:
                    // A UID frame needs 18 bytes: the power byte at 1 and the 16-byte ID starting
                    // at 2.
                    if (eddystoneBytes.length < EIDX_UID_NS_ID + 16) {
                        return;
                    }
                    eddystoneID = Arrays.copyOfRange(eddystoneBytes, EIDX_UID_NS_ID, EIDX_UID_NS_ID + 16);
                    signalMeasurePower = eddystoneBytes[EIDX_UID_SIGPROP];
                    break;
                case EDDYSTONE_FRAME_TYPE_EID:
                    // An EID frame needs 10 bytes: the power byte at 1 and an 8-byte ID starting
                    // at 2.
                    if (eddystoneBytes.length < EIDX_EID_ID + 8) {
                        return;
                    }
                    eddystoneID = Arrays.copyOfRange(eddystoneBytes, EIDX_EID_ID, EIDX_EID_ID + 8);
                    signalMeasurePower = eddystoneBytes[EIDX_EID_SIGPROP];
                    break;
                default:
                    //Unsupported Eddystone format
                    return;
            }

            // The address is stored as its UTF-8 text, not as raw address bytes. The power byte is
            // signed, so the int cast keeps negatives: 0xEC becomes -20.
            EddystoneBeacon result = new EddystoneBeacon.Builder()
                    .eid(ByteString.of(eddystoneID))
                    .mac(ByteString.encodeUtf8(scanResult.getDevice().getAddress()))
                    .rssi(scanResult.getRssi())
                    .timestamp(ts)
                    .tx((int) signalMeasurePower)
                    .build();

            if (scanner.isWindowingEnabled()) {
                scanner.pendingEddystone.offer(result);
            } else {
                scanner.scanController.handler.dispatchMessage(
                        Message.obtain(scanner.scanController.handler, MessageType.EDDYSTONE.code, result));
            }
        }
    }

    /**
     * Walks the record's length-prefixed structures to find manufacturer data with the iBeacon
     * header, then reads the UUID, major and minor that follow it.
     */
    public void reportIBeacon(int rssi, byte[] scanRecordAsBytes, long ts) {
        if (scanController.handler != null) {
            int startByte = 0;
            boolean patternFound = false;
            try {
                // The bound keeps startByte+5 inside the array for the header check.
                while (startByte < scanRecordAsBytes.length - 6 && !patternFound) {
                    // iBeacon manufacturer-specific Data type.
                    if ((scanRecordAsBytes[startByte + 1] == (byte) 0xFF) && //0xff is Manufacturer specific data
                            (scanRecordAsBytes[startByte + 2] == (byte) 0x4C) && //Apple ID 1
                            (scanRecordAsBytes[startByte + 3] == (byte) 0x00) && //Apple ID 2
                            (scanRecordAsBytes[startByte + 4] == (byte) 0x02) && //Beacon Indicator
                            (scanRecordAsBytes[startByte + 5] == (byte) 0x15) //Beacon data length
                            ) {
                        // Skip the header so startByte points at the UUID
                        startByte += 6;
                        patternFound = true;
                        break;
                    }

                    // Each structure is a length byte followed by that many bytes, so the next one
                    // starts length+1 further on; a zero length advances by one.
                    startByte += (scanRecordAsBytes[startByte] & 0xff) + 1;
                }
                if (patternFound) {
                    // The UUID is followed by major and minor
                    int index = startByte + 16;

                    // Major and minor are big-endian 16-bit values: bytes 0x01 0x02 give 258.
                    int major = (scanRecordAsBytes[index++] & 0xff) * 0x100 + (scanRecordAsBytes[index++] & 0xff);
                    int minor = (scanRecordAsBytes[index++] & 0xff) * 0x100 + (scanRecordAsBytes[index++] & 0xff);

                    IBeacon iBeacon = new IBeacon.Builder()
                            .rssi(rssi)
                            .uuid(ByteString.of(Arrays.copyOfRange(scanRecordAsBytes, startByte, startByte + 16)))
                            .major(major)
                            .minor(minor)
                            .timestamp(ts)
                            .build();

                    boolean acceptBeacon = true;
                    // Drop beacons that match an excluded region
                    if (settings.ranging.filter != null && settings.ranging.filter.excludeRegions != null) {
                        // The UUID bytes are turned back into canonical text for a
                        // case-insensitive match against the region strings.
                        ByteBuffer uuidBuffer = ByteBuffer.wrap(iBeacon.uuid.toByteArray());
                        String beaconUuid = new UUID(uuidBuffer.getLong(), uuidBuffer.getLong()).toString();
                        for (BeaconRegion excludedRegion : settings.ranging.filter.excludeRegions) {
                            if (beaconUuid.equalsIgnoreCase(excludedRegion.UUID)) {
                                // A null major or minor in an excluded region acts as a wildcard.
                                if ((excludedRegion.major == null || iBeacon.major.equals(excludedRegion.major)) &&
                                        (excludedRegion.minor == null || iBeacon.minor.equals(excludedRegion.minor))) {
                                    acceptBeacon = false;
                                    break;
                                }
                            }
                        }
                    }

                    if (acceptBeacon) {
                        if (isWindowingEnabled()) {
                            pendingIBeacons.offer(iBeacon);
                        } else {
                            scanController.handler.dispatchMessage(
                                    Message.obtain(scanController.handler, MessageType.IBEACON.code, iBeacon));
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // A header too close to the end of the record throws while the UUID, major or
                // minor is read; that sighting is dropped after logging.
                DebugLog.log();
            }
        }
    }

    /**
     * Wraps the whole raw record as a single scan-data entry together with the address text, RSSI
     * and timestamp, then dispatches it or queues it as the beacon paths do.
     */
    public static void reportBluetooth(BluetoothBeaconScanner scanner, int rssi, byte[] scanRecordAsBytes, String adapterMac, long ts) {
        if (scanner.scanController.handler != null) {
            Bluetooth bluetooth = new Bluetooth.Builder()
                    .mac(ByteString.encodeUtf8(adapterMac))
                    .rssi(rssi)
                    .timestamp(ts)
                    .scanData(new ArrayList<>(Collections.singletonList(ByteString.of(scanRecordAsBytes))))
                    .build();
            if (scanner.isWindowingEnabled()) {
                scanner.pendingBluetooth.offer(bluetooth);
            } else {
                scanner.scanController.handler.dispatchMessage(
                        Message.obtain(scanner.scanController.handler, MessageType.BLUETOOTH.code, bluetooth));
            }
        }
    }

    // Eddystone UIDs entry indices.
    private static final int EIDX_FRAME_TYPE = 0;
    private static final int EIDX_UID_SIGPROP = 1;
    private static final int EIDX_UID_NS_ID = 2;

    // Eddystone EID entry indices.
    private static final int EIDX_EID_SIGPROP = 1;
    private static final int EIDX_EID_ID = 2;

    // Eddystone frame types
    private static final byte EDDYSTONE_FRAME_TYPE_UID = 0x00;
    private static final byte EDDYSTONE_FRAME_TYPE_EID = 0x30;
}
