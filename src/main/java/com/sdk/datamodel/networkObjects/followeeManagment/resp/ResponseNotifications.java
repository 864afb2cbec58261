/*
 * Types the BaseResponse payload as Notifications for the notifications response.
 */
package com.sdk.datamodel.networkObjects.followeeManagment.resp;

import com.sdk.datamodel.networkObjects.BaseResponse;

public class ResponseNotifications extends BaseResponse<Notifications> {

}
