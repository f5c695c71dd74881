/*
 * Declares showing a message string to the user as a toast.
 */
package com.torririx.windbell.android.ui.impl;

public interface I_Toastable {
    void showToast(String message);
}
