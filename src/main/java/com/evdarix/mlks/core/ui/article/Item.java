/*
 * Holds the address an article view finished loading, so the same page can be shown again through
 * load.
 */
package com.evdarix.mlks.core.ui.article;

/**
 * An article loaded by an article view: the address it was loaded from.
 */
public class Item {
    private final String url;

    public Item(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
