/*
 * On Android O and later, relays call-state starts from CallReceiver to CallService while running
 * in the foreground with a minimal-importance notification. The "call_state" and "phone_number"
 * extras are copied into a new CallService start. The service stays in the foreground only while
 * the call is ringing.
 */
package com.telsabex.callshow.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telsabex.callshow.R;

public class CallForegroundService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            if (manager != null) {
                manager.createNotificationChannel(channel);
                // A service started with startForegroundService has to call startForeground
                // promptly, so this happens before any extra is read.
                startForeground(1, new Notification.Builder(getApplicationContext(), getPackageName()).build());
            }

            if (intent != null) {
                // 10 marks a missing state. The TelephonyManager call states are 0 to 2, so 10
                // never matches a real one.
                int state = intent.getIntExtra("call_state", 10);
                String phoneNum = intent.getStringExtra("phone_number");
                if (!TextUtils.isEmpty(phoneNum) && state != 10) {
                    Intent callService = new Intent(getApplicationContext(), CallService.class);
                    callService.putExtra("call_state", state);
                    callService.putExtra("phone_number", phoneNum);
                    startService(callService);
                    // On idle or offhook it leaves the foreground and stops itself. A ringing call
                    // keeps it running until a later state arrives and stops it.
                    if (state != TelephonyManager.CALL_STATE_RINGING) {
                        stopForeground(true);
                        stopSelf();
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
