package com.example.bbqtemperature.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.meat.MeatEntity;

import app.base.common.data.ChannelManager;
import app.base.common.data.ProbeStore;

import app.chart.AppUtils;

import com.example.bbqtemperature.service.BbqThermometer;
import com.example.bbqtemperature.service.MyBbqBleService;
import com.example.bbqtemperature.service.PlayBellService;
import com.example.bbqtemperature.service.TimerService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import qlnet.com.grilleye.R;

public class BbqMainActivity extends BaseActivity implements View.OnClickListener
{
	private String		  tag							   = BbqMainActivity.class.getSimpleName();

	/**
	 * Static, so it is shared by every instance of this activity. onDestroy reads it and clears
	 * it.
	 */
	public static boolean isForeground				   = false;
	private DeviceReceiver bbqReceiver;

	private boolean		   connected					  = false;		// 是否扫描到过数据
	private int			   batteryLevel					  = 6550;		// 电池电量

	private int			   channel1ColorIndex			  = 0;
	private int			   channel2ColorIndex			  = 1;
	private int			   channel3ColorIndex			  = 2;
	private int			   channel4ColorIndex			  = 3;
	private int			   channel5ColorIndex			  = 4;
	private int			   channel6ColorIndex			  = 5;

	private BluetoothAdapter bluetoothAdapter;
	private boolean		  disconnectAlarm;					   // 设备断开连接的报警

	private boolean		  firstOnCreate					  = true;
	
	private boolean		  pendingRefresh2				   = true;
	private boolean		  pendingRefresh3				   = true;
	private Short			 batteryVoltage				 = 0;

	private MeatEntity	probe1;							// 通道信息
	private MeatEntity	probe2;
	private MeatEntity	probe3;
	private MeatEntity	probe4;
	private MeatEntity	probe5;
	private MeatEntity	probe6;
	private int			 channelCount;
	private ArrayList<MeatEntity> channelList;

	private ProbeStore	adapterB;
	private ChannelManager	adapterC;

	private int			  repeatIntervalMs				  = 30000;
	private Timer		 alarmTimer						  = new Timer();
	private TimerTask	 taskG;
	private Timer		 timerG;

	private boolean		  alarmActive1					  = true;
	private boolean		  alarmActive2					  = true;
	private boolean		  alarmActive3					  = true;
	private boolean		  alarmActive4					  = true;
	private boolean		  alarmActive5					  = true;
	private boolean		  alarmActive6					  = true;
	private boolean[]		alarmFlags;
	private BbqThermometer thermometer;
	private int			  colorNormal;
	private int			  colorAlarm;

	private ImageView		batteryIcon;
	private TextView		 batteryText;

	private LinearLayout	 hintLayout;
	private TextView		 refreshText;
	private TextView		 disconnectedHint;
	private TextView		 emptyText;
	private TextView		 connectionIcon;

	// 双击返回
	private long			 lastUpdateTime					  = 0L;

	@Override
	public void onBackPressed()
	{
		long currentTime = System.currentTimeMillis();
		// A second back press within 3 seconds of the toast closes the screen. lastUpdateTime
		// starts at 0, so the first press always shows the toast.
		if (currentTime - lastUpdateTime > 3 * 1000L)
		{
			Toast.makeText(this, R.string.main_exit, Toast.LENGTH_SHORT).show();
			lastUpdateTime = System.currentTimeMillis();
		} else
		{
			finish();
		}
	}

	@Override
	public void onClick(View view)
	{
		Intent intent;
		switch (view.getId())
		{
			case R.id.top_quxian:
				fillLists();
				// The flags are copied into a new array on each tap, so the graph gets the values
				// as of this click.
				alarmFlags = new boolean[] { alarmActive1, alarmActive2, alarmActive3, alarmActive4, alarmActive5, alarmActive6 };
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
				intent = new Intent(this, DesiredTempActivity.class);
				intent.putExtra("INTENT_DATA_KEY", probe1);
				// Request code 218 marks a return from the target temperature screen, and 219
				// below marks the timer screen. Results must be told apart by these codes.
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
			// 设置通道颜色
			case R.id.ch1_set:
				// Channel numbers start at 1, while the default colour indexes start at 0.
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
				// Nothing happens when no adapter was obtained.
				if (bluetoothAdapter != null) {
					ensureBluetoothEnabled();
				}
                break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_grilleye);

		{

			// This replaces the 30000 ms field default, so the repeat interval is one minute.
			repeatIntervalMs = 60 * 1000;

			colorNormal = getResources().getColor(R.color.temp_color_normal);
			colorAlarm = getResources().getColor(R.color.temp_color_alarm);
			adapterB = new ProbeStore(this);
			adapterC = new ChannelManager(this);

			thermometer = BbqThermometer.getInstance();

			// 是否是第一次打开
			pendingRefresh2 = prefs.getBoolean("is_first_oncreate", true);
			// 探针数量
			channelCount = prefs.getInt("PROBE_COUNT", 6);
			// 是否扫描过数据
			connected = prefs.getBoolean("scan_have_data", false);
			// This flag is set back to true every time the activity is created.
			editor.putBoolean("is_first_connect", true).apply();

			initViews();

			registerBbqReceiver();
			loadSettings();
			showReadings();
			setClickListeners();
			firstOnCreate = getIntent().getBooleanExtra("IS_CHUAN_CON", true);
			batteryVoltage = getIntent().getShortExtra("dianya", (short) 0);
			
			// A value of 0 means no voltage came with the intent, and the battery display is left
			// as it is. The full-charge value defaults to 6550, the same as batteryLevel.
			if (batteryVoltage != 0)
			{
				setBattery(batteryVoltage, (short)prefs.getInt("FULL_DIAN", 6550) );
			}
			initBluetooth();

		}

		// 每隔一秒，更改一次标志位，发消息到主界面
		timerG = new Timer();
		taskG = new TimerTask()
		{
			@Override
			public void run()
			{
				pendingRefresh3 = !pendingRefresh3;
				uiHandler.sendEmptyMessage(pendingRefresh3 ? 200 : 201);
			}
		};
		// Flips pendingRefresh3 every second, starting one second after creation, so the handler
		// gets 200 and 201 in turn. The task runs on alarmTimer, which onDestroy cancels.
		alarmTimer.schedule(taskG, 1000, 1000);
		
		if (getIntent().getBooleanExtra("INTENT_START_LANGUAGE_CHANGE", false))
		{
			Log.e(tag, "onCreate: true " +this);
			// After a language change, an active thermometer only needs the locale and battery
			// redrawn. A paused one is asked to reconnect by broadcast.
			if (thermometer.isActive())
			{
				applyLocale();
				
				setBattery((short) batteryLevel, (short)prefs.getInt("FULL_DIAN", 6550) );
			} else if (thermometer.isPaused())
			{
				sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_CONNECT_BROADCAST"));
			}
			
		} else
		{
			Log.e(tag, "onCreate: false " +this);
		}
		
	}

	@Override
	protected void onDestroy()
	{
		Log.e(tag, "onDestroy: " + isForeground + " " +this);
		if (alarmTimer != null)
		{
			// A cancelled Timer cannot take new tasks, so the field is set to null and is never
			// reused.
			alarmTimer.cancel();
			alarmTimer = null;
		}
		
		if (timerG != null)
		{
			timerG.cancel();
			timerG = null;
		}

		cancelTimers();

		// When isForeground is false, the BLE service stops with this activity. When it is true,
		// the service keeps running and the flag is cleared, so the next destroy stops it unless
		// the flag is set again.
		if (!isForeground)
		{
			Log.e(tag, "onDestroy: Destroy service");
			stopService(new Intent(this, MyBbqBleService.class));
		} else
		{
			isForeground = false;
		}
		
		stopService(new Intent(this, TimerService.class));
		stopService(new Intent(this, PlayBellService.class));
		
		// This must match the registerBbqReceiver call in onCreate. Unregistering a receiver that
		// was never registered throws IllegalArgumentException.
		unregisterReceiver(bbqReceiver);
		adapterB.close();
		lifecycleManager.release();

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		Log.e(tag, "onResume");

		// 是否开启断开连接报警
		disconnectAlarm = prefs.getBoolean("IS_DISCON_ALARM", true);

		// 判断报警是否正在运行
		if (AlarmRingtone.isPlaying())
		{
			startActivity(new Intent(this, AlarmActivity.class));
		}

		super.onResume();
	}
}
