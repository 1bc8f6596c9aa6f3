/*
 * Wraps a URL and its parameters as an IRequest; once build is called, its results map gains the
 * signed common-parameter JSON under the key common.
 */
package net.bravidor.netcommon.request;

import com.dalneno.common.http.IRequest;

import java.util.HashMap;
import java.util.Map;

import net.bravidor.engine.url.UrlBuilder;

/**
 * 需要签名的请求
 */
public class SignedRequest implements IRequest {
    private static final String TAG = SignedRequest.class.getSimpleName();
    private String body;
    private HashMap<String, String> params = new HashMap<String, String>();
    private HashMap<String, String> results = new HashMap<String, String>();

    private CommonParams common;

    public SignedRequest(String url) {
        // The URL is first resolved by ServerBase and then split: body receives the base part and
        // params the query parameters UrlBuilder found.
        UrlBuilder builder = new UrlBuilder(ServerBase.resolve(url));
        this.body = builder.getBase().toString();
        this.params.putAll(builder.getParams());
        common = new CommonParams();
    }

    @Override
    public String getBody() {
        return body;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getResults() {
        return results;
    }

    /**
     * Every param, the URL's own included, is copied as an extra into the CommonParams before the
     * defaults are added and toJson signs both. build returns this, so it can be chained after the
     * addParam calls.
     */
    public SignedRequest build() {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            common.addExtra(key, value);
        }
        common.addDefaultParams();
        results.put("common", common.toJson());
        return this;
    }

}
