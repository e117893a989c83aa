/*
 * Sends a JSON-RPC 2.0 call to the backend and turns the reply into the success or failure of a
 * background task. The constructor reads the catalog id and credentials from the client settings,
 * and putParam collects the caller's parameters before the task starts. execute notifies
 * ApiRequestListeners, validates, builds the body and posts it through HttpRequester, whose
 * callbacks end the task through the inherited succeed and fail methods. Once the task finishes,
 * onComplete notifies the same listeners through onFinish.
 */
package com.evdarix.lib.mlkc.api;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.app.AppListener;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.lib.mlkc.utilities.helpers.HttpRequester;
import com.evdarix.lib.mlkc.utilities.helpers.JsonPath;
import com.evdarix.lib.mlkc.utilities.helpers.JsonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Model an API request.
 */
public class ApiRequest extends Task<ApiRequest, ApiRequest.ApiResponse> {
    private static final String TAG = ApiRequest.class.getSimpleName();
    
    public static class ApiResponse {
        /**
         * Holds the reply's "result" object, not the whole JSON-RPC envelope.
         */
        public final Map<String, Object> data;
        
        public ApiResponse(Map<String, Object> data) {
            this.data = data;
        }
        
        @Override
        public String toString() {
            return JsonUtils.toJson(data);
        }
    }
    
    public interface ApiRequestListener {
        void onStart(ApiRequest request);
        void onFinish(ApiRequest request);
    }
    
    private final Map<String, Object> params = new HashMap<>();
    private final Gson gson = new Gson();
    
    /**
     * Random UUID fixed at construction; it is sent as the JSON-RPC id and repeated in every log
     * line, so the request and response logs of one call can be matched.
     */
    private final String requestId;
    private ApiCredentials credentials;
    private final String pointOfSale;
    
    private String service;
    private String method;
    
    public ApiRequest(AppClient client, String service, String method) {
        super(client, ThreadMode.BACKGROUND);
        this.requestId = UUID.randomUUID().toString();
        this.service = service;
        this.method = method;
        this.pointOfSale = client.getSettings().getCatalogId();
        // Credentials are read once here, so later changes to the client settings do not affect
        // this request.
        this.credentials = new ApiCredentials(client.getSettings().getCredentials().basicAuth, client.getSettings().getCredentials().business);
    }
    
    @Override
    protected void execute() {
        // listeners
        for (final AppListener listener : client.getListeners()) {
            // onStart is posted to the same handler that Task uses for result callbacks, so it is
            // queued ahead of them.
            if (listener instanceof ApiRequestListener) {
                client.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((ApiRequestListener) listener).onStart(ApiRequest.this);
                    }
                });
            }
        }
        // (re)check validity
        if (!isValid()) {
            // No HTTP call is made; the failure still reaches onComplete, so listeners get
            // onFinish after onStart.
            failWithMessage("Unable to perform request because it is invalid");
            return;
        }
        // auth
        Map<String, String> auth = new HashMap<>();
        auth.put("business", credentials.business);
        auth.put("basic_auth", credentials.basicAuth);
        // params
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("point_of_sale", pointOfSale);
        jsonParams.put("auth", auth);
        // Caller params are copied last, so a param named "auth" or "point_of_sale" replaces the
        // value set just above.
        for (String key : params.keySet()) {
            jsonParams.put(key, params.get(key));
        }
        // json body
        Map<String, Object> json = new HashMap<>();
        json.put("jsonrpc", "2.0");
        json.put("method", method);
        json.put("id", requestId);
        json.put("params", jsonParams);
        // send request
        String url = getApiRoot() + service;
        String payload = JsonUtils.toJson(json);
        Logger.debug(TAG, "API / " + service + "/" + method + " with id : " + requestId + " url: " + url);
        // credentials are kept out of the logs
        Map<String, Object> loggedParams = new HashMap<>(jsonParams);
        loggedParams.remove("auth");
        Logger.debug(TAG, "API / " + service + "/" + method + " with id : " + requestId + " params: " + gson.toJson(loggedParams));
        HttpRequester http = new HttpRequester(client.getContext(), HttpRequester.HttpMethod.POST, url);
        http.addHeader("Content-Type", "application/json; charset=UTF-8");
        http.addHeader("Accept", "application/json");
        http.setBody(payload);
        http.setListener(new HttpRequester.ResponseListener() {

            @Override
            public void onSuccess(HttpRequester.Response response) {
                // remote may have malformed json and crash this
                try {
                    Map<String, Object> root = JsonUtils.fromJson(response.body);
                    Logger.debug(TAG, "API / " + service + "/" + method + " with id : " + requestId + " response: " + gson.toJson(root));
                    // Only a non-null result.value counts as success, and the whole result map is
                    // passed on. A reply such as {"result":{"value":null}} with no error code and
                    // message ends in failUnknown.
                    if (JsonPath.getObject(root, "result.value") != null) {
                        succeed(new ApiResponse(JsonPath.getMap(root, "result")));
                    } else if ((JsonPath.getObject(root, "error.code") != null) && (JsonPath.getObject(root, "error.message") != null)) {
                        failWithCode(JsonPath.getInt(root, "error.code"), JsonPath.getString(root, "error.message"));
                    } else {
                        failUnknown();
                    }
                } catch (MalformedJsonException | JsonSyntaxException e) {
                    Logger.debug(TAG, "API / " + service + "/" + method + " with id : " + requestId + " error: " + response.body);
                    failWithMessage("Remote responded with malformed JSON string.");
                }
            }

            @Override
            public void onError(HttpRequester.RequestError error) {
                Logger.debug(TAG, "API / " + service + "/" + method + " with id : " + requestId + " failure: " + error.statusCode + " - " + error.message);
                // HTTP failures reuse the status code as the task error code, so callers read HTTP
                // and JSON-RPC error codes from the same field.
                failWithCode(error.statusCode, error.message);
            }
        });
        http.send();
    }
    
    /**
     * Check mandatory request parameters.
     * 
     * @return true if valid
     */
    private boolean isValid() {
        // Every check runs even after one fails, so each missing field is logged, not only the
        // first.
        boolean isOkay = true;
        if (service.isEmpty()) {
            Logger.error(TAG, "Missing mandatory parameter 'service'");
            isOkay = false;
        }
        if (method.isEmpty()) {
            Logger.error(TAG, "Missing mandatory parameter 'method'");
            isOkay = false;
        }
        if (pointOfSale == null || pointOfSale.isEmpty()) {
            Logger.error(TAG, "Missing mandatory parameter 'pointOfSale'");
            isOkay = false;
        }
        if (credentials.business == null || credentials.business.isEmpty()) {
            Logger.error(TAG, "Missing mandatory parameter 'businessMid'");
            isOkay = false;
        }
        if (credentials.basicAuth == null || credentials.basicAuth.isEmpty()) {
            Logger.error(TAG, "Missing mandatory parameter 'basicAuth'");
            isOkay = false;
        }
        return isOkay;
    }
    
    @Override
    protected void onComplete() {
        // listeners
        for (final AppListener listener : client.getListeners()) {
            // Runs once the task has finished, whether it succeeded or failed.
            if (listener instanceof ApiRequestListener) {
                client.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((ApiRequestListener) listener).onFinish(ApiRequest.this);
                    }
                });
            }
        }
    }
    
    /**
     * Define a query parameter.
     * 
     * @param name The unique parameter name
     * @param value The parameter value
     */
    public void putParam(String name, Object value) {
        // Putting a name that is already set replaces its earlier value; values are turned into
        // JSON only when execute runs.
        params.put(name, value);
    }
    
    /**
     * The backend's root URL: the system property mlkc.api.root, or the production API.
     */
    public static String getApiRoot() {
        // The system property is read on every call, so changing it affects requests that execute
        // later.
        return System.getProperty("mlkc.api.root", "https://api.reader-platform.example/4.0/");
    }

    public String getService() {
        return service;
    }

    public String getMethod() {
        return method;
    }

}
