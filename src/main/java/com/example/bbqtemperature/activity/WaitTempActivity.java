/*
 * Waiting screen with a spinning progress image, kept up until a temperature broadcast arrives. It
 * then opens BbqMainActivity when notifications are enabled, or CheckNotificationActivity when
 * they are not, passing along the latest voltage, and closes itself. The voltage starts from the
 * launching intent and is updated by SERVICE_DIANYA broadcasts. Pressing back twice within 3
 * seconds stops MyBbqBleService and exits.
 */
package com.example.bbqtemperature.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.example.bbqtemperature.service.MyBbqBleService;

import qlnet.com.grilleye.R;

public class WaitTempActivity extends BaseActivity {
    private ImageView progressView;

    private TempReceiver tempReceiver;

    /**
     * Forwarded to the next screen as "dianya"; it is replaced by the intent value in onCreate and
     * by each voltage broadcast.
     */
    private Short voltage = (short) 0;

    private long lastBackTime = 0; // 上次返回键的时间

    /**
     * 监听返回
     */
    @Override
    public void onBackPressed() {
        // The first press shows a toast and records the time; a second press within 3000 ms stops
        // the service and exits. Presses at 0 and 2500 ms exit, while presses at 0 and 3500 ms
        // just show the toast again.
        if (System.currentTimeMillis() - lastBackTime > 3000) {
            Toast.makeText(WaitTempActivity.this, getResources().getString(R.string.main_exit),
                    Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        } else {
            stopService(new Intent(WaitTempActivity.this, MyBbqBleService.class));
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_temp);

        // Falls back to 0 when the launching intent carries no voltage.
        voltage = getIntent().getShortExtra("dianya", (short) 0);

        IntentFilter waitTempIntentFilter = new IntentFilter();
        tempReceiver = new TempReceiver();
        waitTempIntentFilter.addAction("INTENT_GET_TEMP");
        waitTempIntentFilter.addAction("com.example.bbqtemperature.SERVICE_DIANYA");
        // Registered before the views are set up and kept until onDestroy, so voltage updates are
        // caught for the whole wait.
        registerReceiver(tempReceiver, waitTempIntentFilter);

        Log.i("WaitTempActivity", "onCreate: init view");

        progressView = (ImageView) findViewById(R.id.iv_progress);

        // 加载动画
        Animation progressAnim = AnimationUtils.loadAnimation(this, R.anim.progress_xuanzhuan);
        Log.e("WaitTempActivity", "onCreate: ivCirclePro: "+progressView );
        Log.e("WaitTempActivity", "onCreate: animation: "+progressAnim);
        // 使用ImageView显示动画
        progressView.startAnimation(progressAnim);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(tempReceiver);
        super.onDestroy();
    }

    class TempReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The first temperature broadcast ends the wait; the next screen depends on whether
            // the app may post notifications.
            if (action.equals("INTENT_GET_TEMP")) {
                Intent tempIntent;

                if (NotificationManagerCompat.from(WaitTempActivity.this).areNotificationsEnabled()) {
                    tempIntent = new Intent(WaitTempActivity.this, BbqMainActivity.class);
                } else {
                    tempIntent = new Intent(WaitTempActivity.this, CheckNotificationActivity.class);
                }

                // Always false from this screen, together with the latest cached voltage.
                tempIntent.putExtra("IS_CHUAN_CON", false);
                tempIntent.putExtra("dianya", voltage);
                startActivity(tempIntent);
                finish();
            } else if (action.equals("com.example.bbqtemperature.SERVICE_DIANYA")) {
                // A voltage broadcast without the extra sets 950, not 0.
                voltage = intent.getShortExtra("INTENT_DIANYA", (short) 950);
            }
        }
    }
}
