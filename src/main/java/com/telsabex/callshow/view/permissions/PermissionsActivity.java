/*
 * Lists the permission items that PermissionsUtil.getPermissionsData reports as still needed and
 * guides the user through each one, closing once the list is empty. A tap is routed by the item's
 * permission string to one of three paths: a runtime permission request, a system settings screen
 * for this package, or the app details jump plus a confirmation dialog. Granted results and a
 * confirmed dialog remove the matching rows, while onResume reloads the whole list so rows granted
 * elsewhere disappear. Flags set during a tap are read in onPause to start a lead activity or a
 * delayed permission guide.
 */
package com.telsabex.callshow.view.permissions;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.PermissionItemInfo;
import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.util.MobileUtils;
import com.telsabex.callshow.util.PermissionsUtil;
import com.telsabex.callshow.view.adapter.PermissionRvAdapter;
import com.telsabex.callshow.view.fragment.LeadPopup;

import java.util.ArrayList;
import java.util.List;

/**
 *权限设置
 */
public class PermissionsActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    ImageView backImage;
    RecyclerView settingRecyclerView;
    PermissionRvAdapter permissionAdapter;
    /**
     * The adapter is given this same list object, so reloads and removals change it in place.
     */
    private List<PermissionItemInfo> permissionList;

    /**
     * Set in onItemClick; onPause consumes it and starts OppoLeadActivity when
     * PermissionsUtil.isOPPO returns true, otherwise LeadActivity, in a new task.
     */
    private boolean leadOnPause = false;
    /**
     * Set for the notification listener row; onPause starts plain LeadActivity for it, on OPPO
     * devices too.
     */
    private boolean notificationLeadPending = false;
    /**
     * Set for the app details row; onPause consumes it to post the permission guide 500 ms later.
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
      // The local list shadows the field and is copied into it. When the first load was empty, no
      // adapter exists, the field stays empty and the activity finishes.
      List<PermissionItemInfo> permissionList =PermissionsUtil.getPermissionsData(getApplicationContext());
        if (permissionAdapter != null) {
            this.permissionList.clear();
            this.permissionList.addAll(permissionList);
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
        // Each flag is cleared before it is acted on, so one tap triggers at most one launch of
        // each kind.
        if(leadOnPause){
            leadOnPause = false;
            Intent intent = new Intent(this,PermissionsUtil.isOPPO(this)? OppoLeadActivity.class: LeadActivity.class);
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
            // Posted 500 ms later on this thread's looper, so it runs after the pause has
            // completed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionsUtil.showPermissionGuide(PermissionsActivity.this);
                }
            },500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initRecyclerView() {

        permissionList = PermissionsUtil.getPermissionsData(getApplicationContext());
        // With no items, permissionAdapter stays null, and the null checks in onResume and
        // removeGrantedPermission skip the refresh.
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

        // The dialog cannot be cancelled; only the positive button stores the preference and
        // removes the app details row.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.while_dialog_title)
                .setMessage(R.string.while_dialog_message)
                .setPositiveButton(R.string.while_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferenceUtils.putBoolean(PermissionsActivity.this, "application_details_settings",true);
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
     * The header holds the remaining item count. onResume and each removal swap in a fresh header.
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
        // Only the first entry decides. For the CALL_PHONE request, a granted CALL_PHONE removes
        // that row even if READ_PHONE_STATE is refused. The request code is not checked.
        if(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            removeGrantedPermission(permissions[0]);
        }else if(grantResults.length != 0){
            int isPermiss = grantResults[0];
        }
    }

    private void removeGrantedPermission(String permission){
        // Removing from the live list while iterating over a copy avoids a
        // ConcurrentModificationException; every row whose permission matches is removed.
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
        // Without overlay permission, both the app details row and the write-settings row only arm
        // the lead for onPause and return. Their own branches below therefore run only once
        // overlay access is granted.
        if (permissionList.get(position).getPermission().equals("APPLICATION_DETAILS_SETTINGS") || permissionList.get(position).getPermission().equals(Settings.ACTION_MANAGE_WRITE_SETTINGS)) {
            if (!PermissionsUtil.checkOverlayPermission(this)) {
                leadOnPause = true;
                return;
            }
        }
        if (permissionList.get(position).getPermission().equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            leadOnPause = true;
            // The overlay screen is opened for this package through a package: URI, and the lead
            // follows in onPause.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        } else if (permissionList.get(position).getPermission().equals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) {
            notificationLeadPending = true;
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } else if (permissionList.get(position).getPermission().equals(Manifest.permission.CALL_PHONE)) {
            // If the permission is already granted nothing is requested, and the row stays until
            // onResume reloads the list.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Phone state is requested together with the call permission, and from API 26 (O)
                // answering calls as well; every request in this method uses request code 100.
                ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS} : new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, 100);
            }
        } else if (TextUtils.equals("APPLICATION_DETAILS_SETTINGS", permissionList.get(position).getPermission())) {
            // guideOnPause is set before MobileUtils.jumpSafeActivity runs, so the next pause
            // shows the guide.
            guideOnPause = true;
            MobileUtils.jumpSafeActivity(this);
            showSettingDialog(PermissionsActivity.this);
        } else if (TextUtils.equals(Manifest.permission.READ_CONTACTS, permissionList.get(position).getPermission())) {
            if (ContextCompat.checkSelfPermission(this, permissionList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permissionList.get(position).getPermission()}, 100);
            }
        } else if (TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionList.get(position).getPermission())) {
            if (ContextCompat.checkSelfPermission(this, permissionList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permissionList.get(position).getPermission()}, 100);
            }
        } else if (TextUtils.equals(Settings.ACTION_MANAGE_WRITE_SETTINGS, permissionList.get(position).getPermission())) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // After the write-settings screen is started, LeadPopup gets the same tip text for
            // both content arguments, with its finger hidden.
            LeadPopup leadPopup = LeadPopup.getInstance(this);
            leadPopup.setFingerVisibility(View.GONE);
            String tip = getResources().getString(R.string.permission_system_setting);
            leadPopup.setContent(tip, tip, 0);

        } else {
            // Any other row's permission string is treated as a runtime permission and is
            // requested only when it is not yet granted.
            if (ContextCompat.checkSelfPermission(this, permissionList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permissionList.get(position).getPermission()}, 100);
            }
        }
    }
}
