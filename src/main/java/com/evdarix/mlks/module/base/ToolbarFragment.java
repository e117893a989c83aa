package com.evdarix.mlks.module.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v4.a.j;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;

/**
 * Fragment that can also run as a dialog. In dialog mode a toolbar titled with getTitle() sits
 * above the subclass content.
 */
public abstract class ToolbarFragment extends h implements ModuleCallbacks {

  protected BaseKioskActivity coreActivity;

  private boolean dialogMode = false;

  public ToolbarFragment() {
    super();
  }

  @Override
  public void a(final Bundle savedInstanceState) {
    super.a(savedInstanceState);

    final j activity = this.n();
    if (activity instanceof BaseKioskActivity) {
      this.coreActivity = (BaseKioskActivity) activity;
    }
  }

  @Override
  public Dialog c(Bundle savedInstanceState) {
    // dialogMode is set only here, so the toolbar appears only if c(Bundle) ran before the view is
    // built.
    this.dialogMode = true;
    // style 1: dialog without title
    this.a(1, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    return super.c(savedInstanceState);
  }

  @Override
  public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    final Context context = this.m();

    LinearLayout containerLayout = null;

    // Returns null when there is no context or no BaseKioskActivity host. createContentView is
    // then not called.
    if ((context != null) && (this.coreActivity != null)) {

      containerLayout = new LinearLayout(context);
      containerLayout.setOrientation(LinearLayout.VERTICAL);
      containerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      if (this.dialogMode) {

        final AppConfig appConfig = this.coreActivity.getConfig();

        final Toolbar toolbar = new Toolbar(context);
        toolbar.setBackgroundColor(appConfig.getDefaultTintColor(this.coreActivity.getApplicationContext()));
        toolbar.setTitleTextColor(appConfig.getFontColor());
        toolbar.setTitle(this.getTitle(this.coreActivity));

        containerLayout.addView(toolbar);
      }

      containerLayout.addView(this.createContentView(inflater, containerLayout, savedInstanceState));
    }

    return containerLayout;
  }

  public boolean isDialogMode() {
    return this.dialogMode;
  }

  /**
   * Forwards to the superclass only in dialog mode; otherwise the call does nothing.
   */
  @Override
  public void b() {
    if (this.dialogMode) {
      super.b();
    }
  }

  /**
   * Same rule as b(): forwarded only in dialog mode.
   */
  @Override
  public void c() {
    if (this.dialogMode) {
      super.c();
    }
  }

  /**
   * null means no title, so the dialog toolbar shows none.
   */
  @Override
  public String getTitle(final Context context) {
    return null;
  }

  protected abstract View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState);
}
