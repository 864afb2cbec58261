/*
 * Fixes the data payload as a list of CustomRecord so deserializers can resolve it.
 */
package com.sdk.datamodel.networkObjects;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class CustomRecordArrayResponse extends BaseResponse<ArrayList<CustomRecord>> {
}
