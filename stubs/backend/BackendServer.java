/*
 * Stand-in for the app's JSON-RPC backend (the real one can't be had here): a small HTTP server on
 * 127.0.0.1 that answers the services and methods the app sends (catalog, account, purchase, push)
 * from its data folder (catalog.json, accounts.json, covers/, pages/), and serves the covers, the
 * carousels, the web pages and each issue's package (written with IssuePackage, zipped).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendServer implements AutoCloseable {

    /** A JSON-RPC error: its code and message go back to the app. */
    static final class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new Gson();
    private final File data;
    private final File packages;
    private final HttpServer server;
    private final Map<String, Object> catalog;
    private final List<Map<String, Object>> accounts;
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    /** Sessions that account/logout closed: only account/restore opens them again. */
    private final Map<String, Map<String, Object>> closedSessions = new ConcurrentHashMap<>();
    /** The devices registered for push: device id to its token and app. */
    public final Map<String, Object> pushDevices = new ConcurrentHashMap<>();

    private BackendServer(File data) throws IOException {
        this.data = data;
        catalog = read("catalog.json");
        accounts = gson.fromJson(new String(Files.readAllBytes(new File(data, "accounts.json").toPath()), StandardCharsets.UTF_8),
                new TypeToken<List<Map<String, Object>>>() { }.getType());
        packages = Files.createTempDirectory("backend-packages").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/4.0/", this::handle);
        server.start();
    }

    /** Starts a server on a free local port, serving the given data folder (stubs/backend/data). */
    public static BackendServer start(File data) throws IOException {
        return new BackendServer(data);
    }

    /** The API root to give the app (mlkc.api.root). */
    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/4.0/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private Map<String, Object> read(String name) throws IOException {
        return gson.fromJson(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() { }.getType());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/4.0/".length());
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, Object> request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                        new TypeToken<Map<String, Object>>() { }.getType());
                reply(exchange, 200, "application/json; charset=utf-8", gson.toJson(rpc(path, request)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("covers/") && !path.contains("..")) {
                reply(exchange, 200, "image/png", Files.readAllBytes(new File(data, path).toPath()));
            } else if (path.startsWith("pages/") && !path.contains("..")) {
                reply(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(new File(data, path).toPath()));
            } else if (path.startsWith("carousels/")) {
                Map<String, Object> carousel = (Map<String, Object>) map(catalog, "carousels").get(path.substring(10).replace(".json", ""));
                if (carousel == null) {
                    throw new IOException("no carousel " + path);
                }
                reply(exchange, 200, "application/json; charset=utf-8", gson.toJson(absolute(carousel)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("packages/")) {
                reply(exchange, 200, "application/zip", issuePackage(path.substring(9).replace(".zip", "")));
            } else {
                throw new IOException("not found " + path);
            }
        } catch (IOException | RuntimeException e) {
            reply(exchange, 404, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> rpc(String service, Map<String, Object> request) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("jsonrpc", "2.0");
        reply.put("id", request.get("id"));
        Map<String, Object> params = map(request, "params");
        try {
            Map<String, Object> auth = map(params, "auth");
            if (!catalog.get("api_key").equals(auth.get("business")) || !catalog.get("api_secret").equals(auth.get("basic_auth"))
                    || !catalog.get("catalog_id").equals(params.get("point_of_sale"))) {
                throw new RpcError(401, "Unknown application or catalog");
            }
            reply.put("result", Collections.singletonMap("value", call(service + "/" + request.get("method"), params)));
        } catch (RpcError e) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", e.code);
            error.put("message", e.getMessage());
            reply.put("error", error);
        }
        return reply;
    }

    private Object call(String method, Map<String, Object> params) throws RpcError {
        switch (method) {
            case "catalog/getCatalog":
                Map<String, Object> value = new LinkedHashMap<>();
                for (String key : new String[]{"categories", "titles", "products", "terms"}) {
                    value.put(key, catalog.get(key));
                }
                return value;
            case "catalog/getIssues":
                List<Object> issues = new ArrayList<>();
                String start = (String) params.get("start_date");
                String end = (String) params.get("end_date");
                for (Map<String, Object> issue : issuesOf((String) params.get("version_mid"))) {
                    String date = ((String) issue.get("date")).substring(0, 10);
                    if ((start == null || date.compareTo(start) >= 0) && (end == null || date.compareTo(end) <= 0)) {
                        issues.add(apiIssue(issue));
                    }
                }
                return issues;
            case "account/login":
                for (Map<String, Object> account : accounts) {
                    if (account.get("login").equals(params.get("login")) && account.get("password").equals(params.get("password"))) {
                        String session = UUID.randomUUID().toString();
                        sessions.put(session, account);
                        return accountValue(account, session);
                    }
                }
                throw new RpcError(403, "Identifiant ou mot de passe incorrect");
            case "account/restore":
                if (params.get("session") != null && closedSessions.containsKey(params.get("session"))) {
                    sessions.put((String) params.get("session"), closedSessions.remove(params.get("session")));
                }
                return accountValue(session(params), (String) params.get("session"));
            case "account/logout":
                closedSessions.put((String) params.get("session"), session(params));
                sessions.remove(params.get("session"));
                return true;
            case "purchase/useConsumable":
                return useConsumable(session(params), (String) params.get("consumable_mid"), (String) params.get("issue_mid"), (String) params.get("session"));
            case "purchase/confirm":
                return confirm(session(params), (String) params.get("product_id"), (String) params.get("issue_mid"), (String) params.get("session"));
            case "push/register":
                if (params.get("device_id") == null || map(params, "params").get("token") == null) {
                    throw new RpcError(400, "device_id and params.token are required");
                }
                pushDevices.put((String) params.get("device_id"), params.get("params"));
                return true;
            default:
                throw new RpcError(404, "Unknown method " + method);
        }
    }

    private Map<String, Object> session(Map<String, Object> params) throws RpcError {
        Map<String, Object> account = params.get("session") == null ? null : sessions.get(params.get("session"));
        if (account == null) {
            throw new RpcError(401, "Session expirée");
        }
        return account;
    }

    private Map<String, Object> accountValue(Map<String, Object> account, String session) {
        Map<String, Object> value = new LinkedHashMap<>();
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("id", account.get("id"));
        member.put("login", account.get("login"));
        member.put("info", account.get("info"));
        value.put("member", member);
        value.put("rights", account.get("rights"));
        value.put("consumables", account.get("consumables"));
        value.put("session", session);
        return value;
    }

    private synchronized Object useConsumable(Map<String, Object> account, String consumableMid, String issueMid, String session) throws RpcError {
        for (Map<String, Object> consumable : (List<Map<String, Object>>) account.get("consumables")) {
            if (consumable.get("mid").equals(consumableMid)) {
                if (issueMid == null || find(issueMid) == null) {
                    throw new RpcError(404, "Numéro inconnu " + issueMid);
                }
                if (Boolean.TRUE.equals(consumable.get("used")) || ((String) consumable.get("expires")).compareTo(today()) < 0) {
                    throw new RpcError(409, "Crédit déjà utilisé ou expiré");
                }
                consumable.put("used", true);
                grant(account, issueMid);
                return accountValue(account, session);
            }
        }
        throw new RpcError(404, "Crédit inconnu");
    }

    /** A confirmed store purchase: an issue's product unlocks that issue, a term's the term and every issue of its version. */
    private synchronized Object confirm(Map<String, Object> account, String productId, String issueMid, String session) throws RpcError {
        for (Map<String, Object> term : (List<Map<String, Object>>) catalog.get("terms")) {
            if (term.get("product_id").equals(productId)) {
                grant(account, (String) term.get("mid"));
                for (Map<String, Object> issue : issuesOf((String) term.get("version_mid"))) {
                    grant(account, (String) issue.get("mid"));
                }
                return accountValue(account, session);
            }
        }
        Map<String, Object> issue = issueMid == null ? null : find(issueMid);
        if (issue != null && productId.equals(issue.get("product_id"))) {
            grant(account, issueMid);
            return accountValue(account, session);
        }
        throw new RpcError(404, "Produit inconnu " + productId);
    }

    private static void grant(Map<String, Object> account, String issueMid) {
        List<Object> rights = (List<Object>) account.get("rights");
        if (!rights.contains(issueMid)) {
            rights.add(issueMid);
        }
    }

    private static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
    }

    private List<Map<String, Object>> issuesOf(String versionMid) {
        List<Map<String, Object>> issues = ((Map<String, List<Map<String, Object>>>) catalog.get("issues")).get(versionMid);
        return issues != null ? issues : Collections.<Map<String, Object>>emptyList();
    }

    /** An issue as getIssues answers it: absolute cover URLs, its release, its articles without their text. */
    private Map<String, Object> apiIssue(Map<String, Object> issue) {
        Map<String, Object> value = new LinkedHashMap<>(issue);
        value.remove("boxes");
        String cover = root() + issue.get("cover");
        value.put("cover", cover);
        value.put("cover_large", cover);
        value.put("cover_thumbnail", cover);
        Map<String, Object> release = new LinkedHashMap<>();
        release.put("mid", "pdf");
        release.put("format", "pdf");
        release.put("url", root() + "packages/" + issue.get("mid") + ".zip");
        value.put("releases", Collections.singletonList(release));
        List<Object> articles = new ArrayList<>();
        for (Map<String, Object> article : list(issue, "articles")) {
            Map<String, Object> summary = new LinkedHashMap<>(article);
            summary.remove("html");
            articles.add(summary);
        }
        value.put("articles", articles);
        value.put("number_of_articles", articles.size());
        if (issue.get("preview") != null) {
            value.put("preview", apiIssue(map(issue, "preview")));
        }
        List<Object> addIns = new ArrayList<>();
        for (Map<String, Object> addIn : list(issue, "addins")) {
            addIns.add(apiIssue(addIn));
        }
        value.put("addins", addIns);
        return value;
    }

    /** A carousel with its image paths made absolute. */
    private Object absolute(Object node) {
        if (node instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                copy.put(entry.getKey(), entry.getKey().endsWith("_url") ? root() + entry.getValue() : absolute(entry.getValue()));
            }
            return copy;
        }
        if (node instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<Object>) node) {
                copy.add(absolute(item));
            }
            return copy;
        }
        return node;
    }

    /** The zipped package of an issue, preview or add-in: a cover page, a page per article, its articles as HTML, its boxes. */
    private synchronized byte[] issuePackage(String mid) throws IOException {
        Map<String, Object> issue = find(mid);
        if (issue == null) {
            throw new IOException("no issue " + mid);
        }
        File folder = new File(packages, mid);
        if (!folder.exists()) {
            List<String> pages = new ArrayList<>();
            pages.add((String) issue.get("name"));
            List<Map<String, String>> articles = new ArrayList<>();
            for (Map<String, Object> article : list(issue, "articles")) {
                pages.add((String) article.get("title"));
                Map<String, String> html = new LinkedHashMap<>();
                html.put("mid", (String) article.get("mid"));
                html.put("title", (String) article.get("title"));
                html.put("html", "<p><b>" + article.get("abstract") + "</b></p><p>" + article.get("html") + "</p>");
                articles.add(html);
            }
            Map<Integer, List<Map<String, Object>>> boxes = new LinkedHashMap<>();
            for (Map.Entry<String, Object> page : map(issue, "boxes").entrySet()) {
                boxes.put(Integer.valueOf(page.getKey()), (List<Map<String, Object>>) page.getValue());
            }
            IssuePackage.write(folder, (String) issue.get("name"), (String) issue.get("date"), pages, articles, boxes);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void zip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                zip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    private Map<String, Object> find(String mid) {
        for (List<Map<String, Object>> versionIssues : ((Map<String, List<Map<String, Object>>>) catalog.get("issues")).values()) {
            for (Map<String, Object> issue : versionIssues) {
                List<Map<String, Object>> family = new ArrayList<>(list(issue, "addins"));
                family.add(issue);
                if (issue.get("preview") != null) {
                    family.add(map(issue, "preview"));
                }
                for (Map<String, Object> candidate : family) {
                    if (mid.equals(candidate.get("mid"))) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, Object> map(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
    }

    private static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof List ? (List<Map<String, Object>>) value : Collections.<Map<String, Object>>emptyList();
    }
}
