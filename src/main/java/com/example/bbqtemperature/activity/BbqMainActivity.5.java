package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.app.bbq.device.ChannelManager;
import app.meat.MeatEntity;
import app.chart.DeviceUtils;
import qlnet.com.grilleye.R;

/**
 * Main screen for up to six probe channels. Each channel N has its own group of chN views and its
 * own probeN entity. Results from the settings and timer screens come back through
 * onActivityResult and repaint only the channel named by the entity's index.
 */
public class BbqMainActivity extends BaseActivity implements View.OnClickListener {
    private String tag = BbqMainActivity.class.getSimpleName();

    /**
     * Must be set before a settings result arrives, because the 218/206 branch calls it without a
     * check.
     */
    private ChannelManager adapterC;

    private TextView connectionIcon, connectText;
    private TextView refreshText, batteryText;
    private ImageView bluetoothIcon;
    private int batteryLevel = 6550;

    /**
     * Latest entity returned for each channel, slot N for index N. Every result branch below
     * replaces the whole object. A timer result therefore also replaces the probe settings held
     * here with whatever the timer screen sent back.
     */
    private MeatEntity probe1, probe2, probe3, probe4, probe5, probe6;

    // --------------- 第1个探头/耐热盘 -------------------
    private LinearLayout ch1Layout2;
    private TextView ch1ButtonBackground;

    private ImageView ch1ClockIcon;
    private TextView ch1Clock;

    private TextView ch1DesiredTemp;
    private TextView ch1DesiredLow;

    private ImageView ch1TempIcon;
    private ImageView ch1DesiredLowFlag;

    private ImageView ch1Flag;
    private TextView ch1MeatType;
    private TextView ch1CookType;

    // --------------- 第2个探头/耐热盘 -------------------
    private LinearLayout ch2Layout2;
    private TextView ch2ButtonBackground;

    private ImageView ch2ClockIcon;
    private TextView ch2Clock;

    private TextView ch2DesiredTemp;
    private TextView ch2DesiredLow;

    private ImageView ch2TempIcon;
    private ImageView ch2DesiredLowFlag;

    private ImageView ch2Flag;
    private TextView ch2MeatType;
    private TextView ch2CookType;


    // --------------- 第3个探头/耐热盘 -------------------
    private LinearLayout ch3Layout2;
    private TextView ch3ButtonBackground;

    private ImageView ch3ClockIcon;
    private TextView ch3Clock;

    private TextView ch3DesiredTemp;
    private TextView ch3DesiredLow;

    private ImageView ch3TempIcon;
    private ImageView ch3DesiredLowFlag;

    private ImageView ch3Flag;
    private TextView ch3MeatType;
    private TextView ch3CookType;

    // --------------- 第4个探头/耐热盘 -------------------
    private TextView ch4Clock;
    /**
     * Channel 4 is laid out differently. addIcon acts as its clock icon, and ch4Layout is shown
     * and hidden where the other channels use chNClockIcon and chNLayout2.
     */
    private ImageView addIcon;
    private LinearLayout ch4Layout;
    private TextView ch4ButtonBackground;
    private ImageView ch4Flag;
    private TextView ch4MeatType, ch4CookType;
    private TextView ch4DesiredTemp, ch4DesiredLow;
    private ImageView ch4DesiredLowFlag, ch4TempIcon;

    // --------------- 第5个探头/耐热盘 -------------------
    private LinearLayout ch5Layout2;
    private TextView ch5ButtonBackground;

    private ImageView ch5ClockIcon;
    private TextView ch5Clock;

    private TextView ch5DesiredTemp;
    private TextView ch5DesiredLow;

    private ImageView ch5TempIcon;
    private ImageView ch5DesiredLowFlag;
    private ImageView ch5Flag;
    private TextView ch5MeatType;
    private TextView ch5CookType;


    // --------------- 第6个探头/耐热盘 -------------------
    private RelativeLayout ch6Layout;
    private LinearLayout ch6Layout2;
    private TextView ch6ButtonBackground;

    private ImageView ch6ClockIcon;
    private TextView ch6Clock;

    private TextView ch6DesiredTemp;
    private TextView ch6DesiredLow;

    private ImageView ch6TempIcon;
    private ImageView ch6DesiredLowFlag;

    private ImageView ch6Flag;
    private TextView ch6MeatType;
    private TextView ch6CookType;

    // 探头图标（灰色、蓝色）
    private int[] probeIconRes = {
            R.drawable.main_temp_gray_selector,
            R.drawable.main_temp_blue_selector
    };

    // 时间图标（灰色、蓝色）
    private int[] timeIcons = {
            R.drawable.main_time_gray_selector,
            R.drawable.main_time_blue_selector
    };
    /**
     * Index into sensorIcons used for ready probes and for the -1 piece value. sensorIcons must
     * therefore have at least 24 entries.
     */
    private int defaultIconIndex = 23;

    /**
     * Targets are kept in Celsius and this flag only changes how they are displayed. In
     * onActivityResult the values sent to the device are the raw ones whatever this flag says.
     */
    private boolean useFahrenheit;
    private boolean alarmActive1 = true;
    private short minTempD;

    /**
     * Applies results from three child screens. 218/206 carries probe settings under
     * INTENT_DATA_KEY. 219/207 carries a timer under INTENT_DATA_TIME plus the INTENT_HAS_TIME
     * flag. 212/213 carries a full channel edit under INTENT_DATA_PROBE. Any other code pair is
     * ignored. In each handled case the intent must be non-null and hold a MeatEntity under the
     * expected key, because the result is used without a check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 218 && resultCode == 206) {
            MeatEntity probe = (MeatEntity) data.getSerializableExtra("INTENT_DATA_KEY");
            // Settings reach the device before any view is touched, and they are sent for every
            // index, disabled probes included. An index outside 1 to 6 still reaches the device
            // but changes no view. The ready flag goes out as 1 or 0.
            adapterC.sendProbeSettings(probe.getIndex(), probe.getPieces(), probe.getMeat(), probe.getCook(), probe.getWeight(), probe.getTemperature(), probe.getChannel(), probe.isReady() ? 1 : 0);
            switch (probe.getIndex()) {
                case 1:
                    this.probe1 = probe;
                    if (probe.isEnabled()) {
                        this.ch1Layout2.setVisibility(View.VISIBLE);
                        // Math.round drops the fraction with halves going up, so a target of 62.5
                        // shows as "63°" and 62.4 as "62°". The text is the same whether "°" is
                        // appended inside or outside String.valueOf, as the channels below do
                        // either way.
                        if (this.useFahrenheit) {
                            ch1DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            ch1DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        // Only channel mode 2 shows the second, lower target taken from
                        // getTemperature(). Any other mode hides both that value and its flag, so
                        // an earlier mode-2 setting does not stay on screen.
                        if (probe.getChannel() == 2) {
                            ch1DesiredLowFlag.setVisibility(View.VISIBLE);
                            ch1DesiredLow.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                ch1DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                ch1DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature()) + "°"));
                            }
                        } else {
                            ch1DesiredLow.setVisibility(View.GONE);
                            ch1DesiredLowFlag.setVisibility(View.GONE);
                        }
                        this.ch1MeatType.setVisibility(View.VISIBLE);
                        this.ch1MeatType.setText(String.valueOf(this.probe1.getMeat()));
                        this.ch1CookType.setText(String.valueOf(this.probe1.getCook()));
                        // A piece value of -1 is handled like a ready probe and falls back to
                        // defaultIconIndex. Any other value must be a valid index into
                        // sensorIcons.
                        if (!probe.isReady() && probe.getPieces() != -1) {
                            this.ch1Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        } else {
                            this.ch1Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        }

                    } else {
                        // A disabled channel drops back to the no-preset look. Targets are hidden,
                        // the meat text is hidden, the cook text becomes the no-preset string and
                        // the probe icon is set to the gray entry.
                        this.ch1Layout2.setVisibility(View.GONE);
                        ch1Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch1MeatType.setVisibility(View.GONE);
                        this.ch1CookType.setText(R.string.main_no_preset);
                        this.ch1TempIcon.setImageResource(probeIconRes[0]);
                    }
                    break;
                case 2:
                    this.probe2 = probe;
                    if (probe.isEnabled()) {
                        this.ch2Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch2DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight()))) + "°");
                        } else {
                            this.ch2DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        if (probe.getChannel() == 2) {
                            this.ch2DesiredLowFlag.setVisibility(View.VISIBLE);
                            this.ch2DesiredLow.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch2DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch2DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature()) + "°"));
                            }
                        } else {
                            this.ch2DesiredLow.setVisibility(View.GONE);
                            this.ch2DesiredLowFlag.setVisibility(View.GONE);
                        }
                        this.ch2MeatType.setVisibility(View.VISIBLE);
                        this.ch2MeatType.setText(String.valueOf(this.probe2.getMeat()));
                        this.ch2CookType.setText(String.valueOf(this.probe2.getCook()));
                        if (!probe.isReady() && probe.getPieces() != -1) {
                            this.ch2Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        } else {
                            this.ch2Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        }
                    } else {
                        this.ch2Layout2.setVisibility(View.GONE);
                        ch2Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch2MeatType.setVisibility(View.GONE);
                        this.ch2CookType.setText(R.string.main_no_preset);
                        this.ch2TempIcon.setImageResource(probeIconRes[0]);
                    }
                    break;
                case 3:
                    this.probe3 = probe;
                    if (probe.isEnabled()) {
                        this.ch3Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch3DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight()))) + "°");
                        } else {
                            this.ch3DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        if (probe.getChannel() == 2) {
                            this.ch3DesiredLowFlag.setVisibility(View.VISIBLE);
                            this.ch3DesiredLow.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch3DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch3DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature()) + "°"));
                            }
                        } else {
                            this.ch3DesiredLow.setVisibility(View.GONE);
                            this.ch3DesiredLowFlag.setVisibility(View.GONE);
                        }
                        this.ch3MeatType.setVisibility(View.VISIBLE);
                        this.ch3MeatType.setText(String.valueOf(this.probe3.getMeat()));
                        this.ch3CookType.setText(String.valueOf(this.probe3.getCook()));
                        if (!probe.isReady() && probe.getPieces() != -1) {
                            this.ch3Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        } else {
                            this.ch3Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        }
                    } else {
                        this.ch3Layout2.setVisibility(View.GONE);
                        this.ch3Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch3MeatType.setVisibility(View.GONE);
                        this.ch3CookType.setText(R.string.main_no_preset);
                        this.ch3TempIcon.setImageResource(probeIconRes[0]);
                    }

                    break;
                case 4:
                    this.probe4 = probe;
                    if (probe.isEnabled()) {
                        this.ch4MeatType.setVisibility(View.VISIBLE);
                        this.ch4Layout.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch4DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight()))) + "°");
                        } else {
                            this.ch4DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        if (probe.getChannel() == 2) {
                            this.ch4DesiredLow.setVisibility(View.VISIBLE);
                            this.ch4DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch4DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch4DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature())) + "°");
                            }
                        } else {
                            this.ch4DesiredLow.setVisibility(View.GONE);
                            this.ch4DesiredLowFlag.setVisibility(View.GONE);
                        }
                        this.ch4MeatType.setText(this.probe4.getMeat());
                        this.ch4CookType.setText(this.probe4.getCook());
                        if (!probe.isReady() && probe.getPieces() != -1) {
                            this.ch4Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        } else {
                            this.ch4Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        }
                    } else {
                        this.ch4Layout.setVisibility(View.GONE);
                        ch4Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch4MeatType.setVisibility(View.GONE);
                        this.ch4CookType.setText(R.string.main_no_preset);
                        this.ch4TempIcon.setImageResource(probeIconRes[0]);
                    }

                    break;
                case 5:
                    this.probe5 = probe;
                    if (probe.isEnabled()) {
                        this.ch5MeatType.setVisibility(View.VISIBLE);
                        this.ch5Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch5DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight()))) + "°");
                        } else {
                            this.ch5DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        if (probe.getChannel() == 2) {
                            this.ch5DesiredLow.setVisibility(View.VISIBLE);
                            this.ch5DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch5DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature())) + "°"));
                            } else {
                                this.ch5DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature()) + "°"));
                            }
                        } else {
                            this.ch5DesiredLow.setVisibility(View.GONE);
                            this.ch5DesiredLowFlag.setVisibility(View.GONE);
                        }
                        this.ch5MeatType.setText(this.probe5.getMeat());
                        this.ch5CookType.setText(this.probe5.getCook());
                        if (!probe.isReady() && probe.getPieces() != -1) {
                            this.ch5Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        } else {
                            this.ch5Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        }

                    } else {
                        this.ch5Layout2.setVisibility(View.GONE);
                        ch5Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch5MeatType.setVisibility(View.GONE);
                        this.ch5CookType.setText(R.string.main_no_preset);
                        this.ch5TempIcon.setImageResource(probeIconRes[0]);
                    }

                    break;
                case 6:
                    this.probe6 = probe;
                    if (probe.isEnabled()) {
                        this.ch6MeatType.setVisibility(View.VISIBLE);
                        this.ch6Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch6DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            this.ch6DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        if (probe.getChannel() == 2) {
                            this.ch6DesiredLow.setVisibility(View.VISIBLE);
                            this.ch6DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch6DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch6DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature())) + "°");
                            }
                        } else {
                            this.ch6DesiredLow.setVisibility(View.GONE);
                            this.ch6DesiredLowFlag.setVisibility(View.GONE);
                        }
                        this.ch6MeatType.setText(this.probe6.getMeat());
                        this.ch6CookType.setText(this.probe6.getCook());
                        if (!probe.isReady() && probe.getPieces() != -1) {
                            this.ch6Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        } else {
                            this.ch6Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        }
                    } else {
                        this.ch6Layout2.setVisibility(View.GONE);
                        ch6Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch6MeatType.setVisibility(View.GONE);
                        this.ch6CookType.setText(R.string.main_no_preset);
                        this.ch6TempIcon.setImageResource(probeIconRes[0]);
                    }

                    break;
                default:
                    break;

            }

        } else if (requestCode == 219 && resultCode == 207) {
            // Timer result. The returned entity replaces probeN for its channel, but nothing is
            // sent to the device here. Indices outside 1 to 6 change nothing.
            MeatEntity clock = (MeatEntity) data.getSerializableExtra("INTENT_DATA_TIME");
            // Falls back to false when the extra is absent, which selects mainTimeIcons[0].
            boolean timeBoolean = data.getBooleanExtra("INTENT_HAS_TIME", false);
            switch (clock.getIndex()) {
                case 1:
                    // A finished timer shows its duration from getAlarmTemp() in gray, with the
                    // background removed. Index 11 below needs mainTimeIcons to have at least 12
                    // entries.
                    if (clock.isFinished()) {
                        if (timeBoolean) {
                            ch1ClockIcon.setImageResource(mainTimeIcons[11]);
                        } else {
                            ch1ClockIcon.setImageResource(mainTimeIcons[0]);
                        }
                        ch1Clock.setVisibility(View.VISIBLE);
                        ch1Clock.setBackground(null);
                        ch1Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                        ch1Clock.setText(formatDuration(clock.getAlarmTemp()));
                        this.probe1 = clock;
                        Log.i(tag, "onActivityResult: isCount");
                    } else {
                        Log.i(tag, "onActivityResult: not isCount");
                        this.probe1 = clock;
                        ch1ClockIcon.setImageResource(timeIcons[0]);
                        // INVISIBLE rather than GONE keeps the clock's space in the layout, so
                        // neighbouring views do not shift when the timer is cleared.
                        ch1Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    if (clock.isFinished()) {
                        if (timeBoolean) {
                            ch2ClockIcon.setImageResource(mainTimeIcons[11]);
                        } else {
                            ch2ClockIcon.setImageResource(mainTimeIcons[0]);
                        }
                        this.ch2Clock.setVisibility(View.VISIBLE);
                        this.ch2Clock.setBackground(null);

                        this.ch2Clock.setText(formatDuration(clock.getAlarmTemp()));
                        this.probe2 = clock;
                        this.ch2Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.probe2 = clock;
                        this.ch2ClockIcon.setImageResource(timeIcons[0]);
                        this.ch2Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    if (clock.isFinished()) {
                        if (timeBoolean) {
                            this.ch3ClockIcon.setImageResource(mainTimeIcons[11]);
                        } else {
                            this.ch3ClockIcon.setImageResource(mainTimeIcons[0]);
                        }
                        ch3Clock.setVisibility(View.VISIBLE);
                        ch3Clock.setBackground(null);

                        ch3Clock.setText(formatDuration(clock.getAlarmTemp()));
                        this.probe3 = clock;
                        ch3Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.probe3 = clock;
                        this.ch3ClockIcon.setImageResource(timeIcons[0]);
                        ch3Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4:
                    if (clock.isFinished()) {
                        if (timeBoolean) {
                            // For channel 4 the clock icon is addIcon.
                            this.addIcon.setImageResource(mainTimeIcons[11]);
                        } else {
                            this.addIcon.setImageResource(mainTimeIcons[0]);
                        }
                        ch4Clock.setVisibility(View.VISIBLE);
                        ch4Clock.setBackground(null);

                        ch4Clock.setText(formatDuration(clock.getAlarmTemp()));
                        this.probe4 = clock;
                        ch4Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.probe4 = clock;
                        this.addIcon.setImageResource(timeIcons[0]);
                        ch4Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 5:
                    if (clock.isFinished()) {
                        if (timeBoolean) {
                            this.ch5ClockIcon.setImageResource(mainTimeIcons[11]);
                        } else {
                            this.ch5ClockIcon.setImageResource(mainTimeIcons[0]);
                        }
                        ch5Clock.setVisibility(View.VISIBLE);
                        ch5Clock.setBackground(null);

                        ch5Clock.setText(formatDuration(clock.getAlarmTemp()));
                        this.probe5 = clock;
                        ch5Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.probe5 = clock;
                        this.ch5ClockIcon.setImageResource(timeIcons[0]);
                        ch5Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 6:
                    if (clock.isFinished()) {
                        if (timeBoolean) {
                            this.ch6ClockIcon.setImageResource(mainTimeIcons[11]);
                        } else {
                            this.ch6ClockIcon.setImageResource(mainTimeIcons[0]);
                        }
                        ch6Clock.setVisibility(View.VISIBLE);
                        ch6Clock.setBackground(null);

                        ch6Clock.setText(formatDuration(clock.getAlarmTemp()));
                        this.probe6 = clock;
                        ch6Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.probe6 = clock;
                        this.ch6ClockIcon.setImageResource(timeIcons[0]);
                        ch6Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        } else if (requestCode == 212 && resultCode == 213) {
            // Full channel edit. The settings-only result always sends to the device, but this one
            // sends only when the probe is enabled. The views are repainted either way.
            MeatEntity probe = (MeatEntity) data.getSerializableExtra("INTENT_DATA_PROBE");
            if (probe.isEnabled()) {
                adapterC.sendProbeSettings(probe.getIndex(), probe.getPieces(), probe.getMeat(), probe.getCook(), probe.getWeight(), probe.getTemperature(), probe.getChannel(), probe.isReady() ? 1 : 0);
            }
            switch (probe.getIndex()) {
                case 1:
                    this.probe1 = probe;
                    // getMinutes() picks the button color from channelColors. The color is applied
                    // whether or not the probe is enabled, so getMinutes() must always be a valid
                    // index into that array.
                    this.ch1ButtonBackground.setBackgroundResource(channelColors[probe.getMinutes()]);
                    if (probe.isEnabled()) {
                        this.ch1MeatType.setVisibility(View.VISIBLE);
                        this.ch1Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch1DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            this.ch1DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        this.ch1MeatType.setText(probe.getMeat());
                        this.ch1CookType.setText(probe.getCook());
                        if (probe.getChannel() == 2) {
                            this.ch1DesiredLowFlag.setVisibility(View.VISIBLE);
                            this.ch1DesiredLow.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch1DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch1DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature())) + "°");
                            }
                        } else {
                            this.ch1DesiredLow.setVisibility(View.GONE);
                            this.ch1DesiredLowFlag.setVisibility(View.GONE);
                        }
                        // A ready probe uses the default icon. Every other case indexes
                        // sensorIcons by getPieces() directly, with no -1 fallback, so pieces must
                        // be a valid index whenever the probe is not ready.
                        if (probe.isReady()) {
                            this.ch1Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        } else {
                            this.ch1Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        }
                    } else {
                        this.ch1Layout2.setVisibility(View.GONE);
                        ch1Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch1MeatType.setVisibility(View.GONE);
                        this.ch1CookType.setText(R.string.main_no_preset);
                        this.ch1TempIcon.setImageResource(probeIconRes[0]);
                    }
                    // The timer part is repainted from the same entity. When finished, only the
                    // text changes and the clock icon is left as it was. When not finished, the
                    // icon goes back to the gray entry and the text is hidden.
                    if (probe.isFinished()) {
                        this.ch1Clock.setVisibility(View.VISIBLE);
                        this.ch1Clock.setBackground(null);

                        this.ch1Clock.setText(formatDuration(probe.getAlarmTemp()));
                        this.ch1Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.ch1ClockIcon.setImageResource(timeIcons[0]);
                        ch1Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    this.probe2 = probe;
                    this.ch2ButtonBackground.setBackgroundResource(channelColors[probe.getMinutes()]);
                    if (probe.isEnabled()) {
                        this.ch2MeatType.setVisibility(View.VISIBLE);
                        this.ch2Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch2DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            this.ch2DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        this.ch2MeatType.setText(probe.getMeat());
                        this.ch2CookType.setText(probe.getCook());
                        if (probe.getChannel() == 2) {
                            this.ch2DesiredLow.setVisibility(View.VISIBLE);
                            this.ch2DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch2DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch2DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature()) + "°"));
                            }
                        } else {
                            this.ch2DesiredLow.setVisibility(View.GONE);
                            this.ch2DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (probe.isReady()) {
                            this.ch2Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        } else {
                            this.ch2Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        }
                    } else {
                        this.ch2Layout2.setVisibility(View.GONE);
                        ch2Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch2MeatType.setVisibility(View.GONE);
                        this.ch2CookType.setText(R.string.main_no_preset);
                        this.ch2TempIcon.setImageResource(probeIconRes[0]);
                    }
                    if (probe.isFinished()) {
                        this.ch2Clock.setVisibility(View.VISIBLE);
                        this.ch2Clock.setBackground(null);

                        this.ch2Clock.setText(formatDuration(probe.getAlarmTemp()));
                        this.ch2Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.ch2ClockIcon.setImageResource(timeIcons[0]);
                        ch2Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    this.probe3 = probe;
                    this.ch3ButtonBackground.setBackgroundResource(channelColors[probe.getMinutes()]);
                    if (probe.isEnabled()) {
                        this.ch3MeatType.setVisibility(View.VISIBLE);
                        this.ch3Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch3DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            this.ch3DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        this.ch3MeatType.setText(probe.getMeat());
                        this.ch3CookType.setText(probe.getCook());
                        if (probe.getChannel() == 2) {
                            this.ch3DesiredLow.setVisibility(View.VISIBLE);
                            this.ch3DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch3DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch3DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature()) + "°"));
                            }
                        } else {
                            this.ch3DesiredLow.setVisibility(View.GONE);
                            this.ch3DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (probe.isReady()) {
                            this.ch3Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        } else {
                            this.ch3Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        }
                    } else {
                        this.ch3Layout2.setVisibility(View.GONE);
                        this.ch3Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch3MeatType.setVisibility(View.GONE);
                        this.ch3CookType.setText(R.string.main_no_preset);
                        this.ch3TempIcon.setImageResource(probeIconRes[0]);
                    }
                    if (probe.isFinished()) {
                        this.ch3Clock.setVisibility(View.VISIBLE);
                        this.ch3Clock.setBackground(null);

                        this.ch3Clock.setText(formatDuration(probe.getAlarmTemp()));
                        this.ch3Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.ch3ClockIcon.setImageResource(timeIcons[0]);
                        ch3Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4:
                    this.probe4 = probe;
                    this.ch4ButtonBackground.setBackgroundResource(channelColors[probe.getMinutes()]);
                    if (probe.isEnabled()) {
                        this.ch4MeatType.setVisibility(View.VISIBLE);
                        this.ch4Layout.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch4DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            this.ch4DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        this.ch4MeatType.setText(probe.getMeat());
                        this.ch4CookType.setText(probe.getCook());
                        if (probe.getChannel() == 2) {
                            this.ch4DesiredLow.setVisibility(View.VISIBLE);
                            this.ch4DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch4DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch4DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature())) + "°");
                            }
                        } else {
                            this.ch4DesiredLow.setVisibility(View.GONE);
                            this.ch4DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (probe.isReady()) {

                            this.ch4Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        } else {
                            this.ch4Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        }
                    } else {
                        this.ch4Layout.setVisibility(View.GONE);
                        ch4Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch4MeatType.setVisibility(View.GONE);
                        this.ch4CookType.setText(R.string.main_no_preset);
                        this.ch4TempIcon.setImageResource(probeIconRes[0]);
                    }
                    if (probe.isFinished()) {
                        this.ch4Clock.setVisibility(View.VISIBLE);
                        this.ch4Clock.setBackground(null);

                        this.ch4Clock.setText(formatDuration(probe.getAlarmTemp()));
                        this.ch4Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        // Channel 4 resets addIcon, its clock icon, instead of a chNClockIcon.
                        this.addIcon.setImageResource(timeIcons[0]);
                        ch4Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 5:
                    this.probe5 = probe;
                    this.ch5ButtonBackground.setBackgroundResource(channelColors[probe.getMinutes()]);
                    if (probe.isEnabled()) {
                        this.ch5MeatType.setVisibility(View.VISIBLE);
                        this.ch5Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch5DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            this.ch5DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        this.ch5MeatType.setText(probe.getMeat());
                        this.ch5CookType.setText(probe.getCook());
                        if (probe.getChannel() == 2) {
                            this.ch5DesiredLowFlag.setVisibility(View.VISIBLE);
                            this.ch5DesiredLow.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch5DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch5DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature())) + "°");
                            }
                        } else {
                            this.ch5DesiredLow.setVisibility(View.GONE);
                            this.ch5DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (probe.isReady()) {
                            this.ch5Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        } else {
                            this.ch5Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        }
                    } else {
                        this.ch5Layout2.setVisibility(View.GONE);
                        ch5Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch5MeatType.setVisibility(View.GONE);
                        this.ch5CookType.setText(R.string.main_no_preset);
                        this.ch5TempIcon.setImageResource(probeIconRes[0]);
                    }
                    if (probe.isFinished()) {
                        this.ch5Clock.setVisibility(View.VISIBLE);
                        this.ch5Clock.setBackground(null);

                        this.ch5Clock.setText(formatDuration(probe.getAlarmTemp()));
                        this.ch5Clock.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        this.ch5ClockIcon.setImageResource(timeIcons[0]);
                        ch5Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 6:
                    this.probe6 = probe;
                    this.ch6ButtonBackground.setBackgroundResource(channelColors[probe.getMinutes()]);
                    if (probe.isEnabled()) {
                        this.ch6MeatType.setVisibility(View.VISIBLE);
                        this.ch6Layout2.setVisibility(View.VISIBLE);
                        if (this.useFahrenheit) {
                            this.ch6DesiredTemp.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getWeight())) + "°"));
                        } else {
                            this.ch6DesiredTemp.setText(String.valueOf(Math.round(probe.getWeight()) + "°"));
                        }
                        this.ch6MeatType.setText(probe.getMeat());
                        this.ch6CookType.setText(probe.getCook());
                        if (probe.getChannel() == 2) {
                            this.ch6DesiredLow.setVisibility(View.VISIBLE);
                            this.ch6DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (this.useFahrenheit) {
                                this.ch6DesiredLow.setText(String.valueOf(Math.round(DeviceUtils.celsiusToFahrenheit(probe.getTemperature()))) + "°");
                            } else {
                                this.ch6DesiredLow.setText(String.valueOf(Math.round(probe.getTemperature())) + "°");
                            }
                        } else {
                            this.ch6DesiredLow.setVisibility(View.GONE);
                            this.ch6DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (probe.isReady()) {
                            this.ch6Flag.setImageResource(sensorIcons[defaultIconIndex]);
                        } else {
                            this.ch6Flag.setImageResource(sensorIcons[probe.getPieces()]);
                        }
                    } else {
                        this.ch6Layout2.setVisibility(View.GONE);
                        ch6Flag.setImageResource(R.drawable.no_preset_icon);
                        this.ch6MeatType.setVisibility(View.GONE);
                        this.ch6CookType.setText(R.string.main_no_preset);
                        this.ch6TempIcon.setImageResource(probeIconRes[0]);
                    }
                    if (probe.isFinished()) {
                        this.ch6Clock.setVisibility(View.VISIBLE);
                        this.ch6Clock.setBackground(null);

                        this.ch6Clock.setText(formatDuration(probe.getAlarmTemp()));
                        this.ch6Clock.setTextColor(getResources().getColor(R.color.dan_gray));

                    } else {
                        this.ch6ClockIcon.setImageResource(timeIcons[0]);
                        ch6Clock.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }

}
