/*
 * Runs ApiRequest against a local TestServer whose handler records each posted JSON-RPC body and
 * answers with the status and body the test has chosen. setUp points the mlkc.api.root system
 * property at that server before creating the AppClient, then fills in the catalog id and
 * credentials. tearDown stops the server and puts the old root back. Each test sets reply (and
 * maybe status), builds a request and hands it to run, which runs the main looper until a callback
 * fires and returns the error slot.
 */
package com.evdarix.lib.mlkc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdarix.lib.mlkc.api.ApiRequest;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.lib.mlkc.utilities.helpers.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The JSON-RPC request: what it sends, and each kind of answer. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    /**
     * The handler reads and writes these from the HTTP server's thread. JUnit builds a new
     * instance for every test, so sent starts null and status starts at 200 each time.
     */
    private final AtomicReference<String> reply = new AtomicReference<>();
    private final AtomicReference<Integer> status = new AtomicReference<>(200);
    private final AtomicReference<Map<String, Object>> sent = new AtomicReference<>();
    private TestServer server;
    private AppClient client;
    private String root;

    @Before
    public void setUp() throws Exception {
        // Adds the request path to the parsed body so tests can check which service URL was hit.
        // For example, root /4.0/ plus service catalog gives /4.0/catalog.
        server = new TestServer(exchange -> {
            String body = new String(org.apache.commons.io.IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
            try {
                Map<String, Object> request = JsonUtils.fromJson(body);
                request.put("path", exchange.getRequestURI().getPath());
                // the app's own catalog sync may reach this server too
                if (!"getCatalog".equals(request.get("method"))) {
                    sent.set(request);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // The handler reads reply on every request, so each test sets it before starting a
            // request, even one that should never reach the server.
            byte[] bytes = reply.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status.get(), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        // Kept so that tearDown can restore it.
        root = System.getProperty("mlkc.api.root");
        System.setProperty("mlkc.api.root", server.url("/4.0/"));
        client = new AppClient(RuntimeEnvironment.getApplication());
        client.getSettings().setCatalogId("kiosk-fr");
        client.getSettings().getCredentials().business = "business-1";
        client.getSettings().getCredentials().basicAuth = "secret";
    }

    @After
    public void tearDown() {
        server.close();
        System.setProperty("mlkc.api.root", root);
    }

    /**
     * The one-element arrays let the anonymous callback hand results back to the test. Success
     * fills result[0] with the response data; failure fills the returned array, so its element 0
     * stays null after a success.
     */
    private Task.TaskError[] run(ApiRequest request, final Map[] result) throws InterruptedException {
        final Task.TaskError[] error = new Task.TaskError[1];
        final boolean[] done = new boolean[1];
        request.setPrimaryCallback(new Task.TaskCallback<ApiRequest, ApiRequest.ApiResponse>() {
            @Override
            public void onSuccess(ApiRequest task, ApiRequest.ApiResponse response) {
                result[0] = response.data;
                done[0] = true;
            }

            @Override
            public void onFailure(ApiRequest task, Task.TaskError taskError) {
                error[0] = taskError;
                done[0] = true;
            }
        });
        request.start();
        // Runs the main looper until either callback has set done, and fails after 20 s.
        TestServer.idleMainUntil(() -> done[0]);
        return error;
    }

    @Test
    public void sendsJsonRpcWithCredentialsAndReturnsTheResult() throws Exception {
        // The data sits under result.value; response.data is that result map, so its value list
        // has the two entries a and b.
        reply.set("{\"jsonrpc\":\"2.0\",\"result\":{\"value\":[\"a\",\"b\"]}}");
        ApiRequest request = new ApiRequest(client, "catalog", "getIssues");
        request.putParam("language", "fr");
        Map[] result = new Map[1];
        assertNull(run(request, result)[0]);
        assertEquals(2, ((List<?>) result[0].get("value")).size());
        Map<String, Object> body = sent.get();
        assertEquals("/4.0/catalog", body.get("path"));
        assertEquals("getIssues", body.get("method"));
        Map<?, ?> params = (Map<?, ?>) body.get("params");
        assertEquals("kiosk-fr", params.get("point_of_sale"));
        assertEquals("fr", params.get("language"));
        assertEquals("business-1", ((Map<?, ?>) params.get("auth")).get("business"));
        // Once finished, the request is no longer among the tasks found for its class.
        assertTrue(!Task.findTasks(ApiRequest.class).contains(request));
    }

    @Test
    public void remoteErrorGivesItsCodeAndMessage() throws Exception {
        // An error member alone, without result, becomes a TaskError carrying the remote code and
        // message.
        reply.set("{\"error\":{\"code\":42,\"message\":\"Unknown catalog\"}}");
        Task.TaskError error = run(new ApiRequest(client, "catalog", "getTitles"), new Map[1])[0];
        assertEquals(42, error.code);
        assertEquals("Unknown catalog", error.message);
    }

    @Test
    public void malformedOrEmptyReplyFails() throws Exception {
        reply.set("{\"result\": oops");
        assertEquals("Remote responded with malformed JSON string.", run(new ApiRequest(client, "catalog", "getTitles"), new Map[1])[0].message);
        // A well-formed reply with an empty result also fails, with the generic message.
        reply.set("{\"result\":{}}");
        assertEquals("Unknown error", run(new ApiRequest(client, "catalog", "getTitles"), new Map[1])[0].message);
    }

    @Test
    public void httpErrorGivesTheStatusCode() throws Exception {
        // A 503 status with a plain-text body gives an error whose code is the HTTP status.
        status.set(503);
        reply.set("down");
        assertEquals(503, run(new ApiRequest(client, "catalog", "getTitles"), new Map[1])[0].code);
    }

    @Test
    public void requestWithoutCredentialsIsRefused() throws Exception {
        // With the basic auth secret cleared, the request fails with the invalid-request message
        // and sent stays null, so nothing was posted.
        client.getSettings().getCredentials().basicAuth = null;
        reply.set("{\"result\":{\"value\":1}}");
        Task.TaskError error = run(new ApiRequest(client, "catalog", "getTitles"), new Map[1])[0];
        assertEquals("Unable to perform request because it is invalid", error.message);
        assertNull(sent.get());
    }
}
