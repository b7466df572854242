/*
 * Fetches pending push commands from the polling URL on a background thread. doPolling starts an
 * AsyncTask and returns null at once, so the caller never receives the response. requestServer
 * does the blocking GET, asks for gzip, and decodes the body when the server uses it.
 */
package com.belvilor.android.framework.polling;

import android.os.AsyncTask;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.WaquAPI;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PushPolling extends AbstractPolling {

    @Override
    protected boolean checkAndInitialize() {
        return true;
    }

    @Override
    public Object getData(Object... params) {
        return null;
    }

    /**
     * Returns the body only for HTTP 200 and null for any other status; network and I/O failures
     * propagate to the caller.
     */
    private String requestServer() throws Exception {
        DefaultHttpClient httpClient = ServiceManager.getNetworkService()
                .getHttpClient();
        String url = WaquAPI.getPollingUrl();
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("Accept-Encoding", "gzip");
        // 发送获取推送命令请求
        HttpResponse response = httpClient.execute(httpGet);
        String body = null;
        if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
            HttpEntity entity = response.getEntity();
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            // DefaultHttpClient hands back the entity as sent, so a gzip body is unwrapped here;
            // the check is case-insensitive, so "GZIP" also matches.
            if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
                InputStream in = new GZIPInputStream(entity.getContent());
                body = StringUtil.getFromStream(in);
            } else {
                body = EntityUtils.toString(entity);
            }
        }
        return body;
    }

    @Override
    public Object doPolling() {
        // AsyncTask.execute is meant to be called from the UI thread, which is where a
        // BroadcastReceiver's onReceive runs.
        new PollingTask().execute();
        return null;
    }

    private class PollingTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... param) {
            String resultData = null;
            try {
                resultData = requestServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(String responseContent) {
        }
    }
}
