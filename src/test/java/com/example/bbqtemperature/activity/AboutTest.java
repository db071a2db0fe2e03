/*
 * Opens the About screen the way a user does, from More, and checks its version label and back
 * button.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheVersionName() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.rl_to_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        // Read from the package manager, so the expected text follows whatever versionName the
        // build has.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("V" + version, ((TextView) about.findViewById(R.id.about_vname)).getText().toString());
        // Guards against an empty version, for which the label check would pass on a bare V.
        assertTrue(version.length() > 0);

        about.findViewById(R.id.about_back).performClick();
        assertTrue(about.isFinishing());
    }
}
