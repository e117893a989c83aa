/*
 * Wraps one item folder of a content package and gives it as a File or as a file URI.
 */
package com.evdarix.foundation;

import android.net.Uri;

import java.io.File;

/**
 * One item of a content package: a folder of the package that holds a document, its summary and
 * its box files.
 */
public final class ContentItem {

    private final File file;

    public ContentItem(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * A new file URI is built from the folder on every call.
     */
    public Uri getUri() {
        return Uri.fromFile(file);
    }
}
