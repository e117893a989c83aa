/*
 * Wraps a list item and shares an IssueSelection with the other items of its list. Each wrapper
 * learns its adapter position through setItemPosition, toggles that position in the selection and,
 * after drawing its child, covers itself with a faint fill and a frame in the main tint colour
 * when its position is selected.
 */
package com.evdarix.mlks.core.ui.selectable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.selection.IssueSelection;

/**
 * Wraps an item of a list that can be selected: a selected item is drawn with a tinted veil and a
 * frame in the configuration's main colour.
 */
public class SelectableItemView<T extends View> extends FrameLayout {

    private final T contentView;
    private final IssueSelection selection;
    private final Paint paint = new Paint();
    /**
     * -1 means no position yet: toggleSelection ignores it, and the selection never holds -1, so
     * the item then never draws as selected.
     */
    private int itemPosition = -1;

    public SelectableItemView(BaseKioskActivity activity, T contentView, IssueSelection selection) {
        super(activity);
        this.contentView = contentView;
        this.selection = selection;
        paint.setColor(activity.getConfig().getMainTintColor(activity));
        // A 4 dp frame, converted to pixels.
        paint.setStrokeWidth(4 * activity.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        // The content keeps its own layout height when it has one, with the full width.
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, contentView.getLayoutParams() != null
                ? contentView.getLayoutParams().height : LayoutParams.WRAP_CONTENT));
    }

    public T getContentView() {
        return contentView;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
        invalidate();
    }

    public boolean isSelectionMode() {
        return selection != null && selection.isSelectionMode();
    }

    public void toggleSelection() {
        if (selection != null && itemPosition >= 0) {
            selection.toggle(itemPosition);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The child is drawn first, so the veil and frame lie over it.
        super.dispatchDraw(canvas);
        if (selection != null && selection.isSelected(itemPosition)) {
            paint.setStyle(Paint.Style.FILL);
            // setAlpha changes only the alpha of the tint, so the veil is the tint at 60 of 255,
            // about a quarter opacity.
            paint.setAlpha(60);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setStyle(Paint.Style.STROKE);
            // Opaque again for the frame; a stroke is centred on the edge, so only its inner half
            // shows.
            paint.setAlpha(255);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
