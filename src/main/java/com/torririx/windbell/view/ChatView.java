/*
 * View contract with a single callback that asks the view to redraw its content.
 */
package com.torririx.windbell.view;

public interface ChatView {
    void reFreshView();

}
