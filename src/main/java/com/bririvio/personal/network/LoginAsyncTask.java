/*
 * Holds only a callback interface with the single method onLoginSuccess.
 */
package com.bririvio.personal.network;

/**
 * 登录完成的回调（登录请求本身在BaseCenterActivity中）
 */
public class LoginAsyncTask {

	public interface OnLoginFinishListener {
		void onLoginSuccess();
	}
}
