/*
 * Base for Rx-lifecycle fragments hosted in the kiosk activity: onCreate caches the host when it
 * is a BaseKioskActivity, and subclasses read that cached field from then on.
 */
package com.evdarix.mlks.module.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.trello.rxlifecycle2.components.support.RxFragment;
import com.evdarix.mlks.core.BaseKioskActivity;

public abstract class CoreFragment extends RxFragment implements ModuleCallbacks {

  /**
   * Null before onCreate and whenever the host is some other activity type.
   */
  protected BaseKioskActivity activity;

  public CoreFragment() {
    super();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final FragmentActivity activity = this.getActivity();
    if (activity instanceof BaseKioskActivity) {
      this.activity = (BaseKioskActivity) activity;
    }
  }

  @Override
  public String getTitle(final Context context) {
    return null;
  }
}
