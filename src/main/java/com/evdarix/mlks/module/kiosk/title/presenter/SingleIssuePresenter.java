/*
 * Looks up one issue by object id and hands the first match to the attached view. load() reuses
 * the section query type with the object id as the first argument and the same date-descending
 * sort, so when several rows match, the first by that order wins. Subscriptions go into one
 * CompositeDisposable that dispose() clears. Disposing a subscription also reports failure to a
 * view that is still attached.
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

public final class SingleIssuePresenter extends BasePresenter<SingleIssuePresenter.SingleIssueRequest, SingleIssuePresenter.SingleIssueResult> {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public SingleIssuePresenter(ApiService service) {
        super(service);
    }

    public void load(SingleIssueRequest request) {
        // A null request reports failure only if a view is attached. A non-null request is queried
        // even with no view.
        if (request != null) {
            IssueQueries.IssuesQuery query = new IssueQueries.IssuesQuery(request.getObjectId(), true, "date", Sort.DESCENDING, "");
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

                                // Null and empty results both fail, so objects.first() never runs on
                                // an empty set.
                                if (objects != null && !objects.isEmpty()) {
                                    view.onSuccess(new SingleIssueResult(objects.first()));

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
        disposables.clear();
    }

    /**
     * Holds only the first issue of the sorted result, not the whole result set.
     */
    public static final class SingleIssueResult {
        private final KCIssue issue;

        public SingleIssueResult(KCIssue issue) {
            this.issue = issue;
        }

        public KCIssue getIssue() {
            return issue;
        }
    }

    public static final class SingleIssueRequest {
        private final String objectId;

        public SingleIssueRequest(String objectId) {
            this.objectId = objectId;
        }

        public String getObjectId() {
            return objectId;
        }
    }
}
