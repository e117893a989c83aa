package com.evdarix.lib.mlkc.library;

import android.content.Context;
import android.os.Environment;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the issues read from the library file on external storage. One shared instance is served
 * by getInstance.
 */
public class IssueLibrary {
    private static final Object lock = new Object();
    private static transient IssueLibrary instance;
    
    /**
     * Single add and get calls are atomic here, but iteration needs an outer lock. findIssueByMid
     * takes the class lock for that.
     */
    private final List<Issue> issues = Collections.synchronizedList(new ArrayList<Issue>());
    
    /**
     * Parse an issue library from a given json object.
     * 
     * @param source The json object
     * @return The issue library
     */
    protected static IssueLibrary parse(JSONObject source) {
        IssueLibrary library = new IssueLibrary();
        try {
            // org.json throws instead of returning null when "issues" is missing, so that case
            // ends in the catch and yields an empty library.
            JSONArray items = source.getJSONArray("issues");
            if (items != null) {
                for (int i = 0; i < items.length(); ++i) {
                    // An item that fails to parse stops the loop. Issues added before it stay in
                    // the library.
                    library.issues.add(new Issue(items.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return library;
    }
    
    public List<Issue> getIssues() {
        return issues;
    }
    
    /**
     * Get the singleton instance of the library model
     * 
     * @param context The Android context
     * @return The library instance
     */
    public static IssueLibrary getInstance(Context context) {
        // While instance is still null, each call loads again under the lock. This includes calls
        // after a load that returned null.
        if (instance != null) {
            return instance;
        } else {
            synchronized (lock) {
                if (instance == null) {
                    instance = load(context);
                }
                return instance;
            }
        }
    }
    
    /**
     * Get an issue for a given mid.
     * 
     * @param mid The issue mid
     * @return The issue (null if not found)
     */
    public Issue findIssueByMid(String mid) {
        synchronized (lock) {
            for (Issue issue : issues) {
                if ((issue.getMid() != null) && issue.getMid().equals(mid)) {
                    return issue;
                }
            }
        }
        return null;
    }
    
    /**
     * Records an issue in the library file, in place of its earlier record.
     *
     * @param context The Android context
     * @param data The issue record (mid, product_id, status, progress, is_preview)
     * @return The recorded issue
     * @throws IOException If the library file can't be written
     * @throws JSONException If the record is invalid
     */
    public static Issue record(Context context, JSONObject data) throws IOException, JSONException {
        Issue issue = new Issue(data);
        synchronized (lock) {
            IssueLibrary library = getInstance(context);
            if (library == null) {
                library = new IssueLibrary();
            }
            library.remove(issue.getMid());
            library.issues.add(issue);
            library.save(context);
            instance = library;
        }
        return issue;
    }

    /**
     * Removes an issue from the library file.
     *
     * @param context The Android context
     * @param mid The issue mid
     * @throws IOException If the library file can't be written
     */
    public static void delete(Context context, String mid) throws IOException {
        synchronized (lock) {
            IssueLibrary library = getInstance(context);
            if (library != null) {
                library.remove(mid);
                library.save(context);
            }
        }
    }

    private void remove(String mid) {
        for (Issue issue : new ArrayList<>(issues)) {
            if (issue.getMid().equals(mid)) {
                issues.remove(issue);
            }
        }
    }

    /**
     * Writes the library file; the one it replaces becomes the backup file.
     */
    private void save(Context context) throws IOException {
        JSONArray items = new JSONArray();
        try {
            for (Issue issue : issues) {
                items.put(issue.toJson());
            }
            File data = new File(getDataFilePath(context));
            if (data.exists()) {
                FileUtils.copyFile(data, new File(getBackupFilePath(context)));
            }
            FileUtils.writeStringToFile(data, new JSONObject().put("issues", items).toString(), StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static IssueLibrary load(Context context) {
        String state = Environment.getExternalStorageState();
        // Either mounted state allows reading. Otherwise neither file is opened and load returns
        // null.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            try (FileInputStream inputStream = new FileInputStream(getDataFilePath(context))) {
                StringWriter stringWriter = new StringWriter();
                IOUtils.copy(inputStream, stringWriter, "utf8");
                String content = stringWriter.toString();
                // The main file is tried first. Any failure opening, reading or parsing it falls
                // through to the backup file.
                return (IssueLibrary.parse(new JSONObject(content)));
            } catch (Throwable error) {
                // continue silently
            }
            try (FileInputStream inputStream = new FileInputStream(getBackupFilePath(context))) {
                StringWriter stringWriter = new StringWriter();
                IOUtils.copy(inputStream, stringWriter, "utf8");
                String content = stringWriter.toString();
                return (IssueLibrary.parse(new JSONObject(content)));
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
        // Reached when storage is unmounted or both files fail.
        return null;
    }
    
    /**
     * Get the library file path (where it is actually stored)
     * 
     * @param context The Android context
     * @return The library file path
     */
    public static String getDataFilePath(Context context) {
        // Both paths sit in the app-specific external files directory and differ only by file
        // name.
        return context.getExternalFilesDir(null) + "/library.data";
    }
    
    /**
     * Get the backup library file path (in case the main file is missing)
     * 
     * @param context The Android context
     * @return The backup library file path
     */
    public static String getBackupFilePath(Context context) {
        return context.getExternalFilesDir(null) + "/library.backup.data";
    }
    
}
