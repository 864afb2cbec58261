/*
 * Typed BaseResponse wrapper that binds the generic payload to SummariesCompleteResponse and adds
 * no members.
 */
package com.sdk.datamodel.networkObjects.history.resp;

import com.sdk.datamodel.networkObjects.BaseResponse;
import com.sdk.datamodel.networkObjects.history.SummariesCompleteResponse;

public class ResponseSleepSummariesComplete extends BaseResponse<SummariesCompleteResponse> {

}
