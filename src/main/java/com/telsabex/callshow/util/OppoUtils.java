/*
 * Checks and requests the permission to draw overlay windows. checkFloatWindowPermission picks its
 * check by API level. applyOppoPermission opens a vendor float-window list, passing the package
 * name as an extra, and falls back to the standard app-details settings page.
 */
package com.telsabex.callshow.util;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * OPPO 悬浮窗权限
 */
public class OppoUtils {

    /**
     * API 23 起用 Settings.canDrawOverlays，19 到 22 查 AppOps 的 OP_SYSTEM_ALERT_WINDOW (24)。
     */
    public static boolean checkFloatWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // checkOp is called by reflection with the op number, the calling uid and the
                // package name; any reflection or invocation failure yields false.
                return AppOpsManager.MODE_ALLOWED == (int) method.invoke(manager, 24, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // Below API 19 no check is made, and the permission is assumed.
        return true;
    }

    /**
     * 打开 OPPO 安全中心的悬浮窗管理页，打不开时转到本应用的详情页。
     */
    public static void applyOppoPermission(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", context.getPackageName());
        intent.setComponent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        // startActivity throws when the named component is not installed, which sends control to
        // the details page instead.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            details.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }
}
