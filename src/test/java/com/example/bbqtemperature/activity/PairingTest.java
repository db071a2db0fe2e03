/*
 * Walks the pairing flow from the launcher through PairActivity's fragment steps, with a
 * ThermometerStandIn advertising at ADDRESS and MyBbqBleService started from the intent that step
 * 2 sends. Tests share tapStartAndAdvertise to get past the first advertisement, then check the
 * saved address and probe count, the wait and notification screens, a refused pairing, and
 * exact-id matching. step() reads the fragment in the container, and pump advances the main looper
 * in 100 ms slices with short real sleeps, so results from other threads land before the next
 * assertion.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.example.bbqtemperature.device.ThermometerStandIn;
import com.example.bbqtemperature.fragment.FragmentPair1;
import com.example.bbqtemperature.fragment.FragmentPair2;
import com.example.bbqtemperature.fragment.FragmentPair3;
import com.example.bbqtemperature.fragment.PairDoneFragment;
import com.example.bbqtemperature.service.MyBbqBleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    /**
     * Also the value the pairing is expected to save under MOREN_STR.
     */
    private static final String ADDRESS = "A4:C1:38:00:00:02";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE);
    private ThermometerStandIn thermometer;
    private PairActivity pair;

    @Before
    public void openTheLauncher() {
        // Turned on before the launcher is built; the launcher's next started activity is then
        // used as PairActivity's intent.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The second argument matches the PROBE_COUNT of 2 that the first test expects after
        // pairing.
        thermometer = new ThermometerStandIn(ADDRESS, 2);
        thermometer.setTemperatures(21.5, 64.0);
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        pair = Robolectric.buildActivity(PairActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    // Start on the bottom bar: step 1, the service it starts scans and hears the thermometer.
    private void tapStartAndAdvertise() {
        assertTrue(step() instanceof FragmentPair1);
        pair.findViewById(R.id.pair_buttom).performClick();
        pump(0);
        assertTrue(step() instanceof FragmentPair2);
        Intent scan = shadowOf(app).getNextStartedService();
        // Default true, so this asserts the extra is present and false; the exact-match test
        // starts the service without it.
        assertFalse(scan.getBooleanExtra("isExactMatch", true));
        // Robolectric does not run a started service by itself, so it is built from the captured
        // intent and started here so it can scan.
        Robolectric.buildService(MyBbqBleService.class, scan).create().startCommand(0, 1);
        thermometer.advertise();
        pump(0);
    }

    @Test
    public void launcherPairsTheThermometerAndOpensTheMainScreen() {
        tapStartAndAdvertise();
        assertTrue(step() instanceof PairDoneFragment);
        assertEquals(ADDRESS, prefs.getString("MOREN_STR", null));
        // The address and the PAIR_WAIT broadcast come as soon as PairDoneFragment shows;
        // PROBE_COUNT is checked only after 3.1 s more looper time.
        assertTrue(broadcast("com.example.bbqtemperature.PAIR_WAIT"));
        pump(3000);
        assertEquals(2, prefs.getInt("PROBE_COUNT", -1));

        pair.findViewById(R.id.pair_buttom).performClick();
        Intent next = shadowOf(pair).getNextStartedActivity();
        assertEquals(BbqMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pair.isFinishing());
        Robolectric.buildActivity(BbqMainActivity.class, next).setup();
    }

    @Test
    public void doneBeforeTheFirstReadingWaitsThenAsksForNotifications() {
        // With notifications off, CheckNotificationActivity keeps a dialog open rather than going
        // straight to the main screen.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        tapStartAndAdvertise();
        pair.findViewById(R.id.pair_buttom).performClick();
        Intent wait = shadowOf(pair).getNextStartedActivity();
        assertEquals(WaitTempActivity.class.getName(), wait.getComponent().getClassName());
        WaitTempActivity waiting = Robolectric.buildActivity(WaitTempActivity.class, wait).setup().get();

        // After 3.1 s of looper time WaitTempActivity has started the notification check.
        pump(3000);
        Intent check = shadowOf(waiting).getNextStartedActivity();
        assertEquals(CheckNotificationActivity.class.getName(), check.getComponent().getClassName());
        CheckNotificationActivity asking = Robolectric.buildActivity(CheckNotificationActivity.class, check).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        assertEquals(BbqMainActivity.class.getName(), shadowOf(asking).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationCheckWithNotificationsOnOpensTheMainScreen() {
        // Notifications are not switched off here, unlike the test above, and the check goes
        // straight to the main screen and finishes.
        Intent check = new Intent(app, CheckNotificationActivity.class).putExtra("IS_CHUAN_CON", false);
        CheckNotificationActivity asking = Robolectric.buildActivity(CheckNotificationActivity.class, check).setup().get();
        assertEquals(BbqMainActivity.class.getName(), shadowOf(asking).getNextStartedActivity().getComponent().getClassName());
        assertTrue(asking.isFinishing());
    }

    @Test
    public void notificationSettingsButtonOpensThisAppsNotificationSettings() {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Intent check = new Intent(app, CheckNotificationActivity.class).putExtra("IS_CHUAN_CON", false);
        CheckNotificationActivity asking = Robolectric.buildActivity(CheckNotificationActivity.class, check).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSettings).performClick();
        Intent settings = shadowOf(asking).getNextStartedActivity();
        // The settings intent carries this app's package, and the main screen is still started
        // after it.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals(BbqMainActivity.class.getName(), shadowOf(asking).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPairingSavesNoAddress() {
        // The thermometer refuses pairing, so after the wait the flow lands on FragmentPair3,
        // whose lower button reads Cancel, and nothing is written under MOREN_STR.
        thermometer.setRefusePairing(true);
        tapStartAndAdvertise();
        pump(3000);
        assertTrue(step() instanceof FragmentPair3);
        assertEquals(pair.getString(R.string.cancel), ((TextView) pair.findViewById(R.id.butoom_cancel)).getText().toString());
        assertEquals("NO_ADDRESS", prefs.getString("MOREN_STR", "NO_ADDRESS"));

        // The main button on FragmentPair3 returns to step 1.
        pair.findViewById(R.id.pair_buttom).performClick();
        pump(0);
        assertTrue(step() instanceof FragmentPair1);
    }

    // Started without isExactMatch, as the main screen starts it, the service pairs only the
    // thermometer whose advertised id is the saved name.
    @Test
    public void exactMatchPairsTheThermometerWithTheSavedId() {
        // 16909060 is 0x01020304 in decimal, the id advertised second below; the first advertised
        // id differs only in its last byte.
        prefs.edit().putString("bbq_name", "16909060").putInt("PROBE_COUNT", 2).commit();
        Robolectric.buildService(MyBbqBleService.class).create().startCommand(0, 1);
        thermometer.setId(0x01020305);
        thermometer.advertise();
        pump(0);
        // A non-matching advertisement leaves scan_have_data unset.
        assertFalse(prefs.getBoolean("scan_have_data", false));
        thermometer.setId(0x01020304);
        thermometer.advertise();
        pump(3000);
        assertTrue(prefs.getBoolean("scan_have_data", false));
        assertEquals(ADDRESS, prefs.getString("MOREN_STR", null));
    }

    private boolean broadcast(String action) {
        // True if any broadcast sent so far had the action, whatever its order.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private Fragment step() {
        return pair.getFragmentManager().findFragmentById(R.id.container);
    }

    private void pump(long millis) {
        // The loop is inclusive, so pump(0) idles 100 ms once and pump(3000) idles 31 times, 3.1 s
        // of looper time.
        for (long done = 0; done <= millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // A real 20 ms pause per slice lets work on other threads finish and post back to
                // the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
