/*
 * Listens for phone-state broadcasts and passes each one that carries an incoming number to a call
 * service. The current call state and the number travel as the extras "call_state" and
 * "phone_number". On Android O and later it starts CallForegroundService, which must enter the
 * foreground. Older versions start CallService directly.
 */
package com.telsabex.callshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telsabex.callshow.service.CallForegroundService;
import com.telsabex.callshow.service.CallService;

public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED, intent.getAction())) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // The state is read from TelephonyManager at the time of the broadcast, not from
                // the broadcast's own extras.
                int state = tm.getCallState();
                String phoneNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // Broadcasts without a number are dropped, so neither service ever gets an empty
                // number from this receiver.
                if (!TextUtils.isEmpty(phoneNum)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent serviceIntent = new Intent(context, CallForegroundService.class);
                        serviceIntent.putExtra("call_state", state);
                        serviceIntent.putExtra("phone_number", phoneNum);
                        context.startForegroundService(serviceIntent);
                    } else {
                        Intent serviceIntent = new Intent(context, CallService.class);
                        serviceIntent.putExtra("call_state", state);
                        serviceIntent.putExtra("phone_number", phoneNum);
                        context.startService(serviceIntent);
                    }

                }
            }
        }
    }
}
