/*
 * Loads an installed package from its folder: the constructor reads manifest.json once, turns each
 * entry's "path" into a ContentItem, and keeps them in a Manifest.
 */
package com.evdarix.foundation;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * An installed issue package: a folder whose manifest.json lists its content items,
 * {"items": [{"path": "&lt;folder of the item&gt;"}, ...]}.
 */
public final class ContentPackage {

    public static final String MANIFEST_FILE = "manifest.json";

    private final DecryptionKeys keys;
    private final Manifest manifest;

    public ContentPackage(DecryptionKeys keys, String directory) {
        this.keys = keys;
        File root = new File(directory);
        try {
            // The manifest is read as UTF-8. A package whose "items" array is empty gives a
            // zero-length item array, not an error.
            JSONArray items = new JSONObject(FileUtils.readFileToString(new File(root, MANIFEST_FILE), StandardCharsets.UTF_8))
                    .getJSONArray("items");
            ContentItem[] contentItems = new ContentItem[items.length()];
            for (int i = 0; i < items.length(); i++) {
                // Each path is resolved against the package folder. For example, directory
                // "/data/pkg" with path "a" gives the file "/data/pkg/a".
                contentItems[i] = new ContentItem(new File(root, items.getJSONObject(i).getString("path")));
            }
            manifest = new Manifest(contentItems);
        } catch (IOException e) {
            // A missing or unreadable manifest surfaces as UncheckedIOException. A manifest
            // without "items" or "path" surfaces as IllegalArgumentException naming the folder.
            throw new UncheckedIOException(e);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException("Invalid manifest in " + directory, e);
        }
    }

    public Manifest getManifest() {
        return manifest;
    }

    public static final class Manifest {
        private final ContentItem[] contentItems;

        Manifest(ContentItem[] contentItems) {
            this.contentItems = contentItems;
        }

        public ContentItem[] getContentItems() {
            return contentItems;
        }

        /** The items, as the entries of the package. */
        public ContentItem[] getEntries() {
            // The same array that getContentItems returns, not a copy, so a change made through
            // either getter is seen by both.
            return contentItems;
        }
    }
}
