package com.appdynamics.util.net;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Splits request URIs into their path segments.
 */
public final class UriPathUtils {

    private UriPathUtils() {
    }

    /**
     * Drops the query and fragment, lower-cases the path, splits it at '/' and percent-decodes
     * each non-empty segment. For example "/Controller/rest/metric%2Dbrowser?x=1" gives
     * ["controller", "rest", "metric-browser"].
     */
    public static String[] lowerCaseAndSplitAndPercentDecode(String uri) {
        if (uri == null) {
            return new String[0];
        }
        String path = uri;
        int end = indexOfAny(path, '?', '#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        List<String> segments = new ArrayList<>();
        for (String segment : path.toLowerCase(Locale.ROOT).split("/")) {
            if (!segment.isEmpty()) {
                segments.add(percentDecode(segment));
            }
        }
        return segments.toArray(new String[0]);
    }

    private static int indexOfAny(String s, char a, char b) {
        int ia = s.indexOf(a);
        int ib = s.indexOf(b);
        if (ia < 0) {
            return ib;
        }
        return ib < 0 ? ia : Math.min(ia, ib);
    }

    private static String percentDecode(String segment) {
        try {
            // '+' is a literal in a path, unlike in a query, so it is kept as it is.
            return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return segment;
        }
    }
}
