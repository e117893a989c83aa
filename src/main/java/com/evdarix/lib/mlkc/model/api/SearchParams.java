/*
 * Mutable holder of search options, each preset in the constructor from a public default and
 * changed through setters that check nothing.
 */
package com.evdarix.lib.mlkc.model.api;

/**
 * Set of parameters for customizing search requests
 */

public class SearchParams {

    public static final boolean DEFAULT_IS_ONLY_MAIN_VERSION = true;
    public static final boolean DEFAULT_PHRASE = true;
    /**
     * Page defaults to 1; setPage accepts any int, zero or negative included.
     */
    public static final int DEFAULT_PAGE = 1;
    public static final String DEFAULT_SEARCH_TEXT = "";
    /**
     * The constructor assigns this same array, so writing into the array returned by getFields()
     * on a default instance changes the defaults of every instance.
     */
    public static final String[] DEFAULT_FIELDS = new String[]{"content.fr", "title.fr"};
    public static final String DEFAULT_SORT_BY = "pubDate";

    private String mSearchText;
    private String[] mFields;
    private boolean mPhrase;
    private boolean mIsOnlyMainVersion;
    private String mSortBy;
    private int mPage;

    /**
     * The defaults search main versions only, as a phrase, over the two fields above, sorted by
     * pubDate.
     */
    public SearchParams() {
        mSearchText = DEFAULT_SEARCH_TEXT;
        mFields = DEFAULT_FIELDS;
        mPhrase = DEFAULT_PHRASE;
        mIsOnlyMainVersion = DEFAULT_IS_ONLY_MAIN_VERSION;
        mSortBy = DEFAULT_SORT_BY;
        mPage = DEFAULT_PAGE;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    public void setFields(String[] fields) {
        mFields = fields;
    }

    public void setPhrase(boolean phrase) {
        mPhrase = phrase;
    }

    public void setIsOnlyMainVersion(boolean isOnlyMainVersion) {
        mIsOnlyMainVersion = isOnlyMainVersion;
    }

    public void setSortBy(String sortBy) {
        mSortBy = sortBy;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public String[] getFields() {
        return mFields;
    }

    public boolean isPhrase() {
        return mPhrase;
    }

    public boolean isIsOnlyMainVersion() {
        return mIsOnlyMainVersion;
    }

    public String getSortBy() {
        return mSortBy;
    }

    public int getPage() {
        return mPage;
    }
}
