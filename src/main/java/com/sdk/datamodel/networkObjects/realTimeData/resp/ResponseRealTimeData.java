package com.sdk.datamodel.networkObjects.realTimeData.resp;

import com.sdk.datamodel.networkObjects.BaseResponse;

/**
 * this object get real time data such as heart rate, respiratory rate and sensor status.
 */
public class ResponseRealTimeData extends BaseResponse<FolloweeRealTimeDataResponse> {

}
