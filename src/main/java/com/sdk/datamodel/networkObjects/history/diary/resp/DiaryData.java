package com.sdk.datamodel.networkObjects.history.diary.resp;

import com.sdk.datamodel.networkObjects.history.Diary;
import com.sdk.datamodel.networkObjects.history.SleepSummaries;

/**
 * Container for diary data from the user's sleep summaries
 */
public class DiaryData extends SleepSummaries<Diary> {


}
