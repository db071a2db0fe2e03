/*
 * Plays a looping alert sound chosen by the start intent, pausing it while a phone call rings or
 * is active. onStartCommand stores the sound code, subscribes the call listener and starts
 * playback at once if the phone is idle. The listener stops the player on ringing or off-hook and
 * builds a new one when the call ends. startMusic builds a player only when none exists and
 * stopMusic releases and clears it, so the two can be called repeatedly in any order. onDestroy
 * unsubscribes the listener and releases the player.
 */
package com.example.bbqtemperature.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import qlnet.com.grilleye.R;

public class AuditionService extends Service {

    private String tag = AuditionService.class.getSimpleName();
    private AuditionCallListener phoneListener;
    /**
     * Null whenever nothing is playing; startMusic uses this as its guard against a second player.
     */
    private MediaPlayer player;
    private boolean canPlay;
    /**
     * Set on each start command and read only when a new player is built.
     */
    private int soundCode;
    private TelephonyManager telephonyManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Started with startService only; binding is not supported.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        BbqThermometer.getInstance();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new AuditionCallListener();
    }


    @Override
    public void onDestroy() {
        // LISTEN_NONE removes the call-state subscription made in onStartCommand.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        stopMusic();
        Log.i(tag, "onDestroy: play");
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(tag, "onStartCommand: play");
        // Falls back to sound 1 when the intent carries no code.
        soundCode = intent.getIntExtra("sound_code", 1);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        Log.i(tag, "onCreate: telephonymanager: " + telephonyManager);
        Log.i(tag, "onCreate: callState: " + telephonyManager.getCallState());
        // Playback starts here only when no call is ringing or active; otherwise the listener
        // starts it once the state returns to idle.
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE || telephonyManager == null) {
            Log.i(tag, "onCreate: shoud play");
            startMusic();
        }

        Log.i(tag, "onCreate: listen phone");
        // Not sticky, so the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }


    /**
     * Synchronized because both onStartCommand and the call listener call it; codes 1 to 4 pick
     * their own sound and any other code, such as 7, falls back to sound_1.
     */
    private synchronized void startMusic() {
        try {

            if (player == null) {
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
                // MediaPlayer.create returns null when it fails, and the next call then throws
                // into the catch below, leaving player null so a later call tries again.
                player = MediaPlayer.create(AuditionService.this, resId);
                player.setLooping(true);
                player.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops only a playing player but always releases it and clears the field, so the next
     * startMusic builds a fresh one.
     */
    private void stopMusic() {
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

    }


    /**
     * Idle restarts playback; ringing and off-hook both stop and release the player.
     */
    class AuditionCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i(tag, "onCallStateChanged: idle");
                    canPlay = true;
                    startMusic();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i(tag, "onCallStateChanged: offhook");
                    canPlay = false;
                    stopMusic();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i(tag, "onCallStateChanged: ringing");
                    canPlay = false;
                    stopMusic();
                    break;
            }
        }
    }
}
