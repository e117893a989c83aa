/*
 * Hosts every kiosk screen in one activity built in code. The layout is a toolbar, a drawer list
 * built from the configuration, and a content frame whose inner container holds the current
 * fragment, with search and tutorial views stacked over that container. onCreate reads the
 * configuration and client from CoreApplication, builds the layout, registers with the client
 * session, and subscribes to its own event subject so that login and logout refresh the module
 * listeners' headers. Screens change through setRootFragment, which clears the back stack, or
 * pushFragment, which adds to it. The toolbar title follows the fragment shown.
 */
package com.evdarix.mlks.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdarix.lib.mlkc.KCClient;
import com.evdarix.lib.mlkc.catalog.items.CatalogItem;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.auth.AuthDisplay;
import com.evdarix.mlks.auth.DeeplinkParser;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.common.DrawerItem;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.mlks.core.ui.search.SearchView;
import com.evdarix.mlks.module.base.ModuleCallbacks;
import com.evdarix.mlks.module.base.ModuleListener;
import com.evdarix.mlks.module.tutorial.PagedContentView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * The kiosk's activity: a toolbar, a drawer of the configuration's entries, the screen shown
 * (fragments, one over the other), the search and the tutorial shown over it, and the event
 * subject the screens announce what happens on.
 */
public class BaseKioskActivity extends AppCompatActivity implements AppClient.LoginPresenter {

    /**
     * A PublishSubject passes each event only to the subscribers present when it is emitted;
     * nothing is replayed to later subscribers.
     */
    private final Subject<AppEvent> eventSubject = PublishSubject.create();
    /**
     * Listeners whose headers are refreshed after login or logout. The list is copied before
     * notifying, so a listener can remove itself during the call.
     */
    private final List<ModuleListener> moduleListeners = new ArrayList<>();
    /**
     * Static, so the id is generated once per process and stays the same when the activity is
     * recreated. Fragments restored into containerId therefore find their container again.
     */
    private static final int containerId = View.generateViewId();
    private AppConfig config;
    private KCClient kcClient;
    private DrawerLayout drawer;
    private FrameLayout content;
    private SearchView searchView;
    private View tutorialView;
    private Disposable memberEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first: fragments restored from saved state ask for them as they are created.
        CoreApplication application = (CoreApplication) getApplication();
        config = application.getConfig();
        kcClient = application.getKcClient();
        super.onCreate(savedInstanceState);

        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(config.getDefaultTintColor(this));
        toolbar.setTitleTextColor(config.getFontColor());
        content = new FrameLayout(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(containerId);
        content.addView(container);
        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        main.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(56 * getResources().getDisplayMetrics().density)));
        // Height 0 with weight 1 gives the content all the height left under the toolbar.
        main.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        drawer = new DrawerLayout(this);
        drawer.addView(main, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT));
        // The drawer list is 280dp wide, for example round(280 * 2.625) = 735 px. Gravity.START
        // makes it the panel that GravityCompat.START opens and closes.
        drawer.addView(buildDrawerList(), new DrawerLayout.LayoutParams(Math.round(280 * getResources().getDisplayMetrics().density),
                DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.START));
        setContentView(drawer);
        // The toolbar must become the action bar before the toggle is built, so that the toggle
        // drives its navigation icon. syncState then shows the icon for the drawer's current
        // state.
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                AppResources.StringRes.ks_kiosk_title_drawer, AppResources.StringRes.ks_kiosk_title_drawer);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Pushes and pops change the fragment in containerId, so the title is recomputed after
        // each back-stack change.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateTitle();
            }
        });
        // The activity, as an AppClient.LoginPresenter, joins the session's listeners. onDestroy
        // removes it so the session no longer refers to a destroyed activity.
        getKioskSession().addListener(this);
        memberEvents = eventSubject.subscribe(new Consumer<AppEvent>() {
            @Override
            public void accept(AppEvent event) {
                // Only finished login and finished logout events refresh the headers; every other
                // event type is ignored here.
                if (event.getType() == AppEvent.AppEventType.CORE_FINISH_LOGIN || event.getType() == AppEvent.AppEventType.CORE_FINISH_LOGOUT) {
                    for (ModuleListener listener : new ArrayList<>(moduleListeners)) {
                        listener.refreshHeader();
                    }
                }
            }
        });
        // Only on a fresh start. After recreation the fragment manager restores the screens, which
        // a second default screen would replace, and the starting link has already been followed.
        if (savedInstanceState == null) {
            openDefaultScreen();
            openDeeplink(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent still returns the first intent, so the new one is passed on directly.
        openDeeplink(intent);
    }

    /** Follows a link to one of the app's screens that the activity was started with. */
    private void openDeeplink(Intent intent) {
        // Only VIEW intents that carry data count as links; a plain launch is ignored.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            DeeplinkParser.handleDeeplink(this, intent.getData().toString());
        }
    }

    @Override
    protected void onDestroy() {
        getKioskSession().removeListener(this);
        // Disposing ends the subscription, so the subject stops calling back into this activity.
        memberEvents.dispose();
        super.onDestroy();
    }

    private ListView buildDrawerList() {
        // A null entry in the list stands for a separator. isEnabled makes it unclickable, and
        // getView draws it as a thin line.
        final List<DrawerItem> items = config.buildDrawerItems(this);
        ListView list = new ListView(this);
        list.setBackgroundColor(config.getDrawerBackground());
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disabled separators never reach the click listener, so open always gets a real
                // entry.
                return items.get(position) != null;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DrawerItem item = items.get(position);
                if (item == null) {
                    View separator = new View(BaseKioskActivity.this);
                    separator.setBackgroundColor(0x1F000000);
                    separator.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                            Math.max(1, Math.round(getResources().getDisplayMetrics().density))));
                    return separator;
                }
                TextView entry = new TextView(BaseKioskActivity.this);
                int padding = config.getDoubleSpacing(BaseKioskActivity.this);
                entry.setPadding(padding, padding, padding, padding);
                entry.setGravity(Gravity.CENTER_VERTICAL);
                entry.setCompoundDrawablePadding(padding);
                entry.setText(item.getTitle());
                entry.setTextColor(config.getPrimaryTextColor());
                if (item.getIcon() != null) {
                    // mutate() keeps the tint from changing other drawables that share the icon's
                    // state.
                    item.getIcon().mutate().setTint(config.getDrawerIconTint(BaseKioskActivity.this));
                    entry.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                }
                return entry;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer.closeDrawer(GravityCompat.START);
                open(items.get(position));
            }
        });
        return list;
    }

    /** Opens a drawer entry: its screen as the root screen, or its action. */
    private void open(DrawerItem item) {
        // An entry with a fragment class becomes the root screen, built through its no-argument
        // constructor. If that constructor is missing or not accessible, the call fails with an
        // IllegalStateException carrying the cause.
        if (item.getFragmentClass() != null) {
            try {
                setRootFragment(item.getFragmentClass().newInstance());
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("Cannot open " + item.getFragmentClass(), e);
            }
        } else {
            // Otherwise the entry's action runs in place of a screen change.
            item.getAction().run();
        }
    }

    public AppConfig getConfig() {
        return config;
    }

    public KCClient getKcClient() {
        return kcClient;
    }

    public AppClient getKioskSession() {
        return kcClient.getCore();
    }

    public Subject<AppEvent> getEventSubject() {
        return eventSubject;
    }

    public CatalogItem getCatalog() {
        return getKioskSession().getCatalog();
    }

    public void addModuleListener(ModuleListener listener) {
        moduleListeners.add(listener);
    }

    public void removeModuleListener(ModuleListener listener) {
        moduleListeners.remove(listener);
    }

    // region screens

    /** Shows a screen in place of all the screens shown. */
    public void setRootFragment(Fragment fragment) {
        // Search is closed first so it does not stay over the new root screen.
        closeSearch();
        FragmentManager manager = getSupportFragmentManager();
        // Pops every back-stack entry at once, so the replace below leaves only the new fragment.
        // That fragment is not added to the back stack, so back from it goes to
        // super.onBackPressed.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commitNow applies the change before updateTitle reads the fragment in containerId.
        manager.beginTransaction().replace(containerId, fragment).commitNow();
        updateTitle();
    }

    /** Shows a screen over the current one; back returns to it. */
    public void pushFragment(Fragment fragment) {
        pushFragment(fragment, null);
    }

    public void pushFragment(Fragment fragment, String tag) {
        // The tag names both the fragment and its back-stack entry. executePendingTransactions
        // runs the commit at once, so the new fragment is in place, and the title updated by the
        // back-stack listener, when this returns.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag).addToBackStack(tag).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /** Shows the first screen of the drawer. */
    public void openDefaultScreen() {
        // Opens the first entry that is a screen, skipping separators and action entries. If the
        // drawer has no screen entry, the container stays empty.
        for (DrawerItem item : config.buildDrawerItems(this)) {
            if (item != null && item.getFragmentClass() != null) {
                open(item);
                return;
            }
        }
    }

    @Override
    public void presentLogin() {
        // the web login at the configured login URL, else the account screen's form
        if (config.isAuthenticated()) {
            AuthDisplay.displayAuthWebView(this, true);
        } else {
            DeviceUtils.openAccount(this, true);
        }
    }

    private void updateTitle() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        // Only fragments implementing ModuleCallbacks set the title; other fragments leave the
        // previous title shown. A null title falls back to the kiosk title.
        if (fragment instanceof ModuleCallbacks && getSupportActionBar() != null) {
            String title = ((ModuleCallbacks) fragment).getTitle(this);
            getSupportActionBar().setTitle(title != null ? title : config.getKioskTitle(this));
        }
    }

    // endregion

    // region search and tutorial

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (config.isSearchEnabled()) {
            // android.R.id.custom serves as the search item's id, and onOptionsItemSelected
            // matches the same id.
            MenuItem search = menu.add(Menu.NONE, android.R.id.custom, Menu.NONE, android.R.string.search_go);
            search.setIcon(android.R.drawable.ic_menu_search);
            search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.custom) {
            openSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the search over the current screen. */
    public void openSearch() {
        // At most one search view exists. It is added last to the content frame, so it draws over
        // the fragment container until closeSearch removes it.
        if (searchView == null) {
            searchView = new SearchView(this);
            searchView.setActivity(this);
            content.addView(searchView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void closeSearch() {
        if (searchView != null) {
            content.removeView(searchView);
            searchView = null;
        }
    }

    /** Shows the tutorial's pages over the screen. */
    public void showTutorial() {
        // Like search, at most one tutorial view exists. Its pages are the configuration's sidebar
        // views, built when PagedContentView asks for them.
        if (tutorialView == null) {
            tutorialView = new PagedContentView(this) {
                @Override
                public List<View> getPages(BaseKioskActivity activity) {
                    return activity.getConfig().buildSidebarViews(activity);
                }
            };
            content.addView(tutorialView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /** Closes the tutorial. */
    public void removeSearchView() {
        if (tutorialView != null) {
            content.removeView(tutorialView);
            tutorialView = null;
        }
    }

    // endregion

    // region dialogs

    public void showPopup(int titleRes, int textRes) {
        showPopup(titleRes, getString(textRes));
    }

    public void showPopup(int titleRes, CharSequence text) {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(titleRes).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }

    public void showResourceAlertWithButtons(int titleRes, int textRes, DialogInterface.OnClickListener positiveListener,
                                             DialogInterface.OnClickListener negativeListener) {
        // Each button calls its listener and then dismisses the dialog; a null listener only
        // dismisses.
        new AlertDialog.Builder(this).setTitle(titleRes).setMessage(textRes)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, negativeListener)
                .show();
    }

    // endregion

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: the tutorial, then search, then an open drawer.
        // Only when none of them is shown does it go back through the fragments.
        if (tutorialView != null) {
            removeSearchView();
        } else if (searchView != null) {
            closeSearch();
        } else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
