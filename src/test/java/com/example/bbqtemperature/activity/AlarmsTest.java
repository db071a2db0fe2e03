package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.alarm.AlarmController;

import bbq.core.data.store.ChannelManager;
import bbq.core.data.store.ProbeStore;

import com.example.bbqtemperature.PairedApp;
import com.example.bbqtemperature.service.PlayBellService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.TimerTask;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<BbqMainActivity> main;
    private PairedApp paired;

    @Before
    public void freshController() {
        // the controller is a process-wide singleton; each test is a fresh process
        ReflectionHelpers.setStaticField(AlarmController.class, "instance", null);
    }

    @After
    public void closeMain() {
        // Either field stays null in tests that never build it.
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (paired != null) {
            paired.service.destroy();
        }
    }

    /** The stand-in paired, with one probe at this reading, and the main screen showing it. */
    private void startPaired(double celsius) {
        // start() blocks until the reading shows, so the main screen already holds it when the
        // test continues.
        paired = new PairedApp(celsius);
        paired.start();
        main = paired.mainController;
    }

    /**
     * In these tests kind 1 goes with a single target and kind 2 with a range, high and low in °C;
     * the meat and doneness are fixed.
     */
    private void preset(int probe, float high, float low, int kind) {
        ChannelManager channels = new ChannelManager(app);
        channels.sendProbeSettings(probe, 0, "Beef", "Rare", high, low, kind, 0);
        channels.close();
    }

    private void startMain() {
        main = Robolectric.buildActivity(BbqMainActivity.class).setup();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As MyBbqBleService sends a probe's reading: SERVICE_CHn with the °C value as a short. */
    private void reading(int probe, int celsius) {
        // Probe 1 is SERVICE_CH0, probe 2 is SERVICE_CH1, and so on; idling delivers the broadcast
        // before returning.
        app.sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_CH" + (probe - 1))
                .putExtra("INTENT_DIANYA", (short) celsius));
        idle();
    }

    /** The last started activity of the class, draining the list. */
    private Intent started(Class<?> cls) {
        // Drains every recorded start and keeps the last match. With two TimeWarnActivity starts
        // queued, the second is returned and a later call sees neither; the result is null when
        // nothing matched.
        Intent found = null;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                found = next;
            }
        }
        return found;
    }

    /**
     * Counts PlayBellService starts since the last drain; other recorded services are discarded
     * along the way.
     */
    private int bellStarts() {
        int count = 0;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(PlayBellService.class.getName())) {
                count++;
            }
        }
        return count;
    }

    /**
     * True if PlayBellService was among the services stopped since the last drain.
     */
    private boolean bellStopped() {
        boolean stopped = false;
        Intent next;
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            stopped |= next.getComponent().getClassName().equals(PlayBellService.class.getName());
        }
        return stopped;
    }

    private TimeWarnActivity dialog(Intent intent) {
        return Robolectric.buildActivity(TimeWarnActivity.class, intent).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image(Activity activity, int id) {
        // The resource id the drawable was created from, which tells which icon selector is in
        // use.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void targetReachedRaisesTheDialogAndBellOnce() {
        // Probe 1 gets colour index 3, checked later against channelColors[3] on the dialog's
        // probe flag.
        app.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE).edit().putInt("CH_COLOR_1", 3).commit();
        preset(1, 50f, -300f, 1);
        startPaired(49);
        // Two seconds just under the target start nothing.
        paired.pump(2000);
        assertNull(started(TimeWarnActivity.class));
        assertEquals(0, bellStarts());

        // Exactly 50 reaches the target.
        paired.thermometer.setTemperatures(50);
        paired.pump(200);
        Intent raised = started(TimeWarnActivity.class);
        assertEquals(1, bellStarts());
        // Two more seconds at 50 bring no second dialog or bell while the reading stays there.
        paired.pump(2000);
        assertNull(started(TimeWarnActivity.class));
        assertEquals(0, bellStarts());

        TimeWarnActivity warn = dialog(raised);
        assertEquals(app.getString(R.string.alarm_temp_reached_title), text(warn, R.id.warn_title));
        assertEquals("1", text(warn, R.id.ch_al_flag));
        assertEquals(TimeWarnActivity.channelColors[3], ((TextView) warn.findViewById(R.id.ch_al_flag)).getCurrentTextColor());
        assertEquals("50°C", text(warn, R.id.tv_al_content));
        assertEquals(app.getString(R.string.temp_reached), text(warn, R.id.tv_al_hint));
        // The alarm is also recorded as one ProbeStore entry.
        assertEquals(1, new ProbeStore(app).getAll().size());

        // OK stops the bell and closes the dialog.
        warn.findViewById(R.id.al_ok).performClick();
        idle();
        assertTrue(bellStopped());
        assertTrue(warn.isFinishing());
    }

    @Test
    public void rangePresetAlarmsLowClearsInsideAndAlarmsHigh() {
        // Probe 2 watches the range from 50 to 70 °C.
        preset(2, 70f, 50f, 2);
        startMain();
        reading(2, 60);
        // 60 is inside the range; 50 touches the low bound and already alarms with the lower hint.
        reading(2, 50);
        TimeWarnActivity warn = dialog(started(TimeWarnActivity.class));
        assertEquals(app.getString(R.string.temp_lower), text(warn, R.id.tv_al_hint));

        // 51 is back inside, which clears the alarm: the bell stops and the dialog closes on its
        // own.
        reading(2, 51);
        assertTrue(bellStopped());
        assertTrue(warn.isFinishing());

        // 70, the high bound, alarms again, this time with the higher hint.
        reading(2, 70);
        warn = dialog(started(TimeWarnActivity.class));
        assertEquals(app.getString(R.string.temp_higher), text(warn, R.id.tv_al_hint));
    }

    @Test
    public void bellRunsUntilTheLastAlarmSlotClears() throws Exception {
        preset(1, 50f, -300f, 1);
        preset(2, 60f, -300f, 1);
        startMain();
        reading(1, 20);
        reading(2, 20);
        // Both probes read 20 first; then probe 1 passes its 50 target.
        reading(1, 55);
        TimeWarnActivity warn = dialog(started(TimeWarnActivity.class));
        reading(2, 65);
        // the running dialog takes the next alarm
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, TimeWarnActivity.class), 0).launchMode);
        // Because the dialog is singleTop, a new start reaches the open dialog through
        // onNewIntent, delivered here by hand. It then shows probe 2, with al_count 1 while both
        // slots alarm.
        warn.onNewIntent(started(TimeWarnActivity.class));
        assertEquals("2", text(warn, R.id.ch_al_flag));
        assertEquals("1", text(warn, R.id.al_count));

        // Probe 2 dropping back under 60 clears its slot. The dialog falls back to probe 1 and
        // hides al_count, and the bell keeps going.
        reading(2, 30);
        assertEquals("1", text(warn, R.id.ch_al_flag));
        assertEquals(View.GONE, warn.findViewById(R.id.al_count).getVisibility());
        assertFalse(bellStopped());
        assertFalse(warn.isFinishing());

        // Clearing the last slot stops the bell and closes the dialog.
        reading(1, 30);
        assertTrue(bellStopped());
        assertTrue(warn.isFinishing());
    }

    @Test
    public void snoozeGreysTheProbeAndReArmsAfterAutoMinutes() {
        // AUTO_MINUTE 3 sets the snooze to three minutes.
        app.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE).edit().putInt("AUTO_MINUTE", 3).commit();
        preset(1, 50f, -300f, 1);
        startMain();
        reading(1, 20);
        reading(1, 55);
        // Taken before the dismissal, so the measured delay cannot come out short.
        long dismissed = System.currentTimeMillis();
        dialog(started(TimeWarnActivity.class)).findViewById(R.id.al_ok).performClick();
        idle();
        assertEquals(R.drawable.main_temp_gray_selector, image(main.get(), R.id.ch1_iv_temp));

        // A higher reading while snoozed raises nothing.
        reading(1, 56);
        assertNull(started(TimeWarnActivity.class));
        TimerTask snooze = ReflectionHelpers.getField(main.get(), "probe1SnoozeTask");
        long delay = snooze.scheduledExecutionTime() - dismissed;
        // Expects 180000 ms after dismissal, allowing up to 5 s for the test's own running time.
        assertTrue(delay >= 3 * 60 * 1000 && delay < 3 * 60 * 1000 + 5000);

        // Runs the snooze task at once rather than waiting. The icon turns blue again, and the
        // next reading, 57, alarms.
        snooze.run();
        idle();
        assertEquals(R.drawable.main_temp_blue_selector, image(main.get(), R.id.ch1_iv_temp));
        reading(1, 57);
        assertNotNull(started(TimeWarnActivity.class));
    }

    @Test
    public void lostConnectionAlarmsOnlyWhileTheSwitchIsOn() {
        startPaired(20);
        paired.thermometer.setPowered(false);
        // No dialog within 19 s, but one by 21 s, so the disconnection alarm fires somewhere in
        // between.
        paired.pump(19000);
        assertNull(started(TimeWarnActivity.class));
        paired.pump(2000);
        TimeWarnActivity warn = dialog(started(TimeWarnActivity.class));
        assertEquals(app.getString(R.string.alarm_disconnection_title), text(warn, R.id.warn_title));
        assertEquals(app.getString(R.string.phone_disconnected), text(warn, R.id.tv_al_content));
        // The stored disconnection alarm reports getSize 0.
        assertEquals(0, new ProbeStore(app).getAll().get(0).getSize());
        assertEquals(1, bellStarts());
        // al_more opens the alarm history.
        warn.findViewById(R.id.al_more).performClick();
        assertNotNull(started(AlarmActivity.class));

        // With IS_DISCON_ALARM off, another connection failure raises no dialog, rings no bell and
        // stores nothing, so the store keeps its one entry.
        app.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE).edit().putBoolean("IS_DISCON_ALARM", false).commit();
        app.sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_CONNECT_FAILED"));
        idle();
        assertNull(started(TimeWarnActivity.class));
        assertEquals(0, bellStarts());
        assertEquals(1, new ProbeStore(app).getAll().size());
    }

    @Test
    public void lockedScreenGetsANotificationAndWakeLock() {
        preset(3, 50f, -300f, 1);
        startMain();
        // Reports the keyguard as locked through restricted input mode.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        reading(3, 20);
        reading(3, 51);
        // While locked, no dialog starts, but the bell rings and notification 12 carries the
        // alarm.
        assertNull(started(TimeWarnActivity.class));
        assertEquals(1, bellStarts());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12);
        // The title is the R.string.probe text followed by " 3 51°C".
        assertEquals(app.getString(R.string.probe) + " 3 51°C", shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(R.string.temp_reached), shadowOf(notification).getContentText().toString());
        // Tapping the notification opens the alarm history.
        assertEquals(AlarmActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // After 11 minutes on the shadow clock the wake lock is no longer held, so it was taken
        // with a timeout of at most that.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void bellPlaysTheChosenSoundAndVibratesAsSetAndStopsOnDismiss() {
        String source = "android.resource://" + app.getPackageName() + "/" + R.raw.sound_3;
        // Registers the raw sound's URI with the shadow player, 1000 ms long with no preparation
        // delay, so it can be prepared and played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // sound_code 3 selects R.raw.sound_3.
        app.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE).edit().putInt("sound_code", 3).commit();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        ServiceController<PlayBellService> bell = Robolectric.buildService(PlayBellService.class).create().startCommand(0, 1);
        MediaPlayer player = ReflectionHelpers.getField(bell.get(), "player");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(R.raw.sound_3, shadowOf(player).getSourceResId());
        assertTrue(shadowOf(vibrator).isVibrating());
        // Destroying the service stops both the sound and the vibration.
        bell.destroy();
        assertFalse(player.isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());

        // With sound and vibration both switched off, the bell creates no player and does not
        // vibrate.
        app.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_ALARM", false).putBoolean("IS_VIB", false).commit();
        bell = Robolectric.buildService(PlayBellService.class).create().startCommand(0, 1);
        assertNull(ReflectionHelpers.getField(bell.get(), "player"));
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
