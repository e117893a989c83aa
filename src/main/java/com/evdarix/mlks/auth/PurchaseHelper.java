/*
 * Starts a store restore through the given BillingManager and reports the outcome to the user as a
 * long toast; no state is kept between calls.
 */
package com.evdarix.mlks.auth;

import android.content.Context;
import android.widget.Toast;

import com.evdarix.lib.mlkc.utilities.billing.BillingManager;
import com.evdarix.mlks.AppResources;

/**
 * Store actions started from the screens.
 */
public final class PurchaseHelper {

  private PurchaseHelper() {
  }

  /**
   * Restores the purchases of the store account and tells the user how it went: restored,
   * nothing to restore (2), a restore already running (3) or a failure.
   */
  public static void restorePurchases(final Context context, BillingManager purchaseManager) {
    purchaseManager.restorePurchases(new BillingManager.RestoreListener() {
      @Override
      public void onRestoreResult(int errCode) {
        // message is final and each branch assigns it exactly once. Code 0 counts as success, and
        // any code other than 0, 2 or 3 gets the failure text.
        final int message;
        switch (errCode) {
          case 0:
            message = AppResources.StringRes.ks_popup_restore_purchases_success;
            break;
          case 2:
            message = AppResources.StringRes.ks_popup_restore_purchases_no_purchases;
            break;
          case 3:
            message = AppResources.StringRes.ks_popup_restore_purchases_restore_already_running;
            break;
          default:
            message = AppResources.StringRes.ks_popup_restore_purchases_failure;
            break;
        }
        // Uses the context captured when the restore started, whenever the listener reports.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
      }
    });
  }
}
