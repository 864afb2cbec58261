/*
 * Types the BaseResponse payload as ShareDataThresholds so the response body deserializes into
 * that object.
 */
package com.sdk.datamodel.networkObjects.followeeManagment.resp;

import com.sdk.datamodel.networkObjects.BaseResponse;
import com.sdk.datamodel.networkObjects.followeeManagment.req.ShareDataThresholds;

public class GetShareDataThresholds extends BaseResponse<ShareDataThresholds> {

}
