/*
 * Builds a flat list of assistant buttons from a nested JSON layout and gives each one to a list
 * adapter through its view type. parseItems walks uimake boxes, then each box's parts, then each
 * part's items. The JSONObject constructor reads one button and turns its funcs entries into
 * label/count pairs. Boxes without parts and parts without items are skipped.
 */
package net.bravidor.module.assistant.model;

import com.dalneno.ad.nativeads.NativeAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.bravidor.module.assistant.bean.LabelValue;
import net.bravidor.module.calllogs.CalllogAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistantItem implements Serializable, CalllogAdapter.ViewTypeItem {

    /**
     * Not read from JSON; it stays 0 unless the caller sets it, and getViewType returns it
     * unchanged.
     */
    public int viewType;

    /**
     * <p>按钮名称</p>
     */
    public String name;
    /**
     * <p>按钮类型</p>
     */
    public int uiType;
    /**
     * <p>按钮模块程序ID</p>
     */
    public String uiId;
    /**
     * <p>点击动作</p>
     */
    public int clickAction;
    /**
     * <p>点击链接</p>
     */
    public String action;
    /**
     * <p>显示项目</p>
     */
    public ArrayList<LabelValue> functions;
    /**
     * native ad
     */
    public NativeAd nativeAd;

    /**
     * Leaves functions null, unlike the JSON constructor, which always creates the list.
     */
    public AssistantItem() {

    }

    public AssistantItem(JSONObject partItem) throws JSONException {
        functions = new ArrayList<LabelValue>();
        name = partItem.optString("name");
        uiType = partItem.optInt("uiType");
        uiId = partItem.optString("uiId");
        clickAction = partItem.optInt("cact");
        action = partItem.optString("act");
        // funcs must be an array here, and each of its elements must be an object.
        JSONArray jsonArray = partItem.optJSONArray("funcs");
        for (int i = 0; i < jsonArray.length(); i++) {
            LabelValue labelValue = new LabelValue();
            JSONObject labelValueItem = jsonArray.getJSONObject(i);
            // Each func's cact value becomes the count and its fid becomes the label;
            // {"fid":"a","cact":3} gives label a and count 3.
            labelValue.count = labelValueItem.optInt("cact");
            labelValue.label = labelValueItem.optString("fid");
            functions.add(labelValue);
        }
    }

    public static List<AssistantItem> parseItems(String jsonData) throws JSONException {
        List<AssistantItem> assistantItems = new ArrayList<AssistantItem>();
        JSONObject rootItem = new JSONObject(jsonData);
        // uimake must be present. Order is kept, so items come out box by box and part by part;
        // two boxes holding 2 and 1 items give a list of 3 entries.
        JSONArray boxJsonArray = rootItem.optJSONArray("uimake");
        for (int boxIndex = 0; boxIndex < boxJsonArray.length(); boxIndex++) {
            JSONObject boxJsonObject = boxJsonArray.getJSONObject(boxIndex);

            JSONArray partJsonArray = boxJsonObject.optJSONArray("parts");
            if (null == partJsonArray) {
                continue;
            }

            for (int partIndex = 0; partIndex < partJsonArray.length(); partIndex++) {
                JSONObject partItem = partJsonArray.getJSONObject(partIndex);

                JSONArray itemsJsonArray = partItem.optJSONArray("items");
                if (null == itemsJsonArray) {
                    continue;
                }

                for (int i = 0; i < itemsJsonArray.length(); i++) {
                    JSONObject assistantItem = itemsJsonArray.getJSONObject(i);
                    assistantItems.add(new AssistantItem(assistantItem));
                }
            }
        }

        return assistantItems;
    }

    @Override
    public int getViewType() {
        return viewType;
    }
}
