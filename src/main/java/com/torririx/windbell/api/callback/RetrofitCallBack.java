/*
 * Adapts a Retrofit callback to an ApiCallBack, reducing every outcome to either onSuccess with
 * the body cast to ApiResponse or onFailure with a message string.
 */
package com.torririx.windbell.api.callback;

import com.torririx.windbell.api.response.ApiResponse;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 将Retrofit回调结果转交给ApiCallBack
 */
public class RetrofitCallBack<T> implements Callback<T> {

    /**
     * With a null callback, both outcomes are silently dropped.
     */
    private ApiCallBack apiCallBack;

    public RetrofitCallBack(ApiCallBack apiCallBack) {
        this.apiCallBack = apiCallBack;
    }

    @Override
    public void onFailure(Throwable throwable) {
        // A null throwable reports an empty message rather than failing.
        doFailure(throwable != null ? throwable.getMessage() : "");
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onResponse(Response<T> response, Retrofit retrofit) {
        // A failed HTTP status and a successful call with a null body both end in onFailure with
        // the body as text, which is "null" when absent.
        if (!response.isSuccess()) {
            doFailure("" + response.body());
        } else {
            T apiResponse= response.body();
            if(apiResponse ==null){
                doFailure("" + response.body());
            }else{
                // The cast assumes the declared type T is an ApiResponse.
                doSuccess((ApiResponse)apiResponse);
            }
        }
    }

    private void doSuccess(ApiResponse apiResponse) {
        if (apiCallBack != null)
            apiCallBack.onSuccess(apiResponse);
    }

    private void doFailure(String msg) {
        if (apiCallBack != null) {
            apiCallBack.onFailure(msg);
        }
    }
}
