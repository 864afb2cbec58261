/*
 * Opens every activity the app's manifest declares and checks that each gets a content view. It
 * then drives the main drawer activity through its drawer items and its statistics and graph
 * clicks. After each step it checks that the expected fragment fills the container and has a built
 * view. The drawer steps run in a fixed order on one activity, so each check sees the fragment
 * that the step before it put in place.
 */
package com.obnomex.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.obnomex.icon.viewcontrollers.fragments.CalendarFragment;
import com.obnomex.icon.viewcontrollers.fragments.GoodNightFragment;
import com.obnomex.icon.viewcontrollers.fragments.GraphViewFragmentNew;
import com.obnomex.icon.viewcontrollers.global.MainNavigationDrawerActivity;
import com.obnomex.icon.viewcontrollers.settings.fragments.SettingsFragment;
import com.obnomex.icon.viewcontrollers.summary.SleepSummaryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppRunner.class)
public class ScreensTest {

    @Test
    public void everyActivityAndFragmentOpensWithItsLayout() throws Exception {
        Host.newUser();
        // GET_ACTIVITIES fills the activities array with every activity in the app's manifest, so
        // a new screen is covered without being listed here.
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // setup() takes the activity through creation to a resumed, visible state. A manifest
            // name that is not an Activity subclass fails here in asSubclass.
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
            ShadowLooper.idleMainLooper();
            assertNotNull(info.name, activity.getWindow().getDecorView().findViewById(android.R.id.content));
        }

        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        assertShows(main, GoodNightFragment.class);
        main.onNavigationDrawerItemSelected(3);
        assertShows(main, CalendarFragment.class);
        main.onNavigationDrawerItemSelected(4);
        assertShows(main, SettingsFragment.class);
        main.onSleepStatisticsItemClick(System.currentTimeMillis() / 1000, false);
        assertShows(main, SleepSummaryFragment.class);
        main.onGraphicalViewItemClick(System.currentTimeMillis() / 1000, false);
        assertShows(main, GraphViewFragmentNew.class);
    }

    /**
     * Idles the main looper first so that fragment transactions posted by the previous step have
     * run. The class must match exactly, so a subclass fails. An empty container fails with a
     * NullPointerException on getClass.
     */
    private static void assertShows(MainNavigationDrawerActivity main, Class<? extends Fragment> fragmentClass) {
        ShadowLooper.idleMainLooper();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(fragmentClass, fragment.getClass());
        assertNotNull(fragment.getView());
    }
}
