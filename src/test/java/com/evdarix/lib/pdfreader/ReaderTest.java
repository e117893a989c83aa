/*
 * Writes small issue packages with IssuePackage into the app's files folder and opens them through
 * PdfReader. One test starts the reader activity and waits until page 0 is rendered into
 * ReaderCache. Another reads page 0's box file through PageBoxes, and the last checks where
 * ArticlesViewPager places ad pages among the articles. Waits run the main looper with
 * TestServer.idleMainUntil. Native graphics mode gives the rendered bitmap real pixels to check.
 */
package com.evdarix.lib.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.evdarix.foundation.ContentItem;
import com.evdarix.lib.mlkc.TestServer;
import com.evdarix.lib.pdfreader.box.Box;
import com.evdarix.lib.pdfreader.box.PageBoxes;
import com.evdarix.lib.pdfreader.model.document.Page;
import com.evdarix.lib.pdfreader.ui.PdfReaderActivity;
import com.evdarix.lib.pdfreader.ui.ReaderView;
import com.evdarix.lib.pdfreader.ui.articles.ArticlesViewPager;
import com.evdarix.lib.pdfreader.ui.render.cache.memory.ReaderCache;

import backend.IssuePackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An issue package opened in the reader: its pages, its articles, its boxes, and closing it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

    private static Map<String, String> article(String mid, String title) {
        Map<String, String> article = new HashMap<>();
        article.put("mid", mid);
        article.put("title", title);
        article.put("html", "<p>" + title + "</p>");
        return article;
    }

    /**
     * Builds one box entry in the form the box file holds: a type, a content URL made from that
     * type, and a rectangle under MLBoxRect.
     */
    private static Map<String, Object> box(String type, float left, float top, float width, float height) {
        Map<String, Object> rect = new LinkedHashMap<>();
        rect.put("MLBoxLeft", left);
        rect.put("MLBoxTop", top);
        rect.put("MLBoxWidth", width);
        rect.put("MLBoxHeight", height);
        Map<String, Object> box = new LinkedHashMap<>();
        box.put("MLBoxType", type);
        box.put("MLBoxContentURL", "https://example.org/" + type);
        box.put("MLBoxRect", rect);
        return box;
    }

    /**
     * Page 0 gets a link box at 0,0 sized 300 by 400, and a video box at 300,400 sized 200 by 200.
     * The video box has a 40 by 40 icon with MLIconOffsetLeft 50 and MLIconOffsetTop 0. The
     * package has three pages and two articles.
     */
    private File writePackage() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "issue1");
        Map<Integer, List<Map<String, Object>>> boxes = new HashMap<>();
        Map<String, Object> video = box("video", 300, 400, 200, 200);
        Map<String, Object> offset = new HashMap<>();
        offset.put("MLIconOffsetLeft", 50);
        offset.put("MLIconOffsetTop", 0);
        video.put("MLIconOffset", offset);
        video.put("MLIconWidth", 40);
        video.put("MLIconHeight", 40);
        boxes.put(0, Arrays.asList(box("link", 0, 0, 300, 400), video));
        IssuePackage.write(folder, "Le Journal", "16 décembre", Arrays.asList("Une", "Sport", "Culture"),
                Arrays.asList(article("a1", "Premier"), article("a2", "Second")), boxes);
        return folder;
    }

    @Test
    public void aPackagePageIsDrawnAndClosingTellsTheListener() throws Exception {
        File folder = writePackage();
        final PdfReader reader = new PdfReader(RuntimeEnvironment.getApplication(), folder.getPath(), null);
        final boolean[] finished = new boolean[1];
        reader.setReaderListener(r -> finished[0] = true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric, starting an activity from the host only records its intent, so the
        // test takes that intent and builds the reader activity from it.
        reader.startReaderActivity(host);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

        PdfReaderActivity activity = Robolectric.buildActivity(PdfReaderActivity.class, intent).setup().get();
        TestServer.idleMainUntil(() -> activity.getReaderView() != null);
        ReaderView readerView = activity.getReaderView();
        Bitmap screen = Bitmap.createBitmap(readerView.getWidth(), readerView.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view on each pass until a bitmap for page 0 is cached under the folder path
        // plus #0.
        TestServer.idleMainUntil(() -> {
            readerView.draw(new android.graphics.Canvas(screen));
            return ReaderCache.get(folder.getPath() + "#0") != null;
        });
        Bitmap page = ReaderCache.get(folder.getPath() + "#0");
        // 0xFFFFFFFF is opaque white, so a different centre pixel shows that something was drawn
        // on the page.
        assertTrue(page.getWidth() > 0 && page.getPixel(page.getWidth() / 2, page.getHeight() / 2) != 0xFFFFFFFF);

        // Closing the activity must close the reader and call the listener set above.
        activity.close();
        assertTrue(reader.isClosed());
        assertTrue(finished[0]);
    }

    @Test
    public void pageBoxesAreFoundByPointAndType() throws Exception {
        File folder = writePackage();
        ContentItem item = new ContentItem(new File(folder, "content"));
        PageBoxes boxes = new PageBoxes(item, new Page(0, IssuePackage.PAGE_WIDTH, IssuePackage.PAGE_HEIGHT, "boxes/page1.json"));
        assertEquals(2, boxes.getBoxArray().length);
        // A null type matches any box, so this point finds the link box. Asking for video at the
        // same point finds nothing.
        assertEquals("link", boxes.findBox(0.25f, 0.25f, (String) null).getType());
        assertNull(boxes.findBox(0.25f, 0.25f, "video"));
        // This point lies in the video box, below and right of the link box.
        Box video = boxes.findBox(0.7f, 0.6f, Collections.singletonList("video"));
        assertEquals("https://example.org/video", video.getContentUrl());
        // a 40 x 40 icon offset by 50 sits a quarter of its 200 x 200 box right of the box's centre,
        // whatever the size of the page's model
        assertTrue(video.getIconRect().contains(0.75f, 0.62f));
        assertTrue(!video.getIconRect().contains(0.55f, 0.55f));
        Page largerModel = new Page(0, 2 * IssuePackage.PAGE_WIDTH, 2 * IssuePackage.PAGE_HEIGHT, "boxes/page1.json");
        assertTrue(new PageBoxes(item, largerModel).getBoxArray()[1].getIconRect().contains(0.75f, 0.62f));
        // Only the link box is of either type; no box is audio.
        assertEquals(1, boxes.findBoxesOfTypes(Arrays.asList("link", "audio")).size());
        // A page built with no box file path has no box file.
        assertNull(new PageBoxes(item, new Page(1, 600, 800, null)).getBoxFilePath());
    }
    @Test
    public void adPagesSitBetweenArticlesAtTheConfiguredInterval() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "issue2");
        List<Map<String, String>> articles = new java.util.ArrayList<>();
        for (int i = 0; i < 10; i++) {
            articles.add(article("a" + i, "Article " + i));
        }
        IssuePackage.write(folder, "Le Journal", "17 décembre", Arrays.asList("Une"), articles, null);
        PdfReader reader = new PdfReader(RuntimeEnvironment.getApplication(), folder.getPath(), new PdfReader.Configuration() {
            @Override
            public boolean isSwipeAdsArticlesEnabled() {
                return true;
            }

            @Override
            public int getSwipeAdsArticlesInterval() {
                return 3;
            }
        });
        // The pager is built only after the reader reports that it is ready.
        TestServer.idleMainUntil(reader::isReady);
        ArticlesViewPager pager = new ArticlesViewPager(RuntimeEnvironment.getApplication(), reader);

        // three articles, an ad, three articles, an ad, four articles
        assertEquals(12, pager.getAdapter().getCount());
        assertTrue(!pager.isArticlePosition(3) && !pager.isArticlePosition(7));
        // Each pager position counts the ads before it. Position 4 follows one ad, so it holds
        // article 4 − 1 = 3. Article 6 follows two ads, so it sits at 6 + 2 = 8, and article 9 at
        // 11, the last position.
        assertEquals(3, pager.toArticleIndex(4));
        assertEquals(8, pager.toPagerPosition(6));
        assertEquals(11, pager.toPagerPosition(9));
        reader.close();
    }
}
