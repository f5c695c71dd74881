package com.torririx.windbell.api;

import com.torririx.windbell.api.response.ApiResponse;
import com.torririx.windbell.model.domain.Announcement;
import com.torririx.windbell.model.domain.CircleNotice;
import com.torririx.windbell.model.domain.FeedBackNotice;
import com.torririx.windbell.model.domain.ListenerApplyNotice;
import com.torririx.windbell.model.domain.Notice;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * 消息提醒相关接口
 */
public interface NoticeApi {


    /**
     * 接收最新通知消息
     */
   @GET("/WindBell/api/notices/{user_id}")
    Call<ApiResponse<Notice>> receiveNotice(@Path("user_id") String userId);

    /**
     * 接收系统消息表（系统消息类型消息）
     */
    @GET("/WindBell/api/notices/announcements/{user_id}")
    Call<ApiResponse<Announcement>> getAnnouncementNotice(@Path("user_id") String userId,
                                                          @Query("pageNo") int pageNo,
                                                          @Query("pageSize") int pageSize);

    /**
     * 接收倾听者申请通知消息
     */
    @GET("/WindBell/api/notices/listener_apply/{user_id}")
    Call<ApiResponse<ListenerApplyNotice>> getListenerApplyNotice(@Path("user_id") String userId);

    /**
     * 接收圈子通知消息
     */
    @GET("/WindBell/api/notices/circle/{user_id}")
    Call<ApiResponse<CircleNotice>> getCircleNotice(@Path("user_id") String userId);

    /**
     * 接收反馈通知消息
     */
    @GET("/WindBell/api/notices/feedback/{user_id}")
    Call<ApiResponse<FeedBackNotice>> getFeedBackNotice(@Path("user_id") String userId);
}
