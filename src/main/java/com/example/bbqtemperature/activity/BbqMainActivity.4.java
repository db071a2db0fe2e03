package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lib.core.common.adapter.ProbeStore;
import app.meat.ProbeSettings;
import com.example.bbqtemperature.service.BbqThermometer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import qlnet.com.grilleye.R;

/**
 * Main screen for a six-channel thermometer. Channel n (1 to 6) uses the views with the chn_ ids,
 * and per-channel state is kept in separate numbered fields rather than arrays.
 */
public class BbqMainActivity extends BaseActivity implements View.OnClickListener {
    private TextView connectText;
    private TextView refreshText,elapsedTimeText;
    private LinearLayout channelContainer;

    /**
     * Filled in initViews with the six channel root layouts in channel order, so index i is
     * channel i + 1.
     */
    private List<View> array=new ArrayList<>();
    private RelativeLayout ch1Layout,layoutCh1;
    private LinearLayout ch1MeatLayout,ch1TempRow;
    private ImageView ch1TempIcon,ch1ClockIcon,ch1Flag,ch1DesiredLowFlag,ch1Cover,batteryIcon;
    private TextView ch1MeatType,ch1CookType,ch1Clock,ch1DesiredTemp,ch1ButtonBackground,ch1Temp,ch1DesiredLow,textDeviceName,
    batteryText,connectionIcon,emptyText,disconnectedHint,
            ch2ButtonBackground,ch3ButtonBackground,ch4ButtonBackground,ch5ButtonBackground,ch6ButtonBackground;

    private ScrollView scrollView;
    private RelativeLayout ch2Layout;
    private ImageView ch2TempIcon,ch2ClockIcon,ch2Flag,ch2DesiredLowFlag,alarmIcon1;
    private TextView ch2MeatType,ch2CookType,ch2Clock,ch2Temp,ch2DesiredTemp,ch2DesiredLow;
    private LinearLayout bottomLayout,ch2Layout2;
    private RelativeLayout ch3Layout;
    private ImageView ch3TempIcon,ch3ClockIcon,ch3Flag,ch3DesiredLowFlag,alarmIcon2;
    private TextView ch3MeatType,ch3CookType,ch3Clock,ch3DesiredLow,ch3DesiredTemp,ch3Temp;
    private LinearLayout ch3MeatLayout,ch3Layout2;
    private RelativeLayout ch4Layout2;
    private ImageView ch4TempIcon,ch4ClockIcon,ch4Flag,ch4DesiredLowFlag,alarmIcon3;
    private TextView ch4MeatType,ch4CookType,ch4Clock,ch4DesiredLow,ch4DesiredTemp, ch4Temp;
    private LinearLayout ch4MeatLayout,ch4Layout;
    private RelativeLayout ch5Layout;
    private ImageView ch5TempIcon,ch5ClockIcon,ch5Flag,ch5DesiredLowFlag,alarmIcon4;
    private TextView ch5MeatType,ch5CookType,ch5Clock,ch5DesiredLow,ch5DesiredTemp,ch5Temp;
    private LinearLayout ch5MeatLayout,ch5Layout2;
    private RelativeLayout ch6Layout;
    private ImageView ch6TempIcon,ch6ClockIcon,ch6Flag,ch6DesiredLowFlag,alarmIcon5;
    private TextView ch6MeatType,ch6CookType,ch6Clock,ch6DesiredLow,ch6DesiredTemp,ch6Temp;
    private LinearLayout alarmLayout,ch6Layout2;

    private RelativeLayout deviceInfoLayout;
    private View timeLeftView;
    private BbqThermometer thermometer;
    /**
     * Rebuilt on every refreshChannelLayers call. Index i mirrors alarmActive(i + 1).
     */
    private boolean[] alarmFlags;

    private LinearLayout bleOpenHintLayout,disconnectedLayout;
    private ProbeStore adapterB;
    private RelativeLayout batteryLayout;

    /**
     * All six start true, so before any change every channel is sent as true to the graph and
     * every channel layout is raised.
     */
    private boolean alarmActive1=true,
            alarmActive2=true,alarmActive3=true,alarmActive4=true,alarmActive5=true,alarmActive6=true;
    private void initViews() {
        deviceInfoLayout=(RelativeLayout)findViewById(R.id.rl_device_info);
        batteryIcon=(ImageView)findViewById(R.id.iv_batery);
        batteryText=(TextView)findViewById(R.id.batery_text);
        refreshText = (TextView) findViewById(R.id.tv_top_set);
        connectText = (TextView) findViewById(R.id.top_quxian);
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
        ch1TempRow=(LinearLayout)findViewById(R.id.ch1_rl_temp);
        ch1DesiredLowFlag=(ImageView)findViewById(R.id.ch1_des_low_flag);
        ch2Layout=(RelativeLayout)findViewById(R.id.ch2);
        bottomLayout=(LinearLayout)findViewById(R.id.ch2_ll_meat);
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
        ch4Layout2=(RelativeLayout)findViewById(R.id.ch4);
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
        ch4Layout=(LinearLayout)findViewById(R.id.ch4_rl_temp);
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
        alarmLayout=(LinearLayout)findViewById(R.id.ch6_ll_meat);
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

        // The view is inflated with channelContainer only for its layout params and is not
        // attached. It has to be added to a parent elsewhere before it shows.
        timeLeftView = LayoutInflater.from(this).inflate(R.layout.view_time_left, channelContainer, false);
        // These two are looked up on timeLeftView itself. The activity's findViewById cannot reach
        // them while the view is unattached.
        elapsedTimeText= (TextView)timeLeftView.findViewById(R.id.tvLeftTime);
        textDeviceName =(TextView)timeLeftView.findViewById(R.id.tvTotalTime);
        // The cover ids are offset from the field numbers: ch1Cover is channel 1, and alarmIcon1
        // to alarmIcon5 are channels 2 to 6.
        ch1Cover =(ImageView)findViewById(R.id.ch1_fugai);
        alarmIcon1 =(ImageView)findViewById(R.id.ch2_fugai);
        alarmIcon2 =(ImageView)findViewById(R.id.ch3_fugai);
        alarmIcon3 =(ImageView)findViewById(R.id.ch4_fugai);
        alarmIcon4 =(ImageView)findViewById(R.id.ch5_fugai);
        alarmIcon5 =(ImageView)findViewById(R.id.ch6_fugai);
        // The order must stay ch1 to ch6 so the list index matches the alarmFlags index.
        array.add(ch1Layout);
        array.add(ch2Layout);
        array.add(ch3Layout);
        // For channel 4 the root RelativeLayout is ch4Layout2. ch4Layout is the ch4_rl_temp row.
        array.add(ch4Layout2);
        array.add(ch5Layout);
        array.add(ch6Layout);
        batteryLayout=(RelativeLayout)findViewById(R.id.rlBattery);
        layoutCh1=(RelativeLayout)findViewById(R.id.rlSignal);
        disconnectedLayout=(LinearLayout)findViewById(R.id.llNoConnection);
        // The battery icon starts with no drawable, so no level is shown until one is set.
        batteryIcon.setImageDrawable(null);
    }
    /**
     * Sends the current per-channel flags to the graph, then reorders the channel layouts. A fresh
     * array is built each time, so an array already sent is never written to again by this method.
     */
    private void refreshChannelLayers() {
        alarmFlags=new boolean[6];
        alarmFlags[0]= alarmActive1;
        alarmFlags[1]= alarmActive2;
        alarmFlags[2]= alarmActive3;
        alarmFlags[3]= alarmActive4;
        alarmFlags[4]= alarmActive5;
        alarmFlags[5]= alarmActive6;
        // tell the graph which channels are shown
        Intent intent = new Intent("com.example.bbqtemperature.GRAPH_US");
        intent.putExtra("INTENT_GRAPH", alarmFlags);
        sendBroadcast(intent);
        // refreshLayout runs before the reordering below. Each bringToFront moves that layout to
        // the end of its parent's child list. Because the calls go ch1 to ch6, the true channels
        // end after the false ones in ascending order, with ch6 last. Changing the call order
        // changes the final order.
        refreshLayout();
        if (alarmActive1) {
            ch1Layout.bringToFront();
        }
        if (alarmActive2) {
            ch2Layout.bringToFront();
        }
        if (alarmActive3) {
            ch3Layout.bringToFront();
        }
        if (alarmActive4) {
            ch4Layout2.bringToFront();
        }
        if (alarmActive5) {
            ch5Layout.bringToFront();
        }
        if (alarmActive6) {
            ch6Layout.bringToFront();
        }

    }
    /**
     * Appends a new entry to adapterB on every call, and repeat calls are not merged. It then
     * plays the alarm with that entry.
     */
    private void showDisconnected() {
        // thermometer is passed as the Context for the time format, so it must be non-null here.
        // The time follows that context's 12- or 24-hour setting. For example, at 14:05 it reads
        // "2:05 PM" with the 12-hour setting or "14:05" with the 24-hour one.
        ProbeSettings disconnectedProbe = new ProbeSettings(0, 0,
                getString(R.string.phone_disconnected), "", DateFormat.getTimeFormat(thermometer).format(new Date()), "", "");
        adapterB.add(disconnectedProbe);
        AlarmRingtone.play( disconnectedProbe,this, 0);
    }
}
