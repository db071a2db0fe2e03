package com.example.bbqtemperature;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.bbqtemperature.activity.BbqMainActivity;
import com.example.bbqtemperature.activity.LaunchActivity;
import com.example.bbqtemperature.device.ThermometerStandIn;
import com.example.bbqtemperature.service.BbqThermometer;
import com.example.bbqtemperature.service.MyBbqBleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * Test helper, not a test: the stand-in thermometer as an already-paired device (address saved,
 * PROBE_COUNT stored, guide seen, Bluetooth on), and the main screen opened from the launcher,
 * with the MyBbqBleService that it starts, until the stand-in's readings show on it.
 */
public class PairedApp {
    public static final String ADDRESS = "A4:C1:38:00:00:01";

    public final Application app = RuntimeEnvironment.getApplication();
    public final ThermometerStandIn thermometer;
    public ActivityController<BbqMainActivity> mainController;
    public BbqMainActivity main;
    public ServiceController<MyBbqBleService> service;
    /**
     * Kept so start() knows which probes it must wait for.
     */
    private final double[] celsius;

    /** One probe socket per value, each value its reading in °C (outside 1..300: unplugged). */
    public PairedApp(double... celsius) {
        this.celsius = celsius;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BbqThermometer.getInstance().setAddress(ADDRESS);
        // commit() writes synchronously, so the values are in place before any activity reads
        // them.
        app.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE).edit()
                .putInt("PROBE_COUNT", celsius.length).putBoolean("show_guide", false).commit();
        thermometer = new ThermometerStandIn(ADDRESS, celsius.length);
        thermometer.setTemperatures(celsius);
    }

    /** Launcher, main screen and service; returns once every plugged probe shows a reading. */
    public BbqMainActivity start() {
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The screen the launcher started next is the one that opens, as it would on a device.
        mainController = Robolectric.buildActivity(BbqMainActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        main = mainController.get();
        Intent started;
        // Robolectric only records started services; this skips recorded intents until the
        // MyBbqBleService one, which is then built and started by hand.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(MyBbqBleService.class.getName()));
        service = Robolectric.buildService(MyBbqBleService.class, started).create().startCommand(0, 1);
        // Checks after every 100 ms of pumped time and gives up after 151 pumps, a bit over 15 s.
        for (int waited = 0; !readingsShown(); waited += 100) {
            if (waited > 15000) {
                throw new AssertionError("the stand-in's readings did not reach the main screen");
            }
            pump(100);
        }
        return main;
    }

    /** Lets this much time pass on the main looper, with real time for the service's executor. */
    public void pump(long millis) {
        for (long done = 0; done < millis; done += 100) {
            // A remainder gets a short final step: pump(250) idles 100, 100 and 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - done)));
            try {
                // Each step also sleeps 20 ms of real time, so pump(1000) costs about 200 ms of
                // wall clock.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private boolean readingsShown() {
        for (int i = 0; i < celsius.length; i++) {
            // Views are looked up by name: ch1_tv_temp for the first probe, ch2_tv_temp for the
            // second, and so on.
            int id = main.getResources().getIdentifier("ch" + (i + 1) + "_tv_temp", "id", main.getPackageName());
            // A plugged probe counts as shown once its text ends with °. Values outside 1..300 are
            // unplugged and never hold the wait.
            if (celsius[i] >= 1 && celsius[i] <= 300 && !((TextView) main.findViewById(id)).getText().toString().endsWith("°")) {
                return false;
            }
        }
        return true;
    }
}
