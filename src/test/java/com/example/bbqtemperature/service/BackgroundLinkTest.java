/*
 * Robolectric tests of the service's link to a paired thermometer, driven through PairedApp: the
 * foreground notification, the startup command queue, periodic battery and RSSI reads, the
 * disconnect timer and reconnection, an odd firmware revision, and broadcast mode from
 * advertising. Time only moves when a test pumps or idles the main looper, so every count depends
 * on the milliseconds advanced. The two count helpers read the app's broadcast log and the
 * thermometer's command log, both of which only grow during a test, so later asserts include
 * earlier events.
 */
package com.example.bbqtemperature.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.bbqtemperature.PairedApp;
import com.example.bbqtemperature.activity.BbqMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class BackgroundLinkTest {
    /**
     * Every test must set this before it ends, because stop dereferences it.
     */
    private PairedApp paired;

    // Stops the timers the screen and the service run, so none outlives its test.
    @After
    public void stop() {
        paired.mainController.pause().stop().destroy();
        paired.service.destroy();
    }

    private int count(String action) {
        int found = 0;
        for (Intent intent : shadowOf(paired.app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found++;
            }
        }
        return found;
    }

    /**
     * Bytes are signed, so a command byte above 127 must be passed as its negative value, such as
     * -3.
     */
    private int count(int command, int argument) {
        int found = 0;
        for (byte[] sent : paired.thermometer.getCommands()) {
            if (sent[0] == command && sent[1] == argument) {
                found++;
            }
        }
        return found;
    }

    @Test
    public void serviceRunsInForegroundReconnectsAndSendsItsCommands() {
        paired = new PairedApp(25, 30);
        paired.start();
        MyBbqBleService service = paired.service.get();
        assertEquals(935, shadowOf(service).getLastForegroundNotificationId());
        // FLAG_ONGOING_EVENT set means the foreground notification cannot be swiped away.
        assertTrue((shadowOf(service).getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The saved address is paired again by the automatic key, not by hand.
        assertEquals(0, count("com.example.bbqtemperature.PAIR_WAIT"));
        assertEquals(1, count("com.example.bbqtemperature.SERVICE_YANZHENG"));

        // The versions request goes out from the notification callback; the firmware read and the
        // rest wait their turn in the queue. (The stand-in may log the first after the others.)
        List<byte[]> startUp = new ArrayList<>(paired.thermometer.getCommands().subList(0, 7));
        // 8, 35 is the versions request (0x08 0x23) that the thermometer answers with its firmware
        // numbers; it must go out exactly once.
        assertEquals(1, count(8, 35));
        startUp.removeIf(command -> command[0] == 8 && command[1] == 35);
        // The other six must follow in this order; 11, 1 turns real-time temperatures on and 8, 36
        // (0x08 0x24) asks for the battery.
        byte[][] queued = {{11, 1, 0, 0, 0, 0}, {8, 36, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0},
                {-3, 1, 1, 1, 0, 0}, {3, -1, 60, 0, 0, 0}, {18, 3, 0, 0, 0, 0}};
        for (int i = 0; i < queued.length; i++) {
            assertArrayEquals(queued[i], startUp.get(i));
        }

        // Battery is read again 10 s after setup and then every 5 minutes; RSSI every 2 s.
        paired.pump(12000);
        assertEquals(2, count(8, 36));
        int rssiReports = count("com.example.bbqtemperature.SERVICE_RSSI");
        assertTrue(rssiReports >= 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        paired.pump(200);
        assertEquals(3, count(8, 36));
        // Five more minutes bring the third battery read, and 300 s / 2 s = 150 RSSI reads,
        // checked with 10 to spare.
        assertTrue(count("com.example.bbqtemperature.SERVICE_RSSI") >= rssiReports + 140);
    }

    @Test
    public void lostLinkStartsTheDisconnectTimerAndKeepsReconnecting() {
        paired = new PairedApp(25);
        paired.start();
        // Real-time-on writes so far; a reconnection must add exactly one.
        int opened = count(11, 1);
        paired.thermometer.setPowered(false);
        // 19 s after the link drops the disconnect timer has not fired; by 21 s it has fired,
        // once.
        paired.pump(19000);
        assertEquals(0, count("com.example.bbqtemperature.SERVICE_CONNECT_FAILED"));
        paired.pump(2000);
        assertEquals(1, count("com.example.bbqtemperature.SERVICE_CONNECT_FAILED"));

        paired.thermometer.setPowered(true);
        paired.pump(5000);
        // Power back on lets the pending connection through within 5 s, and the second YANZHENG
        // broadcast shows it was paired again.
        assertEquals(opened + 1, count(11, 1));
        assertEquals(2, count("com.example.bbqtemperature.SERVICE_YANZHENG"));
    }

    // A revision string that ends in a null byte still reads as 3.1, and the queue goes on.
    @Test
    public void firmwareRevisionWithATrailingNullIsRead() {
        paired = new PairedApp(25);
        // Set before start, since the thermometer serves a revision only from the next connection
        // on.
        paired.thermometer.setFirmwareRevision("3.1\0");
        paired.start();
        assertFalse(BbqThermometer.getInstance().isVibrateEnabled());
    }

    // With advertising data seen before, a lost link scans on the scan timer and shows the
    // readings the thermometer advertises, in broadcast mode.
    @Test
    public void lostLinkWithAdvertisedDataScansAndShowsTheAdvertisedReadings() {
        paired = new PairedApp(25);
        // Set before start so the service finds advertising data already recorded when the link is
        // lost.
        paired.app.getSharedPreferences("SHAR_DATA_BBQ_120", 0).edit().putBoolean("scan_have_data", true).commit();
        BbqMainActivity main = paired.start();
        paired.thermometer.setPowered(false);
        paired.pump(1000);
        // Within 1 s of the loss, broadcast mode is announced once and BbqThermometer is paused.
        assertEquals(1, count("com.example.bbqtemperature.SERVICE_CONNECT_BROADCAST"));
        assertTrue(BbqThermometer.getInstance().isPaused());

        // Too weak a signal to connect, so the readings come from the advertising alone.
        paired.thermometer.setPowered(true);
        paired.thermometer.setRssi(-95);
        paired.thermometer.setTemperatures(47);
        TextView ch1 = main.findViewById(R.id.ch1_tv_temp);
        // Each pass sends one packet and pumps 1 s, since a packet only reaches scans running at
        // that moment; it stops as soon as 47° shows, giving the scan timer up to 10 s.
        for (int second = 0; second < 10 && !ch1.getText().toString().equals("47°"); second++) {
            paired.thermometer.advertise();
            paired.pump(1000);
        }
        assertEquals("47°", ch1.getText().toString());
        // Still one YANZHENG and no CONNECT_FAILED: the readings arrived with neither a new
        // connection nor a failed one.
        assertEquals(1, count("com.example.bbqtemperature.SERVICE_YANZHENG"));
        assertEquals(0, count("com.example.bbqtemperature.SERVICE_CONNECT_FAILED"));
    }
}
