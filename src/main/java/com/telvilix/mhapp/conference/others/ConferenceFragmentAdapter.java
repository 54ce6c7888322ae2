/*
 * Pager adapter that reads its page count and each page's fragment from the owning
 * ConferenceFragment, so the pages follow whatever getScreenCount and getFragmentAt return when
 * the pager asks.
 */
package com.telvilix.mhapp.conference.others;

import android.app.Fragment;
import android.app.FragmentManager;

import cn.com.dormetra.ui.adapter.FragmentStatePagerAdapter;

import com.telvilix.mhapp.conference.controller.ConferenceFragment;

public class ConferenceFragmentAdapter extends FragmentStatePagerAdapter {

    private ConferenceFragment fragment;

    public ConferenceFragmentAdapter(ConferenceFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.getScreenCount();
    }

    @Override
    public Fragment getItem(int position) {
        return fragment.getFragmentAt(position);
    }
}
