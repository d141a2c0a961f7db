/*
 * Builds a six-row settings list with a pager of two user lists beneath it; the first three rows
 * mirror boolean preferences and the last three are actions. Row position is the only link between
 * a row and its behaviour: positions 0–2 index KEYS and DEFAULTS, 3 runs the permission check, and
 * 4 and 5 open a document in NetLoadDialogActivity. Adding or moving a row therefore means
 * updating the list, the arrays and onSettingClick together.
 */
package com.telsabex.callshow.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseFragmentPagerAdapter;
import com.telsabex.callshow.bean.SettingInfo;
import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.util.PermissionsUtil;
import com.telsabex.callshow.view.activity.NetLoadDialogActivity;
import com.telsabex.callshow.view.adapter.SettingRvAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * About tab: switches for the call show, the LED flash and the missed-call assistant (the keys
 * CallService and CallShowWindow read, with their defaults), permission repair, the policy pages,
 * and below them the favourite and parsed-video lists.
 */
public class MainSettingFragment extends Fragment {

    /**
     * Preference key and default of the switch rows, which come first in the list.
     */
    private static final String[] KEYS = {"menu_color_phone_enable", "menu_led_flash", "call_assistant"};
    /**
     * Parallel to KEYS by index: the call show and the assistant default to on, and the flash
     * defaults to off.
     */
    private static final boolean[] DEFAULTS = {true, false, true};

    /**
     * The page opened by the row at position 4; position 5 gets the constant below.
     */
    private static final String POLICY_URL = "http://files.example/%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.txt";
    private static final String AGREEMENT_URL = "http://files.example/\u4e3b\u9898\u58c1\u7eb8\u7528\u6237\u534f\u8bae.txt";

    private SettingRvAdapter adapter;
    /**
     * Kept as a field because the click handler reads the SettingInfo at the tapped position to
     * flip its choice.
     */
    private List<SettingInfo> settings = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView settingList = view.findViewById(R.id.setting_list);
        ViewPager viewPager = view.findViewById(R.id.user_vp);
        TabLayout tabLayout = view.findViewById(R.id.user_tab);

        // Cleared first because onViewCreated runs again whenever the view is recreated, while the
        // fragment instance and this list survive.
        settings.clear();
        // The switch rows read their state from preferences each time the view is built, so a
        // change made elsewhere shows on the next build.
        settings.add(new SettingInfo(R.string.setting_call_show, R.string.setting_call_show_content,
                isOn(0), true, 0));
        settings.add(new SettingInfo(R.string.setting_led_flash, R.string.setting_led_flash_content,
                isOn(1), true, 0));
        settings.add(new SettingInfo(R.string.setting_call_assistant, R.string.setting_call_assistant_content,
                isOn(2), true, 0));
        settings.add(new SettingInfo(R.string.setting_permission_repair, R.string.setting_permission_repair_content, false));
        settings.add(new SettingInfo(R.string.setting_privacy_policy, R.string.setting_privacy_policy_content, false));
        settings.add(new SettingInfo(R.string.setting_user_agreement, R.string.setting_user_agreement_content, false));

        adapter = new SettingRvAdapter(R.layout.item_setting, settings);
        settingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        settingList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                onSettingClick(position);
            }
        });

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new SubUserFavouriteFragment());
        fragments.add(new SubUserAnalysisVideosFragment());
        viewPager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), fragments,
                new String[]{getString(R.string.setting_tab_favourite), getString(R.string.setting_tab_analysis)}));
        tabLayout.setupWithViewPager(viewPager);
    }

    private boolean isOn(int position) {
        return PreferenceUtils.getBoolean(getActivity(), KEYS[position], DEFAULTS[position]);
    }

    private void onSettingClick(int position) {
        // A position below KEYS.length is a switch row. The preference is written from the flipped
        // SettingInfo, so the row and the stored value stay equal; for example, tapping row 1
        // while the flash is off stores true under the flash key.
        if (position < KEYS.length) {
            SettingInfo info = settings.get(position);
            info.setChoice(!info.isChoice());
            PreferenceUtils.putBoolean(getActivity(), KEYS[position], info.isChoice());
            adapter.notifyItemChanged(position);
        } else if (position == 3) {
            // Shows the repair dialog when something is missing; otherwise says all is granted.
            if (PermissionsUtil.checkPermissions(getActivity())) {
                Toast.makeText(getActivity(), R.string.setting_permission_all_granted, Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent = new Intent(getActivity(), NetLoadDialogActivity.class);
            // Any position above 3 opens a page. Only 4 gets the policy page, so every other value
            // falls through to the agreement.
            intent.putExtra("com.telsabex.callshow.content_url", position == 4 ? POLICY_URL : AGREEMENT_URL);
            startActivity(intent);
        }
    }
}
