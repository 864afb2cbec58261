/*
 * A Volley POST that sends one file as a single multipart/form-data part and passes the raw
 * NetworkResponse to its listener. getBodyContentType and getBody share the BOUNDARY constant,
 * which must match between the header and the body so the server can split out the part.
 * parseNetworkResponse keeps the response as it is, and deliverResponse hands it to the listener
 * when one was given.
 */
package com.sdk.managers.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * POSTs one file as multipart/form-data (the zipped logs) and hands back the raw response.
 */
public class MultipartRequest extends Request<NetworkResponse> {
    /**
     * Set once when the class loads, so every request in the process uses the same boundary.
     */
    private static final String BOUNDARY = "CyneRel-" + System.currentTimeMillis();
    private final Map<String, String> mHeaders;
    /**
     * Sent byte for byte as the part's content; the multipart format requires that the boundary
     * text not occur inside it.
     */
    private final byte[] mFile;
    private final String mFileName;
    private final Response.Listener<NetworkResponse> mListener;

    public MultipartRequest(String url, Map<String, String> headers, byte[] file, String fileName, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mHeaders = headers;
        mFile = file;
        mFileName = fileName;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // For the file name logs.zip this writes the opening delimiter, then a part header
            // with filename="logs.zip" and a zip content type, then the blank line that ends the
            // headers.
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + mFileName
                    + "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
            body.write(mFile);
            // The closing delimiter carries a trailing "--", which marks the end of the last part.
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a write failure is wrapped in it.
            throw new AuthFailureError("Can't build the multipart body", e);
        }
        return body.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Nothing is parsed: success carries the response itself plus cache data taken from its
        // headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
