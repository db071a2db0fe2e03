/*
 * Checks the device settings screen against the rest of the app. The temperature unit and cooling
 * minutes must reach the preferences, the main screen's state and the thermometer's command log.
 * The ringtone choice must flow from the picker through the stored sound_code to the bell service,
 * and the alarm switches must silence that service. The screen is opened either from the main
 * screen's button, with a PairedApp thermometer connected, or on its own. Helpers scan
 * Robolectric's recorded broadcasts and the thermometer's commands for the latest match.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.meat.TimedSample;

import com.example.bbqtemperature.PairedApp;
import com.example.bbqtemperature.service.AuditionService;
import com.example.bbqtemperature.service.MyBbqBleService;
import com.example.bbqtemperature.service.PlayBellService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every test reads and asserts on the same preferences file the app writes.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("SHAR_DATA_BBQ_120", 0);

    private DeviceInfoActivity openFromMainScreen(BbqMainActivity main) {
        main.findViewById(R.id.rl_device_info).performClick();
        // Building from the intent the main screen started keeps any extras that screen passes.
        return Robolectric.buildActivity(DeviceInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The broadcast last sent with this action reaches the link service's receiver. */
    private void reachesTheService(String action) {
        Intent sent = null;
        // Later matches overwrite earlier ones, so sent ends as the last broadcast with this
        // action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent = intent;
            }
        }
        boolean heard = false;
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(sent)) {
            // The link service's receivers are nested classes, so a match is found through the
            // enclosing class rather than the receiver's own class.
            heard |= receiver.getClass().getEnclosingClass() == MyBbqBleService.class;
        }
        assertTrue(action, heard);
    }

    /** The last command with this first byte that the thermometer received. */
    private byte[] lastCommand(PairedApp paired, int code) {
        byte[] found = null;
        // Every command is scanned, so the latest one with that first byte wins; null means no
        // such command was sent.
        for (byte[] command : paired.thermometer.getCommands()) {
            if (command[0] == code) {
                found = command;
            }
        }
        return found;
    }

    @Test
    public void unitAndCoolingTimeReachTheMainScreenAndTheThermometer() {
        PairedApp paired = new PairedApp(100);
        BbqMainActivity main = paired.start();
        TextView ch1 = main.findViewById(R.id.ch1_tv_temp);
        assertEquals("100°", ch1.getText().toString());
        // The unit command sent at connect is kept, to prove that a different one follows the
        // switch.
        byte[] unitAtConnect = lastCommand(paired, 2);

        DeviceInfoActivity settings = openFromMainScreen(main);
        settings.findViewById(R.id.device_info_unit).performClick();
        paired.pump(1500);
        assertTrue(prefs.getBoolean("UNIT_FLAG", false));
        assertFalse(Arrays.equals(unitAtConnect, lastCommand(paired, 2)));
        // The stored history is converted too: its first sample, taken at 100 °C, now reads 212.
        List<TimedSample> history = ReflectionHelpers.getField(main, "probe1Samples");
        assertEquals(212, history.get(0).getValue());
        assertEquals("212°", ch1.getText().toString());

        settings.findViewById(R.id.device_info_minute_plus).performClick();
        paired.pump(500);
        // One plus click from the default of 1 gives 2, which shows in the preference, the label
        // and the main screen's field.
        assertEquals(2, prefs.getInt("AUTO_MINUTE", 1));
        assertEquals("2", ((TextView) settings.findViewById(R.id.device_info_minute)).getText().toString());
        assertEquals(2, (int) ReflectionHelpers.getField(main, "autoIntervalMinutes"));
        assertArrayEquals(new byte[]{3, -1, 120, 0, 0, 0}, lastCommand(paired, 3));
    }

    @Test
    public void chosenRingtoneIsPreviewedStoredAndRungByTheNextAlarm() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every source gets empty media info so the players can be prepared. Each created player's
        // shadow is collected so its source resource can be read.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        BbqMainActivity main = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
        DeviceInfoActivity settings = openFromMainScreen(main);

        settings.findViewById(R.id.device_info_ringtone_row).performClick();
        Intent request = shadowOf(settings).getNextStartedActivity();
        // The picker is started with the current code, which is 1 on a fresh install.
        assertEquals(1, request.getIntExtra("sound_code", 0));
        SelectAlarmSoundActivity sounds = Robolectric.buildActivity(SelectAlarmSoundActivity.class, request).setup().get();
        RecyclerView list = sounds.findViewById(R.id.rv);
        // Clearing earlier services makes the next started service the preview that the row click
        // starts.
        shadowOf(app).clearStartedServices();
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent preview = shadowOf(app).getNextStartedService();
        assertEquals(AuditionService.class.getName(), preview.getComponent().getClassName());
        assertEquals(3, preview.getIntExtra("sound_code", 0));
        // The preview service is run by hand, because Robolectric only records the start request.
        Robolectric.buildService(AuditionService.class, preview).create().startCommand(0, 1);
        assertEquals(R.raw.sound_3, players.get(players.size() - 1).getSourceResId());

        sounds.findViewById(R.id.more_back).performClick();
        // Lets the picker finish before its result is handed to the settings screen, since
        // Robolectric does not deliver results between separately built activities.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(settings).receiveResult(request, shadowOf(sounds).getResultCode(), shadowOf(sounds).getResultIntent());
        assertEquals(3, prefs.getInt("sound_code", 0));
        assertEquals("Ringtone3", ((TextView) settings.findViewById(R.id.device_info_ringtone)).getText().toString());

        // Cleared so that index 0 is the player the bell service creates.
        players.clear();
        Robolectric.buildService(PlayBellService.class).create().startCommand(0, 1);
        assertEquals(R.raw.sound_3, players.get(0).getSourceResId());
    }

    @Test
    public void switchesOffAreStoredAndSilenceTheNextAlarm() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The link service is created first, so its receiver is registered when the settings
        // screen broadcasts.
        Robolectric.buildService(MyBbqBleService.class).create();
        DeviceInfoActivity settings = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        settings.findViewById(R.id.device_info_device_alarm).performClick();
        settings.findViewById(R.id.device_info_alarm).performClick();
        settings.findViewById(R.id.device_info_vib).performClick();
        settings.findViewById(R.id.device_info_discon_alarm).performClick();

        // Each switch defaults to on, and a single click turns each one off.
        assertFalse(prefs.getBoolean("IS_DEVICE_ALARM", true));
        assertFalse(prefs.getBoolean("IS_ALARM", true));
        assertFalse(prefs.getBoolean("IS_VIB", true));
        assertFalse(prefs.getBoolean("IS_DISCON_ALARM", true));
        reachesTheService("com.example.bbqtemperature.action_device_alarm");

        Robolectric.buildService(PlayBellService.class).create().startCommand(0, 1);
        // With the alarm and vibration switched off, the bell service creates no player and starts
        // no vibration.
        assertTrue(players.isEmpty());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void coolingTimeStopsAtOneMinute() {
        DeviceInfoActivity settings = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        settings.findViewById(R.id.device_info_minute_minus).performClick();
        // Minus at 1 leaves the value at 1, and no LENG_QUE broadcast goes out.
        assertEquals(1, prefs.getInt("AUTO_MINUTE", 1));
        assertEquals("1", ((TextView) settings.findViewById(R.id.device_info_minute)).getText().toString());
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            assertFalse("com.example.bbqtemperature.LENG_QUE".equals(intent.getAction()));
        }
    }
}
