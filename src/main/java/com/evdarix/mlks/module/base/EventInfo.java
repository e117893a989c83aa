/*
 * newInstance stores the URL and the title in the arguments bundle. onViewCreated loads the URL
 * once the view exists, and getTitle reads the title back, giving null when no arguments are set.
 */
package com.evdarix.mlks.module.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * A web page shown in the app (an event's page, or the sign-in page), loaded from its URL under a
 * toolbar title.
 */
public class EventInfo extends WebFragment {

  private static final String URL_KEY = "URL";
  private static final String TITLE_KEY = "TITLE";

  public static EventInfo newInstance(String url, String title) {
    EventInfo fragment = new EventInfo();
    Bundle args = new Bundle();
    args.putString(URL_KEY, url);
    args.putString(TITLE_KEY, title);
    fragment.setArguments(args);
    return fragment;
  }

  public void setToolbarTitle(String title) {
    // Writes into the existing arguments, so the instance must come from newInstance. getTitle
    // then returns the new title.
    getArguments().putString(TITLE_KEY, title);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    loadUrl(getArguments().getString(URL_KEY));
  }

  @Override
  public String getTitle(Context context) {
    return getArguments() != null ? getArguments().getString(TITLE_KEY) : null;
  }
}
