/*
 * Wraps one Volley StringRequest per call to send. The caller builds a requester with a method and
 * URL, optionally sets a body, headers and a ResponseListener, then calls send; send builds the
 * request from those fields and adds it to a single RequestQueue shared by every instance. Volley
 * first calls parseNetworkResponse, which stores the status code in lastStatusCode. It then calls
 * either the success listener, which pairs that code with the body text in a Response, or the
 * error listener, which builds a RequestError. The anonymous request reads body, headers and
 * listener only when Volley calls it, so changes made after send can still reach a request that
 * has not run yet.
 */
package com.evdarix.lib.mlkc.utilities.helpers;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evdarix.lib.mlkc.network.http.tls.TlsSocketFactory;

import java.util.HashMap;
import java.util.Map;

public final class HttpRequester {

    public enum HttpMethod {
        GET, POST
    }

    /**
     * Immutable pair of status code and response text, passed to onSuccess and embedded in
     * RequestError.
     */
    public static class Response {

        public final int statusCode;
        public final String body;

        public Response(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        @Override
        public String toString() {
            return statusCode + " / " + body;
        }
    }

    /**
     * When built by send, statusCode equals the code inside response; message is Volley's error
     * message, which can be null.
     */
    public static class RequestError {

        public final int statusCode;
        public final String message;
        public final Response response;

        public RequestError(int statusCode, String message, Response response) {
            this.statusCode = statusCode;
            this.message = message;
            this.response = response;
        }

        @Override
        public String toString() {
            // The body is appended only when a response with a body exists, e.g. "404 / msg /
            // text" versus "404 / msg".
            if (response != null && response.body != null) {
                return statusCode + " / " + message + " / " + response.body;
            } else {
                return statusCode + " / " + message;
            }
        }
    }

    /**
     * Volley's callbacks decide which of the two methods runs for a request; neither runs if no
     * listener is set by delivery time.
     */
    public interface ResponseListener {

        void onSuccess(Response response);

        void onError(RequestError error);
    }

    // region Private static members
    private static RequestQueue requestQueue;

    /**
     * Built lazily on the first send and then reused for the whole process; only the context of
     * that first call is given to Volley, and later contexts are ignored.
     */
    private static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Before API 21 the HTTP stack is built with a custom socket factory
            if (Build.VERSION.SDK_INT < 21) {
                requestQueue = Volley.newRequestQueue(context, new HurlStack(null, new TlsSocketFactory()));
            } else {
                requestQueue = Volley.newRequestQueue(context);
            }
        }
        return requestQueue;
    }
    // endregion

    // region Private members
    private final Context context;
    private final HttpMethod method;
    private final String url;
    private String body;

    /**
     * Both maps are handed to Volley as they are; headers also supplies Content-Type, and params
     * reach the request only through Volley's default getBody, that is, when no body string is
     * set.
     */
    private final Map<String, String> headers = new HashMap<String, String>();
    private final Map<String, String> params = new HashMap<String, String>();
    // endregion

    // region Constructor
    public HttpRequester(Context context, HttpMethod method, String url) {
        this.context = context;
        this.method = method;
        this.url = url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Written by parseNetworkResponse on a Volley worker thread and read by the listeners; it
     * stays 0 until a response has been parsed.
     */
    private int lastStatusCode;

    private HttpRequester.ResponseListener listener;

    public void setListener(HttpRequester.ResponseListener listener) {
        this.listener = listener;
    }
    // endregion

    public void send() {
        // Volley's method codes are 1 for POST and 0 for GET.
        final StringRequest request = new StringRequest(method == HttpMethod.POST ? 1 : 0, url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onSuccess(new HttpRequester.Response(lastStatusCode, response));
                }
            }

        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    // The error and its Response both carry its status code, else the last captured one.
                    int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : lastStatusCode;
                    listener.onError(new HttpRequester.RequestError(statusCode, error.getMessage(), new HttpRequester.Response(statusCode, error.networkResponse != null ? new String(error.networkResponse.data) : null)));
                }
            }

        }) {

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                // The status code is captured here because the success listener receives only the
                // body string.
                lastStatusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String,String> getHeaders() {
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // A Content-Type header, if one was added, replaces Volley's default body content
                // type.
                if (headers.containsKey("Content-Type")) {
                    return headers.get("Content-Type");
                }
                return super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (body != null) {
                    // The body is encoded with the platform's default charset.
                    return body.getBytes();
                }
                return super.getBody();
            }
        };
        // A 30000 ms timeout, one retry and a backoff multiplier of 1.0: Volley grows the timeout
        // by timeout times multiplier, so the retry waits up to 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        // A POST's answer depends on its body, which the cache key (the URL) leaves out, so it is
        // neither cached nor made to wait for another POST to the same URL.
        request.setShouldCache(method != HttpMethod.POST);
        getRequestQueue(context).add(request);
    }

}
