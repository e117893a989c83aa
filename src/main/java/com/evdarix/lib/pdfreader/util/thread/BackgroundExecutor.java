/*
 * Keeps a static registry of HandlerThreads by name. getInstance starts a thread on the first
 * request for a name and returns that same instance afterwards. Callers post work through its
 * Handler, which runs tasks one at a time, in the order they were posted, on that thread.
 */
package com.evdarix.lib.pdfreader.util.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;

/**
 * One named background thread per name, shared by every caller, with a handler to post work to.
 */
public final class BackgroundExecutor
{
    private static final Map<String, BackgroundExecutor> INSTANCES = new HashMap<>();

    private final Handler handler;

    private BackgroundExecutor( final String name, final boolean lowPriority )
    {
        // The low-priority flag picks background priority; otherwise the thread runs at default
        // priority.
        HandlerThread thread = new HandlerThread( name, lowPriority ? Process.THREAD_PRIORITY_BACKGROUND : Process.THREAD_PRIORITY_DEFAULT );
        thread.start();
        // getLooper waits until the started thread has prepared its looper, which is why start
        // must come first.
        handler = new Handler( thread.getLooper() );
    }

    /**
     * The priority flag only takes effect on the first call for a name; a later call with a
     * different flag gets the existing thread unchanged.
     */
    public static synchronized BackgroundExecutor getInstance( final String name, final boolean lowPriority )
    {
        BackgroundExecutor executor = INSTANCES.get( name );
        if( executor == null )
        {
            executor = new BackgroundExecutor( name, lowPriority );
            INSTANCES.put( name, executor );
        }
        return executor;
    }

    public Handler getHandler()
    {
        return handler;
    }
}
