package com.example.bbqtemperature.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chart.AppUtils;
import app.meat.MeatEntity;
import app.meat.ProbeSettings;
import app.store.ProbeStore;

import com.example.bbqtemperature.service.BbqThermometer;
import com.example.bbqtemperature.service.MyBbqBleService;
import com.example.bbqtemperature.view.ColorSelectDialog;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import qlnet.com.grilleye.R;

/**
 * Main screen for up to six probe channels, the battery and the connection state. It talks to
 * MyBbqBleService only through broadcasts: it sends target settings and receives readings,
 * countdowns and connection events.
 */
public class BbqMainActivity extends BaseActivity implements View.OnClickListener {

    //control channels count
    private int channelCount; //have the same value as channel counts.
    private ImageView ch1Cover;
    private RelativeLayout batteryLayout, layoutCh1;
    private LinearLayout disconnectedLayout;
    private RelativeLayout ch2Layout, ch3Layout, ch4Layout2, ch5Layout, ch6Layout;

    private String tag = BbqMainActivity.class.getSimpleName();
    //record connect status
    private boolean connected = false;
    //bluetooth
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BbqThermometer thermometer;

    private TextView disconnectedHint;
    private ImageView batteryIcon;
    private TextView batteryText;
    private TextView refreshText;
    //bluetooth open message
    private LinearLayout bleOpenHintLayout;
    //bbq receiver
    private DeviceReceiver bbqReceiver;
    //battery
    private int batteryLevel = 6550, alarmLevel1 = 0, alarmLevel2 = 0,
            alarmLevel3 = 0, alarmLevel4 = 0, alarmLevel5 = 0, alarmLevel6 = 0;

    // channel 1
    private TextView ch1Temp;
    private ImageView alarmIcon1;
    // channel 2
    private TextView ch2Temp;
    private ImageView alarmIcon2;
    // channel 3
    private TextView ch3Temp;
    private ImageView alarmIcon3;
    // channel 4
    private TextView ch4Temp;
    private ImageView alarmIcon4;
    // channel 5
    private TextView ch5Temp;
    private ImageView alarmIcon5;
    // channel 6
    private TextView ch6Temp;
    private ImageView alarmIcon6;
    // Show elapsed time
    private TextView elapsedTimeText;

    //is the first code run onCreate
    private boolean firstOnCreate = true;
    private boolean pendingRefresh2 = true;
    /**
     * Compared with 0 in applyLocale, which unboxes it, so it must never be set to null.
     */
    private Short batteryVoltage = 0;
    //countdown timers
    private Timer ch0Timer, ch1Timer, ch2Timer, ch3Timer, ch4Timer, ch5Timer;
    // settings of probes
    private MeatEntity probe1, probe2, probe3, probe4, probe5, probe6;
    private ProbeStore adapterB;
    private ColorSelectDialog alarmDialog;
    // texts of the last alarm
    private String probeTitle = "";
    private String probeSubtitle = "";
    private String alarmMessage = "";
    private String statusText4 = "";
    //alarm states
    private boolean alarmActive1 = true, alarmActive2 = true, alarmActive3 = true, alarmActive4 = true, alarmActive5 = true, alarmActive6 = true;

    /**
     * Fills the last alarm texts from the probe for the given channel (1 to 6), stores the alarm
     * in adapterB and then shows it. Any other channel leaves the previous texts in place. The
     * probe field for the channel must not be null.
     */
    private void showAlarm(int channel, String message, final boolean nHigh, int notificationID, boolean comparison) {
        ProbeSettings setItem = null;
        switch (channel) {
            case 1:
                probeTitle = probe1.getMeat();
                probeSubtitle = probe1.getCook();
                statusText4 = probe1.getComment();

                // Only probes whose getChannel() is 2 have a higher or lower wording, chosen by
                // comparison. All others get the plain reached message.
                if (probe1.getChannel() == 2) {
                    if (comparison) {
                        alarmMessage = getString(R.string.temp_higher);
                    } else {
                        alarmMessage = getString(R.string.temp_lower);
                    }
                } else {
                    alarmMessage = getString(R.string.temp_reached);
                }
                break;

            case 2:
                probeTitle = probe2.getMeat();
                probeSubtitle = probe2.getCook();
                statusText4 = probe2.getComment();

                if (probe2.getChannel() == 2) {
                    if (comparison) {
                        alarmMessage = getString(R.string.temp_higher);
                    } else {
                        alarmMessage = getString(R.string.temp_lower);
                    }
                } else {
                    alarmMessage = getString(R.string.temp_reached);
                }
                break;

            case 3:
                probeTitle = probe3.getMeat();
                probeSubtitle = probe3.getCook();
                statusText4 = probe3.getComment();

                if (probe3.getChannel() == 2) {
                    if (comparison) {
                        alarmMessage = getString(R.string.temp_higher);
                    } else {
                        alarmMessage = getString(R.string.temp_lower);
                    }
                } else {
                    alarmMessage = getString(R.string.temp_reached);
                }
                break;

            case 4:
                probeTitle = probe4.getMeat();
                probeSubtitle = probe4.getCook();
                statusText4 = probe4.getComment();

                if (probe4.getChannel() == 2) {
                    if (comparison) {
                        alarmMessage = getString(R.string.temp_higher);
                    } else {
                        alarmMessage = getString(R.string.temp_lower);
                    }
                } else {
                    alarmMessage = getString(R.string.temp_reached);
                }
                break;

            case 5:
                probeTitle = probe5.getMeat();
                probeSubtitle = probe5.getCook();
                statusText4 = probe5.getComment();

                if (probe5.getChannel() == 2) {
                    if (comparison) {
                        alarmMessage = getString(R.string.temp_higher);
                    } else {
                        alarmMessage = getString(R.string.temp_lower);
                    }
                } else {
                    alarmMessage = getString(R.string.temp_reached);
                }
                break;

            case 6:
                probeTitle = probe6.getMeat();
                probeSubtitle = probe6.getCook();
                statusText4 = probe6.getComment();

                if (probe6.getChannel() == 2) {
                    if (comparison) {
                        alarmMessage = getString(R.string.temp_higher);
                    } else {
                        alarmMessage = getString(R.string.temp_lower);
                    }
                } else {
                    alarmMessage = getString(R.string.temp_reached);

                }
                break;
        }

        // nHigh true stores type 1 with the caller's message. Otherwise it stores type 2 as a
        // timer end, with the probe comment as detail. The time uses the short time format of the
        // thermometer context.
        if (nHigh) {
            setItem = new ProbeSettings(channel, 1, message, alarmMessage, DateFormat.getTimeFormat(thermometer).format(new Date()), probeTitle, probeSubtitle);
        } else {
            setItem = new ProbeSettings(channel, 2, "Timer ended", statusText4, DateFormat.getTimeFormat(thermometer).format(new Date()), probeTitle, probeSubtitle);
        }
        // Stored before it is shown, so the alarm stays in the list even if the notification is
        // dismissed.
        adapterB.add(setItem);
        BleHelper.showAlarm(setItem, BbqMainActivity.this, notificationID);
    }

    /**
     * Sends a probe's settings to the service. The 1-based index becomes a 0-based id, and values
     * are scaled by 10 into shorts. For example, a weight of 62.5 is sent as 625 and a temperature
     * of 74.3 as 743. Values above 3276.7 wrap in the short cast.
     */
    private void setTeperature(MeatEntity mTemperature) {
        Intent intent = new Intent("com.example.bbqtemperature.SERVICE_TARGETTEMP");
        intent.putExtra("INTENT_DATA_ID", (byte) (mTemperature.getIndex() - 1));
        intent.putExtra("INTENT_DATA_HINT", (short) (mTemperature.getWeight() * 10f));
        // -3000 is sent when the probe has no target temperature
        intent.putExtra("INTENT_DATA_COUNT", mTemperature.getChannel() == 2 ? (short) (mTemperature.getTemperature() * 10f) : (short) -3000);
        sendBroadcast(intent);
    }

    //Check whether a service of the given class is running.
    private boolean isServiceRunning(Class<?> serviceClass) {
        // getRunningServices is deprecated. On newer Android it lists only this app's own
        // services, which is enough here because MyBbqBleService belongs to this app.
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo service : serviceList) {
            // Matches by fully qualified class name, so a service with the same simple name in
            // another package does not count.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //Show elapsed time
    private void setElapsedTime(long elapsedMillis) {
        elapsedTimeText.setText(formatDuration(elapsedMillis));
    }

    //Set battery icon and progress text value
    private void setBattery(short dian, short fullDian) {
        Log.i(tag, "setBaterry: dianya: " + dian + ", fullDianya: " + fullDian);
        // Icon bands are below 5, 5 to 19, 20 to 39, 40 to 59, 60 to 79, and 80 or more. A
        // negative level still gets the empty icon and is shown as 0% in the text.
        int deca = toProgressLevel(dian, fullDian);
        // This keeps the raw voltage, not the percentage. That raw value is what gets saved below.
        batteryLevel = dian;
        if (deca < 5) {
            batteryIcon.setImageResource(R.drawable.main_bartery0);
        } else if (deca < 20 && deca >= 5) {
            batteryIcon.setImageResource(R.drawable.main_batery20);
        } else if (deca < 40 && deca >= 20) {
            batteryIcon.setImageResource(R.drawable.main_batery40);
        } else if (deca < 60 && deca >= 40) {
            batteryIcon.setImageResource(R.drawable.main_batery60);
        } else if (deca < 80 && deca >= 60) {
            batteryIcon.setImageResource(R.drawable.main_batery80);
        } else {
            batteryIcon.setImageResource(R.drawable.main_bartery100);
        }
        if (deca <= 0) {
            deca = 0;
        }
        batteryText.setText(deca + "%");
        // Save the last voltage.
        editor.putInt("HISTORY_DIAN", batteryLevel);
        // commit writes synchronously, so the saved voltage is on disk before this method returns.
        editor.commit();
    }

    //Format seconds as minutes and seconds with prime marks.
    private String formatCountdown(int seconds) {
        int minutes = seconds / 60;
        int rest = seconds % 60;
        StringBuilder builder = new StringBuilder();
        if (minutes > 0) {
            builder.append(minutes + "\u2032");
        }
        return builder.append(rest + "\u2033").toString();
    }

    //Broadcast the selected probe id with a fixed hint value to the service
    private void sendProbeId(int probeId) {
        // Unlike setTeperature, the id is sent as given, without subtracting 1. No
        // INTENT_DATA_COUNT extra is added.
        Intent intent = new Intent("com.example.bbqtemperature.SERVICE_TARGETTEMP");
        intent.putExtra("INTENT_DATA_ID", (byte) probeId);
        intent.putExtra("INTENT_DATA_HINT", (short) (3020));
        sendBroadcast(intent);
    }

    //Show the main layouts, hide the disconnected views and reset the alarm states.
    private void applyLocale() {
        batteryLayout.setVisibility(View.VISIBLE);
        layoutCh1.setVisibility(View.VISIBLE);
        disconnectedLayout.setVisibility(View.GONE);
        batteryText.setVisibility(View.VISIBLE);
        // The full icon is only a placeholder until a voltage has been received. Once
        // batteryVoltage is non-zero, the current icon is kept.
        if (batteryVoltage == 0) {
            batteryIcon.setImageResource(R.drawable.main_bartery100);
        }
        disconnectedHint.setVisibility(View.GONE);
        // Re-arms every channel's alarm after reconnecting.
        alarmActive1 = true;
        alarmActive2 = true;
        alarmActive3 = true;
        alarmActive4 = true;
        alarmActive5 = true;
        alarmActive6 = true;
    }

    /**
     * A cancelled Timer cannot schedule new tasks, so each field is cleared and a new Timer must
     * be created before the next countdown.
     */
    private void cancelTimers() {
        if (ch0Timer != null) {
            ch0Timer.cancel();
            ch0Timer = null;
        }
        if (ch1Timer != null) {
            ch1Timer.cancel();
            ch1Timer = null;
        }
        if (ch2Timer != null) {
            ch2Timer.cancel();
            ch2Timer = null;
        }
        if (ch3Timer != null) {
            ch3Timer.cancel();
            ch3Timer = null;
        }
        if (ch4Timer != null) {
            ch4Timer.cancel();
            ch4Timer = null;
        }
        if (ch5Timer != null) {
            ch5Timer.cancel();
            ch5Timer = null;
        }
    }

    private void resetDisplays() {
        // Set to -1 here, while the fields start at 0, so a reset is distinguishable from a fresh
        // start.
        alarmLevel1 = -1;
        alarmLevel2 = -1;
        alarmLevel3 = -1;
        alarmLevel4 = -1;
        alarmLevel5 = -1;
        alarmLevel6 = -1;
        alarmActive1 = true;
        alarmActive2 = true;
        alarmActive3 = true;
        alarmActive4 = true;
        alarmActive5 = true;
        alarmActive6 = true;

        // Every channel shows the cover text until new data arrives, including channels hidden by
        // channelCount.
        ch1Temp.setText(R.string.temp_cover);
        ch2Temp.setText(R.string.temp_cover);
        ch3Temp.setText(R.string.temp_cover);
        ch4Temp.setText(R.string.temp_cover);
        ch5Temp.setText(R.string.temp_cover);
        ch6Temp.setText(R.string.temp_cover);

        alarmIcon1.setVisibility(View.VISIBLE);
        alarmIcon2.setVisibility(View.VISIBLE);
        alarmIcon3.setVisibility(View.VISIBLE);
        alarmIcon4.setVisibility(View.VISIBLE);
        alarmIcon5.setVisibility(View.VISIBLE);
        alarmIcon6.setVisibility(View.VISIBLE);
    }

    // Check bluetooth if open or not
    private void checkBluetoothService() {
        if (bluetoothAdapter.isEnabled()) {
            // This queries the running services once for the log and again for the check below.
            Log.e(tag, "getCurrentBluetooth:isworked: " + isServiceRunning(MyBbqBleService.class));
            // Starts the service only when it is not already running, so repeated calls do not
            // create a second BLE session.
            if (!isServiceRunning(MyBbqBleService.class)) {
                startService(new Intent(BbqMainActivity.this, MyBbqBleService.class));
            }
        } else {
            // With Bluetooth off, the service is not started. The hint stays visible until
            // something else hides it.
            ensureBluetoothEnabled();
            bleOpenHintLayout.setVisibility(View.VISIBLE);
        }
    }

    // Init bluetooth
    @SuppressLint("NewApi")
    private void initBluetooth() {
        // A missing BLE feature only shows a message; setup continues with the adapter lookup.
        if (!getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE)) {
            AppUtils.showMessage(this, getString(R.string.your_phone_dont_support_ble));
        }
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Without an adapter nothing else runs, and is_first_oncreate is not cleared.
        if (bluetoothAdapter == null) {
            AppUtils.showMessage(this, getString(R.string.your_phone_dont_support_ble));
        } else {
            // On a later run with pendingRefresh2 set, only the connected layout is restored. The
            // service check is skipped.
            if (!firstOnCreate) {
                if (pendingRefresh2) {
                    applyLocale();
                } else {
                    checkBluetoothService();
                }
            } else {
                checkBluetoothService();
            }
            // Written only when an adapter exists. commit makes it persist before the method
            // returns.
            editor.putBoolean("is_first_oncreate", false);
            editor.commit();
        }
    }

    //Register broadcast listener.
    private void registerBbqReceiver() {
        bbqReceiver = new DeviceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.bbqtemperature.INTENT_TIME_FINISH");
        filter.addAction("com.example.bbqtemperature.SERVICE_YANZHENG");
        filter.addAction("com.example.bbqtemperature.SERVICE_RSSI");
        filter.addAction("com.example.bbqtemperature.SERVICE_DIANYA");
        filter.addAction("com.example.bbqtemperature.SERVICE_CONNECT_SUCCESS");
        filter.addAction("com.example.bbqtemperature.SERVICE_CONNECT_FAILED");
        filter.addAction("com.example.bbqtemperature.SERVICE_CONNECT_BROADCAST");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("CANCLE_ACTIVATION");
        filter.addAction("com.example.bbqtemperature.NOTIFYCATION_FINISH");
        filter.addAction("rssi");
        filter.addAction("com.example.bbqtemperature.SCROLL_TO_CH");
        filter.addAction("com.example.bbqtemperature.REFRESH_ALARM_TIME");
        filter.addAction("com.example.bbqtemperature.REFRESH_PROBE");
        filter.addAction("com.example.bbqtemperature.REFRESH_PROBE_DESIR");
        filter.addAction("com.example.bbqtemperature.SERVICE_SETUNIT");
        filter.addAction("com.example.bbqtemperature.LENG_QUE");
        // channelCount selects how many per-channel actions are listened for. Countdown actions
        // are numbered from 1, while SERVICE_CH and NODATA actions are numbered from 0. Values
        // outside 1 to 6 register only the common actions and hide no channel layouts.
        switch (channelCount) {
            case 1:
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH0");
                filter.addAction("com.example.bbqtemperature.CH0_NODATA");

                // Layouts for channels above channelCount are hidden here, so this method also
                // shapes the screen and must run after the views are bound.
                ch2Layout.setVisibility(View.GONE);
                ch3Layout.setVisibility(View.GONE);
                ch4Layout2.setVisibility(View.GONE);
                ch5Layout.setVisibility(View.GONE);
                ch6Layout.setVisibility(View.GONE);
                break;
            case 2:
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_2");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH0");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH1");
                filter.addAction("com.example.bbqtemperature.CH0_NODATA");
                filter.addAction("com.example.bbqtemperature.CH1_NODATA");

                ch3Layout.setVisibility(View.GONE);
                ch4Layout2.setVisibility(View.GONE);
                ch5Layout.setVisibility(View.GONE);
                ch6Layout.setVisibility(View.GONE);
                break;
            case 3:
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_2");
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_3");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH0");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH1");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH2");
                filter.addAction("com.example.bbqtemperature.CH0_NODATA");
                filter.addAction("com.example.bbqtemperature.CH1_NODATA");
                filter.addAction("com.example.bbqtemperature.CH2_NODATA");

                ch4Layout2.setVisibility(View.GONE);
                ch5Layout.setVisibility(View.GONE);
                ch6Layout.setVisibility(View.GONE);
                break;
            case 4:
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_2");
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_3");
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_4");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH0");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH1");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH2");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH3");
                filter.addAction("com.example.bbqtemperature.CH0_NODATA");
                filter.addAction("com.example.bbqtemperature.CH1_NODATA");
                filter.addAction("com.example.bbqtemperature.CH2_NODATA");
                filter.addAction("com.example.bbqtemperature.CH3_NODATA");

                ch5Layout.setVisibility(View.GONE);
                ch6Layout.setVisibility(View.GONE);
                break;
            case 5:
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_2");
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_3");
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_4");
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_5");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH0");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH1");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH2");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH3");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH4");
                filter.addAction("com.example.bbqtemperature.CH0_NODATA");
                filter.addAction("com.example.bbqtemperature.CH1_NODATA");
                filter.addAction("com.example.bbqtemperature.CH2_NODATA");
                filter.addAction("com.example.bbqtemperature.CH3_NODATA");
                filter.addAction("com.example.bbqtemperature.CH4_NODATA");

                ch6Layout.setVisibility(View.GONE);
                break;
            // All six channels are used, so no layout is hidden.
            case 6:
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_2");
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_3");
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_4");
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_5");
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_6");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH0");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH1");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH2");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH3");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH4");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH5");
                filter.addAction("com.example.bbqtemperature.CH0_NODATA");
                filter.addAction("com.example.bbqtemperature.CH1_NODATA");
                filter.addAction("com.example.bbqtemperature.CH2_NODATA");
                filter.addAction("com.example.bbqtemperature.CH3_NODATA");
                filter.addAction("com.example.bbqtemperature.CH4_NODATA");
                filter.addAction("com.example.bbqtemperature.CH5_NODATA");
                break;
        }
        // Must be matched by unregisterReceiver before the activity is destroyed, or the receiver
        // leaks.
        registerReceiver(bbqReceiver, filter);
    }

}
