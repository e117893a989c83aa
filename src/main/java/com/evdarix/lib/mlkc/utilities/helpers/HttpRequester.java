package com.evdarix.lib.mlkc.utilities.helpers;

import android.content.Context;
import android.os.Build;

import com.a.b.a.g;
import com.a.b.a.k;
import com.a.b.a.l;
import com.a.b.a_2;
import com.a.b.d;
import com.a.b.i;
import com.a.b.m;
import com.a.b.n;
import com.a.b.s;
import com.evdarix.lib.mlkc.network.http.tls.TlsSocketFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * One configurable request. Set the body, headers and listener before send(); the outcome reaches
 * the caller only through the listener.
 */
public final class HttpRequester {

    public enum HttpMethod {
        GET, POST
    }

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
            if (response != null && response.body != null) {
                return statusCode + " / " + message + " / " + response.body;
            } else {
                return statusCode + " / " + message;
            }
        }
    }

    public interface ResponseListener {

        void onSuccess(Response response);

        void onError(RequestError error);
    }

    // region Private static members
    private static m requestQueue;

    /**
     * Created once, on the first call, and shared by every instance afterwards; only the first
     * caller's context is used to build it.
     */
    private static m getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Before API 21 the HTTP stack is built with a custom socket factory
            if (Build.VERSION.SDK_INT < 21) {
                requestQueue = l.a(context, new g(null, new TlsSocketFactory()));
            } else {
                requestQueue = l.a(context);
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
     * Written only by the response-parsing override in send(). It stays 0 if that override never
     * ran, and keeps the previous value across repeated send() calls.
     */
    private int lastStatusCode;

    private HttpRequester.ResponseListener listener;

    public void setListener(HttpRequester.ResponseListener listener) {
        this.listener = listener;
    }
    // endregion

    public void send() {
        // POST is sent as 1 and every other method as 0; only GET and POST exist.
        final k request = new k(method == HttpMethod.POST ? 1 : 0, url, new n.b_2<String>() {

            @Override
            public void a(String response) {
                // The listener is read when the callback fires, so setListener after send() still
                // takes effect. With no listener the result is dropped.
                if (listener != null) {
                    listener.onSuccess(new HttpRequester.Response(lastStatusCode, response));
                }
            }

        }, new n.a_2() {

            @Override
            public void a(s error) {
                if (listener != null) {
                    // The error and its Response both carry the last captured status code.
                    listener.onError(new HttpRequester.RequestError(lastStatusCode, error.getMessage(), new HttpRequester.Response(lastStatusCode, error.a != null ? new String(error.a.b) : null)));
                }
            }

        }) {

            @Override
            protected n<String> a(i response) {
                // Stores the status before the default parsing, so the success and error callbacks
                // can report it.
                lastStatusCode = response.a;
                return super.a(response);
            }

            @Override
            protected Map<String, String> n() {
                return params;
            }

            @Override
            public Map<String,String> i() {
                return headers;
            }

            @Override
            public String p() {
                // The lookup uses the exact key "Content-Type", so a header added as
                // "content-type" does not replace the default.
                if (headers.containsKey("Content-Type")) {
                    return headers.get("Content-Type");
                }
                return super.p();
            }

            @Override
            public byte[] q() throws a_2 {
                // A body from setBody replaces the default payload; without one the superclass
                // decides.
                if (body != null) {
                    return body.getBytes();
                }
                return super.q();
            }
        };
        request.a(new d(30000, 1, 1.0F));
        getRequestQueue(context).a(request);
    }

}
