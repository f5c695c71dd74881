// Stands in for the kesar swipemenu SwipeMenu: the items of one row's menu.
package com.kesar.swipemenu;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }
}
