/*
 * Runs the "more" menu screen, which opens the alarm and device-info screens and builds a feedback
 * email. The feedback message carries firmware and app versions plus device details. A static
 * field exposes the live instance while it exists. The unit preference is read once on create.
 */
package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.chart.AppUtils;

import qlnet.com.grilleye.R;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no MoreActivity is alive.
     */
    public static MoreActivity instance = null;
    private boolean unitFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_more_grilleye);
        TextView tvPrivacyPolicy=findViewById(R.id.tvPrivacyPolicy);
        // LinkMovementMethod makes links inside the privacy policy text respond to taps.
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        this.bindClickListeners();
        this.loadUnitFlag();
    }

    /**
     * Only these four views get this listener here. The about, FAQ and info cases in onClick fire
     * only for views wired to it some other way.
     */
    private void bindClickListeners() {
        findViewById(R.id.more_back).setOnClickListener(this);
        findViewById(R.id.rl_to_alarm).setOnClickListener(this);
        findViewById(R.id.rl_to_device).setOnClickListener(this);
        findViewById(R.id.rl_to_feedback).setOnClickListener(this);
    }

    public void loadUnitFlag() {
        // A stored UNIT_FLAG wins. Without one, the default comes from isFahrenheitDefault.
        this.unitFlag = this.prefs.getBoolean("UNIT_FLAG", this.isFahrenheitDefault());
    }

    @Override
    public void onBackPressed() {
        finish();
        // Both back paths finish with the same right-in, left-out transition.
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.more_back:
                finish();
                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                break;
            case R.id.rl_to_about:
                AppUtils.openActivity(this, AboutActivity.class);
                break;
            case R.id.rl_to_alarm:
                intent = new Intent(MoreActivity.this, AlarmActivity.class);
                intent.putExtra("INTENT_DATA_KEY", false);
                this.startActivity(intent);
                break;
            case R.id.rl_to_device:
                intent = new Intent(MoreActivity.this, DeviceInfoActivity.class);
                this.startActivity(intent);
                break;
            case R.id.rl_to_faq:
                intent = new Intent(MoreActivity.this, FAQActivity.class);
                this.startActivity(intent);
                break;
            case R.id.rl_to_feedback:
                intent = new Intent(Intent.ACTION_SEND);
                // A stored pin_code starting with "001" selects a different recipient. A missing
                // pin defaults to "", so the string-resource address is used.
                if (prefs.getString("pin_code", "").startsWith("001"))
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@distributor.example"});
                else
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
                // The subject reads like "Firmware:V1.2, App:V…, brand, model, Android release". A
                // firmware version that was never stored shows as V0.0.
                intent.putExtra(Intent.EXTRA_SUBJECT, "Firmware:V" + prefs.getInt("mainVersions", 0) + "." + prefs.getInt("secondVersions", 0) + ", App:V" + AppUtils.getVersionName(this) + ", " + android.os.Build.BRAND + ", " + android.os.Build.MODEL + ", Android " + android.os.Build.VERSION.RELEASE);
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.ui_email_text));
                // The message/rfc822 type, with a chooser, offers apps that handle email messages.
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, getString(R.string.ui_email_select_mail_client)));
                break;
            case R.id.rl_to_info:
                intent = new Intent(MoreActivity.this, AboutActivity.class);
                this.startActivity(intent);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so no caller reaches a screen that is being torn down.
        instance = null;
        super.onDestroy();
    }
}
