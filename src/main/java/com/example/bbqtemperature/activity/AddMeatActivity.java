/*
 * Collects a meat preset and stores it as a MeatEntity2 through DeviceStore. The preset is a name
 * plus either one target temperature or a pair of limits. The "INTENT_DATA_KEY" extra picks which
 * fields show and also sets the type code passed to the entity. onClick checks only that the
 * needed fields are filled, converts Fahrenheit input to Celsius, saves, sets result code 221 and
 * finishes. Error icons and texts are shown by onClick and hidden again by typing or by clicking a
 * field. Cancel finishes without setting a result.
 */
package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chart.DeviceUtils;
import bbq.core.data.store.DeviceStore;
import app.meat.MeatEntity2;

import qlnet.com.grilleye.R;

public class AddMeatActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TextWatcher {
    private TextView adm_cancle, adm_done;
    private TextView tvName_unit, etLow_unit, etHigh_unit;
    private EditText et_de_name, et_de_temp, et_add_low, et_add_high;
    /**
     * 1 selects the single-temperature form; 0 (the default when the extra is missing) or any
     * other value selects the range form.
     */
    private int mode;
    private DeviceStore meatDataManager;
    private TextView range_wrong, range_wrong2;
    private ImageView name_wrong, highest_wrong, lowest_wrong, temperature_wrong;
    private LinearLayout ll_range;
    private RelativeLayout rl_peak_1;
    /**
     * Whether the user enters Fahrenheit; it decides the unit labels and whether values are
     * converted before saving.
     */
    private boolean isF;
    private String unitLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_meat);
        // One store per screen, used only when a preset is saved.
        meatDataManager = new DeviceStore(this);
        mode = getIntent().getIntExtra("INTENT_DATA_KEY", 0);
        // When no unit has been saved, the default comes from isFahrenheitDefault(); unitLabel holds
        // the unit label shown beside each field.
        isF = prefs.getBoolean("UNIT_FLAG", isFahrenheitDefault());
        unitLabel = getString(isF ? R.string.unit_f : R.string.unit_c);
        initViews();
    }

    private void initViews() {
        adm_cancle = (TextView) findViewById(R.id.adm_cancle);
        adm_done = (TextView) findViewById(R.id.adm_done);
        tvName_unit = (TextView) findViewById(R.id.tv_de_unit);
        tvName_unit.setText(unitLabel);
        etLow_unit = (TextView) findViewById(R.id.et_low_unit);
        etLow_unit.setText(unitLabel);
        etHigh_unit = (TextView) findViewById(R.id.et_high_unit);
        etHigh_unit.setText(unitLabel);
        TextView adm_tv_title = (TextView) findViewById(R.id.adm_tv_title);
        adm_cancle.setOnClickListener(this);
        adm_done.setOnClickListener(this);

        // The touch listener only dims the label while it is pressed; clicks still reach onClick.
        adm_cancle.setOnTouchListener(this);
        adm_done.setOnTouchListener(this);
        et_de_name = (EditText) findViewById(R.id.et_de_name);
        et_de_temp = (EditText) findViewById(R.id.et_de_temp);
        et_add_low = (EditText) findViewById(R.id.et_add_low);
        et_add_high = (EditText) findViewById(R.id.et_add_high);
        et_de_name.requestFocus();
        // One watcher serves all four fields; see afterTextChanged.
        et_de_name.addTextChangedListener(this);
        et_de_temp.addTextChangedListener(this);
        et_add_low.addTextChangedListener(this);
        et_add_high.addTextChangedListener(this);
        name_wrong = (ImageView) findViewById(R.id.name_wrong);
        highest_wrong = (ImageView) findViewById(R.id.highest_wrong);
        lowest_wrong = (ImageView) findViewById(R.id.lowest_wrong);
        range_wrong = (TextView) findViewById(R.id.range_wrong);
        temperature_wrong = (ImageView) findViewById(R.id.temperature_wrong);
        range_wrong2 = (TextView) findViewById(R.id.range_wrong2);
        rl_peak_1 = (RelativeLayout) findViewById(R.id.rl_peak_1);
        ll_range = (LinearLayout) findViewById(R.id.ll_range);
        // mode 1 takes a single target temperature, any other mode a range
        if (mode == 1) {
            rl_peak_1.setVisibility(View.VISIBLE);
            ll_range.setVisibility(View.GONE);
        } else {
            rl_peak_1.setVisibility(View.GONE);
            ll_range.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        String name = et_de_name.getText().toString();
        String dstem = et_de_temp.getText().toString();
        String low = et_add_low.getText().toString();
        String high = et_add_high.getText().toString();
        // These field listeners are set inside onClick, so until done or cancel has been clicked
        // once, clicking a field does not hide its marks.
        et_de_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name_wrong.setVisibility(View.INVISIBLE);
                range_wrong.setVisibility(View.INVISIBLE);
                range_wrong2.setVisibility(View.INVISIBLE);
            }
        });
        et_add_low.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highest_wrong.setVisibility(View.INVISIBLE);
                range_wrong.setVisibility(View.INVISIBLE);
            }
        });
        et_add_high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lowest_wrong.setVisibility(View.INVISIBLE);
                range_wrong.setVisibility(View.INVISIBLE);
            }
        });
        et_de_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temperature_wrong.setVisibility(View.INVISIBLE);
                range_wrong2.setVisibility(View.INVISIBLE);
            }
        });
        // Only done and cancel are routed here; other views have their own listeners.
        switch (v.getId()) {
            case R.id.adm_done:
                if (mode == 1) {
                    // Marks from an earlier attempt are cleared first so that only the fields
                    // empty now get marked.
                    name_wrong.setVisibility(View.INVISIBLE);
                    temperature_wrong.setVisibility(View.INVISIBLE);
                    range_wrong2.setVisibility(View.GONE);
                    // Only emptiness is checked; the value itself is not validated before parsing.
                    if (et_de_name.length() <= 0 || et_de_temp.length() <= 0) {
                        if (et_de_name.length() <= 0) {
                            name_wrong.setVisibility(View.VISIBLE);
                            range_wrong2.setVisibility(View.VISIBLE);
                        }
                        if (et_de_temp.length() <= 0) {
                            temperature_wrong.setVisibility(View.VISIBLE);
                            range_wrong2.setVisibility(View.VISIBLE);
                        }
                        return;
                    } else {
                        // The text is parsed as a whole number and widened to float, so "140"
                        // becomes 140.0 before any unit conversion.
                        float temp = Integer.parseInt(dstem);
                        // temperatures are stored in Celsius
                        if (isF) {
                            temp = DeviceUtils.fahrenheitToCelsius(temp);
                        }
                        // Type code 1 marks a single target temperature.
                        meatDataManager.add(new MeatEntity2(name, temp, 1));
                        Intent intent = new Intent();
                        // Result code 221 tells the caller a preset was added; it is not set on
                        // cancel.
                        setResult(221, intent);
                        finish();
                        // Returns here so the shared finish below is reached only by the range
                        // branch.
                        return;
                    }
                } else {
                    name_wrong.setVisibility(View.INVISIBLE);
                    highest_wrong.setVisibility(View.INVISIBLE);
                    lowest_wrong.setVisibility(View.INVISIBLE);
                    range_wrong.setVisibility(View.GONE);
                    range_wrong2.setVisibility(View.GONE);
                    // An empty first limit field marks highest_wrong and an empty second one marks
                    // lowest_wrong; every empty field also shows range_wrong2.
                    if (et_de_name.length() <= 0 || et_add_low.length() <= 0 || et_add_high.length() <= 0) {
                        if (et_de_name.length() <= 0) {
                            name_wrong.setVisibility(View.VISIBLE);
                            range_wrong2.setVisibility(View.VISIBLE);
                        }
                        if (et_add_low.length() <= 0) {
                            highest_wrong.setVisibility(View.VISIBLE);
                            range_wrong2.setVisibility(View.VISIBLE);
                        }
                        if (et_add_high.length() <= 0) {
                            lowest_wrong.setVisibility(View.VISIBLE);
                            range_wrong2.setVisibility(View.VISIBLE);
                        }
                        return;
                    } else {
                        float l = Integer.parseInt(low);
                        float h = Integer.parseInt(high);
                        // The range is saved only when the first field's number is strictly
                        // greater than the second's, compared as entered before conversion. For
                        // example, 200 and 150 is saved; 150 and 150 marks both fields and shows
                        // range_wrong.
                        if (l > h) {
                            if (isF) {
                                l = DeviceUtils.fahrenheitToCelsius(l);
                                h = DeviceUtils.fahrenheitToCelsius(h);
                            }
                            // Type code 2 marks a range preset.
                            meatDataManager.add(new MeatEntity2(name, l, h, 2));
                            Intent intent = new Intent();
                            setResult(221, intent);
                        } else {
                            highest_wrong.setVisibility(View.VISIBLE);
                            lowest_wrong.setVisibility(View.VISIBLE);
                            range_wrong.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }
                // Reached only after a range preset was saved.
                finish();
                break;
            case R.id.adm_cancle:
                finish();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressing dims the label to grey and releasing restores white. Other actions such as
        // cancel leave the colour unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            TextView tv = (TextView) v;
            tv.setTextColor(Color.rgb(190, 190, 190));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            TextView tv = (TextView) v;
            tv.setTextColor(Color.rgb(255, 255, 255));
        }
        // Returning false lets the event carry on to the click listener.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in any field hides both range messages, but the per-field icons stay until the
        // next attempt or a field click.
        range_wrong.setVisibility(View.INVISIBLE);
        range_wrong2.setVisibility(View.INVISIBLE);
    }
}
