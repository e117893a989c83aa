/*
 * Static actions the screens run on the kiosk session of a BaseKioskActivity. handleIssueAction
 * chooses what an issue tap means from the statuses of the issue and its default release;
 * openIssue and handleIssueAction hand off to each other depending on whether the issue is
 * installed and available. purchase registers a listener before starting the purchase. deleteIssue
 * clears the files and library record, resets the Realm state in one transaction, and then
 * notifies the session.
 */
package com.evdarix.mlks.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.library.Issue;
import com.evdarix.lib.mlkc.library.IssueLibrary;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCTerm;
import com.evdarix.lib.mlkc.network.auth.B2CAuthSession;
import com.evdarix.lib.mlkc.network.auth.GoogleAuthSession;
import com.evdarix.lib.mlkc.session.operations.IssueDownloadRequest;
import com.evdarix.lib.mlkc.session.operations.Purchase;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.helpers.CacheCleaner;
import com.evdarix.lib.mlkc.utilities.helpers.IntentHelper;
import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.ui.articles.ArticleWebView;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.catalog.PurchasableTerms;
import com.evdarix.mlks.core.event.AppEvent;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * What the screens do with the member's account and issues: sign in and out, contact, open,
 * download, buy and delete an issue.
 */
public final class AccountUtils {

  private static final String TAG = AccountUtils.class.getSimpleName();

  private AccountUtils() {
  }

  public static void login(BaseKioskActivity activity, String login, String password) {
    new GoogleAuthSession(activity.getKioskSession()).login(login, password);
  }

  public static void logout(BaseKioskActivity activity) {
    new B2CAuthSession(activity.getKioskSession()).logout();
  }

  /**
   * Writes to the support address; with diagnostics, the mail holds the app's and the device's
   * details. The callback hears when the mail is ready.
   */
  public static void openContact(BaseKioskActivity activity, boolean withDiagnostics, IntentHelper.IntentCallback callback) {
    AppConfig config = activity.getConfig();
    // Without diagnostics, the mail body stays empty.
    String text = "";
    if (withDiagnostics) {
      // The body starts after a blank line and a "--" line, e.g. "Title 1.2 (34)", then "Android
      // <release> (API <level>), <maker> <model>", then the device id from the device manager on
      // the last line.
      text = "\n\n--\n" + config.getKioskTitle(activity) + " " + config.getVersionName() + " (" + config.getVersionCode() + ")\n"
          + "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "), " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
          + activity.getKcClient().getDeviceManager().getDeviceId(activity.getKioskSession());
    }
    Intent intent = IntentHelper.createMailIntent(config.getContactEmail(),
        activity.getString(AppResources.StringRes.ks_about_contact_button_text), text);
    // The callback receives the same intent object before the chooser starts, so whatever it
    // changes on the intent is included.
    if (callback != null) {
      callback.onIntentReady(intent);
    }
    // The chooser title reuses the contact button's text, as the subject does.
    activity.startActivity(Intent.createChooser(intent, activity.getString(AppResources.StringRes.ks_about_contact_button_text)));
  }

  /**
   * Opens an installed issue in the reader; any other issue goes through handleIssueAction.
   */
  public static void openIssue(BaseKioskActivity activity, KCIssue issue, IssueSource source) {
    final AppClient client = activity.getKioskSession();
    final KCIssueRelease release = KCIssue.getDefaultRelease(client, issue);
    IssueLibrary library = IssueLibrary.getInstance(activity);
    Issue entry = library != null ? library.findIssueByMid(issue.getMid()) : null;
    // The fallback is taken unless three things all hold: a default release exists, its status is
    // AVAILABLE, and the library has an entry for the issue's mid, whose directory the reader
    // opens.
    if (release == null || KCIssueRelease.getStatus(release) != KCIssueRelease.Status.AVAILABLE || entry == null) {
      handleIssueAction(activity, issue, source);
      return;
    }
    // The listener keeps only the objectId and queries Realm again when reading ends; if no issue
    // with that id exists by then, no status is sent.
    final String objectId = issue.getObjectId();
    PdfReader reader = new PdfReader(activity, entry.getIssueDirectory(activity), new ReaderConfiguration(activity.getConfig(), issue));
    reader.setReaderListener(new PdfReader.Listener() {
      @Override
      public void onFinishReading(PdfReader reader) {
        KCIssue read = NetworkUtils.getRealm().where(KCIssue.class).equalTo("objectId", objectId).findFirst();
        if (read != null) {
          client.notifyIssueStatus(read);
        }
      }
    });
    // The present-reader event carries the release under the key "release" and is emitted before
    // the reader activity starts.
    activity.getEventSubject().onNext(new AppEvent(AppEvent.AppEventType.CORE_PRESENT_READER,
        Collections.<String, Object>singletonMap("release", release)));
    reader.startReaderActivity(activity);
  }

  /**
   * Does what an issue's action means by its status: read it once installed, download it once
   * owned, buy it (with its own product, else its cheapest term) while it is for sale.
   */
  public static void handleIssueAction(BaseKioskActivity activity, KCIssue issue, IssueSource source) {
    AppClient client = activity.getKioskSession();
    KCIssueRelease release = KCIssue.getDefaultRelease(client, issue);
    // For OWNED the checks run in order: available opens; paused with a known request resumes;
    // downloading with a known request pauses; anything else enqueues a fresh download. A tap
    // therefore toggles a running download between pause and resume.
    switch (KCIssue.getStatus(issue)) {
      case OWNED:
        if (release != null && KCIssueRelease.getStatus(release) == KCIssueRelease.Status.AVAILABLE) {
          openIssue(activity, issue, source);
        } else if (release != null && KCIssueRelease.getStatus(release) == KCIssueRelease.Status.PAUSED
            && client.findRequest(issue.getObjectId()) != null) {
          client.findRequest(issue.getObjectId()).getDownload().resume();
        } else if (release != null && KCIssueRelease.getStatus(release) == KCIssueRelease.Status.DOWNLOADING
            && client.findRequest(issue.getObjectId()) != null) {
          client.findRequest(issue.getObjectId()).getDownload().pause();
        } else {
          IssueDownloadRequest request = new IssueDownloadRequest(client);
          request.setObjectId(issue.getObjectId());
          request.setSource(source);
          // The start-download event is sent only when there is a release to put in it; the
          // request is enqueued either way.
          if (release != null) {
            activity.getEventSubject().onNext(new AppEvent(AppEvent.AppEventType.CORE_START_DOWNLOAD,
                Collections.<String, Object>singletonMap("release", release)));
          }
          client.enqueue(request);
        }
        break;
      case PURCHASABLE:
        // An issue whose product id resolves to a product is bought directly. Otherwise the first
        // term returned by getPurchasableTerms is bought, and with no terms nothing happens.
        if (issue.getProductIdentifier() != null && KCIssue.getProduct(issue) != null) {
          purchase(activity, issue, null, source);
        } else {
          List<KCTerm> terms = PurchasableTerms.getPurchasableTerms(issue);
          if (!terms.isEmpty()) {
            purchase(activity, issue, terms.get(0), source);
          }
        }
        break;
      // Every other status only logs, which includes an owned issue whose tap was already handled
      // above.
      default:
        Logger.debug(TAG, "No action for issue " + issue.getMid() + " in status " + KCIssue.getStatus(issue));
        break;
    }
  }

  /**
   * Buys an issue, on its own (term null) or through a term; a finished purchase is announced on
   * the activity's event subject.
   */
  public static void purchase(final BaseKioskActivity activity, final KCIssue issue, final KCTerm term, IssueSource source) {
    final AppClient client = activity.getKioskSession();
    // The listener is added before the purchase starts, so it is in place when the session reports
    // back.
    client.addListener(new Purchase.Listener() {
      @Override
      public void onPurchaseStarted(Purchase purchase, IssueSource source) {
      }

      @Override
      public void onPurchaseResult(Purchase purchase, int resultCode, IssueSource source) {
        // onPurchaseResult removes this listener, so each call to purchase handles one result.
        client.removeListener(this);
        // A popup appears only when the result code is nonzero and an error is attached; a result
        // code of 0 shows nothing.
        if (resultCode != 0 && purchase.getError() != null) {
          activity.showPopup(AppResources.StringRes.ks_core_popup_error_title, purchase.getError().message);
        }
      }

      @Override
      public void onPurchaseFinished(Purchase purchase, int resultCode, IssueSource source) {
        // The finish event carries the term under "term" when one was given, otherwise the issue
        // under "issue".
        activity.getEventSubject().onNext(term != null
            ? new AppEvent(AppEvent.AppEventType.CORE_FINISH_PURCHASE_TERM, Collections.<String, Object>singletonMap("term", term))
            : new AppEvent(AppEvent.AppEventType.CORE_FINISH_PURCHASE_ISSUE, Collections.<String, Object>singletonMap("issue", issue)));
      }
    });
    // The product id comes from the term when one is given, otherwise from the issue itself.
    new Purchase(client, issue.getObjectId(), term != null ? term.getProductIdentifier() : issue.getProductIdentifier(), source).start();
  }

  /**
   * Deletes an installed issue: its files, its record in the library and its installed state.
   */
  public static void deleteIssue(AppClient client, KCIssue issue) {
    // A null issue returns at once, so nothing is deleted or notified.
    if (issue == null) {
      return;
    }
    Context context = client.getContext();
    IssueLibrary library = IssueLibrary.getInstance(context);
    Issue entry = library != null ? library.findIssueByMid(issue.getMid()) : null;
    // IssueLibrary.delete comes after deleteFile inside the try, so a failed file delete is logged
    // and the library record is kept. The Realm reset below still runs in that case.
    try {
      if (entry != null) {
        CacheCleaner.deleteFile(client, new File(entry.getIssueDirectory(context)));
        IssueLibrary.delete(context, issue.getMid());
      }
    } catch (IOException e) {
      Logger.error(TAG, "Could not delete issue " + issue.getMid(), e);
    }
    // Within one transaction the issue leaves the library and every release whose parentIssue has
    // this objectId returns to DOWNLOADABLE.
    Realm realm = NetworkUtils.getRealm();
    realm.beginTransaction();
    issue.setInLibrary(false);
    for (KCIssueRelease release : realm.where(KCIssueRelease.class).equalTo("parentIssue.objectId", issue.getObjectId()).findAll()) {
      KCIssueRelease.setStatus(release, KCIssueRelease.Status.DOWNLOADABLE);
    }
    realm.commitTransaction();
    // Notification follows the commit, so listeners see the committed state.
    client.notifyIssueStatus(issue);
  }

  /**
   * The reader's options for an issue, from the app's configuration: its article view and the
   * sharing of articles.
   */
  static class ReaderConfiguration extends PdfReader.Configuration {
    /**
     * Both fields are transient, so Java serialization and, by default, Gson skip them; a copy
     * restored that way would have them set to null.
     */
    private final transient AppConfig config;
    private final transient KCIssue issue;

    ReaderConfiguration(AppConfig config, KCIssue issue) {
      this.config = config;
      this.issue = issue;
    }

    @Override
    public ArticleWebView createArticleWebView(Context context, String contentPath) {
      // The article view is built by the app's configuration for the given content path.
      return config.createArticleView(context, contentPath);
    }

    @Override
    public boolean isArticlesSharingEnabled() {
      // Sharing is always on for issues opened through this class.
      return true;
    }

    @Override
    public void shareArticleContent(PdfReader.Article article, Activity context) {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_SUBJECT, config.getArticleTitle(issue, article));
      // The shared text is the subtitle, a blank line, then the share message, e.g. "A
      // subtitle\n\nShared from the app".
      intent.putExtra(Intent.EXTRA_TEXT, config.getArticleSubtitle(issue, article) + "\n\n" + config.getShareMessage(context));
      // The chooser's title is the article's title, the same one used as the subject.
      context.startActivity(Intent.createChooser(intent, config.getArticleTitle(issue, article)));
    }
  }
}
