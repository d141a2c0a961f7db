/*
 * Answers or ends the ringing call, choosing a method by Android version. A lazily created
 * singleton holds the first Context passed in and an ITelephony binder fetched by reflection
 * through the hidden ServiceManager. That lookup runs in the constructor, so getsInstance itself
 * throws the reflection exceptions. refuseCall uses TelecomManager on API 28 and up and the binder
 * below that. answerCall uses TelecomManager from API 26. Below that it uses a headset-hook key
 * event, sent to the telecom media session, the AudioManager or the input shell command depending
 * on the release. The oldest releases use the binder.
 */
package com.telsabex.callshow.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.support.annotation.RequiresApi;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CallUtil {
    /**
     * Holds the Context from the first call; contexts passed to later getsInstance calls are
     * ignored.
     */
    private static CallUtil sInstance;

    private Context context;
    private ITelephony telephony;

    public static synchronized CallUtil getsInstance(Context context) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (sInstance == null) {
            sInstance = new CallUtil(context);
        }
        return sInstance;
    }

    private CallUtil(Context context) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        this.context = context;

        initITelephony();
    }

    private void initITelephony() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // android.os.ServiceManager is a hidden class, so it is reached by reflection. getService
        // returns the raw binder registered under the phone service name, and asInterface wraps
        // it.
        Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
        Method method = serviceManagerClass.getMethod("getService", String.class);
        IBinder binder = (IBinder) method.invoke(null, Context.TELEPHONY_SERVICE);
        telephony = ITelephony.Stub.asInterface(binder);
    }

    public void refuseCall() throws RemoteException {
        // On API 28 and up, any exception from endCall is caught here. Callers therefore see
        // RemoteException only from the older binder path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //9.0 拒绝
            try {
                TelecomManager manager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (manager != null) {
                    manager.endCall();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            telephony.endCall();
        }
    }

    @SuppressLint("MissingPermission")
    public void answerCall() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException, RemoteException {
        // Branches are checked from newest to oldest. On API 24, the first two fail and the M
        // branch runs answerCall_25; on API 21, the KitKat branch runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0
            try {
                TelecomManager manager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (manager != null) {
                    manager.acceptRingingCall();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            //7.1.1 接听
            answerCall_25();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0 接听
            answerCall_25();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4 接听
            answerCall_19_24();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //4.1接听
            answerCall_16_18();
        } else {
            //2.3接听同4.0接听一样
            answerCall_10_15();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void answerCall_26() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        TelecomManager manager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        Class<?> aClass = Class.forName("android.telecom.TelecomManager");
        Method method = aClass.getMethod("acceptRingingCall");
        method.invoke(manager);
    }

    @SuppressLint("NewApi")
    private void answerCall_25() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Context applicationContext = context.getApplicationContext();
        // getActiveSessions throws SecurityException unless the given component is an enabled
        // notification listener, which is the role of CallNotiReceiverService.
        MediaSessionManager sessionManager = (MediaSessionManager) applicationContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
        ComponentName componentName = new ComponentName(applicationContext, CallNotiReceiverService.class);
        List<MediaController> controllers = sessionManager.getActiveSessions(componentName);
        for (MediaController controller : controllers) {
            // Only the first session owned by the telecom package receives the down/up HEADSETHOOK
            // pair, acting as one headset button press. If no such session is active, nothing is
            // sent.
            if ("com.android.server.telecom".equals(controller.getPackageName())) {
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
                controller.dispatchMediaButtonEvent(downEvent);
                KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                controller.dispatchMediaButtonEvent(upEvent);
                break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void answerCall_19_24() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        SystemClock.uptimeMillis();
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        // Down, then up, mimics a single headset button press through the audio system.
        audioManager.dispatchMediaKeyEvent(downEvent);
        audioManager.dispatchMediaKeyEvent(upEvent);
    }

    private void answerCall_16_18() throws IOException {
        // Runs the shell input command with KEYCODE_HEADSETHOOK (79). The process is started but
        // not waited for.
        Runtime.getRuntime().exec("input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
    }

    private void answerCall_10_15() throws RemoteException {
        telephony.answerRingingCall();
    }

    /**
     * An empty listener whose component name is passed to getActiveSessions. The user must enable
     * it as a notification listener for the API 23 to 25 answer path.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @SuppressLint("OverrideAbstract")
    public static class CallNotiReceiverService extends NotificationListenerService {

    }
}
