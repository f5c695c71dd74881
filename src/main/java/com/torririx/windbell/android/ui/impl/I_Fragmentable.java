/*
 * Replaces the shown content with the given Fragment instance.
 */
package com.torririx.windbell.android.ui.impl;

import android.support.v4.app.Fragment;

public interface I_Fragmentable {
	void changeFragment(Fragment fragment);
}
