/*
 * Loads the issues for a download request and reports them to the attached view. load() builds an
 * IssueDownloadQuery from the request's section id, filter and issue, then subscribes to the
 * service. Each subscription goes into one CompositeDisposable, so dispose() cancels every pending
 * load at once. Results and errors arrive through a single callback, and a null result, which is
 * what an error delivers, becomes onFailure.
 */
package com.evdarix.mlks.module.kiosk.title.presenter;

import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.mlks.data.ApiService;
import com.evdarix.mlks.data.IssueQueries;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.realm.RealmResults;

public final class IssueDownloadPresenter extends BasePresenter<IssueDownloadPresenter.IssueRequest, IssueDownloadPresenter.IssueResult> {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public IssueDownloadPresenter(ApiService service) {
        super(service);
    }

    public void load(IssueRequest request) {
        // Unlike the list presenter, nothing is queried without an attached view. A null request
        // fails at once when a view is attached, and nothing happens when there is no view.
        if (request != null && view != null) {
            IssueQueries.IssueDownloadQuery query = new IssueQueries.IssueDownloadQuery(request.getSectionId(), request.getFilter(), request.getIssue());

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
                                    view.onSuccess(new IssueResult(objects));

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

    public void dispose() {
        // clear() disposes the current subscriptions but leaves the container usable, so load()
        // can be called again afterwards.
        disposables.clear();
    }

    public static final class IssueResult {
        private final RealmResults<KCIssue> issues;

        public IssueResult(RealmResults<KCIssue> issues) {
            this.issues = issues;
        }

        public RealmResults<KCIssue> getIssues() {
            return issues;
        }
    }

    public static final class IssueRequest {
        private final String sectionId;
        private final String filter;
        private final KCIssue issue;

        public IssueRequest(String sectionId, String filter, KCIssue issue) {
            this.sectionId = sectionId;
            this.filter = filter;
            this.issue = issue;
        }

        public String getSectionId() {
            return sectionId;
        }

        public String getFilter() {
            return filter;
        }

        public KCIssue getIssue() {
            return issue;
        }
    }
}
