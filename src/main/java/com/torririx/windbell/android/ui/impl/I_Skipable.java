/*
 * Declares overloads for starting activities from an Intent or a Class, optionally with an
 * animation type or a request code, plus an animated finish.
 */
package com.torririx.windbell.android.ui.impl;

import android.content.Intent;

/**
 * 实现界面跳转接口:
 */
public interface I_Skipable {

    void startActivityWithAnim(Intent intent);

    void startActivity(Class<?> cls);

    void startActivityWithAnim(Intent intent, int animType);

    void startActivityForResult(Class<?> cls, int requestCode);

    void startActivityWithAnim(Class<?> cls);

    void startActivityWithAnim(Class<?> cls, int requestCode);

    void finishWithAnim();
}
