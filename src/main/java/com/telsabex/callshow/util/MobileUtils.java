/*
 * Opens the device vendor's autostart or permission screen for this app, chosen by the
 * manufacturer name. When the manufacturer is not listed, it opens the app's details page instead.
 * An optional second intent is stacked on top of that screen. If starting either screen throws,
 * the general system settings screen is opened instead.
 */
package com.telsabex.callshow.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class MobileUtils {

    private static final String TAG = "MobileUtils";

    public static String getMobileBrand() {
        // The name is lowercased, and every branch below compares it with a lowercased literal.
        return Build.MANUFACTURER.toLowerCase();
    }

    public static void jumpSafeActivity(Context context) {
        jumpSafeActivity(context, null);
    }

    public static void jumpSafeActivity(Context context, Intent callShowSettingsIntent) {
        Intent intent = new Intent();
        try {
            ComponentName componentName = null;
            // NEW_TASK lets a non-activity context start the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (getMobileBrand().equals("Xiaomi".toLowerCase())) { //小米
                componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (getMobileBrand().equals("Letv".toLowerCase())) { //乐视
                // The Letv branch sets only an action, leaving componentName null so the intent is
                // resolved by that action.
                intent.setAction("com.letv.android.permissionautoboot");
            } else if (getMobileBrand().equals("samsung".toLowerCase())) {//三星
                componentName = ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity");
            } else if (getMobileBrand().equals("HUAWEI".toLowerCase())) {//华为
                componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
            } else if (getMobileBrand().equals("vivo".toLowerCase())) {//VIVO
                componentName = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity");
            } else if (getMobileBrand().equals("Meizu".toLowerCase())) { //魅族
                componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");
            } else if (getMobileBrand().equals("OPPO".toLowerCase())) { //OPPO
                // OPPO on Android O or later goes to the app details page. Every lower version
                // uses the same ColorOS permission screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    componentName = ComponentName.unflattenFromString("com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity");
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    componentName = ComponentName.unflattenFromString("com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity");
                } else {
                    componentName = ComponentName.unflattenFromString("com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity");
                }
            } else if (getMobileBrand().equals("ulong".toLowerCase())) {//酷派
                componentName = ComponentName.unflattenFromString("com.yulong.android.coolsafe/.ui.activity.autorun.AutoRunListActivity");

            } else {
                Log.e(TAG, "APPLICATION_DETAILS_SETTINGS");
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));

            }
            // For the action-based branches, componentName is still null here, so clearing the
            // component keeps the action routing.
            intent.setComponent(componentName);
            if (null != callShowSettingsIntent) {
                // With startActivities, callShowSettingsIntent ends up on top and the vendor
                // screen sits beneath it. Pressing back therefore returns to the vendor screen.
                context.startActivities(new Intent[]{intent, callShowSettingsIntent});
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This is reached when the chosen screen cannot be started, for example when the
            // component does not exist on the device.
            intent = new Intent(Settings.ACTION_SETTINGS); //进入系统设置界面
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
