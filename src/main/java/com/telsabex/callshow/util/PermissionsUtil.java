/*
 * Builds lists of the call-display permissions and settings the app still lacks, and drives the
 * dialogs that send the user to fix them. getUnauthorizedPermissions picks one of two list
 * builders: the brand-specific one for pre-M devices matching isOPPO, or the general one
 * otherwise. checkPermissions uses that count to decide whether to show its repair dialog.
 * checkOverlayPermission separately guards the draw-over-apps grant, and showPermissionGuide
 * configures the lead popups. Both dialog methods return false as soon as the dialog is shown, so
 * callers learn the user's choice only through DialogDismissListener or a later recheck.
 */
package com.telsabex.callshow.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.telsabex.callshow.R;
import com.telsabex.callshow.bean.PermissionItemInfo;
import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.view.fragment.DualLeadPopup;
import com.telsabex.callshow.view.fragment.LeadPopup;
import com.telsabex.callshow.view.permissions.LeadActivity;
import com.telsabex.callshow.view.permissions.OppoPermissionsSupportActivity;
import com.telsabex.callshow.view.permissions.PermissionsActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {
    /**
     * Same as the two-argument form with no listener, so nothing is notified when the dialog
     * closes.
     */
    public static boolean checkPermissions(Context context) {
        return checkPermissions(context, null);
    }

    /**
     * Returns true without any UI when nothing is missing. Otherwise it shows a dialog that back
     * and outside touches cannot dismiss, so the user must press one of the two buttons, and it
     * returns false right away while the dialog is still open.
     */
    public static boolean checkPermissions(final Context context, final DialogDismissListener listener) {
        if (PermissionsUtil.getUnauthorizedPermissions(context) > 0) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.repair_dialog_title)
                    .setMessage(R.string.repair_dialog_message)
                    .setPositiveButton(R.string.repair_dialog_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Uses the same test as getUnauthorizedPermissions, so the screen
                            // opened belongs to the same list builder that produced the count.
                            if (isOPPOPermissionSupport(context)) {
                                context.startActivity(new Intent(context, OppoPermissionsSupportActivity.class));
                            } else {
                                context.startActivity(new Intent(context, PermissionsActivity.class));
                            }
                            // Both buttons notify the listener after dismissing; the listener is
                            // never called when checkPermissions returned true.
                            if (null != listener) {
                                listener.onDismiss();
                            }
                        }
                    })
                    .setNegativeButton(R.string.repair_dialog_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss(); // 暂不修复
                            if (null != listener) {
                                listener.onDismiss();
                            }
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return false;
        }
        return true;
    }

    public static boolean checkOverlayPermission(final Context context) {
        // Three cases: below API 23 on a device matching isOPPO, the brand-specific float window
        // check decides; from API 23 on, Settings.canDrawOverlays decides; below 23 on other
        // brands the grant is assumed and true is returned without a dialog.
        if (Build.VERSION.SDK_INT < 23 && isOPPO(context) && !OppoUtils.checkFloatWindowPermission(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.overlay_dialog_title)
                    .setMessage(R.string.overlay_dialog_message)
                    .setPositiveButton(R.string.overlay_dialog_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Asks the brand helper to open its own permission screen, then starts
                            // LeadActivity; FLAG_ACTIVITY_NEW_TASK lets that start succeed when
                            // context is not an Activity.
                            OppoUtils.applyOppoPermission(context);
                            Intent intent = new Intent(context, LeadActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.overlay_dialog_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss(); // 暂不修复
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return false;
        } else if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(context)) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.overlay_dialog_title)
                        .setMessage(R.string.overlay_dialog_message)
                        .setPositiveButton(R.string.overlay_dialog_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent leadIntent = new Intent(context, LeadActivity.class);
                                // The settings intent carries this app's package URI, so the
                                // overlay screen opens for this app rather than the full app list.
                                Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                                // startActivities treats the array as a back stack, so
                                // LeadActivity lands on top of the settings page and the user
                                // returns to the settings screen when leaving it.
                                context.startActivities(new Intent[]{permissionIntent, leadIntent});
                            }
                        })
                        .setNegativeButton(R.string.overlay_dialog_negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss(); // 暂不修复
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return false;
            }
            return true;
        }
        return true;
    }

    public static boolean isOPPOPermissionSupport(Context context) {
        // Matches only when getMobileBrand returns the lowercase brand string and the device is
        // below API 23.
        return TextUtils.equals("OPPO".toLowerCase(), MobileUtils.getMobileBrand()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isOPPO(Context context) {
        return TextUtils.equals("OPPO".toLowerCase(), MobileUtils.getMobileBrand());
    }

    /**
     * Returns how many items the list builder for this device currently produces; 0 means
     * checkPermissions shows no dialog.
     */
    public static int getUnauthorizedPermissions(Context context) {
        if (isOPPOPermissionSupport(context)) {
            return getOppoPermissionSupportData(context).size();
        } else {
            return getPermissionsData(context).size();
        }
    }

    /**
     * Only the overlay entry is checked against the system. The other four depend on preference
     * flags that default to false, so each stays listed until code elsewhere stores true under its
     * key. Any exception stops the checks but keeps the entries already added, giving between zero
     * and five items.
     */
    public static List<PermissionItemInfo> getOppoPermissionSupportData(Context context) {
        List<PermissionItemInfo> list = new ArrayList<>();
        try {
            if (!OppoUtils.checkFloatWindowPermission(context)) {
                PermissionItemInfo info = new PermissionItemInfo(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, context.getString(R.string.permission_manage_overlay), false);
                info.setResId(R.drawable.ic_permission_call_phone);
                list.add(info);
            }
            // The key application_details_settings is shared with getPermissionsData, so one
            // stored flag clears that item from both lists.
            boolean isDetailsSetted = PreferenceUtils.getBoolean(context, "application_details_settings", false);
            if (!isDetailsSetted) {
                PermissionItemInfo info = new PermissionItemInfo("APPLICATION_DETAILS_SETTINGS", context.getString(R.string.permission_application_details_settings), false);
                info.setResId(R.drawable.ic_permission_read_contacts);
                list.add(info);
            }
            boolean isContactsSetted = PreferenceUtils.getBoolean(context, "oppo_permission_contacts", false);
            if (!isContactsSetted) {
                PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.READ_CONTACTS, context.getString(R.string.permission_read_contacts), false);
                info.setResId(R.drawable.ic_permission_constacts);
                list.add(info);
            }
            boolean isCallphoneSetted = PreferenceUtils.getBoolean(context, "oppo_permission_call_phone", false);
            if (!isCallphoneSetted) {
                PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.CALL_PHONE, context.getString(R.string.permission_call_phone), false);
                info.setResId(R.drawable.ic_permission_per_phone);
                list.add(info);
            }
            boolean isStorageSetted = PreferenceUtils.getBoolean(context, "oppo_permission_storage", false);
            if (!isStorageSetted) {
                PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_write_external_storage), false);
                info.setResId(R.drawable.ic_permission_sdcart);
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Every item checks the live state. Overlay and everything inside the API 23 block apply only
     * from that level, call log only from API 28, and the notification listener from API 18, while
     * the outgoing-calls check runs on any level. At most nine items result, and an exception
     * keeps the ones already added. For example, on API 24 with every grant missing and the
     * details flag unset, eight items come back: all but call log.
     */
    public static List<PermissionItemInfo> getPermissionsData(Context context) {
        List<PermissionItemInfo> list = new ArrayList<>();
        try {
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
                PermissionItemInfo info = new PermissionItemInfo(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, context.getString(R.string.permission_manage_overlay), false);
                info.setResId(R.drawable.ic_permission_call_phone);
                list.add(info);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.READ_CALL_LOG, context.getString(R.string.permission_call_log), false);
                info.setResId(R.drawable.ic_permission_call_log);
                list.add(info);
            }
            // The listener lookup runs on every level, but it only adds an item from
            // JELLY_BEAN_MR2 (API 18) on.
            boolean isNotificationListen = isNotificationListenersEnabled(context);
            if (!isNotificationListen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                PermissionItemInfo info = new PermissionItemInfo(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, context.getString(R.string.permission_notification), false);
                info.setResId(R.drawable.ic_permission_listener);
                list.add(info);
            }
            // PROCESS_OUTGOING_CALLS is checked at every API level, unlike the runtime permissions
            // grouped in the block below.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {
                PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.PROCESS_OUTGOING_CALLS, context.getString(R.string.permission_call_window_default), false);
                info.setResId(R.drawable.ic_permission_call_window);
                list.add(info);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_write_external_storage), false);
                    info.setResId(R.drawable.ic_permission_sdcart);
                    list.add(info);
                }
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.CALL_PHONE, context.getString(R.string.permission_call_phone), false);
                    info.setResId(R.drawable.ic_permission_per_phone);
                    list.add(info);
                }
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.READ_CONTACTS, context.getString(R.string.permission_read_contacts), false);
                    info.setResId(R.drawable.ic_permission_read_contacts);
                    list.add(info);
                }
                // Write-settings access is a special grant not covered by checkSelfPermission, so
                // it is tested with Settings.System.canWrite and reported under the
                // ACTION_MANAGE_WRITE_SETTINGS action.
                if (!Settings.System.canWrite(context)) {
                    PermissionItemInfo info = new PermissionItemInfo(Settings.ACTION_MANAGE_WRITE_SETTINGS, context.getString(R.string.permission_set_ringtone), false);
                    info.setResId(R.drawable.ic_permission_ringtone);
                    list.add(info);
                }
                boolean isDetailsSetted = PreferenceUtils.getBoolean(context, "application_details_settings", false);
                if (!isDetailsSetted) {
                    // This entry uses the plain string APPLICATION_DETAILS_SETTINGS as its id and
                    // is cleared only by the stored preference flag.
                    PermissionItemInfo info = new PermissionItemInfo("APPLICATION_DETAILS_SETTINGS", context.getString(R.string.permission_application_details_settings), false);
                    info.setResId(R.drawable.ic_permission_contact);
                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the secure setting enabled_notification_listeners, a colon-separated list of flattened
     * component names, and returns true if any entry belongs to this package. An empty or missing
     * value gives false, and entries that fail to parse are skipped.
     */
    public static boolean isNotificationListenersEnabled(Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * On OPPO this only configures the popups for the API level and never falls back to
     * show(), even if that setup throws. Other brands get the default popup.
     */
    public static void showPermissionGuide(Context context) {
        boolean isGuiderPromptDisplay = false;
        try {
            String brand = MobileUtils.getMobileBrand();
            // The brand string is compared with the lowercased literal. If reading the brand
            // throws, the flag is still false and the finally block shows the default popup.
            if (brand.equals("OPPO".toLowerCase())) {
                // 进入 OPPO 引导后即视为已显示，显示过程中出错也不再显示默认引导
                isGuiderPromptDisplay = true;
                // API 26 and up configures the single LeadPopup with the finger hidden. Lower
                // levels configure DualLeadPopup with two icons and the same two text pairs,
                // showing both fingers on API 24 and 25 and only the second finger on API 23 and
                // below.
                if (Build.VERSION.SDK_INT >= 26) {
                    LeadPopup.getInstance(context)
                            .setContent("允许自动启动", "允许自动启动", 0);
                    LeadPopup.getInstance(context).setFingerVisibility(View.INVISIBLE);
                } else if (Build.VERSION.SDK_INT >= 24) {
                    DualLeadPopup.getInstance(context).setIcons(R.drawable.ic_oppo_self_starting, R.drawable.icon);
                    DualLeadPopup.getInstance(context).setFingerVisibility(View.VISIBLE, View.VISIBLE);
                    DualLeadPopup.getInstance(context).setContent("自启动管理",
                            context.getResources().getString(R.string.app_name), "自启动管理",
                            context.getResources().getString(R.string.app_name));

                } else if (Build.VERSION.SDK_INT == 23) {
                    DualLeadPopup.getInstance(context).setIcons(R.drawable.ic_oppo_self_starting, R.drawable.icon);
                    DualLeadPopup.getInstance(context).setFingerVisibility(View.GONE, View.VISIBLE);
                    DualLeadPopup.getInstance(context).setContent("自启动管理",
                            context.getResources().getString(R.string.app_name), "自启动管理",
                            context.getResources().getString(R.string.app_name));
                } else {
                    DualLeadPopup.getInstance(context).setIcons(R.drawable.ic_oppo_self_starting, R.drawable.icon);
                    DualLeadPopup.getInstance(context).setFingerVisibility(View.GONE, View.VISIBLE);
                    DualLeadPopup.getInstance(context).setContent("自启动管理",
                            context.getResources().getString(R.string.app_name), "自启动管理",
                            context.getResources().getString(R.string.app_name));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs whether or not setup threw, so the default LeadPopup is shown for every brand
            // other than the matched one.
            if (!isGuiderPromptDisplay) {
                LeadPopup.getInstance(context).show();
            }
        }

    }

    /**
     * Callback run after either repair dialog button closes the dialog in checkPermissions;
     * checkOverlayPermission takes no listener.
     */
    public interface DialogDismissListener {
        void onDismiss();
    }

}
