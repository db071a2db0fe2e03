/*
 * Checks what the main screen shows from live data: temperatures, probe covers, battery percent
 * and icon, and the signal icon. It also covers the disconnected and Bluetooth-off layouts,
 * Fahrenheit conversion and the watchdog that blanks a silent channel. Some tests drive a
 * PairedApp thermometer and let time pass with pump. Others build the screen alone and send the
 * service's broadcasts straight to it, idling the main looper so each one is handled before the
 * check. The static helpers, which other tests in this package share, read text, visibility and a
 * drawable's resource name.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bbqtemperature.PairedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class LiveReadingsTest {
    private PairedApp paired;
    private ActivityController<BbqMainActivity> screen;

    // Stops the timers the screen and the service run, so none outlives its test.
    @After
    public void stop() {
        // Each test sets only one of paired and screen, so both are checked for null.
        if (paired != null) {
            paired.mainController.pause().stop().destroy();
            paired.service.destroy();
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String drawable(Activity screen, Drawable drawable) {
        // Gives the name of the resource a drawable was created from, so icons can be compared by
        // entry name.
        return screen.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    private static String batteryIcon(Activity screen) {
        return drawable(screen, ((ImageView) screen.findViewById(R.id.iv_batery)).getDrawable());
    }

    private static String signalIcon(Activity screen) {
        return drawable(screen, screen.findViewById(R.id.main_flash).getBackground());
    }

    @Test
    public void readingsBatteryAndSignalFollowTheThermometer() {
        paired = new PairedApp(25, 60.4, -1);
        BbqMainActivity main = paired.start();
        paired.pump(1500);
        // 60.4 shows as "60°", and -1 on probe 3 shows "--" with its cover visible; only three
        // channel views appear.
        assertEquals("25°", text(main, R.id.ch1_tv_temp));
        assertEquals("60°", text(main, R.id.ch2_tv_temp));
        assertEquals("--", text(main, R.id.ch3_tv_temp));
        assertEquals(false, shown(main, R.id.ch1_fugai));
        assertEquals(true, shown(main, R.id.ch3_fugai));
        assertEquals(false, shown(main, R.id.ch4) || shown(main, R.id.ch5) || shown(main, R.id.ch6));
        assertEquals("65%", text(main, R.id.batery_text));
        assertEquals("main_batery80", batteryIcon(main));
        assertEquals("signal_strong1", signalIcon(main));

        // Probe 2 drops to -1 and goes blank under its cover, while probe 3 comes back at 101.
        paired.thermometer.setTemperatures(31, -1, 101);
        paired.thermometer.setBattery(5700, 6550);
        paired.thermometer.setRssi(-88);
        paired.pump(12000);
        assertEquals("31°", text(main, R.id.ch1_tv_temp));
        assertEquals("--", text(main, R.id.ch2_tv_temp));
        assertEquals(true, shown(main, R.id.ch2_fugai));
        assertEquals("101°", text(main, R.id.ch3_tv_temp));
        assertEquals(false, shown(main, R.id.ch3_fugai));
        // 5700 of 6550 lies in the 5640..5756 band of the table test below, hence 13% with the 20
        // icon.
        assertEquals("13%", text(main, R.id.batery_text));
        assertEquals("main_batery20", batteryIcon(main));
        assertEquals("signal_weak1", signalIcon(main));
    }

    @Test
    public void lostLinkAndBluetoothOffShowTheDisconnectedLayout() {
        paired = new PairedApp(25);
        BbqMainActivity main = paired.start();
        paired.thermometer.setPowered(false);
        // After 21 seconds without the thermometer, the no-connection layout replaces the signal
        // row and the readings blank.
        paired.pump(21000);
        assertEquals(true, shown(main, R.id.llNoConnection));
        assertEquals(false, shown(main, R.id.rlSignal));
        assertEquals("--", text(main, R.id.ch1_tv_temp));

        paired.thermometer.setPowered(true);
        paired.pump(5000);
        assertEquals(false, shown(main, R.id.llNoConnection));
        assertEquals(true, shown(main, R.id.rlSignal));
        assertEquals("25°", text(main, R.id.ch1_tv_temp));

        // Bluetooth is turned off in the shadow adapter and announced with the system broadcast,
        // after which the Bluetooth hint must show along with the no-connection layout.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        paired.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        paired.pump(1000);
        assertEquals(true, shown(main, R.id.ble_open_hint));
        assertEquals(true, shown(main, R.id.llNoConnection));
        assertEquals("--", text(main, R.id.ch1_tv_temp));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        paired.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Reconnection has no fixed delay, so the thermometer advertises once a second, for up to
        // ten seconds, until probe 1 reads again. The assertions below fail if it never does.
        for (int second = 0; second < 10 && !text(main, R.id.ch1_tv_temp).equals("25°"); second++) {
            paired.thermometer.advertise();
            paired.pump(1000);
        }
        assertEquals(false, shown(main, R.id.ble_open_hint));
        assertEquals(true, shown(main, R.id.rlSignal));
        assertEquals("25°", text(main, R.id.ch1_tv_temp));
    }

    @Test
    public void fahrenheitShowsConvertedRoundedReadings() {
        paired = new PairedApp(21, 100);
        // commit writes synchronously, so the flag is set before the screen starts.
        paired.app.getSharedPreferences("SHAR_DATA_BBQ_120", 0).edit().putBoolean("UNIT_FLAG", true).commit();
        BbqMainActivity main = paired.start();
        // 21 °C is 69.8 °F, shown rounded as 70, and 100 °C is 212 °F.
        assertEquals("70°", text(main, R.id.ch1_tv_temp));
        assertEquals("212°", text(main, R.id.ch2_tv_temp));
        boolean unitSent = false;
        // Looks for a command that starts with bytes 2 and 1 among those the thermometer received.
        for (byte[] command : paired.thermometer.getCommands()) {
            unitSent |= command[0] == 2 && command[1] == 1;
        }
        assertEquals(true, unitSent);
    }

    @Test
    public void theChannelListHoldsEachProbeOnce() {
        screen = Robolectric.buildActivity(BbqMainActivity.class).setup();
        List<?> channels = ReflectionHelpers.getField(screen.get(), "channelList");
        // Six entries, one per channel view ch1..ch6; more would mean a channel was added twice
        // during setup.
        assertEquals(6, channels.size());
    }

    // Raw voltage, full voltage, then the percent text and icon band the main screen shows.
    @Test
    public void batteryPercentFollowsTheTableAndBands() {
        screen = Robolectric.buildActivity(BbqMainActivity.class).setup();
        BbqMainActivity main = screen.get();
        // No thermometer is paired, so the signal icon is the not-connected one.
        assertEquals("main_not_connected", signalIcon(main));
        // Each pair of rows marks both ends of a band: 5639 still gives 4% with the 0 icon, while
        // 5640 gives 5% with the 20 icon, and so on up to 6456 at 100%. The last row halves 5640
        // and 6550 and still gets 5%, so the result follows the ratio, not the raw voltage.
        Object[][] cases = {
                {5580, 6550, "0%", "main_bartery0"}, {5639, 6550, "4%", "main_bartery0"},
                {5640, 6550, "5%", "main_batery20"}, {5756, 6550, "19%", "main_batery20"},
                {5757, 6550, "20%", "main_batery40"}, {5830, 6550, "39%", "main_batery40"},
                {5831, 6550, "42%", "main_batery60"}, {5952, 6550, "59%", "main_batery60"},
                {5953, 6550, "60%", "main_batery80"}, {6153, 6550, "79%", "main_batery80"},
                {6154, 6550, "80%", "main_bartery100"}, {6455, 6550, "99%", "main_bartery100"},
                {6456, 6550, "100%", "main_bartery100"},
                {2820, 3275, "5%", "main_batery20"}};
        for (Object[] c : cases) {
            // The double cast unboxes the Integer and picks putExtra's short overload, so the
            // values go out as short extras.
            main.sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_DIANYA")
                    .putExtra("INTENT_DIANYA", (short) (int) c[0]).putExtra("INTENT_FULL_DIANYA", (short) (int) c[1]));
            shadowOf(main.getMainLooper()).idle();
            // The voltage pair is the assertion message, so a failure names its row.
            assertEquals(c[0] + "/" + c[1], c[2], text(main, R.id.batery_text));
            assertEquals(c[0] + "/" + c[1], c[3], batteryIcon(main));
        }
    }

    private static void reading(BbqMainActivity main, int channel, int celsius) {
        // The channel suffix is zero-based: SERVICE_CH1 updates ch2.
        main.sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_CH" + channel).putExtra("INTENT_DIANYA", (short) celsius));
        shadowOf(main.getMainLooper()).idle();
    }

    // Channel 1 reads every 100 ms until the given time since the start has passed.
    private static void keepReading(BbqMainActivity main, long start, long until) throws InterruptedException {
        // Runs on the real clock with Thread.sleep, because the elapsed time is measured with
        // System.currentTimeMillis.
        while (System.currentTimeMillis() - start < until) {
            reading(main, 0, 40);
            Thread.sleep(100);
        }
        shadowOf(main.getMainLooper()).idle();
    }

    // The watchdog starts on a channel's first reading and covers the channel at the first tick
    // that finds a whole period passed without one. The app's period is one minute, shortened
    // here to one second to keep the test short.
    @Test
    public void watchdogCoversAChannelThatFallsSilent() throws InterruptedException {
        screen = Robolectric.buildActivity(BbqMainActivity.class).setup();
        BbqMainActivity main = screen.get();
        // The 60000 default is checked before it is shortened, so the test fails if the period
        // changes.
        assertEquals(60000, (int) ReflectionHelpers.getField(main, "repeatIntervalMs"));
        ReflectionHelpers.setField(main, "repeatIntervalMs", 1000);
        long start = System.currentTimeMillis();
        reading(main, 1, 50);
        // At 1.5 s channel 2 still shows its single reading, while channel 1 keeps reading every
        // 100 ms.
        keepReading(main, start, 1500);
        assertEquals("50°", text(main, R.id.ch2_tv_temp));
        assertEquals(false, shown(main, R.id.ch2_fugai));
        // By 2.6 s a tick has found a whole second without a channel 2 reading and covered it,
        // while channel 1 stays uncovered.
        keepReading(main, start, 2600);
        assertEquals("40°", text(main, R.id.ch1_tv_temp));
        assertEquals(false, shown(main, R.id.ch1_fugai));
        assertEquals("--", text(main, R.id.ch2_tv_temp));
        assertEquals(true, shown(main, R.id.ch2_fugai));

        // A new reading uncovers the channel at once.
        reading(main, 1, 52);
        assertEquals("52°", text(main, R.id.ch2_tv_temp));
        assertEquals(false, shown(main, R.id.ch2_fugai));
    }
}
