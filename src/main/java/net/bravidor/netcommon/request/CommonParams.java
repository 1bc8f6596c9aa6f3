/*
 * Collects device and app parameters plus request-specific extras, signs them and writes the
 * device parameters with the signature as JSON. addExtra and addDefaultParams fill two separate
 * maps, and toJson must come last because it signs both maps as they are at that moment. putParam
 * and addExtra both drop null or empty values, so a missing field is left out of the signature and
 * the JSON instead of being sent blank.
 */
package net.bravidor.netcommon.request;

import android.text.TextUtils;

import com.dalneno.common.log.LogUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.bravidor.engine.stats.SystemInfo;
import net.bravidor.netcommon.language.LanguageCode;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.UrlUtils;

import org.json.JSONObject;

/**
 * 请求基础参数
 */
public class CommonParams {
    /**
     * Request-specific values; they count toward the signature but are not written into the JSON
     * that toJson returns.
     */
    HashMap<String, String> extras = new HashMap<String, String>();
    /**
     * Keys are ordered by String.compareTo, the order the signature depends on, so iteration is
     * lexicographic: chl comes before cpu, and cpu before dm.
     */
    private TreeMap<String, String> sortedParams = new TreeMap(new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareKeys((String) lhs, (String) rhs);
        }

        public int compareKeys(String key1, String key2) {
            return key1.compareTo(key2);
        }
    });

    private void putParam(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            sortedParams.put(key, value);
        }
    }

    private String sign() {
        StringBuffer paramBuffer = new StringBuffer();
        // A fresh merged map is built on each call, and extras are added after sortedParams, so an
        // extra with the same key replaces the default value in the signed text.
        TreeMap<String, String> signParams = new TreeMap<String, String>(new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareKeys((String) lhs, (String) rhs);
            }

            public int compareKeys(String key1, String key2) {
                return key1.compareTo(key2);
            }
        });
        signParams.putAll(sortedParams);
        signParams.putAll(extras);

        Set<Map.Entry<String, String>> entrySet = signParams
                .entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Each pair is appended as key=value&, so entries lan=en and mt=4 give lan=en&mt=4&
            // before the fixed key pair is added and the whole text is digested.
            paramBuffer.append(key).append("=");
            paramBuffer.append(value);
            paramBuffer.append("&");
        }
        paramBuffer.append("key=YOUR_SIGN_KEY");
        String sign = UrlUtils.digest(paramBuffer.toString());
        LogUtil.debug("CommonAttributes", "=============");
        LogUtil.debug("CommonAttributes", sign);
        LogUtil.debug("CommonAttributes", "=============");
        return sign;
    }

    public void addDefaultParams() {
        putParam("mt", "4");
        if (!TextUtils.isEmpty(SystemInfo.extraInfo)) {
            putParam("sid", SystemInfo.extraInfo);
        }
        putParam("pid", String.valueOf(20000006));
        putParam("sv", SystemInfo.mobileId);
        putParam("lan", LanguageCode.currentLanguage());
        // Because lan is put twice, the raw UI language label replaces the derived code whenever
        // the label is non-empty.
        putParam("lan", Settings2.getUiLanguage());
        putParam("imei", SystemInfo.androidId);
        putParam("osv", SystemInfo.imei);
        putParam("nt", SystemInfo.networkCode);
        putParam("dm", SystemInfo.brand);
        putParam("imsi", SystemInfo.wifiName);
        putParam("fuid", SystemInfo.userId);
        putParam("ts", SystemInfo.lastUpdateTime + "");
        putParam("rslt", SystemInfo.model);
        // When androidId is missing, the user id takes its place under imei.
        if (SystemInfo.androidId == null || "".equals(SystemInfo.androidId)) {
            putParam("imei", SystemInfo.userId);
        }
        if (SystemInfo.wifiName != null && !"".equals(SystemInfo.wifiName)) {
            putParam("imsi", SystemInfo.wifiName);
        }
        putParam("cpu", SystemInfo.osVersion);
        putParam("gpu", SystemInfo.getDefaultValue());

        if (!"".equals(SystemInfo.appChannel)) {
            putParam("chl", SystemInfo.appChannel);
        }
        if (!"".equals(SystemInfo.productId)) {
            putParam("orginchl", SystemInfo.productId);
        }
    }

    public void addExtra(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            extras.put(key, value);
        }
    }

    public String toJson() {
        String sign = this.sign();
        // The signature is stored among the default parameters, so it becomes one more field of
        // the JSON.
        sortedParams.put("sign", sign);
        String json = "";
        try {
            JSONObject object = new JSONObject();
            Set<Map.Entry<String, String>> entrySet = sortedParams.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                object.put(entry.getKey(), entry.getValue());
            }
            json = object.toString();
        } catch (Exception ignore) {
        }
        return json;
    }
}
