/*
 * Draws one probe's temperature history into a new bitmap. renderChart stores the display options,
 * layoutData thins the samples and sets the geometry and y labels, and buildTimeLabels picks the
 * time scale from the time since the first kept sample and makes four clock labels. The axes,
 * target lines and curve are drawn after that. timeScale, autoScale, timeScaleLocked and
 * skippedCount persist between calls. layoutData thins with the timeScale left by the previous
 * render, because buildTimeLabels updates it only afterwards. Each render replaces paint, so the
 * draw methods rely on layoutData having run first.
 */
package app.chart;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.PathEffect;
import android.util.Log;

import app.meat.TimedSample;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TemperatureChart {
	private Paint paint;

	/**
	 * graphWidth and graphHeight span the plot area, and originX and originY are its bottom-left
	 * corner. xStep and yStep are the label spacings. timeScale both thins the samples and
	 * stretches the time axis.
	 */
	private float
			graphWidth,
			graphHeight,
			originX,
			originY,
			xStep,
			yStep,
			timeScale;

	private int alarmTemp;
	private int targetTemp;
	private int startIndex;
	private int skippedCount;
	String logTag = TemperatureChart.class.getSimpleName();
	private boolean fahrenheit;
	private List<TimedSample> records = new ArrayList<>();
	private boolean showTarget;
	/**
	 * Once the history passes 24 hours, timeScaleLocked is set and autoScale is cleared for good,
	 * so later renders show a window of fixed length instead of the whole history.
	 */
	private boolean timeScaleLocked = false;
	private boolean autoScale = true;
	private int alarmType;
	private int[] yLabelValues;
	private int maxTemp;
	private List<String> timeLabels;

	private PathEffect
			dashEffect,
			dotEffect;

	private SimpleDateFormat timeFormat;

	/**
	 * The top label sits three yStep above the origin, so pixels per degree are 3*yStep divided by
	 * yLabelValues[2]. For example, with yStep 100 and a top label of 285, a temperature of 95 is
	 * drawn 100 px up.
	 */
	private float tempToPixel(int temp) {
		return (yStep * 3) / yLabelValues[2] * temp;
	}

	private float timeToPixel(long millis) {
		// Three xSteps cover 600*timeScale seconds after the first kept sample, with the offset
		// truncated to whole seconds. For example, at scale 3 with xStep 200, a sample 10 minutes
		// in lands 200 px to the right.
		return (xStep * 3) / ((600.0f) * timeScale) * ((millis - records.get(0).getTimestamp()) / 1000);

	}

	private void drawAxes(Canvas canvas) {
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2f);
		paint.setTextSize(30);
		FontMetrics metrics = paint.getFontMetrics();
		float textHeight = metrics.bottom - metrics.top;
		canvas.drawLine(originX, originY, originX + graphWidth,
				originY, paint);
		// Tick marks are 5 px long at steps 1 to 3 on both axes; the origin carries the first time
		// label but no y label.
		for(int i = 1; i < 4; i++) {
			canvas.drawLine(originX + xStep * i , originY, originX + xStep * i, originY - 5, paint);
		}
		// Labels go at steps 0 to 3 below the axis, so timeLabels needs four entries whenever it
		// is not empty.
		if (timeLabels.size() != 0) {
			paint.setTextAlign(Align.CENTER);
			for (int i = 0; i < 4; i ++) {
				canvas.drawText(timeLabels.get(i), originX + i * xStep, originY + textHeight, paint);
			}
		}
		canvas.drawLine(originX, originY,originX, originY - graphHeight, paint);
		for(int i = 1; i < 4; i++) {
			canvas.drawLine(originX, originY - yStep * i, originX + 5, originY - yStep * i, paint);
		}
		paint.setTextAlign(Align.RIGHT);
		for (int i = 1; i < 4; i ++) {
			canvas.drawText(yLabelValues[i - 1] + "°", originX, originY - yStep * i, paint);
		}

	}

	/**
	 * The time since the first kept sample sets timeScale and the label spacing. Under 10 minutes
	 * gives scale 1 and 3 minutes; under 30 minutes gives scale 3 and 10 minutes. After that, each
	 * extra hour adds 6 to the scale and 20 minutes to the spacing, so 90 minutes gives scale 12
	 * with labels 40 minutes apart. Labels are appended, so the caller clears timeLabels first.
	 */
	private void buildTimeLabels(Long initTime) {
		long nowTime = System.currentTimeMillis();
		Log.e(logTag, "getTimeText");
		long elapsed = nowTime - records.get(0).getTimestamp();
		int minute = 3;
		if (elapsed < 600000) {
			timeScale = 1;
		} else if (nowTime - records.get(0).getTimestamp() < 1800000) {
			timeScale = 3;
			minute = 10;
		} else if (nowTime - records.get(0).getTimestamp() < 3600000) {
			timeScale = 6;
			minute = 20;
		} else if (nowTime - records.get(0).getTimestamp() < 7200000){
			timeScale = 12;
			minute = 40;
		} else if (nowTime - records.get(0).getTimestamp() < 10800000){
			timeScale = 18;
			minute = 60;
		} else if (nowTime - records.get(0).getTimestamp() < 14400000){
			timeScale = 24;
			minute = 80;
		} else if (nowTime - records.get(0).getTimestamp() < 18000000){
			timeScale = 30;
			minute = 100;
		} else if (nowTime - records.get(0).getTimestamp() < 21600000){
			timeScale = 36;
			minute = 120;
		} else if (nowTime - records.get(0).getTimestamp() < 25200000){
			timeScale = 42;
			minute = 140;
		} else if (nowTime - records.get(0).getTimestamp() < 28800000){
			timeScale = 48;
			minute = 160;
		} else if (nowTime - records.get(0).getTimestamp() < 32400000){
			timeScale = 54;
			minute = 180;
		} else if (nowTime - records.get(0).getTimestamp() < 36000000){
			timeScale = 60;
			minute = 200;
		} else if (nowTime - records.get(0).getTimestamp() < 39600000){
			timeScale = 66;
			minute = 220;
		} else if (nowTime - records.get(0).getTimestamp() < 43200000){
			timeScale = 72;
			minute = 240;
		} else if (nowTime - records.get(0).getTimestamp() < 46800000){
			timeScale = 78;
			minute = 260;
		} else if (nowTime - records.get(0).getTimestamp() < 50400000){
			timeScale = 84;
			minute = 280;
		} else if (nowTime - records.get(0).getTimestamp() < 54000000){
			timeScale = 90;
			minute = 300;
		} else if (nowTime - records.get(0).getTimestamp() < 57600000){
			timeScale = 96;
			minute = 320;
		} else if (nowTime - records.get(0).getTimestamp() < 61200000){
			timeScale = 102;
			minute = 340;
		} else if (nowTime - records.get(0).getTimestamp() < 64800000){
			timeScale = 108;
			minute = 360;
		} else if (nowTime - records.get(0).getTimestamp() < 68400000){
			timeScale = 114;
			minute = 380;
		} else if (nowTime - records.get(0).getTimestamp() < 72000000){
			timeScale = 120;
			minute = 400;
		} else if (nowTime - records.get(0).getTimestamp() < 75600000){
			timeScale = 126;
			minute = 420;
		} else if (nowTime - records.get(0).getTimestamp() < 79200000){
			timeScale = 132;
			minute = 440;
		} else if (nowTime - records.get(0).getTimestamp() < 82800000){
			timeScale = 138;
			minute = 460;
		} else if (nowTime - records.get(0).getTimestamp() < 86400000){
			timeScale = 144;
			minute = 480;
		} else {
			// Past 24 hours, timeScale keeps its previous value and labels keep its spacing. The
			// first time this branch runs, it freezes the scale and stores the thinned count in
			// skippedCount.
			minute = (int) (timeScale * 10 / 3);
			if (autoScale) {
				timeScaleLocked = true;
				autoScale = false;
				skippedCount = records.size();
			}
		}
		// Label i shows initTime plus i*minute minutes, for example 0, 40, 80 and 120 minutes at
		// scale 12.
		for (int i = 0; i < 4; i++) {
			timeLabels.add(timeFormat.format(new Date(initTime + (i * minute) *
					60000)));
		}

	}

	/**
	 * Keeps every timeScale-th sample. For example, 900 samples at scale 3 become 300 points from
	 * indices 0, 3, 6 and so on. When the scale is frozen, startIndex shifts the window by the
	 * growth since freezing, in points, so it keeps skippedCount points.
	 */
	private void layoutData(List<TimedSample> records, boolean fahrenheit, float width, float height) {
		this.records.clear();
		if (timeScaleLocked) {
			startIndex = (int) (records.size() / timeScale - skippedCount);
		} else {
			startIndex = 0;
		}
		for (int i = startIndex; i < records.size() / timeScale; i ++) {
			this.records.add(records.get((int) (i * timeScale)));
		}
		yLabelValues = new int[3];
		paint = new Paint();
		// The 70 px left margin holds the right-aligned y labels, and the 50 px at the bottom
		// holds the time labels under the x axis.
		originX = 70;
		graphWidth = width - originX;
		graphHeight = height - 50;
		originY = graphHeight;
		// Dividing by 3.5 leaves half a step to the right of the last label; for example, a width
		// of 770 gives graphWidth 700 and xStep 200.
		xStep = (float) (graphWidth / 3.5);
		yStep = graphHeight / 4;
		for (int i = 0; i < 3; i ++) {

			// The labels are thirds of the top of the scale. When showTarget is set they are
			// thirds of targetTemp, so 90 gives 30, 60 and 90. Otherwise they are thirds of
			// maxTemp in the display unit: 95, 190 and 285 in Celsius, or 181, 363 and 545 in
			// Fahrenheit after integer division.
			if (showTarget) {
				yLabelValues[i] = targetTemp * (i + 1) / 3;//getTextList
			} else {
				yLabelValues[i] = fahrenheit ? Math.round(DeviceUtils.celsiusToFahrenheit(maxTemp)) * (i + 1) / 3
						: maxTemp * (i + 1) / 3;
			}
		}
	}

	private void drawCurve(Canvas canvas) {
		paint.setColor(Color.RED);
		for (int i = 1; i < records.size(); i ++) {
			// A gap of more than 10 seconds per scale step between kept samples, for example over
			// 30 s at scale 3, is drawn dotted. Each segment sets its own effect, so the dash left
			// on the paint by drawTargetLine does not carry over.
			if (records.get(i).getTimestamp() - records.get(i - 1).getTimestamp() > 10000 * timeScale) {
				paint.setPathEffect(dotEffect);
				Log.e(logTag, "previous time: " + records.get(i-1).getTimestamp());
				Log.e(logTag, "this time: " + records.get(i).getTimestamp());
			} else {
				paint.setPathEffect(null);
			}
			// When fahrenheit is set, each value is converted with celsiusToFahrenheit and
			// truncated to int before it is scaled.
			canvas.drawLine(originX + timeToPixel(records.get(i - 1).getTimestamp()), originY - tempToPixel(fahrenheit ?
							(int) DeviceUtils.celsiusToFahrenheit(records.get(i - 1).getValue()) : records.get(i - 1).getValue()),
					originX + timeToPixel(records.get(i).getTimestamp()), originY - tempToPixel(fahrenheit ? (int)
							DeviceUtils.celsiusToFahrenheit(records.get(i).getValue()) : records.get(i).getValue()),paint);
		}
	}

	private void drawTargetLine(Canvas canvas) {
		paint.setPathEffect(dashEffect);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Align.RIGHT);
		if (showTarget) {
			// The target line sits at the height of the top label, and yLabelValues[2] equals
			// targetTemp whenever showTarget is set.
			canvas.drawLine(originX, originY - yStep * 3, originX + graphWidth, originY - yStep * 3, paint);
			paint.setColor(Color.RED);
			canvas.drawText(targetTemp + "°", originX + graphWidth, originY - yStep * 3 - 5, paint);
			// The alarm line is drawn only for alarmType 2 with a positive alarmTemp, and
			// tempToPixel places it on the same scale as the curve.
			if (alarmType == 2 && alarmTemp > 0) {
				paint.setColor(Color.BLACK);
				canvas.drawLine(originX, originY - tempToPixel(alarmTemp), originX + graphWidth, originY - tempToPixel(alarmTemp), paint);
				canvas.drawText(alarmTemp + "°", originX + graphWidth, originY - tempToPixel(alarmTemp) - 5, paint);
			}
		}
	}

	public Bitmap renderChart(int channelId, boolean fahrenheit, String cookTime, Long initTime, String unitLabel, int sensorId,
							  List<TimedSample> records, int temp, int targetTemp, int width, int height, int alarmType, boolean preheating) {
		Bitmap chart = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(chart);
		this.alarmTemp = temp;
		this.targetTemp = targetTemp;
		this.fahrenheit = fahrenheit;
		this.showTarget = preheating;
		this.alarmType = alarmType;
		layoutData(records, fahrenheit, width, height);
		// Time labels are rebuilt only when there are samples, starting from the timestamp of the
		// first kept sample rather than the first input sample.
		if (records.size() > 0) {
			if (timeLabels == null) {
				timeLabels = new ArrayList<>();
			} else {
				timeLabels.clear();
			}
			buildTimeLabels(this.records.get(0).getTimestamp());
		}
		// The axes are drawn before drawTargetLine sets the dash effect, so they stay solid.
		drawAxes(canvas);
		drawTargetLine(canvas);
		drawCurve(canvas);
		return  chart;
	}

	public TemperatureChart() {
		// The target dash is 8 px on and 4 off; the dots marking gaps are 2 on and 2 off.
		dashEffect = new DashPathEffect(new float[]{8, 4}, 1);
		dotEffect = new DashPathEffect(new float[]{2,2}, 1);
		timeFormat = new SimpleDateFormat("HH:mm");
		timeLabels = new ArrayList<>();
		timeScale = 1;
		// timeScale starts at 1, and the top of the temperature axis without a target is 285 in
		// Celsius.
		maxTemp = 285;
	}
}
