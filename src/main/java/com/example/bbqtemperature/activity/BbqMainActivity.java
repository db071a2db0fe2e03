package com.example.bbqtemperature.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.meat.MeatEntity;
import bbq.core.data.model.Probe;
import app.meat.TimedSample;

import bbq.core.data.store.ChannelManager;
import bbq.core.data.store.DeviceStore;
import bbq.core.data.store.ProbeStore;

import com.example.bbqtemperature.service.BbqThermometer;
import com.example.bbqtemperature.view.ColorSelectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import qlnet.com.grilleye.R;

public class BbqMainActivity extends BaseActivity implements View.OnClickListener {

	public static boolean isForeground;

	public static final int[] TIME_ICONS = {R.drawable.main_time_1, R.drawable.main_time_2,
			R.drawable.main_time_3, R.drawable.main_time_4, R.drawable.main_time_5, R.drawable.main_time_6,
			R.drawable.main_time_7, R.drawable.main_time_8, R.drawable.main_time_9, R.drawable.main_time_10,
			R.drawable.main_time_11, R.drawable.main_time_12};

	/** Background resources for the selectable channel colours. */
	public static final int[] CHANNEL_COLORS = {R.drawable.main_c1, R.drawable.main_c2, R.drawable.main_c3,
			R.drawable.main_c4, R.drawable.main_c5, R.drawable.main_c6};

	// header
	private TextView titleText;
	private ImageView titleIcon;
	private TextView deviceNameText;
	private TextView batteryText;
	private TextView connectStateText;
	private TextView emptyText;
	private TextView hintText;
	private RelativeLayout titleLayout;
	private LinearLayout contentLayout;
	private LinearLayout bottomLayout;
	private int screenWidth;
	private int screenHeight;
	private ScrollView scrollView;
	private RelativeLayout connectLayout;
	private RelativeLayout disconnectLayout;

	// channel 1
	private LinearLayout ch1Layout;
	private RelativeLayout ch1HeadLayout;
	private LinearLayout ch1InfoLayout;
	private ImageView ch1TempIcon, ch1TimeIcon, ch1StatusIcon;
	private TextView ch1TempText, ch1TargetText, ch1TimeText, ch1MeatText, ch1CookText, ch1ColorText, ch1NameText;
	private ImageView ch1CoverImage, ch1ClockImage;

	// channel 2
	private LinearLayout ch2Layout;
	private RelativeLayout ch2HeadLayout;
	private LinearLayout ch2InfoLayout;
	private ImageView ch2TempIcon, ch2TimeIcon, ch2StatusIcon;
	private TextView ch2TempText, ch2TargetText, ch2TimeText, ch2MeatText, ch2CookText, ch2ColorText, ch2NameText;
	private ImageView ch2CoverImage, ch2ClockImage;

	// channel 3
	private LinearLayout ch3Layout;
	private RelativeLayout ch3HeadLayout;
	private LinearLayout ch3InfoLayout;
	private ImageView ch3TempIcon, ch3TimeIcon, ch3StatusIcon;
	private TextView ch3TempText, ch3TargetText, ch3TimeText, ch3MeatText, ch3CookText, ch3ColorText, ch3NameText;
	private ImageView ch3CoverImage, ch3ClockImage;

	// channel 4
	private LinearLayout ch4Layout;
	private RelativeLayout ch4HeadLayout;
	private LinearLayout ch4InfoLayout;
	private ImageView ch4TempIcon, ch4TimeIcon, ch4StatusIcon;
	private TextView ch4TempText, ch4TargetText, ch4TimeText, ch4MeatText, ch4CookText, ch4ColorText, ch4NameText;
	private ImageView ch4CoverImage, ch4ClockImage;

	// channel 5
	private LinearLayout ch5Layout;
	private RelativeLayout ch5HeadLayout;
	private LinearLayout ch5InfoLayout;
	private ImageView ch5TempIcon, ch5TimeIcon, ch5StatusIcon;
	private TextView ch5TempText, ch5TargetText, ch5TimeText, ch5MeatText, ch5CookText, ch5ColorText, ch5NameText;
	private ImageView ch5CoverImage, ch5ClockImage;

	// channel 6
	private LinearLayout ch6Layout;
	private RelativeLayout ch6HeadLayout;
	private LinearLayout ch6InfoLayout;
	private ImageView ch6TempIcon, ch6TimeIcon, ch6StatusIcon;
	private TextView ch6TempText, ch6TargetText, ch6TimeText, ch6MeatText, ch6CookText, ch6ColorText, ch6NameText;
	private ImageView ch6CoverImage, ch6ClockImage;

	// alarm layout
	private LinearLayout alarmLayout;
	private View alarmMaskView;
	private TextView alarmTitleText, alarmBodyText;

	private BluetoothAdapter bluetoothAdapter;
	private ArrayList<Probe> probes;
	private DeviceReceiver deviceReceiver;
	private boolean isConnected;
	private boolean isScanning;
	private String deviceAddress;
	private BbqThermometer thermometer;

	// channel data
	private ArrayList<TimedSample> ch1Samples;
	private ArrayList<TimedSample> ch2Samples;
	private ArrayList<TimedSample> ch3Samples;
	private ArrayList<TimedSample> ch4Samples;
	private ArrayList<TimedSample> ch5Samples;
	private ArrayList<TimedSample> ch6Samples;

	/**
	 * Each channel starts on a different entry of CHANNEL_COLORS, from 0 for channel 1 up to 5 for
	 * channel 6.
	 */
	private int ch1ColorIndex = 0;
	private int ch2ColorIndex = 1;
	private int ch3ColorIndex = 2;
	private int ch4ColorIndex = 3;
	private int ch5ColorIndex = 4;
	private int ch6ColorIndex = 5;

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

	private ArrayList<ArrayList<TimedSample>> channelSamples;
	private BluetoothManager bluetoothManager;
	private int currentChannel;
	private DeviceStore deviceStore;
	private Probe probe1, probe2, probe3, probe4, probe5, probe6;
	private ProbeStore probeStore;
	private Timer scanTimer;
	private boolean alarmSoundEnabled = true;
	private boolean alarmVibrateEnabled = true;
	private boolean autoReconnect = true;
	private ArrayList<MeatEntity> meatList;
	private List<View> channelViews = new ArrayList<>();
	private ChannelManager channelManager;
	private Short lastValue = (short) 0;
	/**
	 * This is the last index of statusIcons, which holds 24 entries.
	 */
	private int maxStatusIconIndex = 23;
	/**
	 * One scan period is 30 seconds.
	 */
	private int scanPeriodMs = 30000;

	// channel timer
	private Timer ch1Timer, ch2Timer, ch3Timer, ch4Timer, ch5Timer, ch6Timer;
	private boolean[] alarmFlags;
	private short batteryVoltage;
	private Timer refreshTimer = new Timer();
	private TimerTask alarmTask1, alarmTask2, alarmTask3, alarmTask4, alarmTask5, alarmTask6, refreshTask;
	private int autoIntervalMinutes = 10;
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
	private long lastUpdateTime = 0L;

	private String TAG = BbqMainActivity.class.getSimpleName();
	private ColorSelectDialog colorDialog;
	private boolean exitRequested = false;

	/** Raw readings for 0..100 percent, given for a reference value of 6550. */
	private int[] batteryTable = {5580, 5595, 5609, 5624, 5639, 5644, 5649, 5654, 5661, 5668, 5676, 5683, 5698, 5712,
			5727, 5733, 5739, 5744, 5750, 5756, 5759, 5762, 5765, 5768, 5771, 5774, 5777, 5780, 5783, 5786, 5789, 5792,
			5795, 5798, 5801, 5807, 5813, 5818, 5824, 5830, 5830, 5830, 5835, 5840, 5845, 5851, 5857, 5864, 5870, 5876,
			5882, 5888, 5894, 5900, 5906, 5915, 5924, 5934, 5943, 5952, 5961, 5970, 5980, 5989, 5998, 6007, 6016, 6026,
			6035, 6044, 6052, 6062, 6072, 6081, 6090, 6103, 6115, 6128, 6140, 6153, 6172, 6191, 6211, 6230, 6249, 6265,
			6280, 6296, 6312, 6328, 6344, 6360, 6370, 6381, 6391, 6407, 6423, 6431, 6439, 6455};
	/**
	 * This equals the divisor used in batteryPercent, so passing it as the reference gives a scale
	 * of 1.
	 */
	private int batteryReference = 6550;
	/**
	 * Index 0 holds the gray selector and index 1 the blue one, and the handler sets index 1.
	 */
	private int[] tempIconSelectors = {R.drawable.main_temp_gray_selector, R.drawable.main_temp_blue_selector};
	private int[] timeIconSelectors = {R.drawable.main_time_gray_selector, R.drawable.main_time_blue_selector};
	private int[] statusIcons = {R.drawable.main_ic1, R.drawable.main_ic1, R.drawable.main_ic1, R.drawable.main_ic1,
			R.drawable.main_ic1, R.drawable.main_ic2, R.drawable.main_ic2, R.drawable.main_ic2, R.drawable.main_ic2,
			R.drawable.main_ic2, R.drawable.main_ic3, R.drawable.main_ic3, R.drawable.main_ic3, R.drawable.main_ic3,
			R.drawable.main_ic3, R.drawable.main_ic4, R.drawable.main_ic5, R.drawable.main_ic6, R.drawable.main_ic7,
			R.drawable.main_ic8, R.drawable.main_ic10, R.drawable.main_ic10, R.drawable.main_ic10, R.drawable.main_ic9};

	/**
	 * The message codes are 200 to show the empty text and 201 to hide it. Codes 222..227 cover
	 * channels 1..6, and 228..233 light the temperature icon of channels 1..6. Any other code is
	 * ignored.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what != 200) {
				if (what != 201) {
					ImageView icon;
					int iconRes;
					ImageView coverImage;
					switch (what) {
						case 222:
							ch1TempText.setText(R.string.temp_cover);
							coverImage = ch1CoverImage;
							break;
						case 223:
							ch2TempText.setText(R.string.temp_cover);
							coverImage = ch2CoverImage;
							break;
						case 224:
							ch3TempText.setText(R.string.temp_cover);
							coverImage = ch3CoverImage;
							break;
						case 225:
							ch4TempText.setText(R.string.temp_cover);
							coverImage = ch4CoverImage;
							break;
						case 226:
							ch5TempText.setText(R.string.temp_cover);
							coverImage = ch5CoverImage;
							break;
						case 227:
							ch6TempText.setText(R.string.temp_cover);
							coverImage = ch6CoverImage;
							break;
						// The icon turns blue only while the probe is enabled. Every one of these
						// cases returns early, so the cover and refresh steps below never run for
						// them.
						case 228:
							if (probe1.isEnabled()) {
								icon = ch1TempIcon;
								iconRes = tempIconSelectors[1];
								icon.setImageResource(iconRes);
								return;
							}
							return;
						case 229:
							if (probe2.isEnabled()) {
								icon = ch2TempIcon;
								iconRes = tempIconSelectors[1];
								icon.setImageResource(iconRes);
								return;
							}
							return;
						case 230:
							if (probe3.isEnabled()) {
								icon = ch3TempIcon;
								iconRes = tempIconSelectors[1];
								icon.setImageResource(iconRes);
								return;
							}
							return;
						case 231:
							if (probe4.isEnabled()) {
								icon = ch4TempIcon;
								iconRes = tempIconSelectors[1];
								icon.setImageResource(iconRes);
								return;
							}
							return;
						case 232:
							if (probe5.isEnabled()) {
								icon = ch5TempIcon;
								iconRes = tempIconSelectors[1];
								icon.setImageResource(iconRes);
								return;
							}
							return;
						case 233:
							if (probe6.isEnabled()) {
								icon = ch6TempIcon;
								iconRes = tempIconSelectors[1];
								icon.setImageResource(iconRes);
								return;
							}
							return;
						default:
							return;
					}
					// Reached only from cases 222..227, which are the only ones that assign
					// coverImage. The layers are refreshed after the cover is made visible so they
					// see its new state.
					coverImage.setVisibility(View.VISIBLE);
					refreshChannelLayers();
				} else {
					emptyText.setVisibility(View.GONE);
				}
			} else {
				emptyText.setVisibility(View.VISIBLE);
			}
		}
	};

	// Returns the first table step (0..100) that the reading reaches, with the table scaled to the reference.
	private int batteryPercent(short value, short reference) {
		// The table is stretched by reference/6550 before comparing, so a reference of 6550 uses
		// the raw values. With reference 3275 the scale is 0.5 and the lowest step becomes 2790.
		float scale = reference / 6550.0F;
		int[] table = batteryTable;
		int length = table.length;
		float reading = value;
		int last = length - 1;
		// Any reading above the scaled last entry counts as full. Those checks run before the
		// loop, so the loop only ever sees readings strictly inside the table's range.
		if (reading > table[last] * scale) {
			return 100;
		}
		int index = 0;
		// A reading at or below the scaled first entry gives 0. This includes a zero reading.
		if (reading <= table[0] * scale) {
			return 0;
		}
		// Returns index+1 for the first pair whose bounds hold. With scale 1, a reading of 5600
		// lies above 5595 and at or below 5609, so the result is 2. Inside the range the results
		// run 1..99, because the table holds 100 entries. Repeated entries such as the three 5830s
		// resolve to the first of them, so the later duplicates are never returned.
		for (; index < last; index++) {
			int[] levels = batteryTable;
			if (reading > levels[index] * scale) {
				int next = index + 1;
				if (reading <= levels[next] * scale) {
					return next;
				}
			}
		}
		// The table never falls, so every in-range reading returns inside the loop before this
		// point.
		return 100;
	}

	/** Formats seconds as minutes:seconds. */
	private String formatDuration(long totalSeconds) {
		// Minutes are not wrapped into hours. For example, 125 gives "2:05" and 3725 gives
		// "62:05".
		int seconds = (int) (totalSeconds % 60L);
		int minutes = (int) (totalSeconds / 60L);
		// Seconds under 10 get a leading zero so the field is always two digits wide.
		return new StringBuilder().append(minutes).append(":")
				.append(seconds < 10 ? (Object) ("0" + seconds) : (Object) Integer.valueOf(seconds)).toString();
	}

	/**
	 * The channel number is 1-based, as the probes.get(channel - 1) call and the CH_COLOR_1..6
	 * keys show. colorIndex preselects an entry of CHANNEL_COLORS.
	 */
	private void showColorDialog(int channel, int colorIndex) {
		(colorDialog = new ColorSelectDialog(this, colorIndex)).show();
		colorDialog.setColorSelectListener(new ColorSelectDialog.OnColorSelectListener() {

			@Override
			public void onCancel() {
				colorDialog.cancel();
			}

			@Override
			public void onConfirm() {
				// The selected value indexes CHANNEL_COLORS, so it must lie in 0..5.
				int color = colorDialog.getSelectedColor();
				// The probe is updated before the switch. Because of this, a channel outside 1..6
				// would fail here with an index error rather than fall to the default branch.
				probes.get(channel - 1).setColorIndex(color);
				switch (channel) {
					case 1:
						// Each channel stores its colour under its own key, and the stored value
						// is the index, not a resource id.
						editor.putInt("CH_COLOR_1", color).apply();
						ch1ColorText.setBackgroundResource(CHANNEL_COLORS[color]);
						ch1ColorIndex = color;
						break;
					case 2:
						editor.putInt("CH_COLOR_2", color).apply();
						ch2ColorText.setBackgroundResource(CHANNEL_COLORS[color]);
						ch2ColorIndex = color;
						break;
					case 3:
						editor.putInt("CH_COLOR_3", color).apply();
						ch3ColorText.setBackgroundResource(CHANNEL_COLORS[color]);
						ch3ColorIndex = color;
						break;
					case 4:
						editor.putInt("CH_COLOR_4", color).apply();
						ch4ColorText.setBackgroundResource(CHANNEL_COLORS[color]);
						ch4ColorIndex = color;
						break;
					case 5:
						editor.putInt("CH_COLOR_5", color).apply();
						ch5ColorText.setBackgroundResource(CHANNEL_COLORS[color]);
						ch5ColorIndex = color;
						break;
					case 6:
						editor.putInt("CH_COLOR_6", color).apply();
						ch6ColorText.setBackgroundResource(CHANNEL_COLORS[color]);
						ch6ColorIndex = color;
						break;
					default:
						break;
				}
				colorDialog.cancel();
			}
		});
	}

}
