package com.valneno.pointwall.util;

import com.valneno.pointwall.data.AdItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监听服务的广告 JSON（adid, adname, adpackagename, adtrackid, timeneed）转为 AdItem
 */
public final class AdItemParser {

    public static AdItem parseAdItem(String json) {
        AdItem item = new AdItem();
        try {
            JSONObject obj = new JSONObject(json);
            item.adId = obj.optString("adid");
            item.setAdName(obj.optString("adname"));
            item.setPackageName(obj.optString("adpackagename"));
            item.setTrackId(obj.optString("adtrackid"));
            item.setTimeNeed(obj.optInt("timeneed")); // 需体验的秒数
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
}
