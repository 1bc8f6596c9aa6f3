/*
 * Builds theme list entries from a JSON response. parseThemes reads the items array and passes
 * each object to the JSON constructor. The constructor copies fields with optString, so missing
 * keys become empty strings rather than errors. An empty price is replaced by the app's free-theme
 * label, and the pics array is split into two parallel lists of small and preview image URLs.
 */
package net.bravidor.engine.theme;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.bravidor.R;
import net.bravidor.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeItem implements Serializable {
    public String themeId;
    public String themeName;
    public String iconUrl;
    public String star;
    public String price;
    public String packageName;
    public Drawable iconDrawable;
    public String author;
    public ArrayList<String> previewPics;
    public ArrayList<String> smallPics;
    
    public ThemeItem() {
    }
    
    public ThemeItem(JSONObject object) {
        themeId = object.optString("id");
        themeName = object.optString("name");
        iconUrl = object.optString("icon");
        star = object.optString("star");
        price = object.optString("price");
        // optString yields an empty string for a missing price, so such themes show the localized
        // free label instead.
        if (TextUtils.isEmpty(price)) {
            price = AppUtils.getResString(R.string.theme_free);
        }
        packageName = object.optString("package");
        JSONArray pics = object.optJSONArray("pics");
        JSONObject authorObj = object.optJSONObject("author");
        if (authorObj != null) {
            author = authorObj.optString("name");
        }
        // smallPics and previewPics stay null when there is no pics array or it is empty, so
        // callers get null rather than an empty list.
        int picLen = pics != null ? pics.length() : 0;
        if (picLen > 0) {
            smallPics = new ArrayList<String>();
            previewPics = new ArrayList<String>();
            for (int i = 0; i < picLen; ++i) {
                // Both lookups happen before either add. An entry that is not an object is
                // therefore skipped in both lists, and index i of smallPics always pairs with
                // index i of previewPics.
                try {
                    String small = pics.getJSONObject(i).optString("small");
                    String preview = pics.getJSONObject(i).optString("preview");
                    smallPics.add(small);
                    previewPics.add(preview);
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Throws JSONException when data is not a JSON object, has no items array or an item is not an
     * object.
     */
    public static List<ThemeItem> parseThemes(String data) throws JSONException {
        JSONArray items = new JSONObject(data).getJSONArray("items");
        ArrayList<ThemeItem> result = new ArrayList<ThemeItem>();
        int len = items.length();
        for (int i = 0; i < len; ++i) {
            ThemeItem th = new ThemeItem(items.getJSONObject(i));
            result.add(th);
        }
        return result;
    }
}
