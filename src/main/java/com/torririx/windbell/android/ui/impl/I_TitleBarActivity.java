package com.torririx.windbell.android.ui.impl;

/**
 * 有标题栏Activity应该实现的基础功能接口集合
 */
public interface I_TitleBarActivity extends I_TitleBarable, I_Fragmentable, I_BundleDataable {
    
}
