package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl (AndroidSwipeLayout, not
 * served): remembers the rows' swipe layouts and the one open position, so that opening a row
 * closes the others and a recycled row shows its own state.
 */
public class SwipeItemRecyclerMangerImpl {
    private final RecyclerSwipeAdapter<?> adapter;
    private final Map<SwipeLayout, Integer> shownLayouts = new HashMap<>();
    private int openPosition = -1;

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void bindView(View view, int position) {
        SwipeLayout layout = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (layout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        shownLayouts.put(layout, position);
        layout.setOnOpenListener(opened -> {
            Integer openedPosition = shownLayouts.get(opened);
            openPosition = openedPosition == null ? -1 : openedPosition;
            for (SwipeLayout other : shownLayouts.keySet()) {
                if (other != opened && other.isOpen()) {
                    other.close(true);
                }
            }
        });
        if (position == openPosition) {
            if (!layout.isOpen()) {
                layout.open(false);
            }
        } else if (layout.isOpen()) {
            layout.close(false);
        }
    }

    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    public void closeAllItems() {
        openPosition = -1;
        for (SwipeLayout layout : shownLayouts.keySet()) {
            layout.close(true);
        }
    }
}
