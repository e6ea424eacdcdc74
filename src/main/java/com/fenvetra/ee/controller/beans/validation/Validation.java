package com.fenvetra.ee.controller.beans.validation;

import com.fenvetra.ee.controller.api.exceptions.InvalidArgumentException;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Checks of values that come from callers before they reach a query.
 */
public final class Validation {

    /**
     * Request GUIDs are UUIDs, sometimes with a suffix; letters, digits, '-', '_' and ':' only.
     */
    private static final Pattern GUID_PATTERN = Pattern.compile("[A-Za-z0-9_:\\-]{1,128}");

    private Validation() {
    }

    public static void validateGuid(String guid) throws InvalidArgumentException {
        if (guid == null || !GUID_PATTERN.matcher(guid).matches()) {
            throw new InvalidArgumentException("Invalid GUID: [" + guid + "]");
        }
    }

    /**
     * A null array passes: it means no GUID filter.
     */
    public static void validateGuids(String... guids) throws InvalidArgumentException {
        if (guids == null) {
            return;
        }
        for (String guid : guids) {
            validateGuid(guid);
        }
    }

    public static void validateGuids(Collection<String> guids) throws InvalidArgumentException {
        if (guids == null) {
            return;
        }
        for (String guid : guids) {
            validateGuid(guid);
        }
    }
}
