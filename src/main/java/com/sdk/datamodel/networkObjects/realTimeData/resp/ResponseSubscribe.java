package com.sdk.datamodel.networkObjects.realTimeData.resp;

import com.sdk.datamodel.networkObjects.BaseResponse;

/**
 * this object get response that inform for the follower that he subscribed to the follwee real time data.
 */

public class ResponseSubscribe extends BaseResponse<SubscribeToFolloweeResponse> {

}
