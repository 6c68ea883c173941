package com.norribex.meterboxprobes.menulistview;

/**
 * Fills the SwipeMenu of each row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
