/*
 * Full sleep summary that adds per-session graphs, a target sleep score and real-time alerts to
 * SleepSummaryGeneral. The class-level NON_NULL rule drops null arrays and lists on serialization,
 * but the primitive target score is always written. The session end time is computed, not read
 * from JSON: it is the base timestamp from getSleepParams plus the length of the heart-rate array.
 */
package com.sdk.datamodel.networkObjects.history;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sdk.datamodel.networkObjects.realTimeData.resp.RealTimeAlert;

import java.util.ArrayList;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class SleepSummaryComplete extends SleepSummaryGeneral {

    @JsonProperty("hr_graph")
    private short[] mHrGraph;

    @JsonProperty("hypno_depth_graph")
    private byte[] mHypnoDepthGraph;

    @JsonProperty("hypno_type_graph")
    private byte[] mHypnoTypeGraph;

    @JsonProperty("movement_graph")
    private byte[] mMovementGraph;

    @JsonProperty("rr_graph")
    private short[] mRRGraph;

    @JsonProperty("hrv_balance_graph")
    private double[] mHRVBalanceGraph;

    @JsonProperty("target_sleep_score")
    private int mTargetSleepScore;

    @JsonProperty("stress_graph")
    private byte[] mStressGraph;

    @JsonProperty("real_time_alerts")
    private ArrayList<RealTimeAlert> mRealTimeAlerts;

    private int mEndSleepSession;


    public SleepSummaryComplete() {
    }

    /**
     * Passes the dummy-record flag on to the superclass constructor.
     */
    public SleepSummaryComplete(boolean isDummyRecord) {
        super(isDummyRecord);
    }

    public short[] getHrGraph() {
        return mHrGraph;
    }

    // Each heart-rate sample covers 30 seconds of the session
    @JsonIgnore
    public long getEndSleepSession() {
        // With 960 heart-rate samples this adds 960 * 30 = 28800 to the start timestamp. It throws
        // a NullPointerException if mHrGraph or getSleepParams() is null.
        return (getSleepParams().getTimestamp() + (mHrGraph.length * 30));
    }

    public byte[] getStressGraph() {
        return mStressGraph;
    }

    public byte[] getHypnoDepthGraph() {
        return mHypnoDepthGraph;
    }

    public byte[] getHypnoTypeGraph() {
        return mHypnoTypeGraph;
    }

    public byte[] getMovementGraph() {
        return mMovementGraph;
    }

    public short[] getRRGraph() {
        return mRRGraph;
    }

    public double[] getmHRVBalanceGraph() {
        return mHRVBalanceGraph;
    }

    public int getTargetSleepScore() {
        return mTargetSleepScore;
    }

    public ArrayList<RealTimeAlert> getRealTimeAlerts() {
        // Never returns null, but the empty list made for a missing field is not stored, so
        // anything added to it is lost.
        return mRealTimeAlerts == null ? new ArrayList<>() : mRealTimeAlerts;
    }
}
