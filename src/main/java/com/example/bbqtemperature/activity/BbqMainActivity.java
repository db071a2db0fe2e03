/*
 * Drives the main thermometer screen. DeviceReceiver takes per-channel readings, no-data notices,
 * battery, signal, countdown and connection broadcasts. It updates the numbered probeN, chN view
 * and state fields, and it raises or cancels alarms through notifyTempEvent and alarmHelper. The
 * first reading on a channel runs a setup pass: it uncovers the channel, reorders the list through
 * refreshChannelLayers, sends the targets and, unless scan_have_data is set, starts a no-data
 * watchdog Timer. Timer threads reach the views only through uiHandler message codes.
 * onActivityResult writes results from the settings, timer and probe screens into both probeN and
 * channelList.
 */
package com.example.bbqtemperature.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.alarm.AlarmController;
import app.chart.AppUtils;
import app.chart.BleUuids;
import app.chart.DeviceUtils;
import app.meat.MeatEntity;
import app.meat.MeatEntity2;
import app.meat.ProbeSettings;
import app.meat.TimedSample;

import bbq.core.data.store.ChannelManager;
import bbq.core.data.store.DeviceStore;
import bbq.core.data.store.ProbeStore;

import com.example.bbqtemperature.service.BbqThermometer;
import com.example.bbqtemperature.service.MyBbqBleService;
import com.example.bbqtemperature.service.PlayBellService;
import com.example.bbqtemperature.service.TimerService;
import com.example.bbqtemperature.view.ColorSelectDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import qlnet.com.grilleye.R;

/**
 * Main screen for up to six probe channels, the battery and the connection state. It talks to
 * MyBbqBleService only through broadcasts: it sends target settings and receives readings,
 * countdowns and connection events.
 *
 * Main screen for up to six probe channels. Each channel keeps a parallel set of probeN fields,
 * and DeviceReceiver updates them from broadcasts sent by the service.
 *
 * Main screen for up to six probe channels. Each channel N has its own group of chN views and its
 * own probeN entity. Results from the settings and timer screens come back through
 * onActivityResult and repaint only the channel named by the entity's index.
 *
 * Main screen for a six-channel thermometer. Channel n (1 to 6) uses the views with the chn_ ids,
 * and per-channel state is kept in separate numbered fields rather than arrays.
 *
 * Main screen for six probe channels. The activity is itself the click listener for all of its
 * controls.
 */
public class BbqMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read only in onDestroy. When false, closing this screen also stops MyBbqBleService; when
     * true, the service keeps running and the flag is reset to false there. Being static, it is
     * shared by every instance of the activity, so a value set for one instance decides what the
     * next destroy does.
     */
    public static boolean isForeground;

    /**
     * Twelve clock images, indexed by a countdown step. ACTION_COUNTDOWN_n broadcasts index this
     * array with their INTENT_DATA_COUNT extra, so that extra must stay within 0..11. A timer
     * result from TimeCountActivity uses index 11 when INTENT_HAS_TIME is set and index 0
     * otherwise.
     */
    public static final int[] mainTimeIcons = {R.drawable.main_time_1, R.drawable.main_time_2,
            R.drawable.main_time_3, R.drawable.main_time_4, R.drawable.main_time_5, R.drawable.main_time_6,
            R.drawable.main_time_7, R.drawable.main_time_8, R.drawable.main_time_9, R.drawable.main_time_10,
            R.drawable.main_time_11, R.drawable.main_time_12};

    /** Background resources for the selectable channel colours. */
    public static final int[] channelColors = {R.drawable.main_c1, R.drawable.main_c2, R.drawable.main_c3,
            R.drawable.main_c4, R.drawable.main_c5, R.drawable.main_c6};

    // header
    private TextView titleText;
    private ImageView titleIcon;
    private TextView deviceNameText;
    private TextView connectStateText;
    private TextView hintText;
    private RelativeLayout titleLayout;
    private LinearLayout contentLayout;
    private int screenWidth;
    private int screenHeight;
    private ScrollView scrollView;
    private RelativeLayout connectLayout;
    private RelativeLayout disconnectLayout;

    // channel 1
    private RelativeLayout ch1HeadLayout;
    private LinearLayout ch1InfoLayout;
    private ImageView ch1TimeIcon, ch1StatusIcon;
    private TextView ch1TargetText, ch1TimeText, ch1MeatText, ch1CookText, ch1NameText;
    private ImageView ch1ClockImage;
    // channel 2
    private RelativeLayout ch2HeadLayout;
    private LinearLayout ch2InfoLayout;
    private ImageView ch2TimeIcon, ch2StatusIcon;
    private TextView ch2TargetText, ch2TimeText, ch2MeatText, ch2CookText, ch2NameText;
    private ImageView ch2ClockImage;
    // channel 3
    private RelativeLayout ch3HeadLayout;
    private LinearLayout ch3InfoLayout;
    private ImageView ch3TimeIcon, ch3StatusIcon;
    private TextView ch3TargetText, ch3TimeText, ch3MeatText, ch3CookText, ch3NameText;
    private ImageView ch3ClockImage;
    // channel 4
    private RelativeLayout ch4HeadLayout;
    private LinearLayout ch4InfoLayout;
    private ImageView ch4TimeIcon, ch4StatusIcon;
    private TextView ch4TargetText, ch4TimeText, ch4MeatText, ch4CookText, ch4NameText;
    private ImageView ch4ClockImage;
    // channel 5
    private RelativeLayout ch5HeadLayout;
    private LinearLayout ch5InfoLayout;
    private ImageView ch5TimeIcon, ch5StatusIcon;
    private TextView ch5TargetText, ch5TimeText, ch5MeatText, ch5CookText, ch5NameText;
    private ImageView ch5ClockImage;
    // channel 6
    private RelativeLayout ch6HeadLayout;
    private LinearLayout ch6InfoLayout;
    private ImageView ch6TimeIcon, ch6StatusIcon;
    private TextView ch6TargetText, ch6TimeText, ch6MeatText, ch6CookText, ch6NameText;
    private ImageView ch6ClockImage;

    // alarm layout
    private View alarmMaskView;
    private TextView alarmTitleText, alarmBodyText;

    /** 蓝牙接口 */
    private BluetoothAdapter bluetoothAdapter;
    private boolean isConnected;
    private boolean isScanning;
    private String deviceAddress;
    /**
     * Singleton taken from BbqThermometer.getInstance() in onCreate. isActive() decides whether a
     * setup pass sends targets to the device. isVibrateEnabled() chooses between the <= and the <
     * form of the low-limit test. The object also serves as the context whose short time format
     * stamps every alarm record.
     */
    private BbqThermometer thermometer;

    /**
     * Each channel starts on a different entry of channelColors, from 0 for channel 1 up to 5 for
     * channel 6.
     * Default colour indexes are 0 to 5, one per channel. They are the same values showReadings
     * uses when a stored index is -1.
     */
    private int channel1ColorIndex = 0, channel2ColorIndex = 1, channel3ColorIndex = 2;
    private int channel4ColorIndex = 3, channel5ColorIndex = 4, channel6ColorIndex = 5;

    private boolean ch1Alarming = false;
    private boolean ch2Alarming = false;
    private boolean ch3Alarming = false;
    private boolean ch4Alarming = false;
    private boolean ch5Alarming = false;
    private boolean ch6Alarming = false;

    private short maxTempA, maxTempB, maxTempC, maxTempD, maxTempE, maxTempF;
    private short minTempA, minTempB, minTempC, minTempD, minTempE, minTempF;

    private int ch1TimerSeconds = 0;
    private int ch2TimerSeconds = 0;
    private int ch3TimerSeconds = 0;
    private int ch4TimerSeconds = 0;
    private int ch5TimerSeconds = 0;
    private int ch6TimerSeconds = 0;

    private BluetoothManager bluetoothManager;
    private int currentChannel;
    private DeviceStore deviceStore;
    private Timer scanTimer;
    private boolean alarmSoundEnabled = true;
    private boolean alarmVibrateEnabled = true;
    private boolean autoReconnect = true;
    private ArrayList<MeatEntity> meatList;
    /**
     * This is the last index of sensorIcons, which holds 24 entries.
     */
    private int maxStatusIconIndex = 23;
    private int scanPeriodMs = 30000;

    private Timer refreshTimer = new Timer();
    private TimerTask alarmTask1, alarmTask2, alarmTask3, alarmTask4, alarmTask5, alarmTask6, refreshTask;
    private String alarmMessage = "";
    private String probeTitle = "";
    private String probeSubtitle = "";
    private String statusMessage = "";

    private boolean ch1AlarmEnabled = true;
    private boolean ch2AlarmEnabled = true;
    private boolean ch3AlarmEnabled = true;
    private boolean ch4AlarmEnabled = true;
    private boolean ch5AlarmEnabled = true;
    private boolean ch6AlarmEnabled = true;
    // 双击返回
    private long lastBackPressTime = 0L;

    private String TAG = BbqMainActivity.class.getSimpleName();
    /**
     * The latest colour dialog. showColorPicker overwrites this field on each call, and the
     * dialog's listener reads the selection and dismisses the dialog through the field, so the
     * listener always acts on the most recently created dialog.
     */
    private ColorSelectDialog colorDialog;
    private boolean exitRequested = false;

    /** Raw readings for 0..100 percent, given for a reference value of 6550. */
    private int[] batteryTable = {5580, 5595, 5609, 5624, 5639, 5644, 5649, 5654, 5661, 5668, 5676, 5683, 5698, 5712,
            5727, 5733, 5739, 5744, 5750, 5756, 5759, 5762, 5765, 5768, 5771, 5774, 5777, 5780, 5783, 5786, 5789, 5792,
            5795, 5798, 5801, 5807, 5813, 5818, 5824, 5830, 5830, 5830, 5835, 5840, 5845, 5851, 5857, 5864, 5870, 5876,
            5882, 5888, 5894, 5900, 5906, 5915, 5924, 5934, 5943, 5952, 5961, 5970, 5980, 5989, 5998, 6007, 6016, 6026,
            6035, 6044, 6052, 6062, 6072, 6081, 6090, 6103, 6115, 6128, 6140, 6153, 6172, 6191, 6211, 6230, 6249, 6265,
            6280, 6296, 6312, 6328, 6344, 6360, 6370, 6381, 6391, 6407, 6423, 6431, 6439, 6455};
    private int batteryReference = 6550;
    /**
     * Index 0 holds the gray selector and index 1 the blue one, and the handler sets index 1.
     */
    // 探头图标（灰色、蓝色）
    private int[] probeIconRes = {
            R.drawable.main_temp_gray_selector,
            R.drawable.main_temp_blue_selector
    };

    // 时间图标（灰色、蓝色）
    private int[] timeIcons = {
            R.drawable.main_time_gray_selector,
            R.drawable.main_time_blue_selector
    };
    /**
     * Indexed by a probe's getPieces() when the probe is not ready, and by defaultIconIndex (23)
     * when it is ready. Several neighbouring positions hold the same drawable, so different values
     * can show the same icon. Any getPieces() value outside 0..23 that reaches one of these
     * lookups throws ArrayIndexOutOfBoundsException.
     */
    private int[] sensorIcons = {R.drawable.main_ic1, R.drawable.main_ic1, R.drawable.main_ic1, R.drawable.main_ic1,
            R.drawable.main_ic1, R.drawable.main_ic2, R.drawable.main_ic2, R.drawable.main_ic2, R.drawable.main_ic2,
            R.drawable.main_ic2, R.drawable.main_ic3, R.drawable.main_ic3, R.drawable.main_ic3, R.drawable.main_ic3,
            R.drawable.main_ic3, R.drawable.main_ic4, R.drawable.main_ic5, R.drawable.main_ic6, R.drawable.main_ic7,
            R.drawable.main_ic8, R.drawable.main_ic10, R.drawable.main_ic10, R.drawable.main_ic10, R.drawable.main_ic9};

    //control channels count
    private int channelCount; //have the same value as channel counts.
    private String tag = BbqMainActivity.class.getSimpleName();
    //record connect status
    // 为 true 时不启动通道无数据检测定时器
    private boolean connected = false;
    //bbq receiver
    private DeviceReceiver bbqReceiver;
    //battery
    private int lastVoltage = 6550, alarmLevel1 = 0, alarmLevel2 = 0,
            alarmLevel3 = 0, alarmLevel4 = 0, alarmLevel5 = 0, alarmLevel6 = 0;

    //is the first code run onCreate
    private boolean firstOnCreate = true;
    /**
     * Copied from the is_first_oncreate preference in onCreate, default true. initBluetooth writes
     * that preference as false once an adapter is found, so the flag is true only until then. When
     * firstOnCreate is false, this flag makes initBluetooth restore the connected layout instead
     * of checking the service.
     */
    private boolean firstLaunch = true;
    /**
     * Compared with 0 in showConnectedLayout, which unboxes it, so it must never be set to null.
     */
    private Short batteryVoltage = 0;
    /**
     * Alarm history store, opened in onCreate and closed in onDestroy. notifyTempEvent and
     * showDisconnected each add one ProbeSettings record per alarm, so repeated alarms produce
     * repeated records.
     */
    private ProbeStore probeStore;
    private ColorSelectDialog alarmDialog;
    // texts of the last alarm
    private String probeComment = "";

    private LinearLayout ch1Layout2;
    private TextView connectionText;

    private short receivedValue;
    /**
     * The six probe entities in channel order, so index = channel - 1. showReadings loads it from
     * channelManager.getChannels(). onActivityResult and showColorPicker write into it, and the
     * graph screen receives it as the TREND_TARGET extra. Each slot should point at the same
     * entity as the matching probeN field, and every path that replaces one also replaces the
     * other.
     */
    private ArrayList<MeatEntity> channelList;
    /**
     * Starts empty after showReadings. fillLists and the SERVICE_SETUNIT branch refill it with the
     * six current sample lists in channel order, so index i holds the history of channel i + 1.
     */
    private ArrayList<ArrayList<TimedSample>> channelLists; // 存储所有通道

    /**
     * defaultIconIndex selects the sensorIcons entry shown for any probe that reports ready.
     * Index into sensorIcons used for ready probes and for the -1 piece value. sensorIcons must
     * therefore have at least 24 entries.
     */
    private int defaultIconIndex = 23, autoIntervalMinutes = 10;         //自动间隔分钟

    private TextView graphText;
    // Show elapsed time
    private TextView settingsText,elapsedTimeText;
    /**
     * Parent that refreshLayout empties and refills with the six channel layouts. Its child order
     * is the order in which the channels appear in the scroll view, and refreshChannelLayers
     * changes that order with bringToFront.
     */
    private LinearLayout channelContainer;

    /**
     * Filled in initViews with the six channel root layouts in channel order, so index i is
     * channel i + 1.
     * SCROLL_TO_CH indexes this list by CH_POSITION.
     */
    private List<View> channelLayouts=new ArrayList<>();
    private RelativeLayout ch1Layout,signalLayout;
    private LinearLayout ch1MeatLayout;
    private ImageView ch1TempIcon,ch1ClockIcon,ch1Flag,ch1DesiredLowFlag,ch1Cover,batteryIcon;
    private TextView ch1MeatType,ch1CookType,ch1Clock,ch1DesiredTemp,ch1ButtonBackground,ch1Temp,ch1DesiredLow,totalTimeText,
    batteryText,connectionIcon,emptyText,disconnectedHint,
            ch2ButtonBackground,ch3ButtonBackground,ch4ButtonBackground,ch5ButtonBackground,ch6ButtonBackground;

    private RelativeLayout ch2Layout;
    private ImageView ch2TempIcon,ch2ClockIcon,ch2Flag,ch2DesiredLowFlag,ch2Cover;
    private TextView ch2MeatType,ch2CookType,ch2Clock,ch2Temp,ch2DesiredTemp,ch2DesiredLow;
    private LinearLayout ch2MeatLayout,ch2Layout2;
    private RelativeLayout ch3Layout;
    private ImageView ch3TempIcon,ch3ClockIcon,ch3Flag,ch3DesiredLowFlag,ch3Cover;
    private TextView ch3MeatType,ch3CookType,ch3Clock,ch3DesiredLow,ch3DesiredTemp,ch3Temp;
    private LinearLayout ch3MeatLayout,ch3Layout2;
    private RelativeLayout ch4Layout;
    private ImageView ch4TempIcon,ch4Flag,ch4DesiredLowFlag,ch4Cover;
    private TextView ch4MeatType,ch4CookType,ch4Clock,ch4DesiredLow,ch4DesiredTemp, ch4Temp;
    private LinearLayout ch4MeatLayout,ch4Layout2;
    private RelativeLayout ch5Layout;
    private ImageView ch5TempIcon,ch5ClockIcon,ch5Flag,ch5DesiredLowFlag,ch5Cover;
    private TextView ch5MeatType,ch5CookType,ch5Clock,ch5DesiredLow,ch5DesiredTemp,ch5Temp;
    private LinearLayout ch5MeatLayout,ch5Layout2;
    private RelativeLayout ch6Layout;
    private ImageView ch6TempIcon,ch6ClockIcon,ch6Flag,ch6DesiredLowFlag,ch6Cover;
    private TextView ch6MeatType,ch6CookType,ch6Clock,ch6DesiredLow,ch6DesiredTemp,ch6Temp;
    private LinearLayout ch6MeatLayout,ch6Layout2;

    private RelativeLayout deviceInfoLayout;
    /**
     * Inflated in initViews with channelContainer used only for layout parameters and not
     * attached. elapsedTimeText and totalTimeText are found inside it, so they belong to this view
     * rather than to the activity's own layout.
     */
    private View timeLeftView;
    /**
     * Rebuilt on every refreshChannelLayers call. Index i mirrors probe(i + 1)NeedsSetup.
     */
    private boolean[] alarmFlags;

    //bluetooth open message
    private LinearLayout bleOpenHintLayout,disconnectedLayout;
    private RelativeLayout batteryLayout;

    /**
     * Built in onCreate with this activity as context. showReadings takes the six stored channel
     * entities from it, and onActivityResult sends edited probe settings to the device through its
     * sendProbeSettings.
     */
    private ChannelManager channelManager;

    // settings of probes
    private MeatEntity probe1, probe2, probe3, probe4, probe5, probe6;

    private ImageView ch4ClockIcon;

    // true 表示华氏度
    private boolean useFahrenheit;

    /**
     * Written by blinkTask on alarmTimer's thread. The handler learns the current state only from
     * the message code it receives, not by reading this field.
     */
    private boolean		  blinkVisible				   = true;
    private TimerTask	 blinkTask;
    private Timer		 timerG;
    private LinearLayout	 hintLayout;

    private int fullBatteryVoltage = 6550;

    private RelativeLayout mainLayout;

    /**
     * Text colours loaded in onCreate from temp_color_normal and temp_color_alarm. The reading
     * branches switch each channel's temperature text between the two as the raw reading crosses
     * that channel's limits, and REFRESH_PROBE_DESIR resets a channel to the normal colour.
     */
    private int colorNormal;
    private int colorAlarm;

    // 是否启用未连接告警
    private boolean disconnectAlarm;

    /**
     * Unit label appended to the displayed reading in the message passed to notifyTempEvent.
     * loadSettings takes it from the unit string resources, while the SERVICE_SETUNIT branch sets
     * a literal °F or °C.
     */
    private String unitTag;

    /**
     * Holds the INTENT_DIANYA extra of the last "rssi" broadcast, 0 when the extra is missing. The
     * signal icon itself is driven by SERVICE_RSSI instead.
     */
    private short lastValue;

    //数据结构
    private DeviceStore dataAdapter;
    /**
     * Device list reloaded from dataAdapter on each SERVICE_SETUNIT broadcast. dataAdapter is
     * created there on the first such broadcast and reused after that.
     */
    private ArrayList<MeatEntity2> devices;
    /**
     * Shared AlarmController from getInstance(this). Ids 1..6 are the temperature alarms of
     * channels 1..6, ids 7..12 are the timer-end notices of channels 1..6, and id 0 is the
     * disconnect notice. isAlarmActive(n) keeps a reading from raising the same channel's alarm
     * again while one is already running.
     */
    private AlarmController alarmHelper;

    // 超过此间隔没有收到数据，则表示此通道断线
    private int repeatIntervalMs = 30000;

    /**
     * Runs blinkTask and every snooze task from REFRESH_ALARM_TIME on one background thread.
     * onDestroy cancels it, which drops all of those tasks at once, so nothing here has to cancel
     * them one by one.
     */
    private Timer alarmTimer = new Timer();

    // channel data
    // ----------------- 通道: 1 -----------------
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
     * No-data watchdog for channel 1. A setup pass of a SERVICE_CH0 reading creates it while
     * connected is false. Each new setup pass cancels the previous Timer before creating another,
     * so at most one exists per channel, and cancelTimers stops it in onDestroy.
     */
    private Timer probe1Timer;
    /**
     * Pending re-arm for channel 1, scheduled on alarmTimer by REFRESH_ALARM_TIME. A newer request
     * cancels this task before scheduling its own, so at most one snooze per channel is waiting.
     */
    private TimerTask probe1SnoozeTask;

    // ----------------- 通道: 2 -----------------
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
    /**
     * Same role as probe1Timer, for channel 2 and its SERVICE_CH1 setup pass; the watchdog posts
     * handler code 223 when it fires.
     */
    private Timer probe2Timer;
    private TimerTask probe2SnoozeTask;

    // ----------------- 通道: 3 -----------------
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
    /**
     * Watchdog of channel 3, started from the SERVICE_CH2 setup pass; it posts handler code 224
     * when the channel goes quiet.
     */
    private Timer probe3Timer;
    private TimerTask probe3SnoozeTask;

    // ----------------- 通道: 4 -----------------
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
    /**
     * Watchdog of channel 4, started from the SERVICE_CH3 setup pass; it posts handler code 225.
     */
    private Timer probe4Timer;
    private TimerTask probe4SnoozeTask;

    // ----------------- 通道: 5 -----------------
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
    /**
     * Watchdog of channel 5, started from the SERVICE_CH4 setup pass; it posts handler code 226.
     */
    private Timer probe5Timer;
    private TimerTask probe5SnoozeTask;

    // ----------------- 通道: 6 -----------------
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
    /**
     * Watchdog of channel 6, started from the SERVICE_CH5 setup pass; it posts handler code 227.
     * Like the others, it is replaced on each setup pass and stopped by cancelTimers.
     */
    private Timer probe6Timer;
    private TimerTask probe6SnoozeTask;

    /**
     * The message codes are 200 to show the empty text and 201 to hide it. Codes 222..227 cover
     * channels 1..6, and 228..233 clear the history and light the temperature icon of channels
     * 1..6. Any other code is ignored.
     */
    Handler uiHandler = new Handler() {

        // Runs on the looper of the thread that built the Handler. The field is initialised while
        // the activity object is constructed, which happens on the main thread, so watchdog and
        // alarmTimer threads can hand view work to it safely. The two outer ifs act as a switch:
        // code 200 reaches the last else, and code 201 reaches the inner else.
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what != 200) {
                if (what != 201) {
                    ImageView icon;
                    int iconRes;
                    ImageView coverImage;
                    // Codes 222..227 come from the watchdog timers and the CHn_NODATA branches.
                    // Each of these cases puts the cover text back on that channel's reading and
                    // picks the cover image, which is shown after the switch.
                    switch (what) {
                        case 222:
                            ch1Temp.setText(R.string.temp_cover);
                            coverImage = ch1Cover;
                            break;
                        case 223:
                            ch2Temp.setText(R.string.temp_cover);
                            coverImage = ch2Cover;
                            break;
                        case 224:
                            ch3Temp.setText(R.string.temp_cover);
                            coverImage = ch3Cover;
                            break;
                        case 225:
                            ch4Temp.setText(R.string.temp_cover);
                            coverImage = ch4Cover;
                            break;
                        case 226:
                            ch5Temp.setText(R.string.temp_cover);
                            coverImage = ch5Cover;
                            break;
                        case 227:
                            ch6Temp.setText(R.string.temp_cover);
                            coverImage = ch6Cover;
                            break;
                        // The channel's history is cleared here, on the thread that adds to it.
                        // The icon turns blue only while the probe is enabled. Every one of these
                        // cases returns early, so the cover and refresh steps below never run for
                        // them.
                        case 228:
                            probe1Samples.clear();
                            if (probe1.isEnabled()) {
                                icon = ch1TempIcon;
                                iconRes = probeIconRes[1];
                                icon.setImageResource(iconRes);
                                return;
                            }
                            return;
                        case 229:
                            probe2Samples.clear();
                            if (probe2.isEnabled()) {
                                icon = ch2TempIcon;
                                iconRes = probeIconRes[1];
                                icon.setImageResource(iconRes);
                                return;
                            }
                            return;
                        case 230:
                            probe3Samples.clear();
                            if (probe3.isEnabled()) {
                                icon = ch3TempIcon;
                                iconRes = probeIconRes[1];
                                icon.setImageResource(iconRes);
                                return;
                            }
                            return;
                        case 231:
                            probe4Samples.clear();
                            if (probe4.isEnabled()) {
                                icon = ch4TempIcon;
                                iconRes = probeIconRes[1];
                                icon.setImageResource(iconRes);
                                return;
                            }
                            return;
                        case 232:
                            probe5Samples.clear();
                            if (probe5.isEnabled()) {
                                icon = ch5TempIcon;
                                iconRes = probeIconRes[1];
                                icon.setImageResource(iconRes);
                                return;
                            }
                            return;
                        case 233:
                            probe6Samples.clear();
                            if (probe6.isEnabled()) {
                                icon = ch6TempIcon;
                                iconRes = probeIconRes[1];
                                icon.setImageResource(iconRes);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                    // Reached only for 222..227, because every other case returns.
                    // refreshChannelLayers then rebuilds the list, so a channel whose NeedsSetup
                    // flag is set again moves toward the bottom and the graph is told it has no
                    // data.
                    coverImage.setVisibility(View.VISIBLE);
                    refreshChannelLayers();
                } else {
                    // Code 201, the hide half of the one-second blink of emptyText.
                    emptyText.setVisibility(View.GONE);
                }
            } else {
                // Code 200 from blinkTask makes emptyText visible again.
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    };

    // Returns the first table step (0..100) that the reading reaches, with the table scaled to the reference.
    private int batteryPercent(short value, short reference) {
        // Every table entry is multiplied by reference / 6550, so the curve keeps its shape for
        // other full-charge values. Example with reference 6550: the scale is 1.0; a reading of
        // 5600 is above entry 0 (5580), and at index 0 it is at or below entry 1 (5595), so the
        // result is 1.
        float scale = reference / 6550.0F;
        int[] table = batteryTable;
        int length = table.length;
        float reading = value;
        int last = length - 1;
        // A reading above the last scaled entry gives 100 before any loop. Example: with reference
        // 3275 the scale is 0.5, the last entry becomes 3227.5, and a reading of 3300 returns 100
        // at once. A reference of 0 makes every scaled entry 0, so any positive reading returns
        // 100.
        if (reading > table[last] * scale) {
            return 100;
        }
        int index = 0;
        // A reading at or below the first scaled entry gives 0, which also covers zero and
        // negative readings.
        if (reading <= table[0] * scale) {
            return 0;
        }
        // Looks for the first pair of neighbouring entries where the reading is above the lower
        // one and at or below the upper one, and returns the upper position. When two neighbours
        // hold the same value, as the repeated entries in the middle of the table do, that pair
        // can never match, and the search moves on to the next rise.
        for (; index < last; index++) {
            int[] levels = batteryTable;
            if (reading > levels[index] * scale) {
                int next = index + 1;
                if (reading <= levels[next] * scale) {
                    return next;
                }
            }
        }
        // Fallback for when no pair in the loop matched the reading.
        return 100;
    }

    /** Formats seconds as minutes:seconds. */
    private String formatDuration(long totalSeconds) {
        // Example: 125 gives seconds 5 and minutes 2, so the result is "2:05". Minutes are not
        // wrapped into hours, so 3725 gives "62:05". A negative input keeps its sign in both
        // parts, so -5 gives "0:0-5".
        int seconds = (int) (totalSeconds % 60L);
        int minutes = (int) (totalSeconds / 60L);
        return new StringBuilder().append(minutes).append(":")
                .append(seconds < 10 ? "0" + seconds : Integer.valueOf(seconds)).toString();
    }

    /**
     * The channel number is 1-based, as the channelList.get(channel - 1) call and the CH_COLOR_1..6
     * keys show. colorIndex preselects an entry of channelColors.
     */
    private void showColorPicker(int channel, int colorIndex) {
        (colorDialog = new ColorSelectDialog(this, colorIndex)).show();
        // The listener is attached right after show(). Both calls run in this main-thread call,
        // before any tap on the dialog can be handled, so no confirmation is lost. The listener
        // reads the dialog through the colorDialog field.
        colorDialog.setColorSelectListener(new ColorSelectDialog.OnColorSelectListener() {

            @Override
            public void onCancel() {
                colorDialog.cancel();
            }

            @Override
            public void onConfirm() {
                // The selected value indexes channelColors, so it must lie in 0..5.
                int color = colorDialog.getSelectedColor();
                // The colour index is stored on the entity through setMinutes, the same property
                // that showReadings and the ProbeActivity result use for the colour. The graph
                // screen therefore receives it with channelList. Callers pass channels 1..6 only,
                // and a larger value would fail on this get before the switch.
                channelList.get(channel - 1).setMinutes(color);
                // Unlike the ProbeActivity result, this path saves CH_COLOR_n with apply(), so
                // showReadings restores the choice on the next launch. The choice also updates the
                // channel's button background and the channelNColorIndex field that preselects the
                // dialog the next time.
                switch (channel) {
                    case 1:
                        editor.putInt("CH_COLOR_1", color).apply();
                        ch1ButtonBackground.setBackgroundResource(channelColors[color]);
                        channel1ColorIndex = color;
                        break;
                    case 2:
                        editor.putInt("CH_COLOR_2", color).apply();
                        ch2ButtonBackground.setBackgroundResource(channelColors[color]);
                        channel2ColorIndex = color;
                        break;
                    case 3:
                        editor.putInt("CH_COLOR_3", color).apply();
                        ch3ButtonBackground.setBackgroundResource(channelColors[color]);
                        channel3ColorIndex = color;
                        break;
                    case 4:
                        editor.putInt("CH_COLOR_4", color).apply();
                        ch4ButtonBackground.setBackgroundResource(channelColors[color]);
                        channel4ColorIndex = color;
                        break;
                    case 5:
                        editor.putInt("CH_COLOR_5", color).apply();
                        ch5ButtonBackground.setBackgroundResource(channelColors[color]);
                        channel5ColorIndex = color;
                        break;
                    case 6:
                        editor.putInt("CH_COLOR_6", color).apply();
                        ch6ButtonBackground.setBackgroundResource(channelColors[color]);
                        channel6ColorIndex = color;
                        break;
                    default:
                        break;
                }
                colorDialog.cancel();
            }
        });
    }

    /**
     * Fills the last alarm texts from the probe for the given channel (1 to 6), stores the alarm
     * in probeStore and then shows it. Any other channel leaves the previous texts in place. The
     * probe field for the channel must not be null.
     */
    private void notifyTempEvent(int channel, String message, final boolean isTempAlarm, int notificationID, boolean comparison) {
        ProbeSettings alarmRecord = null;
        // Fills the texts for the channel's alarm. In mode 2 (getChannel() == 2), temp_higher is
        // used when comparison is true and temp_lower when it is false. Any other mode uses
        // temp_reached whatever comparison says. The texts stay in fields after the call, so they
        // also form the detail of the record built below.
        switch (channel) {
            case 1:
                probeTitle = probe1.getMeat();
                probeSubtitle = probe1.getCook();
                probeComment = probe1.getComment();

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
                probeComment = probe2.getComment();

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
                probeComment = probe3.getComment();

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
                probeComment = probe4.getComment();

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
                probeComment = probe5.getComment();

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
                probeComment = probe6.getComment();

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

        // isTempAlarm true stores type 1 with the caller's message. Otherwise it stores type 2 as a
        // timer end, with the probe comment as detail. The time uses the short time format of the
        // thermometer context.
        if (isTempAlarm) {
            // Example: channel 1 in mode 2 with a reading of 72 and unitTag "°C" arrives here with
            // message "72°C" and comparison true, so the record holds "72°C", temp_higher, the
            // current time and the probe's meat and cook names.
            alarmRecord = new ProbeSettings(channel, 1, message, alarmMessage, DateFormat.getTimeFormat(thermometer).format(new Date()), probeTitle, probeSubtitle);
        } else {
            alarmRecord = new ProbeSettings(channel, 2, "Timer ended", probeComment, DateFormat.getTimeFormat(thermometer).format(new Date()), probeTitle, probeSubtitle);
        }
        // The same record object is stored in the history first and then passed to triggerAlarm
        // together with the caller's notification id: 1..6 for temperatures and 7..12 for timer
        // ends.
        probeStore.add(alarmRecord);
        alarmHelper.triggerAlarm(alarmRecord, BbqMainActivity.this, notificationID);
    }

    /**
     * Broadcasts one probe's limits to the service on SERVICE_TARGETTEMP. It is called from a
     * channel's setup pass, and only while thermometer.isActive() is true and the probe is
     * enabled.
     */
    private void sendTargetTemp(MeatEntity probe) {
        // The id is zero-based, so probe index 1 goes out as byte 0, matching SERVICE_CH0, which
        // carries channel 1 readings. Both limits are multiplied by 10 and cast to short, which
        // truncates: a getWeight() of 63.45 sends 634. Limits above 3276.7 do not fit in a short
        // and wrap around in the cast.
        Intent intent = new Intent("com.example.bbqtemperature.SERVICE_TARGETTEMP");
        intent.putExtra("INTENT_DATA_ID", (byte) (probe.getIndex() - 1));
        intent.putExtra("INTENT_DATA_HINT", (short) (probe.getWeight() * 10f));
        // -3000 is sent when the probe has no target temperature
        intent.putExtra("INTENT_DATA_COUNT", probe.getChannel() == 2 ? (short) (probe.getTemperature() * 10f) : (short) -3000);
        sendBroadcast(intent);
    }

    //Check whether a service of the given class is running.
    private boolean isServiceRunning(Class<?> serviceClass) {
        // Compares the fully qualified class name with every running service the system reports.
        // Since Android 8, getRunningServices lists only the caller's own services, which is
        // enough for a service started by this app. Integer.MAX_VALUE asks for the whole list.
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo service : serviceList) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //Show elapsed time
    private void setElapsedTime(long elapsedMillis) {
        // Receives the INTENT_LEFT_TIME extra of ACTION_COUNTDOWN_QTECH. The value goes to
        // formatDuration as it is, and formatDuration divides it by 60 to get the minutes part.
        elapsedTimeText.setText(formatDuration(elapsedMillis));
    }

    //Set battery icon and progress text value
    private void setBattery(short voltage, short fullVoltage) {
        Log.i(tag, "setBaterry: dianya: " + voltage + ", fullDianya: " + fullVoltage);
        // Example with a full value of 6550: a voltage of 5600 gives 1 percent and the empty icon,
        // and any voltage above 6455 gives 100 and the full icon. The value is stored in
        // lastVoltage before any view changes.
        int percent = batteryPercent(voltage, fullVoltage);
        lastVoltage = voltage;
        // Icon buckets: below 5, 5..19, 20..39, 40..59, 60..79, and 80 or more. The lower bound in
        // each else-if is already implied by the failed test before it.
        if (percent < 5) {
            batteryIcon.setImageResource(R.drawable.main_bartery0);
        } else if (percent < 20 && percent >= 5) {
            batteryIcon.setImageResource(R.drawable.main_batery20);
        } else if (percent < 40 && percent >= 20) {
            batteryIcon.setImageResource(R.drawable.main_batery40);
        } else if (percent < 60 && percent >= 40) {
            batteryIcon.setImageResource(R.drawable.main_batery60);
        } else if (percent < 80 && percent >= 60) {
            batteryIcon.setImageResource(R.drawable.main_batery80);
        } else {
            batteryIcon.setImageResource(R.drawable.main_bartery100);
        }
        if (percent <= 0) {
            percent = 0;
        }
        batteryText.setText(percent + "%");
        // Save the last voltage.
        editor.putInt("HISTORY_DIAN", lastVoltage);
        // commit() writes synchronously on the calling thread, which here is the main thread.
        // loadSettings reads HISTORY_DIAN back into lastVoltage on the next start, and the
        // language-change path in onCreate redraws the battery from it.
        editor.commit();
    }

    //Format seconds as minutes and seconds with prime marks.
    private String formatCountdown(int seconds) {
        // Example: 125 gives "2′5″" and 45 gives "45″". The minutes part is left out when it is
        // zero, and seconds are not padded with a zero, unlike formatDuration.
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
        // Unlike sendTargetTemp, the id is sent as given, without subtracting 1. No
        // INTENT_DATA_COUNT extra is added.
        Intent intent = new Intent("com.example.bbqtemperature.SERVICE_TARGETTEMP");
        intent.putExtra("INTENT_DATA_ID", (byte) probeId);
        // Called from the setup pass of a channel whose probe is disabled, with the zero-based
        // channel number, for example 0 for SERVICE_CH0. The hint is the fixed 3020 rather than a
        // value taken from the probe.
        intent.putExtra("INTENT_DATA_HINT", (short) (3020));
        sendBroadcast(intent);
    }

    //Show the main layouts, hide the disconnected views and reset the alarm states.
    private void showConnectedLayout() {
        // Called for SERVICE_YANZHENG, by initBluetooth on a restart with firstLaunch set, and by
        // onCreate after a language change while the thermometer is active.
        batteryLayout.setVisibility(View.VISIBLE);
        signalLayout.setVisibility(View.VISIBLE);
        disconnectedLayout.setVisibility(View.GONE);
        batteryText.setVisibility(View.VISIBLE);
        // batteryVoltage holds the dianya extra read in onCreate. When it was 0, setBattery did
        // not run there, so this sets a full icon in place of the empty one that initViews left.
        if (batteryVoltage == 0) {
            batteryIcon.setImageResource(R.drawable.main_bartery100);
        }
        disconnectedHint.setVisibility(View.GONE);
        // With all six flags set, each channel's next reading reruns its setup pass: uncover,
        // reorder, arm, resend the targets and restart the watchdog. Channels that stay silent
        // keep their current look until a handler message or a reading changes it.
        probe1NeedsSetup = true;
        probe2NeedsSetup = true;
        probe3NeedsSetup = true;
        probe4NeedsSetup = true;
        probe5NeedsSetup = true;
        probe6NeedsSetup = true;
    }

    /**
     * Called only from onDestroy. It stops the six watchdogs so that none of them posts 222..227
     * after the views are gone. The snooze tasks are handled separately, because they run on
     * alarmTimer, which onDestroy cancels as a whole.
     */
    private void cancelTimers() {
        if (probe1Timer != null) {
            probe1Timer.cancel();
            probe1Timer = null;
        }
        if (probe2Timer != null) {
            probe2Timer.cancel();
            probe2Timer = null;
        }
        if (probe3Timer != null) {
            probe3Timer.cancel();
            probe3Timer = null;
        }
        if (probe4Timer != null) {
            probe4Timer.cancel();
            probe4Timer = null;
        }
        if (probe5Timer != null) {
            probe5Timer.cancel();
            probe5Timer = null;
        }
        if (probe6Timer != null) {
            probe6Timer.cancel();
            probe6Timer = null;
        }
    }

    /**
     * Used when Bluetooth turns off and when the connection fails. It puts every channel back into
     * its waiting state without touching the probe entities or their sample lists.
     */
    private void resetDisplays() {
        alarmLevel1 = -1;
        alarmLevel2 = -1;
        alarmLevel3 = -1;
        alarmLevel4 = -1;
        alarmLevel5 = -1;
        alarmLevel6 = -1;
        // With every flag set, each channel's next reading reruns its setup pass, as it does after
        // showConnectedLayout.
        probe1NeedsSetup = true;
        probe2NeedsSetup = true;
        probe3NeedsSetup = true;
        probe4NeedsSetup = true;
        probe5NeedsSetup = true;
        probe6NeedsSetup = true;

        // The cover text and visible covers mark all six channels as having no data until readings
        // arrive. refreshChannelLayers is not called here, so the list order stays as it was until
        // the next handler message or setup pass.
        ch1Temp.setText(R.string.temp_cover);
        ch2Temp.setText(R.string.temp_cover);
        ch3Temp.setText(R.string.temp_cover);
        ch4Temp.setText(R.string.temp_cover);
        ch5Temp.setText(R.string.temp_cover);
        ch6Temp.setText(R.string.temp_cover);

        ch1Cover.setVisibility(View.VISIBLE);
        ch2Cover.setVisibility(View.VISIBLE);
        ch3Cover.setVisibility(View.VISIBLE);
        ch4Cover.setVisibility(View.VISIBLE);
        ch5Cover.setVisibility(View.VISIBLE);
        ch6Cover.setVisibility(View.VISIBLE);
    }

    // Check bluetooth if open or not
    private void checkBluetoothService() {
        // bluetoothAdapter must not be null, and the only callers ensure this. With the adapter
        // on, MyBbqBleService is started only if it is not already running. With the adapter off,
        // the system enable screen opens and the hint shows; DeviceReceiver's STATE_ON branch then
        // starts the service after the user turns Bluetooth on.
        if (bluetoothAdapter.isEnabled()) {
            Log.e(tag, "getCurrentBluetooth:isworked: " + isServiceRunning(MyBbqBleService.class));
            if (!isServiceRunning(MyBbqBleService.class)) {
                startService(new Intent(BbqMainActivity.this, MyBbqBleService.class));
            }
        } else {
            ensureBluetoothEnabled();
            bleOpenHintLayout.setVisibility(View.VISIBLE);
        }
    }

    // Init bluetooth
    @SuppressLint("NewApi")
    private void initBluetooth() {
        // A missing BLE feature only shows a message, and the code goes on to look for the adapter
        // below.
        if (!getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE)) {
            AppUtils.showMessage(this, getString(R.string.your_phone_dont_support_ble));
        }
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // With no adapter, neither the service check nor the preference write below runs, so
        // is_first_oncreate keeps its old value.
        if (bluetoothAdapter == null) {
            AppUtils.showMessage(this, getString(R.string.your_phone_dont_support_ble));
        } else {
            // On a later run with firstLaunch set, only the connected layout is restored. The
            // service check is skipped.
            if (!firstOnCreate) {
                if (firstLaunch) {
                    showConnectedLayout();
                } else {
                    checkBluetoothService();
                }
            } else {
                // firstOnCreate comes from the IS_CHUAN_CON extra, default true, so an ordinary
                // launch always checks the service here.
                checkBluetoothService();
            }
            // Written after the first run that finds an adapter. From then on firstLaunch reads
            // false, and a restart with IS_CHUAN_CON false checks the service instead of only
            // restoring the layout.
            editor.putBoolean("is_first_oncreate", false);
            editor.commit();
        }
    }

    //Register broadcast listener.
    private void registerBbqReceiver() {
        // Needs initViews first, because the switch below hides chN layouts. The receiver is
        // registered without a handler, so onReceive runs on the main thread and can touch views
        // directly.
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
        // channelCount (PROBE_COUNT, default 6) decides how many channels get reading, no-data and
        // countdown actions, and hides the layouts above that count. Reading and no-data actions
        // are numbered from 0 and countdown actions from 1, so channel n listens to
        // SERVICE_CH(n-1), CH(n-1)_NODATA and ACTION_COUNTDOWN_n. A count outside 1..6 registers
        // only the shared actions and hides nothing.
        switch (channelCount) {
            case 1:
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
                filter.addAction("com.example.bbqtemperature.SERVICE_CH0");
                filter.addAction("com.example.bbqtemperature.CH0_NODATA");

                // A hidden layout stays GONE even after refreshLayout adds it again, because
                // visibility belongs to the view itself.
                ch2Layout.setVisibility(View.GONE);
                ch3Layout.setVisibility(View.GONE);
                ch4Layout.setVisibility(View.GONE);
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
                ch4Layout.setVisibility(View.GONE);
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

                ch4Layout.setVisibility(View.GONE);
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
        // Paired with unregisterReceiver(bbqReceiver) in onDestroy.
        registerReceiver(bbqReceiver, filter);
    }

    /**
     * 加载相关设置
     */
    private void loadSettings() {
        // The unit flag is read first because unitTag below takes the °F or °C label string
        // from it.
        useFahrenheit = prefs.getBoolean("UNIT_FLAG", isFahrenheitDefault());
        // AUTO_MINUTE defaults to 1 here and in the LENG_QUE branch, replacing the field's initial
        // value of 10. It is the snooze length in minutes that REFRESH_ALARM_TIME schedules.
        autoIntervalMinutes = prefs.getInt("AUTO_MINUTE", 1);
        // Restores the voltage that setBattery last saved, default 6550. The language-change path
        // in onCreate redraws the battery from this value.
        lastVoltage = prefs.getInt("HISTORY_DIAN", 6550);
        unitTag = getString(useFahrenheit ? R.string.unit_f : R.string.unit_c);
    }

    /**
     * 添加数据
     */
    private void fillLists() {
        // Rebuilds both lists from the current probeN and probeNSamples fields, because
        // onActivityResult may have replaced an entity and showReadings replaces the sample lists.
        // It runs just before the graph screen opens, so the graph gets the current objects.
        channelList.clear();
        channelList.add(probe1);
        channelList.add(probe2);
        channelList.add(probe3);
        channelList.add(probe4);
        channelList.add(probe5);
        channelList.add(probe6);

        channelLists.clear();
        channelLists.add(probe1Samples);
        channelLists.add(probe2Samples);
        channelLists.add(probe3Samples);
        channelLists.add(probe4Samples);
        channelLists.add(probe5Samples);
        channelLists.add(probe6Samples);
    }

    /**
     * 蓝牙是否打开
     */
    private void ensureBluetoothEnabled() {
        // Opens the system enable screen without waiting for a result. The STATE_ON branch of
        // DeviceReceiver reacts when the adapter actually comes on. Callers must have a non-null
        // adapter.
        if (!bluetoothAdapter.isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    /**
     * 布局
     */
    private void refreshLayout() {
        // Removing first is needed because addView throws IllegalStateException for a view that
        // still has a parent. Adding the layouts back in the fixed order 1..6 undoes earlier
        // bringToFront moves, so refreshChannelLayers always starts from channel order.
        channelContainer.removeAllViews();

        channelContainer.addView(ch1Layout);
        channelContainer.addView(ch2Layout);
        channelContainer.addView(ch3Layout);
        channelContainer.addView(ch4Layout);
        channelContainer.addView(ch5Layout);
        channelContainer.addView(ch6Layout);

    }

    /**
     * 通道获取
     */
    private void showReadings() {
        // getChannels() must return at least six entities in channel order, or the six get calls
        // below throw.
        channelList = channelManager.getChannels();
        probe1 = channelList.get(0);
        probe2 = channelList.get(1);
        probe3 = channelList.get(2);
        probe4 = channelList.get(3);
        probe5 = channelList.get(4);
        probe6 = channelList.get(5);

        // 更新通道数据
        if(probe1.getPieces() != -1){
            probe1.setEnabled(true);
            ch1Layout2.setVisibility(View.VISIBLE);
            if(useFahrenheit){
                // Math.round turns the limit into a whole number before the degree sign is added;
                // for example 63.5 shows as "64°".
                ch1DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe1.getWeight())))+"°");
            }else {
                ch1DesiredTemp.setText(String.valueOf(Math.round(probe1.getWeight()))+"°");
            }
            if(probe1.getChannel() == 2){
                ch1DesiredLowFlag.setVisibility(View.VISIBLE);
                ch1DesiredLow.setVisibility(View.VISIBLE);
                if(useFahrenheit){
                    ch1DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe1.getTemperature()))) + "°");
                }else {
                    ch1DesiredLow.setText(String.valueOf(Math.round(probe1.getTemperature())) + "°");
                }
            }else {
                ch1DesiredLow.setVisibility(View.GONE);
                ch1DesiredLowFlag.setVisibility(View.GONE);
            }
            ch1MeatType.setVisibility(View.VISIBLE);
            ch1MeatType.setText(probe1.getMeat());
            ch1CookType.setText(probe1.getCook());
            // A ready probe shows entry 23 whatever getPieces() holds. Otherwise getPieces(),
            // which is not -1 inside this block, must be at most 23 to index sensorIcons.
            if(probe1.isReady()){
                ch1Flag.setImageResource(sensorIcons[defaultIconIndex]);
            }else {
                ch1Flag.setImageResource(sensorIcons[probe1.getPieces()]);
            }
        }
        // Same steps as channel 1, using channel 2's fields.
        if(probe2.getPieces() != -1){
            probe2.setEnabled(true);
            ch2Layout2.setVisibility(View.VISIBLE);
            if(useFahrenheit){
                ch2DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe2.getWeight())))+"°");
            }else {
                ch2DesiredTemp.setText(String.valueOf(Math.round(probe2.getWeight()))+"°");
            }
            if(probe2.getChannel() == 2){
                ch2DesiredLowFlag.setVisibility(View.VISIBLE);
                ch2DesiredLow.setVisibility(View.VISIBLE);
                if(useFahrenheit){
                    ch2DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe2.getTemperature())))+"°");
                }else {
                    ch2DesiredLow.setText(String.valueOf(Math.round(probe2.getTemperature()))+"°");
                }
            }else {
                ch2DesiredLow.setVisibility(View.GONE);
                ch2DesiredLowFlag.setVisibility(View.GONE);
            }
            ch2MeatType.setVisibility(View.VISIBLE);
            // String.valueOf turns a null meat or cook name into the text "null" here, while
            // channels 1, 4, 5 and 6 pass the value straight to setText.
            ch2MeatType.setText(String.valueOf(probe2.getMeat()));
            ch2CookType.setText(String.valueOf(probe2.getCook()));
            if(probe2.isReady()){
                ch2Flag.setImageResource(sensorIcons[defaultIconIndex]);
            }else {
                ch2Flag.setImageResource(sensorIcons[probe2.getPieces()]);
            }
        }
        if(probe3.getPieces() != -1){
            probe3.setEnabled(true);
            ch3Layout2.setVisibility(View.VISIBLE);
            if(useFahrenheit){
                ch3DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe3.getWeight())))+"°");
            }else {
                ch3DesiredTemp.setText(String.valueOf(Math.round(probe3.getWeight()))+"°");
            }
            if(probe3.getChannel() == 2){
                ch3DesiredLowFlag.setVisibility(View.VISIBLE);
                ch3DesiredLow.setVisibility(View.VISIBLE);
                if(useFahrenheit){
                    ch3DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe3.getTemperature())))+"°");
                }else {
                    ch3DesiredLow.setText(String.valueOf(Math.round(probe3.getTemperature()))+"°");
                }
            }else {
                ch3DesiredLow.setVisibility(View.GONE);
                ch3DesiredLowFlag.setVisibility(View.GONE);
            }
            ch3MeatType.setVisibility(View.VISIBLE);
            ch3MeatType.setText(String.valueOf(probe3.getMeat()));
            ch3CookType.setText(String.valueOf(probe3.getCook()));
            if(probe3.isReady()){
                ch3Flag.setImageResource(sensorIcons[defaultIconIndex]);
            }else {
                ch3Flag.setImageResource(sensorIcons[probe3.getPieces()]);
            }
        }
        if(probe4.getPieces() != -1){
            probe4.setEnabled(true);
            ch4MeatType.setVisibility(View.VISIBLE);
            ch4Layout2.setVisibility(View.VISIBLE);
            if(useFahrenheit){
                ch4DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe4.getWeight())))+"°");
            }else {
                ch4DesiredTemp.setText(String.valueOf(Math.round(probe4.getWeight()))+"°");
            }
            if(probe4.getChannel() == 2){
                ch4DesiredLow.setVisibility(View.VISIBLE);
                ch4DesiredLowFlag.setVisibility(View.VISIBLE);
                if(useFahrenheit){
                    ch4DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe4.getTemperature())))+"°");
                }else {
                    ch4DesiredLow.setText(String.valueOf(Math.round(probe4.getTemperature()))+"°");
                }
            }else {
                ch4DesiredLow.setVisibility(View.GONE);
                ch4DesiredLowFlag.setVisibility(View.GONE);
            }
            ch4MeatType.setText(probe4.getMeat());
            ch4CookType.setText(probe4.getCook());
            if(probe4.isReady()){
                ch4Flag.setImageResource(sensorIcons[defaultIconIndex]);
            }else {
                ch4Flag.setImageResource(sensorIcons[probe4.getPieces()]);
            }
        }
        if(probe5.getPieces() != -1){
            probe5.setEnabled(true);
            ch5MeatType.setVisibility(View.VISIBLE);
            ch5Layout2.setVisibility(View.VISIBLE);
            if(useFahrenheit){
                ch5DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe5.getWeight())))+"°");
            }else {
                ch5DesiredTemp.setText(String.valueOf(Math.round(probe5.getWeight()))+"°");
            }
            if(probe5.getChannel() == 2){
                ch5DesiredLow.setVisibility(View.VISIBLE);
                ch5DesiredLowFlag.setVisibility(View.VISIBLE);
                if(useFahrenheit){
                    ch5DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe5.getTemperature())))+"°");
                }else {
                    ch5DesiredLow.setText(String.valueOf(Math.round(probe5.getTemperature()))+"°");
                }
            }else {
                ch5DesiredLow.setVisibility(View.GONE);
                ch5DesiredLowFlag.setVisibility(View.GONE);
            }
            ch5MeatType.setText(probe5.getMeat());
            ch5CookType.setText(probe5.getCook());
            if(probe5.isReady()){
                ch5Flag.setImageResource(sensorIcons[defaultIconIndex]);
            }else {
                ch5Flag.setImageResource(sensorIcons[probe5.getPieces()]);
            }
        }
        if(probe6.getPieces() != -1){
            probe6.setEnabled(true);
            ch6MeatType.setVisibility(View.VISIBLE);
            ch6Layout2.setVisibility(View.VISIBLE);
            if(useFahrenheit){
                ch6DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe6.getWeight())))+"°");
            }else {
                ch6DesiredTemp.setText(String.valueOf(Math.round(probe6.getWeight()))+"°");
            }
            if(probe6.getChannel() == 2){
                ch6DesiredLow.setVisibility(View.VISIBLE);
                ch6DesiredLowFlag.setVisibility(View.VISIBLE);
                if(useFahrenheit){
                    ch6DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe6.getTemperature())))+"°");
                }else {
                    ch6DesiredLow.setText(String.valueOf(Math.round(probe6.getTemperature()))+"°");
                }
            }else {
                ch6DesiredLow.setVisibility(View.GONE);
                ch6DesiredLowFlag.setVisibility(View.GONE);
            }
            ch6MeatType.setText(probe6.getMeat());
            ch6CookType.setText(probe6.getCook());
            if(probe6.isReady()){
                ch6Flag.setImageResource(sensorIcons[defaultIconIndex]);
            }else {
                ch6Flag.setImageResource(sensorIcons[probe6.getPieces()]);
            }
        }

        // Every entity gets the current time as label and timestamp on each call, enabled or not.
        // The label uses BleUuids.timeFormat.
        probe1.setLabel(BleUuids.timeFormat.format(new Date()));
        probe1.setTimestamp(System.currentTimeMillis());
        probe2.setLabel(BleUuids.timeFormat.format(new Date()));
        probe2.setTimestamp(System.currentTimeMillis());
        probe3.setLabel(BleUuids.timeFormat.format(new Date()));
        probe3.setTimestamp(System.currentTimeMillis());
        probe4.setLabel(BleUuids.timeFormat.format(new Date()));
        probe4.setTimestamp(System.currentTimeMillis());
        probe5.setLabel(BleUuids.timeFormat.format(new Date()));
        probe5.setTimestamp(System.currentTimeMillis());
        probe6.setLabel(BleUuids.timeFormat.format(new Date()));
        probe6.setTimestamp(System.currentTimeMillis());

        // 设置默认颜色
        probe1.setMinutes(0);
        probe2.setMinutes(1);
        probe3.setMinutes(2);
        probe4.setMinutes(3);
        probe5.setMinutes(4);
        probe6.setMinutes(5);

        // 设置各通道的颜色
        channel1ColorIndex = prefs.getInt("CH_COLOR_1", 0);
        channel2ColorIndex = prefs.getInt("CH_COLOR_2", 1);
        channel3ColorIndex = prefs.getInt("CH_COLOR_3", 2);
        channel4ColorIndex = prefs.getInt("CH_COLOR_4", 3);
        channel5ColorIndex = prefs.getInt("CH_COLOR_5", 4);
        channel6ColorIndex = prefs.getInt("CH_COLOR_6", 5);
        // Stored indexes are written by showColorPicker. A stored -1 falls back to the channel's
        // default, and any other stored value must be 0..5 to index channelColors below.
        if(channel1ColorIndex == -1){
            channel1ColorIndex = 0;
        }
        if(channel2ColorIndex == -1){
            channel2ColorIndex = 1;
        }
        if(channel3ColorIndex == -1){
            channel3ColorIndex = 2;
        }
        if(channel4ColorIndex == -1){
            channel4ColorIndex = 3;
        }
        if(channel5ColorIndex == -1){
            channel5ColorIndex = 4;
        }
        if(channel6ColorIndex == -1){
            channel6ColorIndex = 5;
        }
        // 更新探头颜色
        probe1.setMinutes(channel1ColorIndex);
        // The restored index goes both onto the entity, through setMinutes, and onto the button
        // background, so the graph screen and the main screen show the same colour.
        ch1ButtonBackground.setBackgroundResource(channelColors[channel1ColorIndex]);
        probe2.setMinutes(channel2ColorIndex);
        ch2ButtonBackground.setBackgroundResource(channelColors[channel2ColorIndex]);
        probe3.setMinutes(channel3ColorIndex);
        ch3ButtonBackground.setBackgroundResource(channelColors[channel3ColorIndex]);
        probe4.setMinutes(channel4ColorIndex);
        ch4ButtonBackground.setBackgroundResource(channelColors[channel4ColorIndex]);
        probe5.setMinutes(channel5ColorIndex);
        ch5ButtonBackground.setBackgroundResource(channelColors[channel5ColorIndex]);
        probe6.setMinutes(channel6ColorIndex);
        ch6ButtonBackground.setBackgroundResource(channelColors[channel6ColorIndex]);

        // 添加到列表
        channelList.clear();
        // After clearing, the list holds exactly the six probeN entities in channel order.
        channelList.add(probe1);
        channelList.add(probe2);
        channelList.add(probe3);
        channelList.add(probe4);
        channelList.add(probe5);
        channelList.add(probe6);

        // 通道各数据集合创建
            probe1Samples = new ArrayList<>();
            probe2Samples = new ArrayList<>();
            probe3Samples = new ArrayList<>();
            probe4Samples = new ArrayList<>();
            probe5Samples = new ArrayList<>();
            probe6Samples = new ArrayList<>();

            // Together with the new sample lists just above, this discards any earlier history,
            // and channelLists stays empty until fillLists or a SERVICE_SETUNIT broadcast fills
            // it. The receiver is already registered by now, but onReceive runs on the main thread
            // only after onCreate returns, so no reading is added before these lists exist.
            channelLists = new ArrayList<>();

    }

    /**
     * 事件监听，设置
     */
    private void setClickListeners() {
        // 设置事件
        bleOpenHintLayout.setOnClickListener(this);
        // Every control shares onClick, which dispatches on the view id. Each channel layout is
        // registered as well as its clock, temperature, meat and colour views, so a tap on the
        // layout itself opens ProbeActivity.
        graphText.setOnClickListener(this);
        settingsText.setOnClickListener(this);
        deviceInfoLayout.setOnClickListener(this);
        ch1ClockIcon.setOnClickListener(this);
        ch2ClockIcon.setOnClickListener(this);
        ch3ClockIcon.setOnClickListener(this);
        ch4ClockIcon.setOnClickListener(this);
        ch5ClockIcon.setOnClickListener(this);
        ch6ClockIcon.setOnClickListener(this);
        ch1TempIcon.setOnClickListener(this);
        ch2TempIcon.setOnClickListener(this);
        ch3TempIcon.setOnClickListener(this);
        ch4TempIcon.setOnClickListener(this);
        ch5TempIcon.setOnClickListener(this);
        ch6TempIcon.setOnClickListener(this);

        ch1ButtonBackground.setOnClickListener(this);
        ch2ButtonBackground.setOnClickListener(this);
        ch3ButtonBackground.setOnClickListener(this);
        ch4ButtonBackground.setOnClickListener(this);
        ch5ButtonBackground.setOnClickListener(this);
        ch6ButtonBackground.setOnClickListener(this);
        ch1MeatLayout.setOnClickListener(this);
        ch2MeatLayout.setOnClickListener(this);
        ch3MeatLayout.setOnClickListener(this);
        ch4MeatLayout.setOnClickListener(this);
        ch5MeatLayout.setOnClickListener(this);
        ch6MeatLayout.setOnClickListener(this);
        ch1Layout.setOnClickListener(this);
        ch2Layout.setOnClickListener(this);
        ch3Layout.setOnClickListener(this);
        ch4Layout.setOnClickListener(this);
        ch5Layout.setOnClickListener(this);
        ch6Layout.setOnClickListener(this);

    }

    /**
     * Must run before registerBbqReceiver, showReadings and setClickListeners, all of which use
     * the fields assigned here.
     */
    private void initViews() {
        deviceInfoLayout=(RelativeLayout)findViewById(R.id.rl_device_info);
        batteryIcon=(ImageView)findViewById(R.id.iv_batery);
        batteryText=(TextView)findViewById(R.id.batery_text);
        settingsText = (TextView) findViewById(R.id.tv_top_set);
        graphText = (TextView) findViewById(R.id.top_quxian);
        connectionIcon = (TextView) findViewById(R.id.main_flash);
        emptyText = (TextView) findViewById(R.id.main_flash_light);
        disconnectedHint = (TextView) findViewById(R.id.main_flash_dark);
        bleOpenHintLayout = (LinearLayout) findViewById(R.id.ble_open_hint);
        channelContainer=(LinearLayout)findViewById(R.id.chm);
        scrollView=(ScrollView)findViewById(R.id.main_scroll);
        scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        ch1Layout=(RelativeLayout)findViewById(R.id.ch1);
        ch1MeatLayout=(LinearLayout)findViewById(R.id.ch1_ll_meat);
        ch1TempIcon=(ImageView)findViewById(R.id.ch1_iv_temp);
        ch1ClockIcon=(ImageView)findViewById(R.id.ch1_iv_clock);
        ch1MeatType=(TextView)findViewById(R.id.ch1_tv_meat_type);
        ch1CookType=(TextView)findViewById(R.id.ch1_tv_cook_type);
        ch1Clock=(TextView)findViewById(R.id.ch1_tv_clock);
        ch1DesiredTemp=(TextView)findViewById(R.id.ch1_desired_temp);
        ch1ButtonBackground=(TextView)findViewById(R.id.ch1_set);
        ch1Temp=(TextView)findViewById(R.id.ch1_tv_temp);
        ch1Flag=(ImageView)findViewById(R.id.ch1_flag);
        ch1DesiredLow=(TextView)findViewById(R.id.ch1_desired_low);
        ch1Layout2=(LinearLayout)findViewById(R.id.ch1_rl_temp);
        ch1DesiredLowFlag=(ImageView)findViewById(R.id.ch1_des_low_flag);
        ch2Layout=(RelativeLayout)findViewById(R.id.ch2);
        ch2MeatLayout=(LinearLayout)findViewById(R.id.ch2_ll_meat);
        ch2TempIcon=(ImageView)findViewById(R.id.ch2_iv_temp);
        ch2ClockIcon=(ImageView)findViewById(R.id.ch2_iv_clock);
        ch2MeatType=(TextView)findViewById(R.id.ch2_tv_meat_type);
        ch2CookType=(TextView)findViewById(R.id.ch2_tv_cook_type);
        ch2Clock=(TextView)findViewById(R.id.ch2_tv_clock);
        ch2Temp=(TextView)findViewById(R.id.ch2_tv_temp);
        ch2DesiredTemp=(TextView)findViewById(R.id.ch2_desired_temp);
        ch2ButtonBackground=(TextView)findViewById(R.id.ch2_set);
        ch2Flag=(ImageView)findViewById(R.id.ch2_flag);
        ch2DesiredLow=(TextView)findViewById(R.id.ch2_desired_low);
        ch2Layout2=(LinearLayout)findViewById(R.id.ch2_rl_temp);
        ch2DesiredLowFlag=(ImageView)findViewById(R.id.ch2_des_low_flag);
        ch3Layout=(RelativeLayout)findViewById(R.id.ch3);
        ch3MeatLayout=(LinearLayout)findViewById(R.id.ch3_ll_meat);
        ch3TempIcon=(ImageView)findViewById(R.id.ch3_iv_temp);
        ch3ClockIcon=(ImageView)findViewById(R.id.ch3_iv_clock);
        ch3MeatType=(TextView)findViewById(R.id.ch3_tv_meat_type);
        ch3CookType=(TextView)findViewById(R.id.ch3_tv_cook_type);
        ch3Clock=(TextView)findViewById(R.id.ch3_tv_clock);
        ch3Temp=(TextView)findViewById(R.id.ch3_tv_temp);
        ch3DesiredTemp=(TextView)findViewById(R.id.ch3_desired_temp);
        ch3ButtonBackground=(TextView)findViewById(R.id.ch3_set);
        ch3Flag=(ImageView)findViewById(R.id.ch3_flag);
        ch3DesiredLow=(TextView)findViewById(R.id.ch3_desired_low);
        ch3Layout2=(LinearLayout)findViewById(R.id.ch3_rl_temp);
        ch3DesiredLowFlag=(ImageView)findViewById(R.id.ch3_des_low_flag);
        ch4Layout=(RelativeLayout)findViewById(R.id.ch4);
        ch4MeatLayout=(LinearLayout)findViewById(R.id.ch4_ll_meat);
        ch4TempIcon=(ImageView)findViewById(R.id.ch4_iv_temp);
        ch4ClockIcon=(ImageView)findViewById(R.id.ch4_iv_clock);
        ch4MeatType=(TextView)findViewById(R.id.ch4_tv_meat_type);
        ch4CookType=(TextView)findViewById(R.id.ch4_tv_cook_type);
        ch4Clock=(TextView)findViewById(R.id.ch4_tv_clock);
        ch4Temp=(TextView)findViewById(R.id.ch4_tv_temp);
        ch4DesiredTemp=(TextView)findViewById(R.id.ch4_desired_temp);
        ch4ButtonBackground=(TextView)findViewById(R.id.ch4_set);
        ch4Flag=(ImageView)findViewById(R.id.ch4_flag);
        ch4DesiredLow=(TextView)findViewById(R.id.ch4_desired_low);
        ch4Layout2=(LinearLayout)findViewById(R.id.ch4_rl_temp);
        ch4DesiredLowFlag=(ImageView)findViewById(R.id.ch4_des_low_flag);
        ch5Layout=(RelativeLayout)findViewById(R.id.ch5);
        ch5MeatLayout=(LinearLayout)findViewById(R.id.ch5_ll_meat);
        ch5TempIcon=(ImageView)findViewById(R.id.ch5_iv_temp);
        ch5ClockIcon=(ImageView)findViewById(R.id.ch5_iv_clock);
        ch5MeatType=(TextView)findViewById(R.id.ch5_tv_meat_type);
        ch5CookType=(TextView)findViewById(R.id.ch5_tv_cook_type);
        ch5Clock=(TextView)findViewById(R.id.ch5_tv_clock);
        ch5Temp=(TextView)findViewById(R.id.ch5_tv_temp);
        ch5DesiredTemp=(TextView)findViewById(R.id.ch5_desired_temp);
        ch5ButtonBackground=(TextView)findViewById(R.id.ch5_set);
        ch5Flag=(ImageView)findViewById(R.id.ch5_flag);
        ch5DesiredLow=(TextView)findViewById(R.id.ch5_desired_low);
        ch5Layout2=(LinearLayout)findViewById(R.id.ch5_rl_temp);
        ch5DesiredLowFlag=(ImageView)findViewById(R.id.ch5_des_low_flag);
        ch6Layout=(RelativeLayout)findViewById(R.id.ch6);
        ch6MeatLayout=(LinearLayout)findViewById(R.id.ch6_ll_meat);
        ch6TempIcon=(ImageView)findViewById(R.id.ch6_iv_temp);
        ch6ClockIcon=(ImageView)findViewById(R.id.ch6_iv_clock);
        ch6MeatType=(TextView)findViewById(R.id.ch6_tv_meat_type);
        ch6CookType=(TextView)findViewById(R.id.ch6_tv_cook_type);
        ch6Clock=(TextView)findViewById(R.id.ch6_tv_clock);
        ch6Temp=(TextView)findViewById(R.id.ch6_tv_temp);
        ch6DesiredTemp=(TextView)findViewById(R.id.ch6_desired_temp);
        ch6ButtonBackground=(TextView)findViewById(R.id.ch6_set);
        ch6Flag=(ImageView)findViewById(R.id.ch6_flag);
        ch6DesiredLow=(TextView)findViewById(R.id.ch6_desired_low);
        ch6Layout2=(LinearLayout)findViewById(R.id.ch6_rl_temp);
        ch6DesiredLowFlag=(ImageView)findViewById(R.id.ch6_des_low_flag);

        // The third argument false means the inflated view is not added to channelContainer; the
        // container supplies only layout parameters.
        timeLeftView = LayoutInflater.from(this).inflate(R.layout.view_time_left, channelContainer, false);
        elapsedTimeText= (TextView)timeLeftView.findViewById(R.id.tvLeftTime);
        totalTimeText =(TextView)timeLeftView.findViewById(R.id.tvTotalTime);
        ch1Cover =(ImageView)findViewById(R.id.ch1_fugai);
        ch2Cover =(ImageView)findViewById(R.id.ch2_fugai);
        ch3Cover =(ImageView)findViewById(R.id.ch3_fugai);
        ch4Cover =(ImageView)findViewById(R.id.ch4_fugai);
        ch5Cover =(ImageView)findViewById(R.id.ch5_fugai);
        ch6Cover =(ImageView)findViewById(R.id.ch6_fugai);
        channelLayouts.add(ch1Layout);
        channelLayouts.add(ch2Layout);
        channelLayouts.add(ch3Layout);
        channelLayouts.add(ch4Layout);
        channelLayouts.add(ch5Layout);
        channelLayouts.add(ch6Layout);
        batteryLayout=(RelativeLayout)findViewById(R.id.rlBattery);
        signalLayout=(RelativeLayout)findViewById(R.id.rlSignal);
        disconnectedLayout=(LinearLayout)findViewById(R.id.llNoConnection);
        // The battery icon starts empty until setBattery or showConnectedLayout sets an image.
        batteryIcon.setImageDrawable(null);
    }
    /**
     * Called from each setup pass and from handler codes 222..227, always on the main thread,
     * whenever a channel gains or loses data.
     */
    private void refreshChannelLayers() {
        // A fresh array on each call, so the broadcast carries the flags as they are now. Index i
        // is true while channel i + 1 is still waiting for its first reading.
        alarmFlags=new boolean[6];
        alarmFlags[0]= probe1NeedsSetup;
        alarmFlags[1]= probe2NeedsSetup;
        alarmFlags[2]= probe3NeedsSetup;
        alarmFlags[3]= probe4NeedsSetup;
        alarmFlags[4]= probe5NeedsSetup;
        alarmFlags[5]= probe6NeedsSetup;
        // tell the graph which channels are shown
        Intent intent = new Intent("com.example.bbqtemperature.GRAPH_US");
        intent.putExtra("INTENT_GRAPH", alarmFlags);
        sendBroadcast(intent);
        // refreshLayout puts the layouts back in order 1..6, and each bringToFront then moves a
        // channel still waiting for data to the end of channelContainer. Example: with channels 2
        // and 4 waiting, the order becomes 1, 3, 5, 6, 2, 4.
        refreshLayout();
        if (probe1NeedsSetup) {
            ch1Layout.bringToFront();
        }
        if (probe2NeedsSetup) {
            ch2Layout.bringToFront();
        }
        if (probe3NeedsSetup) {
            ch3Layout.bringToFront();
        }
        if (probe4NeedsSetup) {
            ch4Layout.bringToFront();
        }
        if (probe5NeedsSetup) {
            ch5Layout.bringToFront();
        }
        if (probe6NeedsSetup) {
            ch6Layout.bringToFront();
        }

    }
    /**
     * Appends a new entry to probeStore on every call, and repeat calls are not merged. It then
     * plays the alarm with that entry.
     */
    private void showDisconnected() {
        // Uses channel 0, type 0 and notification id 0, outside the 1..12 range used by probe and
        // timer alarms.
        ProbeSettings disconnectedProbe = new ProbeSettings(0, 0,
                getString(R.string.phone_disconnected), "", DateFormat.getTimeFormat(thermometer).format(new Date()), "", "");
        probeStore.add(disconnectedProbe);
        alarmHelper.triggerAlarm( disconnectedProbe,this, 0);
    }

    /**
     * Handles the results of the three screens opened from onClick. Each branch needs both its
     * request code and its result code, and a data intent carrying the entity; any other result
     * leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 218 comes from DesiredTempActivity, opened by a channel's meat view or
        // temperature icon.
        if (requestCode == 218 && resultCode == 206) {
            MeatEntity probe = (MeatEntity) data.getSerializableExtra("INTENT_DATA_KEY");
            // Settings reach the device before any view is touched, and they are sent for every
            // index, disabled probes included. The ready flag goes out as 1 or 0.
            channelManager.sendProbeSettings(probe.getIndex(), probe.getPieces(), probe.getMeat(), probe.getCook(), probe.getWeight(), probe.getTemperature(), probe.getChannel(), probe.isReady() ? 1 : 0);
            // getIndex() must be 1..6, because it picks both the channelList slot and the switch
            // case. The entity in the result replaces the old one outright.
            channelList.set(probe.getIndex() - 1, probe);
            switch (probe.getIndex()) {
                case 1:
                    this.probe1 = probe;
                    if (probe.isEnabled()) {
                        this.ch1Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            ch1DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            ch1DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        if (probe.getChannel() == 2) {
                            ch1DesiredLowFlag.setVisibility(View.VISIBLE);
                            ch1DesiredLow.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                ch1DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                ch1DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature()) + "°"));
                            }
                        } else {
                            ch1DesiredLow.setVisibility(View.GONE);
                            ch1DesiredLowFlag.setVisibility(View.GONE);
                        }
                        this.ch1MeatType.setVisibility(View.VISIBLE);
                        this.ch1MeatType.setText(String.valueOf(this.probe1.getMeat()));
                        this.ch1CookType.setText(String.valueOf(this.probe1.getCook()));
                        // In this branch a probe that is not ready but has a getPieces() of -1
                        // falls back to entry 23, so -1 never indexes the array here.
                        if (!probe.isReady() && probe.getPieces() != -1) {
                            this.ch1Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        } else {
                            this.ch1Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        }

                    } else {
                        // A disabled probe hides its limits and meat view, shows the no-preset
                        // icon and text, and turns the temperature icon grey. The live reading
                        // text is left as it was.
                        this.ch1Layout2.setVisibility(View.GONE);
                        ch1Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch1MeatType.setVisibility(View.GONE);
                        this.ch1CookType.setText(R.string.main_no_preset);
                        this.ch1TempIcon.setImageResource(probeIconRes[0]);
                    }
                    break;
                case 2:
                    this.probe2 = probe;
                    if (probe.isEnabled()) {
                        this.ch2Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch2DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight()))) + "°");
                        } else {
                            this.ch2DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        if (probe.getChannel() == 2) {
                            this.ch2DesiredLowFlag.setVisibility(View.VISIBLE);
                            this.ch2DesiredLow.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch2DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch2DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature()) + "°"));
                            }
                        } else {
                            this.ch2DesiredLow.setVisibility(View.GONE);
                            this.ch2DesiredLowFlag.setVisibility(View.GONE);
                        }
                        this.ch2MeatType.setVisibility(View.VISIBLE);
                        this.ch2MeatType.setText(String.valueOf(this.probe2.getMeat()));
                        this.ch2CookType.setText(String.valueOf(this.probe2.getCook()));
                        if (!probe.isReady() && probe.getPieces() != -1) {
                            this.ch2Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        } else {
                            this.ch2Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        }
                    } else {
                        this.ch2Layout2.setVisibility(View.GONE);
                        ch2Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch2MeatType.setVisibility(View.GONE);
                        this.ch2CookType.setText(R.string.main_no_preset);
                        this.ch2TempIcon.setImageResource(probeIconRes[0]);
                    }
                    break;
                case 3:
                    this.probe3 = probe;
                    if (probe.isEnabled()) {
                        this.ch3Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch3DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight()))) + "°");
                        } else {
                            this.ch3DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        if (probe.getChannel() == 2) {
                            this.ch3DesiredLowFlag.setVisibility(View.VISIBLE);
                            this.ch3DesiredLow.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch3DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch3DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature()) + "°"));
                            }
                        } else {
                            this.ch3DesiredLow.setVisibility(View.GONE);
                            this.ch3DesiredLowFlag.setVisibility(View.GONE);
                        }
                        this.ch3MeatType.setVisibility(View.VISIBLE);
                        this.ch3MeatType.setText(String.valueOf(this.probe3.getMeat()));
                        this.ch3CookType.setText(String.valueOf(this.probe3.getCook()));
                        if (!probe.isReady() && probe.getPieces() != -1) {
                            this.ch3Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        } else {
                            this.ch3Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        }
                    } else {
                        this.ch3Layout2.setVisibility(View.GONE);
                        this.ch3Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch3MeatType.setVisibility(View.GONE);
                        this.ch3CookType.setText(R.string.main_no_preset);
                        this.ch3TempIcon.setImageResource(probeIconRes[0]);
                    }

                    break;
                case 4:
                    this.probe4 = probe;
                    if (probe.isEnabled()) {
                        this.ch4MeatType.setVisibility(View.VISIBLE);
                        this.ch4Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch4DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight()))) + "°");
                        } else {
                            this.ch4DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        if (probe.getChannel() == 2) {
                            this.ch4DesiredLow.setVisibility(View.VISIBLE);
                            this.ch4DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch4DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch4DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature())) + "°");
                            }
                        } else {
                            this.ch4DesiredLow.setVisibility(View.GONE);
                            this.ch4DesiredLowFlag.setVisibility(View.GONE);
                        }
                        this.ch4MeatType.setText(this.probe4.getMeat());
                        this.ch4CookType.setText(this.probe4.getCook());
                        if (!probe.isReady() && probe.getPieces() != -1) {
                            this.ch4Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        } else {
                            this.ch4Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        }
                    } else {
                        this.ch4Layout2.setVisibility(View.GONE);
                        ch4Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch4MeatType.setVisibility(View.GONE);
                        this.ch4CookType.setText(R.string.main_no_preset);
                        this.ch4TempIcon.setImageResource(probeIconRes[0]);
                    }

                    break;
                case 5:
                    this.probe5 = probe;
                    if (probe.isEnabled()) {
                        this.ch5MeatType.setVisibility(View.VISIBLE);
                        this.ch5Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch5DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight()))) + "°");
                        } else {
                            this.ch5DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        if (probe.getChannel() == 2) {
                            this.ch5DesiredLow.setVisibility(View.VISIBLE);
                            this.ch5DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch5DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature())) + "°"));
                            } else {
                                this.ch5DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature()) + "°"));
                            }
                        } else {
                            this.ch5DesiredLow.setVisibility(View.GONE);
                            this.ch5DesiredLowFlag.setVisibility(View.GONE);
                        }
                        this.ch5MeatType.setText(this.probe5.getMeat());
                        this.ch5CookType.setText(this.probe5.getCook());
                        if (!probe.isReady() && probe.getPieces() != -1) {
                            this.ch5Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        } else {
                            this.ch5Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        }

                    } else {
                        this.ch5Layout2.setVisibility(View.GONE);
                        ch5Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch5MeatType.setVisibility(View.GONE);
                        this.ch5CookType.setText(R.string.main_no_preset);
                        this.ch5TempIcon.setImageResource(probeIconRes[0]);
                    }

                    break;
                case 6:
                    this.probe6 = probe;
                    if (probe.isEnabled()) {
                        this.ch6MeatType.setVisibility(View.VISIBLE);
                        this.ch6Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch6DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            this.ch6DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        if (probe.getChannel() == 2) {
                            this.ch6DesiredLow.setVisibility(View.VISIBLE);
                            this.ch6DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch6DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch6DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature())) + "°");
                            }
                        } else {
                            this.ch6DesiredLow.setVisibility(View.GONE);
                            this.ch6DesiredLowFlag.setVisibility(View.GONE);
                        }
                        this.ch6MeatType.setText(this.probe6.getMeat());
                        this.ch6CookType.setText(this.probe6.getCook());
                        if (!probe.isReady() && probe.getPieces() != -1) {
                            this.ch6Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        } else {
                            this.ch6Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        }
                    } else {
                        this.ch6Layout2.setVisibility(View.GONE);
                        ch6Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch6MeatType.setVisibility(View.GONE);
                        this.ch6CookType.setText(R.string.main_no_preset);
                        this.ch6TempIcon.setImageResource(probeIconRes[0]);
                    }

                    break;
                default:
                    break;

            }

        } else if (requestCode == 219 && resultCode == 207) {
            // Timer result. The returned entity replaces probeN and its channelList entry for its
            // channel, but nothing is sent to the device here.
            MeatEntity clock = (MeatEntity) data.getSerializableExtra("INTENT_DATA_TIME");
            channelList.set(clock.getIndex() - 1, clock);
            // INTENT_HAS_TIME picks the last clock image (index 11) over the first (index 0) for a
            // running timer.
            boolean hasTime = data.getBooleanExtra("INTENT_HAS_TIME", false);
            switch (clock.getIndex()) {
                case 1:
                    // When isFinished() is true, the remaining time from getAlarmTemp() is shown
                    // as minutes:seconds in grey; for example 90 shows "1:30". When it is false,
                    // the icon goes back to the grey clock and the text is hidden. The returned
                    // entity replaces probe1 in both cases.
                    if (clock.isFinished()) {
                        if (hasTime) {
                            ch1ClockIcon.setImageResource(mainTimeIcons[11]);
                        } else {
                            ch1ClockIcon.setImageResource(mainTimeIcons[0]);
                        }
                        ch1Clock.setVisibility(View.VISIBLE);
                        ch1Clock.setBackground(null);
                        ch1Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                        ch1Clock.setText(formatDuration(clock.getAlarmTemp()));
                        this.probe1 = clock;
                        Log.i(tag, "onActivityResult: isCount");
                    } else {
                        Log.i(tag, "onActivityResult: not isCount");
                        this.probe1 = clock;
                        ch1ClockIcon.setImageResource(timeIcons[0]);
                        ch1Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    if (clock.isFinished()) {
                        if (hasTime) {
                            ch2ClockIcon.setImageResource(mainTimeIcons[11]);
                        } else {
                            ch2ClockIcon.setImageResource(mainTimeIcons[0]);
                        }
                        this.ch2Clock.setVisibility(View.VISIBLE);
                        this.ch2Clock.setBackground(null);

                        this.ch2Clock.setText(formatDuration(clock.getAlarmTemp()));
                        this.probe2 = clock;
                        this.ch2Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.probe2 = clock;
                        this.ch2ClockIcon.setImageResource(timeIcons[0]);
                        this.ch2Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    if (clock.isFinished()) {
                        if (hasTime) {
                            this.ch3ClockIcon.setImageResource(mainTimeIcons[11]);
                        } else {
                            this.ch3ClockIcon.setImageResource(mainTimeIcons[0]);
                        }
                        ch3Clock.setVisibility(View.VISIBLE);
                        ch3Clock.setBackground(null);

                        ch3Clock.setText(formatDuration(clock.getAlarmTemp()));
                        this.probe3 = clock;
                        ch3Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.probe3 = clock;
                        this.ch3ClockIcon.setImageResource(timeIcons[0]);
                        ch3Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4:
                    if (clock.isFinished()) {
                        if (hasTime) {
                            // For channel 4 the clock icon is ch4ClockIcon.
                            this.ch4ClockIcon.setImageResource(mainTimeIcons[11]);
                        } else {
                            this.ch4ClockIcon.setImageResource(mainTimeIcons[0]);
                        }
                        ch4Clock.setVisibility(View.VISIBLE);
                        ch4Clock.setBackground(null);

                        ch4Clock.setText(formatDuration(clock.getAlarmTemp()));
                        this.probe4 = clock;
                        ch4Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.probe4 = clock;
                        this.ch4ClockIcon.setImageResource(timeIcons[0]);
                        ch4Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 5:
                    if (clock.isFinished()) {
                        if (hasTime) {
                            this.ch5ClockIcon.setImageResource(mainTimeIcons[11]);
                        } else {
                            this.ch5ClockIcon.setImageResource(mainTimeIcons[0]);
                        }
                        ch5Clock.setVisibility(View.VISIBLE);
                        ch5Clock.setBackground(null);

                        ch5Clock.setText(formatDuration(clock.getAlarmTemp()));
                        this.probe5 = clock;
                        ch5Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.probe5 = clock;
                        this.ch5ClockIcon.setImageResource(timeIcons[0]);
                        ch5Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 6:
                    if (clock.isFinished()) {
                        if (hasTime) {
                            this.ch6ClockIcon.setImageResource(mainTimeIcons[11]);
                        } else {
                            this.ch6ClockIcon.setImageResource(mainTimeIcons[0]);
                        }
                        ch6Clock.setVisibility(View.VISIBLE);
                        ch6Clock.setBackground(null);

                        ch6Clock.setText(formatDuration(clock.getAlarmTemp()));
                        this.probe6 = clock;
                        ch6Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.probe6 = clock;
                        this.ch6ClockIcon.setImageResource(timeIcons[0]);
                        ch6Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        } else if (requestCode == 212 && resultCode == 213) {
            // Request 212 comes from ProbeActivity. Unlike the 218 branch, settings go to the
            // device only for an enabled probe. The colour index from getMinutes() replaces the
            // channel's colour field and must be 0..5 to index channelColors.
            MeatEntity probe = (MeatEntity) data.getSerializableExtra("INTENT_DATA_PROBE");
            channelList.set(probe.getIndex() - 1, probe);
            if (probe.isEnabled()) {
                channelManager.sendProbeSettings(probe.getIndex(), probe.getPieces(), probe.getMeat(), probe.getCook(), probe.getWeight(), probe.getTemperature(), probe.getChannel(), probe.isReady() ? 1 : 0);
            }
            switch (probe.getIndex()) {
                case 1:
                    this.probe1 = probe;
                    // Only the field and the background change here; CH_COLOR_1 is not saved, so
                    // showReadings restores the colour last chosen through showColorPicker.
                    channel1ColorIndex = probe.getMinutes();
                    this.ch1ButtonBackground.setBackgroundResource(channelColors[probe.getMinutes()]);
                    if (probe.isEnabled()) {
                        this.ch1MeatType.setVisibility(View.VISIBLE);
                        this.ch1Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch1DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            this.ch1DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        this.ch1MeatType.setText(probe.getMeat());
                        this.ch1CookType.setText(probe.getCook());
                        if (probe.getChannel() == 2) {
                            this.ch1DesiredLowFlag.setVisibility(View.VISIBLE);
                            this.ch1DesiredLow.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch1DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch1DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature())) + "°");
                            }
                        } else {
                            this.ch1DesiredLow.setVisibility(View.GONE);
                            this.ch1DesiredLowFlag.setVisibility(View.GONE);
                        }
                        // Here a probe that is not ready indexes sensorIcons with getPieces()
                        // directly, so that value must be 0..23.
                        if (probe.isReady()) {
                            this.ch1Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        } else {
                            this.ch1Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        }
                    } else {
                        this.ch1Layout2.setVisibility(View.GONE);
                        ch1Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch1MeatType.setVisibility(View.GONE);
                        this.ch1CookType.setText(R.string.main_no_preset);
                        this.ch1TempIcon.setImageResource(probeIconRes[0]);
                    }
                    // The clock part follows the 219 branch, except that a running timer leaves
                    // the clock icon as it is; only a stopped one resets the icon.
                    if (probe.isFinished()) {
                        this.ch1Clock.setVisibility(View.VISIBLE);
                        this.ch1Clock.setBackground(null);

                        this.ch1Clock.setText(formatDuration(probe.getAlarmTemp()));
                        this.ch1Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.ch1ClockIcon.setImageResource(timeIcons[0]);
                        ch1Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    this.probe2 = probe;
                    channel2ColorIndex = probe.getMinutes();
                    this.ch2ButtonBackground.setBackgroundResource(channelColors[probe.getMinutes()]);
                    if (probe.isEnabled()) {
                        this.ch2MeatType.setVisibility(View.VISIBLE);
                        this.ch2Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch2DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            this.ch2DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        this.ch2MeatType.setText(probe.getMeat());
                        this.ch2CookType.setText(probe.getCook());
                        if (probe.getChannel() == 2) {
                            this.ch2DesiredLow.setVisibility(View.VISIBLE);
                            this.ch2DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch2DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch2DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature()) + "°"));
                            }
                        } else {
                            this.ch2DesiredLow.setVisibility(View.GONE);
                            this.ch2DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (probe.isReady()) {
                            this.ch2Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        } else {
                            this.ch2Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        }
                    } else {
                        this.ch2Layout2.setVisibility(View.GONE);
                        ch2Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch2MeatType.setVisibility(View.GONE);
                        this.ch2CookType.setText(R.string.main_no_preset);
                        this.ch2TempIcon.setImageResource(probeIconRes[0]);
                    }
                    if (probe.isFinished()) {
                        this.ch2Clock.setVisibility(View.VISIBLE);
                        this.ch2Clock.setBackground(null);

                        this.ch2Clock.setText(formatDuration(probe.getAlarmTemp()));
                        this.ch2Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.ch2ClockIcon.setImageResource(timeIcons[0]);
                        ch2Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    this.probe3 = probe;
                    channel3ColorIndex = probe.getMinutes();
                    this.ch3ButtonBackground.setBackgroundResource(channelColors[probe.getMinutes()]);
                    if (probe.isEnabled()) {
                        this.ch3MeatType.setVisibility(View.VISIBLE);
                        this.ch3Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch3DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            this.ch3DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        this.ch3MeatType.setText(probe.getMeat());
                        this.ch3CookType.setText(probe.getCook());
                        if (probe.getChannel() == 2) {
                            this.ch3DesiredLow.setVisibility(View.VISIBLE);
                            this.ch3DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch3DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch3DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature()) + "°"));
                            }
                        } else {
                            this.ch3DesiredLow.setVisibility(View.GONE);
                            this.ch3DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (probe.isReady()) {
                            this.ch3Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        } else {
                            this.ch3Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        }
                    } else {
                        this.ch3Layout2.setVisibility(View.GONE);
                        this.ch3Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch3MeatType.setVisibility(View.GONE);
                        this.ch3CookType.setText(R.string.main_no_preset);
                        this.ch3TempIcon.setImageResource(probeIconRes[0]);
                    }
                    if (probe.isFinished()) {
                        this.ch3Clock.setVisibility(View.VISIBLE);
                        this.ch3Clock.setBackground(null);

                        this.ch3Clock.setText(formatDuration(probe.getAlarmTemp()));
                        this.ch3Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.ch3ClockIcon.setImageResource(timeIcons[0]);
                        ch3Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4:
                    this.probe4 = probe;
                    channel4ColorIndex = probe.getMinutes();
                    this.ch4ButtonBackground.setBackgroundResource(channelColors[probe.getMinutes()]);
                    if (probe.isEnabled()) {
                        this.ch4MeatType.setVisibility(View.VISIBLE);
                        this.ch4Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch4DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            this.ch4DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        this.ch4MeatType.setText(probe.getMeat());
                        this.ch4CookType.setText(probe.getCook());
                        if (probe.getChannel() == 2) {
                            this.ch4DesiredLow.setVisibility(View.VISIBLE);
                            this.ch4DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch4DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch4DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature())) + "°");
                            }
                        } else {
                            this.ch4DesiredLow.setVisibility(View.GONE);
                            this.ch4DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (probe.isReady()) {

                            this.ch4Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        } else {
                            this.ch4Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        }
                    } else {
                        this.ch4Layout2.setVisibility(View.GONE);
                        ch4Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch4MeatType.setVisibility(View.GONE);
                        this.ch4CookType.setText(R.string.main_no_preset);
                        this.ch4TempIcon.setImageResource(probeIconRes[0]);
                    }
                    if (probe.isFinished()) {
                        this.ch4Clock.setVisibility(View.VISIBLE);
                        this.ch4Clock.setBackground(null);

                        this.ch4Clock.setText(formatDuration(probe.getAlarmTemp()));
                        this.ch4Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        // Channel 4 resets ch4ClockIcon, its clock icon, instead of a chNClockIcon.
                        this.ch4ClockIcon.setImageResource(timeIcons[0]);
                        ch4Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 5:
                    this.probe5 = probe;
                    channel5ColorIndex = probe.getMinutes();
                    this.ch5ButtonBackground.setBackgroundResource(channelColors[probe.getMinutes()]);
                    if (probe.isEnabled()) {
                        this.ch5MeatType.setVisibility(View.VISIBLE);
                        this.ch5Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch5DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            this.ch5DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        this.ch5MeatType.setText(probe.getMeat());
                        this.ch5CookType.setText(probe.getCook());
                        if (probe.getChannel() == 2) {
                            this.ch5DesiredLowFlag.setVisibility(View.VISIBLE);
                            this.ch5DesiredLow.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch5DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch5DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature())) + "°");
                            }
                        } else {
                            this.ch5DesiredLow.setVisibility(View.GONE);
                            this.ch5DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (probe.isReady()) {
                            this.ch5Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        } else {
                            this.ch5Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        }
                    } else {
                        this.ch5Layout2.setVisibility(View.GONE);
                        ch5Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch5MeatType.setVisibility(View.GONE);
                        this.ch5CookType.setText(R.string.main_no_preset);
                        this.ch5TempIcon.setImageResource(probeIconRes[0]);
                    }
                    if (probe.isFinished()) {
                        this.ch5Clock.setVisibility(View.VISIBLE);
                        this.ch5Clock.setBackground(null);

                        this.ch5Clock.setText(formatDuration(probe.getAlarmTemp()));
                        this.ch5Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.ch5ClockIcon.setImageResource(timeIcons[0]);
                        ch5Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 6:
                    this.probe6 = probe;
                    channel6ColorIndex = probe.getMinutes();
                    this.ch6ButtonBackground.setBackgroundResource(channelColors[probe.getMinutes()]);
                    if (probe.isEnabled()) {
                        this.ch6MeatType.setVisibility(View.VISIBLE);
                        this.ch6Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch6DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            this.ch6DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        this.ch6MeatType.setText(probe.getMeat());
                        this.ch6CookType.setText(probe.getCook());
                        if (probe.getChannel() == 2) {
                            this.ch6DesiredLow.setVisibility(View.VISIBLE);
                            this.ch6DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch6DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch6DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature())) + "°");
                            }
                        } else {
                            this.ch6DesiredLow.setVisibility(View.GONE);
                            this.ch6DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (probe.isReady()) {
                            this.ch6Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        } else {
                            this.ch6Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        }
                    } else {
                        this.ch6Layout2.setVisibility(View.GONE);
                        ch6Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch6MeatType.setVisibility(View.GONE);
                        this.ch6CookType.setText(R.string.main_no_preset);
                        this.ch6TempIcon.setImageResource(probeIconRes[0]);
                    }
                    if (probe.isFinished()) {
                        this.ch6Clock.setVisibility(View.VISIBLE);
                        this.ch6Clock.setBackground(null);

                        this.ch6Clock.setText(formatDuration(probe.getAlarmTemp()));
                        this.ch6Clock.setTextColor(getResources().getColor(R.color.dan_gray));

                    } else {
                        this.ch6ClockIcon.setImageResource(timeIcons[0]);
                        ch6Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * A second back press within 3 seconds closes the screen; the first press only shows a toast.
     */
    @Override
    public void onBackPressed()
    {
        long currentTime = System.currentTimeMillis();
        // A second back press within 3 seconds of the toast closes the screen. lastBackPressTime
        // starts at 0, so the first press always shows the toast.
        if (currentTime - lastBackPressTime > 3 * 1000L)
        {
            Toast.makeText(this, R.string.main_exit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else
        {
            // Only closes this screen. onDestroy then uses isForeground to decide whether the BLE
            // service stops too.
            finish();
        }
    }

    /**
     * One listener for every control registered in setClickListeners. Ids with no case here, such
     * as a view registered without a branch, do nothing.
     */
    @Override
    public void onClick(View view)
    {
        Intent intent;
        switch (view.getId())
        {
            case R.id.top_quxian:
                // fillLists runs first so the graph gets the current entities. The flags mark
                // channels still waiting for data, the same array that refreshChannelLayers
                // broadcasts.
                fillLists();
                alarmFlags = new boolean[] { probe1NeedsSetup, probe2NeedsSetup, probe3NeedsSetup, probe4NeedsSetup, probe5NeedsSetup, probe6NeedsSetup };
                intent = new Intent(this, GraphActivity.class);
                intent.putExtra("INTENT_GRAPH", alarmFlags);
                intent.putExtra("TREND_TARGET", channelList);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_right_in,
                        R.anim.activity_left_out);
                break;
            case R.id.tv_top_set:
                startActivity(new Intent(this, MoreActivity.class));
                overridePendingTransition(R.anim.activity_left_in,
                        R.anim.activity_right_out);
                break;

            // 打开温度设置界面
            case R.id.ch1_ll_meat:
            case R.id.ch1_iv_temp:
                // The meat area and the temperature icon both open the target screen for the same
                // probe. The edited entity comes back under INTENT_DATA_KEY with result 206.
                intent = new Intent(this, DesiredTempActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe1);
                startActivityForResult(intent, 218);
                break;
            case R.id.ch2_ll_meat:
            case R.id.ch2_iv_temp:
                intent = new Intent(this, DesiredTempActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe2);
                startActivityForResult(intent, 218);
                break;
            case R.id.ch3_ll_meat:
            case R.id.ch3_iv_temp:
                intent = new Intent(this, DesiredTempActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe3);
                startActivityForResult(intent, 218);
                break;
            case R.id.ch4_ll_meat:
            case R.id.ch4_iv_temp:
                intent = new Intent(this, DesiredTempActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe4);
                startActivityForResult(intent, 218);
                break;
            case R.id.ch5_ll_meat:
            case R.id.ch5_iv_temp:
                intent = new Intent(this, DesiredTempActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe5);
                startActivityForResult(intent, 218);
                break;
            case R.id.ch6_ll_meat:
            case R.id.ch6_iv_temp:
                intent = new Intent(this, DesiredTempActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe6);
                startActivityForResult(intent, 218);
                break;
            // 时钟
            case R.id.ch1_iv_clock:
                // The timer screen gets the probe under INTENT_DATA_KEY and returns it under
                // INTENT_DATA_TIME with result 207, together with INTENT_HAS_TIME.
                intent = new Intent(this, TimeCountActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe1);
                startActivityForResult(intent, 219);
                break;
            case R.id.ch2_iv_clock:
                intent = new Intent(this, TimeCountActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe2);
                startActivityForResult(intent, 219);
                break;
            case R.id.ch3_iv_clock:
                intent = new Intent(this, TimeCountActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe3);
                startActivityForResult(intent, 219);
                break;
            case R.id.ch4_iv_clock:
                intent = new Intent(this, TimeCountActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe4);
                startActivityForResult(intent, 219);
                break;
            case R.id.ch5_iv_clock:
                intent = new Intent(this, TimeCountActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe5);
                startActivityForResult(intent, 219);
                break;
            case R.id.ch6_iv_clock:
                intent = new Intent(this, TimeCountActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe6);
                startActivityForResult(intent, 219);
                break;
            // 探针详情
            case R.id.ch1:
                // A tap on the channel layout itself opens the probe detail screen. Its result
                // comes back as INTENT_DATA_PROBE with result code 213.
                intent = new Intent(this, ProbeActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe1);
                startActivityForResult(intent, 212);
                break;
            case R.id.ch2:
                intent = new Intent(this, ProbeActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe2);
                startActivityForResult(intent, 212);
                break;
            case R.id.ch3:
                intent = new Intent(this, ProbeActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe3);
                startActivityForResult(intent, 212);
                break;
            case R.id.ch4:
                intent = new Intent(this, ProbeActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe4);
                startActivityForResult(intent, 212);
                break;
            case R.id.ch5:
                intent = new Intent(this, ProbeActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe5);
                startActivityForResult(intent, 212);
                break;
            case R.id.ch6:
                intent = new Intent(this, ProbeActivity.class);
                intent.putExtra("INTENT_DATA_KEY", probe6);
                startActivityForResult(intent, 212);
                break;
            // 设置通道颜色
            case R.id.ch1_set:
                // The channel's current index preselects the dialog, and a confirmed choice is
                // saved by showColorPicker.
                showColorPicker(1, channel1ColorIndex);
                break;
            case R.id.ch2_set:
                showColorPicker(2, channel2ColorIndex);
                break;
            case R.id.ch3_set:
                showColorPicker(3, channel3ColorIndex);
                break;
            case R.id.ch4_set:
                showColorPicker(4, channel4ColorIndex);
                break;
            case R.id.ch5_set:
                showColorPicker(5, channel5ColorIndex);
                break;
            case R.id.ch6_set:
                showColorPicker(6, channel6ColorIndex);
                break;

            // 设备信息
            case R.id.rl_device_info:
                AppUtils.openActivity(this, DeviceInfoActivity.class);
                break;

            case R.id.ble_open_hint:
                // Devices without Bluetooth have a null adapter, and ensureBluetoothEnabled uses
                // it without a check, so the check has to happen here.
                if (bluetoothAdapter != null) {
                    ensureBluetoothEnabled();
                }
                break;
        }
    }

    /**
     * Builds the screen in a fixed order: views, receiver, settings, readings, listeners, then the
     * launch extras, the battery and Bluetooth. After that it starts the one-second blink and
     * handles a restart caused by a language change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_grilleye);

        {

            // Replaces the 30000 initial value before any watchdog exists. Every no-data Timer
            // uses this value as both its delay and its period.
            repeatIntervalMs = 60 * 1000;

            colorNormal = getResources().getColor(R.color.temp_color_normal);
            colorAlarm = getResources().getColor(R.color.temp_color_alarm);
            // Both objects take this activity as context, and both are ready before the first
            // broadcast can be handled.
            probeStore = new ProbeStore(this);
            channelManager = new ChannelManager(this);

            thermometer = BbqThermometer.getInstance();
            alarmHelper = AlarmController.getInstance(this);

            // 是否是第一次打开
            firstLaunch = prefs.getBoolean("is_first_oncreate", true);
            // 探针数量
            channelCount = prefs.getInt("PROBE_COUNT", 6);
            // 是否扫描过数据
            connected = prefs.getBoolean("scan_have_data", false);
            editor.putBoolean("is_first_connect", true).apply();

            // The views must exist before registerBbqReceiver hides channels and before
            // showReadings fills them. loadSettings must run before showReadings, so that
            // useFahrenheit is known when the limits are drawn.
            initViews();

            registerBbqReceiver();
            loadSettings();
            showReadings();
            setClickListeners();
            // Read after showReadings and before initBluetooth, the only method that uses it.
            firstOnCreate = getIntent().getBooleanExtra("IS_CHUAN_CON", true);
            batteryVoltage = getIntent().getShortExtra("dianya", (short) 0);
            
            // A value of 0 means no voltage came with the intent, and the battery display is left
            // as it is. The full-charge value defaults to 6550, the same as lastVoltage.
            if (batteryVoltage != 0)
            {
                setBattery(batteryVoltage, (short)prefs.getInt("FULL_DIAN", 6550) );
            }
            initBluetooth();

        }

        // 每隔一秒，更改一次标志位，发消息到主界面
        timerG = new Timer();
        blinkTask = new TimerTask()
        {
            @Override
            public void run()
            {
                blinkVisible = !blinkVisible;
                uiHandler.sendEmptyMessage(blinkVisible ? 200 : 201);
            }
        };
        // Flips blinkVisible every second, starting one second after creation, so the handler
        // gets 200 and 201 in turn. The task runs on alarmTimer, which onDestroy cancels.
        alarmTimer.schedule(blinkTask, 1000, 1000);
        
        // After a language change the screen is rebuilt while the thermometer may still be
        // connected. An active thermometer gets its connected layout and the saved battery level
        // back at once. A paused one triggers SERVICE_CONNECT_BROADCAST, which this activity's own
        // receiver also handles by showing the battery and signal views.
        if (getIntent().getBooleanExtra("INTENT_START_LANGUAGE_CHANGE", false))
        {
            Log.e(tag, "onCreate: true " +this);
            if (thermometer.isActive())
            {
                showConnectedLayout();
                
                setBattery((short) lastVoltage, (short)prefs.getInt("FULL_DIAN", 6550) );
            } else if (thermometer.isPaused())
            {
                sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_CONNECT_BROADCAST"));
            }
            
        } else
        {
            Log.e(tag, "onCreate: false " +this);
        }
        
    }

    /**
     * Stops this screen's timers and services and releases the receiver and the stores. The BLE
     * service stops only when isForeground is false.
     */
    @Override
    protected void onDestroy()
    {
        Log.e(tag, "onDestroy: " + isForeground + " " +this);
        // Cancelling alarmTimer drops the blink task and every pending snooze, so no 200, 201 or
        // 228..233 message is posted after the views are gone.
        if (alarmTimer != null)
        {
            alarmTimer.cancel();
            alarmTimer = null;
        }
        
        if (timerG != null)
        {
            timerG.cancel();
            timerG = null;
        }

        cancelTimers();

        // When isForeground is set, the service keeps running and the flag is cleared, so the next
        // destroy stops the service unless the flag is set again.
        if (!isForeground)
        {
            Log.e(tag, "onDestroy: Destroy service");
            stopService(new Intent(this, MyBbqBleService.class));
        } else
        {
            isForeground = false;
        }
        
        // The timer and bell services stop in both cases.
        stopService(new Intent(this, TimerService.class));
        stopService(new Intent(this, PlayBellService.class));
        
        // Pairs with registerBbqReceiver in onCreate. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(bbqReceiver);
        // Closed after the receiver and all timers have stopped, and those are the only paths that
        // add records.
        probeStore.close();
        recordStore.clearAll();

        super.onDestroy();
    }

    /**
     * Reloads IS_DISCON_ALARM into disconnectAlarm on every resume. The SERVICE_CONNECT_FAILED
     * branch only logs that field and reads the preference again itself.
     */
    @Override
    protected void onResume()
    {
        Log.e(tag, "onResume");

        // 是否开启断开连接报警
        disconnectAlarm = prefs.getBoolean("IS_DISCON_ALARM", true);

        // 判断报警是否正在运行
        if (alarmHelper.hasActiveAlarm())
        {
            // Brings the alarm screen back whenever this screen resumes while any alarm is still
            // running.
            startActivity(new Intent(this, AlarmActivity.class));
        }

        super.onResume();
    }

    /**
     * Receives every action that registerBbqReceiver added, on the main thread, so it can update
     * views and per-channel fields without going through uiHandler.
     */
    @SuppressLint("SimpleDateFormat")
    class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an action would throw a NullPointerException on the first equals
            // call. The Bluetooth state test is a separate if, so the else-if chain below is still
            // checked afterwards and matches nothing for that action.
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {   //监听手机蓝牙状态
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        //用户打开蓝牙后，若服务未运行则开启服务
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isServiceRunning(MyBbqBleService.class)) {
                                    startService(new Intent(BbqMainActivity.this, MyBbqBleService.class));
                                }
                            }
                        }, 200);
                        // The hint hides at once, while the service check runs 200 ms later on the
                        // main thread through uiHandler.
                        bleOpenHintLayout.setVisibility(View.GONE);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        //用户关闭蓝牙
                        batteryLayout.setVisibility(View.GONE);
                        signalLayout.setVisibility(View.GONE);
                        disconnectedLayout.setVisibility(View.VISIBLE);
                        batteryText.setText("");
                        connectionIcon.setBackgroundResource(R.drawable.main_not_connected);
                        disconnectedHint.setVisibility(View.VISIBLE);
                        bleOpenHintLayout.setVisibility(View.VISIBLE);
                        // resetDisplays covers every channel and marks it for setup. The watchdog
                        // timers keep running.
                        resetDisplays();
                        break;
                }
            }


            if (action.equals("com.example.bbqtemperature.SERVICE_CH0")) {
                // Marks channel 1 as having fresh data. The watchdog tests for -1 on its next run,
                // and REFRESH_PROBE_DESIR tests for 1.
                probe1State = 1;
                // A missing extra reads as 0, which is handled as a real reading.
                probe1RawTemp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
                if (useFahrenheit) {
                    // Rounded after the conversion, so the short holds whole degrees. The samples
                    // and the text use this display value, while every limit test below uses the
                    // raw value. The view code passes both the raw value and the limits through
                    // celsiusToFahrenheit, so the raw value and the limits are compared in the
                    // same unit.
                    probe1DisplayTemp = (short) Math.round(DeviceUtils.celsiusToFahrenheit(probe1RawTemp));
                } else {
                    probe1DisplayTemp = probe1RawTemp;
                }
                probe1Samples.add(new TimedSample(probe1DisplayTemp, System.currentTimeMillis()));
                // 当前通道已开启报警
                if (probe1.isEnabled()) {
                    // 达到或超过目标温度
                    if (probe1RawTemp >= probe1.getWeight()) {
                        // Worked example in mode 2 with getWeight() 70 and getTemperature() 50: 72
                        // turns the text red and raises the high alarm if the channel is armed and
                        // no channel 1 alarm is running; 60 sets the normal colour and cancels the
                        // alarm; 50 alarms only when isVibrateEnabled() is true and otherwise
                        // leaves the colour as it was.
                        ch1Temp.setTextColor(colorAlarm);
                        Log.e(tag, "tk: " + probe1AlarmArmed);
                        // probe1AlarmArmed is false until the first setup pass and during a
                        // snooze, so crossing the limit at those times only changes the colour.
                        if (probe1AlarmArmed) {
                            if (!alarmHelper.isAlarmActive(1)) {
                                Log.e(tag, "onReceive: start alarm unit: " + useFahrenheit);
                                notifyTempEvent(1, probe1DisplayTemp + unitTag, true, 1, true);
                            }

                        }
                    }
                    // Readings strictly between the two limits count as normal and cancel channel
                    // 1's alarm. In a mode other than 2, a reading at or below getTemperature()
                    // fails both this test and the low test, so the colour keeps its last value.
                    if (probe1RawTemp < probe1.getWeight() && probe1RawTemp > probe1.getTemperature()) {
                        ch1Temp.setTextColor(colorNormal);
                        alarmHelper.cancelAlarm(1);
                    }
                    // Low-limit test of mode 2. isVibrateEnabled() decides whether a reading
                    // exactly equal to the limit already alarms.
                    if (probe1.getChannel() == 2) {
                        if (thermometer.isVibrateEnabled()) {
                            // 当前温度降到或低于接近温度报警
                            if (probe1RawTemp <= probe1.getTemperature()) {
                                ch1Temp.setTextColor(colorAlarm);
                                if (probe1AlarmArmed) {
                                    if (!alarmHelper.isAlarmActive(1)) {
                                        notifyTempEvent(1, probe1DisplayTemp + unitTag, true, 1, false);
                                    }

                                }
                            }
                        } else {
                            // 当前温度低于接近温度时报警
                            if (probe1RawTemp < probe1.getTemperature()) {
                                ch1Temp.setTextColor(colorAlarm);
                                if (probe1AlarmArmed) {
                                    if (!alarmHelper.isAlarmActive(1)) {
                                        notifyTempEvent(1, probe1DisplayTemp + unitTag, true, 1, false);
                                    }
                                }
                            }
                        }

                    }
                } else {
                    ch1Temp.setTextColor(colorNormal);

                }
                // 更新通道1的温度
                ch1Temp.setText(probe1DisplayTemp + "°");
                // For channels 1 and 2, returning here also skips the watchdog block, so the
                // watchdog starts only during a setup pass, as it does for the other channels.
                if (!probe1NeedsSetup) {
                    return;
                } else {
                    // Cleared before refreshChannelLayers, so this channel is no longer moved to
                    // the bottom and the graph flags show it as having data.
                    probe1NeedsSetup = false;
                    refreshChannelLayers();
                    // 通道1 是可以告警
                    probe1AlarmArmed = true;
                    ch1Cover.setVisibility(View.GONE);
                    // Targets are sent only while the thermometer is active. A disabled probe
                    // sends its zero-based channel through sendProbeId instead.
                    if (thermometer.isActive()) {
                        if (probe1.isEnabled()) {
                            sendTargetTemp(probe1);
                            if (probe1AlarmArmed) {
                                ch1TempIcon.setImageResource(probeIconRes[1]);
                            }
                        } else {
                            sendProbeId(0);
                        }
                    }
                }
                // When scan_have_data was stored as true, no watchdog starts, and the channel is
                // covered again only by CH0_NODATA broadcasts.
                if (connected) {
                    return;
                } else {
                    // 启动定时器，判断当前通道1 是否有数据
                    if (probe1Timer != null) {
                        probe1Timer.cancel();
                        probe1Timer = null;
                    }

                    // Runs every repeatIntervalMs, the first time one interval after creation.
                    // Example with 60000: a reading at 0 s leaves state 1, the run at 60 s sets it
                    // to -1, and if no reading comes by 120 s that run finds -1 and covers the
                    // channel. A quiet channel is therefore noticed 60 to 120 s after its last
                    // reading.
                    probe1Timer = new Timer();
                    probe1Timer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            // This body runs on the Timer's thread, so covering and reordering go
                            // through uiHandler code 222. TimerTask.cancel() stops only this task;
                            // the Timer object stays in probe1Timer until the next setup pass or
                            // cancelTimers replaces it.
                            if (probe1State == -1) {

                                // 处理跳到主线程
                                uiHandler.sendEmptyMessage(222);

                                // 当前通道断开，使初始值没注册探针
                                probe1NeedsSetup = true;
                                // 取消闹铃
                                alarmHelper.cancelAlarm(1);
                                cancel();
                            }
                            probe1State = -1;
                        }
                    }, repeatIntervalMs, repeatIntervalMs);

                }

            } else if (action.equals("com.example.bbqtemperature.SERVICE_CH1")) {
                // 获取通道2 的值，并且调用监听，告警
                probe2State = 1;
                // Same handling as SERVICE_CH0, with channel 2's fields, alarm id 2, zero-based id
                // 1 for sendProbeId and handler code 223.
                probe2RawTemp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
                if (useFahrenheit) {
                    probe2DisplayTemp = (short) Math.round(DeviceUtils.celsiusToFahrenheit(probe2RawTemp));
                } else {
                    probe2DisplayTemp = probe2RawTemp;
                }
                probe2Samples.add(new TimedSample(probe2DisplayTemp, System.currentTimeMillis()));
                if (probe2.isEnabled()) {
                    if (probe2RawTemp >= probe2.getWeight()) {
                        ch2Temp.setTextColor(colorAlarm);
                        if (probe2AlarmArmed) {
                            if (!alarmHelper.isAlarmActive(2)) {
                                notifyTempEvent(2, probe2DisplayTemp + unitTag, true, 2, true);
                            }
                        }
                    }
                    if (probe2RawTemp < probe2.getWeight() && probe2RawTemp > probe2.getTemperature()) {
                        ch2Temp.setTextColor(colorNormal);
                        alarmHelper.cancelAlarm(2);
                    }
                    if (probe2.getChannel() == 2) {
                        if (thermometer.isVibrateEnabled()) {
                            // 当前温度降到或低于接近温度报警
                            if (probe2RawTemp <= probe2.getTemperature()) {
                                ch2Temp.setTextColor(colorAlarm);
                                if (probe2AlarmArmed) {
                                    if (!alarmHelper.isAlarmActive(2)) {
                                        notifyTempEvent(2, probe2DisplayTemp + unitTag, true, 2, false);
                                    }
                                }
                            }
                        } else {
                            // 当前温度低于接近温度时报警
                            if (probe2RawTemp < probe2.getTemperature()) {
                                ch2Temp.setTextColor(colorAlarm);
                                if (probe2AlarmArmed) {
                                    if (!alarmHelper.isAlarmActive(2)) {
                                        notifyTempEvent(2, probe2DisplayTemp + unitTag, true, 2, false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    ch2Temp.setTextColor(colorNormal);
                }
                // 更新通道2的温度
                ch2Temp.setText(probe2DisplayTemp + "°");
                // As for channel 1, the watchdog block below is reached only during a setup pass.
                if (!probe2NeedsSetup) {
                    return;
                } else {
                    probe2NeedsSetup = false;
                    refreshChannelLayers();
                    probe2AlarmArmed = true;
                    ch2Cover.setVisibility(View.GONE);
                    if (thermometer.isActive()) {
                        if (probe2.isEnabled()) {
                            sendTargetTemp(probe2);
                            if (probe2AlarmArmed) {
                                ch2TempIcon.setImageResource(probeIconRes[1]);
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
                    // Same timing as channel 1's watchdog: one repeatIntervalMs before the first
                    // check, then one check per interval.
                    probe2Timer = new Timer();
                    probe2Timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (probe2State == -1) {

                                // 处理跳到主线程
                                uiHandler.sendEmptyMessage(223);
                                // 当前通道断开，使初始值没注册探针
                                probe2NeedsSetup = true;
                                // 取消闹铃
                                alarmHelper.cancelAlarm(2);
                                cancel();
                            }
                            probe2State = -1;
                        }
                    }, repeatIntervalMs, repeatIntervalMs);
                }
            } else if (action.equals("com.example.bbqtemperature.SERVICE_CH2")) {
                // 获取通道3 的值，并且调用监听，告警
                probe3State = 1;
                // Channel 3 nests the setup pass and its watchdog in one block, and sets the
                // reading text after them. The resulting state is the same as for channels 1 and
                // 2.
                probe3RawTemp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
                if (useFahrenheit) {
                    probe3DisplayTemp = (short) Math.round(DeviceUtils.celsiusToFahrenheit(probe3RawTemp));
                } else {
                    probe3DisplayTemp = probe3RawTemp;
                }
                probe3Samples.add(new TimedSample(probe3DisplayTemp, System.currentTimeMillis()));
                if (probe3.isEnabled()) {
                    if (probe3RawTemp >= probe3.getWeight()) {
                        ch3Temp.setTextColor(colorAlarm);
                        if (probe3AlarmArmed) {
                            if (!alarmHelper.isAlarmActive(3)) {
                                notifyTempEvent(3, probe3DisplayTemp + unitTag, true, 3, true);
                            }
                        }
                    }
                    if (probe3RawTemp < probe3.getWeight() && probe3RawTemp > probe3.getTemperature()) {
                        ch3Temp.setTextColor(colorNormal);
                        alarmHelper.cancelAlarm(3);
                    }
                    if (probe3.getChannel() == 2) {
                        if (thermometer.isVibrateEnabled()) {
                            // 当前温度降到或低于接近温度报警
                            if (probe3RawTemp <= probe3.getTemperature()) {
                                ch3Temp.setTextColor(colorAlarm);
                                if (probe3AlarmArmed) {
                                    if (!alarmHelper.isAlarmActive(3)) {
                                        notifyTempEvent(3, probe3DisplayTemp + unitTag, true, 3, false);
                                    }
                                }
                            }
                        } else {
                            // 当前温度低于接近温度时报警
                            if (probe3RawTemp < probe3.getTemperature()) {
                                ch3Temp.setTextColor(colorAlarm);
                                if (probe3AlarmArmed) {
                                    if (!alarmHelper.isAlarmActive(3)) {
                                        notifyTempEvent(3, probe3DisplayTemp + unitTag, true, 3, false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    ch3Temp.setTextColor(colorNormal);
                }
                if (probe3NeedsSetup) {
                    probe3NeedsSetup = false;
                    refreshChannelLayers();
                    probe3AlarmArmed = true;
                    ch3Cover.setVisibility(View.GONE);
                    if (thermometer.isActive()) {
                        if (probe3.isEnabled()) {
                            sendTargetTemp(probe3);
                            if (probe3AlarmArmed) {
                                ch3TempIcon.setImageResource(probeIconRes[1]);
                            }
                        } else {
                            sendProbeId(2);
                        }
                    }
                    // Watchdog only while scan_have_data is false, as for the other channels.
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
                                if (probe3State == -1) {

                                    // 处理跳到主线程
                                    uiHandler.sendEmptyMessage(224);

                                    // 当前通道断开，使初始值没注册探针
                                    probe3NeedsSetup = true;
                                    // 取消闹铃
                                    alarmHelper.cancelAlarm(3);
                                    cancel();
                                }
                                probe3State = -1;
                            }
                        }, repeatIntervalMs, repeatIntervalMs);
                    }
                }
                ch3Temp.setText(probe3DisplayTemp + "°");
            } else if (action.equals("com.example.bbqtemperature.SERVICE_CH3")) {
                // 获取通道4 的值，并且调用监听，告警
                probe4State = 1;
                // Channel 4, with alarm id 4, sendProbeId(3) and handler code 225.
                probe4RawTemp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
                if (useFahrenheit) {
                    probe4DisplayTemp = (short) Math.round(DeviceUtils.celsiusToFahrenheit(probe4RawTemp));
                } else {
                    probe4DisplayTemp = probe4RawTemp;
                }
                probe4Samples.add(new TimedSample(probe4DisplayTemp, System.currentTimeMillis()));
                if (probe4.isEnabled()) {
                    if (probe4RawTemp >= probe4.getWeight()) {
                        ch4Temp.setTextColor(colorAlarm);
                        if (probe4AlarmArmed) {
                            if (!alarmHelper.isAlarmActive(4)) {
                                notifyTempEvent(4, probe4DisplayTemp + unitTag, true, 4, true);
                            }
                        }
                    }
                    if (probe4RawTemp < probe4.getWeight() && probe4RawTemp > probe4.getTemperature()) {
                        ch4Temp.setTextColor(colorNormal);
                        alarmHelper.cancelAlarm(4);
                    }

                    if (probe4.getChannel() == 2) {
                        if (thermometer.isVibrateEnabled()) {
                            // 当前温度降到或低于接近温度报警
                            if (probe4RawTemp <= probe4.getTemperature()) {
                                ch4Temp.setTextColor(colorAlarm);
                                if (probe4AlarmArmed) {
                                    if (!alarmHelper.isAlarmActive(4)) {
                                        notifyTempEvent(4, probe4DisplayTemp + unitTag, true, 4, false);
                                    }
                                }
                            }
                        } else {
                            // 当前温度低于接近温度时报警
                            if (probe4RawTemp < probe4.getTemperature()) {
                                ch4Temp.setTextColor(colorAlarm);
                                if (probe4AlarmArmed) {
                                    if (!alarmHelper.isAlarmActive(4)) {
                                        notifyTempEvent(4, probe4DisplayTemp + unitTag, true, 4, false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    ch4Temp.setTextColor(colorNormal);
                }
                if (probe4NeedsSetup) {
                    probe4NeedsSetup = false;
                    refreshChannelLayers();
                    probe4AlarmArmed = true;
                    ch4Cover.setVisibility(View.GONE);
                    if (thermometer.isActive()) {
                        if (probe4.isEnabled()) {
                            sendTargetTemp(probe4);
                            if (probe4AlarmArmed) {
                                ch4TempIcon.setImageResource(probeIconRes[1]);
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

                        // Replaced on every setup pass of channel 4, after the previous Timer is
                        // cancelled.
                        probe4Timer = new Timer();
                        // 启动定时器，判断当前通道4 是否有数据
                        probe4Timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (probe4State == -1) {

                                    // 处理跳到主线程
                                    uiHandler.sendEmptyMessage(225);

                                    // 当前通道断开，使初始值没注册探针
                                    probe4NeedsSetup = true;
                                    // 取消闹铃
                                    alarmHelper.cancelAlarm(4);
                                    cancel();
                                }
                                probe4State = -1;
                            }
                        }, repeatIntervalMs, repeatIntervalMs);
                    }
                }
                ch4Temp.setText(probe4DisplayTemp + "°");
            } else if (action.equals("com.example.bbqtemperature.SERVICE_CH4")) {
                // 获取通道5 的值，并且调用监听，告警
                probe5State = 1;
                // Channel 5 follows the same steps, with alarm id 5, sendProbeId(4) and handler
                // code 226.
                probe5RawTemp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
                if (useFahrenheit) {
                    probe5DisplayTemp = (short) Math.round(DeviceUtils.celsiusToFahrenheit(probe5RawTemp));
                } else {
                    probe5DisplayTemp = probe5RawTemp;
                }
                probe5Samples.add(new TimedSample(probe5DisplayTemp, System.currentTimeMillis()));
                if (probe5.isEnabled()) {
                    if (probe5RawTemp >= probe5.getWeight()) {
                        ch5Temp.setTextColor(colorAlarm);
                        if (probe5AlarmArmed) {
                            if (!alarmHelper.isAlarmActive(5)) {
                                notifyTempEvent(5, probe5DisplayTemp + unitTag, true, 5, true);
                            }
                        }
                    }
                    if (probe5RawTemp < probe5.getWeight() && probe5RawTemp > probe5.getTemperature()) {
                        ch5Temp.setTextColor(colorNormal);
                        alarmHelper.cancelAlarm(5);
                    }

                    if (probe5.getChannel() == 2) {
                        if (thermometer.isVibrateEnabled()) {
                            // 当前温度降到或低于接近温度报警
                            if (probe5RawTemp <= probe5.getTemperature()) {
                                ch5Temp.setTextColor(colorAlarm);
                                if (probe5AlarmArmed) {
                                    if (!alarmHelper.isAlarmActive(5)) {
                                        notifyTempEvent(5, probe5DisplayTemp + unitTag, true, 5, false);
                                    }
                                }
                            }
                        } else {
                            // 当前温度低于接近温度时报警
                            if (probe5RawTemp < probe5.getTemperature()) {
                                ch5Temp.setTextColor(colorAlarm);
                                if (probe5AlarmArmed) {
                                    if (!alarmHelper.isAlarmActive(5)) {
                                        notifyTempEvent(5, probe5DisplayTemp + unitTag, true, 5, false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    ch5Temp.setTextColor(colorNormal);
                }
                if (probe5NeedsSetup) {
                    probe5NeedsSetup = false;
                    refreshChannelLayers();
                    probe5AlarmArmed = true;
                    ch5Cover.setVisibility(View.GONE);
                    if (thermometer.isActive()) {
                        if (probe5.isEnabled()) {
                            sendTargetTemp(probe5);
                            if (probe5AlarmArmed) {
                                ch5TempIcon.setImageResource(probeIconRes[1]);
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
                                if (probe5State == -1) {

                                    // 处理跳到主线程
                                    uiHandler.sendEmptyMessage(226);
                                    probe5NeedsSetup = true;
                                    // 取消闹铃
                                    alarmHelper.cancelAlarm(5);
                                    cancel();
                                }
                                probe5State = -1;
                            }
                        }, repeatIntervalMs, repeatIntervalMs);
                    }
                }
                ch5Temp.setText(probe5DisplayTemp + "°");
            } else if (action.equals("com.example.bbqtemperature.SERVICE_CH5")) {
                // 获取通道6 的值，并且调用监听，告警
                probe6State = 1;
                // Channel 6 is registered only when channelCount is 6. It uses alarm id 6,
                // sendProbeId(5) and handler code 227.
                probe6RawTemp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
                if (useFahrenheit) {
                    probe6DisplayTemp = (short) Math.round(DeviceUtils.celsiusToFahrenheit(probe6RawTemp));
                } else {
                    probe6DisplayTemp = probe6RawTemp;
                }
                probe6Samples.add(new TimedSample(probe6DisplayTemp, System.currentTimeMillis()));
                if (probe6.isEnabled()) {
                    if (probe6RawTemp >= probe6.getWeight()) {
                        ch6Temp.setTextColor(colorAlarm);
                        if (probe6AlarmArmed) {
                            if (!alarmHelper.isAlarmActive(6)) {
                                notifyTempEvent(6, probe6DisplayTemp + unitTag, true, 6, true);
                            }
                        }
                    }
                    if (probe6RawTemp < probe6.getWeight() && probe6RawTemp > probe6.getTemperature()) {
                        ch6Temp.setTextColor(colorNormal);
                        alarmHelper.cancelAlarm(6);
                    }

                    if (probe6.getChannel() == 2) {
                        if (thermometer.isVibrateEnabled()) {
                            // 当前温度降到或低于接近温度报警
                            if (probe6RawTemp <= probe6.getTemperature()) {
                                ch6Temp.setTextColor(colorAlarm);
                                if (probe6AlarmArmed) {
                                    if (!alarmHelper.isAlarmActive(6)) {
                                        notifyTempEvent(6, probe6DisplayTemp + unitTag, true, 6, false);
                                    }
                                }
                            }
                        } else {
                            // 当前温度低于接近温度时报警
                            if (probe6RawTemp < probe6.getTemperature()) {
                                ch6Temp.setTextColor(colorAlarm);
                                if (probe6AlarmArmed) {
                                    if (!alarmHelper.isAlarmActive(6)) {
                                        notifyTempEvent(6, probe6DisplayTemp + unitTag, true, 6, false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    ch6Temp.setTextColor(colorNormal);
                }
                if (probe6NeedsSetup) {
                    probe6NeedsSetup = false;
                    refreshChannelLayers();
                    probe6AlarmArmed = true;
                    ch6Cover.setVisibility(View.GONE);
                    if (thermometer.isActive()) {
                        if (probe6.isEnabled()) {
                            sendTargetTemp(probe6);
                            if (probe6AlarmArmed) {
                                ch6TempIcon.setImageResource(probeIconRes[1]);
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
                                if (probe6State == -1) {
                                    // 处理跳到主线程
                                    uiHandler.sendEmptyMessage(227);
                                    probe6NeedsSetup = true;
                                    // 取消闹铃
                                    alarmHelper.cancelAlarm(6);
                                    cancel();
                                }
                                probe6State = -1;
                            }
                        }, repeatIntervalMs, repeatIntervalMs);
                    }
                }
                ch6Temp.setText(probe6DisplayTemp + "°");
            } else if (action.equals("com.example.bbqtemperature.CH0_NODATA")) {
                // 处理跳到主线程
                uiHandler.sendEmptyMessage(222);
                // 当前通道断开，使初始值没注册探针
                probe1State = -1;
                // The service's own no-data notice for channel 1. Setting the flag makes the next
                // SERVICE_CH0 reading run the setup pass again and uncover the channel. A watchdog
                // that is still scheduled keeps running, and because the state is now -1 its next
                // run fires too unless a reading arrives first.
                probe1NeedsSetup = true;
                // 取消闹铃
                alarmHelper.cancelAlarm(1);
            } else if (action.equals("com.example.bbqtemperature.CH1_NODATA")) {
                // 处理跳到主线程
                uiHandler.sendEmptyMessage(223);
                // 当前通道断开，使初始值没注册探针
                probe2State = -1;
                // Channel 2 counterpart, with handler code 223 and alarm id 2.
                probe2NeedsSetup = true;
                // 取消闹铃
                alarmHelper.cancelAlarm(2);
            } else if (action.equals("com.example.bbqtemperature.CH2_NODATA")) {
                // 处理跳到主线程
                uiHandler.sendEmptyMessage(224);
                // 当前通道断开，使初始值没注册探针
                probe3State = -1;
                probe3NeedsSetup = true;
                // 取消闹铃
                alarmHelper.cancelAlarm(3);
            } else if (action.equals("com.example.bbqtemperature.CH3_NODATA")) {
                // 处理跳到主线程
                uiHandler.sendEmptyMessage(225);
                // 当前通道断开，使初始值没注册探针
                probe4State = -1;
                probe4NeedsSetup = true;
                // 取消闹铃
                alarmHelper.cancelAlarm(4);
            } else if (action.equals("com.example.bbqtemperature.CH4_NODATA")) {
                // 处理跳到主线程
                uiHandler.sendEmptyMessage(226);
                // 当前通道断开，使初始值没注册探针
                probe5State = -1;
                probe5NeedsSetup = true;
                // 取消闹铃
                alarmHelper.cancelAlarm(5);
            } else if (action.equals("com.example.bbqtemperature.CH5_NODATA")) {
                // 处理跳到主线程
                uiHandler.sendEmptyMessage(227);
                // 当前通道断开，使初始值没注册探针
                probe6State = -1;
                // Channel 6 counterpart, with handler code 227 and alarm id 6.
                probe6NeedsSetup = true;
                // 取消闹铃
                alarmHelper.cancelAlarm(6);
            } else if (action.equals("com.example.bbqtemperature.SERVICE_CONNECT_SUCCESS")) {

            } else if (action.equals("com.example.bbqtemperature.SERVICE_YANZHENG")) {
                Log.e(tag, "action is: Const.SERVICE_YANZHENG");
                // YANZHENG brings back the connected layout and marks all channels for a fresh
                // setup pass. The CONNECT_SUCCESS action above changes nothing.
                showConnectedLayout();
            } else if (action.equals("com.example.bbqtemperature.SERVICE_CONNECT_FAILED")) {
                Log.i(tag, "get receiver connect fail");
                // On a failed connection, the battery and signal views hide, the disconnected
                // views show, and every channel is covered through resetDisplays.
                signalLayout.setVisibility(View.GONE);
                batteryLayout.setVisibility(View.GONE);
                disconnectedLayout.setVisibility(View.VISIBLE);
                batteryText.setVisibility(View.GONE);
                connectionIcon.setBackgroundResource(R.drawable.main_not_connected);
                disconnectedHint.setVisibility(View.VISIBLE);
                resetDisplays();
                Log.i(tag, "isDisconnectAlarm: " + disconnectAlarm);
                // Reads the preference directly, so a change made since onResume already applies.
                // Each failure adds one disconnect record.
                if (prefs.getBoolean("IS_DISCON_ALARM", true)) {
                    showDisconnected();
                }
            } else if (action.equals("com.example.bbqtemperature.SERVICE_CONNECT_BROADCAST")) {
                Log.i(tag, "onReceive: get broadcast mode action");
                // Restores the battery and signal views without resetting the channels, unlike
                // showConnectedLayout, and leaves the signal icon as it was.
                batteryLayout.setVisibility(View.VISIBLE);
                signalLayout.setVisibility(View.VISIBLE);
                disconnectedLayout.setVisibility(View.GONE);
                batteryText.setVisibility(View.VISIBLE);
                disconnectedHint.setVisibility(View.GONE);
            } else if (action.equals("com.example.bbqtemperature.SERVICE_RSSI")) {
                // Thresholds in dBm: above -75 is strong, above -85 mid, above -95 weak, and
                // anything lower shows not connected. Example: -80 shows mid, and a missing extra
                // reads as -60 and shows strong.
                int rssi = intent.getIntExtra("INTENT_RSSI", -60);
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

                // Missing extras fall back to 950 and 6550. 950 is below the first battery table
                // entry, so it shows 0 percent and the empty icon.
                short voltage = intent.getShortExtra("INTENT_DIANYA", (short) 950);
                short fullVoltage = intent.getShortExtra("INTENT_FULL_DIANYA", (short) 6550);

                setBattery(voltage, fullVoltage);

            } else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_1")) {
                // The step must be 0..11 to index mainTimeIcons. setReservedIndex also stores it
                // on probe1, the entity that the timer screen receives when it is opened for this
                // channel.
                int index = intent.getIntExtra("INTENT_DATA_COUNT", 0);
                probe1.setReservedIndex(index);
                ch1ClockIcon.setImageResource(mainTimeIcons[index]);
            } else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_2")) {
                int index = intent.getIntExtra("INTENT_DATA_COUNT", 0);
                probe2.setReservedIndex(index);
                ch2ClockIcon.setImageResource(mainTimeIcons[index]);
            } else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_3")) {
                int index = intent.getIntExtra("INTENT_DATA_COUNT", 0);
                probe3.setReservedIndex(index);
                ch3ClockIcon.setImageResource(mainTimeIcons[index]);
            } else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_4")) {
                int index = intent.getIntExtra("INTENT_DATA_COUNT", 0);
                probe4.setReservedIndex(index);
                ch4ClockIcon.setImageResource(mainTimeIcons[index]);
            } else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_5")) {
                int index = intent.getIntExtra("INTENT_DATA_COUNT", 0);
                probe5.setReservedIndex(index);
                ch5ClockIcon.setImageResource(mainTimeIcons[index]);
            } else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_6")) {
                int index = intent.getIntExtra("INTENT_DATA_COUNT", 0);
                probe6.setReservedIndex(index);
                ch6ClockIcon.setImageResource(mainTimeIcons[index]);
            } else if (action.equals("com.example.bbqtemperature.INTENT_TIME_FINISH")) {
                // INTENT_DATA_ID is 1-based here, unlike the zero-based ids this activity sends to
                // the service. Any other id does nothing.
                int id = intent.getIntExtra("INTENT_DATA_ID", 0);
                switch (id) {
                    case 1:
                        // setFinished(false) clears the flag that onActivityResult uses to show a
                        // running timer. The clock then shows the full getAlarmTemp() duration in
                        // white on main_time_bg, and the timer notice goes out with notification
                        // id 7.
                        probe1.setFinished(false);
                        ch1ClockIcon.setImageResource(timeIcons[0]);
                        ch1Clock.setBackgroundResource(R.drawable.main_time_bg);
                        ch1Clock.setText(formatDuration(probe1.getAlarmTemp()));
                        // With isTempAlarm false, notifyTempEvent stores a type 2 record that uses
                        // the probe comment. The comparison argument true only affects
                        // alarmMessage, which that record does not include.
                        ch1Clock.setTextColor(getResources().getColor(R.color.white));
                        // notify
                        notifyTempEvent(1, "", false, 7, true);
                        break;
                    case 2:
                        // Channel 2 uses notification id 8, and the ids go on up to 12 for channel
                        // 6.
                        probe2.setFinished(false);
                        ch2ClockIcon.setImageResource(timeIcons[0]);
                        ch2Clock.setBackgroundResource(R.drawable.main_time_bg);
                        ch2Clock.setText(formatDuration(probe2.getAlarmTemp()));
                        ch2Clock.setTextColor(getResources().getColor(R.color.white));
                        // notify
                        notifyTempEvent(2, "", false, 8, true);
                        break;
                    case 3:
                        probe3.setFinished(false);
                        ch3ClockIcon.setImageResource(timeIcons[0]);
                        ch3Clock.setBackgroundResource(R.drawable.main_time_bg);
                        ch3Clock.setText(formatDuration(probe3.getAlarmTemp()));
                        ch3Clock.setTextColor(getResources().getColor(R.color.white));
                        // notify
                        notifyTempEvent(3, "", false, 9, true);
                        break;
                    case 4:
                        probe4.setFinished(false);
                        ch4ClockIcon.setImageResource(timeIcons[0]);
                        ch4Clock.setBackgroundResource(R.drawable.main_time_bg);
                        ch4Clock.setText(formatDuration(probe4.getAlarmTemp()));
                        ch4Clock.setTextColor(getResources().getColor(R.color.white));
                        // notify
                        notifyTempEvent(4, "", false, 10, true);
                        break;
                    case 5:
                        probe5.setFinished(false);
                        ch5ClockIcon.setImageResource(timeIcons[0]);
                        ch5Clock.setBackgroundResource(R.drawable.main_time_bg);
                        ch5Clock.setText(formatDuration(probe5.getAlarmTemp()));
                        ch5Clock.setTextColor(getResources().getColor(R.color.white));
                        // notify
                        notifyTempEvent(5, "", false, 11, true);
                        break;
                    case 6:
                        probe6.setFinished(false);
                        ch6ClockIcon.setImageResource(timeIcons[0]);
                        ch6Clock.setBackgroundResource(R.drawable.main_time_bg);
                        ch6Clock.setText(formatDuration(probe6.getAlarmTemp()));
                        ch6Clock.setTextColor(getResources().getColor(R.color.white));
                        // notify
                        notifyTempEvent(6, "", false, 12, true);
                        break;

                }
            } else if (action.equals("com.example.bbqtemperature.REFRESH_PROBE")) {
                // Read as a byte and 1-based. The probe is disabled and its history cleared, but
                // no view changes here, so the limit labels stay until a settings result or the
                // next showReadings.
                int type = intent.getByteExtra("INTENT_DATA_ID", (byte) 0);
                switch (type) {
                    case 1:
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
                // Starts a snooze for one channel: no new alarm is raised for it, and its
                // temperature icon turns grey until the task scheduled below runs after
                // autoIntervalMinutes.
                int id = intent.getIntExtra("INTENT_DATA_ID", 0);
                switch (id) {
                    case 1:
                        probe1AlarmArmed = false;
                        ch1TempIcon.setImageResource(probeIconRes[0]);
                        // A second request for the same channel cancels the pending task first, so
                        // the snooze restarts from now instead of stacking.
                        if (probe1SnoozeTask != null) {
                            probe1SnoozeTask.cancel();
                            probe1SnoozeTask = null;
                        }
                        probe1SnoozeTask = new TimerTask() {
                            @Override
                            public void run() {
                                // This runs on alarmTimer's thread, so the view update is posted
                                // as code 228; codes 228 to 233 stand for channels 1 to 6. The
                                // handler also clears the channel's history when the snooze ends.
                                probe1AlarmArmed = true;
                                uiHandler.sendEmptyMessage(228);
                            }
                        };
                        // Example: AUTO_MINUTE 1 gives 60000 ms and 10 gives 600000 ms. The
                        // product is computed as an int and stays positive only up to 35791
                        // minutes, and Timer.schedule rejects a negative delay.
                        alarmTimer.schedule(probe1SnoozeTask, autoIntervalMinutes * 60 * 1000);
                        break;
                    case 2:
                        // Channel 2 snooze, which posts 229 when it ends.
                        probe2AlarmArmed = false;
                        ch2TempIcon.setImageResource(probeIconRes[0]);
                        if (probe2SnoozeTask != null) {
                            probe2SnoozeTask.cancel();
                            probe2SnoozeTask = null;
                        }
                        probe2SnoozeTask = new TimerTask() {
                            @Override
                            public void run() {
                                probe2AlarmArmed = true;
                                uiHandler.sendEmptyMessage(229);
                            }
                        };
                        alarmTimer.schedule(probe2SnoozeTask, autoIntervalMinutes * 60 * 1000);
                        break;
                    case 3:
                        probe3AlarmArmed = false;
                        ch3TempIcon.setImageResource(probeIconRes[0]);
                        if (probe3SnoozeTask != null) {
                            probe3SnoozeTask.cancel();
                            probe3SnoozeTask = null;
                        }
                        probe3SnoozeTask = new TimerTask() {
                            @Override
                            public void run() {
                                probe3AlarmArmed = true;
                                uiHandler.sendEmptyMessage(230);
                            }
                        };
                        alarmTimer.schedule(probe3SnoozeTask, autoIntervalMinutes * 60 * 1000);
                        break;
                    case 4:
                        probe4AlarmArmed = false;
                        ch4TempIcon.setImageResource(probeIconRes[0]);
                        if (probe4SnoozeTask != null) {
                            probe4SnoozeTask.cancel();
                            probe4SnoozeTask = null;
                        }
                        probe4SnoozeTask = new TimerTask() {
                            @Override
                            public void run() {
                                probe4AlarmArmed = true;
                                uiHandler.sendEmptyMessage(231);
                            }
                        };
                        alarmTimer.schedule(probe4SnoozeTask, autoIntervalMinutes * 60 * 1000);
                        break;
                    case 5:
                        probe5AlarmArmed = false;
                        ch5TempIcon.setImageResource(probeIconRes[0]);
                        if (probe5SnoozeTask != null) {
                            probe5SnoozeTask.cancel();
                            probe5SnoozeTask = null;
                        }
                        probe5SnoozeTask = new TimerTask() {
                            @Override
                            public void run() {
                                probe5AlarmArmed = true;
                                uiHandler.sendEmptyMessage(232);
                            }
                        };
                        alarmTimer.schedule(probe5SnoozeTask, autoIntervalMinutes * 60 * 1000);
                        break;
                    case 6:
                        probe6AlarmArmed = false;
                        ch6TempIcon.setImageResource(probeIconRes[0]);
                        if (probe6SnoozeTask != null) {
                            probe6SnoozeTask.cancel();
                            probe6SnoozeTask = null;
                        }
                        probe6SnoozeTask = new TimerTask() {
                            @Override
                            public void run() {
                                probe6AlarmArmed = true;
                                uiHandler.sendEmptyMessage(233);
                            }
                        };
                        alarmTimer.schedule(probe6SnoozeTask, autoIntervalMinutes * 60 * 1000);
                        break;
                }
            } else if (action.equals("com.example.bbqtemperature.REFRESH_PROBE_DESIR")) {
                // Re-arms a channel and resets its colour at once. Any snooze task still pending
                // is not cancelled here and still runs later and posts its message.
                int id = intent.getByteExtra("INTENT_DATA_ID", (byte) 0);
                switch (id) {
                    case 1:
                        ch1Temp.setTextColor(colorNormal);
                        probe1AlarmArmed = true;
                        // The icon turns blue only if a reading has arrived since the last
                        // watchdog run. State 0 before any reading, or -1 after a quiet interval,
                        // leaves the icon as it is.
                        if (probe1State == 1) {
                            ch1TempIcon.setImageResource(probeIconRes[1]);
                        }
                        break;
                    case 2:
                        ch2Temp.setTextColor(colorNormal);
                        probe2AlarmArmed = true;
                        if (probe2State == 1) {
                            ch2TempIcon.setImageResource(probeIconRes[1]);
                        }
                        break;
                    case 3:
                        ch3Temp.setTextColor(colorNormal);
                        probe3AlarmArmed = true;
                        if (probe3State == 1) {
                            ch3TempIcon.setImageResource(probeIconRes[1]);
                        }
                        break;
                    case 4:
                        ch4Temp.setTextColor(colorNormal);
                        probe4AlarmArmed = true;
                        if (probe4State == 1) {
                            ch4TempIcon.setImageResource(probeIconRes[1]);
                        }
                        break;
                    case 5:
                        ch5Temp.setTextColor(colorNormal);
                        probe5AlarmArmed = true;
                        if (probe5State == 1) {
                            ch5TempIcon.setImageResource(probeIconRes[1]);
                        }
                        break;
                    case 6:
                        ch6Temp.setTextColor(colorNormal);
                        probe6AlarmArmed = true;
                        if (probe6State == 1) {
                            ch6TempIcon.setImageResource(probeIconRes[1]);
                        }
                        break;
                }
            } else if (action.equals("com.example.bbqtemperature.SERVICE_SETUNIT")) {
// 从本地获取 设置的单位是 false表示摄氏度，true表示华氏度
                useFahrenheit = prefs.getBoolean("UNIT_FLAG", isFahrenheitDefault());

                // unitTag is appended to the value passed to notifyTempEvent, so alarm texts carry
                // the unit chosen here. When UNIT_FLAG is unset, the default comes from
                // isFahrenheitDefault().
                unitTag = useFahrenheit ? "°F" : "°C";
                // Created on the first unit change and reused after that.
                if (dataAdapter == null) {
                    dataAdapter = new DeviceStore(BbqMainActivity.this);
                }
                devices = dataAdapter.getDeviceList();
                // 在主线程把历史温度转换为新的单位
                new Runnable() {
                    @Override
                    public void run() {
                        // Executed inline by the .run() call below, not posted, so the conversion
                        // finishes before the labels are redrawn.
                        channelLists.clear();
                        channelLists.add(probe1Samples);
                        channelLists.add(probe2Samples);
                        channelLists.add(probe3Samples);
                        channelLists.add(probe4Samples);
                        channelLists.add(probe5Samples);
                        channelLists.add(probe6Samples);

                        // Every stored sample is converted in the direction of the new flag, so
                        // this assumes the flag differs from the unit the samples were recorded
                        // in; a repeated broadcast with the same flag converts them again. Each
                        // pass rounds to whole degrees.
                        for (int channel = 0; channel < channelLists.size(); channel++) {
                            int xsize = channelLists.get(channel).size();
                            for (int zi = 0; zi < xsize; zi++) {
                                if (useFahrenheit) {
                                    channelLists.get(channel).set(zi, new TimedSample(Math.round(DeviceUtils.celsiusToFahrenheit(channelLists.get(channel).get(zi).getValue())), channelLists.get(channel).get(zi).getTimestamp()));
                                } else {
                                    channelLists.get(channel).set(zi, new TimedSample(Math.round(DeviceUtils.fahrenheitToCelsius(channelLists.get(channel).get(zi).getValue())), channelLists.get(channel).get(zi).getTimestamp()));
                                }
                            }
                        }
                    }
                }.run();
                {
                    // Only the limit labels of enabled probes are redrawn. The live reading texts
                    // keep the old unit until their next reading, and the low-limit label keeps
                    // its current visibility.
                    if (probe1.isEnabled()) {
                        ch1DesiredTemp.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe1.getWeight()) : probe1.getWeight())) + "°");
                        if (probe1.getChannel() == 2) {
                            ch1DesiredLow.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe1.getTemperature()) : probe1.getTemperature())) + "°");
                        }
                    }
                    Log.i(tag, "onReceive: " + probe1.getWeight());
                    if (probe2.isEnabled()) {
                        ch2DesiredTemp.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe2.getWeight()) : probe2.getWeight())) + "°");
                        if (probe2.getChannel() == 2) {
                            ch2DesiredLow.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe2.getTemperature()) : probe2.getTemperature())) + "°");
                        }
                    }
                    if (probe3.isEnabled()) {
                        ch3DesiredTemp.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe3.getWeight()) : probe3.getWeight())) + "°");
                        if (probe3.getChannel() == 2) {
                            ch3DesiredLow.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe3.getTemperature()) : probe3.getTemperature())) + "°");
                        }
                    }
                    if (probe4.isEnabled()) {
                        ch4DesiredTemp.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe4.getWeight()) : probe4.getWeight())) + "°");
                        if (probe4.getChannel() == 2) {
                            ch4DesiredLow.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe4.getTemperature()) : probe4.getTemperature())) + "°");
                        }
                    }
                    if (probe5.isEnabled()) {
                        ch5DesiredTemp.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe5.getWeight()) : probe5.getWeight())) + "°");
                        if (probe5.getChannel() == 2) {
                            ch5DesiredLow.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe5.getTemperature()) : probe5.getTemperature())) + "°");
                        }
                    }
                    if (probe6.isEnabled()) {
                        ch6DesiredTemp.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe6.getWeight()) : probe6.getWeight())) + "°");
                        if (probe6.getChannel() == 2) {
                            ch6DesiredLow.setText(String.valueOf(Math.round(useFahrenheit ? DeviceUtils.celsiusToFahrenheit(probe6.getTemperature()) : probe6.getTemperature())) + "°");
                        }
                    }
                }
            } else if (action.equals("com.example.bbqtemperature.NOTIFYCATION_FINISH")) {
                // Resets the shared AlarmController counter to 1 and stops every running alarm.
                AlarmController.notificationCount = 1;
                alarmHelper.cancelAllAlarms();
            } else if (action.equals("rssi")) {
                // Stored only; the signal icon follows SERVICE_RSSI instead.
                lastValue = intent.getShortExtra("INTENT_DIANYA", (short) 0);
            } else if (action.equals("com.example.bbqtemperature.LENG_QUE")) {
                // Only snoozes started after this use the new value; a task already scheduled
                // keeps its delay.
                autoIntervalMinutes = prefs.getInt("AUTO_MINUTE", 1);
            } else if (action.equals("com.example.bbqtemperature.SCROLL_TO_CH")) {
                int position = intent.getIntExtra("CH_POSITION", 0);
                // position indexes channelLayouts directly, so it must be within the list's bounds.
                // getTop() is measured relative to the view's parent.
                scrollView.scrollTo(0, channelLayouts.get(position).getTop());
            } else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_QTECH")) {
                // INTENT_LEFT_TIME defaults to 0, which shows as "0:00".
                long time = intent.getLongExtra("INTENT_LEFT_TIME", 0L);
                setElapsedTime(time);
            }
        }
    }
}
