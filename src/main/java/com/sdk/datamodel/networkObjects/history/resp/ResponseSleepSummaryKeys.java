package com.sdk.datamodel.networkObjects.history.resp;

import com.sdk.datamodel.networkObjects.BaseResponse;
import com.sdk.datamodel.networkObjects.history.SummariesKeysResponse;

/**
 * Container for sleep summaries keys
 */
public class ResponseSleepSummaryKeys extends BaseResponse<SummariesKeysResponse>{

}
