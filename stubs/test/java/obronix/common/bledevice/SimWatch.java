package obronix.common.bledevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the BLE health watch (a device that can't be had here): a simulated peripheral on
 * Robolectric's ShadowBluetoothAdapter/Device/Gatt, speaking the protocol of BLEConfig.
 * <ul>
 * <li>It advertises every 500 ms while not connected, so LE scans list it with its manufacturer
 * data ("FF", default 01 00 01 02).</li>
 * <li>It accepts the GATT connection and offers the services of BLEConfig. Reads are answered from
 * its state (function type, battery, firmware, today's and yesterday's activity and sleep, alarms,
 * reminders, do-not-disturb, profile); writes are kept (clock, alarms, profile, reminders,
 * messages, call alerts, car key, find, reset, a SYD watch's firmware image).</li>
 * <li>It notifies heart rate/oxygen, blood pressure, HRV, AF and find-phone when the app has
 * subscribed.</li>
 * </ul>
 * Usage in a Robolectric test:
 * <pre>
 *   SimWatch watch = SimWatch.install();   // in @Before: Bluetooth on, the watch in range
 *   watch.attach();                        // the app connects and runs its start-up sequence
 *   ...                                    // (or let the app find it: scans list it, connDevice reaches it)
 *   watch.notifyHeartRate(72, 98);         // a measurement arrives (if subscribed)
 *   watch.written(BLEConfig.UUID_clock_alarm); watch.messages(); watch.value(BLEConfig.UUID_user);
 *   watch.detach();                        // in @After: BleManager is a singleton that outlives the test
 * </pre>
 * holdWrites(true)/confirmWrite() delay write confirmations; dropConnection() takes it out of range.
 */
public class SimWatch implements BLEConfig {

    public static final String MAC = "C0:FF:EE:12:34:56";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** A SYD watch ("0200...") also takes its firmware image on this service/characteristic. */
    public static final UUID SYD_OTA_SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb"),
            SYD_OTA_CHARA = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final int R = BluetoothGattCharacteristic.PROPERTY_READ, W = BluetoothGattCharacteristic.PROPERTY_WRITE,
            WN = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, N = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    /** Characteristics whose value is what the app last wrote. */
    private static final List<UUID> KEPT = Arrays.asList(UUID_user, UUID_sync_time, UUID_clock_alarm, UUID_remind_enable, UUID_low_power);
    /** The phone's adapter: the one BleManager took when first used (it outlives Robolectric's per-test reset). */
    private final BluetoothAdapter phoneAdapter = ReflectionHelpers.getField(BleManager.getBleManager(), "adapter");

    public final String mac;
    private final boolean syd;
    public final BluetoothDevice device;
    private final byte[] scanRecord;
    // Its own state, read by the app.
    public String functionType = "0901";
    public int battery = 88;
    public String firmware = "12";
    private final Map<UUID, byte[]> state = new HashMap<>();
    // What the app wrote, in order.
    private final Map<UUID, List<byte[]>> writes = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final ByteArrayOutputStream pushBuffer = new ByteArrayOutputStream();
    private final Set<UUID> subscribed = new HashSet<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean connected;
    private CountDownLatch discovered = new CountDownLatch(1);
    private boolean holdWrites;
    private final List<BluetoothGattCharacteristic> pending = new ArrayList<>();

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            if (!connected) {
                for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(phoneAdapter).getLeScanCallbacks())) {
                    cb.onLeScan(device, -60, scanRecord);
                }
            }
            main.postDelayed(this, 500);
        }
    };

    private SimWatch(String mac, String name, String manufacturerHex) {
        this.mac = mac;
        syd = manufacturerHex.startsWith("02");
        ReflectionHelpers.setStaticField(BluetoothAdapter.class, "sAdapter", phoneAdapter);
        shadowOf(phoneAdapter).setEnabled(true);
        device = phoneAdapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] mfr = hex(manufacturerHex);
        rec.write(2); rec.write(1); rec.write(6);
        rec.write(nameBytes.length + 1); rec.write(9); rec.write(nameBytes, 0, nameBytes.length);
        rec.write(mfr.length + 1); rec.write(0xFF); rec.write(mfr, 0, mfr.length);
        scanRecord = Arrays.copyOf(rec.toByteArray(), 62);
        reset();
        main.post(advertiser);
    }

    /** The default watch: a Nordic-type one ("0100") named "Watch". */
    public static SimWatch install() {
        return install(MAC, "Watch", "01000102");
    }

    /** manufacturerHex: the advertised "FF" data, "0100..." for a Nordic watch, "0200..." for a SYD one. */
    public static SimWatch install(String mac, String name, String manufacturerHex) {
        return new SimWatch(mac, name, manufacturerHex);
    }

    /** Stops advertising and answering (the watch is switched off). */
    public void remove() {
        main.removeCallbacks(advertiser);
        shadowOf(device).setGattConnectionInterceptor(null);
        dropConnection();
    }

    /** The app connects to this watch as BleScanService does, and runs its start-up sequence. */
    public boolean attach() {
        BleManager.getBleManager().connDevice(mac, RuntimeEnvironment.getApplication());
        return awaitStartup();
    }

    /** The app lets go of the watch (BleManager outlives a test: call this in @After). */
    public void detach() {
        BleManager.getBleManager().disConn();
    }

    /**
     * Waits (real time, the app discovers on a timer thread) for service discovery, then runs the
     * main looper until the start-up sequence has subscribed to find-phone, its last step.
     */
    public boolean awaitStartup() {
        try {
            if (!discovered.await(5, TimeUnit.SECONDS)) return false;
        } catch (InterruptedException e) {
            return false;
        }
        for (int i = 0; i < 100 && !subscribed.contains(UUID_find_phone); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return subscribed.contains(UUID_find_phone);
    }

    /** The watch goes out of range. */
    public void dropConnection() {
        if (gatt != null && connected) {
            shadowOf(gatt).notifyDisconnection(mac);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** Today's record (also what heart-rate notifications carry): 20 bytes, little-endian minutes. */
    public void setToday(int steps, int distance, int kcal, int sportMin, int deepMin, int lightMin, int restMin) {
        byte[] d = state.get(UUID_rsc_measure);
        put16(d, 2, steps); put16(d, 4, distance); put16(d, 6, kcal); put16(d, 8, sportMin);
        put16(d, 10, deepMin); put16(d, 12, lightMin); put16(d, 14, restMin);
    }

    /** Yesterday's totals, answered to the history read. */
    public void setYesterday(int steps, int distance, int kcal, int sportMin) {
        byte[] d = state.get(UUID_history_data);
        put16(d, 2, steps); put16(d, 4, distance); put16(d, 6, kcal); put16(d, 8, sportMin);
    }

    /** What a read of this characteristic returns now (for 1523/1524/1527/1530/1532: what the app last wrote). */
    public byte[] value(UUID chara) {
        return valueOf(chara);
    }

    /** Every value the app wrote to this characteristic, oldest first. */
    public List<byte[]> written(UUID chara) {
        List<byte[]> list = writes.get(chara);
        return list == null ? new ArrayList<byte[]>() : list;
    }

    /** The pushed messages put together from their chunks, as "msgID:text" (text is "title:body"). */
    public List<String> messages() {
        return messages;
    }

    /** While held, write confirmations wait for confirmWrite(). */
    public void holdWrites(boolean hold) {
        holdWrites = hold;
    }

    /** Confirms the oldest held write; false if none is waiting. */
    public boolean confirmWrite() {
        if (pending.isEmpty()) return false;
        app.onCharacteristicWrite(gatt, pending.remove(0), BluetoothGatt.GATT_SUCCESS);
        return true;
    }

    public boolean notifyHeartRate(int bpm, int spo2) {
        byte[] d = state.get(UUID_rsc_measure);
        d[16] = (byte) bpm;
        d[17] = (byte) spo2;
        return notify(UUID_rsc_measure, d);
    }

    /** 0xFF/0xFF is a failed measurement. */
    public boolean notifyBlood(int systolic, int diastolic) {
        return notify(UUID_blood_measure, new byte[]{(byte) systolic, (byte) diastolic});
    }

    public boolean notifyHrv(int age, int press) {
        byte[] d = new byte[4];
        put16(d, 0, age);
        put16(d, 2, press);
        return notify(UUID_HRV, d);
    }

    public boolean notifyAf(boolean af) {
        return notify(UUID_AF, new byte[]{0, 0, (byte) (af ? 1 : 0)});
    }

    /** true: ring the phone, false: stop ringing. */
    public boolean notifyFindPhone(boolean ring) {
        return notify(UUID_find_phone, new byte[]{(byte) (ring ? 1 : 0)});
    }

    /** Sends a notification if connected and the app subscribed to it. */
    public boolean notify(UUID chara, byte[] data) {
        if (!connected || !subscribed.contains(chara)) return false;
        BluetoothGattCharacteristic ch = find(chara);
        ch.setValue(data.clone());
        app.onCharacteristicChanged(gatt, ch);
        return true;
    }

    // ---- the peripheral side

    private void reset() {
        state.remove(UUID_sync_time);
        state.put(UUID_rsc_measure, new byte[20]);
        state.put(UUID_history_data, new byte[10]);
        state.put(UUID_clock_alarm, new byte[20]);
        state.put(UUID_remind_enable, new byte[20]);
        state.put(UUID_low_power, new byte[12]);
        state.put(UUID_user, new byte[9]);
    }

    private byte[] valueOf(UUID chara) {
        if (chara.equals(UUID_function_type)) return functionType.getBytes(StandardCharsets.US_ASCII);
        if (chara.equals(UUID_firmware_version)) return firmware.getBytes(StandardCharsets.US_ASCII);
        if (chara.equals(UUID_battery)) return new byte[]{(byte) battery};
        byte[] v = state.get(chara);
        return v == null ? new byte[0] : v.clone();
    }

    private void onWrite(UUID chara, byte[] data) {
        data = data.clone();
        List<byte[]> list = writes.get(chara);
        if (list == null) writes.put(chara, list = new ArrayList<>());
        list.add(data);
        if (chara.equals(UUID_reset_sys) && data.length > 0 && data[0] == 1) {
            reset();
        } else if (chara.equals(UUID_msg_push)) {
            // [id][count][no][17 bytes of text padded with spaces]; a watch without push support gets [id].
            if (data.length < 20) {
                messages.add((data[0] & 0xff) + ":");
            } else {
                pushBuffer.write(data, 3, 17);
                if (data[2] == data[1]) {
                    messages.add((data[0] & 0xff) + ":" + new String(pushBuffer.toByteArray(), StandardCharsets.UTF_8).trim());
                    pushBuffer.reset();
                }
            }
        } else if (KEPT.contains(chara)) {
            state.put(chara, data);
        }
    }

    private BluetoothGattCharacteristic find(UUID chara) {
        for (BluetoothGattService s : gatt.getServices()) {
            if (s.getCharacteristic(chara) != null) return s.getCharacteristic(chara);
        }
        return null;
    }

    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        discovered = new CountDownLatch(1);
        subscribed.clear();
        pending.clear();
        shadowOf(gatt).addDiscoverableService(service(UUID_BATTERY_SERVICE, UUID_battery, R | N));
        shadowOf(gatt).addDiscoverableService(service(UUID_ALERT_SERVICE, UUID_alert_level, W | WN));
        BluetoothGattService info = service(UUID_firmware_service, UUID_function_type, R);
        info.addCharacteristic(chara(UUID_firmware_version, R));
        shadowOf(gatt).addDiscoverableService(info);
        BluetoothGattService own = service(UUID_SERVICE, UUID_user, R | W);
        own.addCharacteristic(chara(UUID_sync_time, W));
        own.addCharacteristic(chara(UUID_rsc_measure, R | N));
        own.addCharacteristic(chara(UUID_history_data, R));
        own.addCharacteristic(chara(UUID_call_phone, W));
        own.addCharacteristic(chara(UUID_clock_alarm, R | W));
        own.addCharacteristic(chara(UUID_msg_push, W));
        own.addCharacteristic(chara(UUID_find_phone, N));
        own.addCharacteristic(chara(UUID_remind_enable, R | W | WN));
        own.addCharacteristic(chara(UUID_blood_measure, N));
        own.addCharacteristic(chara(UUID_low_power, R | W));
        own.addCharacteristic(chara(UUID_reset_sys, W));
        own.addCharacteristic(chara(UUID_AF, N));
        own.addCharacteristic(chara(UUID_HRV, N));
        own.addCharacteristic(chara(UUID_car_key, W));
        shadowOf(gatt).addDiscoverableService(own);
        if (syd) shadowOf(gatt).addDiscoverableService(service(SYD_OTA_SERVICE, SYD_OTA_CHARA, W | WN));
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Link());
        shadowOf(gatt).notifyConnection(mac);
    }

    private static BluetoothGattService service(UUID uuid, UUID first, int props) {
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(chara(first, props));
        return s;
    }

    private static BluetoothGattCharacteristic chara(UUID uuid, int props) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, props,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.setValue(new byte[0]); // the phone's GATT answers no read of a characteristic without a value
        if ((props & N) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    /** Sits between the phone's GATT and the app's callback: the watch's side of each exchange. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
            discovered.countDown();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            ch.setValue(valueOf(ch.getUuid()));
            app.onCharacteristicRead(g, ch, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            onWrite(ch.getUuid(), ch.getValue());
            if (holdWrites) {
                pending.add(ch);
            } else {
                app.onCharacteristicWrite(g, ch, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            UUID chara = d.getCharacteristic().getUuid();
            if (d.getValue() != null && d.getValue().length > 0 && d.getValue()[0] != 0) {
                subscribed.add(chara);
            } else {
                subscribed.remove(chara);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }

    private static void put16(byte[] d, int at, int v) {
        d[at] = (byte) v;
        d[at + 1] = (byte) (v >> 8);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
