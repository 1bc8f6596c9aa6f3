/*
 * Splits a URL into a base and an ordered map of query parameters, lets callers read or add
 * parameters, and rebuilds the URL string. Keys are lower-cased both on insertion and on lookup,
 * so matching ignores case. Values are stored and emitted without any encoding or decoding.
 */
package net.bravidor.engine.url;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class UrlBuilder {
    /**
     * LinkedHashMap keeps first-insertion order; adding a key again replaces its value without
     * moving it.
     */
    protected Map<String, String> params = new LinkedHashMap<>();
    private StringBuilder base;

    public UrlBuilder() {
    }

    public UrlBuilder(String url) {
        parse(url);
    }

    /**
     * Returns defaultValue when the parameter is missing, empty or not a valid int, e.g. "abc" or
     * "99999999999".
     */
    public int getInt(String key, int defaultValue) {
        String value = getParam(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                defaultValue = Integer.parseInt(value);
            } catch (Exception ignored) {
            }
        }
        return defaultValue;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public UrlBuilder addParam(String key, String value) {
        if (key != null && value != null) {
            params.put(key.toLowerCase(), value);
        }
        return this;
    }

    public void parse(String url) {
        // An empty URL resets only the base; parameters already present are kept.
        if (TextUtils.isEmpty(url)) {
            base = new StringBuilder("");
        } else {
            params.clear();
            final int index = url.indexOf("?");
            if (index == -1) {
                base = new StringBuilder(url);
            } else {
                base = new StringBuilder(url.substring(0, index));
                final String query = url.substring(index + 1);
                final StringTokenizer st = new StringTokenizer(query, "&", false);
                while (st.hasMoreElements()) {
                    final String s = st.nextToken();
                    final String[] ds = s.split("=");
                    // Only tokens with exactly one '=' and a non-empty value survive: "a=1" is
                    // kept, while "flag", "a=" and "a=b=c" are dropped.
                    if (ds != null && ds.length == 2) {
                        addParam(ds[0], ds[1]);
                    }
                }
            }
        }
    }

    public String getParam(String key) {
        return params.get(key.toLowerCase());
    }

    public StringBuilder getBase() {
        return base;
    }

    public String build() {
        final StringBuilder sb = new StringBuilder(base != null ? base : new StringBuilder());
        final String query = buildQuery();
        if (!TextUtils.isEmpty(query)) {
            sb.append("?");
            sb.append(query);
        }
        return sb.toString();
    }

    public String buildQuery() {
        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(e.getKey());
            sb.append("=");
            sb.append(e.getValue());
            sb.append("&");
        }
        // Drops the trailing '&', so params a=1 and b=2 yield "a=1&b=2"; with no params the result
        // is an empty string.
        return (sb.length() > 0) ? sb.substring(0, sb.length() - 1) : sb.toString();
    }

    @Override
    public String toString() {
        return build();
    }
}
