/*
 * Fixes the data payload as one CustomRecord so deserializers can resolve the type.
 */
package com.sdk.datamodel.networkObjects;

@SuppressWarnings("unused")
public class CustomRecordResponse extends BaseResponse<CustomRecord> {

}
