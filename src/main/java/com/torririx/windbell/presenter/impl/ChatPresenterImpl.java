/*
 * Implements ChatPresenter with every method body empty. Calling any of its methods, including
 * onCreate and onDestory, changes no state and touches no view.
 */
package com.torririx.windbell.presenter.impl;

import com.torririx.windbell.presenter.ChatPresenter;

/**
 * Declares no fields and keeps no view reference, so nothing is shared between calls.
 */
public class ChatPresenterImpl implements ChatPresenter {

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void clickInputEditText() {

    }

    @Override
    public void clickShowMorePage() {

    }

    @Override
    public void clickShowEmotionPage() {

    }

    @Override
    public void clickSendTextMessage() {

    }

    @Override
    public void clickSelectPic() {

    }

    @Override
    public void clickShowDetail() {

    }

    @Override
    public void clickShowVoiceButton() {

    }

    @Override
    public void clickShowInputEditText() {

    }

    @Override
    public void clickStartChat() {

    }

    @Override
    public void clickEndChat() {

    }

    @Override
    public void startListenerSession() {

    }

    @Override
    public void endListenerSession() {

    }
}
