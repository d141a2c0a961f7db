/*
 * Base activity that subclasses extend for three shared behaviors: an optional transparent status
 * bar, Umeng analytics session calls, and a runtime permission helper. A subclass turns on the
 * status bar handling by overriding isImmersive, which onCreate reads. checkPermissions stores the
 * caller's callback and requests only the permissions not yet granted, using request code 1;
 * onRequestPermissionsResult then reports the outcome through that stored callback. Only one
 * request is tracked at a time, so a second checkPermissions call replaces the callback of the
 * first. createToolbarTitle adds a centered title view to a given Toolbar.
 */
package com.telsabex.callshow.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.telsabex.callshow.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 的基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 权限请求回调
     */
    private PermissionCallback permissionCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 检查是否是沉浸式，设置状态栏颜色
        if (isImmersive()) {
            // On API 19 and 20 the translucent flag lets the layout run under a system-tinted
            // status bar; below 19 nothing is changed.
            if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.flags |=
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                getWindow().setAttributes(layoutParams);
            } else if (Build.VERSION.SDK_INT >= 21) {
                // On API 21 and above the content is laid out behind the status bar, which is then
                // made fully transparent.
                int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(flag);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                // The action bar is hidden only on this branch; on API 19 and 20 it stays visible.
                if (getSupportActionBar() != null) getSupportActionBar().hide();
            }
        }
    }

    /**
     * 友盟统计功能
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume below; a subclass that overrides either method must
        // call super to keep the pair.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 检查权限是否打开
     */
    public void checkPermissions(Activity context, String[] permissions, PermissionCallback callBackRef) {
        List<String> permissionList = new ArrayList<>();
        // Stored before the null check, so a call with a null context still replaces any earlier
        // callback, yet nothing is ever reported to it.
        this.permissionCallback = callBackRef;

        if (context == null) {
            return;
        }

        // Only missing permissions are collected; asking for CAMERA and READ_CONTACTS while CAMERA
        // is already granted requests only READ_CONTACTS.
        for (String permission: permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        if(permissionList.isEmpty()) {
            // Runs synchronously, before checkPermissions returns; an empty permissions array also
            // ends here.
            permissionCallback.onAllGranted();
        } else {
            // The system delivers the answer to context's onRequestPermissionsResult with request
            // code 1.
            ActivityCompat.requestPermissions(context, permissionList.toArray(new String[permissionList.size()]), 1);
        }
    }

    /**
     * 回调返回结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results with any other request code are only forwarded to super.
        if (requestCode == 1) {
            List<String> deniedPermissions = new ArrayList<>();

            // When the request is cancelled the arrays are empty, and neither callback method is
            // called; nor is one when the activity was recreated and holds no callback.
            if (grantResults.length > 0 && permissionCallback != null) {
                // permissions and grantResults are parallel arrays, so index i in both refers to
                // the same permission.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }

                if (deniedPermissions.isEmpty()){
                    permissionCallback.onAllGranted();
                } else {
                    // Receives only the denied names, for example [READ_CONTACTS] when CAMERA was
                    // granted in the same request.
                    permissionCallback.onDenied(deniedPermissions);
                }
            }
        }
    }

    /**
     * 创建 Toolbar 中间标题
     */
    protected TextView createToolbarTitle(Toolbar toolbar, String content) {
        TextView title = new TextView(this);
        title.setTextColor(ContextCompat.getColor(this, R.color.black));
        title.setText(content);
        // Size is given in sp, so it scales with the user's font-size setting.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gravity on the Toolbar layout params centers the view within the toolbar; the setGravity
        // call above only centers the text inside the view.
        layoutParams.gravity = Gravity.CENTER;
        title.setLayoutParams(layoutParams);
        // Each call adds another view, so calling it twice on one toolbar leaves two titles.
        toolbar.addView(title);
        return title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 是否使用沉浸式状态栏
     */
    public boolean isImmersive() {
        // Returns false here, which leaves the window untouched; a subclass returns true to get
        // the status bar handling in onCreate.
        return false;
    }

    /**
     * 是否是根页面
     */
    protected boolean isRootPage() {
        return false;
    }

    /**
     * 权限回调接口
     */
    public interface PermissionCallback {

        /**
         * Called when every requested permission is granted, either at once from checkPermissions
         * or after the system dialog.
         */
        void onAllGranted();

        /**
         * Receives just the denied subset; it is not called when the request is cancelled and the
         * result arrays are empty.
         */
        void onDenied(List<String> permissions);
    }
}
