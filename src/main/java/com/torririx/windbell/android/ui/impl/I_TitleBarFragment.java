/*
 * Title bar fragment contract plus access to the host's Intent, which may be null.
 */
package com.torririx.windbell.android.ui.impl;

import android.content.Intent;

/**
 * 有标题栏Fragment应该实现的基础功能接口集合
 */
public interface I_TitleBarFragment extends I_TitleBarable, I_Fragmentable, I_BundleDataable {
    public Intent getIntent();
}
