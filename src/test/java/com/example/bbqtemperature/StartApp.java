package com.example.bbqtemperature;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.bbqtemperature.device.ThermometerStandIn;
import com.example.bbqtemperature.service.MyBbqBleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import qlnet.com.grilleye.R;

/**
 * The README's start command, not a test (the default test run only takes *Test classes):
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dprobes=21.5,64.0
 * It boots the app in Robolectric from the manifest's launcher, with the thermometer stand-in
 * holding the given probe readings (°C), pairs it as a user would and opens the main screen,
 * printing each screen's visible texts and saving a screenshot of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts saved screenshots, giving each file a two-digit order prefix.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        // Defaults to two probes at 21.5 and 64.0 °C. Each comma-separated entry is trimmed and
        // parsed, and a non-number ends the run with NumberFormatException.
        String[] values = System.getProperty("probes", "21.5,64.0").split(",");
        double[] celsius = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            celsius[i] = Double.parseDouble(values[i].trim());
        }
        // Bluetooth and the GPS location provider are switched on in the shadows before any screen
        // opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ThermometerStandIn thermometer = new ThermometerStandIn("A4:C1:38:00:00:01", celsius.length);
        thermometer.setTemperatures(celsius);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity in this package that answers MAIN with the LAUNCHER category;
        // get(0) throws if the manifest declares none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, launcher.activityInfo.name);
        Activity screen = open(main);
        // The launcher starts the next screen itself, and open() builds that screen from the
        // recorded intent.
        screen = open(shadowOf(screen).getNextStartedActivity());

        // pairing: Start, the service scans and hears the thermometer, then Done
        show(screen);
        screen.findViewById(R.id.pair_buttom).performClick();
        pump(100);
        show(screen);
        // Robolectric only records startService, so the intent sent by the pairing screen is
        // turned into a running service here: created, then given a start command.
        Robolectric.buildService(MyBbqBleService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        thermometer.advertise();
        pump(100);
        show(screen);
        // Gives the scan result 3 s of looper time before the second click.
        pump(3000);
        screen.findViewById(R.id.pair_buttom).performClick();

        // Done starts the main screen, which is opened the same way.
        screen = open(shadowOf(screen).getNextStartedActivity());
        pump(3000);
        show(screen);
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        // Loads the class named in the intent's component by reflection; asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void pump(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 100) {
            // Always idles whole 100 ms steps, so pump(3000) makes 30 steps and sleeps about 600
            // ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    // Prints the screen's visible texts and saves what it draws.
    private void show(Activity screen) throws IOException {
        View root = screen.getWindow().getDecorView();
        // The fourth shot, of a screen class X, is saved as target/screens/04-X.png.
        File file = new File("target/screens", String.format("%02d-%s.png", ++shots, screen.getClass().getSimpleName()));
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + file + ")");
        for (String text : texts) {
            System.out.println("   " + text);
        }
        // The bitmap takes the decor view's laid-out size, and draw() paints the whole view tree
        // into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screens on first use, before the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void collectTexts(View view, List<String> texts) {
        // A view that is not shown, by itself or through a hidden ancestor, is skipped along with
        // all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become spaces so each text prints on one indented line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
