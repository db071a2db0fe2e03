/*
 * Shows one temperature channel as a chart image and redraws it each time a matching service
 * broadcast arrives. onCreate reads every argument from the bundle into fields once, converting
 * both target temperatures to Fahrenheit when the unit flag is set, and registers the receiver
 * with the activity. onCreateView renders the first bitmap from those fields, and the inner
 * receiver repaints the same ImageView from the same fields, so it relies on graphView having been
 * set by onCreateView. onDestroy unregisters the receiver from the activity it was registered
 * with.
 */
package com.example.bbqtemperature.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.List;

import app.chart.DeviceUtils;
import app.chart.TemperatureChart;
import app.meat.TimedSample;
import qlnet.com.grilleye.R;

public class TemperatureGraphFragment extends Fragment {
    private String tag;
    private ChannelReceiver receiver;
    /**
     * Filled in onCreate only to size the chart.
     */
    private DisplayMetrics displayMetrics;
    private long cookStartMillis;
    private int channelNumber;
    private String unitLabel;
    private int sensorId;
    /**
     * Sample list taken from the arguments bundle and passed to the renderer on every redraw.
     */
    private List<TimedSample> readings;
    private int meatType;
    private boolean hasData;
    /**
     * Both targets are held in the display unit and rounded to whole degrees.
     */
    private int targetLow;
    private int targetTemp;
    /**
     * The chart spans the full screen width and half the screen height.
     */
    private int screenWidth;
    private int graphHeight;
    private String cookTime;
    private ImageView graphView;
    private TemperatureChart renderer;
    private boolean fahrenheit;

    /**
     * The framework recreates fragments through a public no-argument constructor, so setup lives
     * in onCreate and state comes from the arguments.
     */
    public TemperatureGraphFragment() {
        this.tag = TemperatureGraphFragment.class.getSimpleName();
    }

    /**
     * Arguments attached with setArguments are kept by the framework across recreation; onCreate
     * reads the keys it expects from them.
     */
    public static final TemperatureGraphFragment newInstance(Bundle arguments) {
        TemperatureGraphFragment frag = new TemperatureGraphFragment();
        frag.setArguments(arguments);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.renderer = new TemperatureChart();
        this.displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // For a 1080x1920 display this gives a chart of 1080x960 pixels.
        windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);
        this.screenWidth = this.displayMetrics.widthPixels;
        this.graphHeight = this.displayMetrics.heightPixels / 2;
        Bundle args = getArguments();
        this.channelNumber = args.getInt("ch");
        this.cookStartMillis = args.getLong("chuTimeMill");
        this.cookTime = args.getString("chuTime");
        this.fahrenheit = args.getBoolean("unitFlag");
        this.unitLabel = args.getString("unitStr");
        this.sensorId = args.getInt("id");
        // Unchecked cast of whatever serializable was stored under "list".
        this.readings = (List) args.getSerializable("list");
        this.meatType = args.getInt("meatType");
        this.hasData = args.getBoolean("isData");
        Log.e(this.tag, "chuTime: " + this.cookTime);
        float targetTempValue;
        // Rounding happens after conversion, so a converted value such as 145.4 becomes 145.
        if (this.fahrenheit) {
            this.targetLow = Math.round(DeviceUtils.celsiusToFahrenheit(args.getFloat("targetLow")));
            targetTempValue = DeviceUtils.celsiusToFahrenheit(args.getFloat("targetTemp"));
        } else {
            this.targetLow = Math.round(args.getFloat("targetLow"));
            targetTempValue = args.getFloat("targetTemp");
        }
        this.targetTemp = Math.round(targetTempValue);
        this.receiver = new ChannelReceiver();
        IntentFilter filter = new IntentFilter();
        // Sensor ids 1 to 6 map to actions SERVICE_CH0 to SERVICE_CH5, one below the id; for any
        // other id the filter holds no action and no broadcast matches it.
        switch (this.sensorId) {
            case 1:
                filter.addAction("com.example.bbqtemperature.SERVICE_CH0");
                break;
            case 2:
                filter.addAction("com.example.bbqtemperature.SERVICE_CH1");
                break;
            case 3:
                filter.addAction("com.example.bbqtemperature.SERVICE_CH2");
                break;
            case 4:
                filter.addAction("com.example.bbqtemperature.SERVICE_CH3");
                break;
            case 5:
                filter.addAction("com.example.bbqtemperature.SERVICE_CH4");
                break;
            case 6:
                filter.addAction("com.example.bbqtemperature.SERVICE_CH5");
                break;
        }
        // Registered on the activity, so it must be unregistered from the same activity in
        // onDestroy.
        getActivity().registerReceiver(this.receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_graph, container, false);
        this.graphView = (ImageView) view.findViewById(R.id.ivGraph);
        // First render at view creation; the receiver makes the same call, so both must be changed
        // together.
        this.graphView.setImageBitmap(this.renderer.renderChart(this.channelNumber, this.fahrenheit, this.cookTime, this.cookStartMillis, this.unitLabel, this.sensorId, this.readings, this.targetLow, this.targetTemp, this.screenWidth, this.graphHeight, this.meatType, this.hasData));
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters before super so the activity is still reachable through getActivity.
        getActivity().unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    /**
     * Ignores the intent's contents: any matching broadcast triggers a full re-render from the
     * fragment's current fields.
     */
    class ChannelReceiver extends BroadcastReceiver {
        ChannelReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            TemperatureGraphFragment.this.graphView.setImageBitmap(TemperatureGraphFragment.this.renderer.renderChart(TemperatureGraphFragment.this.channelNumber, TemperatureGraphFragment.this.fahrenheit, TemperatureGraphFragment.this.cookTime, TemperatureGraphFragment.this.cookStartMillis, TemperatureGraphFragment.this.unitLabel, TemperatureGraphFragment.this.sensorId, TemperatureGraphFragment.this.readings, TemperatureGraphFragment.this.targetLow, TemperatureGraphFragment.this.targetTemp, TemperatureGraphFragment.this.screenWidth, TemperatureGraphFragment.this.graphHeight, TemperatureGraphFragment.this.meatType, TemperatureGraphFragment.this.hasData));
        }
    }
}
