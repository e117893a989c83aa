package com.evdarix.lib.mlkc.library;

import android.content.Context;

import com.evdarix.foundation.ContentKeysFactory;
import com.evdarix.foundation.ContentPackage;
import com.evdarix.foundation.DecryptionKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An immutable issue record built from one entry of the library's "issues" array.
 */
public final class Issue {
    /**
     * Shared by all issues and created on the first getDecryptionKeys call.
     */
    private static DecryptionKeys decryptionKeys;

    private final String mid;
    private final String productId;
    private final String status;
    private final float progress;
    private final boolean preview;
    
    /**
     * Construct new issue.
     * 
     * @param data The json object
     * @throws JSONException If a mandatory field is missing or invalid
     */
    public Issue(JSONObject data) throws JSONException {
        mid = data.getString("mid");
        productId = data.getString("product_id");
        // Any other status is stored as "none", so getStatus returns only one of these values or
        // "none".
        switch (data.getString("status")) {
            case "purchasing":
            case "installable":
            case "installing":
            case "downloadable":
            case "downloading":
            case "queued":
            case "paused":
            case "available":
                status = data.getString("status");
                break;
            default:
                status = "none";
                break;
        }
        // Joining with "" accepts progress as a JSON number or a numeric string. For example, 0.5
        // and "0.5" both give 0.5f. A non-numeric value throws NumberFormatException, not
        // JSONException.
        progress = Float.valueOf("" + data.get("progress"));
        preview = data.getBoolean("is_preview");
    }
    
    /**
     * Get instance of decryption keys to decrypt the issue.
     * 
     * @param context The Android context
     * @return The decryption keys
     */
    private static DecryptionKeys getDecryptionKeys(Context context) {
        if (decryptionKeys == null) {
            decryptionKeys = ContentKeysFactory.createKeys(context);
        }
        return decryptionKeys;
    }
    
    /**
     * The record of this issue in the library file.
     *
     * @return The json object
     * @throws JSONException If a value can't be written
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("mid", mid).put("product_id", productId).put("status", status)
                .put("progress", progress).put("is_preview", preview);
    }

    /**
     * Get issue mid.
     * 
     * @return The mid
     */
    public String getMid() {
        return mid;
    }
    
    /**
     * Get the issue status.
     * 
     * @return The status
     */
    public String getStatus() {
        return status;
    }
    
    /**
     * Get a path to this issue local directory.
     * 
     * @param context The Android context
     * @return The path
     */
    public String getIssueDirectory(Context context) {
        // For example, mid "123" gives ".../downloadedIssues/issue123".
        return context.getExternalFilesDir(null) + "/downloadedIssues/issue" + mid;
    }
    
    /**
     * Get a path to the issue loadable (entry) content.
     * 
     * @param context The Android context
     * @return The content path (null if failed to open )
     */
    public String getContentPath(Context context) {
        try {
            ContentPackage contentPackage = new ContentPackage(getDecryptionKeys(context), getIssueDirectory(context));
            // The first manifest entry is taken as the entry point. Any failure, including an
            // empty entry list, returns null.
            return contentPackage.getManifest().getEntries()[0].getFile().getPath();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
    
}
