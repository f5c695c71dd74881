/*
 * Sets title text and handles back clicks, plus inherited menu clicks.
 */
package com.torririx.windbell.android.ui.impl;

/**
 * 有标题栏view应该实现的基础功能接口集合
 */
public interface I_TitleBarable extends I_Menuable {

    public void setTitle(String text);

    public void onBackClick();

}
