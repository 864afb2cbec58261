package com.sdk.datamodel.networkObjects.history.resp;

import com.sdk.datamodel.networkObjects.BaseResponse;
import com.sdk.datamodel.networkObjects.history.SleepSummaryComplete;

/**
 * Container for sleep summary data
 */
public class ResponseSleepSummaryComplete extends BaseResponse<SleepSummaryComplete>{

}
