/*
 * Runs a swipeable onboarding pager with a page indicator and a single Skip/Done menu action.
 * Creating the activity records in shared preferences that onboarding has been shown. Each page
 * change sets isUserFinishedInstallation and relabels the menu action, depending on whether the
 * pager sits exactly at index INSTALLATION_MAX_SIZE. Tapping the action ends the activity with
 * FINISH_INSTALLATION_KEY or CANCELLED_INSTALLATION_KEY according to that flag. A connected-sensor
 * callback from a child fragment moves the pager forward one page through the same page-change
 * path.
 */
package com.obnomex.icon.viewcontrollers.installation;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.obnomex.icon.R;
import com.obnomex.icon.viewcontrollers.adapters.InstallationViewPagerAdapter;
import com.obnomex.icon.viewcontrollers.settings.fragments.SensorConnectivityFragment;
import com.sdk.managers.SharedPreferencesManager;
import com.viewpagerindicator.CirclePageIndicator;

public class InstallationActivity extends AppCompatActivity implements SensorConnectivityFragment.OnSensorConnectedListener {

    private ViewPager installationViewPager;
    private InstallationViewPagerAdapter installationAdapter;
    /**
     * Result codes passed back to the caller through setResult: 1 when the action is tapped on the
     * finishing index, 0 for any other page.
     */
    public static int FINISH_INSTALLATION_KEY = 1;
    public static int CANCELLED_INSTALLATION_KEY = 0;

    /**
     * Zero-based page index that counts as finished; with the value 5, only the sixth page does.
     */
    private int INSTALLATION_MAX_SIZE = 5;
    private boolean isUserFinishedInstallation;
    /**
     * Kept from onCreateOptionsMenu so page changes can retitle the action; it stays null until
     * the menu is first created.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation);

        // Set on every creation, before the pager is built, so the flag holds even if the user
        // leaves right away.
        SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kInstallationShown",true);
        initView();
        setOnClickViePager();

    }

    private void initView() {
        installationViewPager = findViewById(R.id.installation_view_pager);
        installationAdapter = new InstallationViewPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        installationViewPager.setAdapter(installationAdapter);
        installationViewPager.setCurrentItem(0);
        CirclePageIndicator circlePageIndicator = findViewById(R.id.installation_view_page_indicator);
        circlePageIndicator.setViewPager(installationViewPager);

    }

    private void setOnClickViePager() {
        installationViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only an exact match counts, so swiping back from index 5 to 4 clears the flag
                // and turns Done back into Skip.
                if(position == INSTALLATION_MAX_SIZE){
                    isUserFinishedInstallation = true;
                    updateMenuTitles(position);

                }else{
                    isUserFinishedInstallation = false;
                    updateMenuTitles(position);
                }

                // Reaching index 3 marks the sensor-selection page as seen; nothing here clears
                // that flag again.
                if(position == 3){
                    SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kSensorSelectionShown",true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_installation_activiy, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isTitleSelected = false;
        int id = item.getItemId();

        if (id == R.id.action_skip) {

           // Example: tapping on index 5 returns result 1, while tapping on index 2 returns result
           // 0 and still closes the screen.
           if(isUserFinishedInstallation){
               setResult(FINISH_INSTALLATION_KEY);
           }else{
               setResult(CANCELLED_INSTALLATION_KEY);
           }

            finish();
            isTitleSelected = true;
        }

        return isTitleSelected || super.onOptionsItemSelected(item);
    }

    // Change the menu options based off user on last page of installation
    private void updateMenuTitles(int position) {
        // A page change can arrive before the menu exists; then the title keeps whatever the menu
        // resource inflated.
        if (menu != null) {
            MenuItem bedMenuItem = menu.findItem(R.id.action_skip);
            if (position == INSTALLATION_MAX_SIZE) {
                bedMenuItem.setTitle(getString(R.string.done));
            } else {
                bedMenuItem.setTitle(getString(R.string.skip));
            }
        }
    }

    @Override
    public void onSensorConnected() {
        // Smooth-scrolls one page ahead, which fires onPageSelected, so the flag and title update
        // exactly as they would after a swipe.
        installationViewPager.setCurrentItem(installationViewPager.getCurrentItem() + 1, true);
    }
}
