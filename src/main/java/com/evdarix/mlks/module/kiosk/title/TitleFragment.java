/*
 * Renders one title's issue screen and passes every user action to a presenter, which reports
 * state back through the view callbacks. newInstance stores the title's id and name, and onCreate
 * builds the presenter and both carousel adapters. onCreateView binds the views and wires the
 * listeners, and onViewCreated passes the id to the presenter. The presenter's later calls
 * (updateIssueState, showIssues, appendIssues, showVersions and the small toggles) reveal what
 * hideControls hid. Switching issue or version always blanks the screen first, clearing the shared
 * subscription container. Teardown is split: onDestroyView releases views, the ad and
 * subscriptions, and onDestroy releases the presenter, the adapters and the activity reference.
 */
package com.evdarix.mlks.module.kiosk.title;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.common.DateFormatter;
import com.evdarix.mlks.module.base.CoreFragment;
import com.evdarix.mlks.module.kiosk.title.list.IssueListAdapter;
import com.evdarix.mlks.module.kiosk.title.views.AdBannerHolder;
import com.evdarix.mlks.module.kiosk.title.views.AdHolderPool;
import com.evdarix.mlks.module.kiosk.title.views.ArticleModeFragment;
import com.evdarix.mlks.module.kiosk.title.views.ButtonIcon;
import com.evdarix.mlks.module.kiosk.title.views.ButtonIconFavorite;
import com.evdarix.mlks.module.kiosk.title.views.ButtonIconPreview;
import com.evdarix.mlks.module.kiosk.title.views.CoverTitleView;
import com.evdarix.mlks.module.kiosk.title.views.ZoomedImageView;
import com.evdarix.mlks.module.kiosk.title.views.VersionPickerDialog;
import com.evdarix.mlks.auth.ViewUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.realm.RealmResults;

/**
 * Screen for one title: the selected issue with its cover, status-driven main button and side
 * buttons, two horizontal carousels ("addins" and other issues), a version picker and a native ad
 * slot. It only renders; every action is forwarded to the presenter, which calls back through the
 * KioskTitleContract.View methods.
 */
public class TitleFragment extends CoreFragment implements KioskTitleContract.View, VersionPickerDialog.OnVersionSelectedListener {

    private static final String TAG = TitleFragment.class.getSimpleName();

    /**
     * Created in onCreate and set to null in onDestroy, which is why onDestroyView checks it
     * before use.
     */
    private KioskTitleContract.Presenter presenter;
    /**
     * Holds the selected issue's status subscription. It is cleared, not disposed, so it can take
     * new subscriptions after every hideControls call.
     */
    private CompositeDisposable disposables;

    /**
     * Read from the hosting activity in onCreate; supplies every color, font and text choice used
     * below.
     */
    private AppConfig settings;

    private FrameLayout rootLayout;
    private FrameLayout nativeAdContainer;
    /**
     * Taken from AdHolderPool in loadNativeAd and handed back through release in releaseNativeAd;
     * null whenever no holder is held.
     */
    private AdBannerHolder adHolder;

    private ProgressBar progressLoading;
    private ZoomedImageView zoomedImageView;
    private CoverTitleView coverTitleView;
    private ImageView backgroundSelectedIssue;

    private TextView buttonMainAction;
    private ButtonIconPreview buttonPreview;
    private ButtonIcon buttonSummary;
    private TextView buttonVersionText;
    private View buttonVersion;
    private ButtonIconFavorite buttonFavorite;
    private TextView buttonConnection;

    private TextView textSelectedIssueDate;
    private TextView textSelectedIssueTitle;
    private TextView textSelectedIssueArticleMode;

    private RecyclerView recyclerAddins;
    private TextView textAddins;

    private RecyclerView recyclerOtherIssues;
    private TextView textAllIssues;

    /**
     * Both are built once in onCreate, so they outlive view recreation. Each onCreateView attaches
     * them to fresh recyclers, and onDestroyView detaches them again.
     */
    private IssueListAdapter addinsAdapter, otherIssuesAdapter;

    /**
     * Starts empty and is replaced in onViewCreated; Bundle.getString gives null if the key was
     * never stored.
     */
    private String titleName = "";

    /**
     * Only the id and name are stored, as strings, so the presenter reloads everything else from
     * the id. The two keys must match the ones read in onViewCreated.
     */
    public static TitleFragment newInstance(KCTitle title) {
        TitleFragment fragment = new TitleFragment();
        Bundle args = new Bundle();
        args.putString("TITLE_OBJECT_ID_KEY", title.getObjectId());
        args.putString("TITLE_NAME_KEY", title.getName());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the same string resource for every title; titleName is not used here.
     */
    @Override
    public String getTitle(Context context) {
        return context.getString(AppResources.StringRes.fragment_catalog_favorite_title);
    }

    // Sets up the presenter, the issue adapters and the subscription holder.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a BaseKioskActivity; any other host makes this cast throw
        // ClassCastException.
        settings = ((BaseKioskActivity) getActivity()).getConfig();
        presenter = new TitlePresenter(this, (BaseKioskActivity) getActivity());

        // Both carousels get the same carousel font and differ only in the listener set in
        // setupListeners.
        addinsAdapter = new IssueListAdapter(getContext(), settings.getCarouselFont(activity));
        otherIssuesAdapter = new IssueListAdapter(getContext(), settings.getCarouselFont(activity));
        disposables = new CompositeDisposable();
    }

    /**
     * Blanks the screen before another issue or version loads. Clearing the subscriptions stops an
     * older issue's status from rewriting the main button after the switch. Each hidden control
     * comes back only through its own presenter callback, for example the version button through
     * showVersions and the carousels through showIssues and appendIssues.
     */
    private void hideControls() {
        disposables.clear();

        setFavorite(false);
        // The cover goes to state 4 while blank; updateIssueState later moves it to state 0, 1, 2
        // or 3.
        coverTitleView.setState(4);

        // These use the plain setVisibility, while the callbacks that show them again use
        // setVisibilityAnimated.
        ViewUtils.setVisibility(buttonFavorite, View.GONE);
        ViewUtils.setVisibility(buttonPreview, View.GONE);
        ViewUtils.setVisibility(buttonSummary, View.GONE);
        ViewUtils.setVisibility(buttonVersion, View.GONE);

        ViewUtils.setVisibility(textAllIssues, View.GONE);
        ViewUtils.setVisibility(textAddins, View.GONE);
        ViewUtils.setVisibility(recyclerAddins, View.GONE);
        ViewUtils.setVisibility(recyclerOtherIssues, View.GONE);

        ViewUtils.setVisibility(textSelectedIssueArticleMode, View.GONE);
        ViewUtils.setVisibility(buttonMainAction, View.GONE);
        ViewUtils.setVisibility(buttonConnection, View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity is nulled in onDestroy(); after that no view is inflated and null is returned.
        if (activity == null) {
            return null;
        } else {
            // attachToRoot is false because the fragment manager attaches the returned view. The
            // layout's root must be a FrameLayout for this cast.
            rootLayout = (FrameLayout) inflater.inflate(AppResources.LayoutRes.fragment_title_v2, container, false);
            rootLayout.setBackgroundColor(settings.getLightTextColor());

            nativeAdContainer = rootLayout.findViewById(AppResources.IdRes.containerNativeAd);

            coverTitleView = rootLayout.findViewById(AppResources.IdRes.viewCoverTitle);

            buttonMainAction = rootLayout.findViewById(AppResources.IdRes.buttonMainAction);
            buttonPreview = rootLayout.findViewById(AppResources.IdRes.buttonPreview);
            buttonSummary = rootLayout.findViewById(AppResources.IdRes.buttonSummary);
            buttonVersion = rootLayout.findViewById(AppResources.IdRes.buttonVersion);
            buttonVersionText = rootLayout.findViewById(AppResources.IdRes.buttonVersionText);
            buttonConnection = rootLayout.findViewById(AppResources.IdRes.buttonConnection);
            buttonFavorite = rootLayout.findViewById(AppResources.IdRes.buttonFavorite);

            textSelectedIssueDate = rootLayout.findViewById(AppResources.IdRes.textSelectedIssueDate);
            textSelectedIssueTitle = rootLayout.findViewById(AppResources.IdRes.textSelectedIssueTitle);
            textSelectedIssueArticleMode = rootLayout.findViewById(AppResources.IdRes.textSelectedIssueArticleMode);

            zoomedImageView = rootLayout.findViewById(AppResources.IdRes.zoomedImageView);
            backgroundSelectedIssue = rootLayout.findViewById(AppResources.IdRes.backgroundSelectedIssue);
            progressLoading = rootLayout.findViewById(AppResources.IdRes.progressLoading);

            // The cover view receives the activity's event subject, so its events share the
            // activity's stream.
            coverTitleView.setKSEvents(((BaseKioskActivity) getActivity()).getEventSubject());
            textSelectedIssueArticleMode.setTypeface(settings.getBoldFont());
            textSelectedIssueTitle.setTypeface(settings.getBoldFont());

            buttonMainAction.setTypeface(settings.getCarouselFont(activity));
            buttonVersionText.setTypeface(settings.getCarouselFont(activity));
            buttonConnection.setTypeface(settings.getCarouselFont(activity));

            // The cover view gets the zoom view here, and onDestroyView clears both.
            coverTitleView.setZoom(zoomedImageView);

            // Tints the loading spinner with the theme's primary color instead of the default.
            ViewUtils.setProgressBarColor(progressLoading,
                    android.support.v4.content.ContextCompat.getColor(getContext(), AppResources.ColorRes.theme_primary));

            textAddins = rootLayout.findViewById(AppResources.IdRes.textAddins);
            textAddins.setTypeface(settings.getCarouselFont(activity));
            recyclerAddins = rootLayout.findViewById(AppResources.IdRes.recyclerAddins);

            textAllIssues = rootLayout.findViewById(AppResources.IdRes.textAllIsssues);
            textAllIssues.setTypeface(settings.getCarouselFont(activity));
            recyclerOtherIssues = rootLayout.findViewById(AppResources.IdRes.recyclerOtherIssues);

            // The adapters already exist here because onCreate runs before onCreateView; setupListeners
            // then attaches their listeners.
            setupRecycler(rootLayout, recyclerOtherIssues, otherIssuesAdapter);
            setupRecycler(rootLayout, recyclerAddins, addinsAdapter);
            setupListeners();
        }

        return rootLayout;
    }

    /**
     * Runs on every updateIssueState, but the empty-container check lets only the first call add
     * an ad. If the pool gives no holder, or the holder gives no view, the container keeps its
     * current visibility. adHolder still keeps a holder that gave no view, so releaseNativeAd
     * calls release on it as well.
     */
    private void loadNativeAd() {
        if (nativeAdContainer.getChildCount() == 0) {
            adHolder = AdHolderPool.getInstance(activity).acquireHolder();
            if (adHolder != null) {
                View ad = adHolder.acquire();
                if (ad != null) {
                    ViewUtils.setVisibility(nativeAdContainer, View.VISIBLE);
                    nativeAdContainer.addView(ad);
                    adHolder.attachListener(null);
                }
            }
        }
    }

    /**
     * Each carousel scrolls horizontally in normal, non-reversed order.
     */
    private void setupRecycler(View rootView, RecyclerView recycler, IssueListAdapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both keys come from newInstance. Loading the title is what later triggers showVersions
        // and updateIssueState.
        titleName = getArguments().getString("TITLE_NAME_KEY");
        presenter.setVersionId(getArguments().getString("TITLE_OBJECT_ID_KEY"));
    }

    /**
     * Drops the listeners set in setupListeners so a late tap or adapter callback cannot reach the
     * presenter during or after teardown.
     */
    private void clearListeners() {
        coverTitleView.setPlayPauseListener(null);
        buttonMainAction.setOnClickListener(null);
        buttonPreview.setOnClickListener(null);
        buttonSummary.setOnClickListener(null);
        buttonFavorite.setOnClickListener(null);
        buttonConnection.setOnClickListener(null);
        addinsAdapter.setListener(null);
        otherIssuesAdapter.setListener(null);
        textSelectedIssueArticleMode.setOnClickListener(null);
    }

    /**
     * Every control forwards to one presenter method. The two carousel listeners are built the
     * same way; a tap on an addin calls openIssue, while a tap on another issue calls
     * markIssueRead.
     */
    private void setupListeners() {

        // enable article mode
        textSelectedIssueArticleMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.pushFragment(new ArticleModeFragment());
            }
        });

        // The cover's play/pause control and the main action button both call refresh, so they
        // behave the same.
        coverTitleView.setPlayPauseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.refresh();
            }
        });

        buttonMainAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.refresh();
            }
        });

        buttonPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.resume();
            }
        });

        buttonSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.pause();
            }
        });

        buttonFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadIssues();
            }
        });

        buttonConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.release();
            }
        });

        // On a tap, the item's download button is hidden at once and the screen is blanked before
        // the presenter opens the issue.
        addinsAdapter.setListener(new IssueListAdapter.IssueClickListener() {
            @Override
            public void onIssueClick(KCIssue issue, final IssueListAdapter.IssueViewHolder holder) {
                ViewUtils.setVisibility(holder.downloadButton, View.INVISIBLE);
                hideControls();
                presenter.openIssue(issue);
            }

            @Override
            public CompositeDisposable attachDownload(KCIssue issue, final IssueListAdapter.IssueViewHolder holder) {
                // This local container shadows the field. It goes back to the adapter, so
                // hideControls and onDestroyView leave it alone, and disposing it is up to the
                // adapter.
                CompositeDisposable disposables = new CompositeDisposable();
                disposables.add(presenter.loadVersionInfo(issue.getObjectId())
                        .subscribe(new Consumer<KioskTitleContract.Info>() {
                                @Override
                                public void accept(KioskTitleContract.Info status) throws Exception {
                                    // The dot goes back to gray on every update, so only kind 5
                                    // shows green. For example, a kind 2 update arriving after a
                                    // kind 5 turns it gray and sets the progress.
                                    holder.dotView.setColor(Color.GRAY);

                                    // Kind 2 shows progress from getCount, kind 3 the download
                                    // icon, and kind 4 processing. Kind 5 only colors the dot.
                                    // Every other kind, including 0 and 1, resets the button.
                                    switch (status.getKind()) {
                                        case 2:
                                            holder.downloadButton.setProgress(status.getCount());
                                            break;
                                        case 3:
                                            holder.downloadButton.showDownloadIcon();
                                            break;
                                        case 4:
                                            holder.downloadButton.showProcessing();
                                            break;
                                        case 5:
                                            holder.dotView.setColor(Color.GREEN);
                                            break;
                                        default:
                                            holder.downloadButton.reset();
                                            break;
                                    }
                                }
                            }
                            , new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable error) throws Exception {
                                }
                            }));

                return disposables;
            }
        });

        // Same per-item status binding as the addins carousel. Only the tap target differs: it
        // calls markIssueRead instead of openIssue.
        otherIssuesAdapter.setListener(new IssueListAdapter.IssueClickListener() {
            @Override
            public void onIssueClick(KCIssue issue, final IssueListAdapter.IssueViewHolder holder) {
                ViewUtils.setVisibility(holder.downloadButton, View.INVISIBLE);
                hideControls();
                presenter.markIssueRead(issue);
            }

            @Override
            public CompositeDisposable attachDownload(KCIssue issue, final IssueListAdapter.IssueViewHolder holder) {
                CompositeDisposable disposables = new CompositeDisposable();
                disposables.add(presenter.loadVersionInfo(issue.getObjectId())
                        .subscribe(new Consumer<KioskTitleContract.Info>() {
                            @Override
                            public void accept(KioskTitleContract.Info status) throws Exception {
                                holder.dotView.setColor(Color.GRAY);

                                switch (status.getKind()) {
                                    case 2:
                                        holder.downloadButton.setProgress(status.getCount());
                                        break;
                                    case 3:
                                        holder.downloadButton.showDownloadIcon();
                                        break;
                                    case 4:
                                        holder.downloadButton.showProcessing();
                                        break;
                                    case 5:
                                        holder.dotView.setColor(Color.GREEN);
                                        break;
                                    default:
                                        holder.downloadButton.reset();
                                        break;
                                }
                            }
                        }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable error) throws Exception {
                            }
                        }));
                return disposables;
            }
        });
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Only shows or hides the spinner; other controls are left unchanged.
        ViewUtils.setVisibility(progressLoading, (isLoading ? View.VISIBLE : View.GONE));
    }

    /**
     * Inserts newly retrieved current issue information.
     */
    @Override
    public void updateIssueState(KCIssue issue, final boolean favorite) {
        // Called each time the presenter has a selected issue. It rebinds the cover, the texts and
        // the background, and starts a new status stream.
        coverTitleView.bind(getContext(), issue, settings.getOverlayColor());
        textAddins.setText(settings.getIssueActionText(getContext(), issue));

        // This subscription goes into the fragment-wide container, so hideControls and onDestroyView stop
        // it. Each call adds a new one, which is why hideControls runs before every issue or
        // version switch.
        disposables.add(presenter.loadVersionInfo(issue.getObjectId())
                .subscribe(new Consumer<KioskTitleContract.Info>() {
                    @Override
                    public void accept(KioskTitleContract.Info status) throws Exception {
                        // The main button is made visible on every status, even one of an unknown
                        // kind whose text stays unchanged.
                        ViewUtils.setVisibilityAnimated(buttonMainAction, View.VISIBLE, false);

                        switch (status.getKind()) {
                            // Kinds 0, 1 and 5 leave the cover in state 0. Kind 2 moves it to 1
                            // with the count, 3 to 2, and 4 to 3. For example, kind 2 with count
                            // 40 shows the downloading text and calls updateState(1, 40). Kind 0
                            // puts the status label into the purchasable text.
                            case 0:
                                buttonMainAction.setText(getString(AppResources
                                        .StringRes.ks_core_issue_status_purchasable, status.getLabel()));
                                coverTitleView.setState(0);
                                break;
                            case 1:
                                buttonMainAction.setText(AppResources.StringRes.ks_core_issue_status_downloadable);
                                coverTitleView.setState(0);
                                break;
                            case 2:
                                buttonMainAction.setText(AppResources.StringRes.ks_core_issue_status_downloading);
                                coverTitleView.updateState(1, status.getCount());
                                break;
                            case 3:
                                buttonMainAction.setText(AppResources.StringRes.ks_core_issue_status_downloadable);
                                coverTitleView.setState(2);
                                break;
                            case 4:
                                buttonMainAction.setText(AppResources.StringRes.ks_core_issue_status_installing);
                                coverTitleView.setState(3);
                                break;
                            case 5:
                                buttonMainAction.setText(AppResources.StringRes.ks_core_issue_status_read);
                                coverTitleView.setState(0);
                                break;
                            // An unknown kind changes neither the text nor the cover state.
                            default:
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                    }
                }));

        // Restores the favorite styling that hideControls had reset to false.
        setFavorite(favorite);

        textSelectedIssueTitle.setText(titleName);
        String date = DateFormatter.getInstance().format(issue.getDate());
        textSelectedIssueDate.setText(date);

        ViewUtils.setVisibilityAnimated(textSelectedIssueDate, View.VISIBLE, false);

        // With the title visible, the background shows the issue cover blurred with radius 25 and
        // sampling 2, then tinted with the carousel overlay color. Clearing first cancels an
        // earlier request so an older cover cannot land after a switch. The placeholder and error
        // both use the overlay color, so the area is never left blank.
        if (settings.isTitleVisible()) {
            Glide.clear(backgroundSelectedIssue);

            Glide.with(getContext())
                    .load(KCIssue.cover(issue))
                    .dontAnimate()
                    .placeholder(new ColorDrawable(settings.getOverlayColor()))
                    .error(new ColorDrawable(settings.getOverlayColor()))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .bitmapTransform(new Transformation[]{
                            new jp.wasabeef.glide.transformations.BlurTransformation(getContext(), 25, 2),
                            new jp.wasabeef.glide.transformations.ColorFilterTransformation(getContext(), settings.getCarouselOverlay())
                    }).into(backgroundSelectedIssue);
        } else {
            // Without the title, the background is a plain overlay color and no image is
            // requested.
            backgroundSelectedIssue.setBackgroundColor(settings.getOverlayColor());
        }

        // Adds the ad only the first time; later calls find the container filled and do nothing.
        loadNativeAd();
    }

    /**
     * Inserts new list of issues to be displayed as "addins" of this title
     */
    @Override
    public void showIssues(RealmResults<KCIssue> issues) {
        // An empty result leaves the carousel as it was, hidden after hideControls, and the
        // adapter keeps its earlier data.
        if (!issues.isEmpty()) {
            ViewUtils.setVisibilityAnimated(textAddins, View.VISIBLE, false);
            ViewUtils.setVisibilityAnimated(recyclerAddins, View.VISIBLE, false);
            addinsAdapter.updateData(issues);
        }
    }

    /**
     * Inserts new list of issues to be displayed as "issues" of this title
     */
    @Override
    public void appendIssues(RealmResults<KCIssue> issues) {
        // Same rule as showIssues, applied to the other-issues carousel and its label.
        if (!issues.isEmpty()) {
            ViewUtils.setVisibilityAnimated(textAllIssues, View.VISIBLE, false);
            ViewUtils.setVisibilityAnimated(recyclerOtherIssues, View.VISIBLE, false);
            otherIssuesAdapter.updateData(issues);
        }
    }

    @Override
    public void showVersions(final RealmResults<KCVersion> versions, final int position) {
        // The version button appears only with two or more versions. position must be a valid
        // index, because get fails otherwise. The listener keeps these results, and the dialog
        // reports the choice to onVersionSelected because this fragment is passed as its listener.
        if (versions.size() > 1) {
            ViewUtils.setVisibilityAnimated(buttonVersion, View.VISIBLE, false);
            KCVersion version = versions.get(position);
            buttonVersionText.setText(version.getName());
            buttonVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VersionPickerDialog.show(getContext(), versions, TitleFragment.this);
                }
            });
        }
    }

    @Override
    public void onVersionSelected(KCVersion version) {
        // Blanks the screen first so the old version's controls and status stream are gone before
        // the presenter loads the selection.
        hideControls();
        presenter.selectVersion(version);
    }

    /**
     * Only reveals the summary button; hideControls hides it again on the next switch.
     */
    @Override
    public void notifyDataChanged() {
        // activate summary mode
        ViewUtils.setVisibilityAnimated(buttonSummary, View.VISIBLE, false);
    }

    /**
     * Used to enable or disable preview button state
     */
    @Override
    public void setPickerState(boolean hasPreview, boolean loading) {
        // hasPreview decides visibility, but the loading flag reaches the button either way, even
        // when it is hidden.
        ViewUtils.setVisibilityAnimated(buttonPreview, (hasPreview ? View.VISIBLE : View.GONE), false);
        buttonPreview.setLoading(loading);
    }

    /**
     * Changes favorite button styling depending on specified value.
     */
    private void setFavorite(boolean state) {
        // Only changes styling; the favorite button's visibility is set by hideControls and
        // showError.
        buttonFavorite.setFavorite(state);
    }

    @Override
    public void showError() {
        // Shows only the favorite button and no message.
        ViewUtils.setVisibility(buttonFavorite, View.VISIBLE);
    }

    @Override
    public void setRefreshing(boolean state) {
        // The favorite styling follows state, but only true shows the toast, so switching it off
        // is silent.
        setFavorite(state);

        if (state) {
            Toast.makeText(getContext(), AppResources.StringRes.ks_kiosk_front_issue_view_detail_added_favorite, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void hideLoading() {
        // Shows the article-mode entry, whose tap pushes ArticleModeFragment.
        ViewUtils.setVisibility(textSelectedIssueArticleMode, View.VISIBLE);
    }

    @Override
    public void clearIssues() {
        // Shows the offline-mode string as a short toast; the carousels and their data are not
        // touched.
        Toast.makeText(getContext(), AppResources.StringRes.settings_offline_mode_title, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showOfflineState(boolean offline) {
        // The connection button is shown only while offline; tapping it calls presenter.release.
        ViewUtils.setVisibility(buttonConnection, offline ? View.VISIBLE : View.GONE);
    }

    /**
     * Removing the ad view empties the container, and setting adHolder to null lets the next
     * loadNativeAd take a new holder.
     */
    private void releaseNativeAd() {
        if (adHolder != null) {
            adHolder.release();
            nativeAdContainer.removeAllViews();
            adHolder = null;
        }
    }

    // Releases listeners, subscriptions, the native ad and the views.
    @Override
    public void onDestroyView() {
        // Listeners go first so nothing can call the presenter while the rest is torn down. Then
        // the ad, the subscriptions and the pending Glide load are released.
        clearListeners();
        releaseNativeAd();
        disposables.clear();

        Glide.clear(backgroundSelectedIssue);
        if (coverTitleView != null) {
            coverTitleView.clear();
            coverTitleView = null;
        }

        if (presenter != null) {
            presenter.start();
        }

        // Detaching the adapters lets the recyclers release their item views. The adapters
        // themselves live until onDestroy.
        recyclerAddins.setAdapter(null);
        recyclerOtherIssues.setAdapter(null);
        // Set to null so nothing later in the fragment holds the destroyed zoom view.
        zoomedImageView.clear();
        zoomedImageView = null;

        super.onDestroyView();
    }

    // Releases the presenter, the adapters and the activity reference.
    @Override
    public void onDestroy() {
        // The presenter is set to null here; onDestroyView checks for that before using it.
        if (presenter != null) {
            // The presenter is stopped before it is dropped, so it stops sending callbacks to this
            // fragment.
            presenter.stop();
            presenter = null;
        }

        // The adapters were created in onCreate, so they are detached here at the end of the
        // fragment, not in onDestroyView.
        addinsAdapter.detach();
        otherIssuesAdapter.detach();
        activity = null;

        super.onDestroy();
    }
}
