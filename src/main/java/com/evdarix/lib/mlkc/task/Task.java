package com.evdarix.lib.mlkc.task;

import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.client.AppClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Computing units.
 */
public abstract class Task<T extends Task, R> {
    private static final String TAG = Task.class.getSimpleName();
    /**
     * Tasks are registered from construction until they finish, so findTask and findTasks can
     * return tasks that were never started.
     */
    private static final Set<Task> activeTasks = Collections.synchronizedSet(new HashSet<Task>());
    /**
     * Ids start at 1 and grow by one per constructed task.
     */
    private static int taskCounter = 1;
    
    public static enum ThreadMode {
        MAIN,
        BACKGROUND
    }
    
    public static class TaskError {
        public final int code;
        public final String message;
        
        public TaskError(int code, String message) {
            this.code = code;
            this.message = message;
        }
        
        @Override
        public String toString() {
            return code + " / " + message;
        }
    }
    
    /**
     * Both methods are called on the main thread, secondary before primary.
     */
    public interface TaskCallback<T extends Task, R> {
        void onSuccess(T task, R result);
        void onFailure(T task, TaskError error);
    }
    
    protected final AppClient client;
    
    private final ThreadMode threadMode;
    private final int taskId;
    
    private TaskError error;
    private R result;
    
    /**
     * Each callback fires at most once. Both are cleared when the task finishes, which also
     * releases them.
     */
    private TaskCallback<T, R> primaryCallback;
    private TaskCallback<T, R> secondaryCallback;
    
    private boolean cancelled = false;
    /**
     * Set by the first succeed or fail. Later calls are ignored, so a task reports one outcome.
     */
    private boolean finished = false;
    
    private long startTime;
    
    public Task(AppClient client, ThreadMode threadMode) {
        activeTasks.add(this);
        this.threadMode = threadMode;
        this.client = client;
        this.taskId = nextTaskId();
    }
    
    /**
     * Return the first active task of the given type. If there are multiple
     * active tasks of the same type, only the first found will be returned.
     * 
     * @param taskType The task type to find
     * @return The first matching task
     */
    public static <E extends Task> E findTask(Class<E> taskType) {
        // Iteration follows set order, not start order, so "first" means any match. The set is
        // held while it is walked, since finishing tasks remove themselves from other threads.
        synchronized (activeTasks) {
            for (Task task : activeTasks) {
                if (taskType.isInstance(task)) {
                    return (E) task;
                }
            }
        }
        return null;
    }
    
    /**
     * Return all active tasks of the given type.
     * 
     * @param taskType The task type to find
     * @return The matching tasks if any, an empty list otherwise
     */
    public static <E extends Task> List<E> findTasks(Class<E> taskType) {
        List<E> result = new ArrayList<>();
        synchronized (activeTasks) {
            for (Task task : activeTasks) {
                if (taskType.isInstance(task)) {
                    result.add((E) task);
                }
            }
        }
        return result;
    }
    
    public static List<Task> getAllTasks() {
        // Task.class matches every active task.
        return findTasks(Task.class);
    }
    
    /**
     * Incrementally build a simple id (sequential order).
     */
    private static synchronized int nextTaskId() {
        return taskCounter++;
    }
    
    /**
     * @return The error, null if this task succeeded.
     */
    public TaskError getError() {
        return error;
    }
    
    /**
     * Get the task result.
     * 
     * @return The result of this task
     */
    public R getResult() {
        return result;
    }
    
    /**
     * Return the primary callback.
     * 
     * @return The callback
     */
    public TaskCallback<T, R> getPrimaryCallback() {
        return primaryCallback;
    }
    
    /**
     * Register the primary callback.
     * 
     * @param callback The callback to register
     */
    public void setPrimaryCallback(TaskCallback<T, R> callback) {
        this.primaryCallback = callback;
    }

    /**
     * Register the secondary callback.
     * 
     * @param callback The callback to register
     */
    public void setSecondaryCallback(TaskCallback<T, R> callback) {
        this.secondaryCallback = callback;
    }
    
    protected abstract void execute();
    
    /**
     * Internal callback when task has released resources.
     */
    protected abstract void onComplete();
    
    /**
     * Triggers the success state, does not actually terminate the task.
     */
    public void succeed(final R result) {
        // A success after a failure, or a second success, is dropped.
        if (finished) {
            return;
        }
        finished = true;
        // The duration is in milliseconds. The .001 factor logs, for example, 1500 ms as "1.5s".
        long duration = new Date().getTime() - startTime;
        Logger.info(TAG, getClass().getSimpleName() + " #" + taskId + " success - (execution:" + duration * .001 + "s)");
        this.result = result;
        // Callbacks are captured and cleared before posting, so no later call can run them again.
        final TaskCallback secondary = secondaryCallback;
        final TaskCallback primary = primaryCallback;
        secondaryCallback = null;
        primaryCallback = null;
        if ((primary != null) || (secondary != null)) {
            client.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (secondary != null) {
                        secondary.onSuccess(Task.this, result);
                    }
                    if (primary != null) {
                        primary.onSuccess(Task.this, result);
                    }
                }
            });
        }
        // In MAIN mode, onComplete is posted after the callbacks and runs after them. In
        // BACKGROUND mode it runs on another thread, with no ordering against them.
        dispatchFinished();
    }
    
    /**
     * Trigger a failure given an exception.
     * 
     * @param exception The exception
     */
    public void failWithException(Throwable exception) {
        // If the exception has no message, the error message is null.
        failWithMessage(exception.getMessage());
    }
    
    /**
     * Trigger a failure given an error.
     * 
     * @param error The error
     */
    public void failWithError(final TaskError error) {
        if (finished) {
            return;
        }
        finished = true;
        this.error = error;
        // The message includes code and text through TaskError.toString, for example "-1 / Unknown
        // error".
        Logger.error(TAG, getClass().getSimpleName() + " #" + taskId + " failure: " + error);
        final TaskCallback secondary = secondaryCallback;
        final TaskCallback primary = primaryCallback;
        secondaryCallback = null;
        primaryCallback = null;
        if ((primary != null) || (secondary != null)) {
            client.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (secondary != null) {
                        secondary.onFailure(Task.this, error);
                    }
                    if (primary != null) {
                        primary.onFailure(Task.this, error);
                    }
                }
            });
        }
        dispatchFinished();
    }

    public void failWithCode(int code, String message) {
        failWithError(new TaskError(code, message));
    }

    public void failWithMessage(String message) {
        // -1 marks failures that carry no remote or HTTP code.
        failWithCode(-1, message);
    }

    public void failWithTitle(String errorTitle, String errorMessage) {
        // A null Locale means no localization is applied. For example, ("Network", "timeout")
        // gives "Network: timeout".
        failWithMessage(String.format((Locale) null, "%s: %s", errorTitle, errorMessage));
    }
    
    public void failUnknown() {
        failWithCode(-1, "Unknown error");
    }
    
    /**
     * Releases this task resources.
     */
    private void dispatchFinished() {
        // The task is removed before onComplete is queued, so find calls no longer return a
        // finished task.
        activeTasks.remove(this);
        if (threadMode == ThreadMode.MAIN) {
            client.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onComplete();
                }
            });
        } else {
            client.getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    onComplete();
                }
            });
        }
    }
    
    /**
     * Politely ask this task to cancel. (task are not supposed to check
     * their cancelled state but may on purpose)
     */
    public void cancel() {
        // Only sets the flag. An execute that is already scheduled still runs, and subclasses must
        // check isCancelled themselves.
        cancelled = true;
    }
    
    public boolean isCancelled() {
        return cancelled;
    }
    
    public boolean isFinished() {
        return finished;
    }
    
    /**
     * Register this task as active and schedule its execution on the thread
     * matching its thread mode.
     */
    public void start() {
        // If the task is still registered from the constructor, the set ignores this duplicate.
        activeTasks.add(this);
        // Read by succeed to log the execution time, so set before execute can run.
        startTime = new Date().getTime();
        if (threadMode == ThreadMode.MAIN) {
            // The 1 ms delay means execute never runs inside start, even when start is called on
            // the main thread.
            client.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    execute();
                }
            }, 1);
        } else {
            client.getBackgroundHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    execute();
                }
            }, 1);
        }
        Logger.info(TAG, getClass().getSimpleName() + " #" + taskId + " start");
    }
    
}
