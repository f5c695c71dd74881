/*
 * Groups refresh, toast, navigation and menu-click contracts for fragments.
 */
package com.torririx.windbell.android.ui.impl;

public interface I_CommonFragment extends I_Refreshable,I_Toastable,I_Skipable,I_Menuable {
}
