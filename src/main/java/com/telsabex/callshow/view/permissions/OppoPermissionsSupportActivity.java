/*
 * Lists the permission items that PermissionsUtil reports as still needed on OPPO devices and
 * walks the user through each one, closing itself once the list is empty. A tap on a row is routed
 * by the item's permission string. Some rows open a system screen or a dialog, while others probe
 * whether access already works by reading the device id or the contact groups, or by writing a
 * temporary file; on success they store a preference flag and drop the row. Flags set during a tap
 * are read in onPause to start LeadActivity or a delayed permission guide. onResume reloads the
 * list so rows granted in the meantime disappear.
 */
package com.telsabex.callshow.view.permissions;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.PermissionItemInfo;
import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.util.ContactsUtil;
import com.telsabex.callshow.util.MobileUtils;
import com.telsabex.callshow.util.OppoUtils;
import com.telsabex.callshow.util.PermissionsUtil;
import com.telsabex.callshow.view.adapter.PermissionRvAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *OPPO权限设置
 */
public class OppoPermissionsSupportActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    ImageView backImage;
    RecyclerView settingRecyclerView;
    PermissionRvAdapter permissionAdapter;
    /**
     * The adapter is given this same list object, so onResume and removeGrantedPermission edit it
     * in place instead of replacing it.
     */
    private List<PermissionItemInfo> permissionList;

    /**
     * Set in onItemClick when a tap should show the lead; onPause consumes it and starts
     * LeadActivity in a new task.
     */
    private boolean leadOnPause = false;
    /**
     * Set for the notification listener row; onPause starts LeadActivity for it at any SDK level.
     */
    private boolean notificationLeadPending = false;
    /**
     * Set for the app details row; onPause consumes it to show the permission guide after a delay.
     */
    private boolean guideOnPause = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        backImage = findViewById(R.id.iv_back);
        settingRecyclerView = findViewById(R.id.setting_rv);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The local list shadows the field, and its contents are copied into the field below. If
        // the first load was empty, no adapter exists, the field stays empty and the activity
        // finishes.
        List<PermissionItemInfo> permissionList =PermissionsUtil.getOppoPermissionSupportData(getApplicationContext());
        if (permissionAdapter != null) {
            this.permissionList.clear();
            this.permissionList.addAll(permissionList);
            // Replaces the header so its count matches the reloaded list.
            permissionAdapter.setHeaderView(createHeaderView(permissionList.size()));
            permissionAdapter.notifyDataSetChanged();
        }
        if(this.permissionList.size()<=0){
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Here the lead flag is only acted on from SDK 20. Below that it stays set.
        if(leadOnPause && Build.VERSION.SDK_INT > 19){
            leadOnPause = false;
            Intent intent = new Intent(this, LeadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        if(notificationLeadPending){
            notificationLeadPending = false;
            Intent intent = new Intent(this, LeadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        if (guideOnPause){
            guideOnPause = false;
            // The guide is posted to run 500 ms later on this thread's looper, after the pause has
            // completed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionsUtil.showPermissionGuide(OppoPermissionsSupportActivity.this);
                }
            },500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initRecyclerView() {

        permissionList = PermissionsUtil.getOppoPermissionSupportData(getApplicationContext());
        // With no items nothing is set up and permissionAdapter stays null, which onResume and
        // removeGrantedPermission check for.
        if(permissionList.size()>0){
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            settingRecyclerView.setLayoutManager(manager);
            permissionAdapter = new PermissionRvAdapter(R.layout.item_rv_permission, permissionList);
            permissionAdapter.addHeaderView(createHeaderView(permissionList.size()));
            permissionAdapter.setOnItemClickListener(this);
            settingRecyclerView.setAdapter(permissionAdapter);
        }

    }



    private void showSettingDialog(Context context){

        // The dialog cannot be cancelled, so the user must choose a button; only the positive one
        // stores the preference and removes the app details row.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.while_dialog_title)
                .setMessage(R.string.while_dialog_message)
                .setPositiveButton(R.string.while_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferenceUtils.putBoolean(OppoPermissionsSupportActivity.this, "application_details_settings",true);
                        removeGrantedPermission("APPLICATION_DETAILS_SETTINGS");
                    }
                })
                .setNegativeButton(R.string.while_dialog_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create();
        alertDialog.show();
    }

    /**
     * The header shows how many items are left. onResume and each removal replace it with a fresh count.
     */
    private View createHeaderView(int size){
        View view = getLayoutInflater().inflate(R.layout.permissions_header,null,false);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(size+"");
        return  view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry of the result decides whether a row is removed, and the request
        // code is not checked.
        if(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            removeGrantedPermission(permissions[0]);
        }else if(grantResults.length != 0){
            int isPermiss = grantResults[0];
        }
    }

    private void removeGrantedPermission(String permission){
        // Iterating over a copy lets items be removed from the live list without a
        // ConcurrentModificationException; every item whose permission matches is removed, so
        // duplicates all go.
        List<PermissionItemInfo> permissionCopyList = new ArrayList<>(permissionList);
        for (PermissionItemInfo item:
                permissionCopyList) {
            if(TextUtils.equals(item.getPermission(),permission)){
                permissionList.remove(item);
            }
        }
        if(permissionAdapter != null){
            permissionAdapter.setHeaderView(createHeaderView(permissionList.size()));
            permissionAdapter.notifyDataSetChanged();
        }
        // Removing the last row closes the activity.
        if(permissionList.size()<=0){
            finish();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A position past the last list index removes only rows whose permission is empty, then
        // refreshes the header and finishes if nothing is left.
        if(position > permissionList.size()-1){
            removeGrantedPermission("");
            return;
        }
        // While overlay permission is missing, the app details row only arms the lead for onPause
        // and returns, so the app details branch below runs only once overlay access is granted.
        if(permissionList.get(position).getPermission().equals("APPLICATION_DETAILS_SETTINGS")){
            if (!PermissionsUtil.checkOverlayPermission(this)){
                leadOnPause = true;
                return;
            }
        }
        if(permissionList.get(position).getPermission().equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)){
            OppoUtils.applyOppoPermission(this);
            // On API 23 and up the lead waits for onPause; on API 20 to 22 LeadActivity is started
            // at once instead.
            if(android.os.Build.VERSION.SDK_INT >= 23){
                leadOnPause = true;
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                leadOnPause = false;
                Intent intent = new Intent(this, LeadActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else{
                leadOnPause = true;
            }
        }else if(permissionList.get(position).getPermission().equals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)){
            notificationLeadPending = true;
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));

        }else if(permissionList.get(position).getPermission().equals(Manifest.permission.CALL_PHONE)){
            // A readable, non-empty device id is taken as proof that the phone permission works; a
            // thrown exception or a null manager leaves the row in place.
            String deviceId = null;
            try {
                TelephonyManager phoneMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                if (phoneMgr != null) {
                    deviceId = phoneMgr.getDeviceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(deviceId)) {
                PreferenceUtils.putBoolean(this, "oppo_permission_call_phone", true);
                removeGrantedPermission(Manifest.permission.CALL_PHONE);
            }
        }else if (TextUtils.equals("APPLICATION_DETAILS_SETTINGS", permissionList.get(position).getPermission())) {
            // The settings jump comes first, then guideOnPause arms the guide for the next pause,
            // and the dialog waits on this activity for the user to confirm.
            MobileUtils.jumpSafeActivity(this);
            guideOnPause = true;
            showSettingDialog(OppoPermissionsSupportActivity.this);
        }else if(TextUtils.equals(Manifest.permission.READ_CONTACTS,permissionList.get(position).getPermission())){
            // A non-null contact group list counts as contacts access, so the flag is stored and
            // the row removed.
            if (ContactsUtil.getContactGroupList(this) != null) {
                PreferenceUtils.putBoolean(OppoPermissionsSupportActivity.this, "oppo_permission_contacts", true);
                removeGrantedPermission(Manifest.permission.READ_CONTACTS);
            }
        } else if(TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE,permissionList.get(position).getPermission()))
        {
            // The item is recorded and removed once a new file can be written and deleted there;
            // without storage access this throws, and the item silently stays.
            try {
                File file = File.createTempFile("callshow", ".jpg", Environment.getExternalStorageDirectory());
                // If the temporary file cannot be deleted, the row stays and nothing is stored.
                if (!file.delete()) return;

                PreferenceUtils.putBoolean(OppoPermissionsSupportActivity.this, "oppo_permission_storage", true);
                removeGrantedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }catch (Exception e)
            {
            }
        }
    }
}
