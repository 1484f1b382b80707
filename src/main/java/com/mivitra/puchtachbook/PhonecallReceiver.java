package com.mivitra.puchtachbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns the phone state broadcasts into call events. Each broadcast only tells the new state, so
 * the previous state, the start time, the direction and the number are kept in static fields
 * between broadcasts (a new receiver instance handles each one).
 */
public abstract class PhonecallReceiver extends BroadcastReceiver {
    public static int lastState = TelephonyManager.CALL_STATE_IDLE;
    public static Date callStartTime;
    public static boolean isIncoming;
    public static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.NEW_OUTGOING_CALL".equals(intent.getAction())) {
            // Comes before the OFFHOOK of an outgoing call, which carries no number.
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            int state;
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else {
                state = TelephonyManager.CALL_STATE_IDLE;
            }
            onCallStateChanged(context, state, number);
        }
    }

    /**
     * IDLE->RINGING incoming received, RINGING->OFFHOOK incoming answered, IDLE->OFFHOOK outgoing
     * started, RINGING->IDLE missed, OFFHOOK->IDLE incoming or outgoing ended. A repeated state
     * is ignored.
     */
    public void onCallStateChanged(Context context, int state, String number) {
        if (state == lastState) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // From Android 9 the ringing state is sent twice and only one copy holds the
                // number; wait for that one.
                if (number == null) {
                    return;
                }
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallReceived(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                callStartTime = new Date();
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = true;
                    onIncomingCallAnswered(context, savedNumber, callStartTime);
                } else {
                    isIncoming = false;
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
        lastState = state;
    }

    public abstract void onIncomingCallReceived(Context ctx, String number, Date start);

    public abstract void onIncomingCallAnswered(Context ctx, String number, Date start);

    public abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    public abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    public abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    public abstract void onMissedCall(Context ctx, String number, Date start);
}
