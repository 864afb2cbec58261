/*
 * Types the BaseResponse payload as ShareData so the response body deserializes into it.
 */
package com.sdk.datamodel.networkObjects.followeeManagment.resp;

import com.sdk.datamodel.networkObjects.BaseResponse;
import com.sdk.datamodel.networkObjects.followeeManagment.req.ShareData;

public class GetShareData extends BaseResponse<ShareData> {

}
