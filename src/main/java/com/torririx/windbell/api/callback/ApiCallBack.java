package com.torririx.windbell.api.callback;

import com.torririx.windbell.api.response.ApiResponse;

/**
 * ApiCallBack接口
 */
public interface ApiCallBack<T>{
	/** 失败回调 */
	public void onFailure(String message);
	/** 成功回调 */
	public void onSuccess(ApiResponse<T> response);
}
