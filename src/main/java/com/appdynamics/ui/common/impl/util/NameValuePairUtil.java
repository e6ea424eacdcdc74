package com.appdynamics.ui.common.impl.util;

import com.fenvetra.ee.controller.api.dto.NameValuePair;

/**
 * Helpers for arrays of name/value pairs such as account configuration properties.
 */
public final class NameValuePairUtil {

    private NameValuePairUtil() {
    }

    /**
     * Whether the array holds at least one pair.
     */
    public static boolean hasItems(NameValuePair[] pairs) {
        return pairs != null && pairs.length > 0;
    }

    /**
     * The value of the first pair with the given name read as a boolean ("true" in any case is
     * true); the default when no pair has that name or its value is empty.
     */
    public static boolean getBooleanValueFromNameValuePairs(String name, NameValuePair[] pairs, boolean defaultValue) {
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                if (pair != null && name.equals(pair.getName())) {
                    String value = pair.getValue();
                    if (value == null || value.trim().isEmpty()) {
                        return defaultValue;
                    }
                    return Boolean.parseBoolean(value.trim());
                }
            }
        }
        return defaultValue;
    }
}
