/*
 * Runs a Bluetooth pairing wizard through four fragments: start, connect, wait and done. The
 * wizard is driven by taps on a bottom bar and by broadcasts from MyBbqBleService. goToStep swaps
 * the fragment and sets the state field, which decides what the next bar tap does: start, cancel
 * or continue. PairReceiver moves the wizard forward on the service's broadcasts, records whether
 * temperature data arrived and the last voltage, and shows or hides a Bluetooth-off overlay. The
 * service is started for the connect step and stopped on reset, on exit and on destroy, unless the
 * user continues past the done step.
 */
package com.example.bbqtemperature.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import app.chart.AppUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import com.example.bbqtemperature.fragment.FragmentPair1;
import com.example.bbqtemperature.fragment.FragmentPair2;
import com.example.bbqtemperature.fragment.FragmentPair3;
import com.example.bbqtemperature.fragment.PairDoneFragment;
import com.example.bbqtemperature.service.MyBbqBleService;

import qlnet.com.grilleye.R;

public class PairActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private PairReceiver stateReceiver;
    private RelativeLayout pairBottomLayout;
    private TextView cancelView;
    private TextView pairCountView;
    private LinearLayout bleOpenLayout;

    /**
     * One instance per step, reused each time goToStep shows that step.
     */
    private FragmentPair1 startFragment = new FragmentPair1();
    private FragmentPair2 connectFragment = new FragmentPair2();
    private FragmentPair3 waitTempFragment = new FragmentPair3();
    private PairDoneFragment doneFragment = new PairDoneFragment();

    /**
     * Set by the INTENT_GET_TEMP broadcast and cleared at step 0. When continuing, it decides
     * between the main screen and WaitTempActivity.
     */
    private boolean hasTempData = false;

    /**
     * Cleared only when continuing from the done step, so onDestroy leaves the BLE service running
     * for the next screen.
     */
    private boolean stopServiceOnDestroy = true;

    /**
     * Holds the last SERVICE_DIANYA value, or 950 when that broadcast lacks the extra. It is
     * forwarded as "dianya".
     */
    private short voltage = 0;

    class PairReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The -1 default matches neither case, so an intent with no state changes nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        bleOpenLayout.setVisibility(View.VISIBLE);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bleOpenLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } else if (action.equals("com.example.bbqtemperature.PAIR_WAIT")) {
                Log.i("TAG", "pair2 收到广播");
                // PAIR_WAIT moves to the waiting step, and SERVICE_PAIR_MIYAO below moves to the
                // done step.
                goToStep(2);
            } else if (action.equals("com.example.bbqtemperature.SERVICE_PAIR_MIYAO")) {
                Log.e("TAG", "pair3 广播接受器回调");
                goToStep(3);
            } else if (action.equals("INTENT_GET_TEMP")) {
                Log.e("PairActivity", "onReceive: INTENT_GET_TEMP");
                hasTempData = true;
            } else if (action.equals("com.example.bbqtemperature.SERVICE_DIANYA")) {
                voltage = intent.getShortExtra("INTENT_DIANYA", (short) 950);
            }

        }

    }

    /**
     * Indexed by step number: start, cancel, cancel, done.
     */
    private String[] statusTexts;

    /**
     * Steps 1 and 2 both map to state 1, and step 3 maps to state 2.
     */
    private int state = 0;  // state = 0初始状态 1点击之后 2确认后

    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLightStatusBar(true);

            //修改主题颜色
            SystemBarTintManager mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setTintResource(R.color.pair_bg);
        }

        statusTexts = new String[]{getString(R.string.start), getString(R.string.cancel), getString(R.string.cancel), getString(R.string.pair_done)};
        Log.e("TAG", "onCreate");
        fragmentManager = getFragmentManager();
        pairBottomLayout = (RelativeLayout) findViewById(R.id.pair_buttom);
        cancelView = (TextView) findViewById(R.id.butoom_cancel);
        pairCountView = (TextView) findViewById(R.id.pair_bcount);
        bleOpenLayout = (LinearLayout) findViewById(R.id.ble_open_pair);
        // Keeps the Bluetooth-off overlay drawn above the fragment container.
        bleOpenLayout.bringToFront();

        // The adapter must be set up before goToStep and the click handlers use it. goToStep(0)
        // also stops any service left running.
        checkBluetoothSupport();

        setClickListeners();
        goToStep(0);
        registerStateReceiver();

        // Step 1 repeats this check and will not proceed while location is off.
        if (!isLocationEnabled())
            showLocationDialog();
    }

    @SuppressLint("NewApi")
    private void checkBluetoothSupport() {
        // Only a message is shown here. Whether anything proceeds depends on the adapter null
        // check below.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            AppUtils.showMessage(this, getString(R.string.your_phone_dont_support_ble));
        }

        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // With no adapter, the field stays null, and showFragment and the overlay click then do
        // nothing.
        if (bluetoothAdapter == null) {
            AppUtils.showMessage(this, getString(R.string.your_phone_dont_support_ble));
        } else {
            promptIfBluetoothOff();
        }
    }


    /**
     * Registered once in onCreate and unregistered in onDestroy, which keeps the pair balanced.
     */
    private void registerStateReceiver() {
        Log.e("TAG", "Fragment 可见时执行");
        stateReceiver = new PairReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.bbqtemperature.PAIR_WAIT");
        filter.addAction("com.example.bbqtemperature.SERVICE_PAIR_MIYAO");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("INTENT_GET_TEMP");
        filter.addAction("com.example.bbqtemperature.SERVICE_DIANYA");
        this.registerReceiver(stateReceiver, filter);
    }

    private void setClickListeners() {
        pairBottomLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (state) {
                    case 0:
                        goToStep(1);
                        break;
                    case 1:
                        // 重置一系列的内容
                        SharedPreferences preferences = getSharedPreferences("SHAR_DATA_BBQ_120", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("MIYAO", -1);
                        editor.putString("MOREN_STR", "NO_ADDRESS");
                        editor.apply();
                        goToStep(0);
                        break;
                    case 2:
                        // start
                        stopServiceOnDestroy = false;
                        Log.i("PairActivity", "onClick: flagHaveTempData: " + hasTempData);
                        if (hasTempData) {
                            Intent intentToAct;
                            // With notifications disabled, CheckNotificationActivity is shown
                            // first instead of the main screen.
                            if (NotificationManagerCompat.from(PairActivity.this).areNotificationsEnabled()) {
                                intentToAct = new Intent(PairActivity.this, BbqMainActivity.class);
                            } else {
                                intentToAct = new Intent(PairActivity.this, CheckNotificationActivity.class);
                            }
                            intentToAct.putExtra("IS_CHUAN_CON", false);
                            intentToAct.putExtra("dianya", voltage);
                            startActivity(intentToAct);
                            fragmentManager.beginTransaction().detach(doneFragment).commitAllowingStateLoss();
                        } else {
                            startActivity(new Intent(PairActivity.this, WaitTempActivity.class));
                        }
                        finish();
                        break;
                }
            }
        });
        bleOpenLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bluetoothAdapter != null) {
                    Log.e("TAG", "为什么不调用");
                    requestEnableBluetooth();
                }
            }
        });
    }

    /**
     * Shows the fragment and starts MyBbqBleService with isExactMatch false only when the adapter
     * exists and is on. Otherwise it shows a message and restores the start label.
     */
    public void showFragment(Fragment fragment) {
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                state = 0;
                fragmentManager.beginTransaction().replace(R.id.container, fragment)
                        .commitAllowingStateLoss();

                pairBottomLayout.setVisibility(View.VISIBLE);

                Intent intent = new Intent(PairActivity.this, MyBbqBleService.class);
                intent.putExtra("isExactMatch", false);
                startService(intent);
                Log.e("", "startEnable start service");
            } else {
                AppUtils.showMessage(PairActivity.this, getString(R.string.please_turn_on_bluetooth));
                cancelView.setText(statusTexts[0]);
            }
        }
    }

    /**
     * The parameter shadows the field, so this.state is what the bar's click handler reads.
     */
    public void goToStep(int state) {
        switch (state) {
            case 0:
                cancelView.setText(statusTexts[state]);
                hasTempData = false;
                fragmentManager.beginTransaction().replace(R.id.container, startFragment)
                        .commitAllowingStateLoss();
                // Stopping the service here means the next Start tap begins pairing with a fresh
                // service start.
                stopService(new Intent(PairActivity.this, MyBbqBleService.class));
                this.state = 0;
                break;
            case 1:
                if (!isLocationEnabled()) {
                    showLocationDialog();
                    // Returns without changing the label or the state, so the wizard stays on step
                    // 0.
                    return;
                }
                cancelView.setText(statusTexts[state]);
                showFragment(connectFragment);
                this.state = 1;
                break;
            case 2:
                cancelView.setText(statusTexts[state]);
                fragmentManager.beginTransaction().replace(R.id.container, waitTempFragment)
                        .commitAllowingStateLoss();
                this.state = 1;
                break;
            case 3:
                cancelView.setText(statusTexts[state]);
                pairCountView.setText("");
                fragmentManager.beginTransaction().replace(R.id.container, doneFragment)
                        .commitAllowingStateLoss();
                this.state = 2;
                break;

            default:
                cancelView.setText(statusTexts[state]);
                break;
        }

    }

    /**
     * 请求打开蓝牙
     */
    private void requestEnableBluetooth() {
        // Launched with startActivity, so no result is awaited. The overlay is hidden later by the
        // STATE_ON broadcast.
        if (!bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press, or any press more than 3000 ms after the last toast, only shows the
        // toast. lastBackPressTime starts at 0, so the first press always toasts. Presses at t and
        // t+2000 ms exit, while t+3500 ms toasts again.
        if (System.currentTimeMillis() - lastBackPressTime > 3000) {
            Toast.makeText(this, getResources().getString(R.string.main_exit), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            //退出程序
            stopService(new Intent(PairActivity.this, MyBbqBleService.class));
            super.onBackPressed();
        }
    }

    private void promptIfBluetoothOff() {
        // The overlay stays visible until a STATE_ON broadcast hides it.
        if (!bluetoothAdapter.isEnabled()) {
            requestEnableBluetooth();
            bleOpenLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        // Balances the registration done in onCreate.
        unregisterStateReceiver();

        // Skipped only after continuing from the done step.
        if (stopServiceOnDestroy)
            stopService(new Intent(PairActivity.this, MyBbqBleService.class));

        super.onDestroy();
    }

    private void unregisterStateReceiver() {
        this.unregisterReceiver(stateReceiver);
    }

}
