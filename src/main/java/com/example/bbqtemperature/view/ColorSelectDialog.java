/*
 * Dialog with six colour swatches plus OK and cancel buttons. Tapping a swatch only moves the
 * check mark and updates selectedColor; OK and cancel hand control to the listener, which reads
 * getSelectedColor. Swatches are coloured from BbqMainActivity.channelColors by the same index, so
 * SWATCH_IDS must stay in channel order.
 */
package com.example.bbqtemperature.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.bbqtemperature.activity.BbqMainActivity;

import qlnet.com.grilleye.R;

/**
 * Lets the user pick one of the six channel colours. The selected value is an index 0..5 into the
 * main screen's channelColors and ProbeActivity's pro1..pro6; the listener decides what to do
 * with it and closes the dialog.
 */
public class ColorSelectDialog extends Dialog implements View.OnClickListener {

    /**
     * The order sets the index: the first id is colour 0.
     */
    private static final int[] SWATCH_IDS = {R.id.color_select_1, R.id.color_select_2, R.id.color_select_3,
            R.id.color_select_4, R.id.color_select_5, R.id.color_select_6};

    private TextView[] swatches = new TextView[SWATCH_IDS.length];
    /**
     * Starts at the index the caller passed and changes on each swatch tap; cancel leaves the last
     * tapped index in place.
     */
    private int selectedColor;
    private OnColorSelectListener listener;

    public ColorSelectDialog(Context context, int currentIndex) {
        super(context);
        this.selectedColor = currentIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_color_select);
        for (int i = 0; i < SWATCH_IDS.length; i++) {
            swatches[i] = findViewById(SWATCH_IDS[i]);
            // Reads channelColors[0] to [5], so that array needs at least six entries.
            swatches[i].setBackgroundResource(BbqMainActivity.channelColors[i]);
            swatches[i].setOnClickListener(this);
        }
        findViewById(R.id.color_select_ok).setOnClickListener(this);
        findViewById(R.id.color_select_cancel).setOnClickListener(this);
        // Runs after the loop has filled every swatch; a starting index outside 0 to 5 leaves no
        // swatch marked.
        markSelected();
    }

    /** The selected swatch carries the check mark. */
    private void markSelected() {
        for (int i = 0; i < swatches.length; i++) {
            swatches[i].setText(i == selectedColor ? getContext().getString(R.string.color_select_mark) : "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color_select_ok:
                listener.onConfirm();
                break;
            case R.id.color_select_cancel:
                listener.onCancel();
                break;
            default:
                // A swatch's index is its position in SWATCH_IDS.
                for (int i = 0; i < SWATCH_IDS.length; i++) {
                    if (v.getId() == SWATCH_IDS[i]) {
                        selectedColor = i;
                    }
                }
                markSelected();
                break;
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    public interface OnColorSelectListener {
        void onConfirm();

        void onCancel();
    }
}
