/*
 * Lets the user pick an alarm sound from five codes, previewing each tap through AuditionService
 * and returning the chosen code as the sound_code extra with RESULT_OK. The incoming sound_code
 * marks the starting row. The RecyclerView adapter draws each code's name with a check on
 * selectedIndex, and a row tap updates both selectedIndex and soundCode. Leaving by the back key
 * or the more_back view stops any preview first.
 */
package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.chart.DeviceUtils;

import com.example.bbqtemperature.service.AuditionService;

import qlnet.com.grilleye.R;

public class SelectAlarmSoundActivity extends BaseActivity {
    /**
     * Row position maps to a sound code through this array, and code 0 is never previewed.
     */
    public static final int[] SOUND_CODES = {0, 1, 2, 3, 4};
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private SoundAdapter adapter;
    /**
     * selectedIndex is the row showing the check, while soundCode is the value returned.
     */
    private int selectedIndex = 0;
    private int soundCode = 0;

    @Override
    public void onBackPressed() {
        // Stops any preview before returning soundCode; without a tap, the incoming code comes
        // back unchanged, even one not found in SOUND_CODES.
        stopService(new Intent(this, AuditionService.class));
        Intent intent = new Intent();
        intent.putExtra("sound_code", soundCode);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_alarm_sound);
        ButterKnife.bind(this);
        tvTitle.setText(R.string.alarm_ringtone);
        soundCode = getIntent().getIntExtra("sound_code", 0);
        // Finds the row for the incoming code, so 3 selects row 3; an unknown code leaves row 0
        // checked.
        for (int i = 0; i < SOUND_CODES.length; i++) {
            if (soundCode == SOUND_CODES[i]) {
                selectedIndex = i;
                break;
            }
        }
        adapter = new SoundAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
    }

    @OnClick(R.id.more_back)
    public void onViewClicked() {
        // Sends the header back view through the same result path as the system back key.
        onBackPressed();
    }

    class SoundAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            Log.i("SelectAlarmSoundActivit", "getItemCount: " + SelectAlarmSoundActivity.SOUND_CODES.length);
            return SOUND_CODES.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SoundViewHolder(LayoutInflater.from(SelectAlarmSoundActivity.this).inflate(R.layout.sound_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SoundViewHolder holder = (SoundViewHolder) viewHolder;
            Log.i("SelectAlarmSoundActivit", "onBindViewHolder: " + position);
            holder.nameText.setText(DeviceUtils.ringtoneName(SOUND_CODES[position]));
            // Exactly one row, the one at selectedIndex, shows its check icon.
            holder.checkIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        }

        class SoundViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            ImageView checkIcon;

            public SoundViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tvSoundName);
                checkIcon = itemView.findViewById(R.id.ivSelected);
                itemView.setOnClickListener(new View.OnClickListener() {//添加OnClick监听
                    @Override
                    public void onClick(View v) {
                        // Every row is rebound so the old check disappears. Any playing preview is
                        // stopped before the new one starts, and choosing code 0 just stops it.
                        selectedIndex = getAdapterPosition();
                        soundCode = SOUND_CODES[selectedIndex];
                        SoundAdapter.this.notifyDataSetChanged();
                        Intent serviceIntent = new Intent(SelectAlarmSoundActivity.this, AuditionService.class);
                        stopService(serviceIntent);
                        if (soundCode != 0) {
                            serviceIntent.putExtra("sound_code", soundCode);
                            startService(serviceIntent);
                        }
                    }
                });
            }
        }
    }
}
