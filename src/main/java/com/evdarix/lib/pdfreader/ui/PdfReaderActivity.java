/*
 * Hosts a reader in a bare FrameLayout. It gets the reader for the content path, tells the reader
 * it was created, and waits for the ready callback before adding a ReaderView and, when a summary
 * exists, a hidden article list along the start edge. Back leaves one layer at a time: an open
 * summary first, then article mode, and only then the reader itself. Views are built only while
 * this instance is still the reader's activity, so an older instance never shows the document.
 */
package com.evdarix.lib.pdfreader.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.model.summary.ArticleSummary;
import com.evdarix.lib.pdfreader.ui.articles.ArticlesViewPager;

/**
 * Shows the document of the reader whose package is given as the "content_path" extra: its pages,
 * its articles, and the summary that lists them.
 */
public class PdfReaderActivity extends Activity
{
    public static final String EXTRA_CONTENT_PATH = "content_path";

    private PdfReader reader;
    private ReaderView readerView;
    private ListView summaryView;
    private FrameLayout root;

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        root = new FrameLayout( this );
        setContentView( root );
        reader = PdfReader.getOrCreateCurrentReader( this, getIntent().getStringExtra( EXTRA_CONTENT_PATH ) );
        reader.onReaderActivityCreate();
        // showDocument needs the loaded material and summary, so it waits for this callback. By
        // the time it runs, this activity may be finishing or replaced by a newer one, and either
        // case skips building views.
        reader.addOnReadyRunnable( new Runnable()
        {
            @Override
            public void run()
            {
                if( !isFinishing() && reader.getActivity() == PdfReaderActivity.this )
                    showDocument();
            }
        } );
    }

    private void showDocument()
    {
        readerView = new ReaderView( this, reader );
        // The reader view is added first, so the summary list added later draws above it.
        root.addView( readerView, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );
        if( reader.getSummary() != null )
        {
            final ArticleSummary[] articles = reader.getSummary().getArticles();
            summaryView = new ListView( this );
            summaryView.setBackgroundColor( Color.WHITE );
            // ArrayAdapter shows each item's toString, which is the article title.
            summaryView.setAdapter( new ArrayAdapter<>( this, android.R.layout.simple_list_item_1, articles ) );
            summaryView.setOnItemClickListener( new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick( AdapterView<?> parent, View view, int position, long id )
                {
                    // articles is the same array the adapter shows, so the clicked position
                    // indexes it directly.
                    readerView.showArticle( articles[ position ] );
                    hideSummary();
                }
            } );
            // The list starts hidden; showSummary reveals it, and a tap on an entry or Back hides
            // it again.
            summaryView.setVisibility( View.GONE );
            // 300 dp is converted to pixels, e.g. 900 px at density 3.0, and the list is pinned to
            // the start edge.
            int width = Math.round( 300 * getResources().getDisplayMetrics().density );
            root.addView( summaryView, new FrameLayout.LayoutParams( width, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START ) );
        }
    }

    /**
     * Null until the document is loaded.
     */
    public ReaderView getReaderView()
    {
        return readerView;
    }

    public void close()
    {
        // While the reader is open, closing goes through the reader; once it is closed, or if
        // there is no reader, the activity just finishes.
        if( reader != null && !reader.isClosed() )
            reader.close();
        else
            finish();
    }

    @Override
    public void onBackPressed()
    {
        if( !isSummaryHidden() )
            hideSummary();
        else if( readerView != null && readerView.isArticleMode() )
            readerView.showPages();
        else
            close();
    }

    public void showSummary()
    {
        if( summaryView != null )
            summaryView.setVisibility( View.VISIBLE );
    }

    public void hideSummary()
    {
        if( summaryView != null )
            summaryView.setVisibility( View.GONE );
    }

    public boolean isSummaryHidden()
    {
        // Also true when there is no summary list, so Back skips straight to the next step.
        return summaryView == null || summaryView.getVisibility() != View.VISIBLE;
    }

    /**
     * The article shown in article mode, or null.
     */
    public ArticleSummary getCurrentArticle()
    {
        // readerView is null before loading. Article mode implies the pager exists, because
        // showArticle builds it together with the layout that isArticleMode checks.
        if( readerView == null || !readerView.isArticleMode() )
            return null;
        ArticlesViewPager pager = readerView.getArticlesViewPager();
        // The articles pager may hold positions that are not articles, so the current position is
        // checked and converted before it indexes the summary's array.
        if( !pager.isArticlePosition( pager.getCurrentItem() ) )
            return null;
        return reader.getSummary().getArticles()[ pager.toArticleIndex( pager.getCurrentItem() ) ];
    }
}
