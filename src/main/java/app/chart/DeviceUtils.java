/*
 * Stateless helpers for the alarm and chart code: Celsius and Fahrenheit conversion, big-endian
 * integer decoding, ringtone names, dp-to-pixel scaling, and checks and actions on foreground
 * state, keyguard and screen wake.
 */
package app.chart;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.PowerManager;
import android.util.TypedValue;

import bbq.core.data.store.ProbeStore;

import com.example.bbqtemperature.service.BbqThermometer;

import java.util.List;

public class DeviceUtils {
    private static BbqThermometer thermometer = BbqThermometer.getInstance();

    static {
        new ProbeStore(thermometer);
    }

    public static float celsiusToFahrenheit(float celsius) {
        // For example, 100 gives 212; the double result is narrowed to float.
        return (float) (celsius * 1.8 + 32);
    }

    /**
     * Reads four bytes starting at offset, most significant first: {0x00,0x00,0x01,0x02} gives
     * 258. A first byte of 0x80 or more yields a negative int, so four 0xFF bytes give -1. offset
     * plus 3 must be inside the array.
     */
    public static int readIntBigEndian(byte[] buffer, int offset) {
        int word = 0;
        for (int i = 0; i < 4; i ++) {
            word += (buffer[offset + i] & 0xFF) << ((3 - i) * 8);
        }
        return word;
    }

    /**
     * Ids 1 to 4 map to names; any other id, including 0, gives "None".
     */
    public static String ringtoneName(int soundId) {
        switch (soundId)
        {
            case 1:
                return "Ringtone1";
            case 2:
                return "Ringtone2";
            case 3:
                return "Ringtone3";
            case 4:
                return "Ringtone4";
            default:
                return "None";
        }
    }

    /**
     * Finds this package's process and returns true when its importance is anything other than
     * foreground. Returns false when no matching process is listed.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager)BbqThermometer.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        String thisPackageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(thisPackageName)) {
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static float dpToPx(float dp){
        // Uses the system display metrics rather than an app context's; for example, 10 dp at a
        // density of 2.0 gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager mKeyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    public static float fahrenheitToCelsius(float fahrenheit) {
        // For example, 212 gives 100.
        return (float)((fahrenheit - 32) / 1.8);
    }

    /**
     * FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired.
     * The lock is released by itself after 10 minutes.
     */
    public static void acquireWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "Gank");
        wl.acquire(10 * 60 * 1000L);
    }
}
