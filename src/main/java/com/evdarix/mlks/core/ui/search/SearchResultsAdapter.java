/*
 * RecyclerView adapter over a Realm title collection that shows each title's name. A tap is
 * reported to an optional click listener and published as a SEARCH_TITLE_ON_CLICK_TITLE event
 * carrying the title mid under "titleMid".
 */
package com.evdarix.mlks.core.ui.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.core.event.AppEvent;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.HashMap;
import java.util.Map;

public class SearchResultsAdapter extends RealmRecyclerViewAdapter<KCTitle, RecyclerView.ViewHolder> {
  private TitleClickListener clickListener;
  private io.reactivex.subjects.Subject<AppEvent> eventSubject;

  public SearchResultsAdapter(
      OrderedRealmCollection<KCTitle> data,
      boolean autoUpdate) {
    super(data, autoUpdate);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(AppResources.LayoutRes.item_search_title, parent, false);
    return new TitleViewHolder(view);
  }

  public void setClickListener(TitleClickListener clickListener) {
    this.clickListener = clickListener;
  }

  /**
   * The cast holds because onCreateViewHolder only ever creates TitleViewHolder instances.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final KCTitle title = getItem(position);

    TitleViewHolder titleHolder = (TitleViewHolder) holder;
    titleHolder.titleText.setText(title.getName());
    // Each bind replaces the click listener, so a recycled row always reports the title it
    // currently shows.
    titleHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The listener and the event subject are both optional and checked at click time, so they
        // may be set after binding.
        if (clickListener != null) {
          clickListener.onTitleClick(title);
        }

        if (eventSubject != null) {
          Map<String, Object> payload = new HashMap<>(1);
          payload.put("titleMid", title.getMid());
          eventSubject.onNext(new AppEvent(AppEvent.AppEventType.SEARCH_TITLE_ON_CLICK_TITLE, payload));
        }
      }
    });
  }

  public static class TitleViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;

    public TitleViewHolder(View view) {
      super(view);
      titleText = view.findViewById(AppResources.IdRes.text);
    }
  }

  public void setEventSubject(io.reactivex.subjects.Subject<AppEvent> eventSubject) {
    this.eventSubject = eventSubject;
  }
}
