/*
 * Process-wide singleton shared by the call service and the flash timer. init stores the
 * application context and the assistant view, dismiss hides that view, and startFlash and
 * stopFlash attach and detach a listener on the shared TimerHelper that toggles the torch on each
 * tick. init must run first, because startFlash returns silently while context is null. flashing
 * and torchOn are shared state, guarded by this object's monitor.
 */
package com.telsabex.callshow.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.telsabex.callshow.service.CallAssistantView;
import com.telsabex.callshow.util.TimerHelper;

/**
 * 漏接来电助手的隐藏，以及来电时闪光灯的闪烁
 */
public class AssistantManager {

    private static final AssistantManager instance = new AssistantManager();

    private Context context;
    private CallAssistantView assistantView;
    private boolean flashing;
    private boolean torchOn;

    /**
     * 在 TimerHelper 的线程上交替开关闪光灯
     */
    private final TimerHelper.TimerListener flashListener = new TimerHelper.TimerListener() {
        @Override
        public void onCallback() {
            toggleTorch();
        }
    };

    public static AssistantManager getInstance() {
        return instance;
    }

    /**
     * CallService 创建时传入自身与来电助手
     */
    public void init(Context context, CallAssistantView assistantView) {
        // Keeps the application context rather than the caller's, so the singleton never holds on
        // to a service or activity instance.
        this.context = context.getApplicationContext();
        this.assistantView = assistantView;
    }

    /**
     * 隐藏漏接来电助手
     */
    public void dismiss() {
        if (assistantView != null) {
            assistantView.hide();
        }
    }

    /**
     * 闪光灯每 500ms 切换一次，需要 API 23 以上
     */
    public synchronized void startFlash() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context == null) return;
        flashing = true;
        TimerHelper.getInstance().addTimerListener(flashListener);
        TimerHelper.getInstance().start(0, 500);
    }

    public synchronized void stopFlash() {
        // Returns early when no flash is running, so a second stop touches neither the timer nor
        // the torch.
        if (!flashing) return;
        flashing = false;
        TimerHelper.getInstance().removeTimerListener(flashListener);
        TimerHelper.getInstance().stop();
        // The torch is switched off only if the last toggle left it on. Because flashing was
        // cleared above, a late timer tick cannot turn it back on.
        if (torchOn) setTorch(false);
    }

    private synchronized void toggleTorch() {
        if (flashing) setTorch(!torchOn);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setTorch(boolean on) {
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            // Uses the first camera id. An empty list or a camera error throws, is caught below,
            // and leaves torchOn unchanged.
            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], on);
            torchOn = on;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
