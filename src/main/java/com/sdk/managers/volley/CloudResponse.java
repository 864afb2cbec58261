/*
 * Holds one HTTP reply's raw body and headers, either filled by CloudRequest after a network
 * response or built directly from both. Callers read the body as bytes or as text decoded in the
 * charset the headers name, and read a status code taken from a "statusCode" header.
 */
package com.sdk.managers.volley;

import com.android.volley.toolbox.HttpHeaderParser;
import com.sdk.managers.NetworkAPIManager;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CloudResponse {
    private byte[] mResponseByteData;
    private Map<String, String> mResponseHeaders;
    private CloudRequest mOriginalRequest;

    /**
     * Body and headers stay null until the setters run.
     */
    public CloudResponse(CloudRequest originalRequest) {
        mOriginalRequest = originalRequest;
    }

    public CloudResponse(Map<String, String> responseHeaders, byte[] responseData) {
        mResponseByteData = responseData;
        mResponseHeaders = responseHeaders;
    }

    public void setOriginalRequest(CloudRequest originalRequest) {
        this.mOriginalRequest = originalRequest;
    }

    public void setResponseData(byte[] responseData) {
        this.mResponseByteData = responseData;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        this.mResponseHeaders = responseHeaders;
    }

    public String getDataAsString() {
        String responseStringData;
        try {
            // The charset comes from the Content-Type header via Volley's parser.
            responseStringData = new String(mResponseByteData, HttpHeaderParser.parseCharset(mResponseHeaders));
        } catch (UnsupportedEncodingException e) {
            // Fall back to the platform default charset
            responseStringData = new String(mResponseByteData);
        }

        return responseStringData;
    }

    public Map<String, String> getRawResponseHeaders() {
        return mResponseHeaders;
    }

    public byte[] getRawResponseData() {
        return mResponseByteData;
    }

    public CloudRequest getOriginalRequest() {
        return mOriginalRequest;
    }

    public NetworkAPIManager.NetworkAPIStatusCode getStatusCode() {
        // A missing header gives UnknownError; a non-numeric value throws NumberFormatException.
        return mResponseHeaders.containsKey("statusCode") ? NetworkAPIManager.getValueById(Integer.valueOf(mResponseHeaders.get("statusCode"))) : NetworkAPIManager.NetworkAPIStatusCode.UnknownError;
    }
}
