// Stands in for the kesar swipemenu SwipeMenuCreator: fills a row's menu.
package com.kesar.swipemenu;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
