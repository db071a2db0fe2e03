/*
 * Exercises the target-temperature screen's custom meats and presets, using the add, click, next
 * and back helpers shared with TargetTemperatureTest. Each test opens the screen for probe 1 with
 * the channel read from ChannelManager and acts through the edit screen. It then checks both the
 * list as drawn and what DeviceStore holds afterwards. As the chosen-meat assertions show, a meat
 * keeps its highest temperature in getWeight and its lowest in getTemperature.
 */
package com.example.bbqtemperature.activity;

import static com.example.bbqtemperature.activity.TargetTemperatureTest.add;
import static com.example.bbqtemperature.activity.TargetTemperatureTest.back;
import static com.example.bbqtemperature.activity.TargetTemperatureTest.click;
import static com.example.bbqtemperature.activity.TargetTemperatureTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.meat.MeatEntity;
import bbq.core.data.store.ChannelManager;
import bbq.core.data.store.DeviceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class CustomMeatTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The target screen of probe 1 as the main screen opens it, with the channel as stored. */
    private Activity desired(MeatEntity channel) {
        Intent intent = new Intent(app, DesiredTempActivity.class).putExtra("INTENT_DATA_KEY", channel);
        return Robolectric.buildActivity(DesiredTempActivity.class, intent).setup().get();
    }

    private Activity desired() {
        // The store is closed right after the read, and the screen then opens on the first channel
        // as it was stored.
        ChannelManager channels = new ChannelManager(app);
        MeatEntity channel = channels.getChannels().get(0);
        channels.close();
        return desired(channel);
    }

    private int customMeats() {
        // Each reader opens its own DeviceStore and closes it again, so the count reflects what
        // the screen has already written.
        DeviceStore store = new DeviceStore(app);
        int count = store.getCustomMeats().size();
        store.close();
        return count;
    }

    private float lambMediumWell() {
        DeviceStore store = new DeviceStore(app);
        // Index 13 is the preset the reset test edits; its getWeight must read 68 again after
        // tvReset and a save.
        float high = store.getPresetMeats().get(13).getWeight();
        store.close();
        return high;
    }

    private ListView list(Activity desired) {
        return desired.findViewById(R.id.swipe_listView);
    }

    /** The custom meats' rows as shown: name and temperature. */
    private String rows(Activity desired) {
        StringBuilder rows = new StringBuilder();
        ListView list = list(desired);
        // Header and footer views are skipped, so an empty custom list gives the empty string.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            // A fresh row is built from the adapter with no recycled view, so the rows are read
            // without depending on layout.
            View row = list.getAdapter().getView(i, null, list);
            rows.append(text(row, R.id.meat_name)).append(' ').append(text(row, R.id.meat_temp)).append(';');
        }
        return rows.toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Edit on the selected meat, the clicks on the edit screen, and its result back. */
    private void edit(Activity desired, int... clicks) {
        // The edit screen acts on whichever meat is selected, and back returns its result to the
        // target screen before the next assertion.
        click(desired, R.id.meat_edit);
        Activity edit = next(desired, MeatEditActivity.class);
        for (int id : clicks) {
            click(edit, id);
        }
        back(desired, edit);
    }

    @Test
    public void customMeatIsAddedEditedChosenAndDeleted() {
        Activity desired = desired();
        // The first field is the highest temperature, the second the lowest.
        add(desired, R.id.rl_range_check, "Brisket", "95", "70");
        // The row shows the range lowest first, though it was entered highest first.
        assertEquals("Brisket 70°~95°C;", rows(desired));

        // Each increase raises the highest by one degree, so two clicks take 95 to 97 before the
        // save.
        edit(desired, R.id.ivHighestIncrease, R.id.ivHighestIncrease, R.id.ivSave);
        assertEquals("Brisket 70°~97°C;", rows(desired));

        click(desired, R.id.tvSetPreset);
        // The result carries the meat with 97 as its weight and 70 as its temperature, marked
        // ready.
        assertEquals(206, shadowOf(desired).getResultCode());
        MeatEntity chosen = (MeatEntity) shadowOf(desired).getResultIntent().getSerializableExtra("INTENT_DATA_KEY");
        assertEquals("Brisket", chosen.getMeat());
        assertEquals(97f, chosen.getWeight(), 0f);
        assertEquals(70f, chosen.getTemperature(), 0f);
        assertTrue(chosen.isReady());

        // Opened again with the chosen meat, the list comes from storage and the meat is selected.
        Activity again = desired(chosen);
        assertEquals("Brisket 70°~97°C;", rows(again));
        // Deleting through the edit screen clears both the row and the stored entry.
        edit(again, R.id.tvDelete);
        assertEquals("", rows(again));
        assertEquals(0, customMeats());
    }

    @Test
    public void emptyNameIsRefused() {
        // A single-value (peak) meat with an empty name keeps the form open with name_wrong shown,
        // and nothing is stored.
        Activity form = add(desired(), R.id.rl_peak_check, "", "60");
        assertFalse(form.isFinishing());
        assertEquals(View.VISIBLE, form.findViewById(R.id.name_wrong).getVisibility());
        assertEquals(0, customMeats());
    }

    @Test
    public void rangeWhoseHighestIsNotAboveItsLowestIsRefused() {
        // Equal highest and lowest values count as not above, so 80 and 80 are refused with
        // range_wrong shown.
        Activity form = add(desired(), R.id.rl_range_check, "Brisket", "80", "80");
        assertFalse(form.isFinishing());
        assertEquals(View.VISIBLE, form.findViewById(R.id.range_wrong).getVisibility());
        assertEquals(0, customMeats());
    }

    @Test
    public void editedPresetIsResetToTheTable() {
        Activity desired = desired();
        // Lamb, medium well: 68 °C in the table.
        click(desired, R.id.rl_set_3);
        // tvMWell picks the medium-well doneness, which the comment above puts at 68 °C.
        click(desired, R.id.tvMWell);
        edit(desired, R.id.ivHighestIncrease, R.id.ivSave);
        // One increase and a save move the preset from 68 to 69 on screen.
        assertEquals("69°C", TargetTemperatureTest.text(desired, R.id.meat_temp_3));

        edit(desired, R.id.tvReset, R.id.ivSave);
        // Reset restores the table value both on screen and in the store.
        assertEquals("68°C", TargetTemperatureTest.text(desired, R.id.meat_temp_3));
        assertEquals(68f, lambMediumWell(), 0f);
    }
}
