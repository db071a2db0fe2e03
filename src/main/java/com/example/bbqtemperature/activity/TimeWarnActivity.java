/*
 * Dialog-style screen, sized to 75% of screen width and 65% of height, that stacks alarms
 * delivered as ProbeSettings and shows the newest. onCreate and each onNewIntent append an alarm
 * to alarmList and render it. A cancel broadcast removes the newest entry of a given type, and a
 * cancel-all broadcast closes the dialog. OK, back and the "more" area all cancel every alarm
 * through AlarmController; "more" also opens AlarmActivity. Per-channel color choices come from
 * shared preferences, so prefs must be set before findViews, and findViews must run before
 * showAlarm.
 */
package com.example.bbqtemperature.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.alarm.AlarmController;
import app.meat.ProbeSettings;

import java.util.ArrayList;

import qlnet.com.grilleye.R;

public class TimeWarnActivity extends Activity implements View.OnClickListener {

	/**
	 * Indexed by a saved channel color choice 0–5; channelBackgrounds uses the same index, so the
	 * two arrays must stay the same length and order.
	 */
	public static final int[] channelColors = new int[] { Color.parseColor("#ffd942"),
			Color.parseColor("#ff9b42"), Color.parseColor("#f94947"), Color.parseColor("#73b6ff"),
			Color.parseColor("#9be26b"), Color.parseColor("#ed7cce") };
	public static final int[] channelBackgrounds = new int[] { R.drawable.al_c1, R.drawable.al_c2,
			R.drawable.al_c3, R.drawable.al_c4, R.drawable.al_c5, R.drawable.al_c6 };

	/**
	 * Indexed by the alarm's getSize(): 0 disconnection, 1 temperature reached, 2 timer ended.
	 * This matches the order of alarmTypeNames built in onCreate.
	 */
	public static final int[] alarmTitleIcons = new int[] { R.drawable.disconnect_alarm_icon_title, R.drawable.temp_alarm_icon_title, R.drawable.time_alarm_icon_title };
	private TextView meatText, rareText, timeText, channelFlag, contentText, okButton, countText, hintText, warnTitleText;
	private RelativeLayout moreLayout;
	private ImageView iconView;
	private AlarmController alarmHelper;
	private CancelReceiver cancelReceiver; // 取消广播监听器
	// 警告框种类
	private String[] alarmTypeNames;
	/**
	 * Oldest first and newest last; the last entry is the one on screen.
	 */
	private ArrayList<ProbeSettings> alarmList; // 取消后可重现的警报列表
	private ProbeSettings currentAlarm; // 当前警告

    /**
     * These defaults are replaced in findViews by stored preferences, where -1 means no choice was
     * saved and showAlarm falls back to the channel's own index.
     */
    private int channelColor1 = 0, channelColor2 = 1, channelColor3 = 2,
            channelColor4 = 3, channelColor5 = 4, channelColor6 = 5;
    private SharedPreferences prefs;

	/**
	 * 更新数字
	 */
	private void updateCountBadge() {
		// Counts AlarmController's active alarms, not alarmList. The badge shows the others
		// besides the one on screen: 3 active shows "2", and 0 or 1 hides it.
		int count = alarmHelper.countActiveAlarms();
		if (count > 1) {
			countText.setVisibility(View.VISIBLE);
			countText.setText(String.valueOf(count - 1));
		} else {
			countText.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新移除
	 * 
	 * @param alarmType 警告类型
	 */
	private void removeAlarm(int alarmType) {
		// 列表中不止一个警报
		if (alarmList.size() != 1) {
			for (int i = alarmList.size() - 1; i >= 0; i--) {
				if (alarmList.get(i).getTotal() == alarmType) {
					alarmList.remove(i);
					// 移除的是最后一个时显示新的最后一个
					if (i == alarmList.size()) {
						showAlarm(alarmList.get(alarmList.size() - 1));
					} else {
						updateCountBadge();
					}
					return;
				}
			}
		} else {// 只剩一个警报
			if (alarmList.get(0).getTotal() == alarmType) {
				finish();
			}
		}
	}

	private void showAlarm(ProbeSettings entity) {
		updateCountBadge();
		// getSize() indexes both alarmTypeNames and alarmTitleIcons, so it must be 0, 1 or 2.
		warnTitleText.setText(alarmTypeNames[entity.getSize()]);
		// 根据警告类型改变view界面东西的显示
		if (entity.getSize() == 0) { // 断开连接时
			channelFlag.setVisibility(View.GONE);
			meatText.setVisibility(View.INVISIBLE);
			rareText.setVisibility(View.INVISIBLE);
			hintText.setVisibility(View.INVISIBLE);
			// 将时间赋值
			timeText.setText(entity.getUnit());
			iconView.setImageResource(alarmTitleIcons[0]);
			contentText.setText(R.string.phone_disconnected);
			return;
		}

		// Restored explicitly because an earlier disconnection alarm may have hidden them in this
		// same dialog.
		channelFlag.setVisibility(View.VISIBLE);
		meatText.setVisibility(View.VISIBLE);
		rareText.setVisibility(View.VISIBLE);
		hintText.setVisibility(View.VISIBLE);

        iconView.setImageResource(alarmTitleIcons[entity.getSize()]);
		channelFlag.setText(entity.getCount() + "");
		timeText.setText(entity.getUnit());
        // A null status means no preset; the preset text is shown and the second line is cleared.
        if (entity.getStatus() == null) {
            meatText.setText(R.string.main_no_preset);
            rareText.setText("");
        } else {
            meatText.setText(entity.getStatus() + "");
            rareText.setText(entity.getMode() + "");
        }
        // Channels 1–6 take the saved color index, or index channel - 1 when none is saved; any
        // other channel number keeps whatever style the flag already had.
        switch (entity.getCount()) {
            case 1:
                if (channelColor1 != -1) {
                    channelFlag.setBackgroundResource(channelBackgrounds[channelColor1]);
                    channelFlag.setTextColor(channelColors[channelColor1]);
                } else {
                    channelFlag.setBackgroundResource(channelBackgrounds[0]);
                    channelFlag.setTextColor(channelColors[0]);
                }
                break;
            case 2:
                if (channelColor2 != -1) {
                    channelFlag.setBackgroundResource(channelBackgrounds[channelColor2]);
                    channelFlag.setTextColor(channelColors[channelColor2]);
                } else {
                    channelFlag.setBackgroundResource(channelBackgrounds[1]);
                    channelFlag.setTextColor(channelColors[1]);
                }
                break;
            case 3:
                if (channelColor3 != -1) {
                    channelFlag.setBackgroundResource(channelBackgrounds[channelColor3]);
                    channelFlag.setTextColor(channelColors[channelColor3]);
                } else {
                    channelFlag.setBackgroundResource(channelBackgrounds[2]);
                    channelFlag.setTextColor(channelColors[2]);
                }
                break;
            case 4:
                if (channelColor4 != -1) {
                    channelFlag.setBackgroundResource(channelBackgrounds[channelColor4]);
                    channelFlag.setTextColor(channelColors[channelColor4]);
                } else {
                    channelFlag.setBackgroundResource(channelBackgrounds[3]);
                    channelFlag.setTextColor(channelColors[3]);
                }
                break;
            case 5:
                if (channelColor5 != -1) {
                    channelFlag.setBackgroundResource(channelBackgrounds[channelColor5]);
                    channelFlag.setTextColor(channelColors[channelColor5]);
                } else {
                    channelFlag.setBackgroundResource(channelBackgrounds[4]);
                    channelFlag.setTextColor(channelColors[4]);
                }
                break;
            case 6:
                if (channelColor6 != -1) {
                    channelFlag.setBackgroundResource(channelBackgrounds[channelColor6]);
                    channelFlag.setTextColor(channelColors[channelColor6]);
                } else {
                    channelFlag.setBackgroundResource(channelBackgrounds[5]);
                    channelFlag.setTextColor(channelColors[5]);
                }
                break;
        }

		contentText.setText(entity.getName());
		hintText.setText(entity.getNote());
	}

    private void findViews() {
        rareText = (TextView) this.findViewById(R.id.tv_al_rare);
        meatText = (TextView) this.findViewById(R.id.tv_al_meat);
        timeText = (TextView) this.findViewById(R.id.al_time_tv);
        iconView = (ImageView) this.findViewById(R.id.iv_al_flag);
        channelFlag = (TextView) this.findViewById(R.id.ch_al_flag);
        contentText = (TextView) this.findViewById(R.id.tv_al_content);
        okButton = (TextView) this.findViewById(R.id.al_ok);
        countText = (TextView) this.findViewById(R.id.al_count);
        moreLayout = (RelativeLayout) this.findViewById(R.id.al_more);
        hintText = (TextView) this.findViewById(R.id.tv_al_hint);
        warnTitleText = (TextView) this.findViewById(R.id.warn_title);

        // Reads prefs, so onCreate assigns prefs before calling this.
        channelColor1 = prefs.getInt("CH_COLOR_1", -1);
        channelColor2 = prefs.getInt("CH_COLOR_2", -1);
        channelColor3 = prefs.getInt("CH_COLOR_3", -1);
        channelColor4 = prefs.getInt("CH_COLOR_4", -1);
        channelColor5 = prefs.getInt("CH_COLOR_5", -1);
        channelColor6 = prefs.getInt("CH_COLOR_6", -1);
    }

    @Override
    public void onBackPressed() {
        // 设置取消警报
        alarmHelper.cancelAllAlarms();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // 设置取消警报
        alarmHelper.cancelAllAlarms();
        // OK and "more" both cancel all alarms and close the dialog; only "more" also opens
        // AlarmActivity.
        if (v.getId() == R.id.al_more) {
            startActivity(new Intent(TimeWarnActivity.this, AlarmActivity.class));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.time_warn_dialog);
        alarmTypeNames = new String[] { getString(R.string.alarm_disconnection_title),
                getString(R.string.alarm_temp_reached_title),
                getString(R.string.alarm_timer_ended_title) };
        alarmHelper = AlarmController.getInstance(this);
        prefs = getSharedPreferences("SHAR_DATA_BBQ_120", MODE_PRIVATE);
        // 获取页面传来的警报实体类
        currentAlarm = (ProbeSettings) getIntent().getSerializableExtra("INTENT_ALARM_ENTITY");
        alarmList = new ArrayList<>();
        alarmList.add(currentAlarm);
        findViews();
        showAlarm(currentAlarm);

        okButton.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

        // 获取页面属性
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = this.getResources().getDisplayMetrics();
        // For example, a 1080 x 1920 screen gives an 810 x 1248 window.
        lp.width = (int) (d.widthPixels * 0.75); // 宽度
        lp.height = (int) (d.heightPixels * 0.65); // 高度
        dialogWindow.setAttributes(lp);

        // 注册取消警报的广播监听器
        cancelReceiver = new CancelReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.bbqtemperature.CANCLE_ALARM");
        filter.addAction("com.example.bbqtemperature.CANCEL_ALL_ALARM");
        registerReceiver(cancelReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Each alarm delivered to the running dialog is pushed on top of the stack and shown in
        // place of the previous one.
        currentAlarm = (ProbeSettings) intent.getSerializableExtra("INTENT_ALARM_ENTITY");
        alarmList.add(currentAlarm);
        showAlarm(currentAlarm);
        super.onNewIntent(intent);
    }

	/**
	 * 取消广播监听器
	 *
	 */
	class CancelReceiver extends BroadcastReceiver {
		/**
		 * Remembers the type of the last cancel request; -1 until one arrives.
		 */
		private int lastAlarmType = -1;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.example.bbqtemperature.CANCLE_ALARM")) { // 当接收到是取消警报时
				// A missing type gives -1, which no entry matches, so nothing is removed unless an
				// alarm has that type.
				lastAlarmType = intent.getIntExtra("INTENT_ALARM_TYPE", -1);
				removeAlarm(lastAlarmType);
			} else if (action.equals("com.example.bbqtemperature.CANCEL_ALL_ALARM")) { // 当接收到是取消全部警报时
				finish();
			}
		}
	}
}
