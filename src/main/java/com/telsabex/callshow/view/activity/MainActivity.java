/*
 * Root screen: a two-page ViewPager holding the home and settings fragments, linked to a bottom
 * TabLayout with icon tabs. A tools button opens a share popup, and a login progress overlay can
 * be shown. It receives login-state and tab-fade events through EventBus and posts
 * DrawerCloseEvent and PermissionApplyEvent. onCreate also runs the permission check and loads an
 * interstitial ad; the first resume starts two services. onDestroy unregisters from EventBus and
 * destroys the ad.
 */
package com.telsabex.callshow.view.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.check.ox.sdk.LionTbScreen;
import com.demo.kuky.thirdadpart.AdCallback;
import com.demo.kuky.thirdadpart.AdManager;
import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.base.BaseFragmentPagerAdapter;
import com.telsabex.callshow.event.DrawerCloseEvent;
import com.telsabex.callshow.event.LoginStateEvent;
import com.telsabex.callshow.event.PermissionApplyEvent;
import com.telsabex.callshow.event.TabChangeEvent;
import com.telsabex.callshow.service.FileDownloadService;
import com.telsabex.callshow.service.NetworkStateDetectorService;
import com.telsabex.callshow.util.PermissionsUtil;
import com.telsabex.callshow.view.fragment.MainHomeFragment;
import com.telsabex.callshow.view.fragment.MainSettingFragment;
import com.telsabex.callshow.view.popup.VideoLinkSharePopup;
import com.telsabex.callshow.view.tiktok.TikTokLinkShareActivity;
import com.telsabex.callshow.view.videos.VideosActivity;
import com.telsabex.callshow.view.widget.SlideControlViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * Indexed by tab position in createTabView, so its order and length must match titles and
     * fragments: two entries each.
     */
    private static final int[] TAB_ICONS = {
            R.drawable.main_index_tab, R.drawable.main_setting_tab
    };
    private SlideControlViewPager viewPager;
    private TabLayout tabLayout;

    private ImageButton toolsButton;
    private FrameLayout loginProgressView;

    private LionTbScreen interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy. The @Subscribe methods
        // below belong to this instance.
        EventBus.getDefault().register(this);

        // The order of titles must match the fragments list below; the adapter receives both.
        String[] titles = new String[] {
                getString(R.string.home),
                getString(R.string.about)};

        List<Fragment> fragments = new ArrayList<>();

        fragments.add(new MainHomeFragment());
        fragments.add(new MainSettingFragment());

        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager = findViewById(R.id.main_vp);
        tabLayout = findViewById(R.id.main_tab);

        toolsButton = findViewById(R.id.tools);
        loginProgressView = findViewById(R.id.login_progress);

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // The offscreen limit equals the page count of 2, so both fragments stay alive when
        // switching tabs.
        viewPager.setOffscreenPageLimit(titles.length);
        for (int i = 0; i < titles.length; i++) {
            // getTabAt can return null, so a missing tab is skipped instead of crashing.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Tab 0 starts with the selected colour and the others with the unselected one,
                // matching the pager's initial page 0.
                tab.setCustomView(createTabView(i, titles[i],
                        i == 0 ? R.color.colorBottomTabSelected : R.color.colorBottomTabUnSelected,
                        i == 0 ? 0 : 4));
            }
        }

        bindTabListeners();

        // 权限申请
        PermissionsUtil.checkPermissions(this, new PermissionsUtil.DialogDismissListener() {
            @Override
            public void onDismiss() {
                PermissionsUtil.getPermissionsData(getApplicationContext()).size();
            }
        });

        // The key main_tuia_interstitial is one of the positions that SplashActivity registers.
        // The returned ad is kept so that onDestroy can destroy it.
        interstitialAd = AdManager.loadInterstitial(this, "main_tuia_interstitial", new AdCallback() {});
    }

    private void bindTabListeners() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getCustomView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        toolsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A DrawerCloseEvent is posted before the popup opens. The popup is anchored at
                // the bottom centre of the window, and its listener is set afterwards because
                // callbacks fire only when the user picks an option.
                EventBus.getDefault().post(new DrawerCloseEvent());
                VideoLinkSharePopup popup = new VideoLinkSharePopup(MainActivity.this);
                popup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                popup.setListener(new VideoLinkSharePopup.VideoShareListener() {
                    @Override
                    public void onLocalWallpaper() {
                        // 这里跳转到本地视频动态壁纸界面
                        Intent intent = new Intent(MainActivity.this, VideosActivity.class);
                        intent.putExtra("action", "wallpaper");
                        startActivity(intent);
                    }

                    @Override
                    public void onShareTikTok() {
                        Intent intent = new Intent(MainActivity.this, TikTokLinkShareActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onBackgroundClick() {
                        Intent intent = new Intent(MainActivity.this, VideosActivity.class);
                        // Both routes open VideosActivity; the action extra, share here or
                        // wallpaper above, is the only difference.
                        intent.putExtra("action", "share");
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Inflates custom_tab_item with tabLayout as parent but not attached. The text and indicator
     * are hidden, so only the icon from TAB_ICONS[position] shows, and position must be below 2.
     */
    private View createTabView(int position, String tabName, int color, int bottomMarin) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.custom_tab_item, tabLayout, false);
        TextView tabText = itemView.findViewById(R.id.tab_text);
        ImageView tabIcon = itemView.findViewById(R.id.iv_tab);
        tabText.setVisibility(View.GONE);
        tabIcon.setImageResource(TAB_ICONS[position]);
        View indicatorView = itemView.findViewById(R.id.tab_indicator_line);
        tabText.setText(tabName);
        tabText.setTextColor(getResources().getColor(color));

        indicatorView.setVisibility(View.GONE);
        return itemView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginStateChange(LoginStateEvent event) {
        // ThreadMode.MAIN delivers this event on the UI thread, so the overlay can be toggled
        // whichever thread posted it.
        loginProgressView.setVisibility(event.isLoginRunning() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tabAlphaChange(TabChangeEvent event) {
        // For tab 0 the bar follows the given alpha and is hidden below 0.1, so an alpha of 0.05
        // hides it and 0.5 shows it half faded. Any index of 1 or more restores full opacity, and
        // negative indexes change nothing.
        if (event.getTabIndex() == 0) {
            tabLayout.setAlpha(event.getAlpha());
            tabLayout.setVisibility(event.getAlpha() < 0.1f ? View.GONE : View.VISIBLE);
        } else if (event.getTabIndex() >= 1) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setAlpha(1);
        }
    }

    @Override
    protected boolean isRootPage() {
        return true;
    }

    /**
     * A per-instance flag: the services start only on the first onResume of this instance, and a
     * recreated activity starts them again.
     */
    boolean serviceStarted = false;
    @Override
    protected void onResume() {
        super.onResume();

        if (!serviceStarted) {
            serviceStarted = true;
            startService(new Intent(this, NetworkStateDetectorService.class));
            startService(new Intent(this, FileDownloadService.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1111 is forwarded, and only when no entry is denied. An empty
        // grantResults, which Android gives for an interrupted request, is not forwarded.
        if (requestCode == 1111 && grantResults.length > 0 && allGranted(grantResults)) {
            EventBus.getDefault().post(new PermissionApplyEvent(true, permissions));
        }
    }

    /**
     * Returns false on the first denied entry. An empty array returns true, which is why the
     * caller checks the length first.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result: grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }
}
