/*
 * Gates the way into BbqMainActivity on whether the app may post notifications. When they are
 * enabled, it forwards at once and finishes. Otherwise it shows a dialog with two choices: open
 * the main screen together with the notification settings, or just continue. Every path passes the
 * "dianya" short (default 0) and "IS_CHUAN_CON" boolean (default true) on unchanged, then
 * finishes.
 */
package com.example.bbqtemperature.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import qlnet.com.grilleye.R;

public class CheckNotificationActivity extends BaseActivity implements View.OnClickListener {

    private Dialog dialog;
    private short voltage = 0;
    private boolean isChuanCon = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_notification);
        Intent launchIntent = getIntent();
        voltage = launchIntent.getShortExtra("dianya", (short) 0);
        isChuanCon = launchIntent.getBooleanExtra("IS_CHUAN_CON", true);
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            showNotificationDialog();
        } else {
            Intent intent = new Intent(this, BbqMainActivity.class);
            intent.putExtra("dianya", voltage);
            intent.putExtra("IS_CHUAN_CON", isChuanCon);
            startActivity(intent);
            finish();
        }
    }

    private void showNotificationDialog() {
        // The dialog ignores outside touches. Back on the dialog cancels it, and the cancel
        // listener then continues to the main screen as OK would.
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.layout_notification);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent intent = new Intent(CheckNotificationActivity.this, BbqMainActivity.class);
                intent.putExtra("dianya", voltage);
                intent.putExtra("IS_CHUAN_CON", isChuanCon);
                startActivity(intent);
                finish();
            }
        });
        dialog.findViewById(R.id.tvSettings).setOnClickListener(this);
        dialog.findViewById(R.id.tvOk).setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tvSettings:
                intent = new Intent(this, BbqMainActivity.class);
                intent.putExtra("dianya", voltage);
                intent.putExtra("IS_CHUAN_CON", isChuanCon);
                startActivity(intent);
                // The main screen is started first, then this app's notification settings open on
                // top of it; app_package and app_uid identify this app up to Android 7, the
                // package extra from Android 8.
                intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                break;
            case R.id.tvOk:
                intent = new Intent(this, BbqMainActivity.class);
                intent.putExtra("dianya", voltage);
                intent.putExtra("IS_CHUAN_CON", isChuanCon);
                break;
            // Clicks from any other view do nothing and leave the dialog open.
            default:
                return;
        }
        // For tvSettings this starts the settings screen; for tvOk it starts the main screen.
        startActivity(intent);
        dialog.dismiss();
        finish();
    }
}
