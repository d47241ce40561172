/*
 * Extends FoodBaseRequest with getRequest, which passes a null first argument and the URL to the
 * inherited getConnRequest and returns its stream.
 */
package com.lanbelia.network;

import com.bririvio.personal.network.FoodBaseRequest;

import java.io.IOException;
import java.io.InputStream;

/**
 * 影讯的网络请求：表单POST与FoodBaseRequest相同，另有取图片等资源的GET
 */
public class BaseRequest extends FoodBaseRequest {

	public InputStream getRequest(String url) throws IOException {
		return getConnRequest((String) null, url);
	}
}
