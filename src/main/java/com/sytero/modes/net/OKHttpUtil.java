/*
 * Lazily created singleton around one OkHttpClient whose 15 s connect and 30 s read timeouts apply
 * to every request; GET, form POST and download all enqueue a call and return at once, leaving the
 * result to the caller's Callback.
 */
package com.sytero.modes.net;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.concurrent.TimeUnit;

/**
 * OkHttp异步请求；回调在OkHttp的工作线程
 */
public class OKHttpUtil {

	private static OKHttpUtil instance = null;
	private OkHttpClient client;

	private OKHttpUtil() {
		client = new OkHttpClient();
		client.setConnectTimeout(15, TimeUnit.SECONDS);
		client.setReadTimeout(30, TimeUnit.SECONDS);
	}

	/**
	 * synchronized so two threads making the first call still build only one client.
	 */
	public static synchronized OKHttpUtil getInstance() {
		if (instance == null) {
			instance = new OKHttpUtil();
		}
		return instance;
	}

	/**
	 * 异步GET
	 */
	public void asyncGetRequest(String url, Callback callback) {
		Request request = new Request.Builder().url(url).build();
		client.newCall(request).enqueue(callback);
	}

	/**
	 * 异步POST表单
	 */
	public void asyncPostRequest(String url, Callback callback, Param... params) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		if (params != null) {
			for (Param param : params) {
				// A null value is sent as an empty field, so the builder is not handed null.
				builder.add(param.key, param.value == null ? "" : param.value);
			}
		}
		Request request = new Request.Builder().url(url).post(builder.build()).build();
		client.newCall(request).enqueue(callback);
	}

	/**
	 * 下载文件：response.body().byteStream()读取内容
	 */
	public void downLoad(String url, Callback callback) {
		// Identical to a GET; the body must be streamed inside the callback, which runs off the
		// main thread.
		asyncGetRequest(url, callback);
	}

	/**
	 * 表单参数
	 */
	public static class Param {
		String key;
		String value;

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}
}
