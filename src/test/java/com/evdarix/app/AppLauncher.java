/*
 * Helpers that run the app under Robolectric and read or drive its screens as a user would.
 * backendRule and backend start the local BackendServer and publish its root through the
 * mlkc.api.root system property; start builds an activity, then replays labels, keeping started
 * activities on a stack. settle advances the main looper until the screen text is stable; windows
 * finds the activity's window roots, and collect walks them for both texts, which lists shown
 * text, and find, which returns the view matching a label. tap turns a found view into a click.
 */
package com.evdarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evdarix.lib.mlkc.TestServer;
import com.evdarix.lib.mlkc.task.Task;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The start (README): the host's part and no more. Starts the backend stand-in, points the app at
 * it, builds AppActivity (or the activity -Dactivity names), prints the texts on screen and writes
 * a screenshot into target/screens,
 * then taps each label of -Dlabels (separated by ";"; "menu" is the toolbar's drawer button, "back"
 * the device's back key, and "HINT=TEXT" types TEXT into the field whose hint is HINT) and prints
 * the screen after each step. Not a test: the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-rFR-w360dp-h640dp-xhdpi")
public class AppLauncher {
    /**
     * Which property collect matches a label against: the text, the content description or the
     * hint.
     */
    private static final int TEXT = 0, DESCRIPTION = 1, HINT = 2;
    /**
     * Server for the start run, separate from the ones backendRule opens per class.
     */
    private static BackendServer backend;
    /**
     * Toasts already printed; show prints a toast only when the count grows past this.
     */
    private static int toasts;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = backend();
    }

    /** For a test class: the backend stand-in, with the app pointed at it, for all its tests. */
    static ExternalResource backendRule() {
        return new ExternalResource() {
            private BackendServer server;
            private String root;

            @Override
            protected void before() throws IOException {
                // The property's value before the server overrides it, put back in after so the
                // next class sees it again.
                root = System.getProperty("mlkc.api.root");
                server = backend();
            }

            @Override
            protected void after() {
                server.close();
                System.setProperty("mlkc.api.root", root);
            }
        };
    }

    /** For each test: at its end, waits for the app's tasks (the catalog's fetches), so that none ends in the next test. */
    static ExternalResource tasksRule() {
        return new ExternalResource() {
            @Override
            protected void after() {
                try {
                    // Blocks until the task list is empty, so a fetch started by this test cannot
                    // complete during the next one.
                    TestServer.idleMainUntil(() -> Task.getAllTasks().isEmpty());
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** Starts the backend stand-in on its data folder and points the app at it. */
    static BackendServer backend() throws IOException {
        // A relative path, resolved against the JVM's working directory.
        BackendServer server = BackendServer.start(new File("stubs/backend/data"));
        System.setProperty("mlkc.api.root", server.root());
        return server;
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    /** The device's shared storage, mounted as on a phone (Robolectric leaves its state unknown). */
    static void mountStorage(Context context) {
        // One directory per external volume; each is marked mounted so code checking the storage
        // state treats it as usable.
        for (File dir : context.getExternalFilesDirs(null)) {
            ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
        }
    }

    @Test
    public void start() throws Exception {
        mountStorage(RuntimeEnvironment.getApplication());
        // the activity the host starts: the launcher's, or the one -Dactivity names
        String first = System.getProperty("activity", AppActivity.class.getName());
        // setup() takes the activity through creation to a resumed, visible state.
        Activity activity = Robolectric.buildActivity(Class.forName(first).asSubclass(Activity.class)).setup().get();
        settle(activity);
        show(activity, 0, "start");
        // Activities left behind when a tap started another, most recent last, so back can return
        // to them.
        List<Activity> below = new ArrayList<>();
        // An unset or empty property gives no steps, so only the start screen is shown.
        String[] labels = System.getProperty("labels", "").isEmpty() ? new String[0] : System.getProperty("labels").split(";");
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i].trim();
            // Position of '=' in the step; above 0 the step is HINT=TEXT, while 0 or -1 makes the
            // whole step a label to tap.
            int typed = label.indexOf('=');
            if (label.equals("back")) {
                activity.onBackPressed();
                // a finished activity leaves the one that started it on screen
                if (activity.isFinishing() && !below.isEmpty()) {
                    activity = below.remove(below.size() - 1);
                }
            } else {
                // For "a=b" the field whose hint is "a" is looked for; otherwise a text or
                // description equal to the whole step.
                View target = typed > 0 ? find(activity, label.substring(0, typed), HINT) : find(activity, label);
                if (target == null) {
                    System.out.println("=== no \"" + label + "\" on screen");
                    // The run ends at the first label not found, after printing which one.
                    return;
                }
                if (typed > 0) {
                    ((TextView) target).setText(label.substring(typed + 1));
                } else {
                    tap(target);
                }
            }
            settle(activity);
            // an activity the tap started comes on screen, as the host shows it
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Only intents naming a component are followed; an implicit one, such as a link to a
            // web page, leaves the current activity on screen.
            if (started != null && started.getComponent() != null) {
                below.add(activity);
                // The new activity receives the intent that started it, so its extras reach it as
                // they would on a device.
                activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                settle(activity);
            }
            // Screenshots are numbered by step: 0 is the start, and step i + 1 follows label i.
            show(activity, i + 1, label);
        }
    }

    /**
     * Runs the main looper and its clock, drawing a frame at each step, until the texts on screen
     * have not changed for 6 s (the
     * kiosk refreshes its pages every 5 s of real time), 30 s at most.
     */
    static void settle(Activity activity) throws InterruptedException {
        // last holds the previous round's text; stableSince moves forward whenever the text
        // changes.
        String last = null;
        long stableSince = System.currentTimeMillis();
        long deadline = stableSince + 30_000;
        View decor = activity.getWindow().getDecorView();
        // Math.max(1, …) because a bitmap cannot have a zero width or height, which a decor not
        // yet laid out has.
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        // Each round advances the looper clock by 10 × 50 ms = 500 ms and sleeps 10 × 20 ms = 200
        // ms of real time, so six stable real seconds take about thirty rounds.
        while (System.currentTimeMillis() - stableSince < 6_000 && System.currentTimeMillis() < deadline) {
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // a frame, as the screen draws one: animations (the drawer's slide) move on while drawn
                decor.draw(frame);
                Thread.sleep(20);
            }
            // Texts are compared as one joined string, so any added, removed or changed text
            // restarts the stable period.
            String texts = String.join("\n", texts(activity));
            if (!texts.equals(last)) {
                stableSince = System.currentTimeMillis();
            }
            last = texts;
        }
    }

    /** The windows on screen: the activity's, then its dialogs and popups. */
    static List<View> windows(Activity activity) {
        List<View> roots;
        try {
            // Reads the platform's private list of window root views through reflection, which
            // includes dialog and popup windows that the activity's own view tree does not.
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            roots = new ArrayList<>((List<View>) views.get(global));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        List<View> windows = new ArrayList<>();
        // The activity's decor always comes first, so find's backward loop visits it last, after
        // any dialog.
        windows.add(activity.getWindow().getDecorView());
        for (View window : roots) {
            Context context = window.getContext();
            // Unwraps wrapper contexts until an Activity or a plain Context is reached, to learn
            // which activity owns the window.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // the activity's dialogs and popups; the activities below it are hidden
            if (context == activity && window != windows.get(0)) {
                windows.add(window);
            }
        }
        return windows;
    }

    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View window : windows(activity)) {
            collect(window, texts, null, TEXT, null);
        }
        return texts;
    }

    /** Lists the shown texts, or finds the shown view whose text, description or hint (kind) is the label. */
    private static View collect(View view, List<String> texts, String label, int kind, Toolbar[] toolbar) {
        // Hidden views and everything below them are skipped, both when listing and when
        // searching.
        if (!view.isShown()) {
            return null;
        }
        // Keeps the toolbar passed on the way, so find can return its button for "menu".
        if (view instanceof Toolbar && toolbar != null) {
            toolbar[0] = (Toolbar) view;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (text != null && text.length() > 0 && texts != null) {
            texts.add(text.toString());
        }
        // a web view's page, as its text (Robolectric draws no web content)
        if (view instanceof WebView && texts != null) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            // Loaded HTML is reduced to text: style and script blocks are removed and a space is
            // put before each table cell and row so neighbouring cells don't run together; a page
            // loaded by URL shows the URL instead.
            String page = data != null ? Html.fromHtml(data.data.replaceAll("(?s)<(style|script).*?</\\1>", "").replaceAll("<(td|th|tr)", " <$1")).toString().trim()
                    : shadowOf((WebView) view).getLastLoadedUrl();
            if (page != null) {
                texts.add("[web] " + page.replaceAll("\\s+", " "));
            }
        }
        // The description is read from any view; text and hint only from a TextView.
        CharSequence key = kind == DESCRIPTION ? view.getContentDescription() : !(view instanceof TextView) ? null
                : kind == HINT ? ((TextView) view).getHint() : text;
        // Matching is exact and case-sensitive on the whole string; the first match in depth-first
        // order wins.
        if (label != null && key != null && label.equals(key.toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = collect(((ViewGroup) view).getChildAt(i), texts, label, kind, toolbar);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The label's view in the top-most window that has one: a shown text, else a description. */
    static View find(Activity activity, String label) {
        View found = find(activity, label, TEXT);
        return found != null ? found : find(activity, label, DESCRIPTION);
    }

    private static View find(Activity activity, String label, int kind) {
        List<View> windows = windows(activity);
        // From the last window to the first, so a dialog's label is found before the same label
        // behind it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            Toolbar[] toolbar = new Toolbar[1];
            View found = collect(windows.get(i), null, label, kind, toolbar);
            // "menu" matches no text, so the toolbar's first ImageButton child is returned
            // instead.
            if ("menu".equals(label) && toolbar[0] != null) {
                for (int j = 0; j < toolbar[0].getChildCount(); j++) {
                    if (toolbar[0].getChildAt(j) instanceof android.widget.ImageButton) {
                        return toolbar[0].getChildAt(j);
                    }
                }
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The label's shown view under a view: a shown text, else a description. */
    static View find(View root, String label) {
        View found = collect(root, null, label, TEXT, null);
        // Same two-pass order as find on an activity, but within one view tree and without the
        // toolbar case.
        return found != null ? found : collect(root, null, label, DESCRIPTION, null);
    }

    /** The first view of a type under a view. */
    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Depth-first in child order; a view that isn't a ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest clickable parent, or its item in a list. */
    static void tap(View view) {
        // Climbs the parents until a list item or a clickable view is found; with neither, the tap
        // does nothing.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // A list row is clicked through its list, so the list's item listener gets the
                // position and id as for a real touch.
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
    }

    static void show(Activity activity, int step, String label) throws Exception {
        System.out.println("=== " + step + " " + label);
        for (String text : texts(activity)) {
            System.out.println(text);
        }
        // ShadowToast counts every toast of the run; only the latest text is printed, so two
        // toasts in one step print one.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
        }
        View decor = activity.getWindow().getDecorView();
        // A full-size ARGB_8888 copy of the decor; the native graphics mode makes the drawing
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Each run overwrites the files of the same step numbers; files from a longer earlier run
        // stay.
        File file = new File("target/screens", step + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot " + file + ")");
    }
}
