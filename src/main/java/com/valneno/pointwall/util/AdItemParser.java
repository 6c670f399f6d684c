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
            item.extraInfo = obj.optString("adid");
            item.setAdId(obj.optString("adname"));
            item.setName(obj.optString("adpackagename"));
            item.setIconUrl(obj.optString("adtrackid"));
            item.setPoints(obj.optInt("timeneed")); // 需体验的秒数
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
}
