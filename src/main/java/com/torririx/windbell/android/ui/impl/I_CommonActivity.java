package com.torririx.windbell.android.ui.impl;

/**
 * 标准Activity应该实现的基础功能接口集合
 */
public interface I_CommonActivity extends I_Toastable, I_Skipable {

}
