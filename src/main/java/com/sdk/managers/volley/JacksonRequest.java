/*
 * Volley JSON request that serializes the request object with Mapper and maps the reply into
 * responseType. With compression on, the reply is first read as a CompressedObject envelope; a
 * plain reply (error code 16 or no data) is mapped directly, otherwise the data field is
 * decompressed, cleaned and rewrapped with its error code before mapping. Any failure while
 * decoding becomes a ParseError.
 */
package com.sdk.managers.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.sdk.datamodel.networkObjects.CompressedObject;
import com.sdk.managers.LoggerManager;
import com.sdk.utils.Utils;

import java.util.Map;

public class JacksonRequest<T> extends JsonRequest<T> {
    private static String TAG = "JacksonRequest";
    private static final int ERROR_CODE_NOT_COMPRESSED = 16;
    /**
     * 20,000 ms.
     */
    private static final int TWENTY_SECONDS = 1000 * 20;

    private Class<T> responseType;
    private Map<String, String> mHeaders;
    private boolean mIsCompressed;
    private boolean mShouldLog;

    public JacksonRequest(int method, String url, Object requestData, Class<T> responseType, Response.Listener<T> ls, Response.ErrorListener errorListener, boolean isCompressed, boolean shouldLog) {
        // A null requestData sends no body.
        super(method, url, (requestData == null) ? null : Mapper.string(requestData), ls, errorListener);
        mIsCompressed = isCompressed;
        mShouldLog = shouldLog;
        this.responseType = responseType;
        // 20-second timeout, one retry, backoff multiplier 1.
        setRetryPolicy(new DefaultRetryPolicy(TWENTY_SECONDS, 1, 1f));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            T data;
            // The full response body is written to logcat when logging is enabled.
            if (mShouldLog) {
                Log.d(TAG, json);
            }
            if (mIsCompressed) {
                CompressedObject responeData = Mapper.objectOrThrow(json, CompressedObject.class);
                // Error code 16 or a missing data field marks the reply as uncompressed, so the
                // original JSON is mapped as the full response.
                if ((responeData.getErrorCode() == ERROR_CODE_NOT_COMPRESSED) || (responeData.getData() == null)) {
                    data = Mapper.objectOrThrow(json, responseType);
                } else {

                    // Every space and backslash is removed from the decompressed text.
                    String decompressJson = Utils.decompress(responeData.getData()).replace(" ", "");
                    decompressJson = decompressJson.replace("\\", "");
                    responeData.setData(decompressJson);

                    // Rewraps the decompressed value unquoted: data [1,2] with error code 0 gives
                    // {"data":[1,2],"error_code":0}.
                    String newjson = "{\"data\":" + decompressJson + ",\"error_code\":" + responeData.getErrorCode() + "}";
                    newjson = newjson.replace("\\", "");
                    if(mShouldLog) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG, newjson);
                    }
                    data = Mapper.objectOrThrow(newjson, responseType);
                }
            } else {
                if(mShouldLog) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, json);
                }
                data = Mapper.objectOrThrow(json, responseType);
            }
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null or empty map falls back to JsonRequest's default headers.
        return (mHeaders != null && !mHeaders.isEmpty()) ? mHeaders : super.getHeaders();
    }

    public void setHeaders(Map<String, String> headers) {
        this.mHeaders = headers;
    }

}
