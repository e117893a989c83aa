/*
 * Callback for a tap on one title in the search results.
 */
package com.evdarix.mlks.core.ui.search;

import com.evdarix.lib.mlkc.model.KCTitle;

public interface TitleClickListener {
  public void onTitleClick(KCTitle title);
}
