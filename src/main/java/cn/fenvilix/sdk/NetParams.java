/*
 * Collects query parameters in insertion order and turns them into one URL-encoded query fragment;
 * callers put all pairs first, then read getParamsAsString.
 */
package cn.fenvilix.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a GET request, kept in the order they were put.
 */
public class NetParams {

    /**
     * A LinkedHashMap keeps put order, so keys come out in the order first put; putting a key
     * again replaces its value but keeps its first place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    /**
     * The parameters as "&key=value" pairs, values URL-encoded in UTF-8, to be appended to a URL
     * (the same form NetManagerApache builds from a Map).
     */
    public String getParamsAsString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                value = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always there.
            }
            // Every pair starts with "&", so a=1 and b="x y" give "&a=1&b=x+y" and no pairs give
            // ""; keys are not encoded.
            sb.append("&").append(entry.getKey()).append("=").append(value);
        }
        return sb.toString();
    }
}
