/*
 * Posts the client info and a batch of event text to the fixed events address and reports whether
 * the server accepted them. It runs on the caller's thread and returns only after the response
 * arrives or an error occurs.
 */
package com.belvilor.android.framework.analytics;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.LogUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 统计事件上报，同步执行（在 Analytics 的发送线程中调用）
 */
public class EventSender {

	public static final String EVENTS_URL = "http://stat.site.example/m/and/events";

	/**
	 * Form POST of client and events. True only for HTTP 200 with a body {"status":0}.
	 */
	public boolean send(String clientInfo, String events) {
		// A fresh client is used for each send, and it is shut down in the finally block whatever
		// the outcome.
		DefaultHttpClient httpClient = ServiceManager.getNetworkService().getHttpClient();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("client", clientInfo));
			params.add(new BasicNameValuePair("events", events));
			HttpPost post = new HttpPost(EVENTS_URL);
			// Both values are form-encoded as UTF-8.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(post);
			if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			String body = EntityUtils.toString(response.getEntity());
			// A missing status counts as -1, which is a failure. A body that is not a JSON object
			// throws, is caught below, and also gives false.
			return new JSONObject(body).optInt("status", -1) == 0;
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
