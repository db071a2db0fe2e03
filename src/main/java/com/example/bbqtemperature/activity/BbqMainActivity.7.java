package com.example.bbqtemperature.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.alarm.AlarmController;
import app.chart.DeviceUtils;
import app.data.DeviceStore;
import app.meat.MeatEntity;
import app.meat.MeatRecord;
import app.meat.TimedSample;

import com.example.bbqtemperature.service.BbqThermometer;
import com.example.bbqtemperature.service.MyBbqBleService;
import com.example.bbqtemperature.view.ColorSelectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import qlnet.com.grilleye.R;

/**
 * Main screen for up to six probe channels. Each channel keeps a parallel set of probeN fields,
 * and DeviceReceiver updates them from broadcasts sent by the service.
 */
public class BbqMainActivity extends BaseActivity implements View.OnClickListener {

    private String tag = BbqMainActivity.class.getSimpleName();

    private ColorSelectDialog alarmDialog;

    // 为 true 时不启动通道无数据检测定时器
    private boolean connected = false;

    /**
     * This is the same value SERVICE_DIANYA uses when INTENT_FULL_DIANYA is missing.
     */
    private int fullBatteryVoltage = 6550;

    private TextView batteryText;

    // 连接图标
    private TextView connectionIcon;

    private TextView disconnectedHint;

    private RelativeLayout mainLayout;

    private LinearLayout bleOpenHintLayout;

    // 温度告警图标: 0 灰色, 1 蓝色
    private int[] probeIconRes = {R.drawable.main_temp_gray_selector,
            R.drawable.main_temp_blue_selector};

    // 计时图标: 0 灰色, 1 蓝色
    private int[] timeIcons = {R.drawable.main_time_gray_selector,
            R.drawable.main_time_blue_selector};

    private int colorNormal;
    private int colorAlarm;

    private ScrollView scrollView;

    private RelativeLayout layoutCh1;
    private RelativeLayout batteryLayout;

    private LinearLayout disconnectedLayout;

    private BluetoothAdapter bluetoothAdapter;

    // true 表示华氏度
    private boolean useFahrenheit;

    // 是否启用未连接告警
    private boolean disconnectAlarm;

    private String unitTag;

    private BbqThermometer thermometer;

    /**
     * Only the "rssi" action writes this field.
     */
    private short lastValue;

    //数据结构
    private ArrayList<ArrayList<TimedSample>> channelLists;
    private DeviceStore dataAdapter;
    private ArrayList<MeatRecord> devices;

    /**
     * SCROLL_TO_CH indexes this list by CH_POSITION.
     */
    private List<View> channelViews = new ArrayList<>();

    // 超过此间隔没有收到数据，则表示此通道断线
    private int repeatIntervalMs = 30000;

    /**
     * One Timer thread runs the snooze tasks of all six channels.
     */
    private Timer alarmTimer = new Timer();

    // 告警暂停的分钟数
    private int autoIntervalMinutes = 10;

    // ----------------- 通道: 1 -----------------
    private MeatEntity probe1;
    // 存最新探针传回的温度值
    private short probe1RawTemp;
    // 按单位转换后显示的温度
    private short probe1DisplayTemp;
    // 存历史传回温度
    private ArrayList<TimedSample> probe1Samples;
    // 1 表示有数据, -1 表示无数据
    private int probe1State = 0;
    // 是否允许通道1 告警
    private boolean probe1AlarmArmed = false;
    // 为 true 时，收到数据后要重新初始化通道
    private boolean probe1NeedsSetup = true;
    /**
     * Watchdog for this channel. It is replaced by a new Timer on each setup, never reused.
     */
    private Timer probe1Timer;
    /**
     * Pending snooze re-arm on alarmTimer; null until a snooze has been scheduled.
     */
    private TimerTask probe1SnoozeTask;
    private TextView probe1TempText;
    private TextView probe1TimeText;
    private TextView probe1TargetText;
    private TextView probe1NearText;
    private ImageView probe1AlarmIcon;
    private ImageView probe1TimerIcon;
    private ImageView probe1Placeholder;

    // ----------------- 通道: 2 -----------------
    private MeatEntity probe2;
    // 存最新探针传回的温度值
    private short probe2RawTemp;
    // 按单位转换后显示的温度
    private short probe2DisplayTemp;
    // 存历史传回温度
    private ArrayList<TimedSample> probe2Samples;
    // 1 表示有数据, -1 表示无数据
    private int probe2State = 0;
    // 是否允许通道2 告警
    private boolean probe2AlarmArmed = false;
    // 为 true 时，收到数据后要重新初始化通道
    private boolean probe2NeedsSetup = true;
    private Timer probe2Timer;
    private TimerTask probe2SnoozeTask;
    private TextView probe2TempText;
    private TextView probe2TimeText;
    private TextView probe2TargetText;
    private TextView probe2NearText;
    private ImageView probe2AlarmIcon;
    private ImageView probe2TimerIcon;
    private ImageView probe2Placeholder;

    // ----------------- 通道: 3 -----------------
    private MeatEntity probe3;
    // 存最新探针传回的温度值
    private short probe3RawTemp;
    // 按单位转换后显示的温度
    private short probe3DisplayTemp;
    // 存历史传回温度
    private ArrayList<TimedSample> probe3Samples;
    // 1 表示有数据, -1 表示无数据
    private int probe3State = 0;
    // 是否允许通道3 告警
    private boolean probe3AlarmArmed = false;
    // 为 true 时，收到数据后要重新初始化通道
    private boolean probe3NeedsSetup = true;
    private Timer probe3Timer;
    private TimerTask probe3SnoozeTask;
    private TextView probe3TempText;
    private TextView probe3TimeText;
    private TextView probe3TargetText;
    private TextView probe3NearText;
    private ImageView probe3AlarmIcon;
    private ImageView probe3TimerIcon;
    private ImageView probe3Placeholder;

    // ----------------- 通道: 4 -----------------
    private MeatEntity probe4;
    // 存最新探针传回的温度值
    private short probe4RawTemp;
    // 按单位转换后显示的温度
    private short probe4DisplayTemp;
    // 存历史传回温度
    private ArrayList<TimedSample> probe4Samples;
    // 1 表示有数据, -1 表示无数据
    private int probe4State = 0;
    // 是否允许通道4 告警
    private boolean probe4AlarmArmed = false;
    // 为 true 时，收到数据后要重新初始化通道
    private boolean probe4NeedsSetup = true;
    private Timer probe4Timer;
    private TimerTask probe4SnoozeTask;
    private TextView probe4TempText;
    private TextView probe4TimeText;
    private TextView probe4TargetText;
    private TextView probe4NearText;
    private ImageView probe4AlarmIcon;
    private ImageView probe4TimerIcon;
    private ImageView probe4Placeholder;

    // ----------------- 通道: 5 -----------------
    private MeatEntity probe5;
    // 存最新探针传回的温度值
    private short probe5RawTemp;
    // 按单位转换后显示的温度
    private short probe5DisplayTemp;
    // 存历史传回温度
    private ArrayList<TimedSample> probe5Samples;
    // 1 表示有数据, -1 表示无数据
    private int probe5State = 0;
    // 是否允许通道5 告警
    private boolean probe5AlarmArmed = false;
    // 为 true 时，收到数据后要重新初始化通道
    private boolean probe5NeedsSetup = true;
    private Timer probe5Timer;
    private TimerTask probe5SnoozeTask;
    private TextView probe5TempText;
    private TextView probe5TimeText;
    private TextView probe5TargetText;
    private TextView probe5NearText;
    private ImageView probe5AlarmIcon;
    private ImageView probe5TimerIcon;
    private ImageView probe5Placeholder;

    // ----------------- 通道: 6 -----------------
    private MeatEntity probe6;
    // 存最新探针传回的温度值
    private short probe6RawTemp;
    // 按单位转换后显示的温度
    private short probe6DisplayTemp;
    // 存历史传回温度
    private ArrayList<TimedSample> probe6Samples;
    // 1 表示有数据, -1 表示无数据
    private int probe6State = 0;
    // 是否允许通道6 告警
    private boolean probe6AlarmArmed = false;
    // 为 true 时，收到数据后要重新初始化通道
    private boolean probe6NeedsSetup = true;
    private Timer probe6Timer;
    private TimerTask probe6SnoozeTask;
    private TextView probe6TempText;
    private TextView probe6TimeText;
    private TextView probe6TargetText;
    private TextView probe6NearText;
    private ImageView probe6AlarmIcon;
    private ImageView probe6TimerIcon;
    private ImageView probe6Placeholder;

    /**
     * Views are changed directly in onReceive, so this receiver must be delivered on the main
     * thread. The Timer tasks it schedules post to uiHandler instead of touching views.
     */
    @SuppressLint("SimpleDateFormat")
    class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the settled STATE_ON and STATE_OFF are handled. The turning states and the -1
            // default fall through the switch with no effect.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {   //监听手机蓝牙状态
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        //用户打开蓝牙后，若服务未运行则开启服务
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This is checked 200 ms after the ON broadcast. The service is
                                // started only if it is not already running, so repeated ON
                                // broadcasts do not start it again.
                                if (!isServiceRunning(MyBbqBleService.class)) {
                                    Intent intent1 = new Intent(BbqMainActivity.this, MyBbqBleService.class);
                                    startService(intent1);
                                }
                            }
                        }, 200);
                        bleOpenHintLayout.setVisibility(View.GONE);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        //用户关闭蓝牙
                        batteryLayout.setVisibility(View.GONE);
                        // Turning Bluetooth off hides the channel and battery views and empties
                        // the battery text. SERVICE_CONNECT_FAILED hides that text view instead,
                        // and SERVICE_CONNECT_BROADCAST shows it again.
                        layoutCh1.setVisibility(View.GONE);
                        disconnectedLayout.setVisibility(View.VISIBLE);
                        batteryText.setText("");
                        connectionIcon.setBackgroundResource(R.drawable.main_not_connected);
                        disconnectedHint.setVisibility(View.VISIBLE);
                        bleOpenHintLayout.setVisibility(View.VISIBLE);
                        resetDisplays();
                        break;
                }
            }


            if (action.equals("com.example.bbqtemperature.SERVICE_CH0")) {
                probe1State = 1;
                // A missing extra reads as 0 and is handled like a real reading of 0.
                probe1RawTemp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
                if (useFahrenheit) {
                    // The display copy is rounded to a whole degree: 21°C gives 69.8 and is shown
                    // as 70.
                    probe1DisplayTemp = (short) Math.round(DeviceUtils.celsiusToFahrenheit(probe1RawTemp));
                } else {
                    probe1DisplayTemp = probe1RawTemp;
                }
                // History stores the displayed value, so each sample's unit follows useFahrenheit
                // at the moment it arrived. SERVICE_SETUNIT rewrites the history when the unit
                // changes.
                probe1Samples.add(new TimedSample(probe1DisplayTemp, System.currentTimeMillis()));
                // 当前通道已开启报警
                if (probe1.isEnabled()) {
                    // 达到或超过目标温度
                    if (probe1RawTemp >= probe1.getWeight()) {
                        probe1TempText.setTextColor(colorAlarm);
                        Log.e(tag, "tk: " + probe1AlarmArmed);
                        if (probe1AlarmArmed) {
                            // This keeps the alarm from being restarted on every sample while it
                            // is already active. A new notification is raised only after the
                            // previous alarm for this channel has been cancelled.
                            if (!bleHelper.isAlarmActive(1)) {
                                Log.e(tag, "onReceive: start alarm unit: " + useFahrenheit);
                                // For temperature alarms the fourth argument equals the channel
                                // number; INTENT_TIME_FINISH uses 6 plus the channel. The last
                                // argument is true for the target case and false for the
                                // near-temperature case.
                                notifyTempEvent(1, probe1DisplayTemp + unitTag, true, 1, true);
                            }

                        }
                    }
                    // A reading strictly between the near value and the target counts as back in
                    // range: the colour returns to normal and any running alarm for the channel is
                    // cancelled. At exactly the target the first branch alarms instead. At exactly
                    // the near value neither test matches.
                    if (probe1RawTemp < probe1.getWeight() && probe1RawTemp > probe1.getTemperature()) {
                        probe1TempText.setTextColor(colorNormal);
                        bleHelper.cancelAlarm(1);
                    }
                    // Only a probe whose getChannel() is 2 alarms on the low side. For other
                    // probes a reading at or below the near value changes neither the colour nor
                    // the alarm, so the colour from the previous sample stays.
                    if (probe1.getChannel() == 2) {
                        // With vibrate enabled the low alarm includes the near value itself (<=).
                        // Without it, the reading must drop below that value (<). Example with
                        // near 60: a reading of 60 alarms only when vibrate is on.
                        if (thermometer.isVibrateEnabled()) {
                            // 当前温度降到或低于接近温度报警
                            if (probe1RawTemp <= probe1.getTemperature()) {
                                probe1TempText.setTextColor(colorAlarm);
                                if (probe1AlarmArmed) {
                                    if (!bleHelper.isAlarmActive(1)) {
                                        notifyTempEvent(1, probe1DisplayTemp + unitTag, true, 1, false);
                                    }

                                }
                            }
                        } else {
                            // 当前温度低于接近温度时报警
                            if (probe1RawTemp < probe1.getTemperature()) {
                                probe1TempText.setTextColor(colorAlarm);
                                if (probe1AlarmArmed) {
                                    if (!bleHelper.isAlarmActive(1)) {
                                        notifyTempEvent(1, probe1DisplayTemp + unitTag, true, 1, false);
                                    }
                                }
                            }
                        }

                    }
                } else {
                    probe1TempText.setTextColor(colorNormal);

                }
                // 更新通道1的温度
                probe1TempText.setText(probe1DisplayTemp + "°");
                // Samples after the first only update the display and the alarms. Returning here
                // ends onReceive, so the watchdog below is started only on the sample that
                // performs setup. Code added after the if/else chain would be skipped for channels
                // 1 and 2 but would still run for channels 3 to 6, whose branches do not return.
                if (!probe1NeedsSetup) {
                    return;
                } else {
                    // Setup runs on the first sample after start, and again after the channel was
                    // declared lost by the watchdog or by CH0_NODATA. It re-arms the alarm and
                    // hides the placeholder.
                    probe1NeedsSetup = false;
                    refreshChannelLayers();
                    // 通道1 是可以告警
                    probe1AlarmArmed = true;
                    probe1Placeholder.setVisibility(View.GONE);
                    if (thermometer.isActive()) {
                        if (probe1.isEnabled()) {
                            sendTargetTemp(probe1);
                            // probe1AlarmArmed was set to true just above, so this test always
                            // passes and the icon turns blue whenever the probe is enabled.
                            if (probe1AlarmArmed) {
                                probe1AlarmIcon.setImageResource(probeIconRes[1]);
                            }
                        } else {
                            // sendProbeId takes the zero-based channel index, so channel 1 sends 0
                            // and channel 6 sends 5. Enabled probes get their target through
                            // sendTargetTemp instead.
                            sendProbeId(0);
                        }
                    }
                }
                // While connected is true no watchdog is started, so in this receiver only the
                // CH*_NODATA broadcasts mark a channel as lost.
                if (connected) {
                    return;
                } else {
                    // 启动定时器，判断当前通道1 是否有数据
                    if (probe1Timer != null) {
                        // Any earlier watchdog is stopped first, so two timers never flip
                        // probe1State for the same channel.
                        probe1Timer.cancel();
                        probe1Timer = null;
                    }

                    probe1Timer = new Timer();
                    // Watchdog for channel 1. Every sample sets probe1State to 1 and every tick
                    // sets it to -1, so a tick that still finds -1 means no sample arrived for a
                    // whole period. With repeatIntervalMs at 30000, a channel that goes quiet is
                    // reported lost between 30 and 60 seconds after its last sample.
                    probe1Timer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            // This runs on the Timer thread, not the main thread, so the screen
                            // change is posted to uiHandler as code 222 instead of being made
                            // here. Codes 222 to 227 stand for channels 1 to 6.
                            if (probe1State == -1) {

                                // 处理跳到主线程
                                uiHandler.sendEmptyMessage(222);

                                // 当前通道断开，使初始值没注册探针
                                probe1NeedsSetup = true;
                                // 取消闹铃
                                bleHelper.cancelAlarm(1);
                                // This stops only this task. The Timer object is cancelled when
                                // the next setup replaces it, and that setup happens on the next
                                // sample because probe1NeedsSetup was set back to true above.
                                cancel();
                            }
                            probe1State = -1;
                        }
                    }, repeatIntervalMs, repeatIntervalMs);

                }

            } else if (action.equals("com.example.bbqtemperature.SERVICE_CH1")) {
                // 获取通道2 的值，并且调用监听，告警
                probe2State = 1;
                probe2RawTemp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
                if (useFahrenheit) {
                    probe2DisplayTemp = (short) Math.round(DeviceUtils.celsiusToFahrenheit(probe2RawTemp));
                } else {
                    probe2DisplayTemp = probe2RawTemp;
                }
                probe2Samples.add(new TimedSample(probe2DisplayTemp, System.currentTimeMillis()));
                if (probe2.isEnabled()) {
                    if (probe2RawTemp >= probe2.getWeight()) {
                        probe2TempText.setTextColor(colorAlarm);
                        if (probe2AlarmArmed) {
                            if (!bleHelper.isAlarmActive(2)) {
                                notifyTempEvent(2, probe2DisplayTemp + unitTag, true, 2, true);
                            }
                        }
                    }
                    if (probe2RawTemp < probe2.getWeight() && probe2RawTemp > probe2.getTemperature()) {
                        probe2TempText.setTextColor(colorNormal);
                        bleHelper.cancelAlarm(2);
                    }
                    if (probe2.getChannel() == 2) {
                        if (thermometer.isVibrateEnabled()) {
                            // 当前温度降到或低于接近温度报警
                            if (probe2RawTemp <= probe2.getTemperature()) {
                                probe2TempText.setTextColor(colorAlarm);
                                if (probe2AlarmArmed) {
                                    if (!bleHelper.isAlarmActive(2)) {
                                        notifyTempEvent(2, probe2DisplayTemp + unitTag, true, 2, false);
                                    }
                                }
                            }
                        } else {
                            // 当前温度低于接近温度时报警
                            if (probe2RawTemp < probe2.getTemperature()) {
                                probe2TempText.setTextColor(colorAlarm);
                                if (probe2AlarmArmed) {
                                    if (!bleHelper.isAlarmActive(2)) {
                                        notifyTempEvent(2, probe2DisplayTemp + unitTag, true, 2, false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    probe2TempText.setTextColor(colorNormal);
                }
                // 更新通道2的温度
                probe2TempText.setText(probe2DisplayTemp + "°");
                // This is the same early-return pattern as channel 1: only the setup sample
                // reaches the watchdog code.
                if (!probe2NeedsSetup) {
                    return;
                } else {
                    probe2NeedsSetup = false;
                    refreshChannelLayers();
                    probe2AlarmArmed = true;
                    probe2Placeholder.setVisibility(View.GONE);
                    if (thermometer.isActive()) {
                        if (probe2.isEnabled()) {
                            sendTargetTemp(probe2);
                            if (probe2AlarmArmed) {
                                probe2AlarmIcon.setImageResource(probeIconRes[1]);
                            }
                        } else {
                            sendProbeId(1);
                        }
                    }
                }
                if (connected) {
                    return;
                } else {
                    // 启动定时器，判断当前通道2 是否有数据
                    if (probe2Timer != null) {
                        probe2Timer.cancel();
                        probe2Timer = null;
                    }
                    probe2Timer = new Timer();
                    probe2Timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // This is the same watchdog as channel 1; code 223 marks channel 2
                            // lost.
                            if (probe2State == -1) {

                                // 处理跳到主线程
                                uiHandler.sendEmptyMessage(223);
                                // 当前通道断开，使初始值没注册探针
                                probe2NeedsSetup = true;
                                // 取消闹铃
                                bleHelper.cancelAlarm(2);
                                cancel();
                            }
                            probe2State = -1;
                        }
                    }, repeatIntervalMs, repeatIntervalMs);
                }
            } else if (action.equals("com.example.bbqtemperature.SERVICE_CH2")) {
                // 获取通道3 的值，并且调用监听，告警
                probe3State = 1;
                probe3RawTemp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
                if (useFahrenheit) {
                    probe3DisplayTemp = (short) Math.round(DeviceUtils.celsiusToFahrenheit(probe3RawTemp));
                } else {
                    probe3DisplayTemp = probe3RawTemp;
                }
                probe3Samples.add(new TimedSample(probe3DisplayTemp, System.currentTimeMillis()));
                if (probe3.isEnabled()) {
                    if (probe3RawTemp >= probe3.getWeight()) {
                        probe3TempText.setTextColor(colorAlarm);
                        if (probe3AlarmArmed) {
                            if (!bleHelper.isAlarmActive(3)) {
                                notifyTempEvent(3, probe3DisplayTemp + unitTag, true, 3, true);
                            }
                        }
                    }
                    if (probe3RawTemp < probe3.getWeight() && probe3RawTemp > probe3.getTemperature()) {
                        probe3TempText.setTextColor(colorNormal);
                        bleHelper.cancelAlarm(3);
                    }
                    if (probe3.getChannel() == 2) {
                        if (thermometer.isVibrateEnabled()) {
                            // 当前温度降到或低于接近温度报警
                            if (probe3RawTemp <= probe3.getTemperature()) {
                                probe3TempText.setTextColor(colorAlarm);
                                if (probe3AlarmArmed) {
                                    if (!bleHelper.isAlarmActive(3)) {
                                        notifyTempEvent(3, probe3DisplayTemp + unitTag, true, 3, false);
                                    }
                                }
                            }
                        } else {
                            // 当前温度低于接近温度时报警
                            if (probe3RawTemp < probe3.getTemperature()) {
                                probe3TempText.setTextColor(colorAlarm);
                                if (probe3AlarmArmed) {
                                    if (!bleHelper.isAlarmActive(3)) {
                                        notifyTempEvent(3, probe3DisplayTemp + unitTag, true, 3, false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    probe3TempText.setTextColor(colorNormal);
                }
                // This branch does not return, so the watchdog start is nested inside the setup
                // block and the text is updated after it. The effect is the same as for channels 1
                // and 2: the watchdog starts only on the setup sample.
                if (probe3NeedsSetup) {
                    probe3NeedsSetup = false;
                    refreshChannelLayers();
                    probe3AlarmArmed = true;
                    probe3Placeholder.setVisibility(View.GONE);
                    if (thermometer.isActive()) {
                        if (probe3.isEnabled()) {
                            sendTargetTemp(probe3);
                            if (probe3AlarmArmed) {
                                probe3AlarmIcon.setImageResource(probeIconRes[1]);
                            }
                        } else {
                            sendProbeId(2);
                        }
                    }
                    if (!connected) {
                        if (probe3Timer != null) {
                            probe3Timer.cancel();
                            probe3Timer = null;
                        }

                        // 启动定时器，判断当前通道3 是否有数据
                        probe3Timer = new Timer();
                        probe3Timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // This is the same watchdog as channel 1; code 224 marks channel 3
                                // lost.
                                if (probe3State == -1) {

                                    // 处理跳到主线程
                                    uiHandler.sendEmptyMessage(224);

                                    // 当前通道断开，使初始值没注册探针
                                    probe3NeedsSetup = true;
                                    // 取消闹铃
                                    bleHelper.cancelAlarm(3);
                                    cancel();
                                }
                                probe3State = -1;
                            }
                        }, repeatIntervalMs, repeatIntervalMs);
                    }
                }
                probe3TempText.setText(probe3DisplayTemp + "°");
            } else if (action.equals("com.example.bbqtemperature.SERVICE_CH3")) {
                // 获取通道4 的值，并且调用监听，告警
                probe4State = 1;
                probe4RawTemp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
                if (useFahrenheit) {
                    probe4DisplayTemp = (short) Math.round(DeviceUtils.celsiusToFahrenheit(probe4RawTemp));
                } else {
                    probe4DisplayTemp = probe4RawTemp;
                }
                probe4Samples.add(new TimedSample(probe4DisplayTemp, System.currentTimeMillis()));
                if (probe4.isEnabled()) {
                    if (probe4RawTemp >= probe4.getWeight()) {
                        probe4TempText.setTextColor(colorAlarm);
                        if (probe4AlarmArmed) {
                            if (!bleHelper.isAlarmActive(4)) {
                                notifyTempEvent(4, probe4DisplayTemp + unitTag, true, 4, true);
                            }
                        }
                    }
                    if (probe4RawTemp < probe4.getWeight() && probe4RawTemp > probe4.getTemperature()) {
                        probe4TempText.setTextColor(colorNormal);
                        bleHelper.cancelAlarm(4);
                    }

                    if (probe4.getChannel() == 2) {
                        if (thermometer.isVibrateEnabled()) {
                            // 当前温度降到或低于接近温度报警
                            if (probe4RawTemp <= probe4.getTemperature()) {
                                probe4TempText.setTextColor(colorAlarm);
                                if (probe4AlarmArmed) {
                                    if (!bleHelper.isAlarmActive(4)) {
                                        notifyTempEvent(4, probe4DisplayTemp + unitTag, true, 4, false);
                                    }
                                }
                            }
                        } else {
                            // 当前温度低于接近温度时报警
                            if (probe4RawTemp < probe4.getTemperature()) {
                                probe4TempText.setTextColor(colorAlarm);
                                if (probe4AlarmArmed) {
                                    if (!bleHelper.isAlarmActive(4)) {
                                        notifyTempEvent(4, probe4DisplayTemp + unitTag, true, 4, false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    probe4TempText.setTextColor(colorNormal);
                }
                if (probe4NeedsSetup) {
                    probe4NeedsSetup = false;
                    refreshChannelLayers();
                    probe4AlarmArmed = true;
                    probe4Placeholder.setVisibility(View.GONE);
                    if (thermometer.isActive()) {
                        if (probe4.isEnabled()) {
                            sendTargetTemp(probe4);
                            if (probe4AlarmArmed) {
                                probe4AlarmIcon.setImageResource(probeIconRes[1]);
                            }
                        } else {
                            sendProbeId(3);
                        }
                    }
                    if (!connected) {
                        if (probe4Timer != null) {
                            probe4Timer.cancel();
                            probe4Timer = null;
                        }

                        probe4Timer = new Timer();
                        // 启动定时器，判断当前通道4 是否有数据
                        probe4Timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // This is the same watchdog as channel 1; code 225 marks channel 4
                                // lost.
                                if (probe4State == -1) {

                                    // 处理跳到主线程
                                    uiHandler.sendEmptyMessage(225);

                                    // 当前通道断开，使初始值没注册探针
                                    probe4NeedsSetup = true;
                                    // 取消闹铃
                                    bleHelper.cancelAlarm(4);
                                    cancel();
                                }
                                probe4State = -1;
                            }
                        }, repeatIntervalMs, repeatIntervalMs);
                    }
                }
                probe4TempText.setText(probe4DisplayTemp + "°");
            } else if (action.equals("com.example.bbqtemperature.SERVICE_CH4")) {
                // 获取通道5 的值，并且调用监听，告警
                probe5State = 1;
                probe5RawTemp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
                if (useFahrenheit) {
                    probe5DisplayTemp = (short) Math.round(DeviceUtils.celsiusToFahrenheit(probe5RawTemp));
                } else {
                    probe5DisplayTemp = probe5RawTemp;
                }
                probe5Samples.add(new TimedSample(probe5DisplayTemp, System.currentTimeMillis()));
                if (probe5.isEnabled()) {
                    if (probe5RawTemp >= probe5.getWeight()) {
                        probe5TempText.setTextColor(colorAlarm);
                        if (probe5AlarmArmed) {
                            if (!bleHelper.isAlarmActive(5)) {
                                notifyTempEvent(5, probe5DisplayTemp + unitTag, true, 5, true);
                            }
                        }
                    }
                    if (probe5RawTemp < probe5.getWeight() && probe5RawTemp > probe5.getTemperature()) {
                        probe5TempText.setTextColor(colorNormal);
                        bleHelper.cancelAlarm(5);
                    }

                    if (probe5.getChannel() == 2) {
                        if (thermometer.isVibrateEnabled()) {
                            // 当前温度降到或低于接近温度报警
                            if (probe5RawTemp <= probe5.getTemperature()) {
                                probe5TempText.setTextColor(colorAlarm);
                                if (probe5AlarmArmed) {
                                    if (!bleHelper.isAlarmActive(5)) {
                                        notifyTempEvent(5, probe5DisplayTemp + unitTag, true, 5, false);
                                    }
                                }
                            }
                        } else {
                            // 当前温度低于接近温度时报警
                            if (probe5RawTemp < probe5.getTemperature()) {
                                probe5TempText.setTextColor(colorAlarm);
                                if (probe5AlarmArmed) {
                                    if (!bleHelper.isAlarmActive(5)) {
                                        notifyTempEvent(5, probe5DisplayTemp + unitTag, true, 5, false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    probe5TempText.setTextColor(colorNormal);
                }
                if (probe5NeedsSetup) {
                    probe5NeedsSetup = false;
                    refreshChannelLayers();
                    probe5AlarmArmed = true;
                    probe5Placeholder.setVisibility(View.GONE);
                    if (thermometer.isActive()) {
                        if (probe5.isEnabled()) {
                            sendTargetTemp(probe5);
                            if (probe5AlarmArmed) {
                                probe5AlarmIcon.setImageResource(probeIconRes[1]);
                            }
                        } else {
                            sendProbeId(4);
                        }
                    }
                    if (!connected) {
                        if (probe5Timer != null) {
                            probe5Timer.cancel();
                            probe5Timer = null;
                        }
                        probe5Timer = new Timer();
                        // 启动定时器，判断当前通道5 是否有数据
                        probe5Timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // This is the same watchdog as channel 1; code 226 marks channel 5
                                // lost.
                                if (probe5State == -1) {

                                    // 处理跳到主线程
                                    uiHandler.sendEmptyMessage(226);
                                    probe5NeedsSetup = true;
                                    // 取消闹铃
                                    bleHelper.cancelAlarm(5);
                                    cancel();
                                }
                                probe5State = -1;
                            }
                        }, repeatIntervalMs, repeatIntervalMs);
                    }
                }
                probe5TempText.setText(probe5DisplayTemp + "°");
            } else if (action.equals("com.example.bbqtemperature.SERVICE_CH5")) {
                // 获取通道6 的值，并且调用监听，告警
                probe6State = 1;
                probe6RawTemp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
                if (useFahrenheit) {
                    probe6DisplayTemp = (short) Math.round(DeviceUtils.celsiusToFahrenheit(probe6RawTemp));
                } else {
                    probe6DisplayTemp = probe6RawTemp;
                }
                probe6Samples.add(new TimedSample(probe6DisplayTemp, System.currentTimeMillis()));
                if (probe6.isEnabled()) {
                    if (probe6RawTemp >= probe6.getWeight()) {
                        probe6TempText.setTextColor(colorAlarm);
                        if (probe6AlarmArmed) {
                            if (!bleHelper.isAlarmActive(6)) {
                                notifyTempEvent(6, probe6DisplayTemp + unitTag, true, 6, true);
                            }
                        }
                    }
                    if (probe6RawTemp < probe6.getWeight() && probe6RawTemp > probe6.getTemperature()) {
                        probe6TempText.setTextColor(colorNormal);
                        bleHelper.cancelAlarm(6);
                    }

                    if (probe6.getChannel() == 2) {
                        if (thermometer.isVibrateEnabled()) {
                            // 当前温度降到或低于接近温度报警
                            if (probe6RawTemp <= probe6.getTemperature()) {
                                probe6TempText.setTextColor(colorAlarm);
                                if (probe6AlarmArmed) {
                                    if (!bleHelper.isAlarmActive(6)) {
                                        notifyTempEvent(6, probe6DisplayTemp + unitTag, true, 6, false);
                                    }
                                }
                            }
                        } else {
                            // 当前温度低于接近温度时报警
                            if (probe6RawTemp < probe6.getTemperature()) {
                                probe6TempText.setTextColor(colorAlarm);
                                if (probe6AlarmArmed) {
                                    if (!bleHelper.isAlarmActive(6)) {
                                        notifyTempEvent(6, probe6DisplayTemp + unitTag, true, 6, false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    probe6TempText.setTextColor(colorNormal);
                }
                if (probe6NeedsSetup) {
                    probe6NeedsSetup = false;
                    refreshChannelLayers();
                    probe6AlarmArmed = true;
                    probe6Placeholder.setVisibility(View.GONE);
                    if (thermometer.isActive()) {
                        if (probe6.isEnabled()) {
                            sendTargetTemp(probe6);
                            if (probe6AlarmArmed) {
                                probe6AlarmIcon.setImageResource(probeIconRes[1]);
                            }
                        } else {
                            sendProbeId(5);
                        }
                    }
                    if (!connected) {
                        if (probe6Timer != null) {
                            probe6Timer.cancel();
                            probe6Timer = null;
                        }
                        probe6Timer = new Timer();
                        // 启动定时器，判断当前通道6 是否有数据
                        probe6Timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // This is the same watchdog as channel 1; code 227 marks channel 6
                                // lost.
                                if (probe6State == -1) {
                                    // 处理跳到主线程
                                    uiHandler.sendEmptyMessage(227);
                                    probe6NeedsSetup = true;
                                    // 取消闹铃
                                    bleHelper.cancelAlarm(6);
                                    cancel();
                                }
                                probe6State = -1;
                            }
                        }, repeatIntervalMs, repeatIntervalMs);
                    }
                }
                probe6TempText.setText(probe6DisplayTemp + "°");
            } else if (action.equals("com.example.bbqtemperature.CH0_NODATA")) {
                // 处理跳到主线程
                uiHandler.sendEmptyMessage(222);
                // 当前通道断开，使初始值没注册探针
                probe1State = -1;
                // This has the same effect as a watchdog expiry, but immediately. Because the
                // state is now -1, a watchdog that is still running sees -1 on its next tick and
                // repeats the lost handling once before cancelling itself.
                probe1NeedsSetup = true;
                // 取消闹铃
                bleHelper.cancelAlarm(1);
            } else if (action.equals("com.example.bbqtemperature.CH1_NODATA")) {
                // 处理跳到主线程
                uiHandler.sendEmptyMessage(223);
                // 当前通道断开，使初始值没注册探针
                probe2State = -1;
                probe2NeedsSetup = true;
                // 取消闹铃
                bleHelper.cancelAlarm(2);
            } else if (action.equals("com.example.bbqtemperature.CH2_NODATA")) {
                // 处理跳到主线程
                uiHandler.sendEmptyMessage(224);
                // 当前通道断开，使初始值没注册探针
                probe3State = -1;
                probe3NeedsSetup = true;
                // 取消闹铃
                bleHelper.cancelAlarm(3);
            } else if (action.equals("com.example.bbqtemperature.CH3_NODATA")) {
                // 处理跳到主线程
                uiHandler.sendEmptyMessage(225);
                // 当前通道断开，使初始值没注册探针
                probe4State = -1;
                probe4NeedsSetup = true;
                // 取消闹铃
                bleHelper.cancelAlarm(4);
            } else if (action.equals("com.example.bbqtemperature.CH4_NODATA")) {
                // 处理跳到主线程
                uiHandler.sendEmptyMessage(226);
                // 当前通道断开，使初始值没注册探针
                probe5State = -1;
                probe5NeedsSetup = true;
                // 取消闹铃
                bleHelper.cancelAlarm(5);
            } else if (action.equals("com.example.bbqtemperature.CH5_NODATA")) {
                // 处理跳到主线程
                uiHandler.sendEmptyMessage(227);
                // 当前通道断开，使初始值没注册探针
                probe6State = -1;
                probe6NeedsSetup = true;
                // 取消闹铃
                bleHelper.cancelAlarm(6);
            } else if (action.equals("com.example.bbqtemperature.SERVICE_CONNECT_SUCCESS")) {

            } else if (action.equals("com.example.bbqtemperature.SERVICE_YANZHENG")) {
                Log.e(tag, "action is: Const.SERVICE_YANZHENG");
                applyLocale();
            } else if (action.equals("com.example.bbqtemperature.SERVICE_CONNECT_FAILED")) {
                Log.i(tag, "get receiver connect fail");
                layoutCh1.setVisibility(View.GONE);
                batteryLayout.setVisibility(View.GONE);
                disconnectedLayout.setVisibility(View.VISIBLE);
                batteryText.setVisibility(View.GONE);
                connectionIcon.setBackgroundResource(R.drawable.main_not_connected);
                disconnectedHint.setVisibility(View.VISIBLE);
                resetDisplays();
                Log.i(tag, "isDisconnectAlarm: " + disconnectAlarm);
                // The choice reads IS_DISCON_ALARM from preferences at this moment and defaults to
                // true when it is unset. The disconnectAlarm field logged above is not consulted.
                if (prefs.getBoolean("IS_DISCON_ALARM", true)) {
                    showDisconnected();
                }
            } else if (action.equals("com.example.bbqtemperature.SERVICE_CONNECT_BROADCAST")) {
                Log.i(tag, "onReceive: get broadcast mode action");
                batteryLayout.setVisibility(View.VISIBLE);
                layoutCh1.setVisibility(View.VISIBLE);
                disconnectedLayout.setVisibility(View.GONE);
                batteryText.setVisibility(View.VISIBLE);
                disconnectedHint.setVisibility(View.GONE);
            } else if (action.equals("com.example.bbqtemperature.SERVICE_RSSI")) {
                int rssi = intent.getIntExtra("INTENT_RSSI", -60);
                // RSSI buckets in dBm: above -75 is strong, above -85 is mid, above -95 is weak,
                // and anything else is shown as not connected. Example: -80 shows mid, and exactly
                // -95 shows not connected. A missing extra reads as -60 and shows strong.
                if (rssi > -75) {
                    connectionIcon.setBackgroundResource(R.drawable.signal_strong1);
                } else if (rssi > -85) {
                    connectionIcon.setBackgroundResource(R.drawable.signal_mid1);
                } else if (rssi > -95) {
                    connectionIcon.setBackgroundResource(R.drawable.signal_weak1);
                } else {
                    connectionIcon.setBackgroundResource(R.drawable.main_not_connected);
                }
            } else if (action.equals("com.example.bbqtemperature.SERVICE_DIANYA")) {

                // Missing extras fall back to 950 and 6550; 6550 matches fullBatteryVoltage.
                short voltage = intent.getShortExtra("INTENT_DIANYA", (short) 950);
                short fullVoltage = intent.getShortExtra("INTENT_FULL_DIANYA", (short) 6550);

                setBattery(voltage, fullVoltage);

            } else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_1")) {
                // The count is used directly as an index into mainTimeIcons, so a value outside
                // its bounds throws ArrayIndexOutOfBoundsException inside onReceive. A missing
                // extra gives 0.
                int index = intent.getIntExtra("INTENT_DATA_COUNT", 0);
                probe1.setReservedIndex(index);
                probe1TimerIcon.setImageResource(mainTimeIcons[index]);
            } else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_2")) {
                int index = intent.getIntExtra("INTENT_DATA_COUNT", 0);
                probe2.setReservedIndex(index);
                probe2TimerIcon.setImageResource(mainTimeIcons[index]);
            } else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_3")) {
                int index = intent.getIntExtra("INTENT_DATA_COUNT", 0);
                probe3.setReservedIndex(index);
                probe3TimerIcon.setImageResource(mainTimeIcons[index]);
            } else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_4")) {
                int index = intent.getIntExtra("INTENT_DATA_COUNT", 0);
                probe4.setReservedIndex(index);
                probe4TimerIcon.setImageResource(mainTimeIcons[index]);
            } else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_5")) {
                int index = intent.getIntExtra("INTENT_DATA_COUNT", 0);
                probe5.setReservedIndex(index);
                probe5TimerIcon.setImageResource(mainTimeIcons[index]);
            } else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_6")) {
                int index = intent.getIntExtra("INTENT_DATA_COUNT", 0);
                probe6.setReservedIndex(index);
                probe6TimerIcon.setImageResource(mainTimeIcons[index]);
            } else if (action.equals("com.example.bbqtemperature.INTENT_TIME_FINISH")) {
                int id = intent.getIntExtra("INTENT_DATA_ID", 0);
                switch (id) {
                    case 1:
                        // When the timer finishes, the icon goes back to the grey entry of
                        // timeIcons and the text is reset to the duration from getAlarmTemp(). A
                        // notification follows whose type is 6 plus the channel, 7 to 12 across
                        // the six cases.
                        probe1.setFinished(false);
                        probe1TimerIcon.setImageResource(timeIcons[0]);
                        probe1TimeText.setBackgroundResource(R.drawable.main_time_bg);
                        probe1TimeText.setText(formatDuration(probe1.getAlarmTemp()));
                        probe1TimeText.setTextColor(getResources().getColor(R.color.white));
                        // notify
                        notifyTempEvent(1, "", false, 7, true);
                        break;
                    case 2:
                        probe2.setFinished(false);
                        probe2TimerIcon.setImageResource(timeIcons[0]);
                        probe2TimeText.setBackgroundResource(R.drawable.main_time_bg);
                        probe2TimeText.setText(formatDuration(probe2.getAlarmTemp()));
                        probe2TimeText.setTextColor(getResources().getColor(R.color.white));
                        // notify
                        notifyTempEvent(2, "", false, 8, true);
                        break;
                    case 3:
                        probe3.setFinished(false);
                        probe3TimerIcon.setImageResource(timeIcons[0]);
                        probe3TimeText.setBackgroundResource(R.drawable.main_time_bg);
                        probe3TimeText.setText(formatDuration(probe3.getAlarmTemp()));
                        probe3TimeText.setTextColor(getResources().getColor(R.color.white));
                        // notify
                        notifyTempEvent(3, "", false, 9, true);
                        break;
                    case 4:
                        probe4.setFinished(false);
                        probe4TimerIcon.setImageResource(timeIcons[0]);
                        probe4TimeText.setBackgroundResource(R.drawable.main_time_bg);
                        probe4TimeText.setText(formatDuration(probe4.getAlarmTemp()));
                        probe4TimeText.setTextColor(getResources().getColor(R.color.white));
                        // notify
                        notifyTempEvent(4, "", false, 10, true);
                        break;
                    case 5:
                        probe5.setFinished(false);
                        probe5TimerIcon.setImageResource(timeIcons[0]);
                        probe5TimeText.setBackgroundResource(R.drawable.main_time_bg);
                        probe5TimeText.setText(formatDuration(probe5.getAlarmTemp()));
                        probe5TimeText.setTextColor(getResources().getColor(R.color.white));
                        // notify
                        notifyTempEvent(5, "", false, 11, true);
                        break;
                    case 6:
                        probe6.setFinished(false);
                        probe6TimerIcon.setImageResource(timeIcons[0]);
                        probe6TimeText.setBackgroundResource(R.drawable.main_time_bg);
                        probe6TimeText.setText(formatDuration(probe6.getAlarmTemp()));
                        probe6TimeText.setTextColor(getResources().getColor(R.color.white));
                        // notify
                        notifyTempEvent(6, "", false, 12, true);
                        break;

                }
            } else if (action.equals("com.example.bbqtemperature.REFRESH_PROBE")) {
                // The id arrives as a byte extra here, while INTENT_TIME_FINISH and
                // REFRESH_ALARM_TIME read int extras. Reading with a getter of the wrong type
                // returns the default 0, which matches no case.
                int type = intent.getByteExtra("INTENT_DATA_ID", (byte) 0);
                switch (type) {
                    case 1:
                        // Disabling a probe re-arms its alarm and drops its stored history.
                        probe1.setEnabled(false);
                        probe1AlarmArmed = true;
                        probe1Samples.clear();
                        break;
                    case 2:
                        probe2.setEnabled(false);
                        probe2AlarmArmed = true;
                        probe2Samples.clear();
                        break;
                    case 3:
                        probe3.setEnabled(false);
                        probe3AlarmArmed = true;
                        probe3Samples.clear();
                        break;
                    case 4:
                        probe4.setEnabled(false);
                        probe4AlarmArmed = true;
                        probe4Samples.clear();
                        break;
                    case 5:
                        probe5.setEnabled(false);
                        probe5AlarmArmed = true;
                        probe5Samples.clear();
                        break;
                    case 6:
                        probe6.setEnabled(false);
                        probe6AlarmArmed = true;
                        probe6Samples.clear();
                        break;
                }
            } else if (action.equals("com.example.bbqtemperature.REFRESH_ALARM_TIME")) {
                int id = intent.getIntExtra("INTENT_DATA_ID", 0);
                switch (id) {
                    case 1:
                        // Snooze. The channel stops alarming and its icon turns grey until the
                        // task fires autoIntervalMinutes later. For example, 10 minutes is 600000
                        // ms, or 60000 ms after LENG_QUE loads its default of 1.
                        probe1AlarmArmed = false;
                        probe1AlarmIcon.setImageResource(probeIconRes[0]);
                        // A pending snooze is cancelled first, so a second request restarts the
                        // full interval instead of letting the older task re-arm early. A
                        // TimerTask can be scheduled only once, which is why a new one is built
                        // each time.
                        if (probe1SnoozeTask != null) {
                            probe1SnoozeTask.cancel();
                            probe1SnoozeTask = null;
                        }
                        probe1SnoozeTask = new TimerTask() {
                            @Override
                            public void run() {
                                // This runs on alarmTimer's thread, so the view update is posted
                                // as code 228; codes 228 to 233 stand for channels 1 to 6. The
                                // channel's history is also cleared when the snooze ends.
                                probe1AlarmArmed = true;
                                probe1Samples.clear();
                                uiHandler.sendEmptyMessage(228);
                            }
                        };
                        // The delay is computed in int and stays in range up to 35791 minutes.
                        // alarmTimer is shared by all channels, so cancelling one channel's task
                        // leaves the others scheduled.
                        alarmTimer.schedule(probe1SnoozeTask, autoIntervalMinutes * 60 * 1000);
                        break;
                    case 2:
                        probe2AlarmArmed = false;
                        probe2AlarmIcon.setImageResource(probeIconRes[0]);
                        if (probe2SnoozeTask != null) {
                            probe2SnoozeTask.cancel();
                            probe2SnoozeTask = null;
                        }
                        probe2SnoozeTask = new TimerTask() {
                            @Override
                            public void run() {
                                probe2AlarmArmed = true;
                                probe2Samples.clear();
                                uiHandler.sendEmptyMessage(229);
                            }
                        };
                        alarmTimer.schedule(probe2SnoozeTask, autoIntervalMinutes * 60 * 1000);
                        break;
                    case 3:
                        probe3AlarmArmed = false;
                        probe3AlarmIcon.setImageResource(probeIconRes[0]);
                        if (probe3SnoozeTask != null) {
                            probe3SnoozeTask.cancel();
                            probe3SnoozeTask = null;
                        }
                        probe3SnoozeTask = new TimerTask() {
                            @Override
                            public void run() {
                                probe3AlarmArmed = true;
                                probe3Samples.clear();
                                uiHandler.sendEmptyMessage(230);
                            }
                        };
                        alarmTimer.schedule(probe3SnoozeTask, autoIntervalMinutes * 60 * 1000);
                        break;
                    case 4:
                        probe4AlarmArmed = false;
                        probe4AlarmIcon.setImageResource(probeIconRes[0]);
                        if (probe4SnoozeTask != null) {
                            probe4SnoozeTask.cancel();
                            probe4SnoozeTask = null;
                        }
                        probe4SnoozeTask = new TimerTask() {
                            @Override
                            public void run() {
                                probe4AlarmArmed = true;
                                probe4Samples.clear();
                                uiHandler.sendEmptyMessage(231);
                            }
                        };
                        alarmTimer.schedule(probe4SnoozeTask, autoIntervalMinutes * 60 * 1000);
                        break;
                    case 5:
                        probe5AlarmArmed = false;
                        probe5AlarmIcon.setImageResource(probeIconRes[0]);
                        if (probe5SnoozeTask != null) {
                            probe5SnoozeTask.cancel();
                            probe5SnoozeTask = null;
                        }
                        probe5SnoozeTask = new TimerTask() {
                            @Override
                            public void run() {
                                probe5AlarmArmed = true;
                                probe5Samples.clear();
                                uiHandler.sendEmptyMessage(232);
                            }
                        };
                        alarmTimer.schedule(probe5SnoozeTask, autoIntervalMinutes * 60 * 1000);
                        break;
                    case 6:
                        probe6AlarmArmed = false;
                        probe6AlarmIcon.setImageResource(probeIconRes[0]);
                        if (probe6SnoozeTask != null) {
                            probe6SnoozeTask.cancel();
                            probe6SnoozeTask = null;
                        }
                        probe6SnoozeTask = new TimerTask() {
                            @Override
                            public void run() {
                                probe6AlarmArmed = true;
                                probe6Samples.clear();
                                uiHandler.sendEmptyMessage(233);
                            }
                        };
                        alarmTimer.schedule(probe6SnoozeTask, autoIntervalMinutes * 60 * 1000);
                        break;
                }
            } else if (action.equals("com.example.bbqtemperature.REFRESH_PROBE_DESIR")) {
                int id = intent.getByteExtra("INTENT_DATA_ID", (byte) 0);
                switch (id) {
                    case 1:
                        probe1TempText.setTextColor(colorNormal);
                        probe1AlarmArmed = true;
                        // The blue icon is shown only when the channel currently has data (state
                        // 1). State 0 before the first sample and -1 after loss keep the grey
                        // icon, though the alarm is still armed.
                        if (probe1State == 1) {
                            probe1AlarmIcon.setImageResource(probeIconRes[1]);
                        }
                        break;
                    case 2:
                        probe2TempText.setTextColor(colorNormal);
                        probe2AlarmArmed = true;
                        if (probe2State == 1) {
                            probe2AlarmIcon.setImageResource(probeIconRes[1]);
                        }
                        break;
                    case 3:
                        probe3TempText.setTextColor(colorNormal);
                        probe3AlarmArmed = true;
                        if (probe3State == 1) {
                            probe3AlarmIcon.setImageResource(probeIconRes[1]);
                        }
                        break;
                    case 4:
                        probe4TempText.setTextColor(colorNormal);
                        probe4AlarmArmed = true;
                        if (probe4State == 1) {
                            probe4AlarmIcon.setImageResource(probeIconRes[1]);
                        }
                        break;
                    case 5:
                        probe5TempText.setTextColor(colorNormal);
                        probe5AlarmArmed = true;
                        if (probe5State == 1) {
                            probe5AlarmIcon.setImageResource(probeIconRes[1]);
                        }
                        break;
                    case 6:
                        probe6TempText.setTextColor(colorNormal);
                        probe6AlarmArmed = true;
                        if (probe6State == 1) {
                            probe6AlarmIcon.setImageResource(probeIconRes[1]);
                        }
                        break;
                }
            } else if (action.equals("com.example.bbqtemperature.SERVICE_SETUNIT")) {
// 从本地获取 设置的单位是 false表示摄氏度，true表示华氏度
                useFahrenheit = prefs.getBoolean("UNIT_FLAG", isLocationRequired());

                // unitTag is appended to the value passed to notifyTempEvent, so alarm texts carry
                // the unit chosen here. When UNIT_FLAG is unset, the default comes from
                // isLocationRequired().
                unitTag = useFahrenheit ? "°F" : "°C";
                if (dataAdapter == null) {
                    dataAdapter = new DeviceStore(BbqMainActivity.this);
                }
                devices = dataAdapter.getDeviceList();
                // 在后台线程把历史温度转换为新的单位
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is rebuilt from the same six list objects, so set() below
                        // rewrites probe1Samples to probe6Samples in place, in channel order 0 to
                        // 5.
                        channelLists.clear();
                        channelLists.add(probe1Samples);
                        channelLists.add(probe2Samples);
                        channelLists.add(probe3Samples);
                        channelLists.add(probe4Samples);
                        channelLists.add(probe5Samples);
                        channelLists.add(probe6Samples);

                        // Every stored sample is assumed to be in the opposite unit, so this must
                        // run only when the unit actually flips; a repeated broadcast with the
                        // same unit would convert twice. Each value is rounded to a whole degree:
                        // 100°C becomes 212°F, and 70°F becomes 21.1, stored as 21.
                        for (int channel = 0; channel < channelLists.size(); channel++) {
                            int xsize = channelLists.get(channel).size();
                            for (int zi = 0; zi < xsize; zi++) {
                                if (useFahrenheit) {
                                    channelLists.get(channel).set(zi, new TimedSample(Math.round(DeviceUtils.celsiusToFahrenheit((float) channelLists.get(channel).get(zi).getValue())), channelLists.get(channel).get(zi).getTimestamp()));
                                } else {
                                    channelLists.get(channel).set(zi, new TimedSample(Math.round(DeviceUtils.fahrenheitToCelsius(channelLists.get(channel).get(zi).getValue())), channelLists.get(channel).get(zi).getTimestamp()));
                                }
                            }
                        }
                    }
                }).start();
                {
                    // Target and near texts are rebuilt from the stored Celsius values, not from
                    // the old text, so repeated unit changes do not accumulate rounding. The near
                    // text is shown only for probes whose getChannel() is 2.
                    if (probe1.isEnabled()) {
                        probe1TargetText.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe1.getWeight()) : probe1.getWeight())) + "°");
                        if (probe1.getChannel() == 2) {
                            probe1NearText.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe1.getTemperature()) : probe1.getTemperature())) + "°");
                        }
                    }
                    Log.i(tag, "onReceive: " + probe1.getWeight());
                    if (probe2.isEnabled()) {
                        probe2TargetText.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe2.getWeight()) : probe2.getWeight())) + "°");
                        if (probe2.getChannel() == 2) {
                            probe2NearText.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe2.getTemperature()) : probe2.getTemperature())) + "°");
                        }
                    }
                    if (probe3.isEnabled()) {
                        probe3TargetText.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe3.getWeight()) : probe3.getWeight())) + "°");
                        if (probe3.getChannel() == 2) {
                            probe3NearText.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe3.getTemperature()) : probe3.getTemperature())) + "°");
                        }
                    }
                    if (probe4.isEnabled()) {
                        probe4TargetText.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe4.getWeight()) : probe4.getWeight())) + "°");
                        if (probe4.getChannel() == 2) {
                            probe4NearText.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe4.getTemperature()) : probe4.getTemperature())) + "°");
                        }
                    }
                    if (probe5.isEnabled()) {
                        probe5TargetText.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe5.getWeight()) : probe5.getWeight())) + "°");
                        if (probe5.getChannel() == 2) {
                            probe5NearText.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe5.getTemperature()) : probe5.getTemperature())) + "°");
                        }
                    }
                    if (probe6.isEnabled()) {
                        probe6TargetText.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe6.getWeight()) : probe6.getWeight())) + "°");
                        if (probe6.getChannel() == 2) {
                            probe6NearText.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe6.getTemperature()) : probe6.getTemperature())) + "°");
                        }
                    }
                }
            } else if (action.equals("com.example.bbqtemperature.NOTIFYCATION_FINISH")) {
                // This resets AlarmController.notificationCount to 1 and stops every channel's
                // alarm at once.
                AlarmController.notificationCount = 1;
                bleHelper.cancelAllAlarms();
            } else if (action.equals("rssi")) {
                // The value is read from INTENT_DIANYA and is only stored in lastValue here.
                lastValue = intent.getShortExtra("INTENT_DIANYA", (short) 0);
            } else if (action.equals("com.example.bbqtemperature.LENG_QUE")) {
                // The default is 1 minute when unset, unlike the field's initial 10. The new value
                // applies only to snoozes scheduled after this point.
                autoIntervalMinutes = prefs.getInt("AUTO_MINUTE", 1);
            } else if (action.equals("com.example.bbqtemperature.SCROLL_TO_CH")) {
                int position = intent.getIntExtra("CH_POSITION", 0);
                // position indexes channelViews directly, so it must be within the list's bounds.
                // getTop() is measured relative to the view's parent.
                scrollView.scrollTo(0, channelViews.get(position).getTop());
            } else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_QTECH")) {
                long time = intent.getLongExtra("INTENT_LEFT_TIME", 0L);
                // A missing extra gives 0.
                setElapsedTime(time);
            }
        }
    }
}
