/*
 * Shows one installation step, an image and its caption, chosen by a 1-based position stored in
 * the fragment arguments by newInstance.
 */
package com.obnomex.icon.viewcontrollers.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnomex.icon.R;

public class InstallationFragment extends Fragment {
    private static final String INSTALLATION_POSITION = "installation_key";
    ImageView installationImageView;
    TextView installationTextView;

    /**
     * Putting the position in the arguments Bundle lets the framework restore it when it recreates
     * the fragment.
     */
    public static InstallationFragment newInstance(int position) {
        InstallationFragment myFragment = new InstallationFragment();
        Bundle args = new Bundle();
        args.putInt(INSTALLATION_POSITION, position);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_installation_layout, container, false);
        // Defaults to 0 when the argument is absent, which falls outside the valid range used by
        // setInstallationImage.
        int installationPosition = getArguments().getInt(INSTALLATION_POSITION,0);
        initView(v);
        setInstallationImage(installationPosition);
        return v;
    }

    private void initView(View v) {
        installationImageView = (ImageView) v.findViewById(R.id.installation_image_view);
        installationTextView = (TextView) v.findViewById(R.id.installation_text_view);
    }

    /**
     * The five entries are indexed by position - 1, so positions must be 1 through 5, and anything
     * else throws ArrayIndexOutOfBoundsException. For example, position 4 gives index 3, which
     * selects installation_5.
     */
    private void setInstallationImage(int position) {

        int[] drawables = new int[]{R.drawable.installation_1, R.drawable.installation_2, R.drawable.installation_3, R.drawable.installation_5, R.drawable.installation_6};
        int[] texts= new int[]{R.string.installation_1, R.string.installation_2, R.string.installation_3, R.string.installation_5, R.string.installation_6};
        installationImageView.setImageResource(drawables[position-1]);
        installationTextView.setText(texts[position-1]);


    }
}
