/*
 * Shows three adapter rows of equal height with the current item in the middle, and rebuilds them
 * whenever the current item or the adapter's data changes. Drags, data changes and callers all
 * move the wheel through setCurrentItem, so clamping and the changing listeners are handled in one
 * place. A touch first goes to the rows, so a tap reaches a row's click listener. Once a drag
 * passes half a row, onInterceptTouchEvent takes the gesture, and onTouchEvent turns it into
 * whole-row steps inside one scrolling-started and one scrolling-finished call.
 */
package com.garvobex.onesdk.vse.wheel.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.garvobex.onesdk.vse.wheel.adatpers.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel that shows the current item with its neighbours. Dragging moves the current
 * item one row per item height; tapping a row reports it to the clicking listeners.
 */
public class WheelView extends LinearLayout {
    private static final int VISIBLE_ITEMS = 3;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private float lastTouchY;
    private boolean scrolling;

    /**
     * On new adapter data, setCurrentItem first clamps the index into the new range (10 items
     * shrinking to 4 moves item 7 to 3), and then the rows are rebuilt even when the index stayed
     * the same.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setCurrentItem(currentItem);
            buildItems();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        viewAdapter.registerDataSetObserver(dataObserver);
        buildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item, kept inside the adapter's range, and tells the changing listeners.
     */
    public void setCurrentItem(int index) {
        // With no adapter or an empty one, count - 1 is -1 and the clamp gives 0; with 5 items,
        // index 9 becomes 4 and -2 becomes 0.
        int count = viewAdapter != null ? viewAdapter.getItemsCount() : 0;
        int item = Math.max(0, Math.min(index, count - 1));
        if (item == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = item;
        buildItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, item);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private void buildItems() {
        removeAllViews();
        int count = viewAdapter.getItemsCount();
        // For current item 0 this walks -1, 0 and 1; slot -1 gets an empty item so the current row
        // stays in the middle.
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
            View item;
            if (i >= 0 && i < count) {
                item = viewAdapter.getItem(i, null, this);
                final int index = i;
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(WheelView.this, index);
                        }
                    }
                });
                // the current row is shown in full, its neighbours faded
                item.setAlpha(i == currentItem ? 1f : 0.4f);
            } else {
                item = viewAdapter.getEmptyItem(null, this);
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getY();
            return false;
        }
        // Only a move of more than half a row takes the gesture; with a 300 px wheel the rows are
        // 100 px, so 51 px is enough. Later events go to onTouchEvent, which starts from the
        // lastTouchY recorded here.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - lastTouchY) > getItemHeight() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The cast truncates toward zero, so only whole rows count: with 100 px rows,
                // moving up from y 250 to 130 gives 1.2, one step forward, and moving down from
                // 250 to 40 gives -2.
                int rows = (int) ((lastTouchY - event.getY()) / getItemHeight());
                if (rows != 0) {
                    if (!scrolling) {
                        scrolling = true;
                        for (OnWheelScrollListener listener : scrollingListeners) {
                            listener.onScrollingStarted(this);
                        }
                    }
                    // Only the distance that was used is taken off, so the rest (20 px in the
                    // upward example) carries into the next move and slow drags still add up.
                    lastTouchY -= rows * getItemHeight();
                    setCurrentItem(currentItem + rows);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int getItemHeight() {
        // The height is at least 1, so before layout gives the wheel a height the row count stays
        // finite instead of dividing by zero.
        return Math.max(1, getHeight() / VISIBLE_ITEMS);
    }
}
