/*
 * Checked exception that wraps the underlying cause of a failed network request.
 */
package com.bririvio.personal.protocol;

/**
 * 网络请求失败（连接失败、超时或非200的应答）
 */
public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkException(Throwable cause) {
		super(cause);
	}
}
