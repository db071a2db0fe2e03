/*
 * Edits a highest and an optional lowest temperature for one entry passed in by intent, shown in
 * whole °F or °C. Plus and minus buttons step the displayed values. Save converts them back to
 * Celsius, stores them through DeviceStore and returns the updated entity with result 223. Delete
 * removes the entry and returns 222. Reset reloads the defaults from TemperatureTable. Every value
 * is read from the entity once in onCreate, and all later changes live in the int fields until
 * save.
 */
package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chart.DeviceUtils;
import app.meat.MeatEntity2;
import bbq.core.data.store.DeviceStore;
import common.bbq.app.data.TemperatureTable;

import qlnet.com.grilleye.R;

public class MeatEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView cancelButton, saveButton;
    private TextView titleView, highestTempView, lowestTempView, deleteButton, resetButton;
    private ImageView highestDecreaseButton, highestIncreaseButton, lowestDecreaseButton, lowestIncreaseButton;
    private LinearLayout lowestLayout;

    /**
     * The empty instance is replaced in onCreate by the entity from the intent.
     */
    private MeatEntity2 meatEntity = new MeatEntity2();
    private int entryId;
    private int sourceType;
    private int mode;

    private boolean useFahrenheit;
    /**
     * highestTemp and lowestTemp are whole degrees in the display unit. The saved* fields hold the
     * Celsius values written on save.
     */
    private int highestTemp = 0;
    private int lowestTemp = 0;
    private float savedHighestTemp = 0;
    private float savedLowestTemp = 0;
    private String logTag = MeatEditActivity.class.getSimpleName();

    /**
     * Rows are indexed by entryId - 1. Column 0 is the highest default and column 1 the lowest.
     */
    private float[][] temperatureTable;
    private DeviceStore meatStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meat_edit);

        temperatureTable = TemperatureTable.getDefaultTemperatures();
        meatStore = new DeviceStore(this);
        cancelButton = findViewById(R.id.ivCancel);
        saveButton = findViewById(R.id.ivSave);

        titleView = findViewById(R.id.tvTitle);
        highestTempView = findViewById(R.id.tvHighestTemp);
        lowestTempView = findViewById(R.id.tvLowestTemp);

        deleteButton = findViewById(R.id.tvDelete);
        resetButton = findViewById(R.id.tvReset);

        highestDecreaseButton = findViewById(R.id.ivHighestDecrease);
        highestIncreaseButton = findViewById(R.id.ivHighestIncrease);
        lowestDecreaseButton = findViewById(R.id.ivLowestDecrease);
        lowestIncreaseButton = findViewById(R.id.ivLowestIncrease);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        lowestLayout = findViewById(R.id.llLowest);

        highestDecreaseButton.setOnClickListener(this);
        highestIncreaseButton.setOnClickListener(this);
        lowestDecreaseButton.setOnClickListener(this);
        lowestIncreaseButton.setOnClickListener(this);

        // The caller must supply a MeatEntity2 under "meatEntity" and may pass "unit_flag" as true
        // for Fahrenheit. The lines below call methods on the entity with no null check.
        meatEntity = (MeatEntity2) getIntent().getSerializableExtra("meatEntity");
        useFahrenheit = getIntent().getBooleanExtra("unit_flag", false);

        // The entity's position, duration and thickness values are reused here as entry id, source
        // type and mode.
        entryId = meatEntity.getPosition();
        sourceType = meatEntity.getDuration();
        mode = meatEntity.getThickness();

        // The entity's weight is read as the highest temperature and its temperature as the
        // lowest. Both are rounded to whole degrees, so 63.6 °C shows as 64°.
        highestTemp = useFahrenheit ? Math.round(DeviceUtils.celsiusToFahrenheit(meatEntity.getWeight())) : Math.round(meatEntity.getWeight());
        lowestTemp = useFahrenheit ? Math.round(DeviceUtils.celsiusToFahrenheit(meatEntity.getTemperature())) : Math.round(meatEntity.getTemperature());

        // When the cook level is the empty string, it is left out of the title.
        titleView.setText(meatEntity.getCookLevel().equals("") ? meatEntity.getMeatType() + " " + getString(R.string.edit) : meatEntity.getMeatType() + " " + meatEntity.getCookLevel() + " " + getString(R.string.edit));
        highestTempView.setText(highestTemp + "°");
        lowestTempView.setText(lowestTemp + "°");

        // Source type 100 offers Delete instead of Reset. The same test is passed to
        // saveTemperatures on save.
        if (sourceType == 100) {
            deleteButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.GONE);
        } else {
            resetButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        }

        // Only mode 2 makes the lowest-temperature row visible. Save also checks the ordering only
        // in that mode.
        if (mode == 2) {
            lowestLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCancel:
                finish();
                break;
            case R.id.tvReset:
                resetToDefaults();
                break;
            case R.id.ivSave:
                // Save is refused silently, with only a log line, unless highest is strictly above
                // lowest.
                if (mode == 2 && highestTemp <= lowestTemp) {
                    Log.e("click", "ivSave show wrong");
                    return;
                }

                // Values converted back from Fahrenheit come from rounded display values, so they
                // may not equal the originally stored Celsius figures.
                savedHighestTemp = useFahrenheit ? DeviceUtils.fahrenheitToCelsius(highestTemp) : highestTemp;
                savedLowestTemp = useFahrenheit ? DeviceUtils.fahrenheitToCelsius(lowestTemp) : lowestTemp;

                meatStore.saveTemperatures(entryId, savedLowestTemp, savedHighestTemp, sourceType == 100);

                Intent intent = new Intent();
                meatEntity.setWeight(savedHighestTemp);
                meatEntity.setTemperature(savedLowestTemp);
                intent.putExtra("meatEntity", meatEntity);
                // The caller tells the outcomes apart by result code: 223 for a save, 222 for a
                // delete.
                setResult(223, intent);
                finish();
                break;
            case R.id.ivHighestDecrease:
                // A step is allowed only while the gap exceeds 1. With 70 and 68, one press gives
                // 69, and then a gap of 1 blocks further steps, so highest stays above lowest. The
                // lowest-increase button uses the same check.
                if (highestTemp - lowestTemp > 1)
                    highestTempView.setText(--highestTemp + "°");
                break;
            case R.id.ivHighestIncrease:
                highestTempView.setText(++highestTemp + "°");
                break;
            case R.id.ivLowestDecrease:
                lowestTempView.setText(--lowestTemp + "°");
                break;
            case R.id.ivLowestIncrease:
                if (highestTemp - lowestTemp > 1)
                    lowestTempView.setText(++lowestTemp + "°");
                break;
            case R.id.tvDelete:
                meatStore.delete(entryId);
                intent = new Intent();
                setResult(222, intent);
                finish();
                break;
        }
    }

    /**
     * entryId is treated as 1-based, so entry 3 reads table row 2. The check rejects ids past the
     * end of the table.
     */
    private void resetToDefaults() {
        if (entryId <= temperatureTable.length) {
            highestTemp = useFahrenheit ? Math.round(DeviceUtils.celsiusToFahrenheit(temperatureTable[entryId - 1][0])) : Math.round(temperatureTable[entryId - 1][0]);
            lowestTemp = useFahrenheit ? Math.round(DeviceUtils.celsiusToFahrenheit(temperatureTable[entryId - 1][1])) : Math.round(temperatureTable[entryId - 1][1]);
            highestTempView.setText(highestTemp + "°");
            lowestTempView.setText(lowestTemp + "°");
            return;
        }
        // For an out-of-range id, only this log line is written and the displayed values stay as
        // they were.
        Log.e(logTag, "onClick: oom");
    }
}
