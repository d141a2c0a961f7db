/*
 * Pager adapter that serves fragments from a caller-supplied list, with optional tab titles taken
 * from a parallel array. The list is kept by reference, so its current size gives the page count.
 */
package com.telsabex.callshow.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * fragment 列表
     */
    private List<Fragment> fragments;
    private String[] titles;

    /**
     * 构造方法
     */
    public BaseFragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, String[] titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * 获取 fragment
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * 获取 fragment 数量
     */
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no titles array the superclass default, null, is returned; otherwise the array
        // needs an entry for every position in the list.
        if (titles == null) return super.getPageTitle(position);
        return titles[position];
    }
}
