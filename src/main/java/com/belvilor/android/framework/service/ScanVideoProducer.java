/*
 * Produces the scanned video list for DataService request type 0, choosing a path by the URL's
 * "fk" query parameter. Without fk it fetches from the network with locally watched wids attached,
 * and can fall back to a follow-up request when both the response and the local table are empty.
 * With fk it serves rows from ScanVideoTable first and fetches only when the table has none.
 * Fetched lists are sorted and stored through ScanVideoCacher before being returned.
 */
package com.belvilor.android.framework.service;

import android.net.Uri;

import com.belvilor.android.framework.ParamBuilder;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.WaquAPI;
import com.belvilor.android.framework.domain.EntityParser;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.domain.tables.ScanVideoTable;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 视频扫描 生成者
 */
public class ScanVideoProducer extends BaseProduct<List<Video>> {
	public static final int TYPE = 0;
	public ScanVideoProducer() {
		cacher = new ScanVideoCacher();
	}

	@Override
	protected List<Video> produce(String url) throws Exception {
		LogUtil.d("----------ScanVideoProducer:" + url);
		// A URL without fk, such as "...?size=20", goes to produceTopVideo; one ending "&fk=500"
		// goes to produceBottomVideo with "500".
		String fk = Uri.parse(url).getQueryParameter("fk");
		List<Video> videos = null;
		if (StringUtil.isNull(fk)) {
			videos = produceTopVideo(url);
		} else {
			videos = produceBottomVideo(fk ,url);
		}
		return videos;
	}

	@SuppressWarnings("unchecked")
	private List<Video> produceTopVideo(String url) {
		//本地新浏览视频的wid，去掉末尾分隔符后附加到请求中
        String localScannedWids = Preferences.getInstance().get("local_new_scanned");
        if (!StringUtil.isNull(localScannedWids)) {
        	localScannedWids = localScannedWids.substring(0, localScannedWids.length() - 1);
    		LogUtil.d("------------------wids:" + localScannedWids);
    		new ParamBuilder().append("nlv_wid", localScannedWids);
    		url += "&nlv_wid=" + localScannedWids;
    	}
		String response = ServiceManager.getNetworkService().getSync(url);
		
		List<Video> videos = EntityParser.parseAsJSONArray(response, 100);
		// The follow-up runs only when the local table holds no rows, the first response gave no
		// videos, and that response carries an "fk" value, which is reused as the NEXT_VIDEOS
		// cursor; its failures are logged and leave the result empty.
		if (ScanVideoTable.getInstance().getCount() == 0 && CommonUtil.isEmpty(videos)) {
			if (response != null && response.contains("\"fk\":")) {
				try {
					JSONObject object = new JSONObject(response);
					ParamBuilder pb = new ParamBuilder();
					pb.append("size", 20);
					pb.append("sid", DeviceUtil.getMacAddress());
					pb.append("fk", object.getInt("fk"));
					response = ServiceManager.getNetworkService().getSync(
							WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.NEXT_VIDEOS));
					// response is replaced here, so the key ids stored below come from the
					// follow-up response.
					videos = EntityParser.parseAsJSONArray(response, 100);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
		if (!CommonUtil.isEmpty(videos)) {
			if (!StringUtil.isNull(localScannedWids)) {
				((ScanVideoCacher)cacher).cacheLocalNewKeyIds(response);
			}
			// Sorting uses Video's natural ordering and happens before the list is stored and
			// returned.
			Collections.sort(videos);
			cacher.cache(videos);
		}
		return videos;
	}

	/**
	 * 加载更多
	 * @param fk
	 * @param url
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<Video> produceBottomVideo(String fk , String url) {

		List<Video> videos = null;
		// fk "0" or "-1" returns null without any lookup; a non-numeric fk throws
		// NumberFormatException, which reaches the consumer as an error.
		if (Integer.parseInt(fk) <= 0) {
			return videos;
		}
		videos = ScanVideoTable.getInstance().getVideosBelowId(Integer.parseInt(fk), 20);
		if (CommonUtil.isEmpty(videos)) {
			String response = ServiceManager.getNetworkService().getSync(url);
			videos = EntityParser.parseAsJSONArray(response, 100);
			if (!CommonUtil.isEmpty(videos)) {
				Collections.sort(videos);
				cacher.cache(videos);
			}
		}
		return videos;
	}



}
