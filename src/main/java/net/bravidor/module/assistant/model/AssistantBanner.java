/*
 * Parses a JSON document into a list of banner entries, each with display text, an icon, a target
 * link and a numeric click action read from the cact key.
 */
package net.bravidor.module.assistant.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistantBanner implements Serializable {
    /**
     * <p>显示的名称</p>
     */
    public String name;
    /**
     * <p>显示的图标</p>
     */
    public String icon;
    /**
     * <p>目标链接</p>
     */
    public String targetUrl;
    /**
     * <p>点击动作</p>
     */
    public int clickAction;

    /**
     * The opt getters never throw: a missing key gives an empty string or 0.
     */
    private AssistantBanner(JSONObject bannerItem) {
        name = bannerItem.optString("name");
        icon = bannerItem.optString("icon");
        targetUrl = bannerItem.optString("targetUrl");
        clickAction = bannerItem.optInt("cact");
    }

    public static List<AssistantBanner> parseBanners(String jsonData) throws JSONException {
        JSONObject rootItem = new JSONObject(jsonData);
        // The root must contain an items array; getJSONObject throws JSONException when an element
        // is not an object.
        JSONArray jsonArray = rootItem.optJSONArray("items");

        List<AssistantBanner> assistantBanners = new ArrayList<AssistantBanner>();
        for (int i = 0, count = jsonArray.length(); i < count; i++) {
            assistantBanners.add(new AssistantBanner(jsonArray.getJSONObject(i)));
        }
        return assistantBanners;
    }
}
