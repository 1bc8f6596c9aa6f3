/*
 * Models one advert slot read from JSON: display fields, a click action, optional third-party SDK
 * ad identifiers, and runtime state for exposure and a loaded bitmap. There are two parsing paths.
 * parseList reads a top-level "places" array and hands each place to the private constructor,
 * which uses only the first entry of that place's "value" array. parseFrom fills a
 * default-constructed instance directly from a single ad object, as AdvertTask.parseAds does. Both
 * paths read the same keys and split the SDK "index" string the same way.
 */
package net.bravidor.module.assistant.advert.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dalneno.ad.nativeads.NativeAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertInfo {
    public String id;
    public int type;
    public String title;
    public String desc;
    public String imgUrl;
    public int pos;
    public String showStartTime;
    public String showEndTime;
    public String targetUrl;
    public NativeAd nativeAd;

    public int sdkType;
    public String sdkId;
    /**
     * Null when "index" is absent or empty; otherwise there is one element per comma-separated
     * piece, e.g. "3,7" becomes {"3","7"}.
     */
    public String[] sdkIndexes;

    //点击行为
    public int clientAction;

    /**
     * Neither parser sets these two fields; they start false and null on every new instance.
     */
    public boolean exposed = false;
    public Bitmap image = null; //加载成功的图片

    /**
     * Only element 0 of the place's "value" array is read, so further ads in the place are
     * dropped. If element 0 is not an object, every field keeps its default.
     */
    private AdvertInfo(JSONObject jsonObject) throws JSONException {
        JSONArray array = jsonObject.optJSONArray("value");
        jsonObject = array.optJSONObject(0);
        if (jsonObject != null) {
            id = jsonObject.optString("id");
            type = jsonObject.optInt("type");
            title = jsonObject.optString("title");
            desc = jsonObject.optString("desc");
            imgUrl = jsonObject.optString("imgUrl");
            pos = jsonObject.optInt("pos");
            showStartTime = jsonObject.optString("showStartTime");
            showEndTime = jsonObject.optString("showEndTime");
            // getJSONObject throws JSONException when "clientEvent" exists but is not an object,
            // which aborts the whole parse.
            if (jsonObject.has("clientEvent")) {
                JSONObject event = jsonObject.getJSONObject("clientEvent");
                clientAction = event.optInt("cact");
                targetUrl = event.optString("targetUrl");
            }

            if (jsonObject.has("sdkad")) {
                JSONObject sdkad = jsonObject.getJSONObject("sdkad");
                sdkType = sdkad.optInt("type");
                sdkId = sdkad.optString("id");
                String indexes = sdkad.optString("index");
                if (!TextUtils.isEmpty(indexes)) {
                    if (!indexes.contains(",")) {
                        sdkIndexes = new String[]{indexes};
                    } else {
                        // String.split drops trailing empty strings, so "3,7," gives two entries,
                        // but a leading comma as in ",3" keeps an empty first entry.
                        sdkIndexes = indexes.split(",");
                    }
                }
            }
        }
    }

    /**
     * Produces one AdvertInfo per place, in array order. A malformed place throws JSONException,
     * and no partial list is returned.
     */
    public static List<AdvertInfo> parseList(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray array = jsonObject.optJSONArray("places");
        List<AdvertInfo> list = new ArrayList<AdvertInfo>();
        for (int i = 0, size = array.length(); i < size; i++) {
            list.add(new AdvertInfo(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Paired with parseFrom when the caller has already isolated a single ad object.
     */
    public AdvertInfo()
    {}

    /**
     * Reads the ad object itself rather than a place wrapper. The clientEvent and sdkad fields are
     * only assigned when those keys are present, so calling this twice on one instance can leave
     * values from the earlier object.
     */
    public void parseFrom(JSONObject jsonObject) throws JSONException {
        id = jsonObject.optString("id");
        type = jsonObject.optInt("type");
        title = jsonObject.optString("title");
        desc = jsonObject.optString("desc");
        imgUrl = jsonObject.optString("imgUrl");
        pos = jsonObject.optInt("pos");
        showStartTime = jsonObject.optString("showStartTime");
        showEndTime = jsonObject.optString("showEndTime");
        if (jsonObject.has("clientEvent")) {
            JSONObject event = jsonObject.getJSONObject("clientEvent");
            clientAction = event.optInt("cact");
            targetUrl = event.optString("targetUrl");
        }

        if (jsonObject.has("sdkad")) {
            JSONObject sdkad = jsonObject.getJSONObject("sdkad");
            sdkType = sdkad.optInt("type");
            sdkId = sdkad.optString("id");
            String indexes = sdkad.optString("index");
            if (!TextUtils.isEmpty(indexes)) {
                if (!indexes.contains(",")) {
                    sdkIndexes = new String[]{indexes};
                } else {
                    sdkIndexes = indexes.split(",");
                }
            }
        }
    }
}
