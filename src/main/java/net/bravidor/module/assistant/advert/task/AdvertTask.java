/*
 * Fetches advert data for one place id from the banner endpoint, caches the first returned place
 * as a JSON file, filters its ads and announces the result. run() performs the whole flow on the
 * thread that calls it. requestJson sends a signed request, and the response's first "places"
 * entry goes to handleResponse. handleResponse replaces the "adflipper" cache file, stores the
 * filtered list in ads and posts this task on the default EventBus; a listener, if present, then
 * receives the same list. Any exception in that flow posts an AdvertErrorEvent with code 1
 * instead.
 */
package net.bravidor.module.assistant.advert.task;

import android.content.Context;
import android.text.TextUtils;

import com.dalneno.common.http.RequestException;
import com.dalneno.common.log.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bravidor.module.assistant.advert.model.AdvertErrorEvent;
import net.bravidor.module.assistant.advert.model.AdvertInfo;
import net.bravidor.netcommon.client.RequestClient;
import net.bravidor.netcommon.request.SignedRequest;
import net.bravidor.utils.FileUtils;
import net.bravidor.utils.JsonFileUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertTask implements Runnable {
    private static String TAG = "AdvertTask";

    public interface OnLoadListener {
        void onLoaded(List<AdvertInfo> list);
    }

    /**
     * Replaced on every requestJson call, so it holds only the latest request.
     */
    private SignedRequest request;

    private OnLoadListener listener;
    private int placeId;
    private Context context;

    /**
     * Null until handleResponse runs, and stays null when the place has no "value" array.
     */
    private List<AdvertInfo> ads;

    public AdvertTask(Context context, int placeId) {
        this.context = context;
        this.placeId = placeId;
    }

    /**
     * The old cache file is deleted before writing, so the file holds only the newest place
     * object. A failed write is only printed; the ads are still parsed and posted. Subscribers
     * receive the task itself and read the list through getAds.
     */
    private void handleResponse(JSONObject ad) {
        if (ad != null) {
            try {
                FileUtils.deletePath(JsonFileUtils.buildCacheKey("adflipper"));
                JsonFileUtils.writeJsonFile(ad.toString(),JsonFileUtils.buildCacheKey("adflipper"),null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            ads = parseAds(ad);
            // The bus post happens before run() calls the listener, so bus subscribers get the
            // list first.
            EventBus.getDefault().post(this);
        }
    }

    /**
     * Blocks until the server answers. The place id goes out as the "places" parameter in decimal,
     * e.g. 7 becomes "7", and it is added before build() is called.
     */
    public String requestJson() throws RequestException, JSONException {

        request = new SignedRequest("http://br.appservice.example/api/advert/banner");
        request.addParam("places", placeId + "");
        request.build();


        // 执行请求
        RequestClient client = new RequestClient();
        String httpResult = client.requestResult(request);
        return httpResult;
    }


    /**
     * Keeps only ads whose "type" is 0 or 1. Among those, an ad with a non-empty sdkId survives
     * only when its sdkType is 1, while ads without sdkId are always kept. Example: entries of
     * type 2, of type 1 with sdkType 3, and of type 0 with no sdkId yield a one-element list. Any
     * exception is logged and the ads collected so far are returned, or null if "value" itself is
     * missing.
     */
    public List<AdvertInfo> parseAds(JSONObject json) {
        List<AdvertInfo> list = null;
        if (json != null) {
            try {
                JSONArray ads = json.getJSONArray("value");
                list = new ArrayList<AdvertInfo>();
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    int type = ad.optInt("type");
                    if (type == 0 || type == 1) {
                        AdvertInfo advertInfo = new AdvertInfo();
                        advertInfo.parseFrom(ad);
                        if (!TextUtils.isEmpty(advertInfo.sdkId)) {
                            // only SDK ads of type 1 are kept
                            switch (advertInfo.sdkType) {
                                case 1:
                                    list.add(advertInfo);
                                    break;
                            }
                        } else {
                            list.add(advertInfo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG, "json解析失败：" + e.getMessage());
            }
        }
        return list;
    }

    public List<AdvertInfo> getAds() {
        return ads;
    }

    /**
     * Expects a non-empty "places" array in the response. A missing or empty array throws and is
     * reported as error code 1, as is a first entry that is not an object. A null result posts
     * nothing at all.
     */
    @Override
    public void run() {
        try {
            String result = requestJson();
            if (result != null) {
                JSONObject json = new JSONObject(result);
                JSONArray places = json.getJSONArray("places");
                handleResponse((JSONObject) places.get(0));
                if (listener != null) {
                    listener.onLoaded(ads);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdvertErrorEvent event = new AdvertErrorEvent();
            event.setCode(1);
            EventBus.getDefault().post(event);
        }
    }
}
