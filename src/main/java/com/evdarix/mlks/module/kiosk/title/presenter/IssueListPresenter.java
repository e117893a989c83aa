/*
 * Loads the issues of one section, newest first by date, and reports them to the attached view.
 * When the request is non-null, load() always builds and subscribes the query, even with no view
 * attached. The view is checked only when a result or a dispose arrives. Every subscription joins
 * one CompositeDisposable that dispose() clears.
 */
package com.evdarix.mlks.module.kiosk.title.presenter;

import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.mlks.data.ApiService;
import com.evdarix.mlks.data.IssueQueries;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.realm.RealmResults;
import io.realm.Sort;

public final class IssueListPresenter extends BasePresenter<IssueListPresenter.IssuesRequest, IssueListPresenter.IssuesResult> {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public IssueListPresenter(ApiService service) {
        super(service);
    }

    public void load(final IssuesRequest request) {
        if (request != null) {
            // Sorts on the "date" field in descending order and passes the request's section id
            // and filter through unchanged.
            IssueQueries.IssuesQuery query = new IssueQueries.IssuesQuery(request.getSectionId(), true, "date", Sort.DESCENDING, request.getFilter());
            disposables.add(service.getIssues(query)
                    .doOnDispose(new Action() {
                        @Override
                        public void run() throws Exception {
                            if (view != null) {
                                view.onFailure();
                            }
                        }
                    })
                    .subscribe(new BiConsumer<RealmResults<KCIssue>, Throwable>() {
                        @Override
                        public void accept(RealmResults<KCIssue> objects, Throwable throwable) throws Exception {
                            if (view != null) {

                                if (objects != null) {
                                    // The section id comes from the captured request, so the view
                                    // can tell which section a late result belongs to.
                                    view.onSuccess(new IssuesResult(request.getSectionId(), objects));

                                } else {
                                    // Reached when the query errored, since the error path
                                    // delivers a null value.
                                    view.onFailure();

                                }
                            }
                        }
                    }));

        } else if (view != null) {
            view.onFailure();
        }
    }

    public void dispose() {
        disposables.clear();
    }

    /**
     * Pairs the loaded issues with the section they were requested for.
     */
    public static final class IssuesResult {
        private final String sectionId;
        private final RealmResults<KCIssue> issues;

        public IssuesResult(String sectionId, RealmResults<KCIssue> issues) {
            this.sectionId = sectionId;
            this.issues = issues;
        }

        public String getSectionId() {
            return sectionId;
        }

        public RealmResults<KCIssue> getIssues() {
            return issues;
        }
    }

    public static final class IssuesRequest {
        private final String sectionId;
        private final String filter;

        public IssuesRequest(String sectionId, String filter) {
            this.sectionId = sectionId;
            this.filter = filter;
        }

        public String getSectionId() {
            return sectionId;
        }

        public String getFilter() {
            return filter;
        }
    }

}
