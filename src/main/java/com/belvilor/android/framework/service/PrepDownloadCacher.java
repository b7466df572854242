/*
 * Stores prefetched videos in PrepDownloadVideoTable and records, from a server response, the key
 * ids assigned to locally watched videos.
 */
package com.belvilor.android.framework.service;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预下载视频 缓存
 */
public class PrepDownloadCacher implements ICacher<List<Video>> {

    @Override
    public void cache(List<Video> data) {
        PrepDownloadVideoTable.getInstance().saveAll(data);
    }

    @Override
    public List<Video> getCache() {
        return null;
    }

    /**
     * Expects a JSON object whose optional "newKeys" member maps each wid to a key id. For
     * {"newKeys":{"12":"a7","15":"b3"}} it passes [12, 15] and [a7, b3] as index-aligned lists.
     * Clearing "local_new_scanned" afterwards stops the producer from sending those wids again; on
     * a JSON error nothing is updated and the preference keeps its value.
     */
    public void cacheLocalNewKeyIds(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.isNull("newKeys")) {
                JSONObject obj = jsonObject.getJSONObject("newKeys");
                Iterator<String> objKeys = obj.keys();
                List<String> widList = new ArrayList<String>();
                List<String> keyIds = new ArrayList<String>();
                while (objKeys.hasNext()) {
                    String tempWid = objKeys.next();
                    widList.add(tempWid);
                    keyIds.add(obj.getString(tempWid));
                }
                PrepDownloadVideoTable.getInstance().updateScannedKeyIds(widList, keyIds);
                Preferences.getInstance().save("local_new_scanned", "");
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }

    }

}
