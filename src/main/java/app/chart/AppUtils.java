/*
 * Small static helpers the screens share: a short toast, starting an activity by its class, and
 * reading the app's version name through the package manager.
 */
package app.chart;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class AppUtils {

    /**
     * Shown for Toast.LENGTH_SHORT; nothing is returned, so a caller cannot cancel the toast.
     */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the screen on top of the caller; the caller stays unless it finishes itself.
     */
    public static void openActivity(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }

    /**
     * Does exactly what openActivity does, because it only forwards to it.
     */
    public static void startActivity(Context context, Class<?> activityClass) {
        openActivity(context, activityClass);
    }

    /**
     * The manifest's versionName, or an empty string when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
