/*
 * Holds one mark kind read from a JSON object of the marks list; RequestMarksListTask makes one
 * per entry and CommitMarkTask sends its id.
 */
package net.bravidor.module.marks;

import com.dalneno.common.bean.BaseInfo;

import org.json.JSONObject;

/**
 * One kind of mark (a tag such as spam or fraud) from the marks server's list. Only marks that
 * canMark() may be chosen by the user; the others are only shown. The id identifies the mark to
 * the server when a number is reported.
 */
public class MarkInfo extends BaseInfo {

    /**
     * optInt gives 0 when "id" is missing or not a number, so such a mark is reported with id 0.
     */
    private int mId;

    private String mName;

    private boolean mCanMark;

    /**
     * Reads {"id": int, "name": string, "canMark": boolean}; a missing name is "" and a missing
     * canMark is false.
     */
    public MarkInfo(JSONObject json) {
        mId = json.optInt("id");
        mName = json.optString("name");
        mCanMark = json.optBoolean("canMark");
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean canMark() {
        return mCanMark;
    }
}
