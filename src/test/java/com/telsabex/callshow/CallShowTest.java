/*
 * Runs the call show and the missed-call assistant end to end under Robolectric. Host turns a call
 * state into the PHONE_STATE broadcast a handset would send. It then runs, by hand, the
 * CallForegroundService that the broadcast starts and the CallService that this service starts in
 * turn. One CallService controller is kept across calls so that state carries from ringing to
 * idle. Tests find what the app put on screen through overlay: the call show is the window holding
 * call_show_videoView, and the assistant is the one holding iv_call. chooseTheme and torchCamera
 * seed the cached video, the preferences and a camera before a call rings, and endService destroys
 * the CallService after every test.
 */
package com.telsabex.callshow;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.service.CallForegroundService;
import com.telsabex.callshow.service.CallService;
import com.telsabex.callshow.util.DownloadUtils;
import com.telsabex.callshow.util.WindowManagerUtil;
import com.telsabex.callshow.view.activity.AssistantActivity;
import com.telsabex.callshow.view.activity.MainActivity;
import com.telsabex.callshow.view.activity.NetLoadDialogActivity;
import com.telsabex.callshow.view.permissions.PermissionsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The call show over an incoming call, the missed-call assistant, the settings that steer both. */
@RunWith(RobolectricTestRunner.class)
public class CallShowTest {
    static final String NUMBER = "13800138000";
    /**
     * Nothing ever serves this URL; chooseTheme fills its cache file from the RBB.mp4 asset and
     * stores the URL as the selected theme.
     */
    static final String THEME_URL = "http://127.0.0.1/media/theme1.mp4";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh Host, and
     * its constructor resets the static state again.
     */
    final Host host = new Host();

    /**
     * Lets the CallService created by Host run its onDestroy before the next test; if no call with
     * a number was simulated there is nothing to destroy.
     */
    @After
    public void endService() {
        host.end();
    }

    void phone(int state, String number) {
        host.phone(state, number);
    }

    /** The telephony host and system: call state, PHONE_STATE broadcasts, running the started services. */
    static class Host {
        final Application app = RuntimeEnvironment.getApplication();
        /**
         * Created on the first call that carries a number and reused after that, so ringing,
         * off-hook and idle all reach the same service instance, as they would reach a running
         * service.
         */
        ServiceController<CallService> callService;

        Host() {
            // a fresh process: no call seen yet, no overlay helper bound to an earlier test's application
            CallService.assistantShowing = true;
            ReflectionHelpers.setStaticField(WindowManagerUtil.class, "mInstance", null);
        }

        /**
         * state indexes extra directly, so it must be CALL_STATE_IDLE (0), CALL_STATE_RINGING (1)
         * or CALL_STATE_OFFHOOK (2); any other value throws ArrayIndexOutOfBoundsException.
         */
        void phone(int state, String number) {
            // The shadow call state is set before the broadcast so that code reading
            // TelephonyManager while handling it sees the same state and number.
            shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
            // The order matches the CALL_STATE constants, so extra[state] is the matching
            // EXTRA_STATE string, for example 1 -> EXTRA_STATE_RINGING.
            String[] extra = {TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK};
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, extra[state])
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
            // Runs the receiver, which records the services it starts on the application shadow
            // instead of running them.
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedService();
            // A broadcast with a null number is expected to start no service, so the rest of the
            // chain is skipped.
            if (number == null) {
                assertNull("a broadcast without a number starts nothing", started);
                return;
            }
            assertEquals(CallForegroundService.class.getName(), started.getComponent().getClassName());
            // A new CallForegroundService is built for each broadcast; its startCommand (flags 0,
            // start id 1) is what starts CallService, which the next getNextStartedService call
            // picks up.
            Robolectric.buildService(CallForegroundService.class, started).create().startCommand(0, 1);
            Intent call = shadowOf(app).getNextStartedService();
            assertEquals(CallService.class.getName(), call.getComponent().getClassName());
            if (callService == null) {
                callService = Robolectric.buildService(CallService.class, call).create();
            }
            // withIntent swaps in this call's intent, so onStartCommand on the reused service sees
            // the new state and number.
            callService.withIntent(call).startCommand(0, 1);
            // Lets the overlay work that CallService posts finish before the test inspects
            // windows.
            ShadowLooper.idleMainLooper();
        }

        void end() {
            if (callService != null) {
                callService.destroy();
            }
        }
    }

    /** The overlay window holding the view with this id, or null. */
    static View overlay(int id) {
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (View v : views) {
            if (v.findViewById(id) != null) {
                return v;
            }
        }
        return null;
    }

    /** The theme's video as the download leaves it in the cache, with the theme chosen as the default. */
    static File chooseTheme(Application app, String videoUrl, String themeJson) throws Exception {
        // The path comes from DownloadUtils.videoCachePath, so the file lands exactly where the
        // app looks for the cached theme video.
        File file = new File(DownloadUtils.videoCachePath(app, videoUrl));
        // A fresh sandbox may lack the cache subdirectory, and Files.copy fails without it.
        file.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("RBB.mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // selected_url and selected_bean together make the default theme; themeJson carries the
        // title and the answer and refuse button image URLs.
        PreferenceUtils.putString(app, "selected_url", videoUrl);
        PreferenceUtils.putString(app, "selected_bean", themeJson);
        return file;
    }

    /**
     * Registers camera "0" with default characteristics so flash code finds a camera; torch reads
     * this same id, so call this first.
     */
    static String torchCamera(Application app) {
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        return "0";
    }

    static boolean torch(Application app) {
        return shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0");
    }

    @Test
    public void incomingCallShowsTheThemeWithFlashAndAnsweringRemovesIt() throws Exception {
        // The server from TestSupport serves this image; one URL is used for both answer and
        // refuse, so either button can be checked.
        String image = TestSupport.server().url() + "media/answer.jpg";
        File video = chooseTheme(app, THEME_URL, "{\"title\":\"t\",\"answer\":\"" + image + "\",\"refuse\":\"" + image + "\"}");
        // Flash on the call show happens only when this preference is true, and torchCamera
        // supplies the camera it needs.
        PreferenceUtils.putBoolean(app, "menu_led_flash", true);
        torchCamera(app);

        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        View show = overlay(R.id.call_show_videoView);
        assertNotNull("the call show is over the call", show);
        assertTrue(TestSupport.texts(show).contains(NUMBER));
        VideoView videoView = show.findViewById(R.id.call_show_videoView);
        // The video view plays the cached file's URI, not THEME_URL, which shows the call show
        // reads from the cache.
        assertEquals(Uri.fromFile(video).toString(), shadowOf(videoView).getVideoURIString());
        assertNotNull(((ImageView) show.findViewById(R.id.call_show_portrait_imageView)).getDrawable());
        ImageView answer = show.findViewById(R.id.call_show_answer_imageView);
        // The image loads in the background; once the drawable is no longer the built-in
        // ic_call_answer resource, the theme's answer image has replaced it.
        TestSupport.waitFor(() -> shadowOf(answer.getDrawable()).getCreatedFromResId() != R.drawable.ic_call_answer);
        TestSupport.waitFor(() -> torch(app));

        answer.performClick();
        assertNull("answering removes the call show", overlay(R.id.call_show_videoView));
        // Stopping the flash is posted, so the torch is read only after the looper has run.
        ShadowLooper.idleMainLooper();
        assertFalse("and stops the flash", torch(app));

        // Off-hook before idle marks the call as answered, so hanging up must not bring up the
        // assistant.
        phone(TelephonyManager.CALL_STATE_OFFHOOK, NUMBER);
        phone(TelephonyManager.CALL_STATE_IDLE, NUMBER);
        assertNull("an answered call leaves no assistant", overlay(R.id.iv_call));

        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        overlay(R.id.call_show_refuse_imageView).findViewById(R.id.call_show_refuse_imageView).performClick();
        assertNull("refusing removes it too", overlay(R.id.call_show_videoView));
    }

    @Test
    public void missedCallShowsTheAssistantToCallOrTextBack() {
        // With overlay permission the assistant appears as a window; the next test covers the case
        // without it.
        ShadowSettings.setCanDrawOverlays(true);
        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        // Ringing straight to idle with no off-hook between them is a missed call.
        phone(TelephonyManager.CALL_STATE_IDLE, NUMBER);
        View assistant = overlay(R.id.iv_call);
        assertNotNull("a missed call brings up the assistant", assistant);
        assertTrue(TestSupport.texts(assistant).contains(NUMBER));

        // The overlay's call button only opens the dialer (ACTION_DIAL), while AssistantActivity
        // places the call with ACTION_CALL.
        assistant.findViewById(R.id.iv_call).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + NUMBER, dial.getDataString());
        assertNull(overlay(R.id.iv_call));

        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        phone(TelephonyManager.CALL_STATE_IDLE, NUMBER);
        overlay(R.id.iv_message).findViewById(R.id.iv_message).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + NUMBER, sms.getDataString());
        // The SMS body is compared with the exact canned text the app puts in sms_body.
        assertEquals("您好！我现在有事~一会儿在和您联系", sms.getStringExtra("sms_body"));

        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        phone(TelephonyManager.CALL_STATE_IDLE, NUMBER);
        // A second caller misses while the first assistant still shows; the assertion below
        // expects it to offer this newer number.
        phone(TelephonyManager.CALL_STATE_RINGING, "10086");
        phone(TelephonyManager.CALL_STATE_IDLE, "10086");
        assertTrue("a second missed call while it shows is the one it offers",
                TestSupport.texts(overlay(R.id.iv_back)).contains("10086"));
        overlay(R.id.iv_back).findViewById(R.id.iv_back).performClick();
        assertNull("close removes it", overlay(R.id.iv_back));
    }

    @Test
    public void withoutOverlayPermissionTheMissedCallOpensAssistantActivity() {
        // Without overlay permission no window is added, and the missed call starts
        // AssistantActivity instead.
        ShadowSettings.setCanDrawOverlays(false);
        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        phone(TelephonyManager.CALL_STATE_IDLE, NUMBER);
        assertNull(overlay(R.id.iv_call));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AssistantActivity.class.getName(), next.getComponent().getClassName());

        // The activity is built from the intent the service started, so it receives the number as
        // the service passed it.
        AssistantActivity activity = Robolectric.buildActivity(AssistantActivity.class, next).setup().get();
        assertEquals(NUMBER, ((android.widget.TextView) activity.findViewById(R.id.tv_phone)).getText().toString());
        activity.findViewById(R.id.iv_call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + NUMBER, call.getDataString());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The list gets a 1080x4000 layout by hand so its first rows are bound;
     * findViewHolderForAdapterPosition returns null for a row that was not laid out, which would
     * throw here.
     */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aboutTabSwitchesStoreTheKeysAndOpenRepairAndPolicies() throws Exception {
        // Called only so the server is running; the return value is not needed.
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.setting_list);
        int[] icons = new int[3];
        for (int i = 0; i < 3; i++) {
            ImageView icon = row(list, i).findViewById(R.id.item_setting_choice_iv);
            icons[i] = shadowOf(icon.getDrawable()).getCreatedFromResId();
        }
        // Rows 0 to 2 are call show, flash and assistant, and each icon's resource id shows its
        // current state.
        assertEquals("defaults: call show on, flash off, assistant on", R.drawable.on, icons[0]);
        assertEquals(R.drawable.off, icons[1]);
        assertEquals(R.drawable.on, icons[2]);

        for (int i = 0; i < 3; i++) {
            row(list, i).performClick();
        }
        // The default passed in is the opposite of the expected value, so each assertion passes
        // only if the click stored a value.
        assertFalse(PreferenceUtils.getBoolean(app, "menu_color_phone_enable", true));
        assertTrue(PreferenceUtils.getBoolean(app, "menu_led_flash", false));
        assertFalse(PreferenceUtils.getBoolean(app, "call_assistant", true));

        // Row 3 asks through a dialog first, and only the positive button opens
        // PermissionsActivity.
        row(list, 3).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent repair = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), repair.getComponent().getClassName());

        row(list, 4).performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(NetLoadDialogActivity.class.getName(), policy.getComponent().getClassName());
        // The page is built from the intent so the URL its WebView actually loaded can be read; it
        // is compared exactly as the WebView received it.
        NetLoadDialogActivity page = Robolectric.buildActivity(NetLoadDialogActivity.class, policy).setup().get();
        assertEquals("http://files.example/%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.txt",
                shadowOf((WebView) page.findViewById(R.id.dialog_content)).getLastLoadedUrl());
        // Row 5 is checked only through the content_url extra of the intent it starts, before any
        // page loads it.
        row(list, 5).performClick();
        assertEquals("http://files.example/主题壁纸用户协议.txt",
                shadowOf(main).getNextStartedActivity().getStringExtra("com.telsabex.callshow.content_url"));
    }
}
