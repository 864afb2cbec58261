/*
 * Binds BaseResponse's type parameter to ImageResp and adds no members of its own.
 */
package com.sdk.datamodel.networkObjects.userImages.resp;

import com.sdk.datamodel.networkObjects.BaseResponse;

public class DownloadImageResp extends BaseResponse<ImageResp> {
}
