/*
 * Opens the first-run guide the way the launcher does and checks its three pages. Swipes move the
 * pager and the indicator. Skip stores show_guide as false, opens the main screen and finishes,
 * while Done on the last page opens the main screen without writing the flag. Swipes are built
 * from touch events and settled by hand, and buttons are found by their visible text.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.example.bbqtemperature.service.BbqThermometer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private GuideActivity guide;
    private SharedPreferences prefs;

    @Before
    public void openTheLauncherWithASavedThermometer() {
        // An address is set on the shared thermometer before launch; the launcher's next started
        // activity is then the guide built below.
        BbqThermometer.getInstance().setAddress("A4:C1:38:00:00:03");
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        prefs = guide.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE);
    }

    @Test
    public void pagesSwipeWithTheIndicatorAndSkipOpensTheMainScreenForGood() {
        swipeLeft();
        assertEquals(1, ((ViewPager) guide.findViewById(R.id.vpGuide)).getCurrentItem());
        LinearLayout indicator = guide.findViewById(R.id.indicator);
        // Only the current page's dot is enabled, so on page 1 only the middle dot is enabled.
        assertFalse(indicator.getChildAt(0).isEnabled());
        assertTrue(indicator.getChildAt(1).isEnabled());
        assertFalse(indicator.getChildAt(2).isEnabled());

        click(guide.getString(R.string.label_skip));
        assertFalse(prefs.getBoolean("show_guide", true));
        assertEquals(BbqMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void doneOnTheLastPageOpensTheMainScreenAndKeepsTheGuide() {
        swipeLeft();
        swipeLeft();
        assertTrue(((LinearLayout) guide.findViewById(R.id.indicator)).getChildAt(2).isEnabled());
        click(guide.getString(R.string.done));
        // Done leaves the key absent rather than writing false, so a read with a true default
        // still shows the guide.
        assertFalse(prefs.contains("show_guide"));
        assertEquals(BbqMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    private void swipeLeft() {
        View pager = guide.findViewById(R.id.vpGuide);
        // Touches at mid-height from 90% to 10% of the width, one every 20 ms, make a fast
        // leftward drag.
        float y = pager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        float[] xs = {0.9f, 0.7f, 0.4f, 0.1f};
        for (int i = 0; i < xs.length; i++) {
            // The first event is the press and the last the release; those between are moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, action, xs[i] * pager.getWidth(), y, 0));
        }
        // the settling scroll runs on draw passes, which Robolectric does not make
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
    }

    private void click(String text) {
        ArrayList<View> found = new ArrayList<>();
        guide.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text contains the label is clicked, and the call throws if none
        // matches.
        found.get(0).performClick();
    }
}
