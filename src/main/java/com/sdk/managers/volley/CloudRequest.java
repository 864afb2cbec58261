/*
 * Volley request whose reply is wrapped, unparsed, in a CloudResponse holding raw bytes and
 * headers. The body comes from whichever setter ran last: a JSON string, a URL-encoded string, a
 * form map or raw bytes; with none set, Volley's own getBody is used. Custom headers replace the
 * defaults only when non-empty. Each request owns one CloudResponse, created in the constructor
 * and filled when the reply arrives.
 */
package com.sdk.managers.volley;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class CloudRequest extends Request<CloudResponse> {
    /**
     * Selects UTF-8 JSON text in setBodyParam and the JSON content type; otherwise form encoding
     * applies.
     */
    private final boolean isJsonBody;
    private static final String kParamsEncoding = "UTF-8";
    private Response.Listener<CloudResponse> mSuccessListener;
    private Map<String, String> mHeaders;
    private CloudResponse mResponse;
    private byte[] mRawBodyParam;

    public CloudRequest(int method, String url, @NonNull Response.Listener<CloudResponse> successListener, Response.ErrorListener errorListener){
        this(method, url, false, successListener, errorListener);
    }

    public CloudRequest(int method, String url, boolean isType, @NonNull Response.Listener<CloudResponse> successListener, Response.ErrorListener errorListener){
        super(method, url, errorListener); // call the superclass constructor
        this.mSuccessListener = successListener; // set the success listener
        // 120-second timeout, one retry, backoff multiplier 1.
        setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1f));
        isJsonBody = isType;
        mResponse = new CloudResponse(this);
    }


    @Override
    protected Response<CloudResponse> parseNetworkResponse(NetworkResponse response) {
        // Fills the response created in the constructor, so it keeps a link back to this request.
        mResponse.setResponseData(response.data);
        mResponse.setResponseHeaders(response.headers);
        return Response.success(mResponse, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(CloudResponse response) {
        if (mSuccessListener != null) {
            mSuccessListener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null or empty map falls back to Volley's default headers.
        return (mHeaders != null && !mHeaders.isEmpty()) ? mHeaders : super.getHeaders();
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public void setBodyParam(@NonNull String bodyParam){
        // JSON text is sent as-is in UTF-8; an empty string gives an empty body.
        if (isJsonBody) {
            try {
                mRawBodyParam = bodyParam.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            if (!TextUtils.isEmpty(bodyParam)) {
                try {
                    // The whole string is URL-encoded as one value, so "a=b" is sent as "a%3Db";
                    // an empty string leaves the previous body.
                    mRawBodyParam = URLEncoder.encode(bodyParam, kParamsEncoding).getBytes(kParamsEncoding);;
                } catch (UnsupportedEncodingException uee) {
                    throw new RuntimeException("Encoding not supported: " + kParamsEncoding, uee);
                }
            }
        }
    }

    public void setBodyParams(@NonNull Map<String, String> bodyParams){
        // An empty map keeps any earlier body.
        if (bodyParams != null && !bodyParams.isEmpty()) {
            mRawBodyParam = encodeParameters(bodyParams, kParamsEncoding);
        }
    }

    public void setRawBodyParam(byte[] rawParam) {
        // An empty array is ignored and the previous body stays.
        if (rawParam.length > 0) mRawBodyParam = rawParam;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return (null != mRawBodyParam) ? mRawBodyParam : super.getBody();
    }

    @Override
    public String getBodyContentType() {
        // JSON bodies get application/json; others keep Volley's form content type.
        return isJsonBody ? "application/json" : super.getBodyContentType();
    }

    /**
     * Joins entries as URL-encoded key=value pairs in the map's iteration order, each followed by
     * '&': {a=1, b="x y"} gives "a=1&b=x+y&".
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }
}
