/*
 * Turns one issue's purchase and download state into a stream of KioskTitleContract.Info values
 * for the title screen. observeStatus finds the issue once. Each subscriber then gets its own
 * status, download and release listeners registered with the session's IssueContextManager, plus
 * an immediate snapshot and further values as events arrive. Download events map straight to Info
 * values, while status changes recompute a full snapshot through updateStatus. Disposing the
 * subscription unregisters the listeners through IssueListenerCleanup.
 */
package com.evdarix.mlks.module.kiosk.title.status;

import com.evdarix.lib.mlkc.core.tasks.IssueDownloadListener;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCProduct;
import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.helpers.issue.IssueContextManager;
import com.evdarix.mlks.module.kiosk.title.KioskTitleContract;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class IssueStatusFactory {

    public static Observable<KioskTitleContract.Info> observeStatus(final BaseKioskActivity activity, final AppConfig config, String objectId) {
        // The issue is looked up once, when this is called, not per subscriber. An unknown id
        // returns an empty stream and registers no listeners.
        final KCIssue issue = NetworkUtils.getRealm().where(KCIssue.class).equalTo("objectId", objectId).findFirst();

        if (issue == null) {
            return Observable.empty();

        } else {
            // Everything below runs once per subscriber, so two subscribers register two separate
            // sets of listeners.
            return Observable.create(new ObservableOnSubscribe<KioskTitleContract.Info>() {
                @Override
                public void subscribe(final ObservableEmitter<KioskTitleContract.Info> emitter) throws Exception {
                    // The manager is fetched for the activity's kiosk session at subscribe time.
                    final IssueContextManager manager = IssueContextManager.getInstance(activity.getKioskSession());

                    final KCIssue.ContextListener statusListener = new KCIssue.ContextListener() {
                        @Override
                        public void contextDidChangeStatusOfIssue(KCIssue issue, KCIssue.Status issueStatus) {
                            // Status changes carry no value of their own, so the full state is
                            // read again and emitted.
                            updateStatus(emitter);
                        }
                    };

                    final IssueDownloadListener.Callback downloadListener = new IssueDownloadListener.Callback() {
                        @Override
                        public void onDownloadStarted(IssueDownloadListener listener, KCIssue issue, KCIssueRelease irt, IssueSource issueSource) {
                            // A start resets progress to zero.
                            emitter.onNext(new KioskTitleContract.Info(2, null, 0));
                        }

                        @Override
                        public void onDownloadProgress(IssueDownloadListener listener, KCIssue issue, KCIssueRelease irt, long downloadedSize, long fileSize, IssueSource issueSource) {
                            // Percent of the file downloaded, truncated by the int cast. For
                            // example, 512 of 2048 bytes gives 25.0, then 25, and 999 of 1000
                            // gives 99.9, then 99.
                            double progress = ((double) downloadedSize / fileSize) * 100d;
                            // Uses the same code as onDownloadStarted, now with the progress
                            // value.
                            emitter.onNext(new KioskTitleContract.Info(2, null, (int) progress));
                        }

                        @Override
                        public void onDownloadFailed(IssueDownloadListener listener, KCIssue issue, KCIssueRelease irt, IssueSource issueSource) {
                            // Failure uses the same code that updateStatus emits for a
                            // DOWNLOADABLE release, so both states look alike to the view.
                            emitter.onNext(new KioskTitleContract.Info(1, null, 0));
                        }

                        @Override
                        public void onDownloadPaused(IssueDownloadListener listener, KCIssue issue, KCIssueRelease irt, IssueSource issueSource) {
                            // Matches the code updateStatus emits for a PAUSED release.
                            emitter.onNext(new KioskTitleContract.Info(3, null, 0));
                        }

                        @Override
                        public void onDownloadFinished(IssueDownloadListener listener, KCIssue issue, KCIssueRelease irt, IssueSource issueSource) {
                            emitter.onNext(new KioskTitleContract.Info(4, null, 0));
                        }
                    };

                    final KCIssueRelease.ContextListener releaseListener = new KCIssueRelease.ContextListener() {
                        @Override
                        public void contextDidChangeStatusOfIssueRelease(KCIssue issue, KCIssueRelease issueRelease, KCIssueRelease.Status issueReleaseStatus) {
                            updateStatus(emitter);
                        }
                    };

                    manager.addListener(issue, statusListener);
                    manager.addListener(issue, downloadListener);
                    manager.addListener(issue, releaseListener);

                    // Unregisters the three listeners when the subscriber disposes
                    emitter.setDisposable(new IssueListenerCleanup(issue, manager, statusListener, downloadListener, releaseListener, false));

                    // Emits the current state at once rather than waiting for the first event.
                    updateStatus(emitter);
                }

                // Builds a snapshot from the issue status and, for owned issues, the status of the
                // session's default release. Some combinations emit nothing, so the stream changes
                // only when a value is produced.
                private void updateStatus(ObservableEmitter<KioskTitleContract.Info> emitter) {
                    KCIssue.Status issueStatus = KCIssue.getStatus(issue);
                    KCIssueRelease release = KCIssue.getDefaultRelease(activity.getKioskSession(), issue);
                    // With no default release, releaseStatus stays null, and an owned issue then
                    // emits nothing.
                    KCIssueRelease.Status releaseStatus = (release != null) ? KCIssueRelease.getStatus(release) : null;

                    switch (issueStatus) {
                        case PURCHASABLE:
                        case PURCHASING: {
                            String price;

                            // When the issue can use a consumable, the label from that string
                            // resource replaces the price.
                            if (DeviceUtils.canUseConsumable(config, issue)) {
                                price = activity.getString(AppResources.StringRes.ks_core_consumable_use);
                            } else {
                                price = getPriceText(issue);
                            }

                            // An empty price, which getPriceText returns when no usable product
                            // price exists, means no value is emitted.
                            if (!price.isEmpty()) {
                                emitter.onNext(new KioskTitleContract.Info(0, price, 0));
                            }

                            break;
                        }

                        case OWNED: {
                            if (releaseStatus != null) {
                                switch (releaseStatus) {
                                    case DOWNLOADING:
                                        emitter.onNext(new KioskTitleContract.Info(2, null, 0));
                                        break;
                                    case DOWNLOADABLE:
                                        emitter.onNext(new KioskTitleContract.Info(1, null, 0));
                                        break;
                                    case PAUSED:
                                        emitter.onNext(new KioskTitleContract.Info(3, null, 0));
                                        break;
                                    // NONE and QUEUED share the code of an active download.
                                    case NONE:
                                    case QUEUED:
                                        emitter.onNext(new KioskTitleContract.Info(2, null, 0));
                                        break;
                                    case AVAILABLE:
                                        emitter.onNext(new KioskTitleContract.Info(5, null, 0));
                                        break;
                                    default:
                                        break;
                                }
                            }

                            break;
                        }

                        // For NONE, a value is emitted only when a consumable can be used.
                        case NONE: {
                            if (DeviceUtils.canUseConsumable(config, issue)) {
                                emitter.onNext(new KioskTitleContract.Info(0, activity.getString(AppResources.StringRes.ks_core_consumable_use), 0));
                            }

                            break;
                        }
                    }

                }
            });
        }
    }

    /**
     * Returns the product's localized price, or an empty string when there is no product, the
     * price is null, or it equals "?". Callers treat the empty result as no price.
     */
    private static String getPriceText(KCIssue issue) {
        String priceText = "";
        KCProduct product = KCIssue.getProduct(issue);

        if (product != null) {
            String localizedPrice = product.getLocalizedPrice();

            if (localizedPrice != null && !localizedPrice.equals("?")) {
                priceText = localizedPrice;
            }
        }

        return priceText;
    }
}
