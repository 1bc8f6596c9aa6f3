/*
 * Parses one page of a column list into CardInfo objects and a page number in a single constructor
 * pass. The no-argument constructor stands for an empty page.
 */
package net.bravidor.module.assistant.article.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of an article column list, as the server's result holds it:
 * {"data": [card, ...], "pageInfo": {"currentCount": page}}. The empty one has no cards.
 */
public class ColumnsInfo {
    private List<CardInfo> data = new ArrayList<CardInfo>();
    private PageInfo pageInfo = new PageInfo();

    public ColumnsInfo() {
    }

    /**
     * Throws when the text is not an object; a missing list gives no cards.
     */
    public ColumnsInfo(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONArray array = object.optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an element is not an object, which fails the whole
                // page rather than skipping that card.
                data.add(new CardInfo(array.getJSONObject(i)));
            }
        }
        JSONObject page = object.optJSONObject("pageInfo");
        if (page != null) {
            // Without pageInfo, or without currentCount in it, the page number stays 0.
            pageInfo.setCurrentCount(page.optInt("currentCount"));
        }
    }

    public List<CardInfo> getData() {
        // Returns the live list, not a copy; ArticleAdapter copies from it on construction and on
        // refresh.
        return data;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * Which page this is (the "pi" it was asked with).
     */
    public static class PageInfo {
        private int currentCount;

        public void setCurrentCount(int currentCount) {
            this.currentCount = currentCount;
        }
    }
}
