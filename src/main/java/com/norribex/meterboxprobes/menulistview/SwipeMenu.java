package com.norribex.meterboxprobes.menulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a row of SwipeMenuListView reveals when it is swiped to the left, left to right.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
