/*
 * Drives the channel colour picker from start to finish. A click on a channel's set button opens a
 * dialog, and OK stores the chosen index under CH_COLOR_<n> and repaints the button. Later screens
 * must then take the colour from that store: the graph, a restarted main screen and the alarm
 * screen. Cancel must leave both the store and the button as they were.
 */
package com.example.bbqtemperature.activity;

import static com.example.bbqtemperature.activity.LiveReadingsTest.drawable;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.example.bbqtemperature.PairedApp;

import app.meat.ProbeSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class ChannelColourTest {

    @Test
    public void chosenColourShowsOnTheChannelAfterARestartAndOnGraphAndAlarm() {
        PairedApp paired = new PairedApp(25, 30);
        BbqMainActivity main = paired.start();
        main.findViewById(R.id.ch2_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.color_select_1).performClick();
        dialog.findViewById(R.id.color_select_ok).performClick();
        assertEquals(false, dialog.isShowing());
        // The -1 default tells an unset colour apart from the stored index 0, which color_select_1
        // writes.
        assertEquals(0, paired.app.getSharedPreferences("SHAR_DATA_BBQ_120", 0).getInt("CH_COLOR_2", -1));
        assertEquals("main_c1", drawable(main, main.findViewById(R.id.ch2_set).getBackground()));

        main.findViewById(R.id.top_quxian).performClick();
        Intent graphIntent = shadowOf(main).getNextStartedActivity();
        // The main screen is destroyed first, so the graph screen is built alone from the captured
        // intent and its colour has to come from storage.
        paired.mainController.pause().stop().destroy();
        GraphActivity graph = Robolectric.buildActivity(GraphActivity.class, graphIntent).setup().get();
        graph.findViewById(R.id.c2).performClick();
        assertEquals("gra_c1", drawable(graph, graph.findViewById(R.id.c2).getBackground()));

        // The service and the main screen are both gone before the new main screen is built, so
        // only the stored preference can carry the colour across.
        paired.service.destroy();
        ActivityController<BbqMainActivity> restart = Robolectric.buildActivity(BbqMainActivity.class).setup();
        assertEquals("main_c1", drawable(restart.get(), restart.get().findViewById(R.id.ch2_set).getBackground()));
        restart.pause().stop().destroy();

        // The alarm screen is opened straight from an intent while no other screen is alive.
        Intent alarm = new Intent(paired.app, TimeWarnActivity.class).putExtra("INTENT_ALARM_ENTITY",
                new ProbeSettings(2, 1, "56°C", "", "12:00", "Beef", "Rare"));
        TimeWarnActivity warn = Robolectric.buildActivity(TimeWarnActivity.class, alarm).setup().get();
        assertEquals("al_c1", drawable(warn, warn.findViewById(R.id.ch_al_flag).getBackground()));
    }

    @Test
    public void cancelKeepsTheChannelColour() {
        ActivityController<BbqMainActivity> screen = Robolectric.buildActivity(BbqMainActivity.class).setup();
        BbqMainActivity main = screen.get();
        main.findViewById(R.id.ch3_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.color_select_1).performClick();
        dialog.findViewById(R.id.color_select_cancel).performClick();
        // Nothing is written on cancel, so the key is still absent even though a swatch was
        // clicked first.
        assertEquals(-1, main.getSharedPreferences("SHAR_DATA_BBQ_120", 0).getInt("CH_COLOR_3", -1));
        // main_c3 is channel 3's own colour, which it keeps after cancel.
        assertEquals("main_c3", drawable(main, main.findViewById(R.id.ch3_set).getBackground()));
        screen.pause().stop().destroy();
    }
}
