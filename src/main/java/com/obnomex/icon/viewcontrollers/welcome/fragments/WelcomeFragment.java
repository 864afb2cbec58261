/*
 * Shows one tutorial page. The factory stores a page index in the arguments bundle, and
 * onCreateView reads it back to pick the background image, title and description from three
 * parallel arrays. The index lives in the arguments rather than a field, so it survives when the
 * system recreates the fragment.
 */
package com.obnomex.icon.viewcontrollers.welcome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnomex.icon.R;

public class WelcomeFragment extends Fragment {
    // Constants
    public static String TUTORIAL_POSITION_KEY = "tutorial_position_key";

    // Controllers
    private TextView titleTextView;
    private TextView descriptionTextView;
    private RelativeLayout welcomeLayout;

    // LifeCycle
    public static WelcomeFragment newInstance(int position) {
        // Use this factory rather than the constructor, because onCreateView calls getArguments()
        // and would get null without it.
        WelcomeFragment myFragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putInt(TUTORIAL_POSITION_KEY, position);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome_layout, container, false);
        // If the key is missing, page 0 is used.
        int pagePosition = getArguments().getInt(TUTORIAL_POSITION_KEY, 0);
        initView(v);
        setPageContent(pagePosition);
        return v;
    }

    // Private Methods
    private void initView(View v) {
        titleTextView = (TextView) v.findViewById(R.id.tutorial_page_title_text_view);
        descriptionTextView = (TextView) v.findViewById(R.id.tutorial_page_description_text_view);
        welcomeLayout = (RelativeLayout) v.findViewById(R.id.welcome_layout);
    }

    /**
     * postion must be from 0 to 3, since each array holds four entries in the same order. For
     * example, 2 picks the third image, title and description, and any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setPageContent(int postion) {


        int[] drawables = new int[]{R.drawable.slide_img_1, R.drawable.slide_img_2, R.drawable.slide_img_3, R.drawable.slide_img_4};
        welcomeLayout.setBackgroundResource(drawables[postion]);


        int[] titlesStringIds = new int[]{R.string.track_heart_rate, R.string.monitor_respiratory_rate, R
                .string.record_sleep_patterns, R.string.ifit_connected};
        titleTextView.setText(getString(titlesStringIds[postion]));

        int[] descriptionStringIds = new int[]{R.string.tutorial_first_page_desc, R.string.tutorial_second_page_desc, R.string.tutorial_third_page_desc, R.string.tutorial_fourth_page_desc};
        descriptionTextView.setText(getString(descriptionStringIds[postion]));
    }
}
