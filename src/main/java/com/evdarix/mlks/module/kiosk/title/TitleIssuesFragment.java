/*
 * Resolves a title's current version from Realm, records the choice in shared preferences, and
 * shows that version's catalog issues, newest first, in a grid whose column count follows the
 * measured width. refreshIssues re-runs the Realm query on the kiosk session handler and swaps the
 * adapter data. fetchIssues downloads on the client's worker looper, throttled by the last fetch
 * time and fetching state, then calls refreshIssues. In grid layout a timer started in onStart
 * drives it. The front issue view and the picker dialog change versions the same way: they store
 * the version, then fetch or refresh.
 */
package com.evdarix.mlks.module.kiosk.title;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.lib.mlkc.network.tasks.FetchIssuesTask;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.auth.AccountUtils;
import com.evdarix.mlks.view.ViewFactory;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.mlks.core.catalog.VersionFinder;
import com.evdarix.mlks.core.ui.article.ArticleView;
import com.evdarix.mlks.core.ui.article.Item;
import com.evdarix.mlks.core.ui.article.ItemListener;
import com.evdarix.mlks.core.ui.adapter.ItemViewHolder;
import com.evdarix.mlks.core.ui.widget.TagTextView;
import com.evdarix.mlks.core.ui.issue.FrontIssueView;
import com.evdarix.mlks.core.ui.issue.IssueView;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.module.base.CoreFragment;
import com.evdarix.mlks.module.kiosk.issue.IssueFragment;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.realm.RealmChangeListener;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Shows the issues of one title's selected version in a grid. Position 0 is the front issue with a
 * version picker, later positions are issues, and leading views sit at the keys of leadingViews.
 * Each onChange callback only refreshes the empty message.
 */
public final class TitleIssuesFragment extends CoreFragment implements RealmChangeListener<RealmResults<KCIssue>>
{
	private static final String logTag = TitleIssuesFragment.class.getSimpleName();
	/**
	 * Bundle key used both in the arguments from newInstance and in saved state; TITLE_NAME_KEY
	 * works the same way for the name.
	 */
	private static final String TITLE_OBJECT_ID_KEY = "TITLE_OBJECT_ID_KEY";
	private static final String TITLE_NAME_KEY = "TITLE_NAME_KEY";

	/**
	 * Static, so one setClickLocked(true) call blocks issue clicks in every instance of this
	 * fragment until it is cleared.
	 */
	private static boolean clickLocked = false;

	/**
	 * View type of adapter position 0, which the span lookup stretches over the full row.
	 */
	private final int TYPE_HEADER = 0;

	/**
	 * View type of any position other than 0 that is not a leading view key; such cells take one
	 * column.
	 */
	private final int TYPE_ISSUE = 1;

	/**
	 * Set only together with currentVersion in storeCurrentVersion, and used as the filter in the
	 * Realm queries of refreshIssues and fetchIssues.
	 */
	private String versionObjectId;

	/**
	 * Sent as the "titre=" parameter when article leading views preload or load.
	 */
	private String titleName;

	/**
	 * Replaced on each refreshIssues. This fragment listens to it from onStart until onStop.
	 */
	private RealmResults<KCIssue> issues;

	private RealmRecyclerViewAdapter<KCIssue, RecyclerView.ViewHolder> issueAdapter;

	/**
	 * Must be non-null for the empty message, the version picker and saved state to do anything.
	 */
	private KCVersion currentVersion;

	private android.support.v4.widget.SwipeRefreshLayout swipeRefresh;

	private RecyclerView recyclerView;

	private TagTextView emptyMessageView;

	/**
	 * Maps adapter position to view factory. Each entry adds one position to the count and pushes
	 * later issues one position further down.
	 */
	private final SparseArray<ViewFactory<? extends View>> leadingViews = new SparseArray<>();

	private final SparseArray<ViewFactory<? extends View>> trailingViews = new SparseArray<>();

	/**
	 * Incremented for each configured top view attempted, and decremented when creating it throws
	 * or its preload yields no item or an error.
	 */
	private int addedViewCount;

	/**
	 * Saved in onDestroyView() and reapplied in onMeasure each time the size changes.
	 */
	private int scrollPosition = 0;

	/**
	 * Size from the last onMeasure that recomputed the span count; -1 means not measured yet.
	 */
	private int lastWidth = -1;

	private int lastHeight = -1;


	public TitleIssuesFragment()
	{
		super();
		this.titleName = "";
	}

	/**
	 * Static setter, so it affects clicks in all instances at once.
	 */
	public static void setClickLocked(boolean clickLocked)
	{
		TitleIssuesFragment.clickLocked = clickLocked;
	}

	/**
	 * Only the title's id and name go into the arguments; onCreate looks the Realm title up again
	 * by that id.
	 */
	public static TitleIssuesFragment newInstance(KCTitle kcTitle)
	{
		TitleIssuesFragment f = new TitleIssuesFragment();

		Bundle args = new Bundle();
		args.putString(TITLE_OBJECT_ID_KEY, kcTitle.getObjectId());
		args.putString(TITLE_NAME_KEY, kcTitle.getName());
		f.setArguments(args);

		return f;
	}

	/**
	 * Saved state wins over arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String titleObjectId = null;
		if (savedInstanceState != null)
		{
			titleObjectId = savedInstanceState.getString(TITLE_OBJECT_ID_KEY);
			this.titleName = savedInstanceState.getString(TITLE_NAME_KEY);
		}
		else if (null != getArguments())
		{
			titleObjectId = getArguments().getString(TITLE_OBJECT_ID_KEY, null);
			this.titleName = getArguments().getString(TITLE_NAME_KEY, "");
		}

		if (null != titleObjectId)
		{
			// A title missing from Realm leaves both currentVersion and versionObjectId null, so
			// the queries have no version to filter on.
			KCTitle title = NetworkUtils.getRealm().where(KCTitle.class).equalTo("objectId", titleObjectId).findFirst();

			if (null != title)
			{
				// VersionFinder picks the version; storing it also writes the choice to shared
				// preferences.
				KCVersion currentVersion = VersionFinder.findCurrentVersion(getContext(), title);

				if (null != currentVersion)
				{
					this.storeCurrentVersion(currentVersion);
				}
			}
		}

		// Leading views are built only on a fresh creation, not when the fragment is restored from
		// saved state.
		if (null == savedInstanceState)
		{
			// populate headers
			this.populateHeaders();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With no activity, no view is built and null is returned.
		if(activity ==null)
			return null;

		final AppConfig config = this.activity.getConfig();

		// The swipe gesture stays off; fetchIssues alone drives the refresh indicator.
		this.swipeRefresh = new android.support.v4.widget.SwipeRefreshLayout(this.activity);
		this.swipeRefresh.setEnabled(false);

		RelativeLayout layout = new RelativeLayout(activity);

		// Resetting to -1 makes the first measure of this new view recompute the span count and
		// restore the scroll position.
		this.lastWidth = -1;
		this.lastHeight = -1;

		// The second argument enables Realm auto-updates. this.issues may still be null here,
		// until the query posted by refreshIssues replaces the data.
		issueAdapter = new RealmRecyclerViewAdapter<KCIssue, RecyclerView.ViewHolder>(this.issues, true)
		{
			@Override
			public int getItemCount()
			{
				// For example, 2 leading views and 10 issues give 12 positions.
				return leadingViews.size() + super.getItemCount();
			}

			// Position 0 is always the header. A leading view keeps its own type when its key
			// equals the position; every other position is an issue.
			@Override
			public int getItemViewType(int index)
			{
				// get correct view type for leading views
				if (index != 0)
				{
					for (int i = 0; i < leadingViews.size(); i++)
					{
						if (index == leadingViews.keyAt(i))
						{
							// A leading view's type is its class hashCode, which onCreateViewHolder
							// matches back.
							return leadingViews.valueAt(i).getViewClass().hashCode();
						}
					}

					return TYPE_ISSUE;
				}
				else
				{
					return TYPE_HEADER;
				}
			}

			// Matches viewType against each leading factory's class hashCode and builds that class
			// by reflection, through a constructor taking BaseKioskActivity. If reflection throws,
			// the error is logged and the loop goes on, so the switch below builds an ordinary
			// IssueView for that type.
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
			{
				// get correct view for leading views
				for (int i = 0; i < leadingViews.size(); i++)
				{
					if (leadingViews.valueAt(i).getViewClass().hashCode() == viewType)
					{
						try
						{
							View view = leadingViews.valueAt(i).getViewClass().getConstructor(BaseKioskActivity.class)
									.newInstance(activity);
							view.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, config.getCoverHeight(activity)));

							return new ItemViewHolder(view);
						}
						catch (IllegalAccessException e)
						{
							Logger.error(logTag, e.getMessage());
						}
						catch (java.lang.InstantiationException e)
						{
							Logger.error(logTag, e.getMessage());
						}
						catch (NoSuchMethodException e)
						{
							Logger.error(logTag, e.getMessage());
						}
						catch (InvocationTargetException e)
						{
							Logger.error(logTag, e.getMessage());
						}
					}
				}

				// return kiosk issue view
				switch (viewType)
				{
					case TYPE_HEADER:
						// The front issue is sized with getIssueCoverHeight, while regular cells
						// use getCoverHeight.
						final FrontIssueView frontIssueView = new FrontIssueView(activity);
						frontIssueView.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, config.getIssueCoverHeight(activity)));
						frontIssueView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Does nothing while the static lock is set or before an issue is
								// bound. Otherwise it emits an AppEvent carrying the issue mid,
								// then opens the issue.
								if (!clickLocked && frontIssueView.getIssue() != null)
								{
									Map<String, Object> properties = new HashMap<>(1);
									properties.put("issueMid", frontIssueView.getIssue().getMid());

									activity.getEventSubject().onNext(
											new AppEvent(AppEvent.AppEventType.TITLE_ON_CLICK_FRONT_ISSUE_VIEW,
													properties));

									openIssue(frontIssueView.getIssue());
								}
							}
						});
						frontIssueView.setOnSelectVersionListener(new FrontIssueView.OnSelectVersionListener()
						{
							@Override
							public void onVersionSelected(KCVersion version)
							{
								// The version is stored first, so versionObjectId is current. Grid
								// layout then goes through fetchIssues(true), which may download;
								// other layouts only re-query Realm.
								storeCurrentVersion(version);

								if(config.isGridLayout())
									fetchIssues(true);
								else
									refreshIssues();
							}
						});
						return new FrontIssueView.FrontIssueViewHolder(frontIssueView);

					default:
						final IssueView issueView = new IssueView(activity);
						issueView.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, config.getCoverHeight(activity)));
						issueView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (!clickLocked && issueView.getIssue() != null)
								{
									Map<String, Object> properties = new HashMap<>(1);
									properties.put("issueMid", issueView.getIssue().getMid());

									activity.getEventSubject().onNext(
											new AppEvent(AppEvent.AppEventType.TITLE_ON_CLICK_OTHER_ISSUE, properties));

									openIssue(issueView.getIssue());
								}
							}
						});
						return new IssueView.IssueViewHolder(issueView);
				}
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
			{
				// Converts the adapter position to an index in issues by subtracting the leading
				// keys below it. For example, with keys {2,5}, position 6 maps to 4 and position 0
				// maps to 0, so the front view shows the newest issue.
				int fixedPosition = position - leadingCountBefore(position);

				// The bounds check leaves a cell unbound while issues is null, not loaded yet, or
				// shorter than the mapped index.
				if (issues != null && issues.isLoaded() && issues.size() > fixedPosition)
				{
					if (holder instanceof FrontIssueView.FrontIssueViewHolder)
					{
						((FrontIssueView.FrontIssueViewHolder) holder).getRootView()
								.setIssue(issues.get(fixedPosition));
					}
					else if (holder instanceof IssueView.IssueViewHolder)
					{
						((IssueView.IssueViewHolder) holder).getIssueView().setIssue(issues.get(fixedPosition));
					}
				}

				// Article leading views load once, with the title name; isLoaded stops a rebind
				// from loading again.
				if(holder instanceof ItemViewHolder && ((ItemViewHolder) holder).getRootView() instanceof ArticleView)
				{
					if(!((ArticleView) ((ItemViewHolder) holder).getRootView()).isLoaded())
					{
						((ArticleView) ((ItemViewHolder) holder).getRootView()).load(null, "titre="+titleName);
					}
				}
			}

			// Each holder kind frees its view through its own method: recycle for the front view,
			// release for issue and article views.
			@Override
			public void onViewRecycled(RecyclerView.ViewHolder holder)
			{
				super.onViewRecycled(holder);

				if (holder instanceof FrontIssueView.FrontIssueViewHolder)
				{
					((FrontIssueView.FrontIssueViewHolder) holder).getRootView().recycle();
				}
				else if (holder instanceof IssueView.IssueViewHolder)
				{
					((IssueView.IssueViewHolder) holder).getIssueView().release();
				}
				else if(holder instanceof ItemViewHolder && ((ItemViewHolder) holder).getRootView() instanceof ArticleView)
				{
					((ArticleView) ((ItemViewHolder) holder).getRootView()).release();
				}
			}

			// Counts leading keys strictly below index, so the leading view at index itself is not
			// counted.
			private int leadingCountBefore(int index)
			{
				int result = 0;

				for (int i = 0; i < leadingViews.size(); i++)
				{
					if (leadingViews.keyAt(i) < index)
					{
						result++;
					}
				}

				return result;
			}
		};

		// Starts with one column; onMeasure sets the real span count.
		final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);

		this.recyclerView = new RecyclerView(getContext())
		{
			@Override
			public void onMeasure(int widthSpec, int heightSpec)
			{
				int w = MeasureSpec.getSize(widthSpec);
				int h = MeasureSpec.getSize(heightSpec);

				if (w != TitleIssuesFragment.this.lastWidth  || h != TitleIssuesFragment.this.lastHeight)
				{
					TitleIssuesFragment.this.lastWidth = w;
					TitleIssuesFragment.this.lastHeight = h;

					// Columns are floor(width / cover width), at least 1. For example, width 1080
					// with cover width 300 gives 3, and width 200 gives 0, which becomes 1.
					int span = (int) Math.floor(TitleIssuesFragment.this.lastWidth * 1.0f / config.getCoverWidth(activity));
					layoutManager.setSpanCount(span < 1 ? 1 : span);
					layoutManager.scrollToPosition(scrollPosition);
				}

				super.onMeasure(widthSpec, heightSpec);
			}
		};

		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int index)
			{
				int spanCount;
				for (int i = 0; i < leadingViews.size(); i++)
				{
					// Looks the factory up with the position itself as key, so it only finds a
					// leading view placed at this exact position.
					ViewFactory<? extends View> headerViewFactory = leadingViews.get(index);

					if (headerViewFactory != null && headerViewFactory.getViewClass().hashCode() == recyclerView.getAdapter()
							.getItemViewType(index))
					{
						// span size 0 means the view fills the whole row
						switch (headerViewFactory.getSpanSize())
						{
							case 0:
								spanCount = layoutManager.getSpanCount();
								return spanCount;
							default:
								break;
						}
					}
				}

				switch (recyclerView.getAdapter().getItemViewType(index))
				{
					// The front issue at position 0 always fills the row; every other cell takes
					// one column.
					case TYPE_HEADER:
						spanCount = layoutManager.getSpanCount();
						break;

					default:
						spanCount = 1;
				}

				return spanCount;
			}
		});

		this.recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.recyclerView.setLayoutManager(layoutManager);
		this.recyclerView.setAdapter(issueAdapter);

		layout.addView(this.recyclerView);

		RelativeLayout.LayoutParams emptyTextLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		emptyTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		Drawable versionPickerImage = android.support.v4.content.ContextCompat.getDrawable(getContext(),
				AppResources.DrawableRes.ic_keyboard_arrow_down_black_24dp);
		android.support.v4.graphics.drawable.DrawableCompat.setTint(versionPickerImage, config.getIconColor());

		// Centered over the grid and hidden until updateEmptyView shows it. The tinted arrow on
		// its right and a click on it open the version picker.
		emptyMessageView = new TagTextView(activity);
		emptyMessageView.setVisibility(View.GONE);
		emptyMessageView.setLayoutParams(emptyTextLayoutParams);
		emptyMessageView.setText(AppResources.StringRes.ks_kiosk_version_no_issues_message);
		emptyMessageView.setCompoundDrawablesWithIntrinsicBounds(null, null, versionPickerImage, null);
		emptyMessageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showVersionPicker();
			}
		});
		layout.addView(emptyMessageView);

		this.swipeRefresh.addView(layout);

		return this.swipeRefresh;
	}

	/**
	 * Re-queries the catalog issues of versionObjectId, newest date first, and hands them to the
	 * adapter. The work is posted to the kiosk session handler, so the query and the listener
	 * changes run on that handler's thread whichever thread calls this.
	 */
	private void refreshIssues()
	{
		if(activity ==null)
			return;

		this.activity.getKioskSession().getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				if (issues != null)
				{
					// Detach from the old results first so they stop calling onChange after
					// replacement.
					issues.removeChangeListener(TitleIssuesFragment.this);
				}

				issues = NetworkUtils.getRealm()
						.where(KCIssue.class)
						.equalTo("parentVersion.objectId", versionObjectId)
						.equalTo("inCatalog", true)
						.findAllSorted("date", Sort.DESCENDING);

				if (issueAdapter != null)
				{
					issueAdapter.updateData(TitleIssuesFragment.this.issues);
				}

				if (issues != null)
				{
					// Listens to the new results so later changes update the empty message.
					issues.addChangeListener(TitleIssuesFragment.this);
				}
			}
		});
	}

	@Override
	public void onChange(RealmResults<KCIssue> kcIssues)
	{
		updateEmptyView();
	}

	/**
	 * Shows the message only when the loaded results are empty and the current version has a
	 * nonzero last fetch time, so an empty list is not reported while that time is still zero.
	 * Every other case hides it.
	 */
	private void updateEmptyView()
	{
		if (emptyMessageView != null && activity != null)
		{
			if (this.issues != null && this.issues.isLoaded() && this.issues.size() == 0 && this.currentVersion != null
					&& KCVersion.getLastFetchTime(this.activity.getKioskSession(), this.currentVersion) != 0)
			{
				emptyMessageView.setVisibility(View.VISIBLE);
			}
			else
			{
				emptyMessageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Lists the catalog versions of the current version's parent title. The dialog index which
	 * maps straight into versions because items were built by iterating the same results. Does
	 * nothing without a current version, a parent title or an activity.
	 */
	private void showVersionPicker()
	{
		if (null != this.currentVersion && null != this.currentVersion.getParentTitle() && null != activity)
		{
			final AppConfig config = activity.getConfig();

			final RealmResults<KCVersion> versions = NetworkUtils.getRealm().where(KCVersion.class)
					.equalTo("parentTitle.objectId", this.currentVersion.getParentTitle().getObjectId())
					.equalTo("inCatalog", true)
					.findAll();

			List<String> items = new ArrayList<>();
			for (KCVersion version : versions)
			{
				items.add(version.getName());
			}

			android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(activity).setTitle(
					activity.getString(AppResources.StringRes.ks_kiosk_version_picker_title))
					.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Follows the same path as a version change from the front view, then
							// emits KIOSK_PRESENT_VERSION with the chosen version's mid.
							storeCurrentVersion(versions.get(which));
							
							if(config.isGridLayout())
								fetchIssues(true);
							else
								refreshIssues();

							Map<String, Object> properties = new HashMap<>(1);
							properties.put("versionMid", versions.get(which).getMid());

							activity.getEventSubject().onNext(
									new AppEvent(AppEvent.AppEventType.KIOSK_PRESENT_VERSION, properties));
						}
					})
					.setNegativeButton(activity.getString(AppResources.StringRes.ks_kiosk_version_picker_cancel), null)
					.show();

			// Change the color of the cancel button
			Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			cancelButton.setTextColor(config.getDarkTextColor());
		}
	}

	/**
	 * Saves the choice under "version_" plus the parent title's mid, with the version mid as the
	 * value; for example, title mid T and version mid V give version_T = V. With no parent title
	 * it only logs, but the in-memory version still changes. apply writes asynchronously.
	 */
	private void storeCurrentVersion(KCVersion currentVersion)
	{
		this.currentVersion = currentVersion;
		this.versionObjectId = this.currentVersion.getObjectId();

		if (null == this.currentVersion.getParentTitle())
		{
			Logger.error(logTag,
					"Unable to store currentVersion in sharedPreferences because parentTitle is null.");
		}
		else
		{
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			sharedPrefs.edit()
					.putString("version_" + this.currentVersion.getParentTitle().getMid(),
							this.currentVersion.getMid())
					.apply();
		}
	}

	/**
	 * On tablets with preview enabled nothing is downloaded: the refresh style is applied and, if
	 * forced, Realm is re-queried. Otherwise, when online, the decision runs on the client's
	 * worker looper. When offline, a forced call shows a toast and still re-queries local data,
	 * and an unforced call does nothing.
	 */
	private void fetchIssues(final boolean forceDataRefresh)
	{
		if(activity ==null)
			return;

		final AppConfig config = activity.getConfig();

		if (config.isPreviewEnabled() && DeviceUtils.isTablet(getContext()))
		{
			if (this.swipeRefresh != null)
			{
				this.activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						DeviceUtils.applyRefreshStyle(swipeRefresh, config);
					}
				});
			}

			// Show data
			if (forceDataRefresh)
			{
				refreshIssues();
			}
		}
		else
		{
			// Download data
			if (NetworkUtils.isOnline(this.activity))
			{
				final AppClient client = this.activity.getKioskSession();

				// Emitting a single object only serves to move the work below onto the worker
				// thread's looper.
				Flowable.just(new Object()).observeOn(AndroidSchedulers.from(client.getWorkerThread().getLooper()))
						.subscribe(new Consumer<Object>()
						{
							@Override
							public void accept(Object object) throws Exception
							{
								// Realm objects are confined to the thread that read them, so the
								// version is looked up again by id on this worker thread.
								final KCVersion version = NetworkUtils.getRealm()
										.where(KCVersion.class)
										.equalTo("objectId", versionObjectId)
										.findFirst();

								long elapsedSinceLastFetch =
										new Date().getTime() - KCVersion.getLastFetchTime(client, version);

								// 1 - Check and don't do anything if an operation is already running
								if (KCVersion.getFetchingState(client, version).getValue()
										== KCVersion.FetchingState.FETCHING.getValue()
										&& elapsedSinceLastFetch <= 2 * config.getRefreshIntervalMillis())
								{
									if (forceDataRefresh)
									{
										refreshIssues();
									}

									Logger.debug(logTag, "FetchIssueForVersion : " + version.getName() + "("
											+ version.getMid() + "). A current operation is already fetching issues");
								}

								// 2 - If time interval between two computing is over, launch a new one
								else if (elapsedSinceLastFetch > config.getRefreshIntervalMillis())
								{
									// Show loading
									if (swipeRefresh != null)
									{
										// This code runs on the worker looper, so every change to
										// a view is posted to the UI thread.
										activity.runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												swipeRefresh.setRefreshing(true);
											}
										});
									}

									// Success re-queries Realm and then stops the indicator.
									// Failure only stops the indicator and keeps the current list.
									KCVersion.fetchIssues(activity.getKioskSession(), version,
											new Task.TaskCallback()
									{
										@Override
										public void onSuccess(Task task, Object result)
										{
											handleSuccess((FetchIssuesTask) task, (FetchIssuesTask.Result) result);
										}

										@Override
										public void onFailure(Task task, Task.TaskError error)
										{
											handleFailure((FetchIssuesTask) task, error);
										}

										public void handleSuccess(FetchIssuesTask task, FetchIssuesTask.Result result)
										{
											// Show data
											refreshIssues();

											// Hide loading
											if (swipeRefresh != null)
											{
												activity.runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														swipeRefresh.setRefreshing(false);
													}
												});
											}
										}

										public void handleFailure(FetchIssuesTask task, Task.TaskError error)
										{
											// Hide loading
											if (swipeRefresh != null)
											{
												activity.runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														swipeRefresh.setRefreshing(false);
													}
												});
											}
										}
									});
								}
								else
								{
									if (forceDataRefresh)
									{
										refreshIssues();
									}

									// Remaining wait. For example, 60000 - 30000 = 30000 ms is
									// logged as 30s.
									long ttl = config.getRefreshIntervalMillis() - elapsedSinceLastFetch;
									Logger.debug(logTag, "FetchIssueForVersion : " + version.getName() + "("
											+ version.getMid()
											+ "). Time interval is not over. " + ttl / 1000 + "s remaining");
								}
							}
						});
			}

			// Show no network connections
			else if (forceDataRefresh)
			{
				this.activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(activity,
								AppResources.StringRes.ks_core_popup_no_network_connection_text,
								Toast.LENGTH_LONG).show();
					}
				});

				refreshIssues();
			}
		}
	}

	/**
	 * Clears both view maps, then puts each configured top view at its key and preloads it. A null
	 * item or load error removes its key from leadingViews; a loaded item makes the adapter update.
	 */
	private void populateHeaders()
	{
		this.trailingViews.clear();
		this.leadingViews.clear();

		if (null != this.activity)
		{
			SparseArray<ViewFactory<? extends View>> topViews = this.activity.getConfig().getTopViews(getContext());

			for (int i = 0; i < topViews.size(); i++)
			{
				try
				{
					// Counted before creation so each catch can undo it.
					this.addedViewCount++;

					final int index = topViews.keyAt(i);
					// The entry is added before preloading, so it takes up a position until a
					// failed or empty preload removes it.
					this.leadingViews.put(index, topViews.valueAt(i));

					// This instance only preloads content; the adapter builds its own view of the
					// same class in onCreateViewHolder. The cast requires each top view class to
					// be an ArticleView.
					ArticleView view = (ArticleView)topViews.valueAt(i).getViewClass().getConstructor(BaseKioskActivity.class)
							.newInstance(this.activity);
					view.preload(new ItemListener()
					{
						@Override
						public void onLoadSuccess(Item item)
						{
							if (null == item)
							{
								addedViewCount--;
								// Removing the key drops that position from the item count and
								// moves later issues up by one.
								leadingViews.remove(index);
							}
							else if (recyclerView != null && recyclerView.getAdapter() != null)
							{
								recyclerView.getAdapter().notifyDataSetChanged();
							}
						}

						@Override
						public void onLoadError()
						{
							addedViewCount--;
							leadingViews.remove(index);
						}
					}, "titre="+this.titleName);
				}
				catch (IllegalAccessException e)
				{
					Logger.error(logTag, e.getMessage());
					this.addedViewCount--;
				}
				catch (java.lang.InstantiationException e)
				{
					Logger.error(logTag, e.getMessage());
					this.addedViewCount--;
				}
				catch (NoSuchMethodException e)
				{
					Logger.error(logTag, e.getMessage());
					this.addedViewCount--;
				}
				catch (InvocationTargetException e)
				{
					Logger.error(logTag, e.getMessage());
					this.addedViewCount--;
				}
			}
		}
	}

	/**
	 * Owned issues with no add-ins open directly; owned issues with add-ins go to IssueFragment.
	 * Other issues open directly only when they have no add-ins and a release to open or install
	 * is found; otherwise IssueFragment is pushed.
	 */
	private void openIssue(KCIssue issue)
	{
		if(activity ==null)
			return;

		switch (KCIssue.getStatus(issue))
		{
			case OWNED:

				if(KCIssue.getAddIns(issue).isEmpty())
					AccountUtils.openIssue(activity, issue, IssueSource.getDefault());
				else
					activity.pushFragment(IssueFragment.newInstance(issue));

				break;

			default:

				if(KCIssue.getAddIns(issue).isEmpty() && KCIssue.getIssueReleaseToOpenOrInstall(activity.getKioskSession(), issue, null) != null)
					AccountUtils.openIssue(activity, issue, IssueSource.getDefault());
				else
					activity.pushFragment(IssueFragment.newInstance(issue));

				break;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		if(activity == null)
			return;

		final AppConfig config = activity.getConfig();

		// The result listener removed in onStop listens again.
		if (this.issues != null)
			this.issues.addChangeListener(this);

		if(config.isGridLayout())
		{
			// Ticks at once, then every interval plus 1 s until STOP, so with 60 s the ticks come
			// at 0, 61 and 122 s. Each tick forces a refresh only while no results exist yet. The
			// extra second makes the ticks a little longer than the interval fetchIssues waits
			// for.
			Flowable.interval(0L, config.getRefreshIntervalMillis() + 1000L, TimeUnit.MILLISECONDS).onBackpressureDrop()
					.compose(this.<Long>bindUntilEvent(FragmentEvent.STOP)).subscribe(new Consumer<Object>()
			{
				@Override
				public void accept(Object object) throws Exception
				{
					fetchIssues(issues == null);
				}
			});
		}
		else
		{
			refreshIssues();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Detaches the listener so no empty-message updates run while stopped; the grid timer ends
		// by itself through bindUntilEvent(STOP).
		if (this.issues != null)
		{
			this.issues.removeChangeListener(this);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if (this.recyclerView != null && this.recyclerView.getLayoutParams() != null)
		{
			// Stores the first visible position, so the next view scrolls back to it on its first
			// measure.
			this.scrollPosition =
					((GridLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The title id and name are saved, only while the version is still valid and has a parent
		// title.
		if (this.currentVersion != null && this.currentVersion.isValid()
				&& this.currentVersion.getParentTitle() != null)
		{
			outState.putString(TITLE_OBJECT_ID_KEY, this.currentVersion.getParentTitle().getObjectId());
			outState.putString(TITLE_NAME_KEY, this.titleName);
		}
	}
}
