/*
 * Exercises the alarm history screen on top of a running main screen. Alarms come from
 * broadcasting the service's readings and a connection failure to BbqMainActivity, and the history
 * is reached through More as a user would. Setup resets the AlarmController singleton and stores a
 * 50 °C target for probe 3 before the main screen is built, so the screen loads it. Tests read
 * rows through the list adapter and check the ProbeStore behind the history.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.alarm.AlarmController;
import app.meat.ProbeSettings;

import bbq.core.data.store.ChannelManager;
import bbq.core.data.store.ProbeStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class AlarmHistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<BbqMainActivity> main;

    @Before
    public void startMain() {
        // Clearing the static instance makes the controller start with no alarm slots left over
        // from an earlier test.
        ReflectionHelpers.setStaticField(AlarmController.class, "instance", null);
        ChannelManager channels = new ChannelManager(app);
        // Probe 3 aims for 50 °C; -300 as the low is the no-lower-bound value TemperatureTable
        // uses for single targets.
        channels.sendProbeSettings(3, 0, "Pork", "Medium", 50f, -300f, 1, 0);
        channels.close();
        main = Robolectric.buildActivity(BbqMainActivity.class).setup();
        idle();
    }

    @After
    public void closeMain() {
        // Runs the main screen through the end of its lifecycle in order, so it is gone before the
        // next test.
        main.pause().stop().destroy();
    }

    private void idle() {
        // Runs every posted main-looper task, broadcast delivery included, before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Probe 3 passes its target, then the thermometer is lost: three alarms in the history, after a timer's. */
    private void threeAlarms() {
        ProbeStore store = new ProbeStore(app);
        // A timer alarm written straight to the store before the others, so it ends up below them
        // in the newest-first list.
        store.add(new ProbeSettings(3, 2, "Timer ended", "", "12:00", "Pork", "Medium"));
        store.close();
        // SERVICE_CH2 is probe 3. First 20, below the 50 target, then 52, above it, so the reading
        // crosses the target.
        for (int celsius : new int[]{20, 52}) {
            app.sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_CH2").putExtra("INTENT_DIANYA", (short) celsius));
            idle();
        }
        // A failed connection adds the lost-thermometer alarm, which becomes the newest row.
        app.sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_CONNECT_FAILED"));
        idle();
    }

    /** More -> alarms, as the user opens the history. */
    private AlarmActivity openHistory() {
        main.get().findViewById(R.id.tv_top_set).performClick();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        more.findViewById(R.id.rl_to_alarm).performClick();
        return Robolectric.buildActivity(AlarmActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
    }

    private View row(AlarmActivity history, int position) {
        ListView list = history.findViewById(R.id.lv_alarm);
        // A null convertView makes the adapter build a fresh row for that position.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsMarksReadAndDeletesTheAlarms() {
        threeAlarms();
        AlarmActivity history = openHistory();
        // The store's entry 1 is the reached alarm, and its time is kept in the field read by
        // getUnit.
        String time = new ProbeStore(app).getAll().get(1).getUnit();
        assertEquals(4, ((ListView) history.findViewById(R.id.lv_alarm)).getAdapter().getCount());
        View lost = row(history, 0);
        assertEquals(app.getString(R.string.device_connection), text(lost, R.id.tv_title));
        assertEquals(app.getString(R.string.phone_disconnected), text(lost, R.id.tv_content));
        View reached = row(history, 1);
        assertEquals("Probe# 3 - Temp.52°C", text(reached, R.id.tv_title));
        assertEquals(app.getString(R.string.temp_reached), text(reached, R.id.tv_content));
        assertEquals(time, text(reached, R.id.tv_time));
        // iv_new marks a row not yet seen; reopening the history below shows the mark cleared.
        assertEquals(View.VISIBLE, reached.findViewById(R.id.iv_new).getVisibility());
        View timer = row(history, 2);
        assertEquals("Probe# 3 - Timer ended", text(timer, R.id.tv_title));
        assertEquals("Timer ended", text(timer, R.id.tv_content));

        history.findViewById(R.id.ivBack).performClick();
        assertTrue(history.isFinishing());
        history = openHistory();
        assertEquals(View.INVISIBLE, row(history, 1).findViewById(R.id.iv_new).getVisibility());

        // Deleting clears the store as well as the list, and the empty-state view takes the list's
        // place.
        history.findViewById(R.id.ivDelete).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.rlNoAlarms).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.lv_alarm).getVisibility());
        assertEquals(0, new ProbeStore(app).getAll().size());
    }

    @Test
    public void alarmsRaisedWhileTheEmptyHistoryIsOpenShowOnItsNewIntent() {
        main.get().findViewById(R.id.tv_top_set).performClick();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        more.findViewById(R.id.rl_to_alarm).performClick();
        ActivityController<AlarmActivity> history = Robolectric.buildActivity(AlarmActivity.class, shadowOf(more).getNextStartedActivity()).setup();
        assertEquals(View.VISIBLE, history.get().findViewById(R.id.rlNoAlarms).getVisibility());

        threeAlarms();
        // Delivers a new intent to the history already on screen, which then shows the four rows
        // that now exist.
        history.newIntent(new Intent(app, AlarmActivity.class));
        assertEquals(View.GONE, history.get().findViewById(R.id.rlNoAlarms).getVisibility());
        assertEquals(View.VISIBLE, history.get().findViewById(R.id.lv_alarm).getVisibility());
        assertEquals(4, ((ListView) history.get().findViewById(R.id.lv_alarm)).getAdapter().getCount());
    }

    @Test
    public void tapOnAProbeAlarmScrollsTheMainScreenToItsChannel() {
        threeAlarms();
        // Probes 1 and 2 read too, so channel 3 stays below them: channels without data go last.
        for (int channel = 0; channel < 2; channel++) {
            app.sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_CH" + channel).putExtra("INTENT_DIANYA", (short) 20));
            idle();
        }
        AlarmActivity history = openHistory();
        ListView list = history.findViewById(R.id.lv_alarm);
        // Clicks row 1, the alarm of probe 3 reaching its target.
        list.performItemClick(row(history, 1), 1, 1);
        idle();
        assertTrue(history.isFinishing());
        // Positive because ch1 and ch2 lie above ch3. The history closes and the main screen
        // scrolls so that ch3 is at the top.
        int top = main.get().findViewById(R.id.ch3).getTop();
        assertTrue(top > 0);
        assertEquals(top, ((ScrollView) main.get().findViewById(R.id.main_scroll)).getScrollY());
    }
}
