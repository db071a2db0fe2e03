/*
 * Application-wide state object reached through a static instance set in onCreate, which is null
 * until onCreate has run. It keeps the saved device address in a private preferences file, a
 * three-value mode (idle, active, paused), ready, vibrate and notify flags, and six per-channel
 * temperatures. onCreate opens the preferences before anything reads them, presets the six
 * temperatures and applies the saved language. The same language-code-to-locale mapping runs again
 * on every configuration change so a system change does not override the saved choice.
 */
package com.example.bbqtemperature.service;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class BbqThermometer extends Application {
    private static BbqThermometer instance;
    /**
     * Preferences and editor are created once in onCreate; the editor is reused for every write.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Always exactly six entries, created in onCreate.
     */
    private ArrayList<Integer> temperatures;
    /**
     * 0 idle, 1 active, 2 paused; setActive(false) returns to idle, not paused.
     */
    private int mode = 0;
    private boolean vibrateEnabled = true;
    private boolean ready = true;
    private boolean notifyEnabled;

    public static BbqThermometer getInstance() {
        return instance;
    }

    public String getAddress() {
        // Returns the saved address, or the "NO_ADDRESS" marker when none was stored.
        return this.prefs.getString("MOREN_STR", "NO_ADDRESS");
    }

    /**
     * set never grows the list, so index must be 0 to 5; any other index throws
     * IndexOutOfBoundsException.
     */
    public void setTemperature(int index, int degrees) {
        this.temperatures.set(index, degrees);
    }

    public void setAddress(String address) {
        // apply writes to disk asynchronously; getAddress sees the new value at once through the
        // same preferences object.
        this.prefsEditor.putString("MOREN_STR", address).apply();
    }

    public void setActive(boolean active) {
        this.mode = active ? 1 : 0;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isActive() {
        return this.mode == 1;
    }

    public boolean isIdle() {
        return this.mode == 0;
    }

    public boolean isPaused() {
        return this.mode == 2;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    /**
     * Code 0 follows the system locale but maps Dutch and Spanish to English; codes 1 to 8 force a
     * fixed locale, and unknown codes leave the configuration as it is. Example: code 0 on a
     * Spanish device gives English, while code 5 gives es_ES.
     */
    private void initLanguage() {
        Resources resources =getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        int localCode = prefs.getInt("language", 0);
        Log.i("BbqThermometer", "initLanguage: "+ localCode+", device language: " + Resources.getSystem().getConfiguration().locale.getDisplayLanguage());
        switch (localCode) {

            case 0:
                config.locale = Resources.getSystem().getConfiguration().locale;
                if(config.locale.getLanguage().equals("nl")
                        || config.locale.getLanguage().equals("es")){
                    config.locale = Locale.ENGLISH;
                }
                break;

            case 1:
                config.locale = Locale.ENGLISH;
                break;

            case 2:
                config.locale = Locale.GERMAN;
                break;

            case 3:
                config.locale = Locale.FRENCH;
                break;

            case 4:
                config.locale = Locale.ITALIAN;
                break;

            case 5:
                config.locale = new Locale("es", "ES");
                break;
            case 6:
                config.locale = new Locale("nl", "NL");
                break;
            case 7:
                config.locale = new Locale("sv", "SV");
                break;
            case 8:
                config.locale = new Locale("no", "NO");
                break;
            default:
                break;
        }
        // Pushes the changed locale into the application's Resources with the current display
        // metrics.
        resources.updateConfiguration(config, dm);
    }

    /**
     * True both when no address was ever saved and when the marker string itself was saved.
     */
    public boolean hasNoAddress() {
        return this.prefs.getString("MOREN_STR", "NO_ADDRESS").equals("NO_ADDRESS");
    }

    /**
     * The only way into the paused mode.
     */
    public void pause() {
        this.mode = 2;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int localCode = prefs.getInt("language", 0);
        Log.e("BbqThermometer", "onConfigurationChanged: localCode: "+ localCode);

        Context context = getBaseContext();
        Configuration configuration = context.getResources().getConfiguration();
        context = createConfigurationContext(configuration);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        switch (localCode) {

            case 0:
                getResources();
                configuration.locale = Resources.getSystem().getConfiguration().locale;
                if(configuration.locale.getLanguage().equals("nl")
                        || configuration.locale.getLanguage().equals("es")){
                    configuration.locale = Locale.ENGLISH;
                }
                break;

            case 1:
                configuration.locale = Locale.ENGLISH;
                break;

            case 2:
                configuration.locale = Locale.GERMAN;
                break;

            case 3:
                configuration.locale = Locale.FRENCH;
                break;

            case 4:
                configuration.locale = Locale.ITALIAN;
                break;

            case 5:
                configuration.locale = new Locale("es", "ES");
                break;
            case 6:
                configuration.locale = new Locale("nl", "NL");
                break;
            case 7:
                configuration.locale = new Locale("sv", "SV");
                break;
            case 8:
                configuration.locale = new Locale("no", "NO");
                break;
            default:
                configuration.locale = Locale.ENGLISH;
                break;
        }
        resources.updateConfiguration(configuration, dm);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("BbqThermometer", "onCreate: bbq");
        this.ready = true;
        instance = this;
        // PlayBellService reads its alarm, vibrate and sound settings from the same preferences
        // file.
        this.prefs = getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        // Every channel starts at 100.
        this.temperatures = new ArrayList<>(6);
        for (int i = 0; i < 6; i++) {
            this.temperatures.add(100);
        }
        // Must run after prefs is set, since it reads the saved language code.
        initLanguage();
    }
}
