/*
 * Rewrites URLs whose host ends in .example so they go through a single base held in a system
 * property; other URLs, and all URLs when the property is unset or empty, pass through unchanged.
 */
package net.bravidor.netcommon.request;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Where the app's servers are. The code names them by their hosts under ".example"
 * (config/ag/br/ads/marks.appservice.example, www.vendor.example, ...). When the system property
 * {@link #PROPERTY} holds a base such as "http://127.0.0.1:8080", such a URL is sent to that base
 * with its host as the first path segment: "http://ag.appservice.example/api/article/cloumns"
 * becomes "http://127.0.0.1:8080/ag.appservice.example/api/article/cloumns". Without the property
 * URLs are left as written.
 */
public class ServerBase {
    public static final String PROPERTY = "xphone.server.base";
    /**
     * Group 1 is the host, up to the first "/", "?" or "#"; group 2 is the rest and may be empty.
     * Only a lower-case "http" or "https" scheme matches, so any other spelling is left unchanged.
     */
    private static final Pattern EXAMPLE_URL = Pattern.compile("^https?://([^/?#]+\\.example)(.*)$");

    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.length() == 0 || url == null) {
            return url;
        }
        Matcher m = EXAMPLE_URL.matcher(url);
        // Trailing slashes are stripped from the base so that exactly one "/" separates it from
        // the host; a base ending in "//" gives the same result as one with none.
        return m.matches() ? base.replaceAll("/+$", "") + "/" + m.group(1) + m.group(2) : url;
    }
}
