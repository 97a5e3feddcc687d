/*
 * Pages come position for position from the caller's fragment list. FragmentPagerAdapter reuses a
 * fragment it already added for a position, so reordering the list later does not swap pages
 * already created.
 */
package com.ralsalia.endusertest.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of MediaChooseActivity; the fragment list is kept by reference and filled by the caller.
 */
public class MediaFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragmentList;

    public MediaFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
