/*
 * Types the BaseResponse payload as Peers for the peers response.
 */
package com.sdk.datamodel.networkObjects.followeeManagment.resp;

import com.sdk.datamodel.networkObjects.BaseResponse;

public class ResponsePeers extends BaseResponse<Peers> {

}
