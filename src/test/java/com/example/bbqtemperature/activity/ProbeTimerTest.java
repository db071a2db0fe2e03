/*
 * Exercises probe 1's countdown timer from the main screen's clock icon: TimeCountActivity opens
 * for request 219, returnResult hands its 207 result back, and timerCommand finds the start or
 * cancel command it sent so it can be delivered to a TimerService built here. Each test starts
 * from a fresh main screen and AlarmController, and idle() advances the main looper's clock so the
 * countdown's steps, its end alarm and a cancel are checked without waiting in real time.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.alarm.AlarmController;
import app.meat.ProbeSettings;

import com.example.bbqtemperature.service.TimerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class ProbeTimerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<BbqMainActivity> main;

    @Before
    public void startMain() {
        // Clears the AlarmController singleton so an alarm raised in one test is not seen active
        // in the next.
        ReflectionHelpers.setStaticField(AlarmController.class, "instance", null);
        main = Robolectric.buildActivity(BbqMainActivity.class).setup();
        // Runs work the main screen posted during setup.
        idle(Duration.ZERO);
    }

    @After
    public void closeMain() {
        main.pause().stop().destroy();
    }

    private void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private int clockIcon() {
        return shadowOf(((ImageView) main.get().findViewById(R.id.ch1_iv_clock)).getDrawable()).getCreatedFromResId();
    }

    /** Taps probe 1's clock icon and returns the timer screen it opens, with the request. */
    private ShadowActivity.IntentForResult tapClock() {
        main.get().findViewById(R.id.ch1_iv_clock).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(219, request.requestCode);
        return request;
    }

    /** Hands the timer screen's result back to the main screen, as the system does. */
    private void returnResult(ShadowActivity.IntentForResult request, TimeCountActivity timer) {
        assertEquals(207, shadowOf(timer).getResultCode());
        shadowOf(main.get()).receiveResult(request.intent, 207, shadowOf(timer).getResultIntent());
    }

    private Intent timerCommand() {
        Intent next;
        // Every started service before the timer's is consumed and dropped; null means none went
        // to TimerService.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(TimerService.class.getName())) {
                return next;
            }
        }
        return null;
    }

    private ServiceController<TimerService> startThreeSecondTimer() {
        ShadowActivity.IntentForResult request = tapClock();
        TimeCountActivity timer = Robolectric.buildActivity(TimeCountActivity.class, request.intent).setup().get();
        NumberPicker seconds = timer.findViewById(R.id.pv_second);
        seconds.setValue(3);
        shadowOf(seconds).getOnValueChangeListener().onValueChange(seconds, 0, 3);
        timer.findViewById(R.id.time_start).performClick();
        Intent command = timerCommand();
        // Start command for channel 1, three seconds.
        assertArrayEquals(new int[]{1, 1, 3}, command.getIntArrayExtra("INTENT_DATA_KEY"));
        returnResult(request, timer);
        // Robolectric does not run a started service by itself, so it is built from the captured
        // command here.
        return Robolectric.buildService(TimerService.class, command).create().startCommand(0, 1);
    }

    @Test
    public void timerStepsTheClockIconAndEndsInTheTimerAlarm() {
        startThreeSecondTimer();
        idle(Duration.ZERO);
        // At the start the icon is index 11 of mainTimeIcons, and one second later index 8.
        assertEquals(BbqMainActivity.mainTimeIcons[11], clockIcon());
        idle(Duration.ofSeconds(1));
        assertEquals(BbqMainActivity.mainTimeIcons[8], clockIcon());

        idle(Duration.ofSeconds(3));
        // After 4 s in all the three-second timer has ended: the icon goes grey and the label
        // keeps the set length, 0:03.
        assertEquals(R.drawable.main_time_gray_selector, clockIcon());
        assertEquals("0:03", ((TextView) main.get().findViewById(R.id.ch1_tv_clock)).getText().toString());
        Intent next;
        Intent alarm = null;
        // Reads every started activity and keeps the last one for TimeWarnActivity; intents with
        // no component are passed over by the null check.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (TimeWarnActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                alarm = next;
            }
        }
        assertNotNull(alarm);
        ProbeSettings ended = (ProbeSettings) alarm.getSerializableExtra("INTENT_ALARM_ENTITY");
        assertEquals(2, ended.getSize());
        assertEquals(1, ended.getCount());
        // The end of the timer leaves alarm 7 active in the AlarmController.
        assertTrue(AlarmController.getInstance(app).isAlarmActive(7));
    }

    @Test
    public void aPastedNoteIsCutToTwoHundredCharactersAndKept() {
        ShadowActivity.IntentForResult request = tapClock();
        TimeCountActivity timer = Robolectric.buildActivity(TimeCountActivity.class, request.intent).setup().get();
        // 22 characters repeated 12 times gives 264, more than the 200 the note field keeps.
        String block = "Brisket, fat side up. ".repeat(12);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("note", block));
        ((EditText) timer.findViewById(R.id.et_time_count)).onTextContextMenuItem(android.R.id.paste);
        assertEquals(block.substring(0, 200), ((EditText) timer.findViewById(R.id.et_time_count)).getText().toString());
        assertEquals("200/200", ((TextView) timer.findViewById(R.id.textCounts)).getText().toString());

        timer.findViewById(R.id.time_start).performClick();
        returnResult(request, timer);
        // A new timer screen opened from the clock shows the saved note and its count.
        timer = Robolectric.buildActivity(TimeCountActivity.class, tapClock().intent).setup().get();
        assertEquals(block.substring(0, 200), ((EditText) timer.findViewById(R.id.et_time_count)).getText().toString());
        assertEquals("200/200", ((TextView) timer.findViewById(R.id.textCounts)).getText().toString());
    }

    @Test
    public void backOnTheTimerScreenCancelsTheCountdown() {
        // A running timer is needed so the back tap below has something to cancel.
        ServiceController<TimerService> service = startThreeSecondTimer();
        ShadowActivity.IntentForResult request = tapClock();
        TimeCountActivity timer = Robolectric.buildActivity(TimeCountActivity.class, request.intent).setup().get();
        timer.findViewById(R.id.time_count_back).performClick();
        Intent cancel = timerCommand();
        // 0 cancels and 1 is channel 1, with no duration.
        assertArrayEquals(new int[]{0, 1}, cancel.getIntArrayExtra("INTENT_DATA_KEY"));
        returnResult(request, timer);
        // The clock label is hidden once the cancelled result reaches the main screen.
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.ch1_tv_clock).getVisibility());

        // The cancel is delivered to the same service as start id 2, after the first start's id 1.
        service.withIntent(cancel).startCommand(0, 2);
        // Ten seconds is well past the three-second end, yet no alarm is raised and the icon stays
        // grey.
        idle(Duration.ofSeconds(10));
        assertEquals(R.drawable.main_time_gray_selector, clockIcon());
        assertFalse(AlarmController.getInstance(app).hasActiveAlarm());
    }
}
