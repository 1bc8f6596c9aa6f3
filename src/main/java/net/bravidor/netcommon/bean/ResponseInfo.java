/*
 * Parses a JSON reply envelope once, in the constructor, into a numeric code, a message, a request
 * id and the result object kept as raw JSON text, and treats code 200 as success.
 */
package net.bravidor.netcommon.bean;

import com.dalneno.common.bean.BaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseInfo extends BaseInfo {
    private int code;
    private String message;
    private String requestId;
    private String result;

    public ResponseInfo(String json) throws JSONException {
        JSONObject object = new JSONObject(json);

        // getInt throws JSONException when code is absent or not numeric, so such a reply fails
        // construction, while msg and reqId fall back to empty strings through optString.
        this.code = object.getInt("code");
        this.message = object.optString("msg");
        this.requestId = object.optString("reqId");
        // error responses may carry no result object
        JSONObject resultObject = object.optJSONObject("result");
        this.result = resultObject != null ? resultObject.toString() : null;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getResult() {
        return result;
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
