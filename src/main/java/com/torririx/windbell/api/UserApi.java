package com.torririx.windbell.api;

/**
 * 用户相关接口
 */
public interface UserApi {
}
