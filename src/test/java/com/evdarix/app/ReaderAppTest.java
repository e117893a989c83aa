/*
 * Opens issues in PdfReaderActivity from the app and checks what the reader shows and does: the
 * title and page count, the actions behind tappable areas on a page, article mode with its toolbar
 * and summary, and an issue preview. Every test except the preview goes through openFreeIssue,
 * which downloads the issue, taps it and passes the started-for-result intent to reader; reader
 * builds the activity from that intent and waits until its view has a width. Native graphics mode
 * lets tapPage draw a page into a real bitmap before touching it, and page taps are placed by
 * converting page fractions to view pixels.
 */
package com.evdarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evdarix.lib.mlkc.TestServer;
import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.ui.PdfReaderActivity;
import com.evdarix.lib.pdfreader.ui.ReaderView;
import com.evdarix.lib.pdfreader.ui.articles.ArticleToolbar;
import com.evdarix.lib.pdfreader.ui.articles.ArticleWebView;
import com.evdarix.mlks.core.event.AppEvent;

import backend.IssuePackage;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Reading an issue from the app, its page boxes, article mode and a preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-rFR-w360dp-h640dp")
public class ReaderAppTest {
    @ClassRule
    public static final ExternalResource BACKEND = AppLauncher.backendRule();
    @Rule
    public final ExternalResource tasks = AppLauncher.tasksRule();

    /**
     * Collects event types once openFreeIssue subscribes; the preview test never subscribes, so
     * the list stays empty there.
     */
    private final List<AppEvent.AppEventType> events = new ArrayList<>();

    /** One reader at a time: a test that failed before closing its reader closes it here. */
    @After
    public void closeReader() {
        if (PdfReader.getCurrentReader() != null) {
            PdfReader.getCurrentReader().close();
        }
    }

    /** Downloads the free issue of 14 December from the title screen, then taps it to read it. */
    private PdfReaderActivity openFreeIssue() throws Exception {
        AppActivity activity = LibraryTest.start();
        // Subscribed before the download and the tap so the reader-presentation event is caught.
        activity.getEventSubject().subscribe(event -> events.add(event.getType()));
        LibraryTest.downloadFreeIssue(activity);
        AppLauncher.tap(AppLauncher.find(activity, "14 déc. 2026"));
        // Runs the work the tap posted so the app has already started the reader activity when it
        // is fetched below.
        shadowOf(Looper.getMainLooper()).idle();
        // The reader is started for a result, so it is taken from the started-for-result queue
        // rather than the plain one.
        return reader(shadowOf(activity).getNextStartedActivityForResult().intent);
    }

    private static PdfReaderActivity reader(Intent intent) throws Exception {
        // Fails at once if the app started anything other than the reader.
        assertEquals(PdfReaderActivity.class.getName(), intent.getComponent().getClassName());
        PdfReaderActivity reader = Robolectric.buildActivity(PdfReaderActivity.class, intent).setup().get();
        // A non-zero width means the reader view is laid out, which tapPage and the pager lookups
        // depend on.
        TestServer.idleMainUntil(() -> reader.getReaderView() != null && reader.getReaderView().getWidth() > 0);
        return reader;
    }

    @Test
    public void aDownloadedIssueOpensOnItsPagesAndClosesBackToTheApp() throws Exception {
        PdfReaderActivity reader = openFreeIssue();
        assertTrue(events.contains(AppEvent.AppEventType.CORE_PRESENT_READER));
        // The reader's material title is the full date, not the short label from the list.
        assertEquals("14 décembre 2026", PdfReader.getCurrentReader().getMaterial().getTitle());
        assertEquals(3, reader.getReaderView().getPagesPager().getAdapter().getCount());

        reader.close();
        // Closing finishes the activity and clears the static current reader.
        assertTrue(reader.isFinishing());
        assertNull(PdfReader.getCurrentReader());
    }

    /** Taps the first page at a point given as fractions of the page, which is drawn fitted and centred. */
    private static void tapPage(PdfReaderActivity reader, float x, float y) {
        // Always the pager's first child, which is the first page while nothing has been swiped.
        View page = reader.getReaderView().getPagesPager().getChildAt(0);
        // Draws the page once into an off-screen bitmap before touching it, so whatever the page
        // sets up while drawing is in place when the tap arrives.
        page.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(page.getWidth(), page.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // The page is fitted by the smaller of the two axis ratios: a 360×560 view and a 600×800
        // page give min(0.6, 0.7) = 0.6, so the page is drawn 360×480 and centred with 40 pixels
        // above and below.
        float scale = Math.min(page.getWidth() / (float) IssuePackage.PAGE_WIDTH, page.getHeight() / (float) IssuePackage.PAGE_HEIGHT);
        // Centring margin plus the fraction of the drawn size: with the example above, x = 0.5
        // gives 0 + 0.5 × 360 = 180, and y = 0.25 gives 40 + 0.25 × 480 = 160.
        x = (page.getWidth() - IssuePackage.PAGE_WIDTH * scale) / 2 + x * IssuePackage.PAGE_WIDTH * scale;
        y = (page.getHeight() - IssuePackage.PAGE_HEIGHT * scale) / 2 + y * IssuePackage.PAGE_HEIGHT * scale;
        // Down and up share one downTime, are 50 ms apart and land on the same point, so the view
        // receives a short single tap with no movement.
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the tap posted, such as starting an activity or showing a dialog, before
        // the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapOnAPageBoxOpensItsContent() throws Exception {
        PdfReaderActivity reader = openFreeIssue();
        // Drops the activities started while opening, so each getNextStartedActivity below sees
        // only what its own tap started.
        shadowOf(reader).clearNextStartedActivities();
        // a link: its page
        tapPage(reader, 0.5f, 0.25f);
        Intent link = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/le-havre", link.getDataString());

        // audio: a player on its file
        tapPage(reader, 1 / 6f, 0.75f);
        Intent audio = shadowOf(reader).getNextStartedActivity();
        assertEquals("audio/*", audio.getType());
        // The audio URI points at a file that exists on disk.
        assertTrue(new File(audio.getData().getPath()).isFile());

        // a slideshow: its two images over the page
        tapPage(reader, 0.5f, 0.75f);
        // The slideshow appears in a dialog, and its pager is found in that dialog's view tree.
        ViewPager slides = AppLauncher.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewPager.class);
        assertEquals(2, slides.getAdapter().getCount());
        assertTrue(((ImageView) slides.getChildAt(0)).getDrawable() != null);
        // The slideshow dialog is closed before the next box is tapped.
        ShadowDialog.getLatestDialog().dismiss();

        // HTML5: its page in a web view, with the stylesheet of the zip's folder entry beside it
        tapPage(reader, 5 / 6f, 0.75f);
        WebView web = AppLauncher.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        String page = shadowOf(web).getLastLoadedUrl();
        // The URL is passed as the failure message, so a failed check shows which page was loaded.
        assertTrue(page, page.endsWith("/index.html") && new File(android.net.Uri.parse(page).getPath()).isFile());
        assertTrue(new File(new File(android.net.Uri.parse(page).getPath()).getParentFile(), "style/quiz.css").isFile());
    }

    @Test
    public void articleModeSwipesTheArticlesWithFontSizeShareAndSummary() throws Exception {
        PdfReaderActivity reader = openFreeIssue();
        ReaderView view = reader.getReaderView();
        // A null argument opens article mode, and the first article becomes the current one.
        view.showArticle(null);
        // Waits until the pager has built the web view of the current article.
        TestServer.idleMainUntil(() -> view.getArticlesViewPager().getCurrentArticleWebView() != null);
        assertEquals(2, view.getArticlesViewPager().getAdapter().getCount());
        assertEquals("matin-1214-a1", reader.getCurrentArticle().getMid());

        List<ImageView> buttons = new ArrayList<>();
        // The toolbar is taken to be the first child of the pager's parent.
        ArticleToolbar toolbar = (ArticleToolbar) ((ViewGroup) view.getArticlesViewPager().getParent()).getChildAt(0);
        // Only ImageViews with click listeners count as buttons, kept in the toolbar's child
        // order, which the indices used below depend on.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageView && toolbar.getChildAt(i).hasOnClickListeners()) {
                buttons.add((ImageView) toolbar.getChildAt(i));
            }
        }
        // close, font -, font +, share, summary
        assertEquals(5, buttons.size());
        ArticleWebView article = view.getArticlesViewPager().getCurrentArticleWebView();
        // Font + followed by font − must bring the text zoom back exactly to its starting value.
        int zoom = article.getSettings().getTextZoom();
        buttons.get(2).performClick();
        assertTrue(article.getSettings().getTextZoom() > zoom);
        buttons.get(1).performClick();
        assertEquals(zoom, article.getSettings().getTextZoom());

        // Cleared so the share intent is the next started activity.
        shadowOf(reader).clearNextStartedActivities();
        buttons.get(3).performClick();
        Intent share = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing wraps an ACTION_SEND intent in a chooser.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        buttons.get(4).performClick();
        assertTrue(!reader.isSummaryHidden());
        // The summary list is the second child of the reader view's parent; clicking position 1
        // selects the second article and hides the summary again.
        android.widget.ListView summary = (android.widget.ListView) ((ViewGroup) view.getParent()).getChildAt(1);
        summary.performItemClick(null, 1, 1);
        assertEquals("matin-1214-a2", reader.getCurrentArticle().getMid());
        assertTrue(reader.isSummaryHidden());

        // The close button finishes the whole reader activity.
        buttons.get(0).performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void anIssuesPreviewDownloadsAndOpensInTheReader() throws Exception {
        // No sign-in: the preview is opened by an anonymous user.
        AppLauncher.mountStorage(RuntimeEnvironment.getApplication());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        TestServer.idleMainUntil(() -> AppLauncher.find(activity, "mercredi 16 décembre 2026") != null);
        AppLauncher.tap(AppLauncher.find(activity, "mercredi 16 décembre 2026"));
        TestServer.idleMainUntil(() -> AppLauncher.find(activity, "Aperçu") != null);
        AppLauncher.tap(AppLauncher.find(activity, "Aperçu"));
        // Waits until the preview has produced a current reader, then runs pending main-thread
        // work so the reader activity has been started.
        TestServer.idleMainUntil(() -> PdfReader.getCurrentReader() != null);
        shadowOf(Looper.getMainLooper()).idle();

        // The built reader is not kept; building it through reader confirms the preview opened in
        // PdfReaderActivity.
        reader(shadowOf(activity).getNextStartedActivityForResult().intent);
        assertEquals("16 décembre 2026 (aperçu)", PdfReader.getCurrentReader().getMaterial().getTitle());
    }
}
