/*
 * Walks the FAQ from the More screen. The list shows five questions, and a tap swaps in the
 * answer's title and text. A framework back returns to the list without finishing, while the
 * screen's own back button finishes it. A second test recreates the screen and checks that the
 * container holds a single view.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    @Test
    public void questionsAnswerOnTapAndBackReturnsToTheList() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.rl_to_faq).performClick();
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        // Idling runs the work posted during setup, so the list is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = faq.findViewById(R.id.faq_list);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Probes are NOT waterproof", list.getAdapter().getItem(2));
        // Item 2 is the waterproofing question checked just above.
        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Probes are NOT waterproof", ((TextView) faq.findViewById(R.id.faq_content_title)).getText().toString());
        assertTrue(((TextView) faq.findViewById(R.id.faq_content_text)).getText().toString().startsWith("Submerging probes"));

        // Robolectric's Activity.onBackPressed only finishes; the framework's own one pops the
        // back stack first, as on a phone.
        Shadow.directlyOn(faq, Activity.class, "onBackPressed");
        shadowOf(Looper.getMainLooper()).idle();
        // The answer's views are gone and the list shows again, while the activity stays open.
        assertNull(faq.findViewById(R.id.faq_content_text));
        assertTrue(faq.findViewById(R.id.faq_list).isShown());
        assertFalse(faq.isFinishing());

        faq.findViewById(R.id.more_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void aRecreatedFaqShowsTheListOnce() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // One child means the recreation left a single list in the container.
        assertEquals(1, ((FrameLayout) faq.findViewById(R.id.container)).getChildCount());
    }
}
