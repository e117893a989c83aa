/*
 * Keeps one active reader at a time in a static slot, loads a content package on a background
 * thread and launches the reader activity. A constructor claims the slot only when it is empty or
 * its holder is closed; loadDocument then builds the Material and the optional Summary off the
 * main thread and, back on the main looper, raises ready and runs the queued callbacks. The
 * activity attaches itself through getOrCreateCurrentReader. close() finishes the activity, clears
 * caches, notifies the listener and frees the slot, while reset() reloads the same instance with
 * new content. Configuration supplies overridable display, section and ad defaults, and Article
 * reads its text from a file when first asked.
 */
package com.evdarix.lib.pdfreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evdarix.foundation.ContentKeysFactory;
import com.evdarix.foundation.ContentPackage;
import com.evdarix.foundation.DecryptionKeys;
import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.pdfreader.model.document.Material;
import com.evdarix.lib.pdfreader.model.summary.Summary;
import com.evdarix.lib.pdfreader.util.thread.BackgroundExecutor;
import com.evdarix.lib.pdfreader.util.resource.ResourceManager;
import com.evdarix.lib.pdfreader.stats.StatsListener;
import com.evdarix.lib.pdfreader.ui.PdfReaderActivity;
import com.evdarix.lib.pdfreader.ui.ReaderView;
import com.evdarix.lib.pdfreader.ui.articles.ArticleWebView;
import com.evdarix.lib.pdfreader.ui.render.cache.memory.ReaderCache;
import com.evdarix.lib.pdfreader.ui.pdf.PdfAdView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class PdfReader
{
    // === CONSTANTES ===
    public static final String PREFS_PDF_READER = "prefs_pdf_reader";

    private static final String TAG = PdfReader.class.getSimpleName();

    /**
     * The single registered reader: set by a constructor that claims the slot, cleared by close(),
     * and replaced by getOrCreateCurrentReader when the content path differs.
     */
    private static PdfReader currentReader = null;

    // === VARIABLES MEMBRES ===
    private final Context context;
    /**
     * Stays null when the constructor did not claim the static slot, and is cleared by the delayed
     * part of close(); reset() sets it again.
     */
    private String contentPath;
    private Configuration configuration;
    private Material material;
    private Summary summary;
    private PdfReaderActivity activity;

    private Listener readerListener;
    private StatsListener statsListener;

    /**
     * Raised on the main looper only after material and summary are assigned; reset() lowers it
     * again.
     */
    private boolean ready = false;
    private boolean closed = false;

    /**
     * Callbacks waiting for ready; they run in insertion order on the main looper and the list is
     * then emptied.
     */
    private List<Runnable> readyRunnables = new ArrayList<>();

    /**
     * Wall-clock time in ms of the last purge in freeMemoryIfPossible, used to limit purges to one
     * every 5000 ms.
     */
    private long lastMemoryFreeTime = 0;

    // === CONSTRUCTEURS ===
    public PdfReader( final Context context, final String contentPath, final Configuration configuration )
    {
        this.context = context;

        // A null configuration falls back to the default Configuration, so getConfiguration
        // returns null only if reset() is later given null.
        if( configuration != null )
            this.configuration = configuration;
        else
            this.configuration = new Configuration();

        // Only one open reader may exist. When another unclosed instance holds the slot, this one
        // is left unregistered with a null content path and no loading, so ready is never raised,
        // its queued runnables never run and startReaderActivity refuses it.
        if( currentReader == null || currentReader.closed )
        {
            currentReader = this;

            this.contentPath = contentPath;

            loadDocument( context.getApplicationContext() );
        }
        else
            Logger.error( TAG, "Cannot open this reader because another reader instance is running." );
    }

    public static PdfReader getCurrentReader()
    {
        return currentReader;
    }

    /**
     * Returns the registered reader for contentPath, creating one when there is none or when the
     * registered one holds another non-null path. Because && binds tighter than ||, a registered
     * reader whose path is null is reused as is.
     */
    public static PdfReader getOrCreateCurrentReader( final PdfReaderActivity activity, final String contentPath )
    {
        // Si le lecteur actuel n'existe pas ou n'a pas le bon contenu
        if( currentReader == null || currentReader.getContentPath() != null &&
                !currentReader.getContentPath().equals( contentPath ) )
        {
            // A reader of other content is let go first, or the new one would never register and
            // load.
            currentReader = null;
            currentReader = new PdfReader( activity.getApplicationContext(), contentPath );
        }

        // The activity is attached on every call, so a recreated activity replaces the previous
        // one.
        currentReader.activity = activity;

        return currentReader;
    }

    public PdfReader( final Context context, final String contentPath )
    {
        this( context, contentPath, null );
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Runs the callback at once when loading is done, otherwise queues it for the main-looper
     * notification posted by loadDocument.
     */
    public void addOnReadyRunnable( final Runnable runnable )
    {
        if( ready )
            runnable.run();
        else
            readyRunnables.add( runnable );
    }

    public void setReaderListener( final Listener readerListener )
    {
        this.readerListener = readerListener;
    }

    public void setStatsListener( final StatsListener statsListener )
    {
        this.statsListener = statsListener;
    }

    // === ACCESSEURS ===
    public Listener getReaderListener()
    {
        return readerListener;
    }

    public StatsListener getStatsListener()
    {
        return statsListener;
    }

    // === CHARGEMENT ===
    private void loadDocument( final Context context )
    {
        // Loading runs on the named background executor: keys from ContentKeysFactory open the
        // ContentPackage at contentPath, and the result is handed back to the main looper.
        BackgroundExecutor.getInstance( "pdf_reader_background", false )
                .getHandler().post( new Runnable()
        {
            @Override
            public void run()
            {
                // Création du pdfContent
                DecryptionKeys decryptionKeys = ContentKeysFactory.createKeys( context.getApplicationContext() );
                final ContentPackage contentPackage = new ContentPackage( decryptionKeys, contentPath );

                // Only the first item of the manifest becomes the Material; an empty item array
                // throws here, before ready is set.
                material = new Material( contentPackage.getManifest().getContentItems()[ 0 ] );

                // Si une table des matières est disponible...
                if( Summary.isAvailable( material.getContentItem() ) )
                    summary = new Summary( material.getContentItem() );

                // Notification
                new Handler( Looper.getMainLooper() ).post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Set on the main looper after material and summary are assigned, so every
                        // callback and any later addOnReadyRunnable see the loaded document.
                        ready = true;

                        // The queue is copied and cleared before the callbacks run, so each
                        // callback runs once, and a callback that calls reset(), which clears the
                        // same list, does not disturb this loop.
                        List<Runnable> readyRunnables = new ArrayList<>( PdfReader.this.readyRunnables );
                        PdfReader.this.readyRunnables.clear();

                        for( Runnable readyRunnable : readyRunnables )
                            readyRunnable.run();
                    }
                } );
            }
        } );
    }

    // === MEMOIRE ===
    public void freeMemoryIfPossible()
    {
        // Purges at most once per 5000 ms: with lastMemoryFreeTime at 0 the first call runs, a
        // call 3000 ms after a purge is skipped, and one 5000 ms after it runs.
        long now = new Date().getTime();

        if( now - lastMemoryFreeTime >= 5000 )
        {
            lastMemoryFreeTime = now;

            ReaderCache.clear();

            try
            {
                // System.gc() is only a request; anything it throws is printed so the caller
                // carries on.
                System.gc();
            }
            catch( Throwable t )
            {
                t.printStackTrace();
            }
        }
    }

    // === LECTURE ===
    public void onReaderActivityCreate()
    {
        // On s'assure que les caches sont vides
        ReaderCache.clear();
        ResourceManager.getInstance( context ).clear();
    }

    public void startReaderActivity( final Activity context )
    {
        // Only the registered reader may start the activity; the content path travels as
        // EXTRA_CONTENT_PATH and the result returns to the caller under
        // READER_ACTIVITY_REQUEST_CODE.
        if( currentReader == this )
        {
            context.startActivityForResult(
                    new Intent( context, PdfReaderActivity.class ).putExtra( PdfReaderActivity.EXTRA_CONTENT_PATH, contentPath ),
                    Constants.READER_ACTIVITY_REQUEST_CODE
            );
        }
        else
            Logger.error( TAG, "Cannot open this reader because it is not usable (another reader instance might be running)." );
    }

    // === ETAT ===
    public void close()
    {
        // The closed flag makes close() act once; later calls do nothing until reset() lowers it.
        if( !closed )
        {
            closed = true;

            ReaderCache.clear();
            ResourceManager.getInstance( context ).clear();

            if( activity != null )
            {
                // The view is read now because activity is cleared by the delayed task below.
                final ReaderView readerView = activity.getReaderView();

                // On vide la vue après un délai
                new Handler( Looper.getMainLooper() ).postDelayed( new Runnable()
                {
                    // One second after close(), the views are removed and the fields are cleared
                    // only if no reset() reopened the reader in the meantime; a further second
                    // later, two seconds after close(), the caches are cleared once more.
                    @Override
                    public void run()
                    {
                        if( readerView != null )
                            readerView.removeAllViews();

                        // A reset since the close keeps the content it set up.
                        if( closed )
                        {
                            contentPath = null;
                            material = null;
                            summary = null;
                            activity = null;
                        }

                        // On vide les caches après un délai
                        new Handler( Looper.getMainLooper() ).postDelayed( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ReaderCache.clear();
                            }
                        }, 1000 );
                    }
                }, 1000 );

                // finish() runs right away, before the delayed cleanup above.
                activity.finish();
            }

            if( readerListener != null )
            {
                // The listener is told once, then dropped so a later close() cannot call it again.
                readerListener.onFinishReading( this );
                readerListener = null;
            }

            // Freeing the slot lets a new constructor claim it; reset() does not claim it again
            // for this instance.
            currentReader = null;
        }
    }

    /**
     * Reuses this instance for other content: it clears the activity, listener, queue and purge
     * throttle, reopens the reader and starts a new background load. The stats listener is kept,
     * the static slot is left as it is, and configuration is stored as given, null included.
     */
    public void reset( Context context, Configuration configuration, String contentPath )
    {
        activity = null;

        this.contentPath = contentPath;
        this.configuration = configuration;

        material = null;
        summary = null;
        readerListener = null;

        closed = false;
        ready = false;

        readyRunnables.clear();

        lastMemoryFreeTime = 0;

        loadDocument( context );
    }

    public boolean isClosed()
    {
        return closed;
    }

    // === ACCESSEURS ===
    public String getContentPath()
    {
        return contentPath;
    }

    public Material getMaterial()
    {
        return material;
    }

    public Summary getSummary()
    {
        return summary;
    }

    public PdfReaderActivity getActivity()
    {
        return activity;
    }

    public Configuration getConfiguration()
    {
        return configuration;
    }

    public ReaderView getReaderView()
    {
        // Null when no activity is attached, including after the delayed cleanup of close().
        return activity != null ? activity.getReaderView() : null;
    }

    // === TYPES INTERNES ===
    public static class Article
    {
        public String mid;

        public String editionTitle = "";
        public String editionSubtitle;

        public String title;
        public Uri uri;

        /**
         * Text of the file at uri, cached after the first successful read.
         */
        private String content;

        /**
         * Reads the file at uri's path with the platform default charset on the first call and
         * caches it; after an IOException it stays null and the next call reads again. A null uri
         * throws.
         */
        public String getContent()
        {
            if( content == null )
            {
                try
                {
                    content = FileUtils.readFileToString( new File( uri.getPath() ), Charset.defaultCharset() );
                }
                catch( IOException e )
                {
                    e.printStackTrace();
                }
            }

            return content;
        }

        @Override
        public String toString()
        {
            return title + " (" + uri + ")";
        }

        public int getSwipeAdsPdfInterval()
        {
            // Fixed at 10, like the default interval in Configuration.
            return 10;
        }
    }

    /**
     * Called once from close(), before the static slot is freed.
     */
    public interface Listener
    {
        void onFinishReading( PdfReader reader );
    }

    /**
     * Default settings, where each method returns a fixed value or does nothing; the class is
     * public and non-final, so a subclass can override just what it needs.
     */
    public static class Configuration implements Serializable
    {
        // === METHODES PUBLIQUES ===
        public void init()
        {
        }

        public boolean isArticlesModeEnabled()
        {
            return true;
        }

        public boolean isArticlesSharingEnabled()
        {
            return false;
        }

        public void shareArticleContent( Article article, Activity context )
        {
        }

        /**
         * Returns the PDF page label unchanged; sectionPageIndex is ignored by default.
         */
        public String getRailwayPageLabelForOriginalLabel( String pdfPageLabel, int sectionPageIndex )
        {
            return pdfPageLabel;
        }

        public int getNavigationTintColor( Context context )
        {
            return Color.WHITE;
        }

        public int getNavigationTextColor()
        {
            return Color.BLACK;
        }

        public String getNavigationTitleForDocument( Material document )
        {
            // Title and subtitle come straight from the Material.
            return document.getTitle();
        }

        public String getNavigationSubtitleForDocument( Material document )
        {
            return document.getSubtitle();
        }

        /**
         * Follows getNavigationTextColor, so overriding that also changes the border colour unless
         * this method is overridden too.
         */
        public int getSelectedPageBorderColor( Context context )
        {
            return getNavigationTextColor();
        }

        // === SECTIONS ===
        public boolean areSectionsEnabled()
        {
            return true;
        }

        public int getSelectedSectionTextColor()
        {
            return Color.WHITE;
        }

        public int getDeselectedSectionTextColor( Context context )
        {
            return Color.BLACK;
        }

        public int getSelectedSectionBackgroundColor()
        {
            return Color.BLACK;
        }

        // == HTML5 ===
        public ArticleWebView createArticleWebView( Context context, String contentPath )
        {
            // contentPath is ignored by default; a plain ArticleWebView is built.
            return new ArticleWebView( context );
        }

        // == PUBLICITE ==
        public boolean isSwipeAdsPdfEnabled()
        {
            return false;
        }

        public int getSwipeAdsPdfInterval()
        {
            return 10;
        }

        public boolean isSwipeAdsArticlesEnabled()
        {
            return false;
        }

        public int getSwipeAdsArticlesInterval()
        {
            return 10;
        }

        public PdfAdView createSwipePdfAdView( Context context )
        {
            // No ad views by default: both factories return null, and both swipe-ad switches are
            // off.
            return null;
        }

        public PdfAdView createSwipeArticleAdView( Context context )
        {
            return null;
        }

        // == DIVERS ==
        public boolean usePageNumbersAsArticleSections()
        {
            return true;
        }
    }
}
