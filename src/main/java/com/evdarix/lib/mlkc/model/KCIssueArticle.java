/*
 * Stores one summary article as a Realm row that points to its issue. The link runs only from
 * article to issue, so an issue's articles are found by querying on that link and ordering by
 * position.
 */
package com.evdarix.lib.mlkc.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted article of an issue's summary, in summary order.
 */
public class KCIssueArticle extends RealmObject {

    @PrimaryKey
    private String objectId;
    private String mid;
    /**
     * KCIssue holds no list of articles, so this link is the only path from an issue to them.
     */
    private KCIssue issue;
    private Integer position;
    private String title;
    /**
     * Named abstractText because abstract is a Java keyword and can't be used as a field name.
     */
    private String abstractText;
    private String rubricName;

    public String getObjectId() {
        return objectId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public KCIssue getIssue() {
        return issue;
    }

    public void setIssue(KCIssue issue) {
        this.issue = issue;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAbstractText() {
        return abstractText;
    }

    public void setAbstractText(String abstractText) {
        this.abstractText = abstractText;
    }

    public String getRubricName() {
        return rubricName;
    }

    public void setRubricName(String rubricName) {
        this.rubricName = rubricName;
    }
}
