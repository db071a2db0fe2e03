/*
 * Tracks which alarms are sounding and reacts when one fires. triggerAlarm opens an alarm screen
 * when the app is in the foreground and the screen is unlocked; otherwise it posts a notification
 * and wakes the screen. Either way, startAlarm then marks the slot active and starts
 * PlayBellService. The single instance from getInstance keeps one Boolean per slot in alarmStates,
 * indexed directly by the alarm id. cancelAllAlarms always stops PlayBellService, while
 * cancelAlarm stops it only when the cancelled alarm was the only one on.
 */
package app.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import app.chart.DeviceUtils;
import app.meat.ProbeSettings;

import com.example.bbqtemperature.activity.AlarmActivity;
import com.example.bbqtemperature.activity.TimeWarnActivity;
import com.example.bbqtemperature.service.BbqThermometer;
import com.example.bbqtemperature.service.PlayBellService;

import java.util.ArrayList;
import java.util.List;

import qlnet.com.grilleye.R;

public class AlarmController {
    /**
     * Static, so the context passed to the first getInstance call is used for every later call;
     * contexts passed to getInstance after that are ignored.
     */
    private static Context context;
    /**
     * Used as the notification number and grows by one per posted notification; it is never reset
     * here.
     */
    public static int notificationCount = 1;
    private boolean alarmOn1 = false;
    private boolean alarmOn2 = false;
    private boolean alarmOn3 = false;
    private boolean alarmOn4 = false;
    private boolean alarmOn5 = false;
    private boolean alarmOn6 = false;
    private boolean alarmOn7 = false;
    private boolean alarmOn8 = false;
    private boolean alarmOn9 = false;
    private boolean alarmOn10 = false;
    private boolean alarmOn11 = false;
    private boolean alarmOn12 = false;
    private boolean alarmOn13 = false;
    /**
     * Thirteen slots, indices 0 to 12, seeded from the alarmOn fields. After that the list holds
     * its own values, so the alarmOn fields never change with it. An id outside 0 to 12 throws
     * IndexOutOfBoundsException in every method that reads or writes a slot.
     */
    private List<Boolean> alarmStates;
    private BbqThermometer thermometer;
    String channelId = "my_channel_01";
    private static AlarmController instance;

    private AlarmController(Context context) {
        this.context = context;
        thermometer = BbqThermometer.getInstance();
        alarmStates = new ArrayList<>();
        alarmStates.add(alarmOn1);
        alarmStates.add(alarmOn2);
        alarmStates.add(alarmOn3);
        alarmStates.add(alarmOn4);
        alarmStates.add(alarmOn5);
        alarmStates.add(alarmOn6);
        alarmStates.add(alarmOn7);
        alarmStates.add(alarmOn8);
        alarmStates.add(alarmOn9);
        alarmStates.add(alarmOn10);
        alarmStates.add(alarmOn11);
        alarmStates.add(alarmOn12);
        alarmStates.add(alarmOn13);
    }

    public static AlarmController getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmController(context);
        }
        return instance;
    }

    /**
     * The title is the probe name alone when settings.getSize() is 0; otherwise it is the
     * localized probe string, the count and the name, joined by spaces. Every call uses
     * notification id 12, so a new alarm replaces the previous notification instead of adding
     * another.
     */
    private void showNotification(ProbeSettings settings, Context context) {
        Log.e("TAG", "调用发送通知的方法了");
        Notification notification = null;
        String title = "";
        if (settings.getSize() == 0) {
            title = settings.getName();
        } else {
            title = thermometer.getResources().getString(R.string.probe) + " " + settings.getCount() + " " + settings.getName();
        }
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8.0 and later a notification needs a channel to be shown, and creating a
        // channel again with the same id is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification.Builder notificationBuilder = new Notification.Builder(context).setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)//设置手机状态栏的提示
                .setContentTitle(title)
                .setContentText(settings.getNote())
                .setAutoCancel(true)
                .setLargeIcon(icon)
                .setNumber(notificationCount).setDefaults(Notification.DEFAULT_VIBRATE).setDeleteIntent(PendingIntent.getBroadcast(context, 12, new Intent("com.example.bbqtemperature.NOTIFYCATION_FINISH"), 0));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(channelId);
        }
        // The request code comes from notificationCount, so each content PendingIntent is
        // distinct; the counter is bumped only after this.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, notificationCount, new Intent(context, AlarmActivity.class), 0));
        notification = notificationBuilder.build();
        if (notification != null)
            notificationCount++;
        notificationManager.notify(12, notification);
        icon.recycle();
    }

    /**
     * Broadcasts a refresh for each active alarm among ids 1 to 6. One Intent is reused, and its
     * INTENT_DATA_ID extra is overwritten before each send. Slots 0 and 7 to 12 are never
     * announced.
     */
    private void sendRefreshAlarmTimes() {
        Log.i("AlarmManager", "intoCoolingTime: ");
        Intent time = new Intent("com.example.bbqtemperature.REFRESH_ALARM_TIME");
        if (instance.isAlarmActive(1)) {
            time.putExtra("INTENT_DATA_ID", 1);
            context.sendBroadcast(time);
        }
        if (instance.isAlarmActive(2)) {
            time.putExtra("INTENT_DATA_ID", 2);
            context.sendBroadcast(time);
        }
        if (instance.isAlarmActive(3)) {
            time.putExtra("INTENT_DATA_ID", 3);
            context.sendBroadcast(time);
        }
        if (instance.isAlarmActive(4)) {
            time.putExtra("INTENT_DATA_ID", 4);
            context.sendBroadcast(time);
        }
        if (instance.isAlarmActive(5)) {
            time.putExtra("INTENT_DATA_ID", 5);
            context.sendBroadcast(time);
        }
        if (instance.isAlarmActive(6)) {
            time.putExtra("INTENT_DATA_ID", 6);
            context.sendBroadcast(time);
        }
    }

    /**
     * True only when slot alarm is on and every other slot is off; for example, with slots 2 and 4
     * on, this returns false for 2.
     */
    private boolean isOnlyAlarmActive(int alarm) {
        if (!alarmStates.get(alarm)) return false;
        for (int i = 0; i < alarmStates.size(); i++) {
            if (i != alarm && alarmStates.get(i)) {
                return false;
            }
        }
        return true;
    }

    public void cancelAllAlarms() {
        Log.i("AlarmManager", "cancelAllAlarm: ");
        // The broadcasts, including the per-alarm refreshes that read alarmStates, go out before
        // the loop clears every slot, so sendRefreshAlarmTimes still sees which alarms were
        // active.
        context.sendBroadcast(new Intent("com.example.bbqtemperature.REFRESH_SER"));
        sendRefreshAlarmTimes();
        context.stopService(new Intent(context, PlayBellService.class));
        context.sendBroadcast(new Intent("com.example.bbqtemperature.CANCEL_ALL_ALARM"));
        for (int i = 0; i < alarmStates.size(); i++) {
            alarmStates.set(i, false);
        }
    }

    public void cancelAlarm(int id) {
        // Computed before the slot is cleared, so it tells whether this alarm was the last one
        // sounding; only in that case is the bell service stopped.
        boolean onlyAlarmActive = isOnlyAlarmActive(id);
        if (isAlarmActive(id)) {
            Intent intent = new Intent("com.example.bbqtemperature.CANCLE_ALARM");
            intent.putExtra("INTENT_ALARM_TYPE", id);
            context.sendBroadcast(intent);
        }
        if (onlyAlarmActive) {
            context.stopService(new Intent(context, PlayBellService.class));
        }
        alarmStates.set(id, false);
    }

    /**
     * In the foreground and unlocked, this starts AlarmActivity when thermometer.isNotifyEnabled()
     * is true, otherwise TimeWarnActivity with the settings as an extra. In the background or when
     * locked, it posts a notification and takes a ten-minute wake lock. In every case the slot is
     * then marked active.
     */
    public void triggerAlarm(ProbeSettings settings, Context context, int id) {
        if (!DeviceUtils.isAppInBackground(context) && !DeviceUtils.isKeyguardLocked(context)) {//前台运行 and notLock
            Log.e("TAG", "前台运行 and notLock");
            Intent intent = new Intent();
            // Needed because the given context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (thermometer.isNotifyEnabled()) {
                intent.setClass(context, AlarmActivity.class);
            } else {
                intent.setClass(context, TimeWarnActivity.class);
                intent.putExtra("INTENT_ALARM_ENTITY", settings);
            }
            context.startActivity(intent);
        } else {
            //后台运行 or isLock
            Log.e("TAG", "后台运行 or isLock");
            showNotification(settings, context);
            DeviceUtils.acquireWakeLock(context);
        }

        startAlarm(id);
    }

    public int countActiveAlarms() {
        int count = 0;
        for (Boolean isActive : alarmStates) {
            if (isActive) {
                count++;
            }
        }
        return count;
    }


    public boolean isAlarmActive(int id) {
        return alarmStates.get(id);
    }

    /**
     * Calling startService on a service that is already running only delivers another start
     * command, so several active ids share one bell service.
     */
    public void startAlarm(int id) {
        alarmStates.set(id, true);
        context.startService(new Intent(context, PlayBellService.class));
        Log.i("AlarmManager", "startAlarm: " + id + "   " + alarmStates.get(1));
    }

    /**
     * Gives the same answer as countActiveAlarms() > 0 but stops at the first active slot.
     */
    public boolean hasActiveAlarm() {
        for (boolean state : alarmStates) {
            if (state) {
                return true;
            }
        }
        return false;
    }

}
