/*
 * Presenter contract for a chat screen. It declares one method for each user click and a start/end
 * pair for a listener session, on top of the lifecycle pair inherited from Presenter.
 */
package com.torririx.windbell.presenter;

public interface ChatPresenter extends Presenter {
    void clickInputEditText();

    void clickShowMorePage();

    void clickShowEmotionPage();

    void clickSendTextMessage();

    void clickSelectPic();

    void clickShowDetail();

    void clickShowVoiceButton();

    void clickShowInputEditText();

    void clickStartChat();

    void clickEndChat();

    void startListenerSession();

    void endListenerSession();

}
