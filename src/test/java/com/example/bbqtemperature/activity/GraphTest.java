/*
 * Feeds rising readings on two probes to a paired app and opens the graph from the main screen. It
 * checks that there is one page per probe and that the header shows the selected probe's latest
 * reading. It also checks that the red curve is drawn where the readings lie. Pixel checks run on
 * the bitmaps of the pages' ImageViews, and screenshots of the whole window are written to
 * target/. Native graphics mode and fixed screen qualifiers keep the pixel positions the same from
 * run to run.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.bbqtemperature.PairedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import bbq.core.data.store.ChannelManager;
import qlnet.com.grilleye.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The samples' times come from the fake clock that idleFor advances.
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"app.alarm", "app.chart"})
public class GraphTest {

    @Test
    public void graphButtonOpensOnePagePerProbeThatFollowsItsReadings() throws Exception {
        PairedApp paired = new PairedApp(60, 110);
        // Probe 2 on the BBQ smoke range (107..135 °C): its page draws the target and the low line.
        ChannelManager channels = new ChannelManager(paired.app);
        channels.sendProbeSettings(2, 20, "BBQ Smoke", null, 135f, 107f, 2, 0);
        channels.close();
        BbqMainActivity main = paired.start();
        // Thirty steps of half a degree take probe 1 from 60 to 75 and probe 2 from 110 to 125,
        // ten seconds of fake time apart.
        for (int i = 1; i <= 30; i++) {
            paired.thermometer.setTemperatures(60 + i / 2.0, 110 + i / 2.0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }

        main.findViewById(R.id.top_quxian).performClick();
        GraphActivity graph = Robolectric.buildActivity(GraphActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        paired.pump(200);
        ViewPager pager = graph.findViewById(R.id.graphPager);
        // Two probes report, so there are two pages.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("75°", ((TextView) graph.findViewById(R.id.graph_temp)).getText().toString());
        screenshot(graph, "target/graph-probe1.png");
        // The full height is scanned, and more than ten rows with red means probe 1's rising curve
        // is drawn.
        assertTrue(redRows(page(pager, 0), 0, Integer.MAX_VALUE) > 10);

        // Choosing c2 moves the pager to the second page.
        graph.findViewById(R.id.c2).performClick();
        paired.pump(200);
        assertEquals(1, pager.getCurrentItem());
        screenshot(graph, "target/graph-probe2.png");
        assertEquals("125°", ((TextView) graph.findViewById(R.id.graph_temp)).getText().toString());
        // The chart's rows for 128..132 °C on the 135 °C scale (originY = height - 50, 4 steps).
        Bitmap page = page(pager, 1);
        int originY = page.getHeight() - 50;
        // Worked example for a 450-pixel page: originY is 400, so 132 °C maps to 400 −
        // 400·0.75/135·132 ≈ 107 and 128 °C to ≈ 116. Rows 107 through 116 are checked, and y
        // falls as the temperature rises.
        int top = Math.round(originY - originY * 3f / 4 / 135 * 132), bottom = Math.round(originY - originY * 3f / 4 / 135 * 128);
        // At 125 °C the curve lies below that band, so no red row falls inside it.
        assertEquals(0, redRows(page, top, bottom));

        // A jump to 130 °C puts the curve's newest point inside the band.
        paired.thermometer.setTemperatures(75, 130);
        paired.pump(200);
        assertEquals("130°", ((TextView) graph.findViewById(R.id.graph_temp)).getText().toString());
        assertTrue(redRows(page(pager, 1), top, bottom) > 0);

        graph.onBackPressed();
        assertTrue(graph.isFinishing());
    }

    private static void screenshot(GraphActivity graph, String file) throws Exception {
        View decor = graph.getWindow().getDecorView();
        // The decor view is drawn into an ARGB bitmap and written as a full-quality PNG.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap page(ViewPager pager, int position) {
        // The page's view must be an ImageView holding a BitmapDrawable, or the casts throw.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return ((BitmapDrawable) ((ImageView) fragment.getView()).getDrawable()).getBitmap();
    }

    private static boolean red(int pixel) {
        // Red here means mostly opaque, strong red and little green; blue is not checked.
        return Color.alpha(pixel) > 128 && Color.red(pixel) > 200 && Color.green(pixel) < 80;
    }

    /** Rows from top to bottom (within the bitmap) that hold a red pixel of the curve. */
    private static int redRows(Bitmap bitmap, int top, int bottom) {
        int rows = 0;
        // The range is clamped to the bitmap, so Integer.MAX_VALUE scans to the bottom row. Each
        // row counts once, at its first red pixel.
        for (int y = Math.max(0, top); y <= Math.min(bottom, bitmap.getHeight() - 1); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (red(bitmap.getPixel(x, y))) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }
}
