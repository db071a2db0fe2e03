package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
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

import bbq.core.data.store.ChannelManager;
import bbq.core.data.store.ProbeStore;

import com.example.bbqtemperature.service.TimerService;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class ProbePageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The page for channel 1, opened with the MeatEntity the main screen holds for it. */
    private ProbeActivity openChannel1() {
        ChannelManager channels = new ChannelManager(app);
        MeatEntity channel1 = channels.getChannels().get(0);
        channels.close();
        Intent intent = new Intent(app, ProbeActivity.class).putExtra("INTENT_DATA_KEY", channel1);
        return Robolectric.buildActivity(ProbeActivity.class, intent).setup().get();
    }

    /** Back on the probe page, and its result handed to the main screen as request 212. */
    private void back(ProbeActivity probe, BbqMainActivity main) {
        probe.findViewById(R.id.pro_back).performClick();
        assertEquals(213, shadowOf(probe).getResultCode());
        main.onActivityResult(212, 213, shadowOf(probe).getResultIntent());
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void colourChosenOnTheProbePageShowsOnTheMainScreen() {
        BbqMainActivity main = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
        // Channel 1's first reading came 65 s ago.
        AlarmRecordStore.getInstance().clearType(1);
        AlarmRecordStore.getInstance().getGroups().get(0).add(new TimedSample(25, System.currentTimeMillis() - 65000));

        ProbeActivity probe = openChannel1();
        assertEquals("00:01:05", text(probe, R.id.probe_start_time));
        probe.findViewById(R.id.probe_color_set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.color_select_3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.color_select_ok).performClick();
        assertEquals(2, app.getSharedPreferences("SHAR_DATA_BBQ_120", 0).getInt("CH_COLOR_1", 0));

        back(probe, main);
        assertEquals(R.drawable.main_c3, shadowOf(main.findViewById(R.id.ch1_set).getBackground()).getCreatedFromResId());
    }

    @Test
    public void timerSetOnTheProbePageRunsAndShowsOnTheMainScreen() {
        BbqMainActivity main = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
        ProbeActivity probe = openChannel1();
        probe.findViewById(R.id.probe_time_set).performClick();
        ShadowActivity.IntentForResult request = shadowOf(probe).getNextStartedActivityForResult();
        assertEquals(214, request.requestCode);
        TimeCountActivity timer = Robolectric.buildActivity(TimeCountActivity.class, request.intent).setup().get();
        NumberPicker minutes = timer.findViewById(R.id.pv_minute);
        minutes.setValue(10);
        shadowOf(minutes).getOnValueChangeListener().onValueChange(minutes, 0, 10);
        shadowOf(app).clearStartedServices();
        timer.findViewById(R.id.time_start).performClick();
        assertArrayEquals(new int[]{1, 1, 600}, shadowOf(app).getNextStartedService().getIntArrayExtra("INTENT_DATA_KEY"));
        shadowOf(probe).receiveResult(request.intent, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
        assertEquals("10′0″", text(probe, R.id.probe_time_text));

        back(probe, main);
        assertEquals("10:00", text(main, R.id.ch1_tv_clock));
    }

    @Test
    public void targetSetOnTheProbePageShowsOnTheMainScreen() {
        BbqMainActivity main = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
        ProbeActivity probe = openChannel1();
        probe.findViewById(R.id.probe_temp_set).performClick();
        ShadowActivity.IntentForResult request = shadowOf(probe).getNextStartedActivityForResult();
        assertEquals(216, request.requestCode);
        DesiredTempActivity target = Robolectric.buildActivity(DesiredTempActivity.class, request.intent).setup().get();
        target.findViewById(R.id.rl_m_1).performClick();
        target.findViewById(R.id.tvSetPreset).performClick();
        assertEquals(206, shadowOf(target).getResultCode());
        MeatEntity chosen = (MeatEntity) shadowOf(target).getResultIntent().getSerializableExtra("INTENT_DATA_KEY");
        shadowOf(probe).receiveResult(request.intent, 206, shadowOf(target).getResultIntent());
        String shown = Math.round(chosen.getWeight()) + "°";
        assertEquals(shown, text(probe, R.id.probe_temp_text));

        back(probe, main);
        assertEquals(shown, text(main, R.id.ch1_desired_temp));
    }

    @Test
    public void resetCancelsTheTimerAndClearsTheRecords() {
        AlarmRecordStore.getInstance().addRecord(1, 25);
        ProbeStore store = new ProbeStore(app);
        store.save(1);
        ProbeActivity probe = openChannel1();
        shadowOf(app).clearStartedServices();
        probe.findViewById(R.id.probe_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alias_name_ok).performClick();

        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(TimerService.class.getName(), cancel.getComponent().getClassName());
        assertArrayEquals(new int[]{0, 1}, cancel.getIntArrayExtra("INTENT_DATA_KEY"));
        assertTrue(AlarmRecordStore.getInstance().getGroups().get(0).isEmpty());
        assertEquals("00:00:00", text(probe, R.id.probe_start_time));
        assertEquals("", text(probe, R.id.probe_time_text));
        assertEquals(0, DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "probe_start"));
        store.close();
    }
}
