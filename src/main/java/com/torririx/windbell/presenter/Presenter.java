/*
 * Base presenter interface with two lifecycle callbacks, extended by ChatPresenter.
 */
package com.torririx.windbell.presenter;

public interface Presenter {
    void onCreate();

    void onDestory();
}
