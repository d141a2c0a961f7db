/*
 * Checks permission repair: the prompt on the main screen, the general repair list and a
 * maker-specific support screen, how each kind of item is mended and dropped, and which guide
 * activity or overlay popup follows. The items come in kinds: a system settings page, a runtime
 * permission, a flag the user confirms in a question, and items the device can only confirm by
 * trying. device() swaps the maker and API level by rewriting Build's static fields, and restore()
 * puts back the values captured when the test instance was made. The guide popups and the
 * window-manager helper are singletons, so setUp clears their static instances and restore()
 * dismisses what is showing. Rows are read only after a forced measure and layout, so every item
 * is an attached child that tap() can find.
 */
package com.telsabex.callshow;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.telsabex.callshow.bean.PermissionItemInfo;
import com.telsabex.callshow.util.PermissionsUtil;
import com.telsabex.callshow.util.WindowManagerUtil;
import com.telsabex.callshow.view.activity.MainActivity;
import com.telsabex.callshow.view.fragment.DualLeadPopup;
import com.telsabex.callshow.view.fragment.LeadPopup;
import com.telsabex.callshow.view.permissions.LeadActivity;
import com.telsabex.callshow.view.permissions.OppoLeadActivity;
import com.telsabex.callshow.view.permissions.OppoPermissionsSupportActivity;
import com.telsabex.callshow.view.permissions.PermissionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Permission repair from the main screen, the repair lists and their guides. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRepairTest {
    /**
     * The fields are read when the test instance is constructed, before any test calls device(),
     * so they hold the runner's real build for restore().
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final int sdk = Build.VERSION.SDK_INT;
    private final String maker = Build.MANUFACTURER;

    @Before
    public void setUp() throws Exception {
        // The test server is started before any activity is built in the tests.
        TestSupport.server();
        // a fresh process: no guide popup bound to an earlier test's window manager
        ReflectionHelpers.setStaticField(LeadPopup.class, "instance", null);
        ReflectionHelpers.setStaticField(DualLeadPopup.class, "instance", null);
        ReflectionHelpers.setStaticField(WindowManagerUtil.class, "mInstance", null);
    }

    @After
    public void restore() {
        // Build is restored first, so the dismissals and the next test see the runner's real maker
        // and level.
        device(maker, sdk);
        // Any popup still shown is dismissed, so it cannot satisfy an isShowing check in a later
        // test.
        LeadPopup.getInstance(app).dismiss();
        DualLeadPopup.getInstance(app).dismiss();
    }

    /** The host's build: maker and API level. */
    private static void device(String maker, int sdk) {
        // The fields are rewritten by reflection rather than through a Robolectric config, so code
        // reading Build.MANUFACTURER or Build.VERSION.SDK_INT afterwards sees the new values
        // mid-test.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** The shown dialog with the given title, if any. */
    private static AlertDialog dialog(String title) {
        // Idling first lets a dialog that was posted, rather than shown directly, appear before
        // the search.
        ShadowLooper.idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The match is on any text in the decor view, title included; the first dialog still
            // showing wins. A null result lets tests assert that no dialog is shown.
            if (dialog.isShowing() && TestSupport.texts(dialog.getWindow().getDecorView()).contains(title)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click runs the work the button listener posts, such as dismissing the
        // dialog and starting the next screen.
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog repairDialog() {
        return dialog("权限修复");
    }

    private static List<String> titles(List<PermissionItemInfo> items) {
        List<String> titles = new ArrayList<>();
        for (PermissionItemInfo item : items) titles.add(item.getTitle());
        return titles;
    }

    /** The rows as shown: the header's count, then each item's title. */
    private static List<String> rows(Activity screen) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.setting_rv);
        // The list is measured and laid out in a 1080x10000 box, tall enough for every row to be
        // an attached child. The texts start with the header (count, label, hint), then each title
        // followed by its button label.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return TestSupport.texts(list);
    }

    private void tap(Activity screen, String title) {
        RecyclerView list = screen.findViewById(R.id.setting_rv);
        // Only attached children are searched, so rows() must have laid the list out first; a
        // missing title fails with the current rows in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_permission_title_tv);
            if (text != null && title.contentEquals(text.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + rows(screen));
    }

    private String started(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // This returns the class name for an explicit launch, the action for an implicit one such
        // as a settings page, and null when nothing was started; it consumes the intent.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void mainScreenOffersRepairAndOpensTheRepairList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen raises the repair prompt on its own during setup when items are missing.
        AlertDialog dialog = repairDialog();
        assertEquals("检测到部分权限未开启，来电秀可能无法正常显示，是否立即修复？",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        // The positive button closes the prompt and opens the general repair list on this host.
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
        // On the runner's default host, all eight items are missing, so the header count is "8"
        // and each title is followed by its button label.
        assertEquals(Arrays.asList("8", "项权限待开启", "请逐项开启以下权限，保证来电秀正常显示", "悬浮窗权限", "去开启",
                "读取通话记录", "去开启", "通知使用权", "去开启", "来电窗口显示", "去开启", "读写存储空间", "去开启",
                "拨打和管理电话", "去开启", "读取联系人", "去开启",
                "允许自启动和后台运行", "去开启"), rows(screen));

        // A second main screen asks again; the negative button dismisses it and starts nothing.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(repairDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(repairDialog());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void eachKindOfItemIsMendedAndTheListRefreshes() {
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity screen = controller.get();
        // rows() lays the list out so tap() can find the row.
        rows(screen);

        // A system page: the overlay settings of this app, with the guide over it.
        tap(screen, "悬浮窗权限");
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        // The overlay page is opened for this app's own package through a "package:" URI.
        assertEquals("package:" + app.getPackageName(), page.getDataString());
        // Pausing, as the settings page covers the list, is what starts the guide activity.
        controller.pause();
        // peek leaves the intent in place, so started() can still consume it on the next line.
        Intent guide = shadowOf(screen).peekNextStartedActivity();
        assertEquals(LeadActivity.class.getName(), started(screen));
        assertEquals(app.getString(R.string.app_name), ((TextView) Robolectric.buildActivity(LeadActivity.class, guide)
                .setup().get().findViewById(R.id.lead_content_textView)).getText().toString());
        // Once the overlay grant is true, resume refreshes the list: the count drops from 8 to 7
        // and the row disappears.
        ShadowSettings.setCanDrawOverlays(true);
        controller.resume();
        assertEquals("7", rows(screen).get(0));
        assertFalse(rows(screen).contains("悬浮窗权限"));

        // A runtime permission: asked, granted by the host, dropped from the list.
        tap(screen, "读取联系人");
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // A runtime item asks for its own permission alone.
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(asked));
        shadowOf(app).grantPermissions(asked);
        // A result of 0 is PERMISSION_GRANTED; combined with the host grant, it drops the row.
        screen.onRequestPermissionsResult(100, asked, new int[]{0});
        assertFalse(rows(screen).contains("读取联系人"));

        // A stored flag: the maker's page, a question, then the guide popup half a second after
        // the screen gives way.
        tap(screen, "允许自启动和后台运行");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(screen));
        // The confirm question for a flag item only appears after the settings page has started.
        AlertDialog question = dialog("后台运行");
        assertEquals("是否已允许来电秀自启动并在后台运行？",
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        click(question, DialogInterface.BUTTON_POSITIVE);
        // The positive answer stores the flag, and the row goes without waiting for a resume.
        assertFalse(rows(screen).contains("允许自启动和后台运行"));
        controller.pause();
        // The guide popup is posted with a half-second delay after the pause, so the looper is
        // advanced by 500 ms.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(LeadPopup.getInstance(app).isShowing());
        controller.resume();
        // After resume, the count is 5: eight items minus the overlay, contacts and flag rows.
        assertEquals("5", rows(screen).get(0));
    }

    @Test
    public void oppoBelowMUsesItsOwnScreenWithStoredFlags() {
        // Level 22 is below M on this maker, which routes repair to the support screen instead of
        // the general list.
        device("OPPO", 22);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(repairDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OppoPermissionsSupportActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<OppoPermissionsSupportActivity> controller =
                Robolectric.buildActivity(OppoPermissionsSupportActivity.class, next).setup();
        OppoPermissionsSupportActivity screen = controller.get();
        // The support screen lists only four items, none of which needs a system settings page.
        assertEquals(Arrays.asList("4", "项权限待开启", "请逐项开启以下权限，保证来电秀正常显示", "允许自启动和后台运行", "去开启",
                "读取联系人", "去开启", "拨打和管理电话", "去开启", "读写存储空间", "去开启"), rows(screen));

        // Items the device can only confirm by trying: storage, contacts, the phone's id.
        File storage = Environment.getExternalStorageDirectory();
        // Pointing storage at a subfolder that does not exist makes the write attempt fail, so the
        // row stays.
        ShadowEnvironment.setExternalStorageDirectory(new File(storage, "unmounted").toPath());
        tap(screen, "读写存储空间");
        assertTrue("storage that can't be written stays", rows(screen).contains("读写存储空间"));
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Once storage is back and its folder exists, the same tap succeeds and the row is
        // dropped.
        storage.mkdirs();
        tap(screen, "读写存储空间");
        tap(screen, "读取联系人");
        tap(screen, "拨打和管理电话");
        // subList(3, 7) skips the header's three texts. Contacts went on a tap, but the phone row
        // stays because the phone id cannot be read yet.
        assertEquals(Arrays.asList("允许自启动和后台运行", "去开启", "拨打和管理电话", "去开启"), rows(screen).subList(3, 7));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With READ_PHONE_STATE granted and a device id set, the phone read succeeds on the next
        // tap.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        tap(screen, "拨打和管理电话");
        // Pause and resume refresh the screen, leaving one item.
        controller.pause().resume();
        assertEquals(Arrays.asList("1", "项权限待开启", "请逐项开启以下权限，保证来电秀正常显示", "允许自启动和后台运行", "去开启"),
                rows(screen));

        // The OPPO security centre, the question, and the two-step guide on the way out.
        tap(screen, "允许自启动和后台运行");
        // On this maker, the flag row opens a security-centre component by class name rather than
        // the generic details page.
        assertEquals("com.coloros.privacypermissionsentry.PermissionTopActivity", started(screen));
        click(dialog("后台运行"), DialogInterface.BUTTON_POSITIVE);
        // Unlike the general list, confirming the last item here finishes the screen.
        assertTrue(screen.isFinishing());
        controller.pause();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Leaving the screen shows the two-step popup after the same half-second delay.
        assertTrue(DualLeadPopup.getInstance(app).isShowing());
        // Every item is now recorded as done, so nothing is left unauthorized.
        assertEquals(0, PermissionsUtil.getUnauthorizedPermissions(app));
    }

    @Test
    public void listsFollowTheApiLevelAndTheMaker() {
        device("Google", 22);
        // On level 22 with this maker, only two items apply.
        assertEquals(Arrays.asList("通知使用权", "来电窗口显示"), titles(PermissionsUtil.getPermissionsData(app)));
        // Registering the app's CallService as a notification listener and granting
        // PROCESS_OUTGOING_CALLS satisfies both, so checkPermissions reports true.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/.service.CallService");
        shadowOf(app).grantPermissions("android.permission.PROCESS_OUTGOING_CALLS");
        assertTrue(PermissionsUtil.checkPermissions(app));
        // No repair prompt is shown.
        assertNull(repairDialog());

        device("Google", 27);
        // The call-log row is added from level 28, not 27.
        assertFalse(titles(PermissionsUtil.getPermissionsData(app)).contains("读取通话记录"));
        device("Google", 28);
        assertTrue(titles(PermissionsUtil.getPermissionsData(app)).contains("读取通话记录"));

        device("OPPO", 23);
        // From level 23, this maker no longer uses the support screen, so the unauthorized count
        // matches the general list's size.
        assertFalse(PermissionsUtil.isOPPOPermissionSupport(app));
        assertEquals(PermissionsUtil.getPermissionsData(app).size(), PermissionsUtil.getUnauthorizedPermissions(app));
        device("OPPO", 22);
        // At level 22, the count is the four support-screen items, none of which is stored yet in
        // this test.
        assertEquals(4, PermissionsUtil.getUnauthorizedPermissions(app));
    }

    @Test
    public void oppoGuideFollowsTheApiLevel() {
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity screen = controller.get();
        // The maker and level change after setup but before the tap, so the guide choice depends
        // on the build at tap time.
        device("OPPO", 35);
        rows(screen);
        tap(screen, "悬浮窗权限");
        // The settings page intent is consumed here so started() sees the guide launched by the
        // pause.
        shadowOf(screen).getNextStartedActivity();
        controller.pause();
        assertEquals(OppoLeadActivity.class.getName(), started(screen));

        PermissionsUtil.showPermissionGuide(screen);
        assertTrue(LeadPopup.getInstance(app).isShowing());
        assertFalse(DualLeadPopup.getInstance(app).isShowing());
        // At level 35, a single popup shows, with its finger hidden but still taking space and its
        // icon shown.
        assertEquals("the finger hides, the icon stays", Arrays.asList(View.INVISIBLE, View.VISIBLE),
                visibilities(LeadPopup.getInstance(app), "fingerView", "iconView"));
        LeadPopup.getInstance(app).dismiss();
        device("OPPO", 23);
        PermissionsUtil.showPermissionGuide(screen);
        assertTrue(DualLeadPopup.getInstance(app).isShowing());
        assertFalse(LeadPopup.getInstance(app).isShowing());
        // At level 23, the two-step popup shows, with the first finger removed from the layout and
        // the second finger and first icon visible.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE),
                visibilities(DualLeadPopup.getInstance(app), "finger1View", "finger2View", "icon1View"));

        // OPPO's own screen from M: the overlay page, then the guide once the screen gives way.
        ActivityController<OppoPermissionsSupportActivity> oppo = Robolectric.buildActivity(OppoPermissionsSupportActivity.class).setup();
        rows(oppo.get());
        tap(oppo.get(), "悬浮窗权限");
        // The support screen from level 23 opens the maker's float-window list for the overlay
        // item.
        assertEquals("com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity", started(oppo.get()));
        oppo.pause();
        assertEquals(LeadActivity.class.getName(), started(oppo.get()));
    }

    static List<Integer> visibilities(Object popup, String... views) {
        List<Integer> visibilities = new ArrayList<>();
        for (String view : views) {
            // Private fields are read by name through reflection, and the visibilities come back
            // in the order of the names.
            visibilities.add(ReflectionHelpers.<View>getField(popup, view).getVisibility());
        }
        return visibilities;
    }
}
