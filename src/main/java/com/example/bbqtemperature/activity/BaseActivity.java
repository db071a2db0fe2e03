/*
 * Base activity that the screens extend. onCreate opens the shared preferences file and one editor
 * for it, and the field initializer takes the AlarmRecordStore when the object is built. The other
 * methods are helpers a screen calls on itself: dimming its window behind a popup, checking
 * whether a location provider is on and sending the user to location settings, and switching the
 * status bar icon colour.
 */
package com.example.bbqtemperature.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import app.alarm.AlarmRecordStore;

import qlnet.com.grilleye.R;

/**
 * Base of the app's screens: the shared preferences file, the per-probe sample records and the
 * window helpers the screens use.
 */
public class BaseActivity extends Activity {
    /**
     * The same file BbqThermometer and the services use. Assigned in onCreate, so subclasses read
     * it only after super.onCreate.
     */
    protected SharedPreferences prefs;
    /**
     * Created once in onCreate and reused by every write in the subclass; each write still needs
     * commit or apply to be stored.
     */
    protected SharedPreferences.Editor editor;
    /**
     * Timestamped samples per probe, channel 1 at index 0.
     */
    protected AlarmRecordStore recordStore = AlarmRecordStore.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * The default of UNIT_FLAG when none is stored (true is Fahrenheit). Same rule as
     * MyBbqBleService's own isFahrenheitDefault(), so the screens and the service agree.
     */
    public boolean isFahrenheitDefault() {
        // Returns false, so with no UNIT_FLAG stored the screens show Celsius.
        return false;
    }

    /**
     * 1 is fully opaque; lower values dim the screen behind a popup window.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // For example, 0.5 dims to half; only this activity's window changes.
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * BLE scanning finds nothing while location is off.
     */
    public boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts, so a device with only network location on passes.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * OK opens the system location settings; cancel only closes the dialog.
     */
    public void showLocationDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.location_needed)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen opens on top and nothing here reports back, so a
                        // caller checks isLocationEnabled again once it resumes.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * True gives dark status bar icons for a light background; below Android 6 nothing changes.
     */
    public void setLightStatusBar(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            // Reads the current flags and changes only the light-status-bar bit, so other system
            // UI flags stay as they are.
            int flags = decorView.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
