/*
 * Drives the main screen's top button into MoreActivity, then taps each row and checks the intent
 * it starts: the alarm, device, FAQ and about screens, a mail chooser for feedback, and back
 * finishing the page. The click helper builds each opened activity from the very intent it
 * received and lets the main looper run, so a screen that finishes itself on start fails the test.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

    @Test
    public void everyRowOpensItsScreen() throws Exception {
        // Saved before the main screen is built; versions 3 and 2 become the "Firmware:V3.2"
        // prefix checked in the feedback subject.
        RuntimeEnvironment.getApplication().getSharedPreferences("SHAR_DATA_BBQ_120", 0).edit()
                .putInt("mainVersions", 3).putInt("secondVersions", 2).commit();
        BbqMainActivity main = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
        main.findViewById(R.id.tv_top_set).performClick();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        Intent alarms = click(more, R.id.rl_to_alarm, AlarmActivity.class);
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(alarms.getBooleanExtra("INTENT_DATA_KEY", true));
        click(more, R.id.rl_to_device, DeviceInfoActivity.class);
        click(more, R.id.rl_to_faq, FAQActivity.class);
        click(more, R.id.rl_to_about, AboutActivity.class);
        click(more, R.id.rl_to_info, AboutActivity.class);

        more.findViewById(R.id.rl_to_feedback).performClick();
        Intent chooser = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Firmware:V3.2, App:V1.0, "));

        more.findViewById(R.id.more_back).performClick();
        assertTrue(more.isFinishing());
    }

    /** Taps the row and opens the screen it asks for, as the system would. */
    private Intent click(MoreActivity more, int row, Class<? extends Activity> screen) {
        more.findViewById(row).performClick();
        Intent intent = shadowOf(more).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs posted work so a screen that closes itself after setup shows as finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(opened.isFinishing());
        return intent;
    }
}
