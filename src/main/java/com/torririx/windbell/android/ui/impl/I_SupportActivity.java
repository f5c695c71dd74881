/*
 * Adds fragment replacement into a given container id to navigation, toast and refresh.
 */
package com.torririx.windbell.android.ui.impl;

import android.support.v4.app.Fragment;

public interface I_SupportActivity extends I_Skipable, I_Toastable, I_Refreshable {
    void changeFragment(int containerId, Fragment targetFragment);
}
