/*
 * Parses a uimake JSON reply into a two-level map in which each ui place maps each sub place to
 * the AssistantItems built from that part's items. The public place and subPlace fields double as
 * loop state while parsing, so afterwards they hold the values from the last place and part read.
 */
package net.bravidor.module.assistant.bean;

import java.util.ArrayList;
import java.util.HashMap;

import net.bravidor.module.assistant.model.AssistantItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parts of each ui place and the items of each part
 */
public class UiMakeConfig extends BaseBean {

    public int place;

    public int subPlace;

    /**
     * Outer key is uiPlace and inner key is subUiPlace. parseJson adds entries and never removes
     * any, so a second parse keeps places missing from the new reply and replaces those present in
     * it.
     */
    private HashMap<Integer, HashMap<Integer, ArrayList<AssistantItem>>> partsByPlace = new HashMap<>();

    /**
     * Example: {"uimake":[{"uiPlace":1,"parts":[{"subUiPlace":2,"items":[a,b]}]}]} yields
     * partsByPlace {1:{2:[A,B]}}, with place 1 and subPlace 2.
     */
    public void parseJson(String strJson) throws JSONException {
        JSONObject jsonObj = new JSONObject(strJson);
        JSONArray jsonPlaceArray = jsonObj.optJSONArray("uimake");
        // Associate partition with items
        for (int u = 0; u < jsonPlaceArray.length(); u++) {
            JSONObject jsonItem = jsonPlaceArray.getJSONObject(u);
            place = jsonItem.optInt("uiPlace");
            JSONArray itemArray = jsonItem.optJSONArray("parts");
            // A place with no parts array is skipped and never added to the map; a later entry
            // with the same uiPlace replaces an earlier one.
            if (null == itemArray) {
                continue;
            }
            HashMap<Integer, ArrayList<AssistantItem>> partMap = new HashMap<>();
            // Divide partitions
            for (int j = 0; j < itemArray.length(); j++) {
                JSONObject jsonSubItem = itemArray.getJSONObject(j);
                subPlace = jsonSubItem.optInt("subUiPlace");
                JSONArray itemsArray = jsonSubItem.optJSONArray("items");
                if (null == itemsArray) {
                    continue;
                }
                // AssistantItems in each partition
                ArrayList<AssistantItem> itemsList = new ArrayList<>();
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject jsonItemObj = itemsArray.getJSONObject(i);
                    AssistantItem configItem = new AssistantItem(jsonItemObj);
                    itemsList.add(configItem);
                }
                partMap.put(subPlace, itemsList);
            }
            partsByPlace.put(place, partMap);
        }
    }

}
