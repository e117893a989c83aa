/*
 * Holds the selected list positions of a RecyclerView and whether the list is in selection mode.
 * Every change rebinds the whole list and then tells the single listener, so item views redraw
 * from isSelected and a screen can update, for example, a count.
 */
package com.evdarix.mlks.core.selection;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The items selected in a list, by position, while the list is in selection mode.
 */
public class IssueSelection {

    public interface SelectionListener {
        void onSelectionChanged(IssueSelection selection);
    }

    private final RecyclerView recyclerView;
    /**
     * A TreeSet keeps positions unique and ascending, so getSelectedPositions returns them in
     * order, e.g. toggles of 5, 1, 3 give 1, 3, 5.
     */
    private final TreeSet<Integer> positions = new TreeSet<>();
    private SelectionListener listener;
    private boolean selectionMode;

    public IssueSelection(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Switching mode does not clear the positions; callers call deselectAll for that.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        changed();
    }

    public boolean isSelected(int position) {
        return positions.contains(position);
    }

    public void toggle(int position) {
        // remove returns false when the position was absent, so one call both removes a selected
        // position and adds an unselected one.
        if (!positions.remove(position)) {
            positions.add(position);
        }
        changed();
    }

    public int getSelectionCount() {
        return positions.size();
    }

    public Iterable<Integer> getSelectedPositions() {
        // A copy, so callers can toggle or clear while iterating.
        return new ArrayList<>(positions);
    }

    public void selectAll() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // With no adapter nothing is added, but listeners are still notified.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            positions.add(i);
        }
        changed();
    }

    public void deselectAll() {
        positions.clear();
        changed();
    }

    /**
     * notifyDataSetChanged rebinds every item, so each item reads its new selected state; the
     * listener is called after it.
     */
    private void changed() {
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onSelectionChanged(this);
        }
    }
}
