/*
 * Lists the stored alert records from ProbeStore. It shows a placeholder and hides the list and
 * delete button when there are none. Tapping a probe record broadcasts
 * "com.example.bbqtemperature.SCROLL_TO_CH" with the channel index, then closes MoreActivity and
 * this screen. While the screen is shown, BbqThermometer's notify flag is kept on. Back, the back
 * icon and a record tap all leave through cleanUpAndFinish, which clears the flag, marks every
 * record read and cancels any active alarm. The inner adapter reads the shared alarms field
 * directly, so replacing that list and calling notifyDataSetChanged refreshes the rows.
 */
package com.example.bbqtemperature.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.alarm.AlarmController;
import bbq.core.data.store.ProbeStore;
import app.meat.ProbeSettings;

import com.example.bbqtemperature.service.BbqThermometer;

import java.util.ArrayList;

import qlnet.com.grilleye.R;

public class AlarmActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlNoAlarms;
    private TextView tvTip;
    private TextView tvDes;
    private ListView lv_alarm;
    private View footerView;
    /**
     * Shared with AlarmAdapter; the adapter always reads the current value of this field.
     */
    private ArrayList<ProbeSettings> alarms;
    private AlarmAdapter adapter;
    private ImageView ivDelete;
    private ProbeStore alarmManager;
    private BbqThermometer wrapper;
    private boolean isFromAlert;
    private String tag = AlarmActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        findViewById(R.id.ivBack).setOnClickListener(this);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        ivDelete.setOnClickListener(this);
        Log.e(tag, "onCreate");
        alarmManager = new ProbeStore(this);
        // Defaults to true when the extra is missing, which also cancels all alarms at the end of
        // onCreate.
        isFromAlert = getIntent().getBooleanExtra("INTENT_DATA_KEY", true);
        prefs.getBoolean("IS_ALARM", true);
        AlarmController.notificationCount = 1;
        wrapper = BbqThermometer.getInstance();
        wrapper.setNotifyEnabled(true);
        rlNoAlarms = (RelativeLayout) findViewById(R.id.rlNoAlarms);
        tvTip = (TextView) findViewById(R.id.tvTip);
        tvDes = (TextView) findViewById(R.id.tvDes);
        lv_alarm = (ListView) findViewById(R.id.lv_alarm);
        alarms = alarmManager.getAll();
        // Only the empty case is set here; otherwise the views keep their layout defaults.
        if (alarms.size() == 0) {
            rlNoAlarms.setVisibility(View.VISIBLE);
            lv_alarm.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
        }
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
        lv_alarm.addFooterView(footerView);
        adapter = new AlarmAdapter(this);
        lv_alarm.setAdapter(adapter);
        lv_alarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer view has no alarm behind it
                if (position >= alarms.size()) {
                    return;
                }
                Log.i(tag, "onItemClick: " + alarms.get(position).getCount());
                // Counts start at 1, so count 3 gives channel index 2; a count of 0 gives -1 and
                // the tap is ignored, as are counts above 6.
                int chPosition = alarms.get(position).getCount() - 1;
                if (chPosition > -1 && chPosition < 6) {
                    Intent intent = new Intent("com.example.bbqtemperature.SCROLL_TO_CH");
                    intent.putExtra("CH_POSITION", chPosition);
                    sendBroadcast(intent);
                    // Closes MoreActivity if it is open, then this screen through cleanUpAndFinish.
                    Activity moreActivity = MoreActivity.instance;
                    if (moreActivity != null) {
                        moreActivity.finish();
                    }
                    cleanUpAndFinish();
                }
            }
        });
        if (isFromAlert) {
            AlarmController.getInstance(this).cancelAllAlarms();
        }
    }

    /**
     * Reloads the records when the running screen gets a new intent; the placeholder, the list and
     * the delete button follow the new count.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        alarms = alarmManager.getAll();
        if (alarms.size() == 0) {
            rlNoAlarms.setVisibility(View.VISIBLE);
            lv_alarm.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
        } else {
            rlNoAlarms.setVisibility(View.GONE);
            lv_alarm.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        super.onNewIntent(intent);
    }

    /**
     * super is not called here; cleanUpAndFinish does the cleanup and the finish.
     */
    @Override
    public void onBackPressed() {
        cleanUpAndFinish();
    }

    /**
     * Clears the notify flag, marks every stored record read, and cancels the alarm only if one is
     * active. It then finishes, so leaving by any route has the same effects.
     */
    private void cleanUpAndFinish() {
        wrapper.setNotifyEnabled(false);
        alarmManager.markAllRead();
        if (AlarmController.getInstance(this).hasActiveAlarm()) {
            AlarmController.getInstance(this).cancelAllAlarms();
        }
        finish();
    }

    @Override
    protected void onResume() {
        // Re-enabled on every resume; cleanUpAndFinish turns it off again on leaving.
        wrapper.setNotifyEnabled(true);
        Log.e(tag + "onResume", "isListPage: " + wrapper.isNotifyEnabled());
        Log.e(tag, "onResume");
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                cleanUpAndFinish();
                break;
            case R.id.ivDelete:
                // Removes the stored records and switches the screen to the empty placeholder.
                alarmManager.deleteAll();
                rlNoAlarms.setVisibility(View.VISIBLE);
                lv_alarm.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds one row per entry in the activity's alarms list; the footer view is added by the
     * ListView itself and is not counted here.
     */
    class AlarmAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public AlarmAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return alarms.size();
        }

        @Override
        public Object getItem(int position) {
            return alarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once with a holder in their tag; recycled rows reuse the holder
            // and only their texts and icon are reset.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_alarm, null);
                AlarmViewHolder holder = new AlarmViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
                holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            }
            AlarmViewHolder holder = (AlarmViewHolder) convertView.getTag();
            ProbeSettings entity = alarms.get(position);
            // 0: connection lost, 1: target temperature, 2: temperature range
            if (entity.getSize() == 0) {
                holder.titleText.setText(R.string.device_connection);
                holder.contentText.setText(R.string.phone_disconnected);
            } else if (entity.getSize() == 1) {
                holder.titleText.setText("Probe# " + entity.getCount() + " - Temp." + entity.getName());
                holder.contentText.setText(entity.getNote());
            } else if (entity.getSize() == 2) {
                holder.titleText.setText("Probe# " + entity.getCount() + " - " + entity.getName());
                // A range record with an empty note shows its name in the content line instead.
                if (entity.getNote().equals("")) {
                    holder.contentText.setText(entity.getName());
                } else {
                    holder.contentText.setText(entity.getNote());
                }
            }
            // The unit value is what appears in the time text view.
            holder.timeText.setText(entity.getUnit());
            // A flag of 0 hides the new-record icon; any other value shows it.
            if (entity.getFlag() == 0) {
                holder.newIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.newIcon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    static class AlarmViewHolder {
        TextView titleText;
        TextView contentText;
        TextView timeText;
        ImageView newIcon;
    }
}
