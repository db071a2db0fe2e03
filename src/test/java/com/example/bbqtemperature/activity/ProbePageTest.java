/*
 * Checks the per-channel probe page opened from the main screen with request 212: its title, time
 * since the first reading, colour, timer and target, and that these show on the main screen once
 * the page's 213 result is handed back. Intents crossing between the main screen and the page go
 * through delivered(), which writes them to a Parcel and reads them back, so extras arrive as
 * copies. The second test resets a channel and checks the timer cancel command, cleared records
 * and the emptied probe_start table.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.alarm.AlarmRecordStore;
import app.meat.MeatEntity;
import app.meat.TimedSample;

import bbq.core.data.store.ProbeStore;

import com.example.bbqtemperature.PairedApp;
import com.example.bbqtemperature.service.TimerService;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class ProbePageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A tap on a channel's block on the main screen, and the probe page it starts with 212. */
    private ProbeActivity tapChannel(BbqMainActivity main, int block) {
        main.findViewById(block).performClick();
        // The page must be started for a result, with request code 212.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(212, request.requestCode);
        return Robolectric.buildActivity(ProbeActivity.class, delivered(request.intent)).setup().get();
    }

    /** The intent as another activity gets it on a phone: its extras parcelled, not shared. */
    private Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what writeToParcel just wrote.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy no longer needs the parcel, so it goes back to the pool.
        parcel.recycle();
        return copy;
    }

    /** Back on the probe page, and its result handed to the main screen as request 212. */
    private void back(ProbeActivity probe, BbqMainActivity main) {
        probe.findViewById(R.id.pro_back).performClick();
        assertEquals(213, shadowOf(probe).getResultCode());
        // probe.getIntent() is passed as the request intent, and the result extras are parcelled
        // as a real delivery would be.
        shadowOf(main).receiveResult(probe.getIntent(), 213, delivered(shadowOf(probe).getResultIntent()));
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void colourTimerAndTargetSetOnTheProbePageShowOnTheMainScreen() {
        PairedApp paired = new PairedApp(25, 30);
        BbqMainActivity main = paired.start();
        // Channel 2's first reading came 65 s ago.
        AlarmRecordStore.getInstance().clearType(2);
        // List index 1 holds channel 2, the type cleared above; the sample is 65000 ms old.
        AlarmRecordStore.getInstance().getGroups().get(1).add(new TimedSample(30, System.currentTimeMillis() - 65000));

        ProbeActivity probe = tapChannel(main, R.id.ch2);
        assertEquals("Probe 2", text(probe, R.id.pro_tv_title));
        // 65000 ms is 1 min 5 s, shown as hours, minutes and seconds.
        assertEquals("00:01:05", text(probe, R.id.probe_start_time));
        assertEquals(R.drawable.pro2, shadowOf(((ImageView) probe.findViewById(R.id.probe_color_indi)).getDrawable()).getCreatedFromResId());

        probe.findViewById(R.id.probe_color_set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.color_select_4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.color_select_ok).performClick();
        // color_select_4 is stored as 3, so the swatches are saved zero-based; the main screen
        // later shows main_c4 for it.
        assertEquals(3, app.getSharedPreferences("SHAR_DATA_BBQ_120", 0).getInt("CH_COLOR_2", 0));

        probe.findViewById(R.id.probe_time_set).performClick();
        ShadowActivity.IntentForResult request = shadowOf(probe).getNextStartedActivityForResult();
        assertEquals(214, request.requestCode);
        TimeCountActivity timer = Robolectric.buildActivity(TimeCountActivity.class, request.intent).setup().get();
        NumberPicker minutes = timer.findViewById(R.id.pv_minute);
        minutes.setValue(10);
        shadowOf(minutes).getOnValueChangeListener().onValueChange(minutes, 0, 10);
        // Drops earlier service starts so the next one read is the timer command.
        shadowOf(app).clearStartedServices();
        timer.findViewById(R.id.time_start).performClick();
        // A ten-minute pick goes out as 600 seconds for channel 2; the leading 1 starts a timer,
        // while the reset test sees 0 cancel one.
        assertArrayEquals(new int[]{1, 2, 600}, shadowOf(app).getNextStartedService().getIntArrayExtra("INTENT_DATA_KEY"));
        shadowOf(probe).receiveResult(request.intent, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
        // The page writes the same 600 s as minutes′seconds″.
        assertEquals("10′0″", text(probe, R.id.probe_time_text));

        probe.findViewById(R.id.probe_temp_set).performClick();
        request = shadowOf(probe).getNextStartedActivityForResult();
        assertEquals(216, request.requestCode);
        DesiredTempActivity target = Robolectric.buildActivity(DesiredTempActivity.class, request.intent).setup().get();
        target.findViewById(R.id.rl_m_1).performClick();
        target.findViewById(R.id.tvSetPreset).performClick();
        assertEquals(206, shadowOf(target).getResultCode());
        MeatEntity chosen = (MeatEntity) shadowOf(target).getResultIntent().getSerializableExtra("INTENT_DATA_KEY");
        shadowOf(probe).receiveResult(request.intent, 206, shadowOf(target).getResultIntent());
        // The page shows the chosen preset's weight rounded, with a degree sign.
        String shown = Math.round(chosen.getWeight()) + "°";
        assertEquals(shown, text(probe, R.id.probe_temp_text));

        back(probe, main);
        assertEquals(R.drawable.main_c4, shadowOf(main.findViewById(R.id.ch2_set).getBackground()).getCreatedFromResId());
        // The main screen shows the ten minutes as mm:ss.
        assertEquals("10:00", text(main, R.id.ch2_tv_clock));
        assertEquals(shown, text(main, R.id.ch2_desired_temp));

        // After a target set from the main screen, its dialog marks the colour chosen on the page, and
        // one chosen there now shows on the page and stays after back.
        main.findViewById(R.id.ch2_ll_meat).performClick();
        // The preset screen from the main screen goes through delivered() both ways, as a real
        // hand-off would.
        request = shadowOf(main).getNextStartedActivityForResult();
        target = Robolectric.buildActivity(DesiredTempActivity.class, delivered(request.intent)).setup().get();
        target.findViewById(R.id.rl_m_1).performClick();
        target.findViewById(R.id.tvSetPreset).performClick();
        shadowOf(main).receiveResult(request.intent, 206, delivered(shadowOf(target).getResultIntent()));
        main.findViewById(R.id.ch2_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tick on swatch 4 shows the colour picked on the probe page survived the new target.
        assertEquals("✓", ((TextView) dialog.findViewById(R.id.color_select_4)).getText().toString());
        dialog.findViewById(R.id.color_select_6).performClick();
        dialog.findViewById(R.id.color_select_ok).performClick();
        probe = tapChannel(main, R.id.ch2);
        // Swatch 6 picked on the main screen shows as pro6 on a fresh page and as main_c6 after
        // back.
        assertEquals(R.drawable.pro6, shadowOf(((ImageView) probe.findViewById(R.id.probe_color_indi)).getDrawable()).getCreatedFromResId());
        back(probe, main);
        assertEquals(R.drawable.main_c6, shadowOf(main.findViewById(R.id.ch2_set).getBackground()).getCreatedFromResId());
        // Stops the main screen and service from PairedApp so they do not run on after the test.
        paired.mainController.pause().stop().destroy();
        paired.service.destroy();
    }

    @Test
    public void resetCancelsTheTimerAndClearsTheRecords() {
        // Seeds channel 1 with a record and a row in probe_start for the reset to remove.
        AlarmRecordStore.getInstance().addRecord(1, 25);
        ProbeStore store = new ProbeStore(app);
        store.save(1);
        // A plain main screen is enough here.
        ProbeActivity probe = tapChannel(Robolectric.buildActivity(BbqMainActivity.class).setup().get(), R.id.ch1);
        shadowOf(app).clearStartedServices();
        probe.findViewById(R.id.probe_reset).performClick();
        // Confirms the reset in its dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.alias_name_ok).performClick();

        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(TimerService.class.getName(), cancel.getComponent().getClassName());
        // 0 cancels, and 1 is channel 1.
        assertArrayEquals(new int[]{0, 1}, cancel.getIntArrayExtra("INTENT_DATA_KEY"));
        assertTrue(AlarmRecordStore.getInstance().getGroups().get(0).isEmpty());
        assertEquals("00:00:00", text(probe, R.id.probe_start_time));
        assertEquals("", text(probe, R.id.probe_time_text));
        // The reset also deletes the channel's row from the probe_start table.
        assertEquals(0, DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "probe_start"));
        store.close();
    }
}
