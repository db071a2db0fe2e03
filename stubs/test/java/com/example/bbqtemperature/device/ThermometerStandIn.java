/*
 * Plays the paired thermometer for the tests over Robolectric's Bluetooth shadows. Creating it
 * hooks the device's gatt connections, so each gatt the app opens gets the two services, a Link
 * placed between the shadow and the app's callback, and a connection posted to the main looper.
 * Writes reach answer through Link.onCharacteristicWrite after the app's own callback has run.
 * Answers and the once-a-second temperature loop go out through Link.send, which posts them and
 * drops them when the link was replaced or is down, or when notifications on that characteristic
 * were not enabled through its 2902 descriptor. Commands and targets are logged for the tests to
 * read.
 */
package com.example.bbqtemperature.device;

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

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import app.chart.BleUuids;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the BLE barbecue thermometer (name iBBQ, up to six probes), used only under
 * Robolectric: no real radio is involved. It advertises through the scan callbacks that
 * ShadowBluetoothAdapter holds, serves the fff0 and 180a services on every gatt that the app opens
 * to its address, and answers the app's writes on fff2 and fff5 with notifications on fff1 and
 * fff4, computed from those writes and the values it is given. Temperatures are held in °C; a
 * value below 0 (or below 1 for firmware before 3.2) or above 300 stands for an unplugged probe.
 */
public class ThermometerStandIn {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String FIRMWARE = "3.2";

    private final String address;
    private final BluetoothDevice device;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final double[] celsius;
    private final List<byte[]> commands = new CopyOnWriteArrayList<>();
    private final Map<Integer, short[]> targets = new ConcurrentHashMap<>();
    private int voltage = 6000;
    private int fullVoltage = 6550;
    private int rssi = -60;
    private int id;
    private String revision = FIRMWARE;
    private boolean refusePairing;
    private boolean powered = true;
    private volatile boolean realTime;
    private volatile Link link;

    private final Runnable sender = new Runnable() {
        @Override
        public void run() {
            if (realTime && link != null && link.send(BleUuids.readCharUuid, temperatureBytes())) {
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    /** The device at this address with this many probe sockets, every probe unplugged. */
    public ThermometerStandIn(String address, int probes) {
        this.address = address;
        this.celsius = new double[probes];
        Arrays.fill(celsius, -1);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName("iBBQ");
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                accept(gatt);
            }
        });
    }

    /** One advertising packet, heard by every scan the app is running. */
    public void advertise() {
        if (!powered) {
            return;
        }
        byte[] record = scanRecord();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record);
        }
    }

    /** Whether the hand or auto pairing write is answered with a refusal (0x21 0x01). */
    public void setRefusePairing(boolean refuse) {
        refusePairing = refuse;
    }

    /** Probe readings in °C, from probe 1 on; they go out on fff4 at once when real-time data is on. */
    public void setTemperatures(double... values) {
        System.arraycopy(values, 0, celsius, 0, Math.min(values.length, celsius.length));
        if (realTime && link != null) {
            link.send(BleUuids.readCharUuid, temperatureBytes());
        }
    }

    /** Battery reading and its full value, answered to the next voltage request. */
    public void setBattery(int voltage, int fullVoltage) {
        this.voltage = voltage;
        this.fullVoltage = fullVoltage;
    }

    /** The id it advertises, little-endian in the first four bytes of its 0xFF data. */
    public void setId(int id) {
        this.id = id;
    }

    /** The firmware revision string it serves on 2a26 from the next connection on. */
    public void setFirmwareRevision(String revision) {
        this.revision = revision;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
        if (link != null) {
            shadowOf(link.gatt).setRssi(rssi);
        }
    }

    /** Off drops the link; on lets a connection that the app is still waiting for go through. */
    public void setPowered(boolean on) {
        powered = on;
        realTime = false;
        ShadowBluetoothGatt shadowGatt = link == null ? null : shadowOf(link.gatt);
        if (shadowGatt == null || shadowGatt.isClosed() || shadowGatt.isConnected() == on) {
            return;
        } else if (on) {
            shadowGatt.notifyConnection(address);
        } else {
            shadowGatt.notifyDisconnection(address);
        }
    }

    /** Every write on fff5 (the command characteristic), in order. */
    public List<byte[]> getCommands() {
        return commands;
    }

    /** {low, high} in tenths of °C last written for this probe byte, or null. */
    public short[] getTarget(int probe) {
        return targets.get(probe);
    }

    // Flags, then the 0xFF structure: 10 bytes (the id, then the address left 0) and one short
    // per probe.
    private byte[] scanRecord() {
        byte[] temps = temperatureBytes();
        byte[] record = new byte[15 + temps.length];
        System.arraycopy(new byte[]{2, 0x01, 0x06, (byte) (11 + temps.length), (byte) 0xFF,
                (byte) id, (byte) (id >> 8), (byte) (id >> 16), (byte) (id >> 24)}, 0, record, 0, 9);
        System.arraycopy(temps, 0, record, 15, temps.length);
        return record;
    }

    private byte[] temperatureBytes() {
        byte[] value = new byte[2 * celsius.length];
        for (int i = 0; i < celsius.length; i++) {
            short tenths = (short) Math.round(celsius[i] * 10);
            value[2 * i] = (byte) tenths;
            value[2 * i + 1] = (byte) (tenths >> 8);
        }
        return value;
    }

    private void accept(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        link = new Link(gatt, shadowGatt.getGattCallback());
        realTime = false;
        shadowGatt.setGattCallback(link);
        shadowGatt.setRssi(rssi);
        BluetoothGattService bbq = new BluetoothGattService(BleUuids.primaryServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        bbq.addCharacteristic(characteristic(BleUuids.notifyCharUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        bbq.addCharacteristic(characteristic(BleUuids.writeCharUuid, BluetoothGattCharacteristic.PROPERTY_WRITE));
        bbq.addCharacteristic(characteristic(BleUuids.readCharUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        bbq.addCharacteristic(characteristic(BleUuids.controlCharUuid, BluetoothGattCharacteristic.PROPERTY_WRITE));
        BluetoothGattService info = new BluetoothGattService(BleUuids.deviceInfoServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic revision = characteristic(BleUuids.firmwareRevisionUuid, BluetoothGattCharacteristic.PROPERTY_READ);
        revision.setValue(this.revision);
        info.addCharacteristic(revision);
        shadowGatt.addDiscoverableService(bbq);
        shadowGatt.addDiscoverableService(info);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (powered && !shadowGatt.isClosed()) {
                    shadowGatt.notifyConnection(address);
                }
            }
        });
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int property) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, property,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (property == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return characteristic;
    }

    // What the device does with a write the app made on fff2 or fff5.
    private void answer(Link from, UUID uuid, byte[] value) {
        if (uuid.equals(BleUuids.writeCharUuid) && (value[0] == 0x20 || value[0] == 0x21)) {
            from.send(BleUuids.notifyCharUuid, new byte[]{0x21, (byte) (refusePairing ? 1 : 0)});
        } else if (uuid.equals(BleUuids.controlCharUuid)) {
            commands.add(value);
            if (value[0] == 0x08 && value[1] == 0x24) {
                from.send(BleUuids.notifyCharUuid, new byte[]{0x24, (byte) voltage, (byte) (voltage >> 8),
                        (byte) fullVoltage, (byte) (fullVoltage >> 8)});
            } else if (value[0] == 0x08 && value[1] == 0x23) {
                String[] version = FIRMWARE.split("\\.");
                from.send(BleUuids.notifyCharUuid, new byte[]{0x23, Byte.parseByte(version[0]), Byte.parseByte(version[1])});
            } else if (value[0] == 0x0B) {
                realTime = value[1] == 1;
                mainHandler.removeCallbacks(sender);
                mainHandler.post(sender);
            } else if (value[0] == 0x01) {
                targets.put((int) value[1], new short[]{(short) ((value[3] << 8) | (value[2] & 0xFF)),
                        (short) ((value[5] << 8) | (value[4] & 0xFF))});
            }
        }
    }

    /**
     * Sits between the shadow gatt and the app's callback, as the radio would: it sees each write,
     * and hands connection changes on later (none after close, as on a device).
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        // Posts a notification on the main looper; false once the link is down.
        boolean send(final UUID uuid, final byte[] value) {
            if (link != this || !shadowOf(gatt).isConnected()) {
                return false;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattService service = gatt.getService(BleUuids.primaryServiceUuid);
                    if (!shadowOf(gatt).isConnected() || service == null) {
                        return;
                    }
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                    if (Arrays.equals(characteristic.getDescriptor(CLIENT_CONFIG).getValue(),
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                        characteristic.setValue(value);
                        app.onCharacteristicChanged(gatt, characteristic, value);
                    }
                }
            });
            return true;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!shadowOf(gatt).isClosed()) {
                        app.onConnectionStateChange(gatt, status, newState);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            app.onCharacteristicWrite(gatt, characteristic, status);
            answer(this, characteristic.getUuid(), value);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }
    }
}
