/*
 * Pager adapter that asks the owning ConferenceNewFragment for both the page count and each page,
 * using getScreenFragmentAt, so the pager shows exactly the screens that fragment currently
 * reports.
 */
package com.telvilix.mhapp.conference.others;

import android.app.Fragment;
import android.app.FragmentManager;

import cn.com.dormetra.ui.adapter.FragmentStatePagerAdapter;

import com.telvilix.mhapp.conference.controller.ConferenceNewFragment;

public class ConferenceNewFragmentAdapter extends FragmentStatePagerAdapter {
    private ConferenceNewFragment fragment;

    public ConferenceNewFragmentAdapter(ConferenceNewFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.getScreenCount();
    }

    @Override
    public Fragment getItem(int position) {
        return fragment.getScreenFragmentAt(position);
    }
}
