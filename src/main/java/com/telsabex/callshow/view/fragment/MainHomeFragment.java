/*
 * Registers with EventBus in onCreateView and unregisters in onDestroyView, so the two subscribers
 * run only while the view exists. onViewCreated builds the inner pager over the explore and
 * category fragments and forwards every scroll callback. FullVideoEvent hides the inner tab bar
 * during full-screen playback, and ShowAdEvent loads a slide splash ad into the container and skip
 * view found in onViewCreated.
 */
package com.telsabex.callshow.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseFragmentPagerAdapter;
import com.telsabex.callshow.event.FullVideoEvent;
import com.telsabex.callshow.event.ShowAdEvent;
import com.telsabex.callshow.event.TabChangeEvent;
import com.telsabex.callshow.util.AdLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home tab: the explore feed and the category page in an inner pager with a tab bar on top. Paging
 * is posted as a TabChangeEvent (page index, scroll offset), so the main tab bar fades in as the
 * feed fades out.
 */
public class MainHomeFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private BaseFragmentPagerAdapter adapter;
    private FrameLayout adContainer;
    private TextView skipView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so each view lifetime registers exactly
        // once.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_main_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.home_vp);
        tabLayout = view.findViewById(R.id.home_tab);
        adContainer = view.findViewById(R.id.ad_container);
        skipView = view.findViewById(R.id.skip_view);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new SubExploreFragment());
        fragments.add(new SubThemeCategoryFragment());
        // Titles are matched to fragments by index, so the two must keep the same length and
        // order.
        adapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), fragments,
                new String[]{"推荐", "分类"});
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Posted on every scroll frame, not just on page changes, so subscribers get a
                // continuous offset. position is the left-hand page and positionOffset runs from 0
                // up to just under 1.
                EventBus.getDefault().post(new TabChangeEvent(position, positionOffset));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The inner pages only know their place in the inner pager, so the outer visibility is
        // passed on to the current one; leaving the tab stops the feed.
        if (adapter != null) {
            if (!isVisibleToUser) {
                // releaseAllVideos is a static call, made before the current page is told it is
                // hidden.
                JZVideoPlayer.releaseAllVideos();
            }
            adapter.getItem(viewPager.getCurrentItem()).setUserVisibleHint(isVisibleToUser);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fullVideoChange(FullVideoEvent event) {
        // GONE rather than INVISIBLE, so the tab bar also gives up its layout space while the
        // video is full screen.
        tabLayout.setVisibility(event.isFull() ? View.GONE : View.VISIBLE);
    }

    /** The explore feed posts this every N settled swipes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showSlideAd(ShowAdEvent event) {
        // The tag "slide_chosen" selects this ad position's config; the ad is drawn into the
        // container and skip view looked up in onViewCreated.
        AdLoaderUtils.loadSlideSplashAd(getActivity(), adContainer, skipView, "slide_chosen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
