package common.ui.statusbar;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tints an activity's status bar. setTintEnabled(true) must come before setTintResource.
 */
public class StatusBarHelper {
    private Activity activity;
    private boolean tintEnabled;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setTintEnabled(boolean enabled) {
        tintEnabled = enabled;
    }

    /**
     * Takes a colour resource id, e.g. R.color.pair_bg.
     */
    public void setTintResource(int colorRes) {
        if (!tintEnabled) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
    }
}
