/*
 * Screen for setting a countdown timer for one probe, fed by a MeatEntity from the launching
 * intent and returning that entity to the caller with result code 207. Two pickers (minutes 0–240,
 * seconds 0–59) cache their values in fields. Start sends {1, probe, seconds} to TimerService,
 * marks the entity as running and saves the note. Back cancels a running timer by sending {0,
 * probe} to the same service. A receiver registered in onCreate and unregistered in onDestroy
 * resets the screen when a finish broadcast carries this entity's index.
 */
package com.example.bbqtemperature.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.meat.MeatEntity;

import com.example.bbqtemperature.service.TimerService;

import qlnet.com.grilleye.R;

/**
 * 计时器类
 *
 */
public class TimeCountActivity extends BaseActivity {

    /**
     * Bound in findViews, which onCreate calls before initPickersAndListeners dereferences any of
     * them.
     */
    private TextView backButton, startButton, countText, titleText, finishButton;
    private NumberPicker minutePicker, secondPicker;
    private EditText noteInput;
    /**
     * Static and sized 241 so indices 0..240 line up with the minute picker's range. Each
     * initPickersAndListeners call refills it, and all instances share it.
     */
    private static String[] minuteLabels = new String[241]; //显示在控件上的对应分钟数
    private static String[] secondLabels = new String[60];//显示在控件上的对应秒数
    /**
     * Only the picker listeners change these, so they stay 0 until the user moves a picker;
     * starting with untouched pickers sends nothing to the service.
     */
    private int selectedMinutes;
    private int selectedSeconds;
    /**
     * Derived on start as minutes * 60 + seconds; for example 3 min 25 s gives 205.
     */
    private int totalSeconds;
    /**
     * Overwritten in onCreate with the entity's index; it tags both service commands and picks the
     * probe-specific broadcast action.
     */
    private int probeNumber = -1; //传上级intent传过来的探针标识
    /**
     * Entity received from the caller; start, back and the receiver all mutate it, and the mutated
     * object is what goes back in the result intent.
     */
    private MeatEntity timer;
    private CountdownReceiver countdownReceiver;

    /**
     * Keeps the note at 200 characters. Once the text passes 200, the characters over the limit
     * are removed from just before the cursor, the text is set again and the cursor is put back.
     */
    private TextWatcher noteWatcher = new TextWatcher() {
        private CharSequence previousText; //备份改变之前的输入字符
        private int selStart;
        private int selEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Selection is read after the edit, so it marks the end of the text just inserted.
            selStart = noteInput.getSelectionStart();
            selEnd = noteInput.getSelectionEnd();

            if (s.length() > 200) {
                // Moves back from the cursor by the overflow. For example, with length 205 and the
                // cursor at 150 this gives 145, and deleting 145..150 drops the five newest
                // characters.
                int tempSelection = selStart - (s.length() - 200);
                s.delete(tempSelection, selEnd);
                // setText fires this watcher again; the text is then 200 long, so that pass only
                // refreshes the counter.
                noteInput.setText(s);
                noteInput.setSelection(tempSelection);
            }

            // Shows used length against the limit, e.g. "37/200".
            countText.setText(s.length() + "/200");
        }
    };

    /**
     * 初始化选择器和按钮监听
     */
    private void initPickersAndListeners() {
        // 生成分钟和秒的显示文本
        for (int i = 0; i < 241; i++) {
            // Zero-pads single digits so 7 reads "07", while 12 and 240 stay as they are.
            if (i < 10) {
                minuteLabels[i] = "0" + i;
            } else {
                minuteLabels[i] = "" + i;
            }
        }

        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                secondLabels[i] = "0" + i;
            } else {
                secondLabels[i] = "" + i;
            }
        }

        // 初始化分钟选择器
        minutePicker.setMaxValue(240);
        // NumberPicker requires the displayed-values array to cover max - min + 1 entries, which
        // is why minuteLabels holds 241 strings for 0..240.
        minutePicker.setMinValue(0);
        // 显示选择条上的
        minutePicker.setDisplayedValues(minuteLabels);
        // 设置分钟选择器的数值变化监听器
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedMinutes = newVal;
            }
        });

        // Same setup for seconds: 60 padded labels for 0..59.
        secondPicker.setMaxValue(59);
        secondPicker.setMinValue(0);
        secondPicker.setDisplayedValues(secondLabels);
        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedSeconds = newVal;
            }
        });

        // 点击开始，返回
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 开始计时时候重传
                if (selectedMinutes != 0 || selectedSeconds != 0) {
                    totalSeconds = selectedMinutes * 60 + selectedSeconds;
                    // Start command layout: a 1, then the probe index, then the total seconds; the
                    // cancel command in the back handler sends only 0 and the probe index.
                    int[] datas = new int[]{1, probeNumber, totalSeconds};
                    // The same seconds go into both alarmTemp and reservedIndex. setFinished(true)
                    // is the flag the back handler tests and the receiver clears to tell that a
                    // countdown is running.
                    timer.setAlarmTemp(totalSeconds);
                    timer.setReservedIndex(totalSeconds);
                    timer.setFinished(true);
                    Intent service = new Intent(TimeCountActivity.this, TimerService.class);
                    service.putExtra("INTENT_DATA_KEY", datas);
                    startService(service);
                }

                //将备忘添加保存
                if (!TextUtils.isEmpty(noteInput.getText().toString())) {
                    timer.setComment(noteInput.getText().toString());
                } else {
                    timer.setComment("");
                }

                // Result code 207 carries the updated entity; true tells the caller to show the
                // timer text.
                Intent intent = new Intent(TimeCountActivity.this, BbqMainActivity.class);
                intent.putExtra("INTENT_DATA_TIME", timer);
                intent.putExtra("INTENT_HAS_TIME", true);//回传以设置计时器对应文本内容
                setResult(207, intent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消备忘清空存储值
                timer.setComment("");

                // Only a running timer is cancelled; otherwise back just returns the entity with
                // the note cleared.
                if (timer.isFinished()) {
                    //取消定时器
                    int[] datas = new int[]{0, probeNumber};

                    //取消计时器后，将界面的定时值置0
                    minutePicker.setValue(0);
                    secondPicker.setValue(0);
                    selectedMinutes = 0;
                    selectedSeconds = 0;
                    timer.setFinished(false);
                    Intent service = new Intent(TimeCountActivity.this, TimerService.class);
                    service.putExtra("INTENT_DATA_KEY", datas);
                    startService(service);
                }

                // Returns with INTENT_HAS_TIME false so the caller drops the timer text.
                Intent intent = new Intent(TimeCountActivity.this, BbqMainActivity.class);
                intent.putExtra("INTENT_DATA_TIME", timer);
                intent.putExtra("INTENT_HAS_TIME", false);//回传以设置计时器对应文本内容
                setResult(207, intent);
                finish();
            }
        });

        // Press feedback: grey on ACTION_DOWN, white on ACTION_UP. Returning false leaves the
        // event unconsumed, so the click listener still runs.
        startButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((TextView) v).setTextColor(Color.rgb(190, 190, 190));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((TextView) v).setTextColor(Color.rgb(255, 255, 255));
                } else {
                    return false;
                }
                return false;
            }
        });

        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((TextView) v).setTextColor(Color.rgb(190, 190, 190));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((TextView) v).setTextColor(Color.rgb(255, 255, 255));
                } else {
                    return false;
                }
                return false;
            }
        });
        // Attached here, so the saved note that onCreate restores afterwards passes through the
        // watcher and sets the counter.
        noteInput.addTextChangedListener(noteWatcher);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setResult, so the caller gets the platform default result
                // (RESULT_CANCELED with no data) and the entity's changes are not returned.
                finish();
            }
        });
        finishButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((TextView) v).setTextColor(Color.rgb(190, 190, 190));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((TextView) v).setTextColor(Color.rgb(255, 255, 255));
                } else {
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * 实例化页面控件
     */
    private void findViews() {
        finishButton = (TextView) findViewById(R.id.time_finish);
        minutePicker = (NumberPicker) findViewById(R.id.pv_minute);
        secondPicker = (NumberPicker) findViewById(R.id.pv_second);
        backButton = (TextView) findViewById(R.id.time_count_back);
        noteInput = (EditText) findViewById(R.id.et_time_count);
        startButton = (TextView) findViewById(R.id.time_start);
        countText = (TextView) findViewById(R.id.textCounts);
        titleText = (TextView) findViewById(R.id.time_count_title);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_count);

        // getIndex is called on this straight away, so launching without the extra throws a
        // NullPointerException.
        timer = (MeatEntity) getIntent().getSerializableExtra("INTENT_DATA_KEY");

        probeNumber = timer.getIndex();

        // findViews must run before initPickersAndListeners, which uses every view.
        findViews();
        // Must follow findViews, since it dereferences every view field.
        initPickersAndListeners();

        // Restores any earlier note; the watcher trims it to 200 characters and updates the
        // counter.
        if (timer.getComment() != null) {
            noteInput.setText(timer.getComment());
        }

        countdownReceiver = new CountdownReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN");
        filter.addAction("com.example.bbqtemperature.INTENT_TIME_FINISH");

//        根据探针 filter 添加过滤
        switch (probeNumber) {
            case 1:
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
                titleText.setText(getString(R.string.probe)+" 1");
                break;
            case 2:
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_2");
                titleText.setText(getString(R.string.probe)+" 2");
                break;
            case 3:
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_3");
                titleText.setText(getString(R.string.probe)+" 3");
                break;
            case 4:
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_4");
                titleText.setText(getString(R.string.probe)+" 4");
                break;
            case 5:
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_5");
                titleText.setText(getString(R.string.probe)+" 5");
                break;
            case 6:
                filter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_6");
                titleText.setText(getString(R.string.probe)+" 6");
                break;
            default:
                break;
        }

        // Registered for the activity's lifetime; the matching unregister is in onDestroy.
        registerReceiver(countdownReceiver, filter);
    }


    class CountdownReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.example.bbqtemperature.INTENT_TIME_FINISH")) {
                // Acts only when the broadcast's INTENT_DATA_ID (default 0) matches this entity's
                // index, so finishes for other probes leave the screen alone.
                if (intent.getIntExtra("INTENT_DATA_ID", 0) == timer.getIndex()) {
                    // Clears the same fields that starting set, zeroes the pickers and their
                    // cached values, and shows the start label again.
                    timer.setFinished(false);
                    timer.setReservedIndex(0);
                    minutePicker.setValue(0);
                    secondPicker.setValue(0);
                    selectedMinutes = 0;
                    selectedSeconds = 0;
                    // Shows the start label again after the countdown has ended.
                    startButton.setText(R.string.start);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(countdownReceiver);
        super.onDestroy();
    }
}
