/*
 * Shows and edits one probe's settings. It takes a MeatEntity from the launching intent and fills
 * the title, elapsed-time counter, timer text, temperature text and color swatch from it. When the
 * user leaves, it hands the possibly edited entity back with result code 213. Elapsed time starts
 * from the first recorded sample of this probe's group in recordStore, and a java.util.Timer adds
 * one second per tick, posting message 789 so the handler redraws the counter on the main thread.
 * Time and temperature edits go through TimeCountActivity and DesiredTempActivity, whose returned
 * entities replace proObj in onActivityResult, while a receiver registered in onCreate clears the
 * timer state when this probe's countdown finishes.
 */
package com.example.bbqtemperature.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chart.BleUuids;
import app.chart.DeviceUtils;
import app.meat.MeatEntity;
import app.meat.TimedSample;

import bbq.core.data.store.ProbeStore;

import com.example.bbqtemperature.service.BbqThermometer;
import com.example.bbqtemperature.service.TimerService;
import com.example.bbqtemperature.view.AliasNameDialog;
import com.example.bbqtemperature.view.ColorSelectDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import qlnet.com.grilleye.R;

public class ProbeActivity extends BaseActivity implements android.view.View.OnClickListener{
    private ImageView resetBtn, colorIndi;
    private TextView tvTitle, proBack, startTime, timeTV, tempTV;//start_time
    private RelativeLayout colorSet, timeSet, tempSet;
    /**
     * colorIndex comes from the entity's getMinutes() and proId from getIndex(); proId is 1-based,
     * since initViews reads group proId - 1.
     */
    private int colorIndex, proId;
    /**
     * Swatch drawables indexed by colorIndex 0..5; the color dialog's selection indexes this array
     * directly, so a value of 6 or more would throw ArrayIndexOutOfBoundsException.
     */
    private int[] colorBg = new int[]{R.drawable.pro1, R.drawable.pro2, R.drawable.pro3, R.drawable.pro4,
            R.drawable.pro5,R.drawable.pro6};
    private MeatEntity proObj;
    private List<TimedSample> timeRecords;
    private ColorSelectDialog colorDialog;
    private AliasNameDialog resetDialog;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs3;
    /**
     * Preference key for this probe's color, chosen from proId in initViews; it stays null for a
     * proId outside 1..6.
     */
    private String colorKey;
    private String logTag = ProbeActivity.class.getSimpleName();
    /**
     * Whole seconds since the probe's first recorded sample: the timer thread increments it,
     * onResume recomputes it and the reset dialog sets it to 0.
     */
    private int startedTime;  //开始时间
    private Timer startedTimer; //开始计时器

    /**
     * 计时转分秒
     */
    private String getTimeStr(int tms) {
        Log.i(logTag, "time: " + tms);
        // Splits seconds into minutes and seconds with prime marks and drops the minutes when they
        // are zero, so 125 gives 2′5″ and 45 gives 45″; seconds are not zero-padded.
        int min = tms / 60;
        int sec = tms % 60;
        StringBuilder sb = new StringBuilder();
        if (min > 0) {
            sb.append(min).append("′");
        }
        sb.append(sec).append("″");
        return sb.toString();
    }

    /**
     * 计时转时分秒
     */
    private String getTimeStr2(int tms){
        // Formats seconds as zero-padded HH:MM:SS, so 3725 gives hh 1, mm 2, ss 5 and the text
        // 01:02:05; hours above 99 simply widen the first field.
        int hh =  tms/3600;
        int mm = (tms % 3600) / 60;
        int ss = (tms % 3600) % 60;

        StringBuilder sb = new StringBuilder();
        sb.append( (hh<10 ? ("0"+hh):hh )  + ":" +
                (mm<10 ? ("0"+mm):mm) + ":" +
                (ss<10 ? ("0"+ss):ss) );
        return  sb.toString();
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, which is
     * the main thread, so messages sent from the timer thread are handled where views may be
     * touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 789 is handled, and it is the value the elapsed-time timer sends every
            // second.
            if ( msg.what == 789 ){
                //开始计时
                 startTime.setText(getTimeStr2(startedTime));
            }
        }
    };

    /**
     * 默认是以摄氏度温度
     */
    private boolean useFahrenheit = true;

    /**
     * 功能：初始化控件和探针信息
     */
    private void initViews() {
        //开始计时
        startTime = findViewById(R.id.probe_start_time);
        timeTV = findViewById(R.id.probe_time_text);
        tempTV = findViewById(R.id.probe_temp_text);
        resetBtn = findViewById(R.id.probe_reset);
        colorIndi = findViewById(R.id.probe_color_indi);
        tvTitle = findViewById(R.id.pro_tv_title);
        proBack = findViewById(R.id.pro_back);
        colorSet = findViewById(R.id.probe_color_set);
        timeSet = findViewById(R.id.probe_time_set);
        tempSet = findViewById(R.id.probe_temp_set);
        // All five clickable views route to onClick, which dispatches on the view id.
        colorSet.setOnClickListener(this);
        timeSet.setOnClickListener(this);
        tempSet.setOnClickListener(this);
        proBack.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        // The title is the probe label followed by its 1-based number.
        tvTitle.setText(getString(R.string.probe) + " " + proId);

        //开始计时
        timeRecords = recordStore.getGroups().get(proId - 1);
        // Groups are stored 0-based while proId starts at 1; with no samples yet, the counter
        // keeps its layout text and no timer is started.
        if (timeRecords.size() > 0) {
            //开始计时定时器
            startedTime = (int) (System.currentTimeMillis() - timeRecords.get(0).getTimestamp())/1000;
            Log.e(logTag, "chuTime: " + timeRecords.get(0).getTimestamp()/1000);
            // startedTime is whole seconds: a first sample 90,500 ms before now gives 90,
            // displayed as 00:01:30.
            startTime.setText(getTimeStr2(startedTime));

            // The first tick fires one second after scheduling and then every second. The task
            // runs on the Timer's own thread, so it only bumps the count and posts to the handler
            // instead of touching views; onDestroy cancels it.
            startedTimer = new Timer();
            startedTimer.schedule(new TimerTask() {
                public void run() {
                    startedTime++;
                    handler.sendEmptyMessage(789);
                }
            }, 1000, 1000);

        }

        // Timer text is filled only for a finished entity, formatted from getAlarmTemp() with
        // getTimeStr.
        if (proObj.isFinished()) {
            timeTV.setText(getTimeStr(proObj.getAlarmTemp()));
        }
        // Channel 2 shows a range from getTemperature() to getWeight(), and any other channel
        // shows getWeight() alone. Values pass through celsiusToFahrenheit when useFahrenheit is
        // set and are then rounded; for example, getWeight() 63.6 in Celsius mode shows 64°.
        if (proObj.isEnabled()) {
            if (useFahrenheit) {
                if (proObj.getChannel() != 2) {
                    tempTV.setText("" + Math.round(DeviceUtils.celsiusToFahrenheit(proObj.getWeight()))
                            + "\u00B0");
                } else {
                    tempTV.setText("" + Math.round(DeviceUtils.celsiusToFahrenheit(proObj.getTemperature()))
                            + "\u00B0~" + Math.round(DeviceUtils.celsiusToFahrenheit(proObj.getWeight()))
                            + "\u00B0");
                }
            } else {
                if (proObj.getChannel() != 2) {
                    tempTV.setText("" + Math.round(proObj.getWeight())
                            + "\u00B0");
                } else {
                    tempTV.setText("" + Math.round(proObj.getTemperature())
                            + "\u00B0~" + Math.round(proObj.getWeight())
                            + "\u00B0");
                }
            }
        }

        // Maps probes 1..6 to the preference key under which onClick saves the chosen color.
        switch (proId) {
            case 1:
                colorKey = "CH_COLOR_1";
                break;
            case 2:
                colorKey = "CH_COLOR_2";
                break;
            case 3:
                colorKey = "CH_COLOR_3";
                break;
            case 4:
                colorKey = "CH_COLOR_4";
                break;
            case 5:
                colorKey = "CH_COLOR_5";
                break;
            case 6:
                colorKey = "CH_COLOR_6";
                break;
        }


        // Matches colorBg[colorIndex]; an index outside 0..5 leaves the layout's image.
        switch (colorIndex) {
            case 0:
                colorIndi.setImageResource(R.drawable.pro1);
                break;
            case 1:
                colorIndi.setImageResource(R.drawable.pro2);
                break;
            case 2:
                colorIndi.setImageResource(R.drawable.pro3);
                break;
            case 3:
                colorIndi.setImageResource(R.drawable.pro4);
                break;
            case 4:
                colorIndi.setImageResource(R.drawable.pro5);
                break;
            case 5:
                colorIndi.setImageResource(R.drawable.pro6);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code pairs with one result code, and any other combination, including a
        // cancelled child, leaves proObj untouched. The pair 214/207 carries the timer edit under
        // INTENT_DATA_TIME.
        if (requestCode == 214 && resultCode == 207) {
            proObj = (MeatEntity) data.getSerializableExtra("INTENT_DATA_TIME");
            // An unfinished entity has no countdown, so the timer text is hidden rather than
            // cleared.
            if (!proObj.isFinished()) {
                timeTV.setVisibility(View.INVISIBLE);
            } else {
                Log.i("TAG", "pro_time_result");
                timeTV.setVisibility(View.VISIBLE);
                timeTV.setText(getTimeStr(proObj.getAlarmTemp()));
            }
        } else if (requestCode == 216 && resultCode == 206) {
            // The pair 216/206 carries the temperature edit. The reserved flag is raised on every
            // such return, and then the text is redrawn with the same rules as initViews.
            proObj = (MeatEntity) data.getSerializableExtra("INTENT_DATA_KEY");
            proObj.setReservedFlag(true);
            if (proObj.isEnabled()) {
                Log.i("TAG", "pro_temp_result");
                tempTV.setVisibility(View.VISIBLE);
                if (useFahrenheit) {
                    if (proObj.getChannel() != 2) {
                        tempTV.setText("" + Math.round(DeviceUtils.celsiusToFahrenheit(proObj.getWeight()))
                                + "\u00B0");
                    } else {
                        tempTV.setText("" + Math.round(DeviceUtils.celsiusToFahrenheit(proObj.getTemperature()))
                                + "\u00B0~" + Math.round(DeviceUtils.celsiusToFahrenheit(proObj.getWeight()))
                                + "\u00B0");
                    }
                } else {
                    if (proObj.getChannel() != 2) {
                        tempTV.setText("" + Math.round(proObj.getWeight())
                                + "\u00B0");
                    } else {
                        tempTV.setText("" + Math.round(proObj.getTemperature())
                                + "\u00B0~" + Math.round(proObj.getWeight())
                                + "\u00B0");
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity so the caller
        // receives the edited entity with code 213; the pro_back case in onClick does the same
        // through finish.
        Intent intent = new Intent(ProbeActivity.this, BbqMainActivity.class);
        intent.putExtra("INTENT_DATA_PROBE", proObj);
        setResult(213, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.probe_color_set:
                // The dialog opens on the current color, and only onConfirm applies the choice.
                colorDialog = new ColorSelectDialog(this, colorIndex);
                colorDialog.show();
                colorDialog.setColorSelectListener(new ColorSelectDialog.OnColorSelectListener() {
                    @Override
                    public void onConfirm() {
                        colorIndex = colorDialog.getSelectedColor();
                        // The color index goes into the entity's minutes field, which onCreate
                        // reads back as colorIndex.
                        proObj.setMinutes(colorIndex);

                        colorIndi.setImageResource(colorBg[colorIndex]);

						//数据分到不同的key值
                        prefsEditor.putInt(colorKey, colorIndex);
                        // commit writes the preference synchronously before the dialog closes.
                        prefsEditor.commit();
                        colorDialog.cancel();
                    }

                    @Override
                    public void onCancel() {
                        colorDialog.cancel();
                    }
                });
                break;
            case R.id.probe_time_set:
                intent = new Intent(ProbeActivity.this,
                        TimeCountActivity.class);
                intent.putExtra("INTENT_DATA_KEY", proObj);
                // Request code 214 is matched in onActivityResult together with result code 207.
                startActivityForResult(intent, 214);
                break;
            case R.id.probe_temp_set:
                intent = new Intent(ProbeActivity.this,
                        DesiredTempActivity.class);
                intent.putExtra("INTENT_DATA_KEY", proObj);
                // Request code 216 pairs with result code 206 in onActivityResult.
                startActivityForResult(intent, 216);
                break;
            case R.id.probe_reset:
                resetDialog = new AliasNameDialog(this);
                resetDialog.show();
                resetDialog.setListener(new AliasNameDialog.AliasNameListener() {
                    @Override
                    public void onOk() {
                        // TimerService receives {0, proId} under INTENT_DATA_KEY, naming this
                        // probe.
                        int[] cancelCommand = new int[]{0, proId};
                        Intent startSer = new Intent(ProbeActivity.this, TimerService.class);
                        startSer.putExtra("INTENT_DATA_KEY", cancelCommand);
                        startService(startSer);

                        // This clears the entity's countdown state here only; the caller sees it
                        // once the result is returned on leaving.
                        proObj.setFinished(false);
                        proObj.setAlarmTemp(0);
                        proObj.setComment("");
                        proObj.setReservedIndex(0);
                        timeTV.setText("");
                        resetDialog.cancel();

                        //新增开始时间
                        proObj.setLabel(BleUuids.timeFormat.format(new Date()));
                        startTime.setText("00:00:00");
                        // startedTime is zeroed, but a timer that is already running keeps
                        // ticking, so the counter continues from 00:00:00; if no timer was
                        // started, the text stays at 00:00:00.
                        startedTime = 0;
                        // Stored samples for this probe are cleared in both recordStore and
                        // ProbeStore.
                        recordStore.clearType(proId);
                        new ProbeStore(ProbeActivity.this).clearProbe(proId);
                    }

                    @Override
                    public void onCancel() {
                        resetDialog.cancel();
                    }
                });
                break;
            case R.id.pro_back:
                Intent intent2 = new Intent(ProbeActivity.this,
                        BbqMainActivity.class);
                intent2.putExtra("INTENT_DATA_PROBE", proObj);
                setResult(213, intent2);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_probe);
        BbqThermometer.getInstance();

        // prefs3 holds the per-probe colors, while prefs, read next, holds the unit flag.
        prefs3 = getSharedPreferences("SHAR_DATA_BBQ_120", MODE_PRIVATE);
        prefsEditor = prefs3.edit();

        // Without a saved UNIT_FLAG, the default comes from isFahrenheitDefault().
        useFahrenheit = prefs.getBoolean("UNIT_FLAG", isFahrenheitDefault());

        Intent intent = getIntent();
        proObj = (MeatEntity) intent.getSerializableExtra("INTENT_DATA_KEY");

        // proObj, colorIndex and proId must be set before initViews, which reads all three.
        colorIndex = proObj.getMinutes();
        // getIndex() gives the 1-based probe number used for the record group, the color key and
        // the per-probe broadcast action.
        proId = proObj.getIndex();

        initViews();


        // 注册Receivers
        timeFinishReceiver = new TimeFinishReceiver();
        // The filter takes the two shared actions plus the countdown action for this probe number;
        // only INTENT_TIME_FINISH changes anything in onReceive.
        IntentFilter intent_time = new IntentFilter();
        intent_time.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN");
        intent_time.addAction("com.example.bbqtemperature.INTENT_TIME_FINISH");
        switch (proId) {
            case 1:
                intent_time.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
                break;
            case 2:
                intent_time.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_2");
                break;
            case 3:
                intent_time.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_3");
                break;
            case 4:
                intent_time.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_4");
                break;
            case 5:
                intent_time.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_5");
                break;
            case 6:
                intent_time.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_6");
                break;
        }

        // The receiver is registered here and unregistered in onDestroy, so the pair stays
        // balanced over the activity's life.
        registerReceiver(timeFinishReceiver, intent_time);
    }

    private TimeFinishReceiver timeFinishReceiver;

    @Override
    protected void onDestroy() {
        unregisterReceiver(timeFinishReceiver);

        //关闭传感时间计时器
        if (startedTimer != null) {
            // Cancelling stops further ticks from posting to the handler after the views are gone.
            startedTimer.cancel();
            startedTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Recomputes elapsed seconds from the clock on each return to the foreground so the
        // counter matches wall time after a pause, and uses zero when the probe's group has no
        // samples.
        ArrayList<TimedSample> lastRecords = recordStore.getGroups().get(proId - 1);
        if (lastRecords.size() > 0) {
            startedTime = (int) (System.currentTimeMillis() - timeRecords.get(0).getTimestamp())/1000;
        } else {
            startedTime = 0;
        }
        super.onResume();
    }

    class TimeFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only on the finish broadcast that carries this probe's number in
            // INTENT_DATA_ID; a missing id reads as 0, which matches no probe numbered from 1.
            if (action.equals("com.example.bbqtemperature.INTENT_TIME_FINISH")
                    && intent.getIntExtra("INTENT_DATA_ID", 0) == proObj.getIndex()) {
                // Turns the countdown off, sets the reserved index to 0 and hides the timer text,
                // matching the reset dialog's state.
                proObj.setFinished(false);
                proObj.setReservedIndex(0);
                timeTV.setVisibility(View.INVISIBLE);
            }
        }

    }

}
