/*
 * Stores scanned videos in ScanVideoTable and reads them back from it. cacheLocalNewKeyIds reads
 * the same "newKeys" wid-to-key-id map as the prefetch cacher, writes it to
 * PrepDownloadVideoTable, then clears the "local_new_scanned" preference.
 */
package com.belvilor.android.framework.service;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.domain.tables.ScanVideoTable;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *视频扫描 缓存
 */
public class ScanVideoCacher implements ICacher<List<Video>> {

    @Override
    public void cache(List<Video> data) {
        ScanVideoTable.getInstance().saveAll(data);
    }

    @Override
    public List<Video> getCache() {
        return ScanVideoTable.getInstance().getVideos(0, 20);
    }


    /**
     * The two lists stay index-aligned, so wid i receives key id i, in the JSON object's key
     * iteration order. A response without "newKeys", with it set to JSON null, or with malformed
     * JSON leaves the table and the preference untouched.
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
