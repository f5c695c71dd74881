/*
 * Wraps the notice endpoints of a Retrofit interface so callers get results through ApiCallBack
 * instead of handling Call objects. The constructor fetches the NoticeApi proxy once from
 * RetrofitHelper. Each method then builds a Call for one notice kind from the user id, plus paging
 * for announcements, and enqueues it. The request runs asynchronously, and its outcome reaches the
 * caller's ApiCallBack through a RetrofitCallBack wrapper. No method returns data directly.
 */
package com.torririx.windbell.api.service;

import com.torririx.windbell.api.NoticeApi;
import com.torririx.windbell.api.callback.ApiCallBack;
import com.torririx.windbell.api.callback.RetrofitCallBack;
import com.torririx.windbell.api.response.ApiResponse;
import com.torririx.windbell.helper.RetrofitHelper;
import com.torririx.windbell.model.domain.Announcement;
import com.torririx.windbell.model.domain.CircleNotice;
import com.torririx.windbell.model.domain.FeedBackNotice;
import com.torririx.windbell.model.domain.ListenerApplyNotice;
import com.torririx.windbell.model.domain.Notice;

import org.androidannotations.annotations.EBean;

import retrofit.Call;

/**
 * The AndroidAnnotations singleton scope gives every injection point the same instance, so the
 * proxy is built only once.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NoticeAPiService {
    /**
     * Assigned once in the constructor and only read afterwards.
     */
    private NoticeApi mNoticeApi;//通知Api

    public NoticeAPiService() {
        mNoticeApi = RetrofitHelper.getInstance().getApiService(NoticeApi.class);
    }

    public void receiveNotice(String user_id, ApiCallBack<Notice> apiCallBack) {
        Call<ApiResponse<Notice>> returnCall = mNoticeApi.receiveNotice(user_id);
        // enqueue returns at once; the response or failure is passed later to apiCallBack by the
        // RetrofitCallBack adapter.
        returnCall.enqueue(new RetrofitCallBack<ApiResponse<Notice>>(apiCallBack));
    }

    /**
     * pageNo and itemCount go to the endpoint unchanged; no range check is made here.
     */
    public void getAnnouncementNotice(String user_id, int pageNo, int itemCount, ApiCallBack<Announcement> apiCallBack) {
        Call<ApiResponse<Announcement>> returnCall = mNoticeApi.getAnnouncementNotice(user_id, pageNo, itemCount);
        returnCall.enqueue(new RetrofitCallBack<ApiResponse<Announcement>>(apiCallBack));
    }

    public void getListenerApplyNotice(String user_id, ApiCallBack<ListenerApplyNotice> apiCallBack) {
        Call<ApiResponse<ListenerApplyNotice>> returnCall = mNoticeApi.getListenerApplyNotice(user_id);
        returnCall.enqueue(new RetrofitCallBack<ApiResponse<ListenerApplyNotice>>(apiCallBack));
    }

    public void getFeedBackNotice(String user_id, ApiCallBack<FeedBackNotice> apiCallBack) {
        Call<ApiResponse<FeedBackNotice>> returnCall = mNoticeApi.getFeedBackNotice(user_id);
        returnCall.enqueue(new RetrofitCallBack<ApiResponse<FeedBackNotice>>(apiCallBack));
    }

    public void getCircleNotice(String user_id, ApiCallBack<CircleNotice> apiCallBack) {
        Call<ApiResponse<CircleNotice>> returnCall = mNoticeApi.getCircleNotice(user_id);
        returnCall.enqueue(new RetrofitCallBack<ApiResponse<CircleNotice>>(apiCallBack));
    }
}
