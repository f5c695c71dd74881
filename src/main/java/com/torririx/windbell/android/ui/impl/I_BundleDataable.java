/*
 * Supplies a Bundle of data, read by fragments from their host.
 */
package com.torririx.windbell.android.ui.impl;

import android.os.Bundle;

public interface I_BundleDataable {
	
    Bundle getBundleData();
}
