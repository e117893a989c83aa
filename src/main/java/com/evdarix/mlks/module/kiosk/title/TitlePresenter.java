/*
 * Drives a kiosk title screen: it picks the current version of a title, loads that version's issue
 * and the related issue lists, and pushes the results to a view held only weakly. Loading runs as
 * a chain of three presenters, from version to issue status list to issue download, and a shared
 * pending counter drives the view's loading indicator across that chain. Realm change listeners on
 * the authenticated main members and on the shown issue keep the view's offline and article state
 * current. Kiosk session purchase and consumable callbacks restart the download of the shown
 * issue, and stop must be the last call.
 */
package com.evdarix.mlks.module.kiosk.title;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.model.KCConsumable;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.session.operations.IssueDownloadRequest;
import com.evdarix.lib.mlkc.session.operations.KioskSession;
import com.evdarix.lib.mlkc.session.operations.Purchase;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.consumable.ConsumableQueries;
import com.evdarix.mlks.data.ApiService;
import com.evdarix.mlks.auth.AccountUtils;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.catalog.VersionFinder;
import com.evdarix.mlks.core.helpers.issue.IssueContextManager;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.mlks.module.kiosk.issue.view.IssueSummaryFragment;
import com.evdarix.mlks.module.kiosk.title.download.IssueDownloadListener;
import com.evdarix.mlks.module.kiosk.title.presenter.IssueDownloadPresenter;
import com.evdarix.mlks.module.kiosk.title.presenter.IssueListPresenter;
import com.evdarix.mlks.module.kiosk.title.presenter.PresenterCallbacks;
import com.evdarix.mlks.module.kiosk.title.presenter.SingleIssuePresenter;
import com.evdarix.mlks.module.kiosk.title.status.IssueStatusFactory;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.Subject;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the contract presenter and also as a kiosk session listener. The constructor registers
 * it with the session, and stop unregisters it.
 */
public class TitlePresenter implements Purchase.Listener, KioskSession.Listener, KioskTitleContract.Presenter {
    
    private static final String LOG_TAG = TitlePresenter.class.getSimpleName();

    /**
     * The view is held weakly so the presenter never keeps it alive. Every callback re-reads it
     * and skips view updates once it has been collected or cleared by stop.
     */
    private final WeakReference<KioskTitleContract.View> viewRef;
    /**
     * Shared listener that gets download state for the preview issue. It is added and removed
     * through the issue context manager on each issue change and in start.
     */
    private final IssueDownloadListener issueListener;
    
    /**
     * issue is the issue on screen and previewIssue is its preview. Both are replaced together in
     * showIssue.
     */
    private KCIssue issue, previewIssue;
    /**
     * Used for Realm queries, session access, preferences and fragment navigation. It is set to
     * null in stop, so no method that dereferences it may run after stop.
     */
    private BaseKioskActivity coreSession;
    private AppConfig settings;
    /**
     * Number of load chains still running. It goes up by one when a chain starts, and down by one
     * when the chain's last step succeeds or any step fails.
     */
    private int pendingCount = 0;

    /**
     * Receives analytics events for favorite, summary, preview and other-issue actions.
     */
    private Subject<AppEvent>                   eventSubject;
    private RealmResults<KCMember>              mainMembers;            // Authenticated main members
    /**
     * Subscription to the preview status stream. It is disposed before each new issue and in
     * start.
     */
    private Disposable                          subscription;
    private final SingleIssuePresenter          versionLoader;          // Load the issue of a version
    private final IssueDownloadPresenter        issueLoader;            // Load Kiosk Issue
    /**
     * Final step launcher: on success it starts issueLoader, so a chain is version, then status
     * list, then issue list.
     */
    private final IssueListPresenter            issueStatusLoader;



    /**
     * Creates a presenter for the given view and base.
     *
     * @param view the view that presents the results.
     * @param base the (android) base of this context.
     */
    public TitlePresenter(KioskTitleContract.View view, BaseKioskActivity base) {
        // Live Realm query whose emptiness the view shows as the offline state. A change listener
        // is attached in setVersionId.
        mainMembers = NetworkUtils.getRealm().where(KCMember.class)
                .equalTo("isMainMember", true)
                .equalTo("isAuthenticated", true)
                .findAll();
        
        base.getKioskSession().addListener(this);
        viewRef = new WeakReference<>(view);
        // Built with the same weak reference, so it also stops reaching the view after stop clears
        // it.
        issueListener = new IssueDownloadListener(base, viewRef);
        coreSession = base;
        eventSubject = base.getEventSubject();
        settings = base.getConfig();

        // One API service is shared by the three loaders.
        ApiService apiService = ApiService.create(settings, base.getKioskSession());
        versionLoader = new SingleIssuePresenter(apiService);
        versionLoader.setCallback(new PresenterCallbacks.Callback<SingleIssuePresenter.SingleIssueResult>() {
            @Override public void onSuccess(SingleIssuePresenter.SingleIssueResult result) {
                // Success does not change pendingCount here. The count stays raised until the
                // status list and issue download steps finish, and the issueLoader callback lowers
                // it.
                showIssue(result.getIssue());
                issueStatusLoader.load(new IssueListPresenter.IssuesRequest(result.getIssue().getParentVersion().getObjectId(), result.getIssue().getObjectId()));
            }
            // A failure ends the chain early, so this is the only decrement for that chain.
            @Override public void onFailure()                                 { changePendingCount(-1); }
        });

        issueLoader = new IssueDownloadPresenter(apiService);
        issueLoader.setCallback(new PresenterCallbacks.Callback<IssueDownloadPresenter.IssueResult>() {
            @Override public void onSuccess(IssueDownloadPresenter.IssueResult result) {
                // End of a chain. For example, showVersion raises the count from 0 to 1, and this
                // success lowers it back to 0, which hides loading.
                changePendingCount(-1);

                KioskTitleContract.View v = viewRef.get();
                if(v != null) {
                    v.appendIssues(result.getIssues());
                }
            }
            @Override public void onFailure()                                 { changePendingCount(-1); }
        });

        issueStatusLoader = new IssueListPresenter(apiService);
        issueStatusLoader.setCallback(new PresenterCallbacks.Callback<IssueListPresenter.IssuesResult>() {
            @Override public void onSuccess(IssueListPresenter.IssuesResult result) {

                KioskTitleContract.View v = viewRef.get();
                if (v != null) {
                    v.showIssues(result.getIssues());
                }

                // Chains into the issue download using the section id from the status result and
                // the issue shown at this moment, with an empty id fallback when none is shown.
                issueLoader.load(new IssueDownloadPresenter.IssueRequest(result.getSectionId(), issue != null ? issue.getObjectId() : "", issue));
            }
            @Override public void onFailure()                                 { changePendingCount(-1); }
        });
    }


    // Initialization Methods
    @Override
    public void setVersionId(String versionId) {
        // Registered on every call, so calling setVersionId more than once stacks listeners until
        // start or stop removes them all.
        mainMembers.addChangeListener(new RealmChangeListener<RealmResults<KCMember>>() {
            @Override public void onChange(RealmResults<KCMember> element) {
                KioskTitleContract.View view = viewRef.get();
                if (view != null) {
                    view.showOfflineState(mainMembers.isEmpty());
                }
            }
        });

        // With an empty or null id, only the offline listener is set up and nothing is loaded.
        if (TextUtils.isEmpty(versionId)) return;

        // Find KCTitle from Realm's database versionId
        KCTitle title = NetworkUtils.getRealm().where(KCTitle.class).equalTo("objectId", versionId).findFirst();

        // find kc version from kc title

        if (title != null) {
            // The title's current version is chosen by VersionFinder. When there is no title or no
            // version, nothing is shown.
            KCVersion version = VersionFinder.findCurrentVersion(coreSession, title);
            if (version != null) {
                showVersion(version);
            }
        }
    }

    /**
     * Adds diff to the count and tells the view to show loading whenever the count is not zero. A
     * negative total also keeps loading on.
     */
    private void changePendingCount(int diff) {
        pendingCount += diff;

        KioskTitleContract.View v = viewRef.get();
        if (v != null) {
            v.setLoading(pendingCount != 0);
        }
    }
    /**
     * Starts a load chain for the version, then shows every version of its parent title with the
     * selected one's position, and remembers the choice.
     */
    private void showVersion(KCVersion kcVersion) {
        checkStorage();
        // The count is raised after load is called. A callback that runs synchronously would lower
        // it before it is raised.
        versionLoader.load(new SingleIssuePresenter.SingleIssueRequest(kcVersion.getObjectId()));
        changePendingCount(1);

        KCTitle parentTitle = kcVersion.getParentTitle();
        if (parentTitle != null) {
            // mid_element becomes the index of kcVersion within its title's versions. For example,
            // with versions A, B, C and C selected, the loop counts A and B and stops at 2. If no
            // match is found it ends equal to the list size.
            int mid_element = 0;
            RealmResults<KCVersion> results = NetworkUtils.getRealm().where(KCVersion.class).equalTo("parentTitle.objectId", parentTitle.getObjectId()).findAll();
            for (KCVersion version : results) {
                if (version.getObjectId().equals(kcVersion.getObjectId())) {
                    break;
                }

                mid_element++;
            }

            KioskTitleContract.View view = viewRef.get();
            if (view != null) {
                view.showVersions(results, mid_element);
            }

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(coreSession);
            // Persists the chosen version mid under a key built from the title mid, for example
            // "version_" followed by that mid.
            pref.edit().putString("version_" + parentTitle.getMid(), kcVersion.getMid()).apply();
        } else {
            Logger.warn(LOG_TAG, "Unable to store currentVersion in sharedPreferences because parentTitle is null.");
        }
    }
    /**
     * Tears down everything bound to the old issue before binding the new one, so Realm listeners,
     * the preview subscription and the preview download listener never point at a stale issue.
     */
    private void showIssue(KCIssue newIssue) {
        if (issue != null) {
            issue.removeAllChangeListeners();
        }
        if (subscription != null) {
            subscription.dispose();
        }
        // Must run before previewIssue is reassigned below, because the registration is keyed by
        // the old preview.
        IssueContextManager.getInstance(coreSession.getKioskSession()).removeListener(previewIssue, issueListener);

        issue = newIssue;
        // A null issue leaves the screen unbound: old listeners are already detached and no view
        // update follows.
        if (issue == null) return;

        previewIssue = KCIssue.getPreview(issue);
        KCVersion version = issue.getParentVersion();

        // Reacts when Realm updates the issue, for example after its download completes. Only a
        // positive article count refreshes the view, the same check ensureIssueDownloaded makes at
        // once.
        issue.addChangeListener(new RealmChangeListener<KCIssue>() {
            @Override public void onChange(KCIssue element) {
                if (element.getNumberOfArticles() > 0) {
                    KioskTitleContract.View view = viewRef.get();
                    if (view != null) {
                        if (settings.isArticlesDisplayEnabled()) {
                            view.hideLoading();
                        }

                        view.notifyDataChanged();
                    }
                }
            }
        });
        // Covers the case where the articles are already stored. In that case the change listener
        // above might not fire again.
        ensureIssueDownloaded();

        // Preview handling happens only when a preview exists and previews are enabled in the
        // config.
        if (previewIssue != null && settings.isPreviewEnabled()) {
            // register preview for download state
            IssueContextManager.getInstance(coreSession.getKioskSession()).addListener(previewIssue, issueListener);
            // The shown issue's object id is passed into loadVersionInfo, whose parameter is named
            // as a version id. The result sets the picker state on each emission.
            subscription = loadVersionInfo(issue.getObjectId()).subscribe( new Consumer<KioskTitleContract.Info>() {
                @Override
                public void accept(KioskTitleContract.Info info) throws Exception {
                    KioskTitleContract.View view = viewRef.get();
                    if (view != null) {
                        // Info kind 5 sets both picker flags to false. Every other kind sets the
                        // first flag to true.
                        switch (info.getKind()) {
                            case 5:
                                view.setPickerState(false, false);
                                break;
                            default:
                                view.setPickerState(true, false);
                                break;
                        }
                    }
                }
            });
        }

        // Add-in issues always report not favorite. Only non add-ins read the favorite flag from
        // the parent version's title.
        boolean isFavorite = false;
        KioskTitleContract.View view = viewRef.get();

        // Only an issue that is not an add-in shows the main issue views and the favorite state
        if (issue.getAddInParentIssue() == null) {
            if (view != null) {
                view.showError();
            }

            if (version != null) {
                KCTitle title = version.getParentTitle();
                if (title != null) {
                    isFavorite = title.isFavorite();
                }
            }
        }

        if (view != null) {
            // Runs for add-ins too, together with the offline state from the live member query.
            view.updateIssueState(issue, isFavorite);
            view.showOfflineState(mainMembers.isEmpty());
        }
    }

    // Issue Helper
    /**
     * Shows the articles if the issue has any, otherwise requests the issue's download.
     */
    private void ensureIssueDownloaded() {
        // Guard for callers that run before an issue is set.
        if (issue == null) return;

        // A positive article count means the content is present. Otherwise a download request for
        // the issue is queued on the kiosk session.
        if (issue.getNumberOfArticles() > 0) {
            KioskTitleContract.View view = viewRef.get();
            if (view != null) {
                if (settings.isArticlesDisplayEnabled()) {
                    view.hideLoading();
                }

                view.notifyDataChanged();
            }
        } else {
            IssueDownloadRequest request = new IssueDownloadRequest(coreSession.getKioskSession());
            request.setObjectId(issue.getObjectId());
            coreSession.getKioskSession().enqueue(request);
        }
    }



    // Public methods inherited from Presenter class


    /**
     * Toggles the favorite state of the title of the current issue.
     */
    @Override
    public void loadIssues() {
        // The favorite belongs to the title. For an add-in it comes from the parent issue's
        // version; for any other issue it comes from the issue's own version.
        if (issue == null) return;

        KCVersion version = null;
        if (issue.getIsAddIn()) {
            if (issue.getAddInParentIssue() != null) {
                version = issue.getAddInParentIssue().getParentVersion();
            }

        } else {
            version = issue.getParentVersion();
        }

        if (version != null) {
            KCTitle title = version.getParentTitle();
            if (title != null) {
                Realm realm = NetworkUtils.getRealm();
                // Realm objects can only be changed inside a write transaction, so the flip is
                // wrapped in begin and commit.
                realm.beginTransaction();
                title.setIsFavorite(!title.isFavorite());
                realm.commitTransaction();

                KioskTitleContract.View view = viewRef.get();
                if (view != null) {

                    // The event and the refreshing state are sent only while the view exists. Both
                    // carry the new favorite value, read after the commit.
                    Map<String, Object> analyticsData = new HashMap<>(1);
                    analyticsData.put("isAdded", title.isFavorite());
                    analyticsData.put("titleMid", title.getMid());

                    eventSubject.onNext(new AppEvent(AppEvent.AppEventType.TITLE_V2_ON_CLICK_FAVORITE, analyticsData));
                    view.setRefreshing(title.isFavorite());
                }
            }
        }
    }

    /**
     * Warns the user about the device storage when that check is enabled.
     */
    private void checkStorage() {
        // When the check is enabled and storage is almost full, the view's issues are cleared.
        // Every user action below calls this first.
        if (settings.shouldCheckStorage() && DeviceUtils.isStorageAlmostFull(coreSession.getApplicationContext())) {
            KioskTitleContract.View view = viewRef.get();
            if (view != null) {
                view.clearIssues();
            }
        }
    }

    /**
     * Consume current issue or start download
     */
    @Override
    public void refresh() {
        checkStorage();
        if (issue != null) {
            // When DeviceUtils allows consumables for this issue, the first unused consumable is
            // used. Otherwise the issue action is handled with an issue source built from 2.
            if (DeviceUtils.canUseConsumable(settings, issue)) {
                KCConsumable consumable = ConsumableQueries.getUnusedConsumables().get(0); // take first
                DeviceUtils.useConsumable(coreSession, issue, consumable);

            } else {
                AccountUtils.handleIssueAction(coreSession, issue, new IssueSource(2));
            }
        }
    }

    /**
     * Show the selected version.
     *
     * @param kcVersion    KCVersion
     */
    @Override public void selectVersion(KCVersion kcVersion) {
        // Selecting a version starts a new load chain the same way setVersionId does.
        showVersion(kcVersion);
    }

    /**
     * Show the current issue's summary fragment
     */
    @Override public void pause() {
        checkStorage();
        if (issue != null) {
            // Opens the summary of the shown issue using both its mid and object id.
            coreSession.pushFragment(IssueSummaryFragment.newInstance(issue.getMid(), issue.getObjectId()));
        }

        // The summary event is sent even when no issue is shown.
        eventSubject.onNext(new AppEvent(AppEvent.AppEventType.TITLE_ON_CLICK_SUMMARY, null));
    }

    /**
     * Load (download) previewIssue
     */
    @Override public void resume() {
        checkStorage();
        if (previewIssue != null) {
            // The preview is handled only when its default release exists and is not already
            // downloading. This stops a second download from starting.
            KCIssueRelease release = KCIssue.getDefaultRelease(coreSession.getKioskSession(), previewIssue);
            if (release != null && KCIssueRelease.getStatus(release) != KCIssueRelease.Status.DOWNLOADING) {
                AccountUtils.handleIssueAction(coreSession, previewIssue, IssueSource.getDefault());
            }
        }

        // The preview event is sent whatever the release state.
        eventSubject.onNext(new AppEvent(AppEvent.AppEventType.TITLE_ON_CLICK_PREVIEW, null));
    }

    /**
     * Show and update issueStatusLoader of selected add-in issue
     *
     * @param addInIssue    KCIssue (of an add-in)
     */
    @Override
    public void openIssue(KCIssue addInIssue) {
        // Shows the add-in at once, then refreshes lists from its parent issue's version. The
        // add-in's id is passed so the status list can refer to it.
        checkStorage();
        showIssue(addInIssue);

        KCIssue addInParentIssue = addInIssue.getAddInParentIssue();
        if (addInParentIssue != null) {
            KCVersion parentVersion = addInParentIssue.getParentVersion();
            if (parentVersion != null) {
                issueStatusLoader.load(new IssueListPresenter.IssuesRequest(parentVersion.getObjectId(), addInIssue.getObjectId()));
                // Raised only when a status load actually starts. Without a parent issue or
                // version, the count is left alone.
                changePendingCount(1);
            }
        }
    }

    /**
     * Show and update issueStatusLoader of selected issue
     * Fired when select a "Other issue"
     *
     * @param otherIssue    KCIssue
     */
    @Override
    public void markIssueRead(KCIssue otherIssue) {
        checkStorage();
        showIssue(otherIssue);

        // Same flow as openIssue, except that the version comes straight from the selected issue.
        KCVersion otherIssueVersion = otherIssue.getParentVersion();
        if (otherIssueVersion != null) {
            issueStatusLoader.load(new IssueListPresenter.IssuesRequest(otherIssueVersion.getObjectId(), otherIssue.getObjectId()));
            changePendingCount(1);
        }

        Map<String, Object> analyticsData = new HashMap<>(1);
        analyticsData.put("issueMid", otherIssue.getMid());
        // The analytics payload holds the selected issue's mid.
        eventSubject.onNext(new AppEvent(AppEvent.AppEventType.TITLE_V2_OTHER_ISSUE, analyticsData));
    }

    /**
     * Remove context from the kiosk session.
     */
    @Override public void stop() {
        // Unregisters from the session, then runs start's cleanup while coreSession is still set,
        // because start dereferences it.
        coreSession.getKioskSession().removeListener(this);
        start();

        // After this, methods that use coreSession would fail, so the presenter is single use.
        coreSession = null;
        viewRef.clear();
        
        // Callbacks are dropped so late loader results cannot reach the view or change the count.
        versionLoader.setCallback(null);
        issueLoader.setCallback(null);
        issueStatusLoader.setCallback(null);
        // Also detaches Realm listeners. The issue's listeners are removed here because start does
        // not remove them.
        mainMembers.removeAllChangeListeners();
        if (issue != null) {
            issue.removeAllChangeListeners();
        }
    }

    /**
     * Disposes the pending loads and subscriptions and removes the listeners of the presenter.
     */
    @Override public void start() {
        // Cancels all three loaders, then resets the count with its own negative. For example, 2
        // becomes 0 and loading is hidden.
        versionLoader.dispose();
        issueLoader.dispose();
        issueStatusLoader.dispose();
        changePendingCount(-pendingCount);
        mainMembers.removeAllChangeListeners();
        
        if (subscription != null) {
            subscription.dispose();
        }

        // Detaches the preview download listener registered in showIssue.
        IssueContextManager.getInstance(coreSession.getKioskSession()).removeListener(previewIssue, issueListener);
    }

    /**
     * Opens the account screen.
     */
    @Override public void release() {
        // Opens the account screen through DeviceUtils with false as the flag.
        DeviceUtils.openAccount(coreSession, false);
    }



    /**
     * @see KioskTitleContract.Presenter#loadVersionInfo(String)
     */
    @Override public Observable<KioskTitleContract.Info> loadVersionInfo(String kcVersionId) {
        // Delegates to IssueStatusFactory using the session and config. Subscribers get the Info
        // stream that showIssue maps onto the picker.
        return IssueStatusFactory.observeStatus(coreSession, settings, kcVersionId);
    }



    // Purchase.Listener and KioskSession.Listener methods
    

    /**
     * Fired when procedure of "consume" starts.
     *
     * @param purchase      KioskSession
     * @param kcConsumable  KCConsumable consumed
     */
    @Override
    public void onConsumableUseStarted(KioskSession purchase, KCConsumable kcConsumable, KCIssue issue) { }


    /**
     * Fired when procedure of "consume" fails.
     *
     * @param purchase      KioskSession
     * @param kcConsumable  KCConsumable used
     * @param kcIssue       KCIssue where we try to download
     */
    @Override public void onConsumableUseFailed(KioskSession purchase, KCConsumable kcConsumable, KCIssue kcIssue) { }


    /**
     * Fired when procedure of "consume" ends on success. Starts the download of the current issue.
     *
     * @param purchase      KioskSession
     * @param kcConsumable  KCConsumable used
     * @param kcIssue       KCIssue where we try to download
     */
    @Override
    public void onConsumableUsed(KioskSession purchase, KCConsumable kcConsumable, KCIssue kcIssue) {
        // Reacts only when the consumed issue is the one shown, compared by object id. The
        // download is then started with the default source.
        if (kcIssue != null && issue != null && issue.getObjectId().equals(kcIssue.getObjectId())) {
            AccountUtils.handleIssueAction(coreSession, kcIssue, IssueSource.getDefault());
        }
    }


    /**
     * Fired when procedure of "purchase" starts.
     *
     * @param purchase      Purchase
     * @param source        IssueSource
     */
    @Override
    public void onPurchaseStarted(Purchase purchase, IssueSource source) { }


    /**
     * Fired when procedure of "purchase" ends.
     *
     * @param purchase      Purchase
     * @param resultCode    int
     * @param source        IssueSource
     */
    @Override
    public void onPurchaseResult(Purchase purchase, int resultCode, IssueSource source) { }


    /**
     * Fired when procedure of "purchase" ends on success. Starts the download of the purchased
     * issue if it is the current one.
     *
     * @param purchase      Purchase
     * @param resultCode    int
     * @param source        IssueSource
     */
    @Override
    public void onPurchaseFinished(Purchase purchase, int resultCode, IssueSource source) {
        // The issue is looked up in Realm by the purchase's object id. Only a locally stored issue
        // that matches the shown one triggers the download.
        KCIssue localIssue = NetworkUtils.getRealm().where(KCIssue.class).equalTo("objectId", purchase.getObjectId()).findFirst();

        if (localIssue != null && issue!= null && issue.getObjectId().equals(localIssue.getObjectId())) {
            AccountUtils.handleIssueAction(coreSession, localIssue, IssueSource.getDefault());
        }
    }
}
