/*
 * Types the BaseResponse payload as a list of complete sleep summaries.
 */
package com.sdk.datamodel.networkObjects.history;

import com.sdk.datamodel.networkObjects.BaseResponse;

import java.util.List;

public class ResponseSleepSummaryDelta extends BaseResponse<List<SleepSummaryComplete>> {

}
