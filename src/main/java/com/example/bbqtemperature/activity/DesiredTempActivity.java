/*
 * Screen for choosing the target temperature of one probe, from a header of fixed preset rows
 * above a swipe list of custom entries. onCreate reads the MeatEntity passed in the intent: the
 * probe number from getIndex, the chosen id from getPieces and the custom flag from isReady. It
 * then loads the unit preference and both meat lists, builds the views and restores the previous
 * choice. Preset taps, doneness popups and custom rows all go through selectMeat and copy the
 * chosen entry into targetSettings, the one object this screen edits. Set and remove hand
 * targetSettings back with result code 206, broadcast the new target when the thermometer is not
 * idle, save the probe and finish.
 */
package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.meat.MeatEntity;
import app.meat.MeatEntity2;
import bbq.core.data.store.DeviceStore;
import bbq.core.data.store.ProbeStore;
import app.chart.BleUuids;
import app.chart.DeviceUtils;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.example.bbqtemperature.service.BbqThermometer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import qlnet.com.grilleye.R;

/**
 * The activity is its own click and touch listener for every button and popup item. onClick
 * therefore tells sources apart only by view id, and onTouch gives each of them the same
 * pressed-colour feedback.
 */
public class DesiredTempActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private String tag = DesiredTempActivity.class.getSimpleName();
    /**
     * loadData assigns a new ProbeStore to this field, so saveProbeSettings writes through that
     * later instance.
     */
    private ProbeStore probeStore = new ProbeStore(this);
    /**
     * Comes from targetSettings.getIndex() and is shown in the title as is. Probe-specific
     * broadcasts and thermometer calls pass probeNumber - 1, so probe 1 is sent as id 0.
     */
    private int probeNumber;
    private TextView titleView;
    private SwipeMenuListView listView;
    private View headerView;
    private TextView editView;
    private TextView removePresetView;
    private TextView finishView;
    private TextView setPresetView;
    /**
     * Backs MeatAdapter and the swipe list rows. Each entry's getPosition() is the id stored in
     * selectedMeatId when a custom entry is chosen, not its index in this list.
     */
    private ArrayList<MeatEntity2> customMeats;
    /**
     * Read by fixed indices in the header code. updateTempLabels alone reads up to get(22), so the
     * repository must return at least 23 presets for the screen to open.
     */
    private ArrayList<MeatEntity2> presetMeats;
    private DeviceStore meatRepository;
    /**
     * Index 0 is the unchecked mark and index 1 the checked mark. The header rows and the adapter
     * rows both use these two.
     */
    public static final int[] meatImageIds = {R.drawable.m_uncheck, R.drawable.m_check};
    /**
     * Id of the current choice: a preset index when fromCustomList is false, or a custom entry's
     * getPosition() when it is true. A negative value means nothing is chosen, so initViews skips
     * the restore and the edit button shows a toast.
     */
    private int selectedMeatId = 0;
    private View tempSelectView;
    private PopupWindow tempPopup;
    private View rootView;
    /**
     * Popup view offering a peak entry or a range entry before AddMeatActivity opens. Its two rows
     * pass 1 or 2 under INTENT_DATA_KEY.
     */
    private View popupSelectView;
    private PopupWindow selectPopup;
    private RelativeLayout peakCheckLayout;
    private RelativeLayout rangeCheckLayout;
    private TextView cancelView;
    private MeatAdapter meatAdapter;
    private TextView rareView;
    private TextView mRareView;
    private TextView mediumView;
    private TextView mWellView;
    private TextView wellDoneView;
    /**
     * Filled in the order rare, medium-rare, medium, medium-well, well done. The rl_set_* handlers
     * highlight the entry whose list position equals the group's index, so this order must match
     * the index numbering.
     */
    private List<TextView> levelViews = new ArrayList<>();
    private ImageView meatChoose1;
    private RelativeLayout meatLayout1;
    private TextView meatTemp1;
    private TextView meatRare1;
    /**
     * Each preset group N keeps an index, a 0-based offset from that group's base preset, and a
     * level, the 1-based doneness picked in the popup. updateSelectedGroup derives index = level -
     * 1, so level 3 gives index 2.
     */
    private int group1Index = 0;
    private int group1Level = 1;
    private RelativeLayout meatLayout2;
    private TextView meatTemp2;
    private TextView meatRare2;
    private int group2Index = 0;
    private int group2Level = 1;
    private RelativeLayout meatLayout3;
    private TextView meatTemp3;
    private TextView meatRare3;
    private int group3Index = 0;
    private int group3Level = 1;
    private RelativeLayout meatLayout4;
    private TextView meatTemp4;
    private TextView meatRare4;
    private int group4Index = 0;
    private int group4Level = 1;
    private RelativeLayout meatLayout5;
    private TextView meatTemp5;
    private TextView meatRare5;
    private int group5Index = 0;
    private int group5Level = 1;
    private RelativeLayout meatLayout6;
    private TextView meatTemp6;
    private TextView meatRare6;
    private int group6Index = 0;
    private int group6Level = 1;
    private RelativeLayout meatLayout7;
    private TextView meatTemp7;
    private TextView meatRare7;
    private int group7Index = 0;
    private int group7Level = 1;
    private RelativeLayout meatLayout8;
    private TextView meatTemp8;
    private TextView meatRare8;
    private int group8Index = 0;
    private int group8Level = 1;
    private RelativeLayout meatLayout9;
    private TextView meatTemp9;
    private TextView meatRare9;
    private int group9Index = 0;
    private int group9Level = 1;
    private RelativeLayout meatLayout10;
    private TextView meatTemp10;
    private TextView meatRare10;
    private int group10Index = 0;
    private int group10Level = 1;
    private RelativeLayout meatLayout11;
    private TextView meatTemp11;
    private TextView meatRare11;
    private int group11Index = 0;
    private int group11Level = 1;
    /**
     * The single object this screen edits and returns to the caller under INTENT_DATA_KEY.
     * getPieces holds the chosen id, isReady the custom flag and getIndex the probe number.
     * getWeight is the value shown as the target temperature. getTemperature is the lower bound
     * shown when getChannel is 2.
     */
    private MeatEntity targetSettings = new MeatEntity();
    /**
     * Entry currently picked, copied from presetMeats or customMeats. It is passed to
     * MeatEditActivity, and MeatAdapter.getView also overwrites it while binding the checked
     * custom row.
     */
    private MeatEntity2 selectedMeat = new MeatEntity2();
    /**
     * Which preset group, 1 to 11, the doneness popup is editing. It is set by the rl_set_*
     * handlers and read by the level handlers and by updateSelectedGroup.
     */
    private int activeGroup;
    private String unitLabel;
    /**
     * True when selectedMeatId refers to a custom entry's position rather than a preset index. It
     * decides how updateMeatImages, isSelectionValid and MeatAdapter interpret that id.
     */
    private boolean fromCustomList;
    private boolean useFahrenheit;
    private ImageView meatChoose2;
    private ImageView meatChoose3;
    private ImageView meatChoose4;
    private ImageView meatChoose5;
    private ImageView meatChoose6;
    private ImageView meatChoose7;
    private ImageView meatChoose8;
    private ImageView meatChoose9;
    private ImageView meatChoose10;
    private ImageView meatChoose11;
    private View footerView;
    /**
     * Shared instance from BbqThermometer.getInstance(). Its isIdle() result decides whether set
     * and remove send the target broadcasts.
     */
    private BbqThermometer thermometer = null;

    /**
     * Records a choice in four places: the two fields, the repository's selected meat, and
     * targetSettings' ready flag and pieces. It then redraws the check marks. Callers copy the
     * entry's remaining values into targetSettings afterwards.
     */
    private void selectMeat(boolean custom, int index) {
        selectedMeatId = index;
        fromCustomList = custom;
        meatRepository.setSelectedMeat(index);
        targetSettings.setReady(custom);
        targetSettings.setPieces(selectedMeatId);
        updateMeatImages(custom);
    }

    /**
     * First clears all eleven header marks. For a custom choice the header stays unchecked, and
     * notifyDataSetChanged lets the adapter mark the matching custom row.
     */
    private void updateMeatImages(boolean custom) {
        meatChoose1.setImageResource(meatImageIds[0]);
        meatChoose2.setImageResource(meatImageIds[0]);
        meatChoose3.setImageResource(meatImageIds[0]);
        meatChoose4.setImageResource(meatImageIds[0]);
        meatChoose5.setImageResource(meatImageIds[0]);
        meatChoose6.setImageResource(meatImageIds[0]);
        meatChoose7.setImageResource(meatImageIds[0]);
        meatChoose8.setImageResource(meatImageIds[0]);
        meatChoose9.setImageResource(meatImageIds[0]);
        meatChoose10.setImageResource(meatImageIds[0]);
        meatChoose11.setImageResource(meatImageIds[0]);

        // Maps a preset id to its header row: 0 to 4 go to row 1, 5 to 9 to row 2, 10 to 14 to row
        // 3, and 15 to 22 to rows 4 to 11, one each. For example, id 12 checks row 3. An id above
        // 22 matches no case, so no header row is checked.
        if (!custom) {
            switch (selectedMeatId) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    meatChoose1.setImageResource(meatImageIds[1]);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    meatChoose2.setImageResource(meatImageIds[1]);
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    meatChoose3.setImageResource(meatImageIds[1]);
                    break;
                case 15:
                    meatChoose4.setImageResource(meatImageIds[1]);
                    break;
                case 16:
                    meatChoose5.setImageResource(meatImageIds[1]);
                    break;
                case 17:
                    meatChoose6.setImageResource(meatImageIds[1]);
                    break;
                case 18:
                    meatChoose7.setImageResource(meatImageIds[1]);
                    break;
                case 19:
                    meatChoose8.setImageResource(meatImageIds[1]);
                    break;
                case 20:
                    meatChoose9.setImageResource(meatImageIds[1]);
                    break;
                case 21:
                    meatChoose10.setImageResource(meatImageIds[1]);
                    break;
                case 22:
                    meatChoose11.setImageResource(meatImageIds[1]);
                    break;
            }
        }
        // Rebinds the custom rows so their marks follow the new selectedMeatId and fromCustomList.
        meatAdapter.notifyDataSetChanged();
    }

    private void saveProbeSettings() {
        // The probe's new start is saved locally first, then its samples are cleared through
        // recordStore, both under the same 1-based probe number.
        probeStore.save(probeNumber);
        recordStore.clearType(probeNumber);
    }

    /**
     * Presets always pass. A custom choice passes only if some custom entry still has a position
     * equal to selectedMeatId, so an empty custom list always fails.
     */
    private boolean isSelectionValid() {
        if (fromCustomList) {
            for (MeatEntity2 meat : customMeats) {
                if (meat.getPosition() == selectedMeatId) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Must run before initViews. updateTempLabels and the selection restore there read
     * presetMeats, customMeats, useFahrenheit and unitLabel, which are all set here.
     */
    private void loadData() {
        Log.i(tag, "setDatas: ");
        // The unit preference defaults to isFahrenheitDefault() when nothing is stored.
        // useFahrenheit and unitLabel are fixed for the lifetime of the screen.
        Boolean isFahrenheit = prefs.getBoolean("UNIT_FLAG", isFahrenheitDefault());
        useFahrenheit = isFahrenheit;
        unitLabel = getString(isFahrenheit ? R.string.unit_f : R.string.unit_c);
        // The repository is created here rather than at field setup, and refreshMeatLists below
        // reads from it at once.
        meatRepository = new DeviceStore(this);
        probeStore = new ProbeStore(this);
        refreshMeatLists();
    }

    /**
     * Rows 1 to 3 show the preset at their group base plus the current group index. For example,
     * group2Index 3 shows preset 8. Rows 4 to 8 always show presets 15 to 19. Only rows 9 to 11
     * check whether their preset is a range (getThickness() == 2).
     */
    private void updateTempLabels() {
        // Range presets are shown as "low°~high".
        if (useFahrenheit) {
            // In Fahrenheit, each stored value is converted with DeviceUtils.celsiusToFahrenheit
            // before rounding. The Celsius branch below rounds the stored value directly, so 63.4
            // is shown as 63 followed by unitLabel.
            meatTemp1.setText(Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(0 + group1Index).getWeight())) + unitLabel);
            meatTemp2.setText(Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(5 + group2Index).getWeight())) + unitLabel);
            meatTemp3.setText(Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(10 + group3Index).getWeight())) + unitLabel);
            meatTemp4.setText(Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(15).getWeight())) + unitLabel);
            meatTemp5.setText(Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(16).getWeight())) + unitLabel);
            meatTemp6.setText(Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(17).getWeight())) + unitLabel);
            meatTemp7.setText(Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(18).getWeight())) + unitLabel);
            meatTemp8.setText(Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(19).getWeight())) + unitLabel);
            if (presetMeats.get(20).getThickness() == 2) {
                meatTemp9.setText(Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(20).getTemperature())) + "\u00b0~"
                        + Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(20).getWeight())) + unitLabel);
            } else {
                meatTemp9.setText(Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(20).getWeight())) + unitLabel);
            }

            if (presetMeats.get(21).getThickness() == 2) {
                meatTemp10.setText(Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(21).getTemperature())) + "\u00b0~"
                        + Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(21).getWeight())) + unitLabel);
            } else {
                meatTemp10.setText(Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(21).getWeight())) + unitLabel);
            }
            if (presetMeats.get(22).getThickness() == 2) {
                meatTemp11.setText(Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(22).getTemperature())) + "\u00b0~"
                        + Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(22).getWeight())) + unitLabel);
            } else {
                meatTemp11.setText(Math.round(DeviceUtils.celsiusToFahrenheit(presetMeats.get(22).getWeight())) + unitLabel);
            }
        } else {
            // Same layout as the Fahrenheit branch without conversion. The two branches must be
            // kept in step when rows change.
            meatTemp1.setText(Math.round(presetMeats.get(0 + group1Index).getWeight()) + unitLabel);
            meatTemp2.setText(Math.round(presetMeats.get(5 + group2Index).getWeight()) + unitLabel);
            meatTemp3.setText(Math.round(presetMeats.get(10 + group3Index).getWeight()) + unitLabel);
            meatTemp4.setText(Math.round(presetMeats.get(15).getWeight()) + unitLabel);
            meatTemp5.setText(Math.round(presetMeats.get(16).getWeight()) + unitLabel);
            meatTemp6.setText(Math.round(presetMeats.get(17).getWeight()) + unitLabel);
            meatTemp7.setText(Math.round(presetMeats.get(18).getWeight()) + unitLabel);
            meatTemp8.setText(Math.round(presetMeats.get(19).getWeight()) + unitLabel);
            if (presetMeats.get(20).getThickness() == 2) {
                meatTemp9.setText(Math.round(presetMeats.get(20).getTemperature()) + "\u00b0~"
                        + Math.round(presetMeats.get(20).getWeight()) + unitLabel);
            } else {
                meatTemp9.setText(Math.round(presetMeats.get(20).getWeight()) + unitLabel);
            }

            if (presetMeats.get(21).getThickness() == 2) {
                meatTemp10.setText(Math.round(presetMeats.get(21).getTemperature()) + "\u00b0~"
                        + Math.round(presetMeats.get(21).getWeight()) + unitLabel);
            } else {
                meatTemp10.setText(Math.round(presetMeats.get(21).getWeight()) + unitLabel);
            }
            if (presetMeats.get(22).getThickness() == 2) {
                meatTemp11.setText(Math.round(presetMeats.get(22).getTemperature()) + "\u00b0~"
                        + Math.round(presetMeats.get(22).getWeight()) + unitLabel);
            } else {
                meatTemp11.setText(Math.round(presetMeats.get(22).getWeight()) + unitLabel);
            }
        }
    }

    /**
     * Runs after a level handler writes the level for activeGroup. It derives that group's index,
     * shows the preset's cook level and temperature on the row, selects it, and copies its values
     * into targetSettings. Each case reads presetMeats at its own base (0, 5, 10, 15, 18, 21, 24,
     * 29, 32, 35, 38) plus the index. For example, group 2 at level 4 gives index 3 and preset 8.
     */
    private void updateSelectedGroup() {
        switch (activeGroup) {
            case 1:
                group1Index = group1Level - 1;
                selectedMeat = presetMeats.get(0 + group1Index);
                meatRare1.setText(selectedMeat.getCookLevel());
                if (useFahrenheit) {
                    meatTemp1.setText(Math.round(DeviceUtils.celsiusToFahrenheit(selectedMeat.getWeight())) + unitLabel);
                } else {
                    meatTemp1.setText(Math.round(selectedMeat.getWeight()) + unitLabel);
                }
                // selectMeat runs before the targetSettings copies, so pieces and the ready flag
                // are already set when these values are written.
                selectMeat(false, 0 + group1Index);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                // Every preset group writes -300f as the temperature, so getTemperature never
                // keeps a preset's stored lower bound on this path.
                targetSettings.setTemperature(-300f);
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case 2:
                group2Index = group2Level - 1;
                selectedMeat = presetMeats.get(5 + group2Index);
                meatRare2.setText(selectedMeat.getCookLevel());
                if (useFahrenheit) {
                    meatTemp2.setText(Math.round(DeviceUtils.celsiusToFahrenheit(selectedMeat.getWeight())) + unitLabel);
                } else {
                    meatTemp2.setText(Math.round(selectedMeat.getWeight()) + unitLabel);
                }
                selectMeat(false, 5 + group2Index);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setTemperature(-300f);
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case 3:
                group3Index = group3Level - 1;
                selectedMeat = presetMeats.get(10 + group3Index);
                meatRare3.setText(selectedMeat.getCookLevel());
                if (useFahrenheit) {
                    meatTemp3.setText(Math.round(DeviceUtils.celsiusToFahrenheit(selectedMeat.getWeight())) + unitLabel);
                } else {
                    meatTemp3.setText(Math.round(selectedMeat.getWeight()) + unitLabel);
                }
                selectMeat(false, 10 + group3Index);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setTemperature(-300f);
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case 4:
                group4Index = group4Level - 1;
                selectedMeat = presetMeats.get(15 + group4Index);
                meatRare4.setText(selectedMeat.getCookLevel());
                if (useFahrenheit) {
                    meatTemp4.setText(Math.round(DeviceUtils.celsiusToFahrenheit(selectedMeat.getWeight())) + unitLabel);
                } else {
                    meatTemp4.setText(Math.round(selectedMeat.getWeight()) + unitLabel);
                }
                selectMeat(false, 15 + group4Index);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setTemperature(-300f);
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case 5:
                group5Index = group5Level - 1;
                selectedMeat = presetMeats.get(18 + group5Index);
                meatRare5.setText(selectedMeat.getCookLevel());
                if (useFahrenheit) {
                    meatTemp5.setText(Math.round(DeviceUtils.celsiusToFahrenheit(selectedMeat.getWeight())) + unitLabel);
                } else {
                    meatTemp5.setText(Math.round(selectedMeat.getWeight()) + unitLabel);
                }
                selectMeat(false, 18 + group5Index);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setTemperature(-300f);
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case 6:
                group6Index = group6Level - 1;
                selectedMeat = presetMeats.get(21 + group6Index);
                meatRare6.setText(selectedMeat.getCookLevel());
                if (useFahrenheit) {
                    meatTemp6.setText(Math.round(DeviceUtils.celsiusToFahrenheit(selectedMeat.getWeight())) + unitLabel);
                } else {
                    meatTemp6.setText(Math.round(selectedMeat.getWeight()) + unitLabel);
                }
                selectMeat(false, 21 + group6Index);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setTemperature(-300f);
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case 7:
                group7Index = group7Level - 1;
                selectedMeat = presetMeats.get(24 + group7Index);
                meatRare7.setText(selectedMeat.getCookLevel());
                if (useFahrenheit) {
                    meatTemp7.setText(Math.round(DeviceUtils.celsiusToFahrenheit(selectedMeat.getWeight())) + unitLabel);
                } else {
                    meatTemp7.setText(Math.round(selectedMeat.getWeight()) + unitLabel);
                }
                selectMeat(false, 24 + group7Index);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setTemperature(-300f);
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case 8:
                group8Index = group8Level - 1;
                selectedMeat = presetMeats.get(29 + group8Index);
                meatRare8.setText(selectedMeat.getCookLevel());
                if (useFahrenheit) {
                    meatTemp8.setText(Math.round(DeviceUtils.celsiusToFahrenheit(selectedMeat.getWeight())) + unitLabel);
                } else {
                    meatTemp8.setText(Math.round(selectedMeat.getWeight()) + unitLabel);
                }
                selectMeat(false, 29 + group8Index);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setTemperature(-300f);
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case 9:
                group9Index = group9Level - 1;
                selectedMeat = presetMeats.get(32 + group9Index);
                meatRare9.setText(selectedMeat.getCookLevel());
                if (useFahrenheit) {
                    meatTemp9.setText(Math.round(DeviceUtils.celsiusToFahrenheit(selectedMeat.getWeight())) + unitLabel);
                } else {
                    meatTemp9.setText(Math.round(selectedMeat.getWeight()) + unitLabel);
                }
                selectMeat(false, 32 + group9Index);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setTemperature(-300f);
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case 10:
                group10Index = group10Level - 1;
                selectedMeat = presetMeats.get(35 + group10Index);
                meatRare10.setText(selectedMeat.getCookLevel());
                if (useFahrenheit) {
                    meatTemp10.setText(Math.round(DeviceUtils.celsiusToFahrenheit(selectedMeat.getWeight())) + unitLabel);
                } else {
                    meatTemp10.setText(Math.round(selectedMeat.getWeight()) + unitLabel);
                }
                selectMeat(false, 35 + group10Index);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setTemperature(-300f);
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case 11:
                group11Index = group11Level - 1;
                selectedMeat = presetMeats.get(38 + group11Index);
                meatRare11.setText(selectedMeat.getCookLevel());
                if (useFahrenheit) {
                    meatTemp11.setText(Math.round(DeviceUtils.celsiusToFahrenheit(selectedMeat.getWeight())) + unitLabel);
                } else {
                    meatTemp11.setText(Math.round(selectedMeat.getWeight()) + unitLabel);
                }
                selectMeat(false, 38 + group11Index);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setTemperature(-300f);
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            // An unset activeGroup only resets the temperature and leaves the selection unchanged.
            default:
                targetSettings.setTemperature(-300f);
                break;
        }
    }

    /**
     * Taps on custom rows pick that entry and copy all of its values, including its own
     * getTemperature.
     */
    private void bindItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header sits at list position 0, so list position p maps to customMeats index
                // p - 1. Position 1 is the first custom entry.
                selectedMeat = customMeats.get(position - 1);
                selectMeat(true, selectedMeat.getPosition());
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setTemperature(selectedMeat.getTemperature());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setChannel(selectedMeat.getThickness());
            }
        });
    }

    /**
     * Header and footer are inflated separately and attached to the swipe list. Popups are
     * inflated once here and reused each time they open. Both popups are anchored on rootView, a
     * fresh inflation of the activity layout.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        listView = findViewById(R.id.swipe_listView);
        headerView = inflater.inflate(R.layout.default_desir, null);
        footerView = inflater.inflate(R.layout.gray_footer, null);
        editView = findViewById(R.id.meat_edit);
        editView.setOnClickListener(this);
        finishView = findViewById(R.id.de_finish);
        finishView.setOnClickListener(this);
        finishView.setOnTouchListener(this);
        setPresetView = findViewById(R.id.tvSetPreset);
        setPresetView.setOnClickListener(this);
        setPresetView.setOnTouchListener(this);
        rootView = inflater.inflate(R.layout.activity_desired_temp, null);
        tempSelectView = inflater.inflate(R.layout.pop_temp_select, null);
        popupSelectView = inflater.inflate(R.layout.pop_select, null);
        peakCheckLayout = popupSelectView.findViewById(R.id.rl_peak_check);
        rangeCheckLayout = popupSelectView.findViewById(R.id.rl_range_check);
        cancelView = popupSelectView.findViewById(R.id.pop_select_cancel);
        cancelView.setOnClickListener(this);
        peakCheckLayout.setOnClickListener(this);
        rangeCheckLayout.setOnClickListener(this);

        rareView = tempSelectView.findViewById(R.id.tvRare);
        mRareView = tempSelectView.findViewById(R.id.tvMRare);
        mediumView = tempSelectView.findViewById(R.id.tvMedium);
        mWellView = tempSelectView.findViewById(R.id.tvMWell);
        wellDoneView = tempSelectView.findViewById(R.id.tvWellDown);
        levelViews.add(rareView);
        levelViews.add(mRareView);
        levelViews.add(mediumView);
        levelViews.add(mWellView);
        levelViews.add(wellDoneView);
        rareView.setOnClickListener(this);
        mRareView.setOnClickListener(this);
        mediumView.setOnClickListener(this);
        mWellView.setOnClickListener(this);
        wellDoneView.setOnClickListener(this);
        removePresetView = findViewById(R.id.tvRemovePreset);
        titleView = findViewById(R.id.desired_tv_title);
        // probeNumber must already be read from the intent, which onCreate does before calling
        // this method.
        titleView.setText(getString(R.string.probe) + " " + probeNumber );
        removePresetView.setOnClickListener(this);
        meatChoose1 = headerView.findViewById(R.id.meat_choose_1);
        meatChoose2 = headerView.findViewById(R.id.meat_choose_2);
        meatChoose3 = headerView.findViewById(R.id.meat_choose_3);
        meatChoose4 = headerView.findViewById(R.id.meat_choose_4);
        meatChoose5 = headerView.findViewById(R.id.meat_choose_5);
        meatChoose6 = headerView.findViewById(R.id.meat_choose_6);
        meatChoose7 = headerView.findViewById(R.id.meat_choose_7);
        meatChoose8 = headerView.findViewById(R.id.meat_choose_8);
        meatChoose9 = headerView.findViewById(R.id.meat_choose_90);
        meatChoose10 = headerView.findViewById(R.id.meat_choose_10);
        meatChoose11 = headerView.findViewById(R.id.meat_choose_11);


        meatLayout1 = headerView.findViewById(R.id.rl_m_1);
        meatLayout2 = headerView.findViewById(R.id.rl_m_2);
        meatLayout3 = headerView.findViewById(R.id.rl_m_3);
        meatLayout4 = headerView.findViewById(R.id.rl_m_4);
        meatLayout5 = headerView.findViewById(R.id.rl_m_5);
        meatLayout6 = headerView.findViewById(R.id.rl_m_6);
        meatLayout7 = headerView.findViewById(R.id.rl_m_7);
        meatLayout8 = headerView.findViewById(R.id.rl_m_8);
        meatLayout9 = headerView.findViewById(R.id.rl_m_9);
        meatLayout10 = headerView.findViewById(R.id.rl_m_10);
        meatLayout11 = headerView.findViewById(R.id.rl_m_11);
        meatLayout1.setOnClickListener(this);
        meatLayout2.setOnClickListener(this);
        meatLayout3.setOnClickListener(this);
        meatLayout4.setOnClickListener(this);
        meatLayout5.setOnClickListener(this);
        meatLayout6.setOnClickListener(this);
        meatLayout7.setOnClickListener(this);
        meatLayout8.setOnClickListener(this);
        meatLayout9.setOnClickListener(this);
        meatLayout10.setOnClickListener(this);
        meatLayout11.setOnClickListener(this);
        headerView.findViewById(R.id.rl_set_1).setOnClickListener(this);
        headerView.findViewById(R.id.rl_set_2).setOnClickListener(this);
        headerView.findViewById(R.id.rl_set_3).setOnClickListener(this);
        meatRare1 = headerView.findViewById(R.id.meat_rare_1);
        meatRare2 = headerView.findViewById(R.id.meat_rare_2);
        meatRare3 = headerView.findViewById(R.id.meat_rare_3);
        meatRare4 = headerView.findViewById(R.id.meat_rare_4);
        meatRare5 = headerView.findViewById(R.id.meat_rare_5);
        meatRare6 = headerView.findViewById(R.id.meat_rare_6);
        meatRare7 = headerView.findViewById(R.id.meat_rare_7);
        meatRare8 = headerView.findViewById(R.id.meat_rare_8);
        meatRare9 = headerView.findViewById(R.id.meat_rare_9);
        meatTemp1 = headerView.findViewById(R.id.meat_temp_1);
        meatTemp2 = headerView.findViewById(R.id.meat_temp_2);
        meatTemp3 = headerView.findViewById(R.id.meat_temp_3);
        meatTemp4 = headerView.findViewById(R.id.meat_temp_4);
        meatTemp5 = headerView.findViewById(R.id.meat_temp_5);
        meatTemp6 = headerView.findViewById(R.id.meat_temp_6);
        meatTemp7 = headerView.findViewById(R.id.meat_temp_7);
        meatTemp8 = headerView.findViewById(R.id.meat_temp_8);
        meatTemp9 = headerView.findViewById(R.id.meat_temp_9);
        meatTemp10 = headerView.findViewById(R.id.meat_temp_10);
        meatTemp11 = headerView.findViewById(R.id.meat_temp_11);
        removePresetView.setOnTouchListener(this);
        // Fills every header temperature before any restore below overwrites rows 1 to 3 with the
        // restored choice.
        updateTempLabels();
        meatAdapter = new MeatAdapter();
        // The footer has its own click listener, which opens the peak/range chooser instead of
        // going through onItemClick.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPopup();
            }
        });
        // The header is added as not selectable, so it does not report item clicks. Header and
        // footer are attached before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView);
        listView.setAdapter(meatAdapter);
        Log.e(tag, "setViews: meatId: " + selectedMeatId);
        // This unbraced if covers the whole if/else below. A negative selectedMeatId therefore
        // skips both the custom lookup and the preset restore.
        if (selectedMeatId >= 0)
            if (fromCustomList) {
                // Finds the custom entry whose position equals the stored id. If none matches,
                // selectedMeat keeps its previous value.
                for (MeatEntity2 meat : customMeats) {
                    if (meat.getPosition() == selectedMeatId) {
                        selectedMeat = meat;
                        break;
                    }
                }
            } else {
                // For grouped presets, the group index is recovered from the id. For example, id 7
                // falls in the 5 to 9 range and sets group2Index to 2, then row 2 shows that
                // preset's cook level and temperature.
                selectedMeat = presetMeats.get(selectedMeatId);
                if (selectedMeatId < 5) {
                    group1Index = selectedMeatId;
                    meatRare1.setText(selectedMeat.getCookLevel());
                    if (useFahrenheit) {
                        meatTemp1.setText(Math.round(DeviceUtils.celsiusToFahrenheit(selectedMeat.getWeight())) + unitLabel);
                    } else {
                        meatTemp1.setText(Math.round(selectedMeat.getWeight()) + unitLabel);
                    }
                    Log.i(tag, "");
                } else if (selectedMeatId < 10) {
                    group2Index = selectedMeatId - 5;
                    meatRare2.setText(selectedMeat.getCookLevel());
                    if (useFahrenheit) {
                        meatTemp2.setText(Math.round(DeviceUtils.celsiusToFahrenheit(selectedMeat.getWeight())) + unitLabel);
                    } else {
                        meatTemp2.setText(Math.round(selectedMeat.getWeight()) + unitLabel);
                    }
                }  else if (selectedMeatId < 15) {
                    group3Index = selectedMeatId - 10;
                    meatRare3.setText(selectedMeat.getCookLevel());
                    if (useFahrenheit) {
                        meatTemp3.setText(Math.round(DeviceUtils.celsiusToFahrenheit(selectedMeat.getWeight())) + unitLabel);
                    } else {
                        meatTemp3.setText(Math.round(selectedMeat.getWeight()) + unitLabel);
                    }
                }
                // Checks the matching header mark for the restored preset and writes the id back
                // to the repository.
                selectMeat(false, selectedMeatId);
            }
    }

    private void showSelectMeatToast() {
        Toast.makeText(this, R.string.please_select_a_preset, Toast.LENGTH_LONG).show();
    }

    /**
     * Both lists are replaced with fresh copies from the repository, so a list held earlier is not
     * updated by later repository changes.
     */
    private void refreshMeatLists() {
        Log.i(tag, "syncUnit: ");
        customMeats = meatRepository.getCustomMeats();
        presetMeats = meatRepository.getPresetMeats();
    }

    /**
     * Builds a new focusable PopupWindow each time it opens and dims the window with
     * setWindowAlpha(0.5f). The dismiss listener restores alpha 1f and clears tempPopup, so
     * onTouchEvent sees no open popup afterwards.
     */
    public void showTempPopup() {
        tempPopup = new PopupWindow(tempSelectView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tempPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        tempPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
                tempPopup = null;
            }
        });
        tempPopup.setOutsideTouchable(false);
        tempPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.5f);
    }

    /**
     * Unlike showTempPopup, this sets no dismiss listener and no dimming. selectPopup keeps its
     * reference after dismissal, so onTouchEvent relies on isShowing().
     */
    public void showSelectPopup() {
        selectPopup = new PopupWindow(popupSelectView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        selectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Only resultCode is checked; requestCode (220 or 0) plays no part here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MeatEntity2 customMeat;
        // Result 221: the newest custom entry, the last one in the reloaded list, is selected with
        // its cook text cleared. The list then scrolls to it.
        if (resultCode == 221) {
            customMeats = meatRepository.getCustomMeats();
            Log.e("TAG", "_id>>" + customMeats.size());
            // Relies on the reloaded list holding at least one entry.
            customMeat = customMeats.get(customMeats.size() - 1);
            selectMeat(true, customMeat.getPosition());
            targetSettings.setMeat(customMeat.getMeatType());
            targetSettings.setWeight(customMeat.getWeight());
            targetSettings.setTemperature(customMeat.getTemperature());
            targetSettings.setChannel(customMeat.getThickness());
            targetSettings.setCook("");
            // With the header at position 0, custom entries occupy positions 1 to size. With 3
            // entries, setSelection(3) scrolls to the last one.
            listView.setSelection(customMeats.size());
        } else if (resultCode == 223) {
            selectedMeat = (MeatEntity2) data.getSerializableExtra("meatEntity");
            refreshMeatLists();
            meatAdapter.notifyDataSetChanged();
            targetSettings.setWeight(selectedMeat.getWeight());
            targetSettings.setTemperature(selectedMeat.getTemperature());
            targetSettings.setChannel(selectedMeat.getThickness());
            updateTempLabels();
        } else if (resultCode == 222) {
            customMeats = meatRepository.getCustomMeats();
            if (customMeats.size() > 0) {
                customMeat = customMeats.get(customMeats.size() - 1);
                selectMeat(true, customMeat.getPosition());
            } else {
                selectMeat(false, presetMeats.size() - 1);
                customMeat = presetMeats.get(presetMeats.size() - 1);
            }
            selectedMeat = customMeat;
            targetSettings.setMeat(selectedMeat.getMeatType());
            targetSettings.setCook(selectedMeat.getCookLevel());
            targetSettings.setWeight(selectedMeat.getWeight());
            targetSettings.setTemperature(selectedMeat.getTemperature());
            targetSettings.setChannel(selectedMeat.getThickness());
            meatAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two switches run in sequence. The first handles the header preset rows (rl_m_*) and the
     * second handles every other button and popup item. Any id matches at most one of them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Rows 1 to 3 pick their group base plus the current group index. Rows 4 to 8 pick
            // fixed presets 15 to 19. All of these write -300f as the temperature.
            case R.id.rl_m_1:
                selectMeat(false, 0 + group1Index);
                selectedMeat = presetMeats.get(0 + group1Index);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case R.id.rl_m_2:
                selectMeat(false, 5 + group2Index);
                selectedMeat = presetMeats.get(5 + group2Index);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case R.id.rl_m_3:
                selectMeat(false, 10 + group3Index);
                selectedMeat = presetMeats.get(10 + group3Index);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case R.id.rl_m_4:
                selectMeat(false, 15);
                selectedMeat = presetMeats.get(15);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case R.id.rl_m_5:
                selectMeat(false, 16);
                selectedMeat = presetMeats.get(16);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case R.id.rl_m_6:
                selectMeat(false, 17);
                selectedMeat = presetMeats.get(17);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case R.id.rl_m_7:
                selectMeat(false, 18);
                selectedMeat = presetMeats.get(18);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            case R.id.rl_m_8:
                selectMeat(false, 19);
                selectedMeat = presetMeats.get(19);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setChannel(selectedMeat.getThickness());
                targetSettings.setTemperature(-300f);
                break;
            // Rows 9 to 11 (presets 20 to 22) copy the preset's own getTemperature. That keeps the
            // lower bound for entries that updateTempLabels shows as ranges.
            case R.id.rl_m_9:
                selectMeat(false, 20);
                selectedMeat = presetMeats.get(20);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setTemperature(selectedMeat.getTemperature());
                targetSettings.setChannel(selectedMeat.getThickness());
                break;
            case R.id.rl_m_10:
                selectMeat(false, 21);
                selectedMeat = presetMeats.get(21);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setTemperature(selectedMeat.getTemperature());
                targetSettings.setChannel(selectedMeat.getThickness());
                break;
            case R.id.rl_m_11:
                selectMeat(false, 22);
                selectedMeat = presetMeats.get(22);
                targetSettings.setMeat(selectedMeat.getMeatType());
                targetSettings.setCook(selectedMeat.getCookLevel());
                targetSettings.setWeight(selectedMeat.getWeight());
                targetSettings.setTemperature(selectedMeat.getTemperature());
                targetSettings.setChannel(selectedMeat.getThickness());
                break;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.pop_select_cancel:
                selectPopup.dismiss();
                break;
            // Both choices start AddMeatActivity with request code 220, passing 1 for the peak row
            // and 2 for the range row. onActivityResult handles the result it returns.
            case R.id.rl_peak_check:
                intent = new Intent(this, AddMeatActivity.class);
                intent.putExtra("INTENT_DATA_KEY", 1);
                startActivityForResult(intent, 220);
                selectPopup.dismiss();
                break;
            case R.id.rl_range_check:
                intent = new Intent(this, AddMeatActivity.class);
                intent.putExtra("INTENT_DATA_KEY", 2);
                startActivityForResult(intent, 220);
                selectPopup.dismiss();
                break;
            // Each rl_set_* handler resets its group level to 1, highlights the level at the
            // group's current index, opens the doneness popup and records activeGroup. Groups 1,
            // 2, 3 and 7 show all five levels; the others hide rare and medium-rare.
            case R.id.rl_set_1:
                group1Level = 1;
                for (int i = 0; i < levelViews.size(); i++) {
                    if ( group1Index == i) {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.color_999999));
                    }
                }
                // showTempPopup runs before the visibility changes. The popup view is shared, so
                // these changes also apply to a popup that is already on screen.
                showTempPopup();
                rareView.setVisibility(View.VISIBLE);
                mRareView.setVisibility(View.VISIBLE);
                activeGroup = 1;
                break;
            case R.id.rl_set_2:
                group2Level = 1;
                for (int i = 0; i < levelViews.size(); i++) {
                    if ( group2Index == i) {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.color_999999));
                    }
                }
                showTempPopup();
                rareView.setVisibility(View.VISIBLE);
                mRareView.setVisibility(View.VISIBLE);
                activeGroup = 2;
                break;
            case R.id.rl_set_3:
                group3Level = 1;
                for (int i = 0; i < levelViews.size(); i++) {
                    if ( group3Index == i) {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.color_999999));
                    }
                }
                showTempPopup();
                rareView.setVisibility(View.VISIBLE);
                mRareView.setVisibility(View.VISIBLE);
                activeGroup = 3;
                break;
            case R.id.rl_set_4:
                group4Level = 1;
                for (int i = 0; i < levelViews.size(); i++) {
                    if ( group4Index == i) {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.color_999999));
                    }
                }
                showTempPopup();
                rareView.setVisibility(View.GONE);
                mRareView.setVisibility(View.GONE);
                activeGroup = 4;
                break;
            case R.id.rl_set_5:
                group5Level = 1;
                for (int i = 0; i < levelViews.size(); i++) {
                    if ( group5Index == i) {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.color_999999));
                    }
                }
                showTempPopup();
                rareView.setVisibility(View.GONE);
                mRareView.setVisibility(View.GONE);
                activeGroup = 5;
                break;
            case R.id.rl_set_6:
                group6Level = 1;
                for (int i = 0; i < levelViews.size(); i++) {
                    if ( group6Index == i) {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.color_999999));
                    }
                }
                showTempPopup();
                rareView.setVisibility(View.GONE);
                mRareView.setVisibility(View.GONE);
                activeGroup = 6;
                break;
            case R.id.rl_set_7:
                group7Level = 1;
                for (int i = 0; i < levelViews.size(); i++) {
                    if ( group7Index == i) {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.color_999999));
                    }
                }
                showTempPopup();
                rareView.setVisibility(View.VISIBLE);
                mRareView.setVisibility(View.VISIBLE);
                activeGroup = 7;
                break;
            case R.id.rl_set_8:
                group8Level = 1;
                for (int i = 0; i < levelViews.size(); i++) {
                    if ( group8Index == i) {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.color_999999));
                    }
                }
                showTempPopup();
                rareView.setVisibility(View.GONE);
                mRareView.setVisibility(View.GONE);
                activeGroup = 8;
                break;
            case R.id.rl_set_9:
                group9Level = 1;
                for (int i = 0; i < levelViews.size(); i++) {
                    if ( group9Index == i) {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.color_999999));
                    }
                }
                showTempPopup();
                rareView.setVisibility(View.GONE);
                mRareView.setVisibility(View.GONE);
                activeGroup = 9;
                break;
            case R.id.rl_set_10:
                group10Level = 1;
                for (int i = 0; i < levelViews.size(); i++) {
                    if ( group10Index == i) {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.color_999999));
                    }
                }
                showTempPopup();
                rareView.setVisibility(View.GONE);
                mRareView.setVisibility(View.GONE);
                activeGroup = 10;
                break;
            case R.id.rl_set_11:
                group11Level = 1;
                for (int i = 0; i < levelViews.size(); i++) {
                    if ( group11Index == i) {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        levelViews.get(i).setTextColor(getResources().getColor(R.color.color_999999));
                    }
                }
                showTempPopup();
                rareView.setVisibility(View.GONE);
                mRareView.setVisibility(View.GONE);
                activeGroup = 11;
                break;
            // Each level handler writes a level for activeGroup, then calls updateSelectedGroup
            // and dismisses the popup. The level must be written first, because
            // updateSelectedGroup reads it to choose the preset.
            case R.id.tvRare:
                switch (activeGroup) {
                    case 1:
                        group1Level = 1;
                        break;
                    case 2:
                        group2Level = 1;
                        break;
                    case 3:
                        group3Level = 1;
                        break;
                    case 4:
                        group4Level = 1;
                        break;
                    case 5:
                        group5Level = 1;
                        break;
                    case 6:
                        group6Level = 1;
                        break;
                    case 7:
                        group7Level = 1;
                        break;
                    case 8:
                        group8Level = 1;
                        break;
                    case 9:
                        group9Level = 1;
                        break;
                    case 10:
                        group10Level = 1;
                        break;
                    case 11:
                        group11Level = 1;
                        break;
                }
                updateSelectedGroup();
                tempPopup.dismiss();
                break;
            case R.id.tvMRare:
                switch (activeGroup) {
                    case 1:
                        group1Level = 2;
                        break;
                    case 2:
                        group2Level = 2;
                        break;
                    case 3:
                        group3Level = 2;
                        break;
                    case 4:
                        group4Level = 2;
                        break;
                    case 5:
                        group5Level = 2;
                        break;
                    case 6:
                        group6Level = 2;
                        break;
                    case 7:
                        group7Level = 2;
                        break;
                    case 8:
                        group8Level = 2;
                        break;
                    case 9:
                        group9Level = 2;
                        break;
                    case 10:
                        group10Level = 2;
                        break;
                    case 11:
                        group11Level = 2;
                        break;
                }
                // Medium-rare is level 2 for every group. Only groups that show all five levels
                // display this option.
                updateSelectedGroup();
                tempPopup.dismiss();
                break;
            case R.id.tvMedium:
                // Groups without rare levels start at medium.
                switch (activeGroup) {
                    case 1:
                        group1Level = 3;
                        break;
                    case 2:
                        group2Level = 3;
                        break;
                    case 3:
                        group3Level = 3;
                        break;
                    case 4:
                        group4Level = 1;
                        break;
                    case 5:
                        group5Level = 1;
                        break;
                    case 6:
                        group6Level = 1;
                        break;
                    case 7:
                        group7Level = 3;
                        break;
                    case 8:
                        group8Level = 1;
                        break;
                    case 9:
                        group9Level = 1;
                        break;
                    case 10:
                        group10Level = 1;
                        break;
                    case 11:
                        group11Level = 1;
                        break;
                }
                updateSelectedGroup();
                tempPopup.dismiss();
                break;
            case R.id.tvMWell:
                switch (activeGroup) {
                    case 1:
                        group1Level = 4;
                        break;
                    case 2:
                        group2Level = 4;
                        break;
                    case 3:
                        group3Level = 4;
                        break;
                    case 4:
                        group4Level = 2;
                        break;
                    case 5:
                        group5Level = 2;
                        break;
                    case 6:
                        group6Level = 2;
                        break;
                    case 7:
                        group7Level = 4;
                        break;
                    case 8:
                        group8Level = 2;
                        break;
                    case 9:
                        group9Level = 2;
                        break;
                    case 10:
                        group10Level = 2;
                        break;
                    case 11:
                        group11Level = 2;
                        break;
                }
                updateSelectedGroup();
                tempPopup.dismiss();
                break;
            case R.id.tvWellDown:
                switch (activeGroup) {
                    case 1:
                        group1Level = 5;
                        break;
                    case 2:
                        group2Level = 5;
                        break;
                    case 3:
                        group3Level = 5;
                        break;
                    case 4:
                        group4Level = 3;
                        break;
                    case 5:
                        group5Level = 3;
                        break;
                    case 6:
                        group6Level = 3;
                        break;
                    case 7:
                        group7Level = 5;
                        break;
                    case 8:
                        group8Level = 3;
                        break;
                    case 9:
                        group9Level = 3;
                        break;
                    case 10:
                        group10Level = 3;
                        break;
                    case 11:
                        group11Level = 3;
                        break;
                }
                updateSelectedGroup();
                tempPopup.dismiss();
                break;
            // Closes without setResult, so the caller gets no result from this screen.
            case R.id.de_finish:
                finish();
                break;
            case R.id.meat_edit:
                // Editing needs a current choice that isSelectionValid accepts. The entry and the
                // unit flag are passed to MeatEditActivity with request code 0.
                if (selectedMeatId != -1 && isSelectionValid()) {
                    Intent editIntent = new Intent(thermometer, MeatEditActivity.class);
                    editIntent.putExtra("meatEntity", selectedMeat);
                    editIntent.putExtra("unit_flag", useFahrenheit);
                    startActivityForResult(editIntent, 0);
                } else {
                    showSelectMeatToast();
                }
                break;
            // Clears the target in targetSettings: disabled, weight 302, temperature -300, no
            // chosen id (-1), channel 0 and no meat. The cleared object goes back to the caller
            // with result 206.
            case R.id.tvRemovePreset:
                targetSettings.setEnabled(false);
                targetSettings.setWeight(302f);
                targetSettings.setTemperature(-300f);
                targetSettings.setPieces(-1);
                targetSettings.setChannel(0);
                targetSettings.setMeat(null);
                intent = new Intent(this, BbqMainActivity.class);
                intent.putExtra("INTENT_DATA_KEY", targetSettings);
                setResult(206, intent);
                // The service broadcast is sent only while the thermometer is not idle. Otherwise
                // only the saved settings and the returned result change.
                if (!thermometer.isIdle()) {
                    intent = new Intent("com.example.bbqtemperature.SERVICE_TARGETTEMP");
                    intent.putExtra("INTENT_DATA_ID", (byte)(probeNumber - 1));
                    // 3020 is the 302 passed to setWeight above, times ten, the same scaling the
                    // set path applies to getWeight.
                    intent.putExtra("INTENT_DATA_HINT", (short)3020);
                    sendBroadcast(intent);
                }
                // Saving and clearing the probe's records happen before finish on both the remove
                // and set paths.
                saveProbeSettings();
                finish();
                break;
            case R.id.tvSetPreset:
                Log.e("TAG", "这里getTemp为多少" + targetSettings.getWeight());
                Log.e(tag, "onClick: ch.getType: " + targetSettings.getPieces());
                // A negative chosen id, as after a remove or when nothing was ever picked, blocks
                // saving and shows a toast.
                if (targetSettings.getPieces() < 0) {
                    showSelectMeatToast();
                    return;
                }
                targetSettings.setEnabled(true);
                if (!thermometer.isIdle()) {
                    intent = new Intent("com.example.bbqtemperature.SERVICE_TARGETTEMP");
                    intent.putExtra("INTENT_DATA_ID", (byte)(probeNumber - 1));
                    // Values are sent in tenths, truncated by the int cast. A weight of 63.57 is
                    // sent as 635.
                    intent.putExtra("INTENT_DATA_HINT", (short)(int)(targetSettings.getWeight() * 10));
                    // The count extra carries the lower bound in tenths only for range targets
                    // (channel 2). Every other target sends -3000.
                    intent.putExtra("INTENT_DATA_COUNT", targetSettings.getChannel() == 2 ? (short)(int)(targetSettings.getTemperature() * 10) : (short)-3000);
                    sendBroadcast(intent);
                    intent = new Intent("com.example.bbqtemperature.REFRESH_PROBE_DESIR");
                    // This broadcast carries targetSettings.getIndex() unchanged, while
                    // INTENT_DATA_ID above uses probeNumber - 1.
                    intent.putExtra("INTENT_DATA_ID", (byte)targetSettings.getIndex());
                    sendBroadcast(intent);
                }
                intent = new Intent(this, BbqMainActivity.class);
                intent.putExtra("INTENT_DATA_KEY", targetSettings);
                setResult(206, intent);
                // Only chosen ids above 7 are passed to thermometer.setTemperature, together with
                // the 0-based probe id.
                if (targetSettings.getPieces() > 7) {
                    thermometer.setTemperature(probeNumber - 1, targetSettings.getPieces());
                }
                // Stamps the current time, formatted with BleUuids.timeFormat, onto targetSettings
                // after the result intent has been built.
                targetSettings.setLabel(BleUuids.timeFormat.format(new Date()));
                saveProbeSettings();
                finish();
                break;
        }
    }

    /**
     * Order matters. targetSettings must be read before loadData and initViews, because initViews
     * uses probeNumber, selectedMeatId and fromCustomList. bindItemClick needs listView, which
     * initViews assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desired_temp);
        getString(R.string.temp_wheel_rare);
        getString(R.string.temp_wheel_mrare);
        getString(R.string.temp_wheel_medium);
        getString(R.string.temp_wheel_mwell);
        getString(R.string.temp_wheel_welldone);

        thermometer = BbqThermometer.getInstance();
        // The intent must carry a MeatEntity under INTENT_DATA_KEY. Without one, targetSettings is
        // null and getIndex throws.
        targetSettings = (MeatEntity) getIntent().getSerializableExtra("INTENT_DATA_KEY");
        probeNumber = targetSettings.getIndex();
        selectedMeatId = targetSettings.getPieces();
        fromCustomList = targetSettings.isReady();
        loadData();
        initViews();
        bindItemClick();
    }

    /**
     * Shared by the finish, set and remove buttons. Pressing turns their text gray (190, 190, 190)
     * and releasing turns it white. Returning false lets the click listener still fire.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int rgb;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            rgb = 190;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            rgb = 255;
        } else {
            return false;
        }
        ((TextView)v).setTextColor(Color.rgb(rgb, rgb, rgb));
        return false;
    }

    /**
     * Touches that no view consumes dismiss whichever popup is open. Both checks are null-guarded,
     * because tempPopup is cleared on dismiss and selectPopup may never have been created.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tempPopup != null && tempPopup.isShowing()) {
            tempPopup.dismiss();
        }
        if (selectPopup != null && selectPopup.isShowing()) {
            selectPopup.dismiss();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Adapter over customMeats only. Header and footer are added by the list itself, so adapter
     * position 0 is list position 1.
     */
    class MeatAdapter extends BaseAdapter {
        StringBuilder labelBuilder = null;

        MeatAdapter() {
        }

        @Override
        public int getCount() {
            return customMeats.size();
        }

        @Override
        public Object getItem(int position) {
            return customMeats.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when none is recycled. In both cases the ViewHolder is then read
         * from the view's tag, which the ViewHolder constructor sets.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_desir, null);
                holder = new ViewHolder(convertView);
            }
            holder = (ViewHolder) convertView.getTag();
            // Marks the row whose position matches a custom selection and also stores that entry
            // in selectedMeat, so binding rows can change the activity's selection state.
            if (fromCustomList && customMeats.get(position).getPosition() == selectedMeatId) {
                holder.choiceImage.setImageResource(meatImageIds[1]);
                selectedMeat = customMeats.get(position);
            } else {
                holder.choiceImage.setImageResource(meatImageIds[0]);
            }
            holder.nameText.setText(customMeats.get(position).getMeatType());
            // Range entries (thickness 2) show "low°~high" built from getTemperature and
            // getWeight. Other entries show getWeight alone. Both are converted to Fahrenheit
            // first when useFahrenheit is set.
            if (customMeats.get(position).getThickness() == 2) {
                labelBuilder = new StringBuilder();
                labelBuilder.append(useFahrenheit ? Math.round(DeviceUtils.celsiusToFahrenheit(customMeats.get(position).getTemperature())) : Math.round(customMeats.get(position).getTemperature()));
                labelBuilder.append("\u00b0~");
                labelBuilder.append(useFahrenheit ? Math.round(DeviceUtils.celsiusToFahrenheit(customMeats.get(position).getWeight())) : Math.round(customMeats.get(position).getWeight()));
                labelBuilder.append(unitLabel);
                holder.tempText.setText(labelBuilder.toString());
            } else {
                holder.tempText.setText(useFahrenheit ? Math.round(DeviceUtils.celsiusToFahrenheit(customMeats.get(position).getWeight())) + unitLabel : Math.round(customMeats.get(position).getWeight()) + unitLabel);
            }
            return convertView;
        }

        /**
         * Holds a row's three child views so recycled rows avoid repeated lookups. The constructor
         * stores the holder as the view's tag, and getView depends on that.
         */
        class ViewHolder {
            ImageView choiceImage;
            TextView nameText;
            TextView tempText;


            public ViewHolder(View view) {
                this.choiceImage = view.findViewById(R.id.meat_choose);
                this.nameText = view.findViewById(R.id.meat_name);
                this.tempText = view.findViewById(R.id.meat_temp);
                view.setTag(this);
            }
        }
    }
}
