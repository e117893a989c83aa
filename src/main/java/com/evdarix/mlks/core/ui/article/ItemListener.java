/*
 * Reports the outcome of an article view's load to its screen.
 */
package com.evdarix.mlks.core.ui.article;

/**
 * Told when an article view has loaded its article, or failed to.
 */
public interface ItemListener {
    void onLoadSuccess(Item item);

    void onLoadError();
}
