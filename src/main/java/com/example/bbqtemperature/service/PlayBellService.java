/*
 * Alarm service that plays a looping sound and a repeating vibration, each switched on or off by
 * saved settings, and pauses both during phone calls. onCreate reads the alarm, vibrate and sound
 * settings once from the preferences file shared with BbqThermometer, so later changes take effect
 * only when the service is next created. onStartCommand subscribes the call listener and starts at
 * once if the phone is idle; the listener stops both outputs on ringing or off-hook and restarts
 * them on idle. onDestroy unsubscribes the listener and stops both.
 */
package com.example.bbqtemperature.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import qlnet.com.grilleye.R;

public class PlayBellService extends Service {

    private Vibrator vibrator;
    private String tag = PlayBellService.class.getSimpleName();
    private PlayBellCallListener phoneListener;
    private MediaPlayer player;
    /**
     * Start false but are overwritten in onCreate, where missing keys default to true.
     */
    private boolean vibrateEnabled = false;
    private boolean alarmEnabled = false;
    private boolean idle;
    private int soundCode;
    private TelephonyManager telephonyManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the application singleton, whose onCreate runs before any service is created, so
        // the instance is already set here.
        BbqThermometer application = BbqThermometer.getInstance();
        vibrator = (Vibrator) application.getSystemService(VIBRATOR_SERVICE);
        alarmEnabled = getSharedPreferences("SHAR_DATA_BBQ_120", MODE_PRIVATE).getBoolean("IS_ALARM", true);
        vibrateEnabled = getSharedPreferences("SHAR_DATA_BBQ_120", MODE_PRIVATE).getBoolean("IS_VIB", true);
        soundCode = getSharedPreferences("SHAR_DATA_BBQ_120", MODE_PRIVATE).getInt("sound_code", 1);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new PlayBellCallListener();

    }


    @Override
    public void onDestroy() {
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        stopPlayback();
        Log.i(tag, "onDestroy: play");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(tag, "onStartCommand: play");
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        Log.i(tag, "onCreate: telephonymanager: " + telephonyManager);
        Log.i(tag, "onCreate: callState: " + telephonyManager.getCallState());
        // Playback starts here only when no call is ringing or active; otherwise the listener
        // starts it on the return to idle.
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE || telephonyManager == null) {
            Log.i(tag, "onCreate: shoud play");
            startPlayback();
        }

        Log.i(tag, "onCreate: listen phone");
        return START_NOT_STICKY;
    }

    /**
     * Sound is built only when the alarm is enabled and no player exists; vibration is handled
     * independently of the sound.
     */
    private synchronized void startPlayback() {
        Log.i(tag, "playMusicAndVibrate: isAlarm: " + alarmEnabled + ", isVib: " + vibrateEnabled);
        try {
            if (alarmEnabled && player == null) {
                int resId;
                switch (soundCode) {
                    case 1:
                        resId = R.raw.sound_1;
                        break;
                    case 2:
                        resId = R.raw.sound_2;
                        break;
                    case 3:
                        resId = R.raw.sound_3;
                        break;
                    case 4:
                        resId = R.raw.sound_4;
                        break;
                    default:
                        resId = R.raw.sound_1;
                        break;
                }
                player = MediaPlayer.create(PlayBellService.this, resId);
                player.setLooping(true);
                player.start();
            }

            if (vibrateEnabled) {
                // Waits 500 ms, vibrates 1000 ms, pauses 500 ms, vibrates 1000 ms: a 3000 ms
                // cycle.
                long[] pattern = {500, 1000, 500, 1000};
                // Repeat index 0 loops the whole pattern until cancel; each call restarts it from
                // the beginning.
                vibrator.vibrate(pattern, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player and clears the field so startPlayback builds a fresh one, then stops
     * vibration whether or not it was enabled.
     */
    private void stopPlayback() {
        Log.e(tag, "stopMusicAndVibrate");
        if (player != null) {
            if (player.isPlaying()) {
                Log.e(tag, "isPlaying");
                player.stop();
            }
            player.release();
            player = null;

        } else {
            Log.e(tag, "player == null");
        }

        vibrator.cancel();
    }

    /**
     * Idle restarts sound and vibration; ringing and off-hook both stop them.
     */
    class PlayBellCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i(tag, "onCallStateChanged: idle");
                    idle = true;
                    startPlayback();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i(tag, "onCallStateChanged: offhook");
                    idle = false;
                    stopPlayback();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i(tag, "onCallStateChanged: ringing");
                    idle = false;
                    stopPlayback();
                    break;
            }
        }
    }
}
