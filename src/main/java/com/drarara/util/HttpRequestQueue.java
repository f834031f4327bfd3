/*
 * Runs HTTP calls off the caller's thread. Each enqueue method packs the method, URL, body,
 * callback and enqueue time into an HttpRequestTask and submits it to a ThreadPool. The task later
 * calls ApiUtils and reports the outcome through the callback. Two lazily created instances,
 * picked by a flag in getInstance, each hold their own pool, and the variants without a callback
 * are fire-and-forget.
 */
package com.drarara.util;

import com.drarara.ThreadPool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Executes HTTP requests asynchronously on a thread pool.
 */
public class HttpRequestQueue {

	/**
	 * Created on first request by getInstance, one for each value of its flag.
	 */
	private static HttpRequestQueue primaryInstance;
	private static HttpRequestQueue secondaryInstance;
	protected static final Logger logger = Logger.getLogger(HttpRequestQueue.class.getName());
	private ThreadPool executor;
	private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

	private HttpRequestQueue() {
		TimeUnit unit = TimeUnit.SECONDS;
		this.executor = new ThreadPool(100);
		new RejectedUrlCallHandler(this);
		ThreadPool.warnRejectedExecutions();
	}

	public static HttpRequestQueue getInstance(boolean primaryUtilityInstance) {

		if (primaryUtilityInstance) {
			if (primaryInstance == null) {
				primaryInstance = new HttpRequestQueue();
			}
			return primaryInstance;
		} else {
			if (secondaryInstance == null) {
				secondaryInstance = new HttpRequestQueue();
			}
			return secondaryInstance;
		}

	}

	/**
	 * Sends an empty body and has no callback, so the outcome is only logged.
	 */
	public final void enqueuePut(String url) {
		enqueue(HttpMethod.PUT, url, "", null);
	}

	public final void enqueuePutWithBody(String url, String body, HttpCallback callback) {
		enqueue(HttpMethod.PUT, url, body, callback);
	}

	public final void enqueueGet(String url, HttpCallback callback) {
		enqueue(HttpMethod.GET, url, "", callback);
	}

	public final void enqueuePost(String url) {
		enqueue(HttpMethod.POST, url, "", null);
	}

	public final void enqueuePostWithBody(String url, String body, HttpCallback callback) {
		enqueue(HttpMethod.POST, url, body, callback);
	}

	/**
	 * A null URL throws NullPointerException before anything is submitted. The timestamp lets the
	 * task log how long it waited, and the task's description is passed along with it.
	 */
	private final void enqueue(HttpMethod method, String target, String content, HttpCallback callback) {
		HttpRequestTask t = new HttpRequestTask(this);
		if (target == null)
			throw new NullPointerException("URL cannot be null!");

		t.method = method;
		t.body = content;
		t.url = target;
		t.callback = callback;
		t.enqueuedAt = System.currentTimeMillis();
		executor.execute(t, t.toString());
	}
}
