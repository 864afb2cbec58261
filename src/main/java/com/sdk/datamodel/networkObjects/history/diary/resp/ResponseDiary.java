package com.sdk.datamodel.networkObjects.history.diary.resp;

import com.sdk.datamodel.networkObjects.BaseResponse;

/**
 * Container for diary data from the user's sleep summaries
 */
public class ResponseDiary extends BaseResponse<DiaryData> {

}
