/*
 * Robolectric test that starts TimerService with an int array extra and advances the main looper
 * clock to watch its broadcasts. start builds, creates and delivers one start command, and
 * broadcasts filters the whole broadcast log by action. The test checks the countdown bands
 * reported in the first 30 s and a single finish broadcast, carrying the 2 from the data as its
 * id, arriving between 30 s and 61 s.
 */
package com.example.bbqtemperature.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ServiceController<TimerService> start(int... data) {
        Intent intent = new Intent(app, TimerService.class).putExtra("INTENT_DATA_KEY", data);
        // Flags 0 and start id 1, as for a first start of the service.
        return Robolectric.buildService(TimerService.class, intent).create().startCommand(0, 1);
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void countdownSendsBandsThenFinish() {
        start(1, 2, 60);
        // idleFor runs every task posted up to 30 s ahead, so all bands due by then are already in
        // the log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        List<Intent> bands = broadcasts("com.example.bbqtemperature.ACTION_COUNTDOWN_2");
        assertEquals(11, bands.get(0).getIntExtra("INTENT_DATA_COUNT", 0));
        assertEquals(6, bands.get(bands.size() - 1).getIntExtra("INTENT_DATA_COUNT", 0));
        assertTrue(broadcasts("com.example.bbqtemperature.INTENT_TIME_FINISH").isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        List<Intent> finish = broadcasts("com.example.bbqtemperature.INTENT_TIME_FINISH");
        assertEquals(1, finish.size());
        assertEquals(2, finish.get(0).getIntExtra("INTENT_DATA_ID", 0));
    }
}
