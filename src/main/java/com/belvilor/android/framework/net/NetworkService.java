/*
 * Every request, blocking or not, funnels into execute. execute turns the exchange into a status
 * and body pair and always shuts its client down. getSync returns that body directly, while
 * request hands the pair to the listener.
 */
package com.belvilor.android.framework.net;

import android.os.Handler;
import android.os.Looper;

import com.belvilor.android.framework.WaquAPI;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP access. Asynchronous requests run on a thread pool and report to their listener on the
 * main thread.
 */
public class NetworkService {

	/**
	 * In milliseconds, used for both the connect and the socket read timeout, so a stalled server
	 * is abandoned after 30 seconds of silence.
	 */
	private static final int TIMEOUT = 30 * 1000;

	private static NetworkService instance;

	/**
	 * A cached pool adds a new thread whenever all existing ones are busy, so simultaneous
	 * requests never queue.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized NetworkService getInstance() {
		if (instance == null) {
			instance = new NetworkService();
		}
		return instance;
	}

	private NetworkService() {
	}

	/**
	 * A new client on every call; the caller shuts its connection manager down.
	 */
	public DefaultHttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}

	/**
	 * Blocking GET. The body for HTTP 200, otherwise (other status or failure) null.
	 */
	public String getSync(String url) {
		Result result = execute(new HttpGet(url));
		// A 404 with a body still gives null, so callers cannot tell an error page from no
		// response.
		return result.status == HttpStatus.SC_OK ? result.body : null;
	}

	public void get(String url, RequestListener listener) {
		get(url, null, listener);
	}

	/**
	 * requester, when given, adds its params to the query string.
	 */
	public void get(String url, HttpRequester requester, RequestListener listener) {
		if (requester != null) {
			url = WaquAPI.parseGetUrl(requester.getParamList(), url);
		}
		request(new HttpGet(url), listener);
	}

	/**
	 * Form POST (UTF-8, application/x-www-form-urlencoded) of the requester's params.
	 */
	public void post(String url, RequestListener listener, HttpRequester requester) {
		HttpPost httpPost = new HttpPost(url);
		try {
			// A null requester throws here and is caught, so the POST goes out with no body.
			httpPost.setEntity(new UrlEncodedFormEntity(requester.getParamList(), "UTF-8"));
		} catch (Exception e) {
			LogUtil.e(e);
		}
		request(httpPost, listener);
	}

	/**
	 * listener must not be null. It is called on the main thread for every outcome, with status -1
	 * when no response came.
	 */
	private void request(final HttpUriRequest httpRequest, final RequestListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = execute(httpRequest);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(result.status, result.body);
					}
				});
			}
		});
	}

	/**
	 * status stays -1 and body null when no response came.
	 */
	private Result execute(HttpUriRequest httpRequest) {
		Result result = new Result();
		DefaultHttpClient httpClient = getHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpRequest);
			// The status is set before the body is read, so a failure while reading leaves the
			// real status with a null body.
			result.status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// The body is decoded as UTF-8 unless the response names its own charset.
				result.body = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			// Shutting down closes this client's connections; the next call makes a new client.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	private static class Result {
		int status = -1;
		String body;
	}
}
