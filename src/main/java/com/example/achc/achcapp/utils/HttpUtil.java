/*
 * Builds GET URLs by appending URL-encoded key=value pairs to a base URL.
 */
package com.example.achc.achcapp.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

    /**
     * The url with the params appended as a URL-encoded query string.
     */
    public static String getRequestUrl(String url, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(url);
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // The builder's length equals url's only before the first pair, so that pair gets
                // '?' and later ones '&'. For {mobile=1, code=2} this gives url?mobile=1&code=2,
                // in the map's iteration order. An empty map returns url unchanged.
                sb.append(sb.length() == url.length() ? '?' : '&').append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
