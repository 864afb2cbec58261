/*
 * Supplies the welcome tutorial's pages, creating each WelcomeFragment from its position.
 */
package com.obnomex.icon.viewcontrollers.welcome.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obnomex.icon.viewcontrollers.welcome.fragments.WelcomeFragment;

/**
 * The four pages of the welcome tutorial.
 */
public class WelcomePagerAdapter extends FragmentPagerAdapter {

    public WelcomePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to 3, given the count below.
        return WelcomeFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // A fixed page count; the account test expects exactly 4.
        return 4;
    }
}
