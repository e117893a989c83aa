/*
 * A fragment that runs either embedded or as a dialog and builds its view as a vertical layout
 * holding a subclass's content view, topped by a tinted toolbar only in dialog mode. onCreate
 * caches the kiosk host activity, onCreateDialog switches dialog mode on, and onCreateView then
 * reads both to decide what to build. Dismiss calls are ignored while embedded.
 */
package com.evdarix.mlks.module.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;

public abstract class ToolbarFragment extends DialogFragment implements ModuleCallbacks {

  /**
   * Set in onCreate only when the host is a BaseKioskActivity; while it is null onCreateView
   * builds nothing.
   */
  protected BaseKioskActivity coreActivity;

  private boolean dialogMode = false;

  public ToolbarFragment() {
    super();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final FragmentActivity activity = this.getActivity();
    if (activity instanceof BaseKioskActivity) {
      this.coreActivity = (BaseKioskActivity) activity;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // dialogMode is set only here, so the toolbar appears only if onCreateDialog ran before the view is
    // built.
    this.dialogMode = true;
    // style 1: dialog without title
    this.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    return super.onCreateDialog(savedInstanceState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    final Context context = this.getContext();

    LinearLayout containerLayout = null;

    // Without a context or kiosk host the method returns a null view and createContentView is
    // never called.
    if ((context != null) && (this.coreActivity != null)) {

      containerLayout = new LinearLayout(context);
      containerLayout.setOrientation(LinearLayout.VERTICAL);
      containerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      if (this.dialogMode) {

        final AppConfig appConfig = this.coreActivity.getConfig();

        final Toolbar toolbar = new Toolbar(context);
        // Toolbar colors come from the host's config; the title stays empty unless a subclass
        // overrides getTitle.
        toolbar.setBackgroundColor(appConfig.getDefaultTintColor(this.coreActivity.getApplicationContext()));
        toolbar.setTitleTextColor(appConfig.getFontColor());
        toolbar.setTitle(this.getTitle(this.coreActivity));

        containerLayout.addView(toolbar);
      }

      // Added after the toolbar, so the content sits below it in the vertical layout.
      containerLayout.addView(this.createContentView(inflater, containerLayout, savedInstanceState));
    }

    return containerLayout;
  }

  public boolean isDialogMode() {
    return this.dialogMode;
  }

  @Override
  public void dismiss() {
    // Embedded fragments ignore dismiss, so callers cannot remove them through it.
    if (this.dialogMode) {
      super.dismiss();
    }
  }

  /**
   * Same rule as dismiss(): forwarded only in dialog mode.
   */
  @Override
  public void dismissAllowingStateLoss() {
    if (this.dialogMode) {
      super.dismissAllowingStateLoss();
    }
  }

  @Override
  public String getTitle(final Context context) {
    // Null leaves the toolbar untitled; subclasses override this to supply text.
    return null;
  }

  protected abstract View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState);
}
