/*
 * Keeps one manager per client, which registers itself on that client once and receives the
 * client's issue, release, download and release-choice callbacks. Views and screens register under
 * an issue's objectId, and each callback goes only to the listeners of that issue that implement
 * the matching interface. The listener map is guarded by the manager's lock, but dispatch works on
 * a copy taken under the lock, so listeners run unlocked and may register or unregister while
 * being called. Listeners must be removed by their owners, since the manager holds them strongly.
 */
package com.evdarix.mlks.core.helpers.issue;

import com.evdarix.lib.mlkc.app.AppListener;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.core.tasks.IssueDownloadListener;
import com.evdarix.lib.mlkc.core.tasks.IssueReleaseListener;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands a client's news of one issue (its status, its release's status, its download and its
 * release choice) to the listeners registered for that issue. One manager per client.
 */
public final class IssueContextManager implements KCIssue.ContextListener, KCIssueRelease.ContextListener,
    IssueDownloadListener.Callback, IssueReleaseListener.Callback {

  /**
   * Weak keys let an entry go once its client is no longer strongly reachable elsewhere; the map
   * is only touched inside the class-level lock of getInstance.
   */
  private static final Map<AppClient, IssueContextManager> INSTANCES = new WeakHashMap<>();

  /** Listeners by issue objectId. */
  private final Map<String, List<AppListener>> listeners = new HashMap<>();

  private IssueContextManager() {
  }

  /**
   * Synchronized on the class, so two threads asking for the same client get the same manager, and
   * the manager is added to the client exactly once, when it is created.
   */
  public static synchronized IssueContextManager getInstance(AppClient client) {
    IssueContextManager manager = INSTANCES.get(client);
    if (manager == null) {
      manager = new IssueContextManager();
      INSTANCES.put(client, manager);
      client.addListener(manager);
    }
    return manager;
  }

  /**
   * Registers a listener of an issue: a KCIssue.ContextListener, KCIssueRelease.ContextListener,
   * IssueDownloadListener.Callback or IssueReleaseListener.Callback, or several of them.
   */
  public synchronized void addListener(KCIssue issue, AppListener listener) {
    List<AppListener> list = listeners.get(issue.getObjectId());
    if (list == null) {
      list = new ArrayList<>();
      listeners.put(issue.getObjectId(), list);
    }
    // A listener added twice for one issue stays in the list once and so hears each event once.
    if (!list.contains(listener)) {
      list.add(listener);
    }
  }

  /** Removes a listener of an issue, or of every issue when the issue is null. */
  public synchronized void removeListener(KCIssue issue, AppListener listener) {
    // With a null issue the listener leaves every issue's list; emptied lists stay in the map with
    // no entries.
    for (Map.Entry<String, List<AppListener>> entry : listeners.entrySet()) {
      if (issue == null || entry.getKey().equals(issue.getObjectId())) {
        entry.getValue().remove(listener);
      }
    }
  }

  /**
   * A copy of the issue's listeners, taken under the lock; a null issue or an issue with no
   * listeners gives an empty list, so dispatch then does nothing.
   */
  private synchronized List<AppListener> of(KCIssue issue) {
    List<AppListener> list = issue != null ? listeners.get(issue.getObjectId()) : null;
    return list != null ? new ArrayList<>(list) : new ArrayList<AppListener>();
  }

  @Override
  public void contextDidChangeStatusOfIssue(KCIssue issue, KCIssue.Status status) {
    // Listeners that do not implement this interface are skipped, so one registration can cover
    // any subset of the four callback kinds.
    for (AppListener listener : of(issue)) {
      if (listener instanceof KCIssue.ContextListener) {
        ((KCIssue.ContextListener) listener).contextDidChangeStatusOfIssue(issue, status);
      }
    }
  }

  @Override
  public void contextDidChangeStatusOfIssueRelease(KCIssue issue, KCIssueRelease release, KCIssueRelease.Status status) {
    for (AppListener listener : of(issue)) {
      if (listener instanceof KCIssueRelease.ContextListener) {
        ((KCIssueRelease.ContextListener) listener).contextDidChangeStatusOfIssueRelease(issue, release, status);
      }
    }
  }

  @Override
  public void onDownloadStarted(IssueDownloadListener download, KCIssue issue, KCIssueRelease release, IssueSource source) {
    for (AppListener listener : of(issue)) {
      if (listener instanceof IssueDownloadListener.Callback) {
        ((IssueDownloadListener.Callback) listener).onDownloadStarted(download, issue, release, source);
      }
    }
  }

  /**
   * Sizes are passed on as received, with no check or conversion.
   */
  @Override
  public void onDownloadProgress(IssueDownloadListener download, KCIssue issue, KCIssueRelease release, long downloadedSize, long fileSize, IssueSource source) {
    for (AppListener listener : of(issue)) {
      if (listener instanceof IssueDownloadListener.Callback) {
        ((IssueDownloadListener.Callback) listener).onDownloadProgress(download, issue, release, downloadedSize, fileSize, source);
      }
    }
  }

  @Override
  public void onDownloadFailed(IssueDownloadListener download, KCIssue issue, KCIssueRelease release, IssueSource source) {
    for (AppListener listener : of(issue)) {
      if (listener instanceof IssueDownloadListener.Callback) {
        ((IssueDownloadListener.Callback) listener).onDownloadFailed(download, issue, release, source);
      }
    }
  }

  @Override
  public void onDownloadPaused(IssueDownloadListener download, KCIssue issue, KCIssueRelease release, IssueSource source) {
    for (AppListener listener : of(issue)) {
      if (listener instanceof IssueDownloadListener.Callback) {
        ((IssueDownloadListener.Callback) listener).onDownloadPaused(download, issue, release, source);
      }
    }
  }

  @Override
  public void onDownloadFinished(IssueDownloadListener download, KCIssue issue, KCIssueRelease release, IssueSource source) {
    for (AppListener listener : of(issue)) {
      if (listener instanceof IssueDownloadListener.Callback) {
        ((IssueDownloadListener.Callback) listener).onDownloadFinished(download, issue, release, source);
      }
    }
  }

  @Override
  public void onReleaseSelected(IssueReleaseListener releaseListener, KCIssue issue, KCIssueRelease release) {
    for (AppListener listener : of(issue)) {
      if (listener instanceof IssueReleaseListener.Callback) {
        ((IssueReleaseListener.Callback) listener).onReleaseSelected(releaseListener, issue, release);
      }
    }
  }

  @Override
  public void onReleaseMissing(IssueReleaseListener releaseListener, KCIssue issue, KCIssueRelease release) {
    for (AppListener listener : of(issue)) {
      if (listener instanceof IssueReleaseListener.Callback) {
        ((IssueReleaseListener.Callback) listener).onReleaseMissing(releaseListener, issue, release);
      }
    }
  }

  /**
   * Every release callback registered for the issue is asked to open the reader, not just the
   * first.
   */
  @Override
  public void openPdfReader(IssueReleaseListener releaseListener, KCIssue issue, KCIssueRelease release) {
    for (AppListener listener : of(issue)) {
      if (listener instanceof IssueReleaseListener.Callback) {
        ((IssueReleaseListener.Callback) listener).openPdfReader(releaseListener, issue, release);
      }
    }
  }
}
