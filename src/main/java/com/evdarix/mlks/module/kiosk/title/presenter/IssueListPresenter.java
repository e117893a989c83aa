package com.evdarix.mlks.module.kiosk.title.presenter;

import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.mlks.data.ApiService;
import com.evdarix.mlks.data.IssueQueries;

import io.realm.bm;
import io.realm.bp;

/**
 * Loads the issues of one section, sorted by date, newest first.
 */
public final class IssueListPresenter extends BasePresenter<IssueListPresenter.IssuesRequest, IssueListPresenter.IssuesResult> {
    private final io.b.b.a_2 disposables = new io.b.b.a_2();

    public IssueListPresenter(ApiService service) {
        super(service);
    }

    public void load(final IssuesRequest request) {
        // Unlike the download presenter, this runs the query even with no view. Results are then
        // dropped if there is still no view when they arrive.
        if (request != null) {
            IssueQueries.IssuesQuery query = new IssueQueries.IssuesQuery(request.getSectionId(), true, "date", bp.DESCENDING, request.getFilter());
            disposables.a(service.getIssues(query)
                    .a(new io.b.d.a_2() {
                        @Override
                        public void a() throws Exception {
                            if (view != null) {
                                view.onFailure();
                            }
                        }
                    })
                    .a(new io.b.d.b_2<bm<KCIssue>, Throwable>() {
                        @Override
                        public void a(bm<KCIssue> objects, Throwable throwable) throws Exception {
                            if (view != null) {

                                if (objects != null) {
                                    // The section id comes from the request, so the view can tell
                                    // which section this result answers when loads overlap.
                                    view.onSuccess(new IssuesResult(request.getSectionId(), objects));

                                } else {
                                    view.onFailure();

                                }
                            }
                        }
                    }));

        } else if (view != null) {
            view.onFailure();
        }
    }

    /**
     * Ends every load added by load().
     */
    public void dispose() {
        disposables.c();
    }

    public static final class IssuesResult {
        private final String sectionId;
        private final bm<KCIssue> issues;

        public IssuesResult(String sectionId, bm<KCIssue> issues) {
            this.sectionId = sectionId;
            this.issues = issues;
        }

        public String getSectionId() {
            return sectionId;
        }

        public bm<KCIssue> getIssues() {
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
