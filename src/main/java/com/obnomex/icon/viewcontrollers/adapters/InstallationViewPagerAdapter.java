/*
 * Pager adapter for a six-page installation flow. Pages 0–2 show installation steps 1–3, page 3
 * shows sensor connectivity, and pages 4–5 show installation steps 4–5.
 */
package com.obnomex.icon.viewcontrollers.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;

import com.obnomex.icon.viewcontrollers.fragments.InstallationFragment;
import com.obnomex.icon.viewcontrollers.settings.fragments.SensorConnectivityFragment;

public class InstallationViewPagerAdapter extends FragmentPagerAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;

    public InstallationViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Fragment getItem(int position) {
        // The first three pages are numbered from 1, so position 0 becomes step 1.
        if (position < 3) {
            return InstallationFragment.newInstance(position + 1);
        } else if (position == 3) {
            return new SensorConnectivityFragment();
        } else {
            // Past the connectivity page the position is used as is, which continues the
            // numbering: position 4 is step 4 and position 5 is step 5.
            return InstallationFragment.newInstance(position);

        }
    }

    @Override
    public int getCount() {
        // Must match the positions getItem handles; the branches cover 0 to 5.
        return 6;
    }


}
