/*
 * Immutable value for one search hit, built either through the constructor or by Gson from the
 * JSON keys named in each SerializedName.
 */
package com.evdarix.lib.mlkc.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResult {

    /**
     * Gson maps these snake_case keys onto the final fields; a key absent from the JSON leaves its
     * field null, or 0 for start_page.
     */
    @SerializedName(value = "publication_date")
    private final String mPublicationDate;

    @SerializedName(value = "start_page")
    private final int mStartPage;

    @SerializedName(value = "issue_mid")
    private final String mIssueMid;

    @SerializedName(value = "mid")
    private final String mMid;

    /**
     * The score is kept as text, not parsed to a number.
     */
    @SerializedName(value = "score")
    private final String mScore;

    @SerializedName(value = "title")
    private final String mTitle;

    @SerializedName(value = "title_mid")
    private final String mTitleMid;

    @SerializedName(value = "highlights")
    private final List<String> mHighlights;

    /**
     * The highlights list is stored as given, and getHighlights returns that same reference.
     */
    public SearchResult(String publicationDate, int startPage, String issueMid, String mid, String score,
                        String title, String titleMid, List<String> highlights) {
        mPublicationDate = publicationDate;
        mStartPage = startPage;
        mIssueMid = issueMid;
        mMid = mid;
        mScore = score;
        mTitle = title;
        mTitleMid = titleMid;
        mHighlights = highlights;
    }

    public String getPublicationDate() {
        return mPublicationDate;
    }

    public int getStartPage() {
        return mStartPage;
    }

    public String getIssueMid() {
        return mIssueMid;
    }

    public String getMid() {
        return mMid;
    }

    public String getScore() {
        return mScore;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTitleMid() {
        return mTitleMid;
    }

    public List<String> getHighlights() {
        return mHighlights;
    }
}
