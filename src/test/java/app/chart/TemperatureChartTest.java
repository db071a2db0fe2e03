/*
 * Renders a TemperatureChart from constant 95 °C histories and checks which pixels come out red,
 * which pins down how the chart picks its time and temperature scales. A drawing fixes the time
 * scale for the next one, so each test draws more than once on one chart and asserts only on a
 * later bitmap.
 */
package app.chart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.meat.TimedSample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemperatureChartTest {

    @Test
    public void twentyMinutesAt95TakeTwoOfThreeTimeStepsAndOneOfThreeTemperatureSteps() {
        long now = System.currentTimeMillis();
        List<TimedSample> samples = new ArrayList<>();
        for (int second = 1200; second >= 0; second--) {
            // 1201 samples, one per second from 20 minutes ago up to now, all at 95.
            samples.add(new TimedSample(95, now - second * 1000L));
        }
        TemperatureChart chart = new TemperatureChart();
        // 420 x 450: origin (70, 400), steps of 100 px. A drawing picks the time scale that the
        // next one uses: 30 minutes over three steps; with no target the top label is 285 °C.
        chart.renderChart(1, false, "", now, "°C", 1, samples, -300, 302, 420, 450, 0, false);
        // This second drawing uses the 30 minute scale the first one chose. At 10 minutes per 100
        // px step, 20 minutes span 200 px, x 70 to 270. 95 of 285 is one step up, so the line sits
        // at y 400 - 100 = 300.
        Bitmap bitmap = chart.renderChart(1, false, "", now, "°C", 1, samples, -300, 302, 420, 450, 0, false);
        assertTrue(red(bitmap.getPixel(260, 300)));
        for (int x = 275; x < 420; x++) {
            assertFalse(red(bitmap.getPixel(x, 300)));
        }
    }

    @Test
    public void pastADayTheFrozenScaleKeepsItsWindowInsideTheHistory() {
        long now = System.currentTimeMillis();
        List<TimedSample> samples = new ArrayList<>();
        for (int second = 88200; second > 0; second -= 4) {
            samples.add(new TimedSample(95, now - second * 1000L));
        }
        // 22050 samples, one every 4 s from 88200 s back. The first drawing below starts at sample
        // 1000, 84200 s back, which is under a day, so it sets the 144 scale.
        TemperatureChart chart = new TemperatureChart();
        // Under a day the scale becomes 144 (a day over three steps); past a day it freezes.
        chart.renderChart(1, false, "", now, "°C", 1, samples.subList(1000, samples.size()), -300, 302, 420, 450, 0, false);
        chart.renderChart(1, false, "", now, "°C", 1, samples, -300, 302, 420, 450, 0, false);
        // 22050 leaves 18 over a multiple of 144, so 126 samples are added at now, giving 22176.
        while (samples.size() % 144 != 0) {
            samples.add(new TimedSample(95, now));
        }
        Bitmap bitmap = chart.renderChart(1, false, "", now, "°C", 1, samples, -300, 302, 420, 450, 0, false);
        // x 80 lies just right of the origin and x 360 near the right edge, so the line spans
        // almost the whole plot.
        assertTrue(red(bitmap.getPixel(80, 300)));
        assertTrue(red(bitmap.getPixel(360, 300)));
    }

    private static boolean red(int pixel) {
        return Color.alpha(pixel) > 128 && Color.red(pixel) > 200 && Color.green(pixel) < 80;
    }
}
