/*
 * Checks the history screens on a new app start for a user whose two nights are on the cloud.
 * mainWithHistory builds the main activity and waits until both night summaries are stored
 * locally. shown waits until the container holds the wanted fragment, and each test opens a drawer
 * item and reads its views. Charts are drawn to bitmaps in native graphics mode to find given
 * colours. The last test checks that nights missed by a start without the cloud arrive at the next
 * start.
 */
package com.obnomex.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.obnomex.icon.global.custom.controls.graphcustoms.MultiColoredLineDataSet;
import com.obnomex.icon.viewcontrollers.fragments.CalendarFragment;
import com.obnomex.icon.viewcontrollers.fragments.GraphViewFragmentNew;
import com.obnomex.icon.viewcontrollers.global.MainNavigationDrawerActivity;
import com.obnomex.icon.viewcontrollers.global.NavigationDrawerFragment;
import com.obnomex.icon.viewcontrollers.summary.SleepSummaryFragment;
import com.sdk.managers.HistoryManager;
import com.sdk.managers.RealmController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


/** The nights on the cloud, at a new app start: the summary, the graphs and the calendar. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

    private static MainNavigationDrawerActivity mainWithHistory() throws Exception {
        String email = NightTest.userWithTwoNights();
        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        // The range from 0 to Long.MAX_VALUE / 1000 takes in every night, so this waits until both
        // nights are in the local store.
        Host.await(() -> HistoryManager.getInstance().getSummariesInRangeFrom(0, Long.MAX_VALUE / 1000, email).size() == 2);
        return main;
    }

    private static <T extends Fragment> T shown(MainNavigationDrawerActivity main, Class<T> fragmentClass) throws Exception {
        // Fragment changes are committed asynchronously, so the container is polled until it holds
        // the class, and only then cast.
        Host.await(() -> fragmentClass.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        return fragmentClass.cast(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void theSummaryShowsTheNightItsDetailsAndTheOtherNight() throws Exception {
        MainNavigationDrawerActivity main = mainWithHistory();
        ((NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).selectItem(1);
        shown(main, SleepSummaryFragment.class);
        TextView tip = main.findViewById(R.id.sleep_summary_tip_text);
        Host.await(() -> tip.getText().length() > 0);
        assertTrue(((TextView) main.findViewById(R.id.sleep_summary_sleep_time)).getText().toString().contains("m"));
        // The restless second night is worse than the first.
        assertTrue(((TextView) main.findViewById(R.id.sleep_summary_notification_text)).getText().toString().startsWith("Your"));

        // A good part of the restless night is asleep: its deep, light and REM shares.
        int asleep = 0;
        // The deep, light and REM percentages are summed; more than 20 in all passes, and the sum
        // is the failure message.
        for (int share : new int[]{R.id.sleep_summary_deep_sleep_percentage, R.id.sleep_summary_light_sleep_percentage,
                R.id.sleep_summary_rem_sleep_percentage}) {
            asleep += Host.number(main.findViewById(share));
        }
        assertTrue(String.valueOf(asleep), asleep > 20);

        main.findViewById(R.id.avg_hr_layout).performClick();
        // The latest dialog is taken to be the one the average heart rate tile just opened.
        Dialog statistic = ShadowDialog.getLatestDialog();
        assertEquals("Average heart rate", ((TextView) statistic.findViewById(R.id.dialog_title_text_view)).getText().toString());

        TextView time = main.findViewById(R.id.sleep_statistics_time_textView);
        String night = time.getText().toString();
        View previous = main.findViewById(R.id.sleep_statistics_prev_segment_btn);
        View next = main.findViewById(R.id.sleep_statistics_next_segment_btn);
        (previous.isEnabled() && previous.getVisibility() == View.VISIBLE ? previous : next).performClick();
        Host.await(() -> !time.getText().toString().equals(night));
    }

    @Test
    public void theGraphsDrawTheNightsThroughTheirRenderers() throws Exception {
        MainNavigationDrawerActivity main = mainWithHistory();
        ((NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).selectItem(2);
        shown(main, GraphViewFragmentNew.class);
        LineChart hypnogram = main.findViewById(R.id.graphical_view_hypnogram);
        Host.await(() -> hypnogram.getData() != null);
        MultiColoredLineDataSet stages = (MultiColoredLineDataSet) hypnogram.getData().getDataSets().get(0);
        // The hypnogram data set keeps one background colour per point.
        assertEquals(stages.getYVals().size(), stages.getBackgroundColors().size());
        // The colour of the middle point must appear somewhere in the drawn chart.
        assertTrue(drawsColour(hypnogram, stages.getBackgroundColors().get(stages.getBackgroundColors().size() / 2)));
        // The night's heart and breathing rates, highest and lowest, none of them taken while moving.
        int[] rates = {Host.number(main.findViewById(R.id.hr_min_text_view)), Host.number(main.findViewById(R.id.hr_max_text_view)),
                Host.number(main.findViewById(R.id.rr_min_text_view)), Host.number(main.findViewById(R.id.rr_max_text_view))};
        // The minimum heart rate must be at least 50 and the maximum at most 72; the minimum
        // breathing rate at least 10 and the maximum at most 18. The four values are the failure
        // message.
        assertTrue(java.util.Arrays.toString(rates), rates[0] >= 50 && rates[1] <= 72 && rates[2] >= 10 && rates[3] <= 18);

        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        LineChart scores = main.findViewById(R.id.graphical_view_scores);
        Host.await(() -> scores.getVisibility() == View.VISIBLE && scores.getData() != null);
        assertTrue(drawsColour(scores, main.getResources().getColor(R.color.scores_color_value)));
        // A score sits as high as the axis labels it.
        float[] score = {0, 50}, label = {0, 50};
        scores.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(score);
        scores.getTransformer(YAxis.AxisDependency.RIGHT).pointValuesToPixel(label);
        assertEquals(label[1], score[1], 1);
        tabs.getTabAt(2).select();
        // Tab 2 reuses the scores chart; the wait ends once it has data again.
        Host.await(() -> scores.getData() != null);

        // A tab chosen while the last one's load is still to be drawn: only the new tab's load draws.
        tabs.getTabAt(1).select();
        // The scores tab is left one second after being chosen, before its load can be drawn. Back
        // on tab 0, the hypnogram must have as many points as at its first load.
        Thread.sleep(1000);
        tabs.getTabAt(0).select();
        Host.await(() -> hypnogram.getData() != null);
        assertEquals(stages.getYVals().size(), ((MultiColoredLineDataSet) hypnogram.getData().getDataSets().get(0)).getYVals().size());
    }

    @Test
    public void theCalendarMarksTheNightAndOpensItsSummary() throws Exception {
        MainNavigationDrawerActivity main = mainWithHistory();
        ((NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).selectItem(3);
        shown(main, CalendarFragment.class);
        // The one-element array lets the lambda store the cell it finds.
        View[] marked = {null};
        // Polls until the grid exists and today's cell shows its score mark.
        Host.await(() -> (marked[0] = scoredToday(main.findViewById(R.id.calendar_grid_view))) != null);
        marked[0].performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.calendar_go_to_sleep_statistic).performClick();
        shown(main, SleepSummaryFragment.class);
    }

    @Test
    public void theNightsThatAStartWithoutTheCloudMissedComeAtTheNextStart() throws Exception {
        String email = NightTest.userWithTwoNights();
        // The local store is emptied and the cloud stopped, so the first start finds no nights.
        // After Host.pass(2) and a restart of the cloud, the second start must fetch both nights.
        RealmController.getInstance().deleteDataBase();
        Host.stopCloud();
        Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup();
        Host.pass(2);
        Host.startCloud();
        Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup();
        Host.await(() -> HistoryManager.getInstance().getSummariesInRangeFrom(0, Long.MAX_VALUE / 1000, email).size() == 2);
    }

    // Today's cell, if it shows a sleep score square.
    private static View scoredToday(ViewGroup grid) {
        // Host gives today's day of the month as the text that day's cell shows.
        String today = Host.sleepDayOfMonth();
        // The first seven children are skipped, and a missing grid returns null, so the caller
        // keeps polling.
        for (int i = 7; grid != null && i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // A cell matches when it shows today's number and its bottom circle is visible.
            if (today.contentEquals(((TextView) cell.findViewById(R.id.grid_item_calendar_day)).getText())
                    && cell.findViewById(R.id.grid_item_calendar_day_bottom_circle).getVisibility() == View.VISIBLE) {
                return cell;
            }
        }
        return null;
    }

    // Whether the chart, drawn, has a pixel of this colour.
    private static boolean drawsColour(View chart, int colour) {
        // A chart not yet laid out has zero size, so the bitmap is at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, chart.getWidth()), Math.max(1, chart.getHeight()), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Alpha is masked off on both sides, so only the red, green and blue bytes must
                // match exactly.
                if ((bitmap.getPixel(x, y) & 0xFFFFFF) == (colour & 0xFFFFFF)) {
                    return true;
                }
            }
        }
        return false;
    }
}
