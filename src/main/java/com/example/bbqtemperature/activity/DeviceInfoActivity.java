/*
 * Settings screen that loads each stored value into its view in onCreate and writes every change
 * straight back with commit. Switches go through onCheckedChanged and the minute buttons through
 * setAutoMinute. The ringtone row starts SelectAlarmSoundActivity, and onActivityResult stores the
 * chosen code. Where a broadcast follows, it is sent only after the commit.
 */
package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import app.chart.DeviceUtils;

import qlnet.com.grilleye.R;

/**
 * Device settings. Each change is stored under the key its reader uses; the unit, the repeat
 * interval and the thermometer's own alarm are also broadcast, so the main screen and
 * MyBbqBleService apply them at once. The other switches are read when the alarm next runs.
 */
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * onActivityResult checks this code to pick out the sound picker's result.
     */
    private static final int REQUEST_SOUND = 220;
    /**
     * Both readers default to 1: the main screen re-arms a snoozed alarm this many minutes later
     * (a negative delay throws) and MyBbqBleService sends it to the thermometer as seconds. Neither
     * sets an upper bound.
     */
    private static final int MIN_MINUTE = 1;

    private TextView minuteText, ringtoneText;
    /**
     * Holds the last saved AUTO_MINUTE so plus and minus step from it.
     */
    private int autoMinute;
    /**
     * The code shown in the ringtone row and passed to the picker as its starting choice.
     */
    private int soundCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        minuteText = findViewById(R.id.device_info_minute);
        ringtoneText = findViewById(R.id.device_info_ringtone);

        // The defaults are the ones the readers use when nothing is stored.
        bindSwitch(R.id.device_info_unit, prefs.getBoolean("UNIT_FLAG", isFahrenheitDefault()));
        bindSwitch(R.id.device_info_device_alarm, prefs.getBoolean("IS_DEVICE_ALARM", true));
        bindSwitch(R.id.device_info_alarm, prefs.getBoolean("IS_ALARM", true));
        bindSwitch(R.id.device_info_vib, prefs.getBoolean("IS_VIB", true));
        bindSwitch(R.id.device_info_discon_alarm, prefs.getBoolean("IS_DISCON_ALARM", true));

        autoMinute = prefs.getInt("AUTO_MINUTE", 1);
        minuteText.setText(String.valueOf(autoMinute));
        soundCode = prefs.getInt("sound_code", 1);
        ringtoneText.setText(DeviceUtils.ringtoneName(soundCode));
        ((TextView) findViewById(R.id.device_info_firmware)).setText("V" + prefs.getInt("mainVersions", 0)
                + "." + prefs.getInt("secondVersions", 0));

        findViewById(R.id.device_info_back).setOnClickListener(this);
        findViewById(R.id.device_info_minute_minus).setOnClickListener(this);
        findViewById(R.id.device_info_minute_plus).setOnClickListener(this);
        findViewById(R.id.device_info_ringtone_row).setOnClickListener(this);
    }

    /** The listener is set after the stored state, so only the user's changes are saved. */
    private void bindSwitch(int id, boolean checked) {
        Switch view = findViewById(id);
        view.setChecked(checked);
        view.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.device_info_unit:
                // true is °F. The main screen converts its history on each broadcast, so it is
                // sent only when the unit really changes.
                editor.putBoolean("UNIT_FLAG", isChecked).commit();
                // commit writes synchronously before the broadcast goes out, so a receiver that
                // reads UNIT_FLAG gets the new value.
                sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_SETUNIT"));
                break;
            case R.id.device_info_device_alarm:
                editor.putBoolean("IS_DEVICE_ALARM", isChecked).commit();
                // Same order as the unit case: commit first, then broadcast.
                sendBroadcast(new Intent("com.example.bbqtemperature.action_device_alarm"));
                break;
            case R.id.device_info_alarm:
                editor.putBoolean("IS_ALARM", isChecked).commit();
                break;
            case R.id.device_info_vib:
                editor.putBoolean("IS_VIB", isChecked).commit();
                break;
            case R.id.device_info_discon_alarm:
                editor.putBoolean("IS_DISCON_ALARM", isChecked).commit();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_info_back:
                finish();
                break;
            case R.id.device_info_minute_minus:
                // For example, at 1 minus gives 0, which setAutoMinute rejects, so the value stays
                // 1; plus has no upper limit here.
                setAutoMinute(autoMinute - 1);
                break;
            case R.id.device_info_minute_plus:
                setAutoMinute(autoMinute + 1);
                break;
            case R.id.device_info_ringtone_row:
                Intent intent = new Intent(this, SelectAlarmSoundActivity.class);
                intent.putExtra("sound_code", soundCode);
                // The current code goes along so the picker can start on it; the answer comes back
                // in onActivityResult under REQUEST_SOUND.
                startActivityForResult(intent, REQUEST_SOUND);
                break;
        }
    }

    private void setAutoMinute(int minute) {
        // A step below MIN_MINUTE is dropped without saving or broadcasting, so this screen never
        // stores less than 1.
        if (minute < MIN_MINUTE) {
            return;
        }
        autoMinute = minute;
        minuteText.setText(String.valueOf(autoMinute));
        // Saved before the broadcast so listeners read the new minute.
        editor.putInt("AUTO_MINUTE", autoMinute).commit();
        sendBroadcast(new Intent("com.example.bbqtemperature.LENG_QUE"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SOUND && resultCode == RESULT_OK) {
            // If the result carries no sound_code, the current code is kept and saved again.
            soundCode = data.getIntExtra("sound_code", soundCode);
            editor.putInt("sound_code", soundCode).commit();
            ringtoneText.setText(DeviceUtils.ringtoneName(soundCode));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
