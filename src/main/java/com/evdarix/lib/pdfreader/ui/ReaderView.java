/*
 * Builds the reader's screen in code: a ViewPager of PageViews, a top bar, and an article layout
 * made on first use. A PageView draws its page's cached bitmap if one exists. Otherwise it paints
 * a white placeholder and posts a render to the shared background thread, which opens the PDF on
 * first need, stores the bitmap in ReaderCache and asks the main thread to redraw. Taps become
 * page-relative fractions used to find a box, and openBox sends the box to a WebView, a slideshow
 * dialog or an ACTION_VIEW intent. The PDDocument is shared by all pages and closed on that
 * background thread when the view leaves the window.
 */
package com.evdarix.lib.pdfreader.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.box.Box;
import com.evdarix.lib.pdfreader.box.PageBoxes;
import com.evdarix.lib.pdfreader.model.document.Material;
import com.evdarix.lib.pdfreader.model.document.Page;
import com.evdarix.lib.pdfreader.model.summary.ArticleSummary;
import com.evdarix.lib.pdfreader.res.IconResources;
import com.evdarix.lib.pdfreader.ui.articles.ArticleToolbar;
import com.evdarix.lib.pdfreader.ui.articles.ArticlesViewPager;
import com.evdarix.lib.pdfreader.ui.render.cache.memory.ReaderCache;
import com.evdarix.lib.pdfreader.util.resource.ResourceManager;
import com.evdarix.lib.pdfreader.util.thread.BackgroundExecutor;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reader's content: the document's pages, one per swipe, rendered from its PDF, with a bar to
 * close the reader or switch to the articles; in article mode, the article toolbar and the
 * articles pager. A tap on a page opens the box under it.
 */
public class ReaderView extends FrameLayout
{
    private static final String TAG = ReaderView.class.getSimpleName();

    private final PdfReader reader;
    private final ViewPager pagesPager;
    private final LinearLayout pagesBar;
    /**
     * The background render task uses this to hand the redraw back to the UI thread, where views
     * must be touched.
     */
    private final Handler mainHandler = new Handler( Looper.getMainLooper() );
    /**
     * articlesLayout and articlesViewPager are created together by the first showArticle call and
     * stay null until then.
     */
    private LinearLayout articlesLayout;
    private ArticlesViewPager articlesViewPager;
    /**
     * Opened lazily by render and shared by every page. onDetachedFromWindow takes it and closes
     * it on the same background thread that renders, so the close is queued behind renders posted
     * earlier.
     */
    private PDDocument document;

    public ReaderView( final Context context, final PdfReader reader )
    {
        super( context );
        this.reader = reader;
        // PdfBox on Android needs its resources initialised from a context before any document is
        // loaded or rendered.
        PDFBoxResourceLoader.init( context );
        // This dark grey shows around pages that PageView letterboxes.
        setBackgroundColor( 0xFF424242 );

        final Material material = reader.getMaterial();
        pagesPager = new ViewPager( context );
        pagesPager.setAdapter( new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                // The pager has one item per Page listed in document.json.
                return material.getPages().length;
            }

            @Override
            public boolean isViewFromObject( View view, Object object )
            {
                return view == object;
            }

            @Override
            public Object instantiateItem( ViewGroup container, int position )
            {
                // Each position gets a new PageView. Its bitmap comes from ReaderCache, so a page
                // swiped back into view redraws without rendering again if the bitmap is still
                // cached.
                PageView pageView = new PageView( getContext(), material.getPages()[ position ] );
                pageView.setTag( "page:" + position );
                container.addView( pageView );
                return pageView;
            }

            @Override
            public void destroyItem( ViewGroup container, int position, Object object )
            {
                // ViewPager keeps only pages near the current one. Removed views are dropped, but
                // their bitmaps stay in ReaderCache.
                container.removeView( ( View ) object );
            }
        } );
        addView( pagesPager, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );

        // 48 dp is used both as the bar height and as the size of each square button.
        int barHeight = dp( 48 );
        pagesBar = new LinearLayout( context );
        pagesBar.setBackgroundColor( reader.getConfiguration().getNavigationTintColor( context ) );
        pagesBar.addView( barButton( IconResources.icon_pdf_reader_close, new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // When no activity is attached to the reader, the button does nothing.
                if( reader.getActivity() != null )
                    reader.getActivity().close();
            }
        } ), new LinearLayout.LayoutParams( barHeight, barHeight ) );
        // The menu button appears only when there is a summary and the configuration enables
        // article mode. Its null argument leaves the articles pager on its current item.
        if( reader.getSummary() != null && reader.getConfiguration().isArticlesModeEnabled() )
        {
            pagesBar.addView( barButton( IconResources.icon_pdf_reader_menu, new OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    showArticle( null );
                }
            } ), new LinearLayout.LayoutParams( barHeight, barHeight ) );
        }
        // The bar is added after the pager, so it draws over the top of the pages.
        addView( pagesBar, new LayoutParams( LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP ) );
    }

    private int dp( final int value )
    {
        // Converts dp to pixels, e.g. 12 dp at density 2.0 gives 24 px.
        return Math.round( value * getResources().getDisplayMetrics().density );
    }

    private ImageView barButton( final int icon, final OnClickListener listener )
    {
        ImageView button = new ImageView( getContext() );
        button.setImageDrawable( ResourcesCompat.getDrawable( getResources(), icon, null ) );
        // The padding shrinks the icon inside its 48 dp square, leaving 24 dp for the image.
        int padding = dp( 12 );
        button.setPadding( padding, padding, padding, padding );
        button.setOnClickListener( listener );
        return button;
    }

    public ViewPager getPagesPager()
    {
        return pagesPager;
    }

    /**
     * Null until article mode is first shown.
     */
    public ArticlesViewPager getArticlesViewPager()
    {
        return articlesViewPager;
    }

    public boolean isArticleMode()
    {
        // False until the layout exists, and false again after showPages hides it.
        return articlesLayout != null && articlesLayout.getVisibility() == VISIBLE;
    }

    /**
     * Switches to article mode on an article of the summary (the first one for null).
     */
    public void showArticle( final ArticleSummary article )
    {
        // Without a summary there are no articles, so the call is ignored.
        if( reader.getSummary() == null )
            return;
        // The layout is built once; later calls only show it again, which keeps the pager's
        // position.
        if( articlesLayout == null )
        {
            articlesLayout = new LinearLayout( getContext() );
            articlesLayout.setOrientation( LinearLayout.VERTICAL );
            articlesLayout.setBackgroundColor( Color.WHITE );
            articlesViewPager = new ArticlesViewPager( getContext(), reader );
            articlesLayout.addView( new ArticleToolbar( getContext(), reader ), new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, dp( 48 ) ) );
            // A height of 0 with weight 1 makes the pager take all the height left under the 48 dp
            // toolbar.
            articlesLayout.addView( articlesViewPager, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0, 1 ) );
            // The layout is added last, so it covers the pages and their bar.
            addView( articlesLayout, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
        }
        articlesLayout.setVisibility( VISIBLE );
        if( article != null )
        {
            // With null, the pager keeps its current item. A negative position means the article
            // is not in the pager, and the pager stays where it was.
            int position = articlesViewPager.findArticlePosition( article );
            // false jumps straight to the position without the swipe animation.
            if( position >= 0 )
                articlesViewPager.setCurrentItem( position, false );
        }
    }

    /**
     * Leaves article mode for the pages.
     */
    public void showPages()
    {
        if( articlesLayout != null )
            articlesLayout.setVisibility( GONE );
    }

    /**
     * Opens the content of a box by its type: a link in the browser, audio and video in a player,
     * an HTML5 box or a slideshow over the page.
     */
    public void openBox( final Box box )
    {
        final Context context = getContext();
        String type = box.getType();
        // A box with an HTML5 zip goes to the WebView whatever its type, so this test comes before
        // the type checks.
        if( box.getHtml5ZipPath() != null )
        {
            File directory = box.getHtml5Directory( context );
            WebView webView = new WebView( context );
            // JavaScript and file access are enabled so the unpacked page can run scripts and load
            // its own files from disk.
            webView.getSettings().setJavaScriptEnabled( true );
            webView.getSettings().setAllowFileAccess( true );
            // With no root set, index.html in the unpacked folder is loaded.
            webView.loadUrl( Uri.fromFile( new File( directory, box.getHtml5Root() != null ? box.getHtml5Root() : "index.html" ) ).toString() );
            showOver( webView );
        }
        else if( "slideshow".equals( type ) )
        {
            // The path of the box URI is taken as a folder of images, or as a single image file.
            showOver( slideshow( new File( box.getUri().getPath() ) ) );
        }
        else
        {
            Intent intent = new Intent( Intent.ACTION_VIEW );
            String url = box.getContentUrl();
            if( "audio".equals( type ) || "video".equals( type ) )
                intent.setDataAndType( box.getUri(), type + "/*" );
            else if( "video-youtube".equals( type ) && !url.startsWith( "http" ) )
                intent.setData( Uri.parse( "https://www.youtube.com/watch?v=" + url ) );
            else if( "video-dailymotion".equals( type ) && !url.startsWith( "http" ) )
                intent.setData( Uri.parse( "https://www.dailymotion.com/video/" + url ) );
            else
                intent.setData( Uri.parse( url ) );
            // When no app handles the intent, the error is only logged and the user sees nothing.
            try
            {
                context.startActivity( intent );
            }
            catch( ActivityNotFoundException e )
            {
                Logger.error( TAG, "Nothing opens " + intent.getData() );
            }
        }
    }

    private View slideshow( final File folder )
    {
        final List<File> images = new ArrayList<>();
        // A folder gives its files, and a plain file becomes a one-image slideshow.
        File[] files = folder.isDirectory() ? folder.listFiles() : new File[] { folder };
        // listFiles returns null when the folder cannot be read, which leaves an empty slideshow.
        if( files != null )
        {
            // Sorting by path fixes the order: 01.jpg comes before 02.jpg, but 10.jpg also comes
            // before 2.jpg.
            Arrays.sort( files );
            images.addAll( Arrays.asList( files ) );
        }
        ViewPager pager = new ViewPager( getContext() );
        pager.setAdapter( new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return images.size();
            }

            @Override
            public boolean isViewFromObject( View view, Object object )
            {
                return view == object;
            }

            @Override
            public Object instantiateItem( ViewGroup container, int position )
            {
                ImageView image = new ImageView( getContext() );
                // Each slide's bitmap is fetched by file path when the pager creates that slide's
                // view, not up front.
                image.setImageBitmap( ResourceManager.getInstance( getContext() ).getBitmap( images.get( position ).getPath() ) );
                container.addView( image );
                return image;
            }

            @Override
            public void destroyItem( ViewGroup container, int position, Object object )
            {
                container.removeView( ( View ) object );
            }
        } );
        return pager;
    }

    private void showOver( final View content )
    {
        // A fullscreen dialog with no title bar holds the content above the reader; Back dismisses
        // it as with any dialog.
        Dialog dialog = new Dialog( getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen );
        dialog.setContentView( content );
        dialog.show();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // The field is cleared on the UI thread before the close is posted. A render that runs
        // afterwards therefore opens the document again instead of using the closed one.
        final PDDocument closing = document;
        document = null;
        if( closing != null )
        {
            // This is the same executor and thread as the renders, so the close runs only after
            // every render posted before it.
            BackgroundExecutor.getInstance( "pdf_reader_background", false ).getHandler().post( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        closing.close();
                    }
                    catch( IOException e )
                    {
                        Logger.error( TAG, "Could not close the document", e );
                    }
                }
            } );
        }
    }

    /**
     * Renders a page of the PDF at the given scale; runs on the reader's background thread.
     */
    private Bitmap render( final Page page, final float scale ) throws IOException
    {
        // The first render opens the PDF, and later renders on this thread reuse it.
        if( document == null )
            document = PDDocument.load( reader.getMaterial().getDocumentFile() );
        // Scale 1 renders one pixel per PDF point. PageView passes its fit scale so the bitmap
        // comes out at the size it is drawn.
        return new PDFRenderer( document ).renderImage( page.getIndex(), scale );
    }

    /**
     * One page, fitted in the view, with the icons of its boxes.
     */
    private class PageView extends View
    {
        private final Page page;
        private final PageBoxes boxes;
        /**
         * Keys the bitmap by content path and page index, e.g. path#4 for the fifth page, so all
         * views of a page share one cached bitmap.
         */
        private final String cacheKey;
        /**
         * Holds where the page was last drawn, in view pixels. It stays empty until the first
         * onDraw, so taps before that find no box.
         */
        private final RectF pageRect = new RectF();
        private final Paint paint = new Paint( Paint.FILTER_BITMAP_FLAG );
        private final GestureDetector gestures;
        /**
         * True while a render for this page is queued or running, so repeated onDraw calls post at
         * most one render.
         */
        private boolean rendering;

        PageView( final Context context, final Page page )
        {
            super( context );
            this.page = page;
            this.boxes = new PageBoxes( reader.getMaterial().getContentItem(), page );
            this.cacheKey = reader.getContentPath() + "#" + page.getIndex();
            gestures = new GestureDetector( context, new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onDown( MotionEvent e )
                {
                    // Claiming the down event makes the view receive the rest of the gesture, so
                    // the detector can report the tap.
                    return true;
                }

                @Override
                public boolean onSingleTapUp( MotionEvent e )
                {
                    Box box = findBox( e.getX(), e.getY() );
                    if( box != null )
                        openBox( box );
                    // The tap counts as handled only when a box took it.
                    return box != null;
                }
            } );
        }

        /**
         * The box under a point of the view, or null.
         */
        Box findBox( final float x, final float y )
        {
            if( pageRect.isEmpty() )
                return null;
            // Converts the point to fractions of the page: x = 300 on a page drawn from 100 to 500
            // gives 0.5. Points outside the page give values below 0 or above 1.
            return boxes.findBox( ( x - pageRect.left ) / pageRect.width(), ( y - pageRect.top ) / pageRect.height(), ( String ) null );
        }

        @Override
        public boolean onTouchEvent( MotionEvent event )
        {
            // The gesture detector goes first; the view's default handling runs only when the
            // detector does not consume the event.
            return gestures.onTouchEvent( event ) || super.onTouchEvent( event );
        }

        @Override
        protected void onDraw( final Canvas canvas )
        {
            // The fit scale keeps the aspect ratio. A 600×800 pt page in a 1200×1200 view uses
            // min(2.0, 1.5) = 1.5, giving a 900×1200 page centred with 150 px on each side.
            float scale = Math.min( getWidth() / page.getWidth(), getHeight() / page.getHeight() );
            float left = ( getWidth() - page.getWidth() * scale ) / 2;
            float top = ( getHeight() - page.getHeight() * scale ) / 2;
            // pageRect is recomputed on every draw, so taps map to where the page is on screen
            // now.
            pageRect.set( left, top, left + page.getWidth() * scale, top + page.getHeight() * scale );
            // The cached bitmap is drawn into pageRect whatever size it was rendered at, so a
            // bitmap made at another scale is stretched to fit.
            Bitmap bitmap = ReaderCache.get( cacheKey );
            if( bitmap == null )
            {
                paint.setColor( Color.WHITE );
                canvas.drawRect( pageRect, paint );
                // Until the render lands, a white placeholder fills the page area and no box icons
                // are drawn.
                renderLater( scale );
                return;
            }
            canvas.drawBitmap( bitmap, null, pageRect, paint );
            for( Box box : boxes.getBoxArray() )
            {
                // Icon rects are fractions of the page, like the tap coordinates; an empty rect
                // means the box has no icon.
                RectF icon = box.getIconRect();
                if( icon.isEmpty() )
                    continue;
                RectF target = new RectF( pageRect.left + icon.left * pageRect.width(), pageRect.top + icon.top * pageRect.height(),
                        pageRect.left + icon.right * pageRect.width(), pageRect.top + icon.bottom * pageRect.height() );
                // An icon file path is used before a resource id, and a bitmap that fails to load
                // is skipped.
                if( box.getIconPath() != null )
                {
                    Bitmap iconBitmap = ResourceManager.getInstance( getContext() ).getBitmap( box.getIconPath() );
                    if( iconBitmap != null )
                        canvas.drawBitmap( iconBitmap, null, target, paint );
                }
                else if( box.getIconResId() != 0 )
                {
                    Drawable drawable = ResourcesCompat.getDrawable( getResources(), box.getIconResId(), null );
                    drawable.setBounds( Math.round( target.left ), Math.round( target.top ), Math.round( target.right ), Math.round( target.bottom ) );
                    drawable.draw( canvas );
                }
            }
        }

        private void renderLater( final float scale )
        {
            // scale is 0 while the view has no size yet, so nothing is posted until a later draw
            // with real dimensions.
            if( rendering || scale <= 0 )
                return;
            rendering = true;
            BackgroundExecutor.getInstance( "pdf_reader_background", false ).getHandler().post( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Pages are not rendered once the reader is closed, but the main-thread
                        // step below still runs and clears rendering.
                        if( !reader.isClosed() )
                            ReaderCache.put( cacheKey, render( page, scale ) );
                    }
                    catch( IOException | RuntimeException e )
                    {
                        // Runtime errors are caught as well, so a page that fails to render only
                        // logs and stays blank instead of escaping the background task.
                        Logger.error( TAG, "Could not render page " + page.getIndex(), e );
                    }
                    mainHandler.post( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // rendering is reset on the main thread, where onDraw reads it. The
                            // redraw happens only if a bitmap is now cached, so a failed render
                            // does not loop; the next draw for another reason retries.
                            rendering = false;
                            if( ReaderCache.get( cacheKey ) != null )
                                invalidate();
                        }
                    } );
                }
            } );
        }
    }
}
