/*
 * Callback contract for edits and submissions of the search text.
 */
package com.evdarix.mlks.core.ui.search;

interface SearchListener {
  public void onQueryChanged(String query);
  public void onQuerySubmitted(String query);
}
