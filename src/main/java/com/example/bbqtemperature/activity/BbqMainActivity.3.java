package com.example.bbqtemperature.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import grill.app.core.manager.ChannelManager;
import app.meat.MeatEntity;
import app.meat.TimedSample;
import grill.app.core.util.TemperatureUtils;
import grill.app.core.util.TimeUtils;
import qlnet.com.grilleye.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Main screen for six probe channels. The activity is itself the click listener for all of its
 * controls.
 */
public class BbqMainActivity extends BaseActivity implements View.OnClickListener {

    private ChannelManager channelManager;

    private TextView emptyText;

    private LinearLayout bleOpenHintLayout;
    private ImageView bluetoothIcon;
    private LinearLayout channelContainer;
    private ImageView addIcon;
    private LinearLayout bottomLayout;
    private RelativeLayout ch1Layout;
    private LinearLayout ch1Layout2;
    private RelativeLayout ch2Layout;
    private LinearLayout ch2Layout2;
    private RelativeLayout ch3Layout;
    private LinearLayout ch3Layout2;
    private LinearLayout ch4Layout;
    private RelativeLayout ch4Layout2;
    private RelativeLayout ch5Layout;
    private LinearLayout ch5Layout2;
    private RelativeLayout ch6Layout;
    private LinearLayout ch6Layout2;
    private ImageView ch1ClockIcon;
    private ImageView ch2ClockIcon;
    private ImageView ch5ClockIcon;
    private ImageView ch6ClockIcon;
    private ImageView ch1TempIcon;
    private ImageView ch2TempIcon;
    private ImageView ch3TempIcon;
    private ImageView ch4TempIcon;
    private ImageView ch5TempIcon;
    private ImageView ch6TempIcon;
    private TextView ch1ButtonBackground;
    private TextView ch2ButtonBackground;
    private TextView ch3ButtonBackground;
    private TextView ch4ButtonBackground;
    private TextView ch5ButtonBackground;
    private TextView ch6ButtonBackground;
    private LinearLayout ch1MeatLayout;
    private LinearLayout ch3MeatLayout;
    private LinearLayout ch4MeatLayout;
    private LinearLayout ch5MeatLayout;
    private LinearLayout alarmLayout;
    private ImageView ch1Flag;
    private ImageView ch2Flag;
    private ImageView ch3Flag;
    private ImageView ch4Flag;
    private ImageView ch5Flag;
    private ImageView ch6Flag;
    private ImageView ch1DesiredLowFlag;
    private ImageView ch2DesiredLowFlag;
    private ImageView ch3DesiredLowFlag;
    private ImageView ch4DesiredLowFlag;
    private ImageView ch5DesiredLowFlag;
    private ImageView ch6DesiredLowFlag;
    private TextView ch1MeatType;
    private TextView ch2MeatType;
    private TextView ch3MeatType;
    private TextView ch4MeatType;
    private TextView ch5MeatType;
    private TextView ch6MeatType;
    private TextView ch1CookType;
    private TextView ch2CookType;
    private TextView ch3CookType;
    private TextView ch4CookType;
    private TextView ch5CookType;
    private TextView ch6CookType;
    private TextView ch1DesiredTemp;
    private TextView ch2DesiredTemp;
    private TextView ch3DesiredTemp;
    private TextView ch4DesiredTemp;
    private TextView ch5DesiredTemp;
    private TextView ch6DesiredTemp;
    private TextView ch1DesiredLow;
    private TextView ch2DesiredLow;
    private TextView ch3DesiredLow;
    private TextView ch4DesiredLow;
    private TextView ch5DesiredLow;
    private TextView ch6DesiredLow;
    private TextView ch6Clock;
    private ImageView batteryIcon;
    private TextView batteryText;
    private TextView connectText;
    private TextView connectionText;
    private TextView refreshText;

    private short receivedValue;

    /**
     * 0x1996 is 6550, the same value loadSettings falls back to for HISTORY_DIAN.
     */
    private int batteryLevel = 0x1996;
    
    private boolean useFahrenheit;

    /**
     * Default colour indexes are 0 to 5, one per channel. They are the same values showReadings
     * uses when a stored index is -1.
     */
    private int channel1ColorIndex = 0, channel2ColorIndex = 1, channel3ColorIndex = 2;
    private int channel4ColorIndex = 3, channel5ColorIndex = 4, channel6ColorIndex = 5;

    private MeatEntity probe1, probe2, probe3, probe4, probe5, probe6;
    /**
     * Position i in channelList matches position i in channelLists. fillLists keeps both in the
     * same probe order.
     */
    private ArrayList<MeatEntity> channelList;
    private ArrayList<TimedSample> ch0Samples;  // 通道0样本
    private ArrayList<TimedSample> ch1Samples;
    private ArrayList<TimedSample> ch2Samples;
    private ArrayList<TimedSample> ch3Samples;
    private ArrayList<TimedSample> ch4Samples;
    private ArrayList<TimedSample> ch5Samples;
    private ArrayList<ArrayList<TimedSample>> channelLists; // 存储所有通道

    private String deviceAddress;
    /** 蓝牙接口 */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * defaultIconIndex selects the sensorIcons entry shown for any probe that reports ready.
     */
    private int defaultIconIndex = 23, autoIntervalMinutes = 10;         //自动间隔分钟

    /**
     * 加载相关设置
     */
    private void loadSettings() {
        // The unit flag is read first because deviceAddress below takes the °F or °C label string
        // from it.
        useFahrenheit = prefs.getBoolean("UNIT_FLAG", isLocationRequired());
        // When nothing is stored, this falls back to 1, not to the field's initial 10.
        autoIntervalMinutes = prefs.getInt("AUTO_MINUTE", 1);
        batteryLevel = prefs.getInt("HISTORY_DIAN", 6550);
        deviceAddress = getString(useFahrenheit ? R.string.unit_f : R.string.unit_c);
    }

    /**
     * 添加数据
     */
    private void fillLists() {
        // Clearing first lets this run more than once without duplicates. The probes and sample
        // lists are set in showReadings, so that must run first. Index i of channelList pairs with
        // index i of channelLists, so both add orders must stay the same.
        channelList.clear();
        channelList.add(probe1);
        channelList.add(probe2);
        channelList.add(probe3);
        channelList.add(probe4);
        channelList.add(probe5);
        channelList.add(probe6);

        channelLists.clear();
        channelLists.add(ch0Samples);
        channelLists.add(ch1Samples);
        channelLists.add(ch2Samples);
        channelLists.add(ch3Samples);
        channelLists.add(ch4Samples);
        channelLists.add(ch5Samples);
    }

    /**
     * 蓝牙是否打开
     */
    private void ensureBluetoothEnabled() {
        // bluetoothAdapter must be non-null here, as the call is not guarded. The request is
        // started without a result callback, so this activity is not told whether Bluetooth was
        // turned on. Later code has to check isEnabled again.
        if (!bluetoothAdapter.isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    /**
     * 布局
     */
    private void refreshLayout() {
        // Removing first is needed because addView throws if a view already has a parent. The
        // order of the adds below sets the display order of the six channels.
        channelContainer.removeAllViews();

        channelContainer.addView(ch1Layout);
        channelContainer.addView(ch2Layout);
        channelContainer.addView(ch3Layout);
        // Slot four takes ch4Layout2, the RelativeLayout of channel 4, which matches the type of
        // the other five slots.
        channelContainer.addView(ch4Layout2);
        channelContainer.addView(ch5Layout);
        channelContainer.addView(ch6Layout);

    }

    /**
     * 通道获取
     */
    private void showReadings() {
        // The manager's list must hold at least six entries, because indexes 0 to 5 are read
        // without a size check. After this line, channelList refers to that same list.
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
                // Math.round rounds halves upward, so 63.5 shows as "64°" and -0.5 shows as "0°".
                // The Fahrenheit branch converts before it rounds.
                ch1DesiredTemp.setText(String.valueOf(Math.round(TemperatureUtils.celsiusToFahrenheit(probe1.getWeight())))+"°");
            }else {
                ch1DesiredTemp.setText(String.valueOf(Math.round(probe1.getWeight()))+"°");
            }
            // Only a channel value of 2 shows the second, low reading. Any other value hides both
            // its text and its flag.
            if(probe1.getChannel() == 2){
                ch1DesiredLowFlag.setVisibility(View.VISIBLE);
                ch1DesiredLow.setVisibility(View.VISIBLE);
                if(useFahrenheit){
                    ch1DesiredLow.setText(String.valueOf(Math.round(TemperatureUtils.celsiusToFahrenheit(probe1.getTemperature()))) + "°");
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
            if(probe1.isReady()){
                // defaultIconIndex is 23, so sensorIcons needs at least 24 entries whenever a
                // probe reports ready.
                ch1Flag.setImageResource(sensorIcons[defaultIconIndex]);
            }else {
                ch1Flag.setImageResource(sensorIcons[probe1.getPieces()]);
            }
        }
        if(probe2.getPieces() != -1){
            probe2.setEnabled(true);
            ch2Layout2.setVisibility(View.VISIBLE);
            if(useFahrenheit){
                ch2DesiredTemp.setText(String.valueOf(Math.round(TemperatureUtils.celsiusToFahrenheit(probe2.getWeight())))+"°");
            }else {
                ch2DesiredTemp.setText(String.valueOf(Math.round(probe2.getWeight()))+"°");
            }
            if(probe2.getChannel() == 2){
                ch2DesiredLowFlag.setVisibility(View.VISIBLE);
                ch2DesiredLow.setVisibility(View.VISIBLE);
                if(useFahrenheit){
                    ch2DesiredLow.setText(String.valueOf(Math.round(TemperatureUtils.celsiusToFahrenheit(probe2.getTemperature())))+"°");
                }else {
                    ch2DesiredLow.setText(String.valueOf(Math.round(probe2.getTemperature()))+"°");
                }
            }else {
                ch2DesiredLow.setVisibility(View.GONE);
                ch2DesiredLowFlag.setVisibility(View.GONE);
            }
            ch2MeatType.setVisibility(View.VISIBLE);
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
                ch3DesiredTemp.setText(String.valueOf(Math.round(TemperatureUtils.celsiusToFahrenheit(probe3.getWeight())))+"°");
            }else {
                ch3DesiredTemp.setText(String.valueOf(Math.round(probe3.getWeight()))+"°");
            }
            if(probe3.getChannel() == 2){
                ch3DesiredLowFlag.setVisibility(View.VISIBLE);
                ch3DesiredLow.setVisibility(View.VISIBLE);
                if(useFahrenheit){
                    ch3DesiredLow.setText(String.valueOf(Math.round(TemperatureUtils.celsiusToFahrenheit(probe3.getTemperature())))+"°");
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
            // Channel 4's inner row is ch4Layout, because its Layout and Layout2 names are swapped
            // compared with the other five channels.
            ch4Layout.setVisibility(View.VISIBLE);
            if(useFahrenheit){
                ch4DesiredTemp.setText(String.valueOf(Math.round(TemperatureUtils.celsiusToFahrenheit(probe4.getWeight())))+"°");
            }else {
                ch4DesiredTemp.setText(String.valueOf(Math.round(probe4.getWeight()))+"°");
            }
            if(probe4.getChannel() == 2){
                ch4DesiredLow.setVisibility(View.VISIBLE);
                ch4DesiredLowFlag.setVisibility(View.VISIBLE);
                if(useFahrenheit){
                    ch4DesiredLow.setText(String.valueOf(Math.round(TemperatureUtils.celsiusToFahrenheit(probe4.getTemperature())))+"°");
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
                ch5DesiredTemp.setText(String.valueOf(Math.round(TemperatureUtils.celsiusToFahrenheit(probe5.getWeight())))+"°");
            }else {
                ch5DesiredTemp.setText(String.valueOf(Math.round(probe5.getWeight()))+"°");
            }
            if(probe5.getChannel() == 2){
                ch5DesiredLow.setVisibility(View.VISIBLE);
                ch5DesiredLowFlag.setVisibility(View.VISIBLE);
                if(useFahrenheit){
                    ch5DesiredLow.setText(String.valueOf(Math.round(TemperatureUtils.celsiusToFahrenheit(probe5.getTemperature())))+"°");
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
                ch6DesiredTemp.setText(String.valueOf(Math.round(TemperatureUtils.celsiusToFahrenheit(probe6.getWeight())))+"°");
            }else {
                ch6DesiredTemp.setText(String.valueOf(Math.round(probe6.getWeight()))+"°");
            }
            if(probe6.getChannel() == 2){
                ch6DesiredLow.setVisibility(View.VISIBLE);
                ch6DesiredLowFlag.setVisibility(View.VISIBLE);
                if(useFahrenheit){
                    ch6DesiredLow.setText(String.valueOf(Math.round(TemperatureUtils.celsiusToFahrenheit(probe6.getTemperature())))+"°");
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

        // Each call reads the clock again, so the label and timestamp can differ by a few
        // milliseconds from each other and between probes.
        probe1.setLabel(TimeUtils.timeFormat.format(new Date()));
        probe1.setTimestamp(System.currentTimeMillis());
        probe2.setLabel(TimeUtils.timeFormat.format(new Date()));
        probe2.setTimestamp(System.currentTimeMillis());
        probe3.setLabel(TimeUtils.timeFormat.format(new Date()));
        probe3.setTimestamp(System.currentTimeMillis());
        probe4.setLabel(TimeUtils.timeFormat.format(new Date()));
        probe4.setTimestamp(System.currentTimeMillis());
        probe5.setLabel(TimeUtils.timeFormat.format(new Date()));
        probe5.setTimestamp(System.currentTimeMillis());
        probe6.setLabel(TimeUtils.timeFormat.format(new Date()));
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
        channelList.add(probe1);
        channelList.add(probe2);
        channelList.add(probe3);
        channelList.add(probe4);
        channelList.add(probe5);
        channelList.add(probe6);

        // 通道各数据集合创建
            ch0Samples = new ArrayList<>();
            ch1Samples = new ArrayList<>();
            ch2Samples = new ArrayList<>();
            ch3Samples = new ArrayList<>();
            ch4Samples = new ArrayList<>();
            ch5Samples = new ArrayList<>();

            channelLists = new ArrayList<>();

    }

    /**
     * 事件监听，设置
     */
    private void setClickListeners() {
        // 设置事件
        bleOpenHintLayout.setOnClickListener(this);
        connectText.setOnClickListener(this);
        refreshText.setOnClickListener(this);
        ch1ClockIcon.setOnClickListener(this);
        ch2ClockIcon.setOnClickListener(this);
        bluetoothIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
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
        bottomLayout.setOnClickListener(this);
        ch3MeatLayout.setOnClickListener(this);
        ch4MeatLayout.setOnClickListener(this);
        ch5MeatLayout.setOnClickListener(this);
        alarmLayout.setOnClickListener(this);

    }

}
