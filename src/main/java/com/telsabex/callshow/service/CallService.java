/*
 * Runs as a sticky notification-listener service that turns call-state changes into a post-call
 * assistant. onCreate builds the call-show window and the assistant overlay and registers the
 * overlay with AssistantManager. Each start command carries "call_state" and "phone_number", which
 * are forwarded to the call-show window and tracked through the static flags assistantShowing and
 * callActive. When an idle state follows a ringing call that was never answered, showAssistant
 * stores the number in the static currentNumber, which the overlay reads. It then shows the
 * overlay, or opens AssistantActivity when overlay permission is missing.
 */
package com.telsabex.callshow.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.manager.AssistantManager;
import com.telsabex.callshow.util.OppoUtils;
import com.telsabex.callshow.view.activity.AssistantActivity;

@SuppressLint({"NewApi", "OverrideAbstract"})
public class CallService extends NotificationListenerService {
    // Starts true, so an idle state with no ringing before it shows nothing. Ringing or offhook
    // set it false, and the next qualifying idle sets it true again.
    public static boolean assistantShowing = true;
    // Set when the call went offhook. An idle after an answered call then leaves the assistant
    // hidden until a new ringing clears it.
    public static boolean callActive = false;
    public static String currentNumber;
    private CallShowWindow callStateHandler;

    private CallAssistantView callAssistant;

    @Override
    public void onCreate() {
        super.onCreate();
        callStateHandler = new CallShowWindow(this);
        callAssistant = new CallAssistantView(this);
        AssistantManager.getInstance().init(this, callAssistant);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Starts itself again when the app's task is removed.
        startService(new Intent(getApplicationContext(), CallService.class));
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        super.onNotificationPosted(sbn, rankingMap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != callAssistant) {
            callAssistant.destroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below API 18 it enters the foreground with an empty notification. From 18 to 24 it also
        // starts CallInnerService, which takes the same id 100 and then leaves the foreground and
        // stops.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(100, new Notification());
        } else if (Build.VERSION.SDK_INT < 25) {
            startService(new Intent(this, CallInnerService.class));
            startForeground(100, new Notification());
        }
        if (intent != null) {
            int state = intent.getIntExtra("call_state", 10);
            String phoneNum = intent.getStringExtra("phone_number");
            boolean canInitAssistant = PreferenceUtils.getBoolean(getApplicationContext(), "menu_color_phone_enable", true);
            // With the feature preference off, any shown assistant is dismissed and the call state
            // is ignored, including the flag updates.
            if (!canInitAssistant) {
                AssistantManager.getInstance().dismiss();
                return START_STICKY;
            }
            if (!TextUtils.isEmpty(phoneNum) && state != 10) {
                callStateHandler.onCallStateChanged(state, phoneNum);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // For example, RINGING sets both flags false and the next IDLE passes this
                        // test, so the assistant is shown. RINGING then OFFHOOK leaves callActive
                        // true, so the final IDLE shows nothing.
                        if (!assistantShowing && !callActive) {
                            assistantShowing = true;
                            showAssistant(phoneNum);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        assistantShowing = false;
                        callActive = false;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        assistantShowing = false;
                        callActive = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return START_STICKY;
    }

    private void showAssistant(String number) {
        currentNumber = number;
        // The "call_assistant" preference, true by default, turns off only the assistant;
        // call-show handling above still runs.
        boolean isShow = PreferenceUtils.getBoolean(getApplicationContext(), "call_assistant", true);
        if (isShow) {
            if (!TextUtils.isEmpty(currentNumber)) {
                // Without the overlay permission the same assistant opens as AssistantActivity,
                // which reads the number from "missed_phone".
                PreferenceUtils.putString(getApplicationContext(), "missed_phone", currentNumber);
                if (OppoUtils.checkFloatWindowPermission(this)) {
                    callAssistant.show();
                } else {
                    startActivity(new Intent(this, AssistantActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
    }

    /**
     * 以与 CallService 相同的 id 进入前台后立即退出
     */
    public static class CallInnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Does nothing outside API 18 to 24, which is the same range in which CallService
            // starts it.
            if (Build.VERSION.SDK_INT >= 18) {
                if (Build.VERSION.SDK_INT < 25) {
                    startForeground(100, new Notification());
                    stopForeground(true);
                    stopSelf();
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

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
