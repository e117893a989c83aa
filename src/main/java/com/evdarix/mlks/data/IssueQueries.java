/*
 * Two immutable request holders for the title screen's issue loaders. Each one only keeps its
 * constructor arguments in public final fields, and nothing here runs a query or checks a value.
 */
package com.evdarix.mlks.data;

import com.evdarix.lib.mlkc.model.KCIssue;

import io.realm.Sort;

/**
 * The issue queries a title screen asks its ApiService for.
 */
public final class IssueQueries {

    /**
     * The private constructor keeps the outer class from being instantiated, so only the nested
     * classes are ever created.
     */
    private IssueQueries() {
    }

    /**
     * The issues of a version (the section), sorted: its main issues, or, with a filter, the
     * add-ins of the issue whose objectId the filter holds.
     */
    public static final class IssuesQuery {
        public final String sectionId;
        public final boolean inCatalogOnly;
        public final String sortField;
        public final Sort sort;
        /**
         * Stored as given, with null allowed. The IssuesQuery constructor does not check it
         * against sectionId or any other field.
         */
        public final String filter;

        public IssuesQuery(String sectionId, boolean inCatalogOnly, String sortField, Sort sort, String filter) {
            this.sectionId = sectionId;
            this.inCatalogOnly = inCatalogOnly;
            this.sortField = sortField;
            this.sort = sort;
            this.filter = filter;
        }
    }

    /**
     * The other main issues of a version (the section) than the one the filter names, newest
     * first.
     */
    public static final class IssueDownloadQuery {
        public final String sectionId;
        public final String filter;
        /**
         * Kept alongside filter and sectionId without any check that the three agree.
         */
        public final KCIssue issue;

        public IssueDownloadQuery(String sectionId, String filter, KCIssue issue) {
            this.sectionId = sectionId;
            this.filter = filter;
            this.issue = issue;
        }
    }
}
