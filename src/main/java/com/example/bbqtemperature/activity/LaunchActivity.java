/*
 * Sends the app start to exactly one screen and then finishes, so it does not stay on the back
 * stack below that screen.
 */
package com.example.bbqtemperature.activity;

import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.example.bbqtemperature.service.BbqThermometer;

import app.chart.AppUtils;

/**
 * The launcher. Without a saved thermometer it opens pairing; otherwise the guide while show_guide
 * is not false, else the main screen (through CheckNotificationActivity when notifications are
 * off, as GuideActivity routes). It then finishes.
 */
public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairing comes first; show_guide and the notification setting are looked at only once an
        // address is saved.
        if (BbqThermometer.getInstance().hasNoAddress()) {
            AppUtils.startActivity(this, PairActivity.class);
        } else if (prefs.getBoolean("show_guide", true)) {
            AppUtils.startActivity(this, GuideActivity.class);
        } else {
            AppUtils.startActivity(this, NotificationManagerCompat.from(this).areNotificationsEnabled() ? BbqMainActivity.class : CheckNotificationActivity.class);
        }
        // Runs after startActivity; the chosen screen still opens because its intent has already
        // been sent.
        finish();
    }
}
