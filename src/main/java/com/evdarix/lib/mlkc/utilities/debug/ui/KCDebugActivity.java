/*
 * Browses the kiosk's local Realm tables in a WebView. The drawer lists each class in
 * MODEL_CLASSES under a shortened name. Picking one sets selectedModelClass and clears the sort,
 * and renderTable then reads the class's getters by reflection to build an HTML table of every
 * row. Clicking a column header runs page script that calls WebBridge.trigger off the UI thread;
 * trigger updates sortField and sortDescending and posts renderTable back to the UI thread, which
 * queries and renders again. The two sort fields are the state shared between the bridge thread
 * and the UI thread.
 */
package com.evdarix.lib.mlkc.utilities.debug.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evdarix.lib.mlkc.R;
import com.evdarix.lib.mlkc.model.KCCategory;
import com.evdarix.lib.mlkc.model.KCConsumable;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueArticle;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.model.KCProduct;
import com.evdarix.lib.mlkc.model.KCRight;
import com.evdarix.lib.mlkc.model.KCSale;
import com.evdarix.lib.mlkc.model.KCTerm;
import com.evdarix.lib.mlkc.model.KCTicket;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.model.Tag;
import com.evdarix.lib.mlkc.model.carousel.KCCarousel;
import com.evdarix.lib.mlkc.model.carousel.KCCarouselSlide;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;

import io.realm.Sort;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A class to display all the content of a kiosk
 */
public class KCDebugActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * logger tag
     */
    private final static String TAG = KCDebugActivity.class.getSimpleName();


    /**
     * The order here sets the order of the drawer entries. Each class's display name must differ,
     * because findModelClass maps a tapped title back to the first class whose display name
     * matches.
     */
    private static final List<Class<? extends RealmObject>> MODEL_CLASSES = new ArrayList<Class<? extends RealmObject>>() {{
        // The kiosk category table
        add(KCCategory.class);

        // The kiosk title table
        add(KCTitle.class);

        // The kiosk version table
        add(KCVersion.class);

        // The kiosk issue table
        add(KCIssue.class);

        // The kiosk issue release table
        add(KCIssueRelease.class);

        // The kiosk issue article table
        add(KCIssueArticle.class);

        // The kiosk member table
        add(KCMember.class);

        // The kiosk product table
        add(KCProduct.class);

        // The kiosk sale table
        add(KCSale.class);

        // The kiosk term table
        add(KCTerm.class);

        // The kiosk ticket table
        add(KCTicket.class);

        // The kiosk right table
        add(KCRight.class);

        // The kiosk consumable table
        add(KCConsumable.class);

        // The KCCarousel table
        add(KCCarousel.class);

        // The KCCarouselSlide table
        add(KCCarouselSlide.class);

        // The Tag table
        add(Tag.class);
    }};

    /**
     * Realm field to sort by, or null for query order. It is written on the JavaScript bridge
     * thread and read on the UI thread, hence volatile.
     */
    private volatile String sortField = null;
    private volatile boolean sortDescending = false;
    /**
     * Class whose table is shown. It stays null until a drawer item is picked, and renderTable
     * draws nothing while it is null.
     */
    private Class<? extends RealmObject> selectedModelClass = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kcdebug);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.LTGRAY);
        toolbar.setTitleTextColor(Color.BLACK);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open_kcdebug, R.string.navigation_drawer_close_kcdebug);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Menu titles are the display names, so onNavigationItemSelected can turn a tapped title
        // back into its class.
        for (final Class<? extends RealmObject> modelClass : MODEL_CLASSES)
            navigationView.getMenu().add(toDisplayName(modelClass));

        final WebView webView = findViewById(R.id.webview_kcdebug);
        webView.getSettings().setJavaScriptEnabled(true);
        // The name must match the ml_web_bridge global that the page script checks before it
        // forwards header clicks.
        webView.addJavascriptInterface(new WebBridge(), "ml_web_bridge");

        // Nothing is shown until a table is chosen, so the drawer starts open.
        drawer.openDrawer(Gravity.START);
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and leaves the activity only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);
        else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.kcdebug, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Appending an empty string turns the CharSequence title into a String. An unmatched title
        // leaves the class null, and renderTable then draws nothing.
        selectedModelClass = findModelClass(item.getTitle() + "");
        // A newly chosen table starts unsorted, since the previous sort field may not exist on it.
        sortField = null;
        sortDescending = false;
        renderTable();

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        return true;
    }

    /**
     * Strips a leading KC and a trailing RealmProxy, so KCIssueRelease shows as IssueRelease and a
     * class named KCTitleRealmProxy shows as Title, which lets linked objects be labelled like
     * their model class.
     */
    private String toDisplayName(final Class<? extends RealmObject> modelClass) {

        String displayName = modelClass.getSimpleName();
        if (displayName.startsWith("KC"))
            displayName = displayName.substring(2);
        if (displayName.endsWith("RealmProxy"))
            displayName = displayName.substring(0, displayName.length() - "RealmProxy".length());
        return displayName;
    }

    /**
     * Linear search by display name; returns null when no class matches.
     */
    private Class<? extends RealmObject> findModelClass(final String displayName) {

        for (final Class<? extends RealmObject> modelClass : MODEL_CLASSES) {
            if (toDisplayName(modelClass).equals(displayName))
                return modelClass;
        }
        return null;
    }

    /**
     * Builds the whole page as one string on each call. Columns come from the selected class's own
     * declared instance getters and rows from all its Realm records, and the result replaces the
     * WebView content.
     */
    private void renderTable() {
        if (selectedModelClass != null) {
            final List<String> propertyNames = new ArrayList<>();
            final List<Method> getters = new ArrayList<>();
            // Caches the getObjectId method for each linked object class; a null value records
            // that the lookup already failed.
            final Map<Class, Method> objectIdGetters = new HashMap<>();

            // getDeclaredMethods returns methods in no fixed order, so column order is not fixed,
            // apart from objectId, which is moved to the front.
            final Method[] methods = selectedModelClass.getDeclaredMethods();
            for (final Method method : methods) {
                if (method.getName().startsWith("get") && !Modifier.isStatic(method.getModifiers())) {
                    String propertyName = method.getName().substring(3);
                    // Lowercases the first letter after get, so getIssueDate gives issueDate.
                    propertyName = propertyName.substring(0, 1).toLowerCase() + propertyName.substring(1);

                    // we take the objectId as first
                    if ("objectId".equals(propertyName)) {
                        // Inserting at index 0 in both lists keeps each getter aligned with its
                        // name.
                        getters.add(0, method);
                        propertyNames.add(0, propertyName);
                        continue;
                    }

                    // we remove the raw
                    if (propertyName.startsWith("raw")) {
                        // find a static getter for the same property without the raw prefix
                        boolean isOK = false;
                        for (final Method staticGetter : methods) {
                            // Dropping the six characters of "getRaw" turns "getRawDate" into
                            // "getDate". A static method with that name taking the row object
                            // alone replaces the raw getter and is later invoked with it.
                            if (staticGetter.getName().equals("get" + method.getName().substring(6)) && Modifier.isStatic(staticGetter.getModifiers())
                                    && staticGetter.getParameterTypes().length == 1) {
                                getters.add(staticGetter);
                                // Drops the raw prefix so rawDate becomes date, matching the
                                // static getter's name.
                                propertyNames.add(propertyName.substring(3, 4).toLowerCase() + propertyName.substring(4));
                                isOK = true;
                                break;
                            }
                        }

                        // Without a matching static getter, the raw getter is shown under its raw
                        // name.
                        if (!isOK) {
                            getters.add(method);
                            propertyNames.add(propertyName);
                        }
                        continue;
                    }

                    getters.add(method);
                    propertyNames.add(propertyName);
                }
            }

            // Holds all rows of the selected class, in query order until a sort field is set.
            final RealmResults table = NetworkUtils.getRealm().where(selectedModelClass).findAll();
            final RealmResults sortedTable;
            // The sort name is a property name taken from a header click; see WebBridge.trigger
            // for how the direction is chosen.
            if (sortField != null)
                sortedTable = table.sort(sortField, sortDescending ? Sort.DESCENDING : Sort.ASCENDING);
            else
                sortedTable = table;
            final StringBuilder builder = new StringBuilder();

            builder.append("<!DOCTYPE html>\n");
            // The inline script defines ml.trigger. On Android it turns params into JSON and calls
            // ml_web_bridge.trigger when that object exists. On iOS it loads a js-frame: URL in a
            // throwaway iframe, and elsewhere it does nothing.
            builder.append("<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=no\"><title>Debug</title>\n<style type=\"text/css\">\n")
                    .append("html, body { margin: 0; padding: 0 }\n")
                    .append("table { border: 1px solid #ccc; border-collapse: collapse }\n")
                    .append("table tr.selected { background-color: #ccc }\n")
                    .append("table tr th.selected { background-color: #aaa }\n")
                    .append("table tr { -webkit-tap-highlight-color: rgba(0, 0, 0, 0) }\n")
                    .append("table th { border: 1px solid #aaa; padding: 10px; white-space: nowrap; font-family: 'Helvetica'; background-color: #ddd }\n")
                    .append("table td { border: 1px solid #aaa; padding: 10px; font-family: 'Helvetica'; font-size: 14px }\n")
                    .append("table td:not(.large) { white-space: nowrap }\n")
                    .append("\n</style>\n")
                    .append("<script>\n")
                    .append("(function(){var isAndroid,isIOS,ml;ml={},isIOS=navigator.userAgent.match(/(iPad|iPhone|iPod)/i)?!0:!1,isAndroid=-1!==navigator.userAgent.toLowerCase().indexOf(\"android\"),ml.trigger=isIOS?function(event,params){var iframe;return null==params&&(params={}),iframe=document.createElement(\"IFRAME\"),iframe.setAttribute(\"src\",\"js-frame:\"+event+\":\"+encodeURIComponent(JSON.stringify(params))),document.documentElement.appendChild(iframe),iframe.parentNode.removeChild(iframe),iframe=null}:isAndroid?function(event,params){return null==params&&(params={}),\"undefined\"!=typeof ml_web_bridge&&null!==ml_web_bridge?\"function\"==typeof ml_web_bridge.trigger?ml_web_bridge.trigger(event,JSON.stringify(params)):void 0:void 0}:function(event,params){null==params&&(params={})},this.ml=ml}).call(this);")
                    .append("\n</script></head><body>");

            builder.append("<table><thead><tr>");
            // The id header heads the first column, which holds objectId when the class has that
            // getter. The loop below skips objectId so that column is not headed twice.
            builder.append("<th>id</th>");
            for (final String propertyName : propertyNames) {
                if (!propertyName.equals("objectId")) {
                    // The active sort column gets an arrow, down for descending and up for
                    // ascending. Its click handler does not set the selected class, because the
                    // header already has it.
                    if (TextUtils.equals(sortField, propertyName)) {
                        final String icon = sortDescending ? "\u2193" : "\u2191";
                        builder.append("<th class=\"selected\" onclick=\"ml.trigger('sort',{name:'").append(propertyName).append("'});return false;\">").append(icon).append(" ").append(propertyName).append("</th>");
                    }
                    else {
                        // Marking the header as selected at once shows the click before the bridge
                        // renders the table again.
                        builder.append("<th onclick=\"ml.trigger('sort',{name:'").append(propertyName).append("'});this.className='selected';return false;\">").append(propertyName).append("</th>");
                    }
                }
            }
            builder.append("</tr></thead>");

            try {
                // Either checked reflection exception ends the whole row loop. Rows built so far
                // remain, and the table is still closed and shown.
                for (final RealmObject object : (RealmResults<RealmObject>) sortedTable) {
                    final Method objectIdGetter = getters.get(0);
                    builder.append("<tr>");
                    for (final Method getter : getters) {
                        final Object result;
                        // Static getters come from the raw-replacement step and take the row
                        // object as their only argument.
                        if (Modifier.isStatic(getter.getModifiers()))
                            result = getter.invoke(null, object);
                        else
                            result = getter.invoke(object);
                        // Linked Realm objects are shown as DisplayName@objectId rather than by
                        // their toString.
                        if (result instanceof RealmObject) {
                            Method idGetter = objectIdGetters.get(result.getClass());
                            // containsKey tells a cached failure (null) apart from a class not
                            // looked up yet, so a failed lookup is tried only once per class.
                            if (idGetter == null && !objectIdGetters.containsKey(result.getClass())) {
                                try {
                                    idGetter = result.getClass().getDeclaredMethod("getObjectId");
                                }
                                catch (final NoSuchMethodException e) {
                                    e.printStackTrace();
                                }
                                objectIdGetters.put(result.getClass(), idGetter);
                            }

                            if (idGetter != null)
                                builder.append("<td>").append(toDisplayName((Class<? extends RealmObject>) result.getClass())).append("@").append(Html.escapeHtml("" + idGetter.invoke(result))).append("</td>");
                            else
                                builder.append("<td>null</td>");
                        }
                        else {
                            // Concatenation turns a null result into the text null. Text that
                            // begins with a brace, such as a JSON object, goes into a large cell,
                            // inside pre and code, which the stylesheet lets wrap.
                            final String resultString = result + "";
                            if (resultString.startsWith("{"))
                                builder.append("<td class=\"large\"><pre><code>").append(Html.escapeHtml(resultString)).append("</code></pre></td>");
                            else
                                builder.append("<td>").append(Html.escapeHtml(resultString)).append("</td>");
                        }
                    }
                    builder.append("</tr>");
                }
            }
            catch (final IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (final InvocationTargetException e) {
                e.printStackTrace();
            }
            builder.append("</table>").append("</body></html>");

            final WebView webView = findViewById(R.id.webview_kcdebug);
            // Replaces the current page with the newly built HTML.
            webView.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);
        }
    }

    /**
     * Exposed to page script as ml_web_bridge. Only methods annotated with JavascriptInterface can
     * be called from the page.
     */
    class WebBridge {

        /** The bridge is called off the UI thread; the table is rendered on it. */
        private void renderTableOnUiThread() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderTable();
                }
            });
        }

        @JavascriptInterface
        public void trigger(final String action, final String extraJSON) {

            // Only the sort action is handled; other actions are ignored.
            if (TextUtils.equals(action, "sort")) {
                try {
                    final JSONObject extra = new JSONObject(extraJSON);
                    final String name = extra.getString("name");

                    // Clicking the current sort column flips its direction, while clicking another
                    // column selects it and starts descending. For example, two clicks on title
                    // give title descending, then title ascending.
                    if (sortField != null && TextUtils.equals(name, sortField)) {
                        sortDescending = !sortDescending;
                    }
                    else {
                        sortField = name;
                        sortDescending = true;
                    }
                    renderTableOnUiThread();
                }
                catch (final Throwable t) {
                    t.printStackTrace();
                    sortDescending = false;
                    sortField = null;
                    renderTableOnUiThread();
                }
            }
        }
    }
}
