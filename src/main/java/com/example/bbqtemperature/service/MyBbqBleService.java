/*
 * Runs as a foreground Android service that finds a BLE thermometer by scan or by saved address,
 * connects over GATT and pairs. It then turns probe notifications and advertisement data into
 * per-channel temperature broadcasts, and relays battery, RSSI and firmware details. Connecting is
 * a chain of GATT callbacks: connect, service discovery, enabling notifications, pairing, then a
 * delayed setup that queues the initial commands. Every write or read goes through commandQueue:
 * the head runs, and each completion callback removes it and starts the next. Other components
 * drive the service only through broadcast intents handled by ActionReceiver, and settings persist
 * in SharedPreferences.
 */
package com.example.bbqtemperature.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.alarm.AlarmController;
import app.alarm.AlarmRecordStore;
import app.chart.BleUuids;
import app.chart.DeviceUtils;
import bbq.core.data.store.ChannelManager;

import com.example.bbqtemperature.activity.BbqMainActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All connection state lives in these fields. GATT and scan callbacks, handler messages, Timer
 * tasks and executor tasks may run on different threads, and they read and write the fields
 * without locking.
 */
public class MyBbqBleService extends Service {
    private String className;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt gatt;
    private String deviceAddress;
    private BluetoothGattCharacteristic pairCharacteristic;
    private BluetoothGattCharacteristic pairWriteCharacteristic;
    private BluetoothGattCharacteristic probeCharacteristic;//ff4
    private BluetoothGattCharacteristic commandCharacteristic;//ff5
    /**
     * Pairing payload that sendHandPair writes to pairWriteCharacteristic when exactMatch is
     * false.
     */
    private final byte[] handPairValue = {32, 7, 6, 5, 4, 3, 2, 1, 1, 1, 1, 1, 0, 0, 0};
    /**
     * Pairing payload that sendAutoPair writes; it is used for exact-match pairing and again after
     * a 32-tagged pairing-key notification.
     */
    private final byte[] autoPairValue = {33, 7, 6, 5, 4, 3, 2, 1, -72, 34, 0, 0, 0, 0, 0};
    /**
     * Each fixed six-byte command below is written to commandCharacteristic by the helper method
     * whose name matches it.
     */
    private final byte[] readVoltageValue = {8, 36, 0, 0, 0, 0};
    private final byte[] readVersionValue = {8, 35, 0, 0, 0, 0};
    private final byte[] queryProbeValue = {18, 3, 0, 0, 0, 0};
    private final byte[] unitFahrenheitValue = {2, 1, 0, 0, 0, 0};
    private final byte[] unitCelsiusValue = {2, 0, 0, 0, 0, 0};
    private final byte[] alarmOnValue = {-3, 1, 1, 1, 0, 0};
    private final byte[] alarmOffValue = {-3, 1, 0, 1, 0, 0};
    private final byte[] openTempValue = {11, 1, 0, 0, 0, 0};
    private final byte[] resetProbeValue = {4, -1, 0, 0, 0, 0};

    /**
     * Indexed by channel number 0 to 5: a valid reading for channel n is broadcast on element n,
     * and both decode loops stop after six channels.
     */
    private final String[] serviceChannelActions = {"com.example.bbqtemperature.SERVICE_CH0", "com.example.bbqtemperature.SERVICE_CH1",
            "com.example.bbqtemperature.SERVICE_CH2", "com.example.bbqtemperature.SERVICE_CH3",
            "com.example.bbqtemperature.SERVICE_CH4", "com.example.bbqtemperature.SERVICE_CH5"};
    /**
     * Parallel to serviceChannelActions: element n is broadcast when channel n reports a value
     * outside minTemp..maxTemp.
     */
    private final String[] noDataActions = {"com.example.bbqtemperature.CH0_NODATA", "com.example.bbqtemperature.CH1_NODATA",
            "com.example.bbqtemperature.CH2_NODATA", "com.example.bbqtemperature.CH3_NODATA",
            "com.example.bbqtemperature.CH4_NODATA", "com.example.bbqtemperature.CH5_NODATA"};
    /**
     * A reading is shown only when its rounded value lies in minTemp..maxTemp inclusive. minTemp
     * is 0 on firmware 3.2 or later and 1 before that, so a reading that rounds to 0 counts as no
     * data on older firmware.
     */
    private int maxTemp;
    private int minTemp;
    private BbqThermometer thermometer;
    private int mainVersion;
    private int secondVersion;
    /**
     * Stays true until PROBE_COUNT has been stored, either from the first probe notification or,
     * in the non-exact scan path, from the advertisement length.
     */
    private boolean needProbeCount;
    /**
     * Delay before DisconnectTask runs; onCreate replaces the constructor's 30000 with 20000.
     */
    private int disconnectDelayMs;
    /**
     * Chooses both the scan filter in onLeScan and the pairing command in startPairing. It comes
     * from the isExactMatch extra and is set back to true after a successful pair.
     */
    private boolean exactMatch;
    /**
     * Follows the adapter state from ACTION_STATE_CHANGED and is cleared in onDestroy. Most write
     * helpers check it, so queued commands write nothing while it is false.
     */
    private boolean bluetoothEnabled;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private DisconnectTask disconnectTask;
    private Timer scanTimer;
    private AlarmController notifyHelper;
    private AlarmRecordStore dataRecorder;
    private BluetoothManager bluetoothManager;
    private ActionReceiver actionReceiver;
    private BluetoothGattService bbqService;
    private BluetoothGattService deviceInfoService;
    private BluetoothGattCharacteristic versionCharacteristic;
    /**
     * The big-endian int taken from a 32-tagged pairing notification, also persisted under MIYAO.
     */
    private int pairKey;
    private int savedProbeCount;
    /**
     * Counts successful descriptor writes since the last connection: 1 starts pairing and 2 starts
     * the init command queue in onDescriptorWrite.
     */
    private int notifyCount;
    /**
     * FIFO of pending GATT commands. Only the head is ever in flight, and it is removed only when
     * its own completion callback reports success.
     */
    private Queue<Runnable> commandQueue;
    /**
     * Sliding window of at most five RSSI samples, averaged in onReadRemoteRssi.
     */
    private List<Integer> rssiValues;
    /**
     * Single worker thread on which completion callbacks start the next queued command, so
     * commands started from those callbacks run one after another.
     */
    private ExecutorService executor;
    private Handler handler;
    private BluetoothGattCallback gattCallback;
    private BluetoothAdapter.LeScanCallback scanCallback;
    private Runnable batteryPoller;
    /**
     * Position in the ScanTask cycle. Step 0 starts scanning and step 5 stops it; stopTimeScan
     * resets the position to 0.
     */
    private int scanStep;
    private int connectRetries;

    /**
     * Only assigns defaults and builds the callbacks. Setup that needs the service's context
     * (preferences, system services, receivers) waits for onCreate.
     */
    public MyBbqBleService() {
        this.className = MyBbqBleService.class.getSimpleName();
        this.maxTemp = 300;
        this.minTemp = 1;
        this.mainVersion = 1;
        this.secondVersion = 0;
        this.needProbeCount = true;
        this.disconnectDelayMs = 30000;
        this.exactMatch = true;
        this.bluetoothEnabled = true;
        this.savedProbeCount = -1;
        this.notifyCount = 0;
        // Capacity 20: add throws IllegalStateException once 20 commands are pending. The
        // batteryPoller and SERVICE_READDY paths catch that exception.
        this.commandQueue = new ArrayBlockingQueue<>(20);
        this.rssiValues = new ArrayList<>();
        this.executor = Executors.newSingleThreadScheduledExecutor();
        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // its messages and posted runnables run there. Message 20 runs setupAfterConnect, 22
        // starts an LE scan and 24 reconnects to deviceAddress.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                if (what != 20) {
                    if (what != 22) {
                        if (what == 24) {
                            MyBbqBleService.this.connectSavedDevice();
                        }
                    } else {
                        MyBbqBleService.this.bluetoothAdapter.startLeScan(MyBbqBleService.this.scanCallback);
                    }
                } else {
                    MyBbqBleService.this.setupAfterConnect();
                }
            }
        };
        this.gattCallback = new BluetoothGattCallback() {
            // Dispatches on which cached characteristic sent the notification. pairCharacteristic
            // carries replies keyed by their first byte, and probeCharacteristic carries packed
            // temperatures.
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                if(characteristic.getUuid().equals(pairCharacteristic.getUuid())) {
                    byte[] value = characteristic.getValue();
                    // Tag 32: the key is the big-endian int at bytes 1..4. It is saved, and an
                    // auto-pair write is queued.
                    if(value[0] == 32) {
                        Log.i("value[0]", "0x20   配对密钥");
                        pairKey = DeviceUtils.readIntBigEndian(value, 1);
                        prefsEditor.putInt("MIYAO", pairKey).apply();
                        commandQueue.add(new Runnable() {
                            @Override
                            public void run() {
                                sendAutoPair();
                            }
                        });
                        // Size 1 means the new command is the only one, so nothing else would
                        // start it and it is run here. Otherwise a completion callback reaches it
                        // later. Every enqueue site in this class follows this rule.
                        if(commandQueue.size() == 1) {
                            sendAutoPair();
                        }
                    } else if(value[0] == 33){
                        Log.i("TAG", "0x21");
                        // Tag 33 with byte 1 equal to 0 is handled as a successful pair. The
                        // address is recorded, the disconnect countdown and alarm 0 are cancelled,
                        // and setup is deferred by 1.5 s.
                        if(value[1] == 0) {
                            Intent connectSuccess = new Intent("com.example.bbqtemperature.SERVICE_PAIR_MIYAO");
                            sendBroadcast(connectSuccess);
                            Log.e("value[1]", "0x00");
                            if(!deviceAddress.equals(thermometer.getAddress())) {//配对密匙通过后记录地址
                                thermometer.setAddress(deviceAddress);
                            }
                            broadcastAction("com.example.bbqtemperature.SERVICE_YANZHENG");
                            prefsEditor.putInt("MIYAO", DeviceUtils.readIntBigEndian(new byte[]{-72, 34, 0, 0}, 0));
                            prefsEditor.commit();
                            stopDisconnectTimer();
                            notifyHelper.cancelAlarm(0);
                            thermometer.setActive(true);
                            thermometer.setReady(false);
                            Log.e(className, "connect success!");
                            // After 1500 ms, message 20 runs setupAfterConnect on the handler
                            // thread, which queues the init commands and enables probe
                            // notifications.
                            handler.sendEmptyMessageDelayed(20, 1500);
                            // Restored so the next pairing on this service uses sendAutoPair
                            // unless a new start intent says otherwise.
                            exactMatch = true;
                        } else if(value[1] == 1){
                            Log.i(className, "connect fail");
                        } else {
                            Log.i(className, "what's this");
                            broadcastAction("com.example.bbqtemperature.SERVICE_CONNECT_FAILED");
                        }
                    } else if (value[0] == 35) {
                        mainVersion = value[1];
                        secondVersion = value[2];
                        // Same threshold as onCreate: firmware 3.2 or later accepts 0 as a valid
                        // reading. Example: bytes 1 and 2 of 3 and 1 give 3.1, so minTemp is set
                        // to 1.
                        if (!(mainVersion > 3 || (mainVersion == 3 && secondVersion >= 2))){
                            minTemp = 1;
                        } else {
                            minTemp = 0;
                        }
                        prefsEditor.putInt("mainVersions", value[1]);
                        prefsEditor.putInt("secondVersions", value[2]);
                        prefsEditor.commit();
                    } else if(value[0] == 36) {
                        // Voltage and full voltage are little-endian shorts at bytes 1-2 and 3-4.
                        // A full value of 0 is replaced by 6550 before it is saved as FULL_DIAN
                        // and broadcast.
                        short voltage = readShort(value, 1);
                        short fullVoltage = readShort(value, 3);
                        Log.i(className, "onCharacteristicChanged: fullBattery: " + fullVoltage);
                        if(fullVoltage == 0) {
                            fullVoltage = 6550;
                        }
                        prefsEditor.putInt("FULL_DIAN", fullVoltage).commit();
                        Intent voltageIntent = new Intent("com.example.bbqtemperature.SERVICE_DIANYA");
                        voltageIntent.putExtra("INTENT_DIANYA", voltage);
                        voltageIntent.putExtra("INTENT_FULL_DIANYA", fullVoltage);
                        sendBroadcast(voltageIntent);
                    } else if (value[0] != 255 && value[0] == 4 && value[1] == -1) {
                        notifyHelper.cancelAllAlarms();
                    }

                } else if(characteristic.getUuid().equals(probeCharacteristic.getUuid())) {
                    byte[] probeValue = characteristic.getValue();
                    // The first probe notification fixes PROBE_COUNT at two bytes per probe, so an
                    // 8-byte value stores 4, and INTENT_GET_TEMP is broadcast only that once.
                    if(needProbeCount) {
                        prefsEditor.putInt("PROBE_COUNT", probeValue.length / 2);
                        prefsEditor.commit();
                        needProbeCount = false;
                        sendBroadcast(new Intent("INTENT_GET_TEMP"));
                    }
                    // Each byte pair is one channel's raw little-endian value, divided by 10 and
                    // rounded. Example: E8 03 is 1000, which becomes 100, is broadcast on
                    // SERVICE_CH0 and is recorded. A raw 3010 rounds to 301, above maxTemp, so
                    // CH0_NODATA is sent instead. The loop ends at six channels or at the last
                    // complete pair.
                    for(int i = 0; i + 1 < probeValue.length && i / 2 < noDataActions.length; i += 2) {
                        int result = readShort(probeValue, i);
                        short t = (short) Math.round(result / 10.0);
                        Log.i(className, "onCharacteristicChanged: t: " + t);
                        if(t < minTemp || t > maxTemp) {
                            broadcastAction(noDataActions[i / 2]);
                        } else {
                            broadcastTemperature(serviceChannelActions[(i / 2)], t);
                            // The recorder receives the channel number plus one, so channel 0 is
                            // recorded as 1.
                            dataRecorder.addRecord(i / 2 + 1, t);
                        }
                    }
                }
            }
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                Log.i(className, "onCharacteristicRead: " + characteristic.getUuid().toString());
                // Only firmware-revision reads are handled. The read is a queued command: success
                // removes it, a failed read stays at the head, and in both cases the current head
                // is then submitted again.
                if(characteristic.getUuid().equals(versionCharacteristic.getUuid())) {
                    if(status == BluetoothGatt.GATT_SUCCESS) {
                        commandQueue.remove();
                        byte[] value = characteristic.getValue();
                        String s;
                        try {
                            // The revision string is split on dots. "3.2.1" gives [3,2,1] and
                            // enables vibration, while "3.1" disables it. A non-numeric part
                            // throws NumberFormatException and leaves the setting unchanged.
                            s = new String(value, "utf-8").trim();
                            String[] versions = s.split("\\.");
                            int[] versionNumbers = new int[versions.length];
                            for (int i = 0; i < versions.length; i++) {
                                versionNumbers[i] = Integer.parseInt(versions[i]);
                            }
                            if(versionNumbers[0] > 3 || (versionNumbers[0] == 3 && versionNumbers.length > 1 && versionNumbers[1] >= 2)) {
                                thermometer.setVibrateEnabled(true);
                            } else  {
                                thermometer.setVibrateEnabled(false);
                            }
                            Log.e(className, "onCharacteristicRead: " + s);
                        } catch (UnsupportedEncodingException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e(className, "firmware reversion queue size: " + commandQueue.size());
                    if(commandQueue.size() > 0) {
                        executor.submit(commandQueue.element());
                    }
                }
            }
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                Log.e(className, "characteristic:status: " + status + ">>>UUid: " + characteristic.getUuid());
                // For commandCharacteristic, success removes the finished command, while a failure
                // keeps it at the head so the submit below repeats it. When the queue is empty
                // after that, the chain stops.
                if(characteristic.getUuid().equals(commandCharacteristic.getUuid())) {
                    if(status == BluetoothGatt.GATT_SUCCESS) {
                        commandQueue.remove();
                    }
                    Log.e(className, "ff5 queue size: " + commandQueue.size());
                    if(commandQueue.size() <= 0) {
                        Log.i(className, "onReceive: forceconnect false");
                        return;
                    }
                } else if(status == BluetoothGatt.GATT_SUCCESS) {
                    commandQueue.remove();
                    Log.e(className, "!ff5 queue size: " + commandQueue.size());
                    return;
                }
                // element() only reads the head; the command is removed when its own completion
                // arrives.
                executor.submit(commandQueue.element());
            }
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Log.e(className, "status: " + status + ",new status: " + newState);
                // A successful connect clears the queue and resets the counters. Service discovery
                // then continues the setup chain in onServicesDiscovered.
                if(status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                    Log.e("tag", "has connected");
                    commandQueue.clear();
                    connectRetries = 0;
                    notifyCount = 0;
                    if (MyBbqBleService.this.gatt != null) {
                        Log.e("TAG", "开始发现服务");
                        gatt.discoverServices();
                    }
                }
                else {
                    // Any other state, or a non-success status, is treated as a disconnect: the
                    // GATT is closed, battery polling stops, the queue is emptied and -100 is
                    // broadcast as the RSSI.
                    closeGatt();
                    handler.removeCallbacks(batteryPoller);
                    commandQueue.clear();
                    Intent rssi = new Intent("com.example.bbqtemperature.SERVICE_RSSI");
                    rssi.putExtra("INTENT_RSSI", -100);
                    sendBroadcast(rssi);
                    Log.e("TAG", "connected fail");

                    // With Bluetooth on, a non-idle thermometer starts the disconnect countdown.
                    // If the last scan had advertisement data, the app is in the foreground and
                    // the thermometer is not ready, timed scanning resumes so readings come from
                    // advertisements. Otherwise the saved address is reconnected.
                    if (bluetoothEnabled) {
                        if (!thermometer.isIdle()) {
                            Log.i(className, "onConnectionStateChange: delayed 30s send connect fail");
                            startDisconnectTimer();
                        }
                        if (prefs.getBoolean("scan_have_data", false) && !DeviceUtils.isAppInBackground(MyBbqBleService.this) && !thermometer.isReady()) {
                            Log.i(className, "onConnectionStateChange: have data and forground");
                            startTimeScan();
                            if (thermometer.isActive()) {
                                Log.i(className, "onConnectionStateChange: send broadcast mode action");
                                sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_CONNECT_BROADCAST"));
                                thermometer.pause();
                            }
                        } else {
                            Log.i(className, "onConnectionStateChange: nothavedata or background or isfirstconnect");
                            thermometer.setActive(false);

                            // Posted, so connectSavedDevice runs on the handler's thread after
                            // this callback returns.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    connectSavedDevice();
                                }
                            });


                        }

                    } else {
                        thermometer.setActive(false);
                    }
                } 
            }
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                Log.e(className, "onDescriptorWrite: " + status + " >>> UUID: " + descriptor.getUuid());
                // Only successful writes advance notifyCount. The first, from
                // onServicesDiscovered, starts pairing; the second, from setupAfterConnect, runs
                // readVersions, which is the head of the init queue. After a failed write the
                // count is unchanged, so the step for the current count runs again.
                if(status == BluetoothGatt.GATT_SUCCESS) {
                    notifyCount++;
                }
                Log.e(className, "notifyCount: " + notifyCount);
                switch(notifyCount) {
                    case 1:
                        startPairing();
                        break;
                    case 2:
                        readVersions();
                        break;
                }
            }
            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                // Keeps the newest five samples. Example: -60, -62, -70, -58 and -65 sum to -315,
                // and -63 is broadcast. Integer division truncates toward zero, so a sum of -317
                // also gives -63.
                if(rssiValues.size() == 5) {
                    rssiValues.remove(0);
                    rssiValues.add(rssi);
                } else if(rssiValues.size() < 5) {
                    rssiValues.add(rssi);
                }
                int add = 0;
                for(int i = 0; i < rssiValues.size(); i++) {
                    add += rssiValues.get(i);
                }
                int averageRssi = add / rssiValues.size();
                Intent rssiIntent = new Intent("com.example.bbqtemperature.SERVICE_RSSI");
                rssiIntent.putExtra("INTENT_RSSI", averageRssi);
                sendBroadcast(rssiIntent);
            }
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                Log.i(className, "onServicesDiscovered: ");
                // Looks up the device-info service and the main service and caches the
                // characteristics that every other method uses. Enabling notifications on
                // pairCharacteristic starts the onDescriptorWrite chain; when the main service is
                // absent, setup goes no further on this connection.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (gatt != null && MyBbqBleService.this.gatt != null) {
                        bbqService = gatt.getService(BleUuids.primaryServiceUuid);
                        deviceInfoService = gatt.getService(BleUuids.deviceInfoServiceUuid);
                        versionCharacteristic = deviceInfoService.getCharacteristic(BleUuids.firmwareRevisionUuid);
                        if (bbqService != null) {
                            pairCharacteristic = bbqService.getCharacteristic(BleUuids.notifyCharUuid);
                            pairWriteCharacteristic = bbqService.getCharacteristic(BleUuids.writeCharUuid);
                            probeCharacteristic = bbqService.getCharacteristic(BleUuids.readCharUuid);//ff4
                            commandCharacteristic = bbqService.getCharacteristic(BleUuids.controlCharUuid);//ff5
                            setNotification(pairCharacteristic, true);
                        } else {
                            Log.e(className, "not found this uuid: " + BleUuids.primaryServiceUuid);
                        }
                    } else {
                        Log.e(className, "gatt or mbluetoothgatt is null");
                    }
                }
            }
        };
        this.scanCallback = new BluetoothAdapter.LeScanCallback() {
            // offset of the AD structure whose type is 0xFF, or -1 if there is none
            private int findFlagOffset(byte[] data) {
                // Walks the advertisement's AD structures, each a length byte followed by that
                // many bytes starting with the type. Example: {2,1,6,5,-1,...} skips the first
                // structure to offset 3, finds type -1 at offset 4 and returns 3, the offset of
                // the length byte.
                int offset = 0;

                while (offset < data.length - 1) {
                    int len = data[offset] & 0xFF;

                    byte type = data[offset + 1];
                    if (type == -1) {
                        return offset;
                    }

                    // A zero length still advances by one byte, so the walk always moves forward
                    // and ends at the record's last byte.
                    offset += len + 1;
                }
                return -1;
            }
            // Stops scanning first and stores the address at once for the later pairing check; the
            // connect itself is posted to the handler thread.
            private void connectFoundDevice(final BluetoothDevice device) {
                Log.e(className, "stopLeScanAndConnect: ");
                stopTimeScan();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                       connectDevice(device);
                     }
                });
                deviceAddress = device.getAddress();
            }
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Devices without a name are skipped. With no saved address, the name and
                // advertisement decide whether to connect and what scan_have_data becomes. With a
                // saved address, only that device is accepted, and its advertisement may supply
                // readings before connecting.
                if(device.getName() == null) {
                    return;
                }
                String deviceName = device.getName();
                Log.i(className, "onLeScan: " + deviceName + ", addr: " + device.getAddress());
                if (thermometer.hasNoAddress()) {
                    Log.i(className, "handleMessage: noaddress");

                    if (exactMatch) {
                        // bbq_name is parsed as the expected device ID; a missing or non-numeric
                        // value leaves originalId at 0.
                        String label = prefs.getString("bbq_name", "");
                        int originalId = 0;
                        try {
                            originalId = Integer.parseInt(label);
                        } catch (NumberFormatException nfe) {
                        }
                        // Exact-match rules: iBBQ followed by the saved label connects without
                        // advertisement data. Plain iBBQ or GrillEye connects only when its 0xFF
                        // structure holds the saved ID and the saved probe count. Any other name
                        // is ignored.
                        if (deviceName.startsWith("iBBQ")) {
                            if (!deviceName.equals("iBBQ")) {
                                if (!deviceName.equals("iBBQ" + label)) {
                                    return;
                                }
                                Log.i(className, "onLeScan:not have data 准备执行这个方法connect(device)");
                                prefsEditor.putBoolean("scan_have_data", false).apply();
                            } else {
                                int indexOfff = findFlagOffset(scanRecord);
                                // The ID needs bytes offset+2 through offset+5, so offset+5 must
                                // lie inside the record.
                                if (indexOfff < 0 || indexOfff + 5 >= scanRecord.length) {
                                    return;
                                }
                                int id = 0;
                                // The four bytes after the type byte are read little-endian.
                                // Example: 0x39 0x30 0x00 0x00 gives 12345.
                                for (int i = 1; i <= 4; i++) {
                                    id += (scanRecord[indexOfff + i + 1] & 0xff) << (8 * (i - 1));
                                }
                                Log.i(className, "onLeScan: deviceID: " + id);

                                // The structure's length byte sets the probe count: a length of 19
                                // gives (19 - 11) / 2 = 4, which must equal the saved PROBE_COUNT.
                                int probeCount = (scanRecord[indexOfff] - 11) / 2;
                                if (originalId != id || probeCount != prefs.getInt("PROBE_COUNT", -1)) {
                                    return;
                                }
                                Log.i(className, "onLeScan:have data 准备执行这个方法connect(device)");
                                prefsEditor.putBoolean("scan_have_data", true).apply();
                            }
                        } else {
                            if (!deviceName.equals("GrillEye")) {
                                return;
                            }
                            int startIndex = findFlagOffset(scanRecord);
                            if (startIndex < 0 || startIndex + 5 >= scanRecord.length) {
                                return;
                            }
                            int id = 0;
                            for (int i = 1; i <= 4; i++) {
                                id += (scanRecord[startIndex + i + 1] & 0xff) << (8 * (i - 1));
                            }
                            Log.i(className, "onLeScan: deviceID: " + id);

                            int probeCount = (scanRecord[startIndex] - 11) / 2;
                            if (originalId != id || probeCount != prefs.getInt("PROBE_COUNT", -1)) {
                                return;
                            }
                            Log.i(className, "onLeScan:have data 准备执行这个方法connect(device)");
                            prefsEditor.putBoolean("scan_have_data", true).apply();
                        }
                    } else {
                        Log.i(className, "onLeScan: isnotmatch");
                        Log.i(className, "onLeScan: isnotqtech");
                        // Without exact matching, any name starting with iBBQ, or GrillEye,
                        // connects. scan_have_data records whether a plain iBBQ or GrillEye
                        // advertisement carried a 0xFF structure; a longer iBBQ name never counts
                        // as having data.
                        if (deviceName.startsWith("iBBQ")) {
                            Log.i(className, "onLeScan: found bbq not exactmatch 准备执行这个方法connect(device)");
                            if (deviceName.equals("iBBQ")) {
                                Log.i(className, "onLeScan: equalbbq");
                                int startIndex = findFlagOffset(scanRecord);
                                Log.i(className, "onLeScan: startIndex: " + startIndex);
                                if (startIndex >= 0) {
                                    prefsEditor.putBoolean("scan_have_data", true).apply();
                                    Log.i(className, "onLeScan: putCount: " + needProbeCount);
                                    // Only while the count is still unknown does the advertisement
                                    // length set PROBE_COUNT; for example, a length byte of 19
                                    // stores 4.
                                    if (needProbeCount) {
                                        int len = scanRecord[startIndex] - 11;//get length of service data
                                        prefsEditor.putInt("PROBE_COUNT", len / 2).commit();
                                    }

                                } else {
                                    Log.i(className, "onLeScan: notequalbbq");
                                    prefsEditor.putBoolean("scan_have_data", false).apply();
                                }
                            } else {
                                prefsEditor.putBoolean("scan_have_data", false).apply();
                            }

                        } else {
                            Log.i(className, "onLeScan: found bbq not exactmatch 准备执行这个方法connect(device)");
                            if (!deviceName.equals("GrillEye")) {
                                return;
                            }
                            int indexOfff = findFlagOffset(scanRecord);
                            if(indexOfff >= 0) {
                                prefsEditor.putBoolean("scan_have_data", true).apply();
                            } else {
                                prefsEditor.putBoolean("scan_have_data", false).apply();
                            }
                        }
                    }

                } else {
                    Log.e("tag", "has address");
                    if (!device.getAddress().equals(thermometer.getAddress())) {
                        return;
                    }
                    // With scan_have_data, the advertisement itself is treated as a reading.
                    // Connection and RSSI broadcasts go out and the thermometer is paused before
                    // the values are decoded.
                    if (prefs.getBoolean("scan_have_data", false)) {
                        // Cancelling and then restarting the countdown pushes the 20 s deadline
                        // back with each matching advertisement.
                        stopDisconnectTimer();
                        notifyHelper.cancelAlarm(0);
                        sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_CONNECT_BROADCAST"));
                        Intent rssiIntent = new Intent("com.example.bbqtemperature.SERVICE_RSSI");
                        rssiIntent.putExtra("INTENT_RSSI", rssi);
                        sendBroadcast(rssiIntent);
                        Log.i(className, "onLeScan: isdisconnect: " + thermometer.isIdle());
                        if (!thermometer.isIdle()) {
                            startDisconnectTimer();
                        }

                        thermometer.pause();

                        int startIndex = findFlagOffset(scanRecord);
                        int len = startIndex >= 0 ? scanRecord[startIndex] - 11 : 0;
                        Log.i(className, "handleMessage: scanrecord: " + (len + 11) + ", length: " + len);

                        // Channel values start 12 bytes after the length byte, two bytes each.
                        // Example: a length byte of 19 gives len 8, so channels 0-3 are read at
                        // startIndex+12, +14, +16 and +18, and the last pair ends on the
                        // structure's final byte. Without a 0xFF structure len is 0 and nothing is
                        // decoded.
                        for (int i = 0; i < len && i / 2 < noDataActions.length
                                && startIndex + 11 + 1 + i + 1 < scanRecord.length; i += 2) {
                            int result = readShort(scanRecord, startIndex + 11 + 1 + i);
                            short t = (short) Math.round(result / 10.0);
                            Log.i(className, "handleMessage: t: " + t);
                            if (t < minTemp || t > maxTemp) {
                                broadcastAction(noDataActions[i / 2]);
                            } else {
                                broadcastTemperature(serviceChannelActions[i / 2], t);
                                dataRecorder.addRecord(i / 2 + 1, t);
                            }
                        }

                        // A connection is attempted only above -90 dBm; weaker devices keep
                        // reporting through advertisements alone.
                        if (rssi <= -90) {
                            return;
                        }
                        Log.i(className, "handleMessage: rssi > CONNECT_RSSI?: " + (rssi > -90));
                    } else {
                        Log.e("connect", "fanfu 连接");
                    }
                }

                // Reached by every path above that accepts the device.
                connectFoundDevice(device);
            }
        };
        this.batteryPoller = new Runnable() {
            // Queues a voltage read, then runs again every 300000 ms while connected and active.
            // Once gatt is null or the thermometer is inactive it stops rescheduling, until
            // setupAfterConnect starts it again.
            public void run() {
                if(gatt != null) {
                    if (commandCharacteristic != null && bluetoothEnabled && thermometer.isActive()) {
                        try {
                            commandQueue.add(new Runnable() {
                                @Override
                                public void run() {
                                    readVoltage();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (commandQueue.size() == 1) {
                            readVoltage();
                        }
                        handler.postDelayed(this, 300000);
                    }
                }
            }
        };
        this.scanStep = 0;
        this.connectRetries = 0;
    }

    /**
     * Decodes a signed little-endian 16-bit value: the low byte is masked to unsigned and the high
     * byte keeps its sign. Example: {0xF6, 0xFF} gives -10 and {0xE8, 0x03} gives 1000. An offset
     * without two bytes left returns 0.
     */
    public static short readShort(byte[] value, int offset) {
        if(offset < 0 || value.length <= offset + 1) return 0;
        return (short) ((value[offset + 1]) << 8 | (value[offset] & 0xFF));
    }

    /**
     * Writes at once without queueing; callers wrap it in a queued Runnable so its completion
     * advances commandQueue.
     */
    private void writeProbeSelect(byte index) {
        Log.i(className, "fuwei 1");
        byte[] probeSelect = {0x04, index, 0x00, 0x00, 0x00, 0x00};
        if(gatt != null && commandCharacteristic != null && bluetoothEnabled) {
            commandCharacteristic.setValue(probeSelect);
            gatt.writeCharacteristic(commandCharacteristic);
        }
    }
    /**
     * Packs both values little-endian after the command byte and the index. Example: low -3000
     * (0xF448) and temp 3020 (0x0BCC) become 0x48, 0xF4, 0xCC, 0x0B.
     */
    private void writeTargetTemp(byte index, short low, short temp) {
        Log.i(className, "set targetTemp");
        byte[] targetValue = {0x01, index, (byte) (low & 0xFF), (byte) (low >> 8), (byte) (temp & 0xFF), (byte) (temp >> 8)};
        Log.e(className, "low: " + low + ",temp: " + temp);
        if(gatt != null && commandCharacteristic != null && bluetoothEnabled) {
            commandCharacteristic.setValue(targetValue);
            gatt.writeCharacteristic(commandCharacteristic);
        }
    }
    /**
     * Closing first keeps at most one BluetoothGatt open. autoConnect is false, so this is a
     * direct attempt whose outcome arrives in onConnectionStateChange.
     */
    private void connectDevice(BluetoothDevice device) {
        closeGatt();
        Log.e("connect", "准备连接了");
        gatt = device.connectGatt(MyBbqBleService.this, false, gattCallback);
    }
    /**
     * Enabling notifications needs both the local setCharacteristicNotification call and a write
     * to the 0x2902 Client Characteristic Configuration descriptor. That write completes in
     * onDescriptorWrite, which drives the next setup step.
     */
    private void setNotification(BluetoothGattCharacteristic charac, boolean enable) {
        if(bluetoothAdapter != null && gatt != null) {
            Log.e(className, "mBluetoothGatt: " + gatt);
            Log.e(className, "characteristic: " + charac);
            gatt.setCharacteristicNotification(charac, enable);// Enable the  notify on the server
            BluetoothGattDescriptor descriptor = charac.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if(enable) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            gatt.writeDescriptor(descriptor);
            Log.e(className, "setNotification done");
        } else {
            Log.e(className, "setNotification is not done");
        }
    }
    private void broadcastAction(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }
    private void broadcastTemperature(String action, short t) {
        Intent intent = new Intent(action);
        intent.putExtra("INTENT_DIANYA", t);
        sendBroadcast(intent);
    }
    private void sendAutoPair() {
        Log.i(className, "autoPair: ");
        if(gatt != null && pairWriteCharacteristic != null && bluetoothEnabled) {
            pairWriteCharacteristic.setValue(autoPairValue);
            gatt.writeCharacteristic(pairWriteCharacteristic);
        }
    }

    /**
     * Connects by the stored deviceAddress instead of a scan result. It is used at start-up, after
     * a disconnect, from the background scan step and by handler message 24.
     */
    private void connectSavedDevice() {
        closeGatt();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
        Log.i(className, deviceAddress);
        if (device != null) {
            Log.e("连接", "connectToDevice()执行了连接");
            gatt = device.connectGatt(this, false, gattCallback);
            Log.e(className, "mBluetoothGatt: " + gatt);
        } else {
            Log.e(className, "getRemoteDevice is null");
        }
    }

    private void disconnectGatt() {
        if(gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Celsius is used when UNIT_FLAG has never been saved.
     */
    private boolean isFahrenheitDefault() {
        return false;
    }
    private void sendOpenTemp() {
        if(gatt != null && commandCharacteristic != null && bluetoothEnabled) {
            commandCharacteristic.setValue(openTempValue);
            gatt.writeCharacteristic(commandCharacteristic);
            Log.i("tag", "open ff5 temp");
        }
    }
    /**
     * After issuing the write, broadcasts PAIR_WAIT.
     */
    private void sendHandPair() {
        Log.i(className, "handPair: ");
        if(gatt != null && pairWriteCharacteristic != null && bluetoothEnabled) {
            pairWriteCharacteristic.setValue(handPairValue);
            gatt.writeCharacteristic(pairWriteCharacteristic);
            broadcastAction("com.example.bbqtemperature.PAIR_WAIT");
        }
    }

    /**
     * Queues the post-pairing sequence in a fixed order: version query, firmware revision read,
     * opening temperature data, voltage, unit, alarm, cooling time, probe query. It only enqueues.
     * onDescriptorWrite's second step runs the first command, and each completion starts the next,
     * so the order here is the order sent to the device.
     */
    private void enqueueInitCommands() {
        commandQueue.add(new Runnable() {
            @Override
            public void run() {
                readVersions();
            }
        });
        commandQueue.add(new Runnable() {
            @Override
            public void run() {
                readFirmwareCharacteristic();
            }
        });

        commandQueue.add(new Runnable() {
            @Override
            public void run() {
                sendOpenTemp();
            }
        });
        commandQueue.add(new Runnable() {
            @Override
            public void run() {
                readVoltage();
            }
        });
        commandQueue.add(new Runnable() {
            @Override
            public void run() {
                setTempUnit();
            }
        });
        commandQueue.add(new Runnable() {
            @Override
            public void run() {
                setDeviceAlarm();
            }
        });
        commandQueue.add(new Runnable() {
            @Override
            public void run() {
                setCoolingTime();
            }
        });
        commandQueue.add(new Runnable() {
            @Override
            public void run() {
                queryProbes();
            }
        });
        Log.e(className, "init queue size: " + commandQueue.size());
    }

    /**
     * Caches the manager on the first call and fetches the adapter each time, returning false when
     * either is missing.
     */
    private boolean initBluetooth() {
        if(bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null;
    }

    /**
     * Runs from handler message 20 after pairing. It queues the init commands and posts the
     * probe-notification enable, whose descriptor write starts the queue. It then starts RSSI
     * reads after 1 s, repeating every 2 s while active, and the battery poll after 10 s.
     */
    private void setupAfterConnect() {
        enqueueInitCommands();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(bluetoothEnabled) {
                    setNotification(probeCharacteristic, true);
                    Log.e("tag", "open ff4 notification");
                }
            }
        });

        Runnable readRssi = new Runnable() {
            @Override
            public void run() {
                if(gatt != null) {
                    if (commandCharacteristic != null && bluetoothEnabled && thermometer.isActive()) {
                        gatt.readRemoteRssi();
                        handler.postDelayed(this, 2000);
                    }
                }
            }
        };
        handler.postDelayed(readRssi, 1000);
        handler.postDelayed(batteryPoller, 10000);
    }

    private void readVoltage() {
        Log.i(className, "read dianya");
        if(gatt != null && commandCharacteristic != null && bluetoothEnabled) {
            commandCharacteristic.setValue(readVoltageValue);
            gatt.writeCharacteristic(commandCharacteristic);
        }
    }

    /**
     * Issues a read rather than a write, so its completion arrives in onCharacteristicRead, which
     * advances the queue.
     */
    private void readFirmwareCharacteristic() {
        gatt.readCharacteristic(versionCharacteristic);
    }

    private void readVersions() {
        Log.i(className, "read versions");
        if(gatt != null && commandCharacteristic != null && bluetoothEnabled) {
            commandCharacteristic.setValue(readVersionValue);
            gatt.writeCharacteristic(commandCharacteristic);
        }
    }
    private void queryProbes() {
        if(gatt != null && commandCharacteristic != null && bluetoothEnabled) {
            commandCharacteristic.setValue(queryProbeValue);
            gatt.writeCharacteristic(commandCharacteristic);
        }
    }
    /**
     * Converts AUTO_MINUTE (default 1) to seconds and writes them little-endian in bytes 2-3.
     * Example: 5 minutes gives 300 = 0x012C, sent as 0x2C, 0x01. Values above 546 minutes exceed a
     * short and wrap.
     */
    private void setCoolingTime() {
        //get from prefs
        short minute = (short) prefs.getInt("AUTO_MINUTE", 1);
        Log.i(className, "setCoolingTime: " + minute);
        short sec = (short) (minute * 60);
        byte[] coolingValue = {0x03, (byte) 0xFF, (byte) (sec & 0xFF), (byte) (sec >>> 8), 0x00, 0x00};
        if(gatt != null && commandCharacteristic != null && bluetoothEnabled) {
            commandCharacteristic.setValue(coolingValue);
            gatt.writeCharacteristic(commandCharacteristic);
        }
    }
    private void setDeviceAlarm() {
        Log.i(className, "set unit");
        boolean isAlarmOn = prefs.getBoolean("IS_DEVICE_ALARM", true);
        if(gatt != null && commandCharacteristic != null && bluetoothEnabled) {
            if(isAlarmOn){
                commandCharacteristic.setValue(alarmOnValue);
            } else {
                commandCharacteristic.setValue(alarmOffValue);
            }
            gatt.writeCharacteristic(commandCharacteristic);
        }
    }
    private void resetProbe() {
        Log.i(className, "fuwei");
        if(gatt != null && commandCharacteristic != null) {
            commandCharacteristic.setValue(resetProbeValue);
            gatt.writeCharacteristic(commandCharacteristic);
        }
    }
    private void setTempUnit() {
        Log.i(className, "set unit");
        boolean isF = prefs.getBoolean("UNIT_FLAG", isFahrenheitDefault());
        if(gatt != null && commandCharacteristic != null && bluetoothEnabled) {
            if(isF){
                commandCharacteristic.setValue(unitFahrenheitValue);
            } else {
                commandCharacteristic.setValue(unitCelsiusValue);
            }
            gatt.writeCharacteristic(commandCharacteristic);
        }
    }
    /**
     * Returning null means the service cannot be bound; clients reach it only through broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Loads the singletons and preferences, restores minTemp from the saved firmware version and
     * registers ActionReceiver. onStartCommand relies on thermometer, prefs and bluetoothAdapter
     * being set here.
     */
    @Override
    public void onCreate() {
        disconnectDelayMs = 20000;
        thermometer = BbqThermometer.getInstance();
        notifyHelper = AlarmController.getInstance(this);
        dataRecorder = AlarmRecordStore.getInstance();
        Log.i(className, "onCreate: ");
        gatt = null;
        prefs = getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE);
        pairKey = prefs.getInt("MIYAO", -1);
        savedProbeCount = prefs.getInt("PROBE_COUNT", -1);
        // The probe count is learned again when none is saved or when no device address is stored
        // yet.
        needProbeCount = savedProbeCount == -1 || thermometer.hasNoAddress();
        Log.i(className, "onCreate: putCount: " + needProbeCount);
        prefs.getBoolean("FIRST_UNIT", true);

        mainVersion = prefs.getInt("mainVersions", 1);
        secondVersion = prefs.getInt("secondVersions", 0);
        if(mainVersion > 3 || (mainVersion == 3 && secondVersion >= 2)) {
            minTemp = 0;
        } else  {
            minTemp = 1;
        }
        prefsEditor = prefs.edit();
        initBluetooth();
        actionReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bbqtemperature.SERVICE_TARGETTEMP");
        intentFilter.addAction("com.example.bbqtemperature.SERVICE_READDY");
        intentFilter.addAction("com.example.bbqtemperature.SERVICE_SETUNIT");
        intentFilter.addAction("com.example.bbqtemperature.action_device_alarm");
        intentFilter.addAction("com.example.bbqtemperature.SERVICE_OPEN_DATA");
        intentFilter.addAction("com.example.bbqtemperature.SERVICE_CONNECT_FAILED");
        intentFilter.addAction("com.example.bbqtemperature.REFRESH_SER");
        intentFilter.addAction("com.example.bbqtemperature.REFRESH_PROBE");
        intentFilter.addAction("com.example.bbqtemperature.REFRESH_ALARM_TIME");
        intentFilter.addAction("com.example.bbqtemperature.LENG_QUE");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(actionReceiver, intentFilter);

        super.onCreate();
    }
    /**
     * Clearing bluetoothEnabled before closing makes any command still running on the executor
     * skip its write; the receiver registered in onCreate is released last.
     */
    @Override
    public void onDestroy() {
        Log.e(className, "service onDestroy");
        stopForeground(true);
        commandQueue.clear();
        bluetoothEnabled = false;
        thermometer.setActive(false);
        if (bluetoothAdapter != null) {
            stopTimeScan();
        }
        stopDisconnectTimer();
        disconnectTask = null;
        closeGatt();
        unregisterReceiver(actionReceiver);

        super.onDestroy();
    }
    /**
     * Promotes the service to foreground with an ongoing notification that opens BbqMainActivity.
     * It then either reconnects to the saved address or starts an unfiltered LE scan whose results
     * onLeScan filters.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("TAG", "开始服务onStratCommand");

        NotificationManager notiM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final String channelId="BLE Service";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{ 0 });
            channel.setSound(null, null);
            notiM.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        Intent intentPending = new Intent(this, BbqMainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intentPending, 0);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), qlnet.com.grilleye.R.mipmap.ic_launcher);
        builder.setLargeIcon(bm);
        builder.setSmallIcon(qlnet.com.grilleye.R.mipmap.ic_launcher);
        builder.setContentTitle(getString(qlnet.com.grilleye.R.string.app_name) + " "
                + getString(qlnet.com.grilleye.R.string.notification_title));
        builder.setContentIntent(pi);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(true);
        startForeground(935, builder.build());
        new ChannelManager(this);

        // With a null intent, the previous exactMatch value is kept.
        if (intent != null) {
            exactMatch = intent.getBooleanExtra("isExactMatch", true);
        }
        deviceAddress = thermometer.getAddress();
        // NO_ADDRESS is the value the thermometer reports when no device has been saved.
        if(!deviceAddress.equals("NO_ADDRESS")) {//有地址
            connectSavedDevice();
        } else {
            Log.e("TAG", "准备打开扫描Starts a scan for Bluetooth LE devices");
            bluetoothAdapter.startLeScan(scanCallback);
        }

        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Disconnects, then closes and clears gatt, so write helpers guarded by gatt != null do
     * nothing until the next connect. Calling it again with gatt already null does nothing.
     */
    public void closeGatt() {
        disconnectGatt();
        if (gatt != null) {
            gatt.close();
            gatt = null;
            Log.e("TAG", "close执行！！！");
        }
    }
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Bluetooth state changes are handled in any connection state. Device commands are
            // accepted only while the thermometer is active and follow the
            // enqueue-then-run-if-alone rule.
            String action = intent.getAction();
            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        bluetoothEnabled = true;
                        startTimeScan();
                        break;

                    // STATE_OFF closes the connection, while STATE_ON restarts the timed scan
                    // cycle instead of reconnecting directly.
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothEnabled = false;
                        closeGatt();
                }
            } else if(action.equals("com.example.bbqtemperature.SERVICE_TARGETTEMP")) {
                // Defaults when the extras are absent: channel index 1, low -3000, high 3020.
                final byte index = intent.getByteExtra("INTENT_DATA_ID", (byte) 1);
                final short low = intent.getShortExtra("INTENT_DATA_COUNT", (short) -3000);//获得目标低温
                final short temp = intent.getShortExtra("INTENT_DATA_HINT", (short) 3020);//获取目标高温
                Log.i(className, "temp>>>low: " + low + ", temp: " + temp);
                if(thermometer.isActive()) {
                    commandQueue.add(new Runnable() {
                        @Override
                        public void run() {
                            writeTargetTemp(index, low, temp);
                        }
                    });
                    if(commandQueue.size() == 1) {
                        writeTargetTemp(index, low, temp);
                    }
                } else {
                    Log.i(className, "onReceive: forceconnect settargettemp");
                }
            } else if(action.equals("com.example.bbqtemperature.SERVICE_READDY")) {
                if(gatt != null && commandCharacteristic != null && bluetoothEnabled && thermometer.isActive()) {
                    try {
                        commandQueue.add(new Runnable() {
                            @Override
                            public void run() {
                                readVoltage();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (commandQueue.size() == 1) {
                        readVoltage();
                    }
                }
            }  else if(action.equals("com.example.bbqtemperature.SERVICE_SETUNIT")) {
                if(thermometer.isActive()){
                    commandQueue.add(new Runnable() {
                        @Override
                        public void run() {
                            setTempUnit();
                        }
                    });
                    if(commandQueue.size() == 1) {
                        setTempUnit();
                    }
                } else {
                    Log.i(className, "onReceive: forceconnect setunit");
                }
            } else if(action.equals("com.example.bbqtemperature.action_device_alarm")) {
                if(thermometer.isActive()){
                    commandQueue.add(new Runnable() {
                        @Override
                        public void run() {
                            setDeviceAlarm();
                        }
                    });
                    if(commandQueue.size() == 1) {
                        setDeviceAlarm();
                    }
                } else {
                    Log.i(className, "onReceive: forceconnect setunit");
                }
            } else if (action.equals("com.example.bbqtemperature.REFRESH_SER")) {
                if(thermometer.isActive()){
                    commandQueue.add(new Runnable() {
                        @Override
                        public void run() {
                            resetProbe();
                        }
                    });
                    if(commandQueue.size() == 1) {
                        resetProbe();
                    }
                } else {
                    Log.i(className, "onReceive: forceconnect setfuwei");
                }

            } else if(action.equals("com.example.bbqtemperature.REFRESH_PROBE")) {
                Log.i(className, "onReceive: getaction: refresh_probe");
                if(thermometer.isActive()){
                    // The extra counts channels from 1 and the device index counts from 0, so the
                    // default 1 becomes 0.
                    final Byte probeid = (byte) (intent.getByteExtra("INTENT_DATA_ID", (byte) 0x01) - 1);
                    commandQueue.add(new Runnable() {
                        @Override
                        public void run() {
                            writeTargetTemp(probeid, (short) -3000, (short) 3020);
                        }
                    });
                    // Only the first of the two commands can start here; the probe select waits
                    // for the target-temperature write to complete.
                    if(commandQueue.size() == 1) {
                        writeTargetTemp(probeid, (short) -3000, (short) 3020);
                    }
                    commandQueue.add(new Runnable() {
                        @Override
                        public void run() {
                            writeProbeSelect(probeid);
                        }
                    });
                    if(commandQueue.size() == 1) {
                        writeProbeSelect(probeid);
                    }
                } else {
                    Log.i(className, "onReceive: forceconnect settargettemp 0");
                }
            } else if(action.equals("com.example.bbqtemperature.LENG_QUE")) {
                if(thermometer.isActive()){
                    commandQueue.add(new Runnable() {
                        @Override
                        public void run() {
                            setCoolingTime();
                        }
                    });
                    if(commandQueue.size() == 1) {
                        setCoolingTime();
                    }
                } else {
                    Log.i(className, "onReceive: forceconnect setcoolingtime");
                }
            }
        }
    }
    /**
     * Runs after disconnectDelayMs unless stopDisconnectTimer removes it first. It marks the
     * thermometer inactive and sends SERVICE_CONNECT_FAILED through it.
     */
    class DisconnectTask implements Runnable {
        @Override
        public void run() {
            Log.i(className, "run: disconnect isbackground");
            DeviceUtils.isAppInBackground(MyBbqBleService.this);
            thermometer.setActive(false);
            thermometer.sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_CONNECT_FAILED"));
        }
    }

    /**
     * Runs on the Timer thread every 1500 ms after a 200 ms delay. Step 0 reconnects directly when
     * the app is in the background and otherwise asks the handler to scan; step 5 stops the scan.
     * So a cycle scans from 200 ms to 7700 ms and begins again at 9200 ms.
     */
    class ScanTask extends TimerTask {
        @Override
        public void run() {
            Log.w(className, "times is " + scanStep);
            switch (scanStep) {
                case 0:
                    if(DeviceUtils.isAppInBackground(MyBbqBleService.this)) {
                        connectSavedDevice();
                        stopTimeScan();
                    } else {
                        // The scan is started through the handler, not from this Timer thread.
                        handler.sendEmptyMessage(22);
                        Log.i(className, "run: start scan");
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    break;

                case 5:
                    bluetoothAdapter.stopLeScan(scanCallback);
                    Log.i(className, "run: stop scan");
                // Case 5 continues into default, so stopping the scan also sets scanStep to -1,
                // which the increment below turns into 0.
                default:
                    scanStep = -1;
            }
            scanStep++;
        }
    }

    /**
     * Removes any pending countdown first, so at most one DisconnectTask is scheduled at a time.
     */
    private void startDisconnectTimer () {
        Log.i(className, "startDisconnectTimeDown: ");
        if(disconnectTask != null) {
            handler.removeCallbacks(disconnectTask);
            disconnectTask = null;
        }
        disconnectTask = new DisconnectTask();
        handler.postDelayed(disconnectTask, disconnectDelayMs);
    }
    /**
     * Stops any current timer and scan, then restarts the cycle from step 0.
     */
    private void startTimeScan() {
        stopTimeScan();
        scanTimer = new Timer();
        scanTimer.schedule(new ScanTask(), 200, 1500);
    }
    private void stopDisconnectTimer() {
        Log.i(className, "stopDisconnectTimeDown: ");
        if(disconnectTask != null) {
            handler.removeCallbacks(disconnectTask);
        }
        disconnectTask = null;
    }
    /**
     * Always stops the LE scan, even when no timer exists, so bluetoothAdapter must be non-null
     * here.
     */
    private void stopTimeScan() {
        if (scanTimer != null) {
            Log.e(className, "stopTimeScan: ");
            scanTimer.cancel();
            scanTimer = null;
            scanStep = 0;
        }
        bluetoothAdapter.stopLeScan(scanCallback);
    }
    /**
     * Clears the queue so pairing is the only pending command, which means the size check always
     * starts it at once. exactMatch selects automatic pairing; otherwise the manual pairing
     * command is sent and PAIR_WAIT is broadcast.
     */
    private void startPairing() {
        commandQueue.clear();
        Log.i(className, "yanZheng: isExactMatch: " + exactMatch);
        if(!exactMatch) {
            commandQueue.add(new Runnable() {
                @Override
                public void run() {
                    sendHandPair();
                }
            });
            if(commandQueue.size() == 1) {
                sendHandPair();
            }
        } else {
            commandQueue.add(new Runnable() {
                @Override
                public void run() {
                    sendAutoPair();
                }
            });
            if(commandQueue.size() == 1) {
                sendAutoPair();
            }
        }

    }
}
