/*
 * Robolectric tests that drive the main screen, the desired-temperature screen and the add form by
 * clicks, then check the main screen's labels, the target broadcast that went out and what reached
 * the thermometer. Each test starts from a saved address, six probes, Bluetooth on and an active
 * BbqThermometer. The static helpers chain screens by hand: a tap records a started intent, next
 * builds that screen from it, and back hands a finished screen's result to its caller. So back
 * must follow a screen's last click before the caller's views are read. Targets are compared in
 * tenths of °C throughout.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bbqtemperature.PairedApp;
import com.example.bbqtemperature.service.BbqThermometer;

import bbq.core.data.store.ChannelManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class TargetTemperatureTest {

    /**
     * Robolectric builds a fresh application for each test, so preferences and the broadcast log
     * start empty every time.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pairedAndConnected() {
        // commit writes synchronously, so every screen built later in the test already reads the
        // saved address and the probe count.
        app.getSharedPreferences("SHAR_DATA_BBQ_120", 0).edit()
                .putString("MOREN_STR", "11:22:33:44:55:66").putInt("PROBE_COUNT", 6).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // As after the thermometer answered the pairing write.
        BbqThermometer.getInstance().setActive(true);
    }

    /** Taps the view on the main screen, runs the clicks on the target screen it opens and hands its result back. */
    static Activity choose(Activity main, int tap, int... clicks) {
        // The tap must start the desired screen; next takes the intent of that start from the main
        // screen's queue.
        main.findViewById(tap).performClick();
        Activity desired = next(main, DesiredTempActivity.class);
        for (int id : clicks) {
            click(desired, id);
        }
        // Without back, the main screen never receives the chosen preset and its labels keep their
        // old values.
        back(main, desired);
        // Returned even when still open, so a test can check that a refused choice kept the screen
        // up.
        return desired;
    }

    /** The screen that the caller started last, created and shown. */
    static <T extends Activity> T next(Activity caller, Class<T> type) {
        // getNextStartedActivity takes the intent off the caller's queue, so each start is used
        // once; setup runs the lifecycle up to resumed and visible.
        return Robolectric.buildActivity(type, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** Once the screen has finished, its result goes to the caller. */
    static void back(Activity caller, Activity screen) {
        if (screen.isFinishing()) {
            // receiveResult matches the screen's intent to the caller's startActivityForResult
            // request and calls its onActivityResult; a screen still open gives the caller
            // nothing.
            shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        // Idling runs what was posted to the main looper, such as label updates and broadcasts,
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of the screen, its list header or its latest popup. */
    static View find(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            // When the list has a header, adapter position 0 is the header view itself, so the
            // view found and clicked is the one on screen.
            view = ((ListView) activity.findViewById(R.id.swipe_listView)).getAdapter().getView(0, null, null).findViewById(id);
        }
        if (view == null) {
            // Last resort is the newest popup; with no popup shown this line throws, and a view
            // found nowhere comes back null for the caller to fail on.
            view = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
        }
        return view;
    }

    static void click(Activity activity, int id) {
        find(activity, id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    /** The footer's add, peak or range, and the form filled in; the form is returned after Done. */
    static Activity add(Activity desired, int kind, String name, String... values) {
        ListView list = desired.findViewById(R.id.swipe_listView);
        // The footer is the adapter's last position, headers included, so this clicks the footer
        // view itself; the kind id is then looked up through find.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        click(desired, kind);
        Activity form = next(desired, AddMeatActivity.class);
        ((EditText) form.findViewById(R.id.et_de_name)).setText(name);
        // A peak takes one temperature and any other kind takes low then high, so more values than
        // fields throw and fewer leave the rest empty.
        int[] fields = kind == R.id.rl_peak_check ? new int[]{R.id.et_de_temp} : new int[]{R.id.et_add_low, R.id.et_add_high};
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        click(form, R.id.adm_done);
        // The form's result goes back to the desired screen, which stays open for the test's next
        // click.
        back(desired, form);
        return form;
    }

    private Intent lastTarget() {
        // Broadcasts pile up over the whole test, so the search runs from the newest back; with no
        // target sent it gives null and the caller's assertion throws.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.example.bbqtemperature.SERVICE_TARGETTEMP".equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void presetAndRangeAreShownSentAndKeptAfterARestart() {
        PairedApp paired = new PairedApp(21.5, 22.0);
        Activity main = paired.start();
        ActivityController<BbqMainActivity> controller = paired.mainController;

        // Beef, doneness medium from the popup.
        choose(main, R.id.ch1_ll_meat, R.id.rl_set_1, R.id.tvMedium, R.id.tvSetPreset);
        assertEquals("63°", text(main, R.id.ch1_desired_temp));
        assertEquals("Beef", text(main, R.id.ch1_tv_meat_type));
        assertEquals("Medium", text(main, R.id.ch1_tv_cook_type));
        Intent target = lastTarget();
        // Channel 1 is id 0; the defaults 9 and 0 match no expected value, so a missing extra
        // fails. Medium beef at 63 °C goes out as 630 tenths, and a single target carries -3000 as
        // its low end, as the thermometer's {-3000, 630} below confirms.
        assertEquals(0, target.getByteExtra("INTENT_DATA_ID", (byte) 9));
        assertEquals(630, target.getShortExtra("INTENT_DATA_HINT", (short) 0));
        assertEquals(-3000, target.getShortExtra("INTENT_DATA_COUNT", (short) 0));

        // BBQ smoking, a range preset, on probe 2 from its temperature icon.
        choose(main, R.id.ch2_iv_temp, R.id.rl_m_9, R.id.tvSetPreset);
        assertEquals("135°", text(main, R.id.ch2_desired_temp));
        assertEquals("107°", text(main, R.id.ch2_desired_low));
        target = lastTarget();
        assertEquals(1, target.getByteExtra("INTENT_DATA_ID", (byte) 9));
        assertEquals(1350, target.getShortExtra("INTENT_DATA_HINT", (short) 0));
        // The range goes out with its high end, 135.0 °C as 1350, in the hint and its low end,
        // 107.0 °C as 1070, in the count.
        assertEquals(1070, target.getShortExtra("INTENT_DATA_COUNT", (short) 0));
        // The service writes both targets to the thermometer: {low, high} in tenths of °C.
        paired.pump(1000);
        // The thermometer keys targets by the probe byte of each write, so channel 1 is 0 and
        // channel 2 is 1.
        assertArrayEquals(new short[]{-3000, 630}, paired.thermometer.getTarget(0));
        assertArrayEquals(new short[]{1070, 1350}, paired.thermometer.getTarget(1));

        controller.pause().stop().destroy();
        // A new main screen built after the old one was destroyed, so these values come from what
        // was saved, not from the old views.
        Activity again = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
        assertEquals("63°", text(again, R.id.ch1_desired_temp));
        assertEquals("Medium", text(again, R.id.ch1_tv_cook_type));
        assertEquals("135°", text(again, R.id.ch2_desired_temp));
        assertEquals("107°", text(again, R.id.ch2_desired_low));
    }

    @Test
    public void removePresetClearsTheChannelAndNothingChosenIsRefused() {
        ChannelManager channels = new ChannelManager(app);
        // Channel 3 gets a saved preset before any screen exists, so the main screen shows 74° as
        // soon as it is created.
        channels.sendProbeSettings(3, 16, "Chicken", "Done", 74f, -300f, 1, 0);
        channels.close();
        Activity main = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
        assertEquals("74°", text(main, R.id.ch3_desired_temp));

        choose(main, R.id.ch3_ll_meat, R.id.tvRemovePreset);
        assertEquals("No preset", text(main, R.id.ch3_tv_cook_type));
        // lastTarget is read twice here but both times finds the same newest intent, for channel
        // 3, id 2.
        assertEquals(2, lastTarget().getByteExtra("INTENT_DATA_ID", (byte) 9));
        assertEquals(3020, lastTarget().getShortExtra("INTENT_DATA_HINT", (short) 0));

        Activity desired = choose(main, R.id.ch3_ll_meat, R.id.tvSetPreset);
        // Set with nothing chosen keeps the desired screen open, so choose's back passes no result
        // and only idles the looper.
        assertFalse(desired.isFinishing());
        assertEquals("Please select a preset first", ShadowToast.getTextOfLatestToast());
        // A fresh main screen still hides channel 3's temperature row, so the removal was saved,
        // not only shown.
        assertEquals(View.GONE, Robolectric.buildActivity(BbqMainActivity.class).setup().get().findViewById(R.id.ch3_rl_temp).getVisibility());
    }

    @Test
    public void fahrenheitTargetIsKeptInCelsiusAndSentInTenths() {
        // UNIT_FLAG true makes the screens show °F, as the 145°F on the desired screen below bears
        // out.
        app.getSharedPreferences("SHAR_DATA_BBQ_120", 0).edit().putBoolean("UNIT_FLAG", true).commit();
        Activity main = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
        main.findViewById(R.id.ch1_ll_meat).performClick();
        Activity desired = next(main, DesiredTempActivity.class);
        assertEquals("145°F", text(desired, R.id.meat_temp_4));

        // A custom peak target of 150, typed in the unit on screen.
        add(desired, R.id.rl_peak_check, "Ham", "150");
        click(desired, R.id.tvSetPreset);
        back(main, desired);

        // 150 °F is 65.56 °C: shown again as 150, sent as 655 tenths of °C.
        assertEquals("150°", text(main, R.id.ch1_desired_temp));
        // (150 − 32) × 5 / 9 = 65.555… °C, or 655.55 tenths; 655 means the exact value is not
        // rounded to nearest, which would give 656.
        assertEquals(655, lastTarget().getShortExtra("INTENT_DATA_HINT", (short) 0));
    }
}
