/*
 * Displays a per-probe temperature screen: a ViewPager holds one TemperatureGraphFragment per
 * probe, built from the history lists in AlarmRecordStore and the MeatEntity list passed in the
 * launching intent, while a header shows the selected channel's live reading, target values and
 * meat picture. Selecting a channel, by swiping or by tapping one of six labels, goes through
 * showChannel, which resets the header, marks only that channel in channelActive and fills in its
 * target details. A broadcast receiver registered in onCreate and removed in onDestroy listens for
 * per-channel reading broadcasts and a graph-state broadcast. It updates the header only for the
 * active channel and colours the reading when it crosses the target thresholds. onCreate must load
 * preferences, intent extras and history before it binds views and builds pages, since those steps
 * read them.
 */
package com.example.bbqtemperature.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import qlnet.com.grilleye.R;

import app.alarm.AlarmRecordStore;
import app.chart.DeviceUtils;
import app.meat.MeatEntity;
import app.meat.TimedSample;

import com.example.bbqtemperature.fragment.TemperatureGraphFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GraphActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

	/**
	 * Receives live readings and graph-state updates. SERVICE_CHn carries a short reading for
	 * index n of channelActive and targets, so SERVICE_CH0 is channel 1, and a reading for any
	 * channel other than the shown one is dropped. The alarm test runs on the raw value before the
	 * optional Fahrenheit conversion, so thresholds are compared in the unit of the broadcast
	 * value. For example, with getWeight() 65 a reading of 70 turns the text alarm-coloured, and
	 * with getChannel() 2 and getTemperature() 50 a reading of 40 does too.
	 */
	class TemperatureReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();
			// The six SERVICE_CHn branches differ only in the index they read, so a change to the
			// alarm or display logic has to be made in each of them.
			if(action.equals("com.example.bbqtemperature.SERVICE_CH0")){
				if(channelActive[0] == false){
					return;
				}
				// A broadcast without the extra reads as 0 and, unlike the history paths, is still
				// shown as 0°.
				short data = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				if(targets.get(0).isEnabled() == true){
					// Alarm when the reading is at or above getWeight(), which the header shows as
					// the desired temperature, or, only when getChannel() is 2, below
					// getTemperature(), which the header shows as the low bound.
					if(data >= targets.get(0).getWeight() || (targets.get(0).getChannel() == 2 && data < targets.get(0).getTemperature())){
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_alarm));
					}else{
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
					}
				}else{
					graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
				}
				if(useFahrenheit){
					// Converted only after the threshold test, and rounded back to a short so the
					// header shows a whole degree.
					data = (short) Math.round(DeviceUtils.celsiusToFahrenheit(data));
				}
				// A fresh reading hides the N/A image that showChannel put up.
				naImage.setVisibility(View.GONE);
				graphTempView.setText(data+"\u00b0");
			}else if(action.equals("com.example.bbqtemperature.SERVICE_CH1")){
				if(channelActive[1] == false){
					return;
				}
				short data = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				if(targets.get(1).isEnabled() == true){
					if(data >= targets.get(1).getWeight() || (targets.get(1).getChannel() == 2 && data < targets.get(1).getTemperature())){
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_alarm));
					}else{
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
					}
				}else{
					graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
				}
				if(useFahrenheit){
					data = (short) Math.round(DeviceUtils.celsiusToFahrenheit(data));
				}
				naImage.setVisibility(View.GONE);
				graphTempView.setText(data+"\u00b0");
			}else if(action.equals("com.example.bbqtemperature.SERVICE_CH2")){
				if(channelActive[2] == false){
					return;
				}
				short data = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				if(targets.get(2).isEnabled() == true){
					if(data >= targets.get(2).getWeight() || (targets.get(2).getChannel() == 2 && data < targets.get(2).getTemperature())){
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_alarm));
					}else{
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
					}
				}else{
					graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
				}
				if(useFahrenheit){
					data = (short) Math.round(DeviceUtils.celsiusToFahrenheit(data));
				}
				naImage.setVisibility(View.GONE);
				graphTempView.setText(data+"\u00b0");
			}else if(action.equals("com.example.bbqtemperature.SERVICE_CH3")){
				if(channelActive[3] == false){
					return;
				}
				short data = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				if(targets.get(3).isEnabled() == true){
					if(data >= targets.get(3).getWeight() || (targets.get(3).getChannel() == 2 && data < targets.get(3).getTemperature())){
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_alarm));
					}else{
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
					}
				}else{
					graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
				}
				if(useFahrenheit){
					data = (short) Math.round(DeviceUtils.celsiusToFahrenheit(data));
				}
				naImage.setVisibility(View.GONE);
				graphTempView.setText(data+"\u00b0");
			}else if(action.equals("com.example.bbqtemperature.SERVICE_CH4")){
				if(channelActive[4] == false){
					return;
				}
				short data = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				if(targets.get(4).isEnabled() == true){
					if(data >= targets.get(4).getWeight() || (targets.get(4).getChannel() == 2 && data < targets.get(4).getTemperature())){
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_alarm));
					}else{
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
					}
				}else{
					graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
				}
				if(useFahrenheit){
					data = (short) Math.round(DeviceUtils.celsiusToFahrenheit(data));
				}
				naImage.setVisibility(View.GONE);
				graphTempView.setText(data+"\u00b0");
			}else if(action.equals("com.example.bbqtemperature.SERVICE_CH5")){
				if(channelActive[5] == false){
					return;
				}
				short data = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				if(targets.get(5).isEnabled() == true){
					if(data >= targets.get(5).getWeight() || (targets.get(5).getChannel() == 2 && data < targets.get(5).getTemperature())){
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_alarm));
					}else{
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
					}
				}else{
					graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
				}
				if(useFahrenheit){
					data = (short) Math.round(DeviceUtils.celsiusToFahrenheit(data));
				}
				naImage.setVisibility(View.GONE);
				graphTempView.setText(data+"\u00b0");
			}else if(action.equals("com.example.bbqtemperature.GRAPH_US")){
				// Replaces the flag array that showChannel also reads; the loop below expects at
				// least as many entries as channelActive has, six.
				graphEnabled = intent.getBooleanArrayExtra("INTENT_GRAPH");
				for(int i=0; i<channelActive.length; i++){
					if(channelActive[i] == true){
						// A true flag hides the numeric reading for that channel and shows the N/A
						// image instead.
						if(graphEnabled[i] == true){
							naImage.setVisibility(View.VISIBLE);
							graphTempView.setText("");
						}else{
							// getLastValue takes a 1-based channel, hence i+1; a last value of 0
							// counts as no reading and leaves the header untouched.
							if(dataManager.getLastValue(i+1) != 0){
								naImage.setVisibility(View.GONE);
								int data = dataManager.getLastValue(i+1);
								if(targets.get(i).isEnabled() == true){
									// Unlike the live path, a zero getWeight() suppresses the
									// alarm colour, and branches that set no colour keep the
									// current one. Example: getChannel() 2, getTemperature() 50,
									// getWeight() 65 and a value of 55 is neither at the upper
									// value nor below the lower one, so the previous colour stays.
									if(data >= targets.get(i).getWeight()){
										if(targets.get(i).getWeight() != 0){
											graphTempView.setTextColor(getResources().getColor(R.color.temp_color_alarm));
										}										
									}else if(targets.get(i).getChannel() != 2){
										graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
									}else{
										if(data < targets.get(i).getTemperature() && targets.get(i).getWeight() != 0){
											graphTempView.setTextColor(getResources().getColor(R.color.temp_color_alarm));
										}
									}
								}else{
									graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
								}
								if(useFahrenheit){
									data = Math.round(DeviceUtils.celsiusToFahrenheit(data));
								}
								graphTempView.setText(data+"\u00b0");
							}
						}
					}					
				}
			}
		}
	}

	/**
	 * Header fields for the selected target's upper value from getWeight() and, in getChannel() 2
	 * mode, its lower value from getTemperature().
	 */
	private TextView desiredTempView,desiredLowView;
	public LinearLayout indicatorLayout;
	private RelativeLayout tempLayout;
	private ImageView naImage;
	/**
	 * Read once in onCreate; drives both the header conversion and the unitFlag argument given to
	 * every fragment.
	 */
	private boolean useFahrenheit;
	/**
	 * Probe count from preferences, 6 when unset; decides how many pages are built and which
	 * channel labels are made visible.
	 */
	private int probeCount;
	/**
	 * Target of the channel last passed to showChannel.
	 */
	private MeatEntity currentTarget;
	private String unitLabel;
	private SharedPreferences prefs2;
	/**
	 * Raw CH_COLOR_n preference values: -1 when unset, otherwise indexes into channelColors.
	 */
	private int channelColor1, channelColor2, channelColor3,channelColor4, channelColor5, channelColor6;
	/**
	 * Index of the picture used when a target is ready or its getPieces() is -1; 23 is the last
	 * entry of meatImages.
	 */
	private int defaultMeatIndex = 23;

	/**
	 * Six selectable label backgrounds; bindViews copies them into channelBackgrounds, and the
	 * CH_COLOR_n preferences may give any of them to another channel.
	 */
	public static final int[] channelColors = {
		R.drawable.gra_c1,
		R.drawable.gra_c2,
		R.drawable.gra_c3,
		R.drawable.gra_c4,
		R.drawable.gra_c5,
		R.drawable.gra_c6
	};

	/**
	 * Packs one page's settings into the Bundle read by TemperatureGraphFragment. Parameter names
	 * differ from the keys: des_temper goes under targetLow, des_meat under targetTemp, alarmType
	 * under meatType and targetEnabled under isData, and setupPager passes getTemperature(),
	 * getWeight(), getChannel() and isEnabled() into them. The list is cast to Serializable, so it
	 * must be an implementation such as ArrayList, as the history lists are.
	 */
	private Bundle createArguments(int channel, boolean fahrenheit, String time, long chuTimeMill, String unitStr, int sensorId, List<TimedSample> list, float des_temper, float des_meat, int alarmType, boolean targetEnabled) {
		Bundle args = new Bundle();
		args.putInt("ch", channel);
		args.putLong("chuTimeMill", chuTimeMill);
		args.putString("chuTime", time);
		args.putBoolean("unitFlag", fahrenheit);
		args.putString("unitStr", unitStr);
		args.putInt("id", sensorId);
		args.putInt("meatType",alarmType);
		args.putBoolean("isData",targetEnabled);
		args.putFloat("targetLow",des_temper);
		args.putFloat("targetTemp",des_meat);
		args.putSerializable("list",(Serializable) list);
		return args;
	}
	
	private TextView channel1Label, channel2Label, channel3Label, channel4Label, channel5Label, channel6Label;
	private List<TextView> channelLabels = new ArrayList<TextView>();
	/**
	 * 1-based channel opened when the screen starts.
	 */
	private int currentPage = 1;
	/**
	 * After showChannel exactly one entry is true, so the receiver updates the header only for the
	 * shown channel.
	 */
	private boolean[] channelActive = new boolean[6];

	/**
	 * Switches the header to a 1-based channel. It first clears the reading, colour, label
	 * highlights, channelActive flags and texts so nothing from the previous channel remains. Then
	 * it shows the target's picture and preset, marks the channel active and highlights its label,
	 * and finally shows the last stored reading unless that channel's graph flag is set. The
	 * channel must be 1..6, and targets and graphEnabled must hold that many entries.
	 */
	private void showChannel(int channel) {
		graphTempView.setText("");
		graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
		naImage.setVisibility(View.VISIBLE);
		channel1Label.setBackgroundResource(R.drawable.gra_c0);
		channel2Label.setBackgroundResource(R.drawable.gra_c0);
		channel3Label.setBackgroundResource(R.drawable.gra_c0);
		channel4Label.setBackgroundResource(R.drawable.gra_c0);
		channel5Label.setBackgroundResource(R.drawable.gra_c0);
		channel6Label.setBackgroundResource(R.drawable.gra_c0);
		channelActive[0] = false;
		channelActive[1] = false;
		channelActive[2] = false;
		channelActive[3] = false;
		channelActive[4] = false;
		channelActive[5] = false;
		statusView.setText("");
		detailView.setText("");
		meatImage.setImageResource(R.drawable.graph_meat_nodata);
		currentTarget = targets.get(channel -1 );
		// getPieces() indexes meatImages, so it must be 0..23 when used. A ready target or a value
		// of -1 falls back to defaultMeatIndex. For example, getPieces() 7 gives meat2 and 15
		// gives meat4.
		if(targets.get(channel -1).isReady() != true && targets.get(channel -1).getPieces() != -1){
			meatImage.setImageResource(meatImages[targets.get(channel -1).getPieces()]);
		}else{
			meatImage.setImageResource(meatImages[defaultMeatIndex]);
		}
		// Enabled targets show the upper value from getWeight(), plus the lower value from
		// getTemperature() only in getChannel() 2 mode. A disabled target hides both and replaces
		// any picture chosen above with the no-data image.
		if(currentTarget.isEnabled() == true){
			tempLayout.setVisibility(View.VISIBLE);

			if (useFahrenheit) {
				desiredTempView.setText(Math.round(DeviceUtils.celsiusToFahrenheit(currentTarget.getWeight())) + "°");
			} else {
				desiredTempView.setText(Math.round(currentTarget.getWeight()) + "°");
			}
			if(currentTarget.getChannel() == 2){
				desiredLowFlag.setVisibility(View.VISIBLE);
				desiredLowView.setVisibility(View.VISIBLE);

				if (useFahrenheit) {
					desiredLowView.setText(Math.round(DeviceUtils.celsiusToFahrenheit(currentTarget.getTemperature())) + "°");
				} else {
					desiredLowView.setText(Math.round(currentTarget.getTemperature()) + "°");
				}
			}else{
				desiredLowView.setVisibility(View.GONE);
				desiredLowFlag.setVisibility(View.GONE);
			}
			statusView.setVisibility(View.VISIBLE);
			statusView.setText(String.valueOf(currentTarget.getMeat()));
			detailView.setText(String.valueOf(currentTarget.getCook()));
		}else{
			tempLayout.setVisibility(View.GONE);
			statusView.setVisibility(View.GONE);
			detailView.setText(R.string.main_no_preset);
			meatImage.setImageResource(R.drawable.graph_meat_nodata);
		}
		// Set after the reset above, so only this channel is active when the next broadcast
		// arrives.
		channelActive[channel -1 ] = true;
		channelLabels.get(channel -1).setBackgroundResource(channelBackgrounds[channel -1]);
		// getLastValue is 1-based like channel; 0 means no reading and leaves the N/A image
		// showing.
		if(dataManager.getLastValue(channel) != 0){
			if(graphEnabled[channel -1] != true){
				naImage.setVisibility(View.GONE);
				int data = dataManager.getLastValue(channel);
				// The colour was reset to normal at the start, so it only changes to alarm here:
				// at or above a non-zero getWeight(), or, in getChannel() 2 mode, below
				// getTemperature() when getWeight() is non-zero. isEnabled() is not consulted on
				// this path.
				if (data >= targets.get(channel -1).getWeight()) {
					if (targets.get(channel -1).getWeight() != 0) {
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_alarm));

					}
				}
				else {
					if (targets.get(channel -1).getChannel() != 2) {
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
					}
					else {
						if (data < targets.get(channel -1).getTemperature()) {
							if (targets.get(channel -1).getWeight() != 0) {
								graphTempView.setTextColor(getResources().getColor(R.color.temp_color_alarm));
							}
						}
					}
				}
				if (useFahrenheit) {
					graphTempView.setText(Math.round(DeviceUtils.celsiusToFahrenheit(data)) + "°");
				}
				else {
					graphTempView.setText(data + "°");
				}				
			}
			
		}
	}
	
	private ViewPager graphPager;
	private List<TemperatureGraphFragment> fragments;
	@Override
	public void onPageSelected(int position) {
		showChannel(position+1);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	/**
	 * Updates the header directly, then moves the pager. The direct call matters because ViewPager
	 * reports onPageSelected only when the item changes; when it does change, showChannel simply
	 * runs again for the same channel.
	 */
	private void selectPage(int channel) {
		showChannel(channel);
		switch(channel){
		case 1:
			graphPager.setCurrentItem(0);
			break;
		case 2:
			graphPager.setCurrentItem(1);
			break;
		case 3:
			graphPager.setCurrentItem(2);
			break;
		case 4:
			graphPager.setCurrentItem(3);
			break;
		case 5:
			graphPager.setCurrentItem(4);
			break;
		case 6:
			graphPager.setCurrentItem(5);
			break;
		}
	}

	/**
	 * Serves the prebuilt fragments list: getItem returns the page at a position and getCount
	 * returns the page count.
	 */
	class ChannelPagerAdapter extends FragmentPagerAdapter{
		public ChannelPagerAdapter(FragmentManager fm){
			super(fm);
		}
		/**
		 * Position n holds channel n+1's fragment.
		 */
		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}
		@Override
		public int getCount(){return fragments.size();}
	}

	private TextView backButton;
	private ImageView desiredLowFlag;
	private TextView statusView, detailView;
	private TextView graphTempView;
	private ImageView meatImage;
	
	/**
	 * Each channel label shows its channel, then moves the pager to position channel-1, as
	 * selectPage does. The back button finishes with the same reverse slide animation as
	 * onBackPressed.
	 */
	private void bindClickListeners() {
		channel1Label.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showChannel(1);
				graphPager.setCurrentItem(0);
			}
		});
		channel2Label.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showChannel(2);
				graphPager.setCurrentItem(1);
			}
		});
		channel3Label.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showChannel(3);
				graphPager.setCurrentItem(2);
			}
		});
		channel4Label.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showChannel(4);
				graphPager.setCurrentItem(3);
			}
		});
		channel5Label.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showChannel(5);
				graphPager.setCurrentItem(4);
			}
		});
		channel6Label.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showChannel(6);
				graphPager.setCurrentItem(5);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_left_in,R.anim.activity_right_out);
			}
		});
	}
	/**
	 * Per-channel reading histories from AlarmRecordStore; index 0 is channel 1.
	 */
	private ArrayList<ArrayList<TimedSample>> historyLists;
	/**
	 * Per-channel targets from the launching intent, indexed the same way as historyLists.
	 */
	private ArrayList<MeatEntity> targets;
	private AlarmRecordStore dataManager;
	private TemperatureReceiver tempReceiver;
	/**
	 * Holds the six SERVICE_CHn actions and GRAPH_US.
	 */
	private IntentFilter filter;

	/**
	 * Builds one fragment per probe: channel 1 always, then channels 2..6 while probeCount reaches
	 * them, so probeCount 3 gives pages for channels 1..3 at positions 0..2. targets and
	 * historyLists must hold at least that many entries. The adapter reads the fragments list, so
	 * the list is filled before the adapter is set.
	 */
	private void setupPager(){
		fragments = new ArrayList<TemperatureGraphFragment>();
		fragments.add(TemperatureGraphFragment.newInstance(createArguments(1, useFahrenheit, targets.get(0).getLabel(), targets.get(0).getTimestamp(), unitLabel, 1, historyLists.get(0),targets.get(0).getTemperature(),targets.get(0).getWeight(),targets.get(0).getChannel(),targets.get(0).isEnabled())));
		if(probeCount >= 2){
			fragments.add(TemperatureGraphFragment.newInstance(createArguments(2, useFahrenheit, targets.get(1).getLabel(), targets.get(1).getTimestamp(), unitLabel, 2, historyLists.get(1),targets.get(1).getTemperature(),targets.get(1).getWeight(),targets.get(1).getChannel(),targets.get(1).isEnabled())));
		}
		if(probeCount >= 3){
			fragments.add(TemperatureGraphFragment.newInstance(createArguments(3, useFahrenheit, targets.get(2).getLabel(), targets.get(2).getTimestamp(), unitLabel, 3, historyLists.get(2),targets.get(2).getTemperature(),targets.get(2).getWeight(),targets.get(2).getChannel(),targets.get(2).isEnabled())));
		}
		if(probeCount >= 4){
			fragments.add(TemperatureGraphFragment.newInstance(createArguments(4, useFahrenheit, targets.get(3).getLabel(), targets.get(3).getTimestamp(), unitLabel, 4, historyLists.get(3),targets.get(3).getTemperature(),targets.get(3).getWeight(),targets.get(3).getChannel(),targets.get(3).isEnabled())));
		}
		if(probeCount >= 5){
			fragments.add(TemperatureGraphFragment.newInstance(createArguments(5, useFahrenheit, targets.get(4).getLabel(), targets.get(4).getTimestamp(), unitLabel, 5, historyLists.get(4),targets.get(4).getTemperature(),targets.get(4).getWeight(),targets.get(4).getChannel(),targets.get(4).isEnabled())));
		}
		if(probeCount >= 6){
			fragments.add(TemperatureGraphFragment.newInstance(createArguments(6, useFahrenheit, targets.get(5).getLabel(), targets.get(5).getTimestamp(), unitLabel, 6, historyLists.get(5),targets.get(5).getTemperature(),targets.get(5).getWeight(),targets.get(5).getChannel(),targets.get(5).isEnabled())));
		}
		graphPager.setAdapter(new ChannelPagerAdapter(getFragmentManager()));
		graphPager.setOnPageChangeListener(this);
	}

	/**
	 * Looks up the header and label views, resolves each channel's highlight background, and makes
	 * the labels for channels 2..6 visible according to probeCount; labels above it keep the
	 * visibility the layout gives them. prefs2 and probeCount must already be set, as onCreate
	 * does before calling it.
	 */
	private void bindViews(){
		desiredTempView = (TextView) findViewById(R.id.ch1_desired_temp);
		desiredLowView = (TextView) findViewById(R.id.ch1_desired_low);
		tempLayout = (RelativeLayout) findViewById(R.id.ch1_rl_temp);
		desiredLowFlag = (ImageView) findViewById(R.id.ch1_des_low_flag);
		naImage = (ImageView) findViewById(R.id.graph_na);
		channel1Label = (TextView) findViewById(R.id.c1);
		channel2Label = (TextView) findViewById(R.id.c2);
		channel3Label = (TextView) findViewById(R.id.c3);
		channel4Label = (TextView) findViewById(R.id.c4);
		channel5Label = (TextView) findViewById(R.id.c5);
		channel6Label = (TextView) findViewById(R.id.c6);
		channelLabels.add(channel1Label);
		channelLabels.add(channel2Label);
		channelLabels.add(channel3Label);
		channelLabels.add(channel4Label);
		channelLabels.add(channel5Label);
		channelLabels.add(channel6Label);
		// Per-channel background colors from preferences
		channelColor1 = prefs2.getInt("CH_COLOR_1", -1);
		channelColor2 = prefs2.getInt("CH_COLOR_2", -1);
		channelColor3 = prefs2.getInt("CH_COLOR_3", -1);
		channelColor4 = prefs2.getInt("CH_COLOR_4", -1);
		channelColor5 = prefs2.getInt("CH_COLOR_5", -1);
		channelColor6 = prefs2.getInt("CH_COLOR_6", -1);
		// Defaults first: channel n uses its own colour, channelColors[n-1].
		for(int i=0;i<channelBackgrounds.length;i++){
			channelBackgrounds[i] = channelColors[i];
		}
		// A stored value of -1 (unset) keeps the channel's own default colour. Any other value
		// indexes channelColors, so it must be 0..5. For example, CH_COLOR_3 = 4 gives channel 3
		// gra_c5.
		if(channelColor1 != -1){
			channelBackgrounds[0] = channelColors[channelColor1];
		}
		if(channelColor2 != -1){
			channelBackgrounds[1] = channelColors[channelColor2];
		}
		if(channelColor3 != -1){
			channelBackgrounds[2] = channelColors[channelColor3];
		}
		if(channelColor4 != -1){
			channelBackgrounds[3] = channelColors[channelColor4];
		}
		if(channelColor5 != -1){
			channelBackgrounds[4] = channelColors[channelColor5];
		}
		if(channelColor6 != -1){
			channelBackgrounds[5] = channelColors[channelColor6];
		}
		meatImage = (ImageView) findViewById(R.id.graph_meat);
		if (probeCount >= 2) {
			channel2Label.setVisibility(View.VISIBLE);
		}
		if (probeCount >= 3) {
			channel3Label.setVisibility(View.VISIBLE);
		}
		if (probeCount >= 4) {
			channel4Label.setVisibility(View.VISIBLE);
		}
		if (probeCount >= 5) {
			channel5Label.setVisibility(View.VISIBLE);
		}
		// Channel 6's label needs probeCount equal to 6, while setupPager builds its page for any
		// probeCount of 6 or more.
		if (probeCount == 6) {
			channel6Label.setVisibility(View.VISIBLE);
		}
		graphTempView = (TextView) findViewById(R.id.graph_temp);
		statusView = (TextView) findViewById(R.id.temp_zhuangtai);
		detailView = (TextView) findViewById(R.id.temp_zhuangtai_1);
		backButton = (TextView) findViewById(R.id.graph_back);
		graphPager = (ViewPager) findViewById(R.id.graphPager);
	}

	/**
	 * Per-channel flags from the intent and later GRAPH_US broadcasts; a true entry hides the
	 * numeric reading and shows the N/A image.
	 */
	private boolean[] graphEnabled;
	/**
	 * 24 pictures indexed by getPieces(); indexes 0-4, 5-9 and 10-14 share meat1, meat2 and meat3.
	 */
	private int[] meatImages = new int[]{R.drawable.meat1,R.drawable.meat1,R.drawable.meat1,R.drawable.meat1,R.drawable.meat1,
                                 R.drawable.meat2,R.drawable.meat2,R.drawable.meat2,R.drawable.meat2,R.drawable.meat2,
                                 R.drawable.meat3,R.drawable.meat3,R.drawable.meat3,R.drawable.meat3,R.drawable.meat3,
                                 R.drawable.meat4,
								 R.drawable.meat5,R.drawable.meat6,R.drawable.meat7,R.drawable.meat8,R.drawable.meat10,R.drawable.meat11,
                                 R.drawable.meat12,R.drawable.meat9};
	/**
	 * Highlight background for each channel label, filled in bindViews.
	 */
	private int channelBackgrounds[] = new int[6];

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_left_in,R.anim.activity_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graph);
		dataManager = AlarmRecordStore.getInstance();
		// Histories come from the shared AlarmRecordStore instance, not from the intent.
		historyLists = dataManager.getGroups();
		indicatorLayout = (LinearLayout) findViewById(R.id.indica_ll);
		findViewById(R.id.indica_ll).setBackgroundColor(getResources().getColor(R.color.bg_main_gray));
		// Mode 0 is Context.MODE_PRIVATE.
		prefs2 = getSharedPreferences("SHAR_DATA_BBQ_120", 0);
		useFahrenheit = prefs2.getBoolean("UNIT_FLAG", isFahrenheitDefault());
		probeCount = prefs2.getInt("PROBE_COUNT", 6);
		Intent intent = getIntent();
		// Both extras are needed: targets feeds every page and the header, and showChannel indexes
		// graphEnabled.
		targets = (ArrayList<MeatEntity>) intent.getSerializableExtra("TREND_TARGET");
		graphEnabled = intent.getBooleanArrayExtra("INTENT_GRAPH");
		if (useFahrenheit) {
			unitLabel = getResources().getString(R.string.unit_f);
		}
		else {
			unitLabel = getResources().getString(R.string.unit_c);
		}

		// Order matters: bindViews needs prefs2 and probeCount, and the listeners and pager need
		// the views it finds.
		bindViews();
		bindClickListeners();
		setupPager();
		indicatorLayout.setBackgroundColor(getResources().getColor(R.color.bg_main_gray));
		tempReceiver = new TemperatureReceiver();
		filter  = new IntentFilter();
		filter.addAction("com.example.bbqtemperature.SERVICE_CH0");
		filter.addAction("com.example.bbqtemperature.SERVICE_CH1");
		filter.addAction("com.example.bbqtemperature.SERVICE_CH2");
		filter.addAction("com.example.bbqtemperature.SERVICE_CH3");
		filter.addAction("com.example.bbqtemperature.SERVICE_CH4");
		filter.addAction("com.example.bbqtemperature.SERVICE_CH5");
		filter.addAction("com.example.bbqtemperature.GRAPH_US");
		// Registered here and unregistered in onDestroy, so readings reach the header only while
		// the activity exists.
		registerReceiver(tempReceiver, filter);
		// Marks channel 1 active, so the receiver starts updating the header for it.
		selectPage(currentPage);

		// 要初始化上次温度值
		if (historyLists.get(0).size() != 0) {
			// The newest sample of channel 1's history overrides what showChannel took from
			// getLastValue(1); a value of 0 counts as no reading. The alarm test matches the live
			// SERVICE_CHn path and runs before the Fahrenheit conversion.
			TimedSample last = historyLists.get(0).get(historyLists.get(0).size() - 1);
			if (last.getValue() != 0){
				naImage.setVisibility(View.GONE);
				int data = historyLists.get(0).get(historyLists.get(0).size() - 1).getValue();
				if(targets.get(0).isEnabled() == true){
					if(data >= targets.get(0).getWeight() || (targets.get(0).getChannel() == 2 && data < targets.get(0).getTemperature())){
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_alarm));
					}else{
						graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
					}
				}else{
					graphTempView.setTextColor(getResources().getColor(R.color.temp_color_normal));
				}
				if(useFahrenheit){
					data = Math.round(DeviceUtils.celsiusToFahrenheit(data));
				}
				graphTempView.setText(data+"\u00b0");
			}
		}
		DisplayMetrics dm = new DisplayMetrics();  
          getWindowManager().getDefaultDisplay().getMetrics(dm);  
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(tempReceiver);
		super.onDestroy();
	}
}
