/*
 * Declares a menu-click handler; TitleBarFragment leaves it empty.
 */
package com.torririx.windbell.android.ui.impl;

public interface I_Menuable {

    void onMenuClick();

}
