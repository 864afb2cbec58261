/*
 * Holds one sleep summary received over the network: a session object plus a map from numeric
 * parameter ids to double values, which Jackson fills from the "session" and "sleep_params" JSON
 * fields. The typed getters each read a single id from that map. getSleepParams converts the whole
 * map into a SleepParams object once and returns the same object on later calls. Every getter that
 * reads the map dereferences it, so the map must be set by deserialization or by the copy
 * constructor before they run. A boolean constructor creates an empty placeholder that carries no
 * data.
 */
package com.sdk.datamodel.networkObjects.history;

import com.cynerel.escore.services.AlgInterface.HubAlertType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sdk.datamodel.SleepParams;
import com.sdk.managers.LoggerManager;
import com.sdk.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class SleepSummaryGeneral
{
	/**
	 * Log tag for the debug messages written when a key is missing or a single entry fails to
	 * convert.
	 */
	private static final String TAG = "SleepSummaryGeneral";
	/**
	 * Stays false unless the boolean constructor sets it; the no-arg and copy constructors leave
	 * it false.
	 */
	private boolean mIsEmpty = false;

	@JsonProperty("session")
	private Session mSession;
	/**
	 * Keys are compared against HubAlertType ids; Jackson turns the JSON object's string keys into
	 * Integer keys.
	 */
	@JsonProperty("sleep_params")
	private Map<Integer, Double> mSleepParams;

	/**
	 * Lazy cache filled by getSleepParams; it stays null until the first call.
	 */
	private SleepParams mSleepParamsObject;

	/**
	 * Left empty so Jackson can create the object and then fill the annotated fields.
	 */
	public SleepSummaryGeneral()
	{

	}

	/**
	 * Takes the source's session and map references rather than copies, so later map edits show in
	 * both objects; the SleepParams cache is not carried over and is rebuilt on the first
	 * getSleepParams call.
	 */
	public SleepSummaryGeneral(SleepSummaryGeneral sleepSummaryGeneral)
	{
		this.mSession = sleepSummaryGeneral.getSession();
		this.mSleepParams = sleepSummaryGeneral.getRawSleepParams();
		mIsEmpty = false;
	}

	/**
	 * Session and map stay null here, so every getter that reads the map would throw on this
	 * object; isEmpty is the check to make before calling them.
	 */
	public SleepSummaryGeneral(boolean isEmpty)
    {
        mIsEmpty = isEmpty;
    }

	@JsonIgnore
	public Session getSession()
	{
		return mSession;
	}

	@JsonIgnore
	public boolean isEmpty() { return mIsEmpty; }

	@JsonIgnore
	public int getSessionLength()
	{
		// There is no containsKey check, so a missing length id throws NullPointerException
		// instead of returning -1 like the HRV getters; a fractional value is truncated, e.g.
		// 961.7 becomes 961.
		return mSleepParams.get(HubAlertType.HUB_HYPNOGRAM_LENGTH.getId()).intValue();
	}

	@JsonIgnore
	public long getSessionStart()
	{
		// A missing start id also throws here; the double is truncated to a long before
		// TimeUtils.clearTimezoneOffset, the same conversion getSleepParams uses for its
		// timestamp.
		return TimeUtils.clearTimezoneOffset(mSleepParams.get(HubAlertType.HUB_SLEEP_SUMMARY_START.getId()).longValue());
	}

	@JsonIgnore
	public int getMaxHRV()
	{
		// -1 marks an absent key; a key that is present but maps to null would still throw on
		// intValue.
		int result = -1;
		Integer idKey = HubAlertType.HUB_HRV_MAX.getId();

		if(mSleepParams.containsKey(idKey))
		{
			result = mSleepParams.get(idKey).intValue();
		}
		else
		{
			LoggerManager.getInstance().writeDebugDataToLog(TAG, "HUB_HRV_MAX not found");
		}

		return result;
	}

	@JsonIgnore
	public int getMinHRV()
	{
		// Same -1 fallback and logging as getMaxHRV, applied to the minimum HRV id.
		int result = -1;
		Integer idKey = HubAlertType.HUB_HRV_MIN.getId();

		if(mSleepParams.containsKey(idKey))
		{
			result = mSleepParams.get(idKey).intValue();
		}
		else
		{
			LoggerManager.getInstance().writeDebugDataToLog(TAG, "HUB_HRV_MIN not found");
		}

		return result;
	}

	@JsonIgnore
	public int getThreshold1()
	{
		int result = -1;
		Integer idKey = HubAlertType.HUB_HRV_THRESHOLD_1.getId();

		if(mSleepParams.containsKey(idKey))
		{
			result = mSleepParams.get(idKey).intValue();
		}
		else
		{
			LoggerManager.getInstance().writeDebugDataToLog(TAG, "HUB_HRV_THRESHOLD_1 not found");
		}

		return result;
	}

	@JsonIgnore
	public int getThreshold2()
	{
		// Same pattern again; each threshold getter logs its own missing-key message.
		int result = -1;
		Integer idKey = HubAlertType.HUB_HRV_THRESHOLD_2.getId();

		if(mSleepParams.containsKey(idKey))
		{
			result = mSleepParams.get(idKey).intValue();
		}
		else
		{
			LoggerManager.getInstance().writeDebugDataToLog(TAG, "HUB_HRV_THRESHOLD_2 not found");
		}

		return result;
	}

	@JsonIgnore
	public Map<Integer, Double> getRawSleepParams()
	{
		// Returns the live map; edits made after getSleepParams has run do not reach the cached
		// object.
		return mSleepParams;
	}

	// Builds the SleepParams once from the raw map and caches it; unknown keys are kept as extra values.
	@JsonIgnore
	public SleepParams getSleepParams()
	{
		if (mSleepParamsObject != null)
		{
			return mSleepParamsObject;
		}
		// The cache is assigned before the loop, so any call that returns the cache gets this same
		// instance.
		mSleepParamsObject = new SleepParams();
		// Holds ids that no case below handles, keyed by their raw integer id.
		HashMap<Integer, Double> extraValues = new HashMap<>();
		for (Entry<Integer, Double> entry : mSleepParams.entrySet())
		{
			Double dataVal = entry.getValue();
			Integer key = entry.getKey();
			// A null key or value is skipped entirely: it is neither applied to a setter nor
			// stored as an extra.
			if (dataVal == null || key == null) continue;
			try
			{
				// If getValueById returns null or throws, or a setter throws, the catch below logs
				// it and the entry is dropped without being stored in extraValues.
				switch (HubAlertType.getValueById(entry.getKey()))
				{
					// Most ids are truncated with intValue and the rest pass the Double unchanged,
					// e.g. 72.6 under HUB_MIN_WAKE becomes 72 but 72.6 under HUB_AVG_HR stays
					// 72.6.
					case HUB_UNUSUAL_NIGHT_CLASS_WK:
						mSleepParamsObject.setUnusualWake(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_WK:
						mSleepParamsObject.setUnusualWakeChange(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_CLASS_TST:
						mSleepParamsObject.setUnusualTotalSleepTime(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_CLASS_SE:
						mSleepParamsObject.setUnusualSleepEfficiency(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_SE:
						mSleepParamsObject.setUnusualSleepEfficiencyChange(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_CLASS_BEX:
						mSleepParamsObject.setUnusualBedExits(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_BEX:
						mSleepParamsObject.setUnusualBedExitsChange(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_TST:
						mSleepParamsObject.setUnusualTotalSleepTimeChange(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_CLASS_SWS:
						mSleepParamsObject.setUnusualDeep(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_SWS:
						mSleepParamsObject.setUnusualDeepChange(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_CLASS_SLEEP_SCORE:
						mSleepParamsObject.setUnusualSleepScore(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_SLEEP_SCORE:
						mSleepParamsObject.setUnusualSleepScoreChange(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_CLASS_SL:
						mSleepParamsObject.setUnusualSleepLatency(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_SL:
						mSleepParamsObject.setUnusualSleepLatencyChange(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_CLASS_RR:
						mSleepParamsObject.setUnusualRR(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_RR:
						mSleepParamsObject.setUnusualRRChange(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_CLASS_REM:
						mSleepParamsObject.setUnusualREM(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_REM:
						mSleepParamsObject.setUnusualREMChange(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_CLASS_MOV:
						mSleepParamsObject.setUnusualMovement(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_MOV:
						mSleepParamsObject.setUnusualMovementChange(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_CLASS_HR:
						mSleepParamsObject.setUnusualHR(dataVal.intValue());
						break;
					case HUB_UNUSUAL_NIGHT_HR:
						mSleepParamsObject.setUnusualHRChange(dataVal.intValue());
						break;
					case HUB_SLEEP_SCORE_AWAKE:
						mSleepParamsObject.setScoreNumberOfAwakenings(dataVal.intValue());
						break;
					case HUB_SLEEP_SCORE_REM:
						mSleepParamsObject.setScoreREM(dataVal.intValue());
						break;
					case HUB_SLEEP_SCORE_SWS:
						mSleepParamsObject.setScoreDeepSleep(dataVal.intValue());
						break;
					case HUB_SLEEP_SCORE_LATENCY:
						mSleepParamsObject.setScoreTimeToFallAsleep(dataVal.intValue());
						break;
					case HUB_SLEEP_SCORE_SE:
						mSleepParamsObject.setScoreSleepEfficiency(dataVal.intValue());
						break;
					case HUB_SLEEP_SCORE_TST:
						mSleepParamsObject.setScoreTotalSleepTime(dataVal.intValue());
						break;
					case HUB_SLEEP_SCORE_BONUS:
						mSleepParamsObject.setScoreBonus(dataVal.intValue());
						break;
					case HUB_NUMBER_OOB:
						mSleepParamsObject.setBedExits(dataVal.intValue());
						break;
					case HUB_SLEEP_SCORE_BEX:
						mSleepParamsObject.setScoreBedExits(dataVal.intValue());
						break;
					case HUB_NUM_BARS_SLEEP_SCORE_BEX:
						mSleepParamsObject.setBarsBedExit(dataVal);
						break;
					case HUB_NUM_BARS_SLEEP_SCORE_TST:
						mSleepParamsObject.setBarsSleepLatency(dataVal);
						break;
					case HUB_NUM_BARS_SLEEP_SCORE_SWS:
						mSleepParamsObject.setBarsDeepSleep(dataVal);
						break;
					case HUB_NUM_BARS_SLEEP_SCORE_SE:
						mSleepParamsObject.setBarsSleepScore(dataVal);
						break;
					case HUB_NUM_BARS_SLEEP_SCORE_REM:
						mSleepParamsObject.setBarsREM(dataVal);
						break;
					case HUB_NUM_BARS_SLEEP_SCORE_LATENCY:
						mSleepParamsObject.setBarsScoreLatency(dataVal);
						break;
					case HUB_NUM_BARS_SLEEP_SCORE_AWAKE:
						mSleepParamsObject.setBarsAwake(dataVal);
						break;
					case HUB_PCT_WAKE:
						mSleepParamsObject.setPercentageWake(dataVal);
						break;
					case HUB_PCT_SWS:
						mSleepParamsObject.setPercentageDeepSleep(dataVal);
						break;
					case HUB_PCT_OOB:
						mSleepParamsObject.setPercentageOutOfBed(dataVal);
						break;
					case HUB_PCT_LS:
						mSleepParamsObject.setPercentageLightSleep(dataVal);
						break;
					case HUB_PC_REM:
						mSleepParamsObject.setPercentageREM(dataVal);
						break;
					case HUB_MIN_WAKE:
						mSleepParamsObject.setMinutesAwake(dataVal.intValue());
						break;
					case HUB_MIN_SWS:
						mSleepParamsObject.setMinutesDeepSleep(dataVal.intValue());
						break;
					case HUB_MIN_REM:
						mSleepParamsObject.setMinutesREM(dataVal.intValue());
						break;
					case HUB_MIN_OOB:
						mSleepParamsObject.setMinutesOutOfBed(dataVal.intValue());
						break;
					case HUB_MIN_LS:
						mSleepParamsObject.setMinutesLightSleep(dataVal.intValue());
						break;
					case HUB_AVG_RR:
						mSleepParamsObject.setAvgRR(dataVal);
						break;
					case HUB_AVG_HR:
						mSleepParamsObject.setAvgHR(dataVal);
						break;
					case HUB_SLEEP_SUMMARY_START:
						// The start value is stored twice: setTimestamp gets the offset-cleared
						// value, as getSessionStart returns, and setTimestampFrom gets the raw
						// value truncated to a long.
						mSleepParamsObject.setTimestamp(TimeUtils.clearTimezoneOffset(entry.getValue().longValue()));
						mSleepParamsObject.setTimestampFrom(dataVal.longValue());
						break;
					case HUB_HYPNOGRAM_LENGTH:
						mSleepParamsObject.setHypnographLength(entry.getValue().intValue());
						break;
					case HUB_TIP_CATEGORY:
						mSleepParamsObject.setTipCategory(dataVal.intValue());
						break;
					case HUB_TIP_INDEX:
						mSleepParamsObject.setTipIndex(dataVal.intValue());
						break;
					case HUB_AVG_SLEEP:
						mSleepParamsObject.setSleep(dataVal.intValue());
						break;
					case HUB_HYPNOGRAM_SLEEP_EFFICENCY:
						mSleepParamsObject.setEfficiency(dataVal);
						break;
					case HUB_WENT_TO_BED:
						mSleepParamsObject.setWentToBed(dataVal.intValue());
						break;
					case HUB_TIME_AWAKENED:
						mSleepParamsObject.setTimesAwakened(dataVal.intValue());
						break;
					case HUB_ACTUAL_SLEEP_TIME:
						mSleepParamsObject.setActualSleepTime(dataVal);
						break;
					case HUB_TIME_TO_FALL_ASLEEP:
						mSleepParamsObject.setTimeToFallAsleep(dataVal.intValue());
						break;
					case HUB_IN_BED_TOTAL:
						mSleepParamsObject.setTotalInBed(dataVal.intValue());
						break;
					case HUB_WAKE_AFTER_SO:
						mSleepParamsObject.setMinutesAwakeAfterSleep(dataVal.intValue());
						break;
					case HUB_LOWER_SCORE_RANGE_FOR_AGE:
						mSleepParamsObject.setSleepBriefLowerBound(dataVal.intValue());
						break;
					case HUB_UPPER_SCORE_RANGE_FOR_AGE:
						mSleepParamsObject.setSleepBriefUpperBound(dataVal.intValue());
						break;
					case HUB_AVG_HISTORY_SCORE:
						mSleepParamsObject.setSleepBriefAverageScore(dataVal.intValue());
						break;
					case HUB_AVG_HISTORY_LATENCY:
						mSleepParamsObject.setAvgHistoryLatency(dataVal);
						break;
					case HUB_AVG_HISTORY_TIME_IN_BED:
						mSleepParamsObject.setAvgHistoryTimeInBed(dataVal);
						break;
					case HUB_AVG_HISTORY_TIMES_AWAKE:
						mSleepParamsObject.setAvgHistoryTimesAwake(dataVal);
						break;
					case HUB_SUGGEST_SLEEP_STUDY:
						mSleepParamsObject.setSuggestSleepStudy(dataVal);
						break;
					case HUB_PERCENTAGE_REM:
						mSleepParamsObject.setPercentageREMFromSleep(dataVal.intValue());
						break;
					case HUB_PERCENTAGE_LIGHT:
						mSleepParamsObject.setPercentageLightSleepFromSleep(dataVal.intValue());
						break;
					case HUB_PERCENTAGE_DEEP:
						mSleepParamsObject.setPercentageDeepSleepFromSleep(dataVal.intValue());
						break;
					case HUB_AVG_HISTORY_HR:
						mSleepParamsObject.setAvgHistoryHR(dataVal.intValue());
						break;
					case HUB_AVG_HISTORY_RR:
						mSleepParamsObject.setAvgHistoryRR(dataVal.intValue());
						break;
					case HUB_AVG_STRESS:
						mSleepParamsObject.setAvgStress(dataVal.intValue());
						break;
					case HUB_AVG_STRESS_CATEGORY:
						mSleepParamsObject.setAvgStressCategory(dataVal.intValue());
						break;
					// Ids that resolve to an enum constant without a case here are kept under
					// their raw id instead of being lost.
					default:
						extraValues.put(entry.getKey(), dataVal);
				}
			}
			catch (Exception e)
			{
				// Errors are caught per entry, so one bad entry does not stop the remaining
				// entries from being applied.
				LoggerManager.getInstance()
						.writeDebugDataToLog(TAG, "getSleepParams failed: " + e.getMessage());
			}
		}
		// This runs after the loop because the start and length entries can appear in any order;
		// with a from value of 1000 and a length of 960 the result is 1000 + (960 / 2) * 60 =
		// 29800.
		mSleepParamsObject.setTimestampTo(mSleepParamsObject.getTimestampFrom() +
				(mSleepParamsObject.getHypnographLength() / 2) * 60);
		// The extras are attached only after every entry has been sorted into a setter or into
		// this map.
		mSleepParamsObject.setExtraValues(extraValues);
		return mSleepParamsObject;
	}

}
