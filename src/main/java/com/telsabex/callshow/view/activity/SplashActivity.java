/*
 * Startup screen. It registers ad position keys, loads the ad config and resets three slide
 * counters to 1. On API 23 and above it first asks for missing permissions in a dialog; below that
 * it shows the splash ad straight away. When the ad is skipped or closed, MainActivity opens after
 * 2 ms; when it fails or onAdbEnabled fires, after 2 s. In each case this activity then finishes.
 */
package com.telsabex.callshow.view.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.demo.kuky.thirdadpart.AdCallback;
import com.demo.kuky.thirdadpart.AdConfigHelper;
import com.demo.kuky.thirdadpart.TencentAdLoader;
import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.PermissionItem;
import com.telsabex.callshow.dao.AppSettings;
import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.permission.PermissionRequestDialog;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {
    private FrameLayout adContainer;
    private TextView skipView;
    private View loadingView;

    /**
     * Handler() binds to the Looper of the thread that first loads this class, and the runnables
     * posted in launchMainDelayed run on that thread.
     */
    private static Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);




        adContainer = findViewById(R.id.ad_container);
        loadingView = findViewById(R.id.loading_ll);

        skipView = findViewById(R.id.skip_view);
        // The keys include splash_page, used by loadAd here, and main_tuia_interstitial, used by
        // MainActivity.
        AdConfigHelper.initPositions(this,
                "splash_page",
                "slide_chosen",
                "slide_preview",
                "slide_summary_preview",
                "set_call_show",
                "call_assistant",
                "call_assistant",
                "main_tuia_float",
                "main_tuia_interstitial"
                );
        AdConfigHelper.loadConfig(this);

        // The three slide counters are reset to 1 every time this screen is created.
        AppSettings.setSlideCount(this, 1);
        AppSettings.setPreSlideCount(this, 1);
        AppSettings.setHotSlideCount(this, 1);

        // Runtime permissions start at API 23. Below that, permissions are granted at install, so
        // the dialog is skipped.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions();
        } else {
            loadAd();
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        // Each PermissionItem pairs a label and a reason with the permissions it asks for. Only
        // groups that are not fully granted are added.
        ArrayList<PermissionItem> permissionItems = new ArrayList<>();
        // Phone state is asked for on every launch while it is not granted.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            PermissionItem item = new PermissionItem("设备信息", "判断设备信息，保障账号安全", permissions);
            permissionItems.add(item);
        }

        // The first-entry flag is cleared before the location check, so location is offered only
        // on the first launch, even if the user declines it then.
        if (PreferenceUtils.getBoolean(this, "first_in_splash_activity", true)) {
            PreferenceUtils.putBoolean(this, "first_in_splash_activity", false);

            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                PermissionItem item = new PermissionItem("位置", "向您推荐附近有趣的视频壁纸", permissions);
                permissionItems.add(item);
            }
        }

        // If either storage permission is missing, both are requested together.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            PermissionItem item = new PermissionItem("存储", "将视频动态壁纸保存到存储卡", permissions);
            permissionItems.add(item);
        }

        if (permissionItems.size() == 0) {
            loadAd();
        } else {
            PermissionRequestDialog requestDialog = PermissionRequestDialog.newInstance(permissionItems, false);
            // All three outcomes, all granted, denied, or dialog closed, go on to loadAd, so
            // refusing permissions never blocks startup.
            requestDialog.setCallback(new BaseActivity.PermissionCallback() {
                @Override
                public void onAllGranted() {
                    loadAd();
                }

                @Override
                public void onDenied(List<String> blockList) {
                    loadAd();
                }
            });
            requestDialog.setDismissCallback(new PermissionRequestDialog.DismissCallback() {
                @Override
                public void onClose() {
                    loadAd();
                }
            });
            requestDialog.show(getSupportFragmentManager(), "permission");
        }
    }

    @Override
    protected boolean isRootPage() {
        return true;
    }

    /**
     * Shows the splash ad for the splash_page key inside adContainer, with skipView as its skip
     * control.
     */
    private void loadAd() {
        TencentAdLoader.showSplashAd(this,
                adContainer, skipView, "splash_page", new AdCallback() {
                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdExposed() {
                        // Exposure only hides the loading view; leaving the screen waits for skip,
                        // close or error.
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdError() {
                        launchMainDelayed(2000);
                    }

                    @Override
                    public void onAdSkip() {
                        launchMainDelayed(2);
                    }

                    @Override
                    public void onAdClose() {
                        launchMainDelayed(2);
                    }

                    @Override
                    public void onAdbEnabled() {
                        launchMainDelayed(2000);
                    }
                });
    }

    /**
     * Opens MainActivity after delayMillis, for example 2000 ms, which is 2 s, and then finishes
     * so that Back does not return to the splash screen.
     */
    private void launchMainDelayed(long delayMillis) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, delayMillis);
    }
}
