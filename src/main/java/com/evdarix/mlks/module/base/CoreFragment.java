package com.evdarix.mlks.module.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.a.j;

import com.e.a.b.a.b_2;
import com.evdarix.mlks.core.BaseKioskActivity;

/**
 * Keeps the host only when it is a BaseKioskActivity. Otherwise activity stays null, and
 * subclasses must check it before use.
 */
public abstract class CoreFragment extends b_2 implements ModuleCallbacks {

  protected BaseKioskActivity activity;

  public CoreFragment() {
    super();
  }

  @Override
  public void a(final Bundle savedInstanceState) {
    super.a(savedInstanceState);

    final j activity = this.n();
    if (activity instanceof BaseKioskActivity) {
      this.activity = (BaseKioskActivity) activity;
    }
  }

  @Override
  public String getTitle(final Context context) {
    return null;
  }
}
