/*
 * Typed BaseResponse wrapper whose payload is a single Diary.
 */
package com.sdk.datamodel.networkObjects.history.diary.resp;

import com.sdk.datamodel.networkObjects.BaseResponse;
import com.sdk.datamodel.networkObjects.history.Diary;

public class ResponseSetDiary extends BaseResponse<Diary> {

}
