package com.torririx.windbell.model.domain;

/**
 * Declaration order fixes ordinal() and compareTo, so reordering constants changes both.
 */
public enum UserRole {
	User, // 普通用户
	Listener, // 倾听者
	Listener_profession, // 认证倾听者
	Admin // 管理员
}
