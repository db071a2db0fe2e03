/*
 * Runs up to six independent countdowns, numbered 1 to 6, inside a started service that is driven
 * by intents. onStartCommand reads an int array from each intent and either cancels the countdown
 * for one slot or starts it again. Each slot keeps its own CountDownTimer and its last reported
 * step in parallel fields. Once a second, a running countdown turns its remaining fraction into a
 * step from 1 to 11 with getIndex and broadcasts that step on the slot's own action, but only when
 * the step has changed. When the countdown ends it broadcasts a shared finish action that carries
 * the slot number, and onDestroy cancels every timer still held.
 */
package com.example.bbqtemperature.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;

public class TimerService extends Service {

    /**
     * One CountDownTimer per slot, null until that slot is started and again after
     * cancelCountDown; slot n is reached only through case n of the switches below.
     */
    private CountDownTimer timer1;
    private CountDownTimer timer2;
    private CountDownTimer timer3;
    private CountDownTimer timer4;
    private CountDownTimer timer5;

    private Timer timer = new Timer();
    private CountDownTimer timer6;

    public TimerService() {
    }

    /**
     * Step last broadcast by each slot; startCountDown sets it to -1, which getIndex never
     * returns, so the first tick of a new run always broadcasts.
     */
    private int lastIndex1;
    private int lastIndex2;
    private int lastIndex3;
    private int lastIndex4;
    private int lastIndex5;
    private int lastIndex6;
    /**
     * Splits the remaining fraction f (near 1.0 at the start, falling toward 0) into eleven bands
     * about 1/11 wide, numbered 11 at the top down to 1. For example, a 60-second run with 30000
     * ms left gives f = 0.5, which fails every test above 0.4546 and returns 6; with 5000 ms left
     * f is about 0.083 and the result is 1.
     */
    private int getIndex(float f) {

        int index = 11;

        if(f>0.9091){
            index = 11;
        }else if(f>0.8182){
            index = 10;
        }else if(f>0.7273){
            index = 9;
        }else if(f>0.6364){
            index = 8;
        }else if(f>0.5455){
            index = 7;
        }else if(f>0.4546){
            index = 6;
        }else if(f>0.3637){
            index = 5;
        }else if(f>0.2728){
            index = 4;
        }else if(f>0.1819){
            index = 3;
        }else if(f>0.0910){
            index = 2;
        }else if(f>0.0){
            index = 1;
        }

        Log.e("TimerService", "getIndex: " + index);
        return index;
    }

    /**
     * Each slot broadcasts under its own action, so a receiver can tell slots apart by action
     * alone; the step travels in INTENT_DATA_COUNT.
     */
    private void sendCountBroadcast(String action, int count) {
        Intent intent = new Intent(action);
        intent.putExtra("INTENT_DATA_COUNT", count);
        sendBroadcast(intent);
    }

    /**
     * All slots share one finish action, so the slot number travels in the INTENT_DATA_ID extra
     * instead.
     */
    private void sendFinishBroadcast(int taskId) {
        Intent intent = new Intent("com.example.bbqtemperature.INTENT_TIME_FINISH");
        intent.putExtra("INTENT_DATA_ID", taskId);
        sendBroadcast(intent);
    }

    /**
     * Cancels the slot's timer and clears its field, so onDestroy and a later start skip it; a
     * null slot only logs and changes nothing, and ids outside 1 to 6 match no case.
     */
    public void cancelCountDown(int taskId){
        Log.e("TimerService", "cancleCountDown: task2: " + timer2);
        switch (taskId){
            case 1:
                if(timer1 != null) {
                    Log.e("TimerService", "cancleCountDown: 1" );
                    timer1.cancel();
                    timer1 = null;
                }else{
                    Log.e("TimerService", "cancleCountDown: 1 null" );
                }
                break;
            case 2:
                if(timer2 != null) {
                    Log.e("TimerService", "cancleCountDown: 2" );
                    timer2.cancel();
                    timer2 = null;
                }else{
                    Log.e("TimerService", "cancleCountDown: 2 null" );
                }
                break;
            case 3:
                if(timer3 != null) {
                    Log.e("TimerService", "cancleCountDown: 3" );
                    timer3.cancel();
                    timer3 = null;
                }else{
                    Log.e("TimerService", "cancleCountDown: 3 null" );
                }
                break;
            case 4:
                if(timer4 != null) {
                    Log.e("TimerService", "cancleCountDown: 4" );
                    timer4.cancel();
                    timer4 = null;
                }else{
                    Log.e("TimerService", "cancleCountDown: 4 null" );
                }
                break;
            case 5:
                if(timer5 != null) {
                    Log.e("TimerService", "cancleCountDown: 5" );
                    timer5.cancel();
                    timer5 = null;
                }else{
                    Log.e("TimerService", "cancleCountDown: 5 null" );
                }
                break;
            case 6:
                if(timer6 != null) {
                    Log.e("TimerService", "cancleCountDown: 6" );
                    timer6.cancel();
                    timer6 = null;
                }else{
                    Log.e("TimerService", "cancleCountDown: 6 null" );
                }
                break;
        }
    }
    /**
     * Starts or restarts slot taskId for time seconds with a one-second tick, cancelling any timer
     * already in that slot so two timers never broadcast for one slot. time*1000 uses int
     * arithmetic, so time must stay at or below 2,147,483 to give a positive length; ids outside 1
     * to 6 do nothing.
     */
    public void startCountDown(int taskId, int time){
        switch (taskId){
            case 1:
                if(timer1 != null){
                    timer1.cancel();
                    timer1 = null;
                }
                lastIndex1 = -1;
                // CountDownTimer posts its callbacks to the looper of the thread that created it,
                // which is the thread running onStartCommand when called from there.
                timer1 = new CountDownTimer(time*1000, 1000){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The anonymous class captures the effectively final parameter time, so
                        // each run divides by its own length.
                        float f = millisUntilFinished*1f/(time*1000);
                        int index = getIndex(f);
                        // A 60-second run spends about five one-second ticks in each band, so only
                        // the first tick of a band is broadcast.
                        if(index != lastIndex1){
                            sendCountBroadcast("com.example.bbqtemperature.ACTION_COUNTDOWN_1", index);
                        }
                        lastIndex1 = index;
                    }

                    @Override
                    public void onFinish() {
                        sendFinishBroadcast(1);
                    }
                }.start();
                Log.e("TimerService", "startCountDown: task1: " + timer1);
                break;
            // Slots 2 to 6 repeat slot 1, each with its own timer field, lastIndex field,
            // countdown action and finish id.
            case 2:
                if(timer2 != null){
                    timer2.cancel();
                    timer2 = null;
                }
                lastIndex2 = -1;
                timer2 = new CountDownTimer(time*1000, 1000){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        float f = millisUntilFinished*1f/(time*1000);
                        int index = getIndex(f);
                        if(index != lastIndex2){
                            sendCountBroadcast("com.example.bbqtemperature.ACTION_COUNTDOWN_2", index);
                        }
                        lastIndex2 = index;
                    }

                    @Override
                    public void onFinish() {
                        sendFinishBroadcast(2);
                    }
                }.start();
                Log.e("TimerService", "startCountDown: task2: " + timer2);
                break;
            case 3:
                if(timer3 != null){
                    timer3.cancel();
                    timer3 = null;
                }
                lastIndex3 = -1;
                timer3 = new CountDownTimer(time*1000, 1000){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        float f = millisUntilFinished*1f/(time*1000);
                        int index = getIndex(f);
                        if(index != lastIndex3){
                            sendCountBroadcast("com.example.bbqtemperature.ACTION_COUNTDOWN_3", index);
                        }
                        lastIndex3 = index;
                    }

                    @Override
                    public void onFinish() {
                        sendFinishBroadcast(3);
                    }
                }.start();
                Log.e("TimerService", "startCountDown: task3: " + timer3);
                break;
            case 4:
                if(timer4 != null){
                    timer4.cancel();
                    timer4 = null;
                }
                lastIndex4 = -1;
                timer4 = new CountDownTimer(time*1000, 1000){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        float f = millisUntilFinished*1f/(time*1000);
                        int index = getIndex(f);
                        if(index != lastIndex4){
                            sendCountBroadcast("com.example.bbqtemperature.ACTION_COUNTDOWN_4", index);
                        }
                        lastIndex4 = index;
                    }

                    @Override
                    public void onFinish() {
                        sendFinishBroadcast(4);

                    }
                }.start();
                Log.e("TimerService", "startCountDown: task4: " + timer4);
                break;
            case 5:
                if(timer5 != null){
                    timer5.cancel();
                    timer5 = null;
                }
                lastIndex5 = -1;
                timer5 = new CountDownTimer(time*1000, 1000){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        float f = millisUntilFinished*1f/(time*1000);
                        int index = getIndex(f);
                        if(index != lastIndex5){
                            sendCountBroadcast("com.example.bbqtemperature.ACTION_COUNTDOWN_5", index);
                        }
                        lastIndex5 = index;
                    }

                    @Override
                    public void onFinish() {
                        sendFinishBroadcast(5);
                    }
                }.start();
                Log.e("TimerService", "startCountDown: task5: " + timer5);
                break;
            case 6:
                if(timer6 != null){
                    timer6.cancel();
                    timer6 = null;
                }
                lastIndex6 = -1;
                timer6 = new CountDownTimer(time*1000, 1000){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        float f = millisUntilFinished*1f/(time*1000);
                        int index = getIndex(f);

                        if(index != lastIndex6){
                            sendCountBroadcast("com.example.bbqtemperature.ACTION_COUNTDOWN_6", index);
                        }
                        lastIndex6 = index;
                        Log.e("TimerService", "startCountDown: task6: " + timer6);
                    }

                    @Override
                    public void onFinish() {
                        sendFinishBroadcast(6);
                    }
                }.start();
                Log.e("TimerService", "startCountDown: task6: " + timer6);
                break;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("TimerService", "onStartCommand: task2: " + timer2);
        // the system may restart the service with a null intent
        if(intent == null){
            return super.onStartCommand(intent, flags, startId);
        }
        int[] intArray = intent.getIntArrayExtra("INTENT_DATA_KEY");

        // With no array there is no command, and the timers already running are left untouched.
        if(intArray == null){
            return super.onStartCommand(intent, flags, startId);
        }
        // Element 0 is the command (0 cancels, 1 starts, any other value is ignored), element 1
        // the slot and element 2 the seconds. A cancel needs two elements and a start three; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        if(intArray[0] == 0){
            cancelCountDown(intArray[1]);
        }else if(intArray[0] == 1){
            startCountDown(intArray[1], intArray[2]);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The CountDownTimers are not tied to the service's lifetime, so without these cancels
        // they would keep ticking and broadcasting after it is destroyed.
        if(timer1 != null){
            timer1.cancel();
        }
        if(timer2 != null){
            timer2.cancel();
        }
        if(timer3 != null){
            timer3.cancel();
        }
        if(timer4 != null){
            timer4.cancel();
        }
        if(timer5 != null){
            timer5.cancel();
        }
        if(timer6 != null){
            timer6.cancel();
        }
        if(timer != null){
            timer.cancel();
        }
        Log.e("TimerService", "startCountDown: task6: " + timer6);
        super.onDestroy();
    }

}
