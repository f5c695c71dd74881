/*
 * Declares a single refresh hook taking no arguments, returning nothing.
 */
package com.torririx.windbell.android.ui.impl;

public interface I_Refreshable {
    void reFresh();
}
