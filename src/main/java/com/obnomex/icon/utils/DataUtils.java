/*
 * Static helpers that pick, order and look up sleep summaries by actual sleep time, time in bed or
 * start timestamp. They also turn one summary's unusual-metric flags into a list of reward or
 * attention records. Several methods sort the caller's list in place. getLongestSummaries combines
 * history lookups with getLongestSession.
 */
package com.obnomex.icon.utils;

import android.content.Context;

import com.obnomex.icon.R;
import com.obnomex.icon.datamodel.NotificationRecord;
import com.sdk.datamodel.networkObjects.history.SleepSummaryComplete;
import com.sdk.managers.HistoryManager;
import com.sdk.managers.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataUtils {
    /**
     * Maximum number of summaries that getLongestSummary keeps.
     */
    private static final int kMaxSummariesForSleepSegment = 3;

    /**
     * Keeps the three summaries with the greatest actual sleep time and returns them in ascending
     * order. For example, times 5, 8, 2, 9 keep 5, 8, 2, then 9 replaces 2, giving 5, 8, 9. Null
     * input gives an empty list.
     */
    public static ArrayList<SleepSummaryComplete> getLongestSummary(ArrayList<SleepSummaryComplete> summarycompletes) {
        ArrayList<SleepSummaryComplete> sleepSummaryCompletes = new ArrayList<SleepSummaryComplete>();
        // This empty list is returned only when the input is null.
        ArrayList<SleepSummaryComplete> longestSummaries = sleepSummaryCompletes;

        if (summarycompletes != null) {
            longestSummaries = new ArrayList<SleepSummaryComplete>();
            for (final SleepSummaryComplete summary : summarycompletes) {
                // The first three summaries are taken as they come, with no comparison.
                if (longestSummaries.size() < kMaxSummariesForSleepSegment) {
                    longestSummaries.add(summary);

                } else {
                    // The list is kept sorted, so index 0 holds the shortest kept summary
                    if (longestSummaries.get(0).getSleepParams().getActualSleepTime() < summary.getSleepParams().getActualSleepTime()) {
                        longestSummaries.remove(0);
                        longestSummaries.add(summary);
                    }
                }
                // Re-sorting after every element keeps index 0 the shortest. The comparator never
                // returns 0, so equal times compare as 1.
                Collections.sort(longestSummaries, new Comparator<SleepSummaryComplete>() {
                    @Override
                    public int compare(SleepSummaryComplete lhs, SleepSummaryComplete rhs) {
                        return lhs.getSleepParams().getActualSleepTime() < rhs.getSleepParams().getActualSleepTime() ? -1 : 1;
                    }
                });
            }
        }
        return longestSummaries;
    }

    /**
     * Groups the sessions by date through HistoryManager for the current user's email and keeps
     * the longest segment of each group. The result holds one entry per group, in order of first
     * appearance. A null list throws.
     */
    public static ArrayList<SleepSummaryComplete> getLongestSummaries(ArrayList<SleepSummaryComplete> sessions) {
        ArrayList<SleepSummaryComplete> longestSessionResults = new ArrayList<>();
        ArrayList<SleepSummaryComplete> passedSessions = new ArrayList<>();

        for (SleepSummaryComplete summary : sessions) {
            // contains uses equals, so a session already fetched as part of an earlier date's
            // segments is skipped.
            if (!passedSessions.contains(summary)) {
                ArrayList<SleepSummaryComplete> arrayList = HistoryManager.getInstance().getSleepSegmentsForDate(summary.getSleepParams().getTimestampFrom(), UserManager.getUser().getEmail());
                passedSessions.addAll(arrayList);
                // If the history lookup returns an empty list, getLongestSession returns null, and
                // that null is added to the results.
                SleepSummaryComplete longestSummary = getLongestSession(arrayList);
                longestSessionResults.add(longestSummary);
            }
        }

        return longestSessionResults;
    }

    /**
     * Linear scan for the greatest actual sleep time. The first one wins on ties, and an empty
     * list gives null.
     */
    public static SleepSummaryComplete getLongestSession(ArrayList<SleepSummaryComplete> arrayList) {
        SleepSummaryComplete temp = null;
        for (SleepSummaryComplete summary : arrayList) {
            if ((temp == null) || (temp.getSleepParams().getActualSleepTime() < summary.getSleepParams().getActualSleepTime())) {
                temp = summary;
            }
        }
        return temp;
    }

    /**
     * Sorts the caller's list in place by total time in bed, ascending, keeps the first three (the
     * smallest totals), then orders those by timestamp. Null or empty input gives a new empty
     * list.
     */
    public static List<SleepSummaryComplete> getBestSummariesFrom(ArrayList<SleepSummaryComplete> summaries) {
        ArrayList<SleepSummaryComplete> completes = new ArrayList<>();
        if (summaries != null && summaries.size() > 0) {
            Collections.sort(summaries, new Comparator<SleepSummaryComplete>() {
                @Override
                public int compare(SleepSummaryComplete lhs, SleepSummaryComplete rhs) {
                    return lhs.getSleepParams().getTotalInBed() - rhs.getSleepParams().getTotalInBed();
                }
            });

            // With more than three entries the first three are copied, so the timestamp sort
            // leaves the caller's list in its in-bed order. With three or fewer, the caller's own
            // list is re-sorted by timestamp and returned.
            summaries = (summaries.size() > 3) ? new ArrayList<SleepSummaryComplete>(summaries.subList(0, 3)) : summaries;
            Collections.sort(summaries, new Comparator<SleepSummaryComplete>() {
                @Override
                public int compare(SleepSummaryComplete lhs, SleepSummaryComplete rhs) {

                    // Three-way comparison: earlier timestamp first, equal timestamps compare as
                    // 0.
                    return  (lhs.getSleepParams().getTimestamp() < rhs.getSleepParams().getTimestamp()) ? -1
                            : (lhs.getSleepParams().getTimestamp() == rhs.getSleepParams().getTimestamp()) ? 0 : 1;
                }
            });
            completes = summaries;
        }

        return completes;
    }

    /**
     * Sorts the caller's list in place, ascending by timestampFrom, and returns the last item,
     * the one with the latest start. Null input gives null. An empty list makes get throw.
     */
    public static SleepSummaryComplete getLatestSummary(ArrayList<SleepSummaryComplete> summaries) {

        ArrayList<SleepSummaryComplete> sortedSummaries = new ArrayList<>();

        SleepSummaryComplete summaryToReturn = null;
        if (summaries != null) {
            Collections.sort(summaries, new Comparator<SleepSummaryComplete>() {
                @Override
                public int compare(SleepSummaryComplete lhs, SleepSummaryComplete rhs) {
                    return (lhs.getSleepParams().getTimestampFrom() < rhs.getSleepParams().getTimestampFrom()) ? -1
                            : (lhs.getSleepParams().getTimestampFrom() == rhs.getSleepParams().getTimestampFrom()) ? 0 : 1;
                }
            });

            // The copy holds the same order the sort just gave the caller's list.
            sortedSummaries = new ArrayList<>(summaries);
            summaryToReturn = sortedSummaries.get(sortedSummaries.size() - 1);
        }
        return summaryToReturn;
    }

    /**
     * Builds eight parallel arrays whose positions line up: score, latency, bed exits, wake, deep,
     * REM, efficiency and total sleep, each with its unusual flag, change, value and two message
     * strings. A positive flag gives a REWARD record with the reward text, a negative flag gives
     * ATTENTION with the attention text, and zero is skipped. For example, only unusualREM = -1
     * yields one ATTENTION record with minutesREM and ATTENTION_REM_BODY.
     */
    public static ArrayList<NotificationRecord> getNotificationForSummary(Context mContext, SleepSummaryComplete summaryComplete) {

        ArrayList<NotificationRecord> summaryNotification = new ArrayList<>();

        int[] notificationTypes = {summaryComplete.getSleepParams().getUnusualSleepScore(), summaryComplete.getSleepParams().getUnusualSleepLatency(),
                summaryComplete.getSleepParams().getUnusualBedExits(), summaryComplete.getSleepParams().getUnusualWake(), summaryComplete.getSleepParams().getUnusualDeep(), summaryComplete.getSleepParams().getUnusualREM(), summaryComplete.getSleepParams().getUnusualSleepEfficiency(),
                summaryComplete.getSleepParams().getUnusualTotalSleepTime()};

        int[] changeTypes = {summaryComplete.getSleepParams().getUnusualSleepScoreChange(), summaryComplete.getSleepParams().getUnusualSleepLatencyChange(), summaryComplete.getSleepParams().getUnusualBedExitsChange(), summaryComplete.getSleepParams().getUnusualWakeChange(),
                summaryComplete.getSleepParams().getUnusualDeepChange(), summaryComplete.getSleepParams().getUnusualREMChange(), summaryComplete.getSleepParams().getUnusualSleepEfficiencyChange(), summaryComplete.getSleepParams().getUnusualTotalSleepTimeChange()};

        // Efficiency and actual sleep time are cast to int to fit the int array.
        int[] valuesTypes = {summaryComplete.getSleepParams().getSleep(), summaryComplete.getSleepParams().getTimeToFallAsleep(), summaryComplete.getSleepParams().getBedExits(), summaryComplete.getSleepParams().getTimesAwakened(),
                summaryComplete.getSleepParams().getMinutesDeepSleep(), summaryComplete.getSleepParams().getMinutesREM(), (int) summaryComplete.getSleepParams().getEfficiency(), (int) summaryComplete.getSleepParams().getActualSleepTime()};

        int[] rewardsPattern = {R.string.REWARD_SLEEP_SCORE_BODY, R.string.REWARD_FALL_ASLEEP_BODY, R.string.REWARD_EXITS_OOB_BODY,
                R.string.REWARD_AWAKENINGS_BODY, R.string.REWARD_DEEP_SLEEP_BODY, R.string.REWARD_REM_BODY, R.string.REWARD_SLEEP_EFFICIENCY_BODY,
                R.string.REWARD_TOTAL_SLEEP_BODY};

        int[] attentionPatterns = {R.string.ATTENTION_SLEEP_SCORE_BODY, R.string.ATTENTION_FALL_ASLEEP_BODY, R.string.ATTENTION_EXITS_OOB_BODY,
                R.string.ATTENTION_AWAKENINGS_BODY, R.string.ATTENTION_DEEP_SLEEP_BODY, R.string.ATTENTION_REM_BODY, R.string.ATTENTION_SLEEP_EFFICIENCY_BODY,
                R.string.ATTENTION_TOTAL_SLEEP_BODY};

        // Records come out in array order, not ordered by importance.
        for (int notificationTypeAt = 0; notificationTypeAt < notificationTypes.length; notificationTypeAt++) {
            int type = notificationTypes[notificationTypeAt];
            if (type != 0) {
                summaryNotification.add(new NotificationRecord(notificationTypes[notificationTypeAt], valuesTypes[notificationTypeAt], changeTypes[notificationTypeAt],
                        mContext.getString((type > 0) ? rewardsPattern[notificationTypeAt] : attentionPatterns[notificationTypeAt]), (type > 0) ? NotificationRecord.NotificationType.REWARD : NotificationRecord.NotificationType.ATTENTION));
            }
        }

        return summaryNotification;

    }

    /**
     * Matches on timestampFrom rather than identity and returns the first matching index. A null
     * target or no match gives -1. A null list with a non-null target throws.
     */
    public static int indexOfSummaryArray(List<SleepSummaryComplete> sleepSummaryCompletes, SleepSummaryComplete sleepSummaryComplete) {

        if (sleepSummaryComplete != null) {
            int i = 0;
            for (SleepSummaryComplete item : sleepSummaryCompletes) {
                if (item.getSleepParams().getTimestampFrom() == sleepSummaryComplete.getSleepParams().getTimestampFrom()) {
                    return i;
                }
                i++;
            }

            return -1;
        } else {
            return -1;
        }
    }
}
