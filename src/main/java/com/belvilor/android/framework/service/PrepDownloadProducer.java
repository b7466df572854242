/*
 * Produces the prefetch video list for DataService request type 1. It fetches the URL
 * synchronously, parses the video array, stores a non-empty result through PrepDownloadCacher, and
 * returns the list to BaseProduct for delivery. Exceptions from the fetch propagate, so they reach
 * the consumer's onError.
 */
package com.belvilor.android.framework.service;

import com.belvilor.android.framework.ParamBuilder;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.domain.EntityParser;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

/**
 * 预下载视频 生成者
 */
public class PrepDownloadProducer extends BaseProduct<List<Video>> {
    public static final int TYPE = 1;

    public PrepDownloadProducer() {
        cacher = new PrepDownloadCacher();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<Video> produce(String url) throws Exception {
        LogUtil.d("----------PrepDownloadProducer:" + url);
        //本地新浏览视频的wid，去掉末尾分隔符后附加到请求中
        String localScannedWids = Preferences.getInstance().get("local_new_scanned");
        if (!StringUtil.isNull(localScannedWids)) {
            // For "12,15," the request gets "&nlv_wid=12,15"; appending with "&" assumes the URL
            // already has a query string.
            localScannedWids = localScannedWids.substring(0, localScannedWids.length() - 1);
            LogUtil.d("------------------wids:" + localScannedWids);
            new ParamBuilder().append("nlv_wid", localScannedWids);
            url += "&nlv_wid=" + localScannedWids;
        }
        String response = ServiceManager.getNetworkService().getSync(url);

        List<Video> videos = EntityParser.parseAsJSONArray(response, 100);
        if (!CommonUtil.isEmpty(videos)) {
            cacher.cache(videos);
            // Key ids are stored only when wids were sent, and that step clears the preference.
            if (!StringUtil.isNull(localScannedWids)) {
                ((PrepDownloadCacher) cacher).cacheLocalNewKeyIds(response);
            }
        }
        return videos;
    }
}
