package com.appdynamics.analytics.pipeline.util;

import com.appdynamics.common.util.type.ValueType;

import org.joda.time.format.ISODateTimeFormat;

/**
 * Converts extracted text to the value type of its field.
 */
public final class FieldValueHelper {

    private FieldValueHelper() {
    }

    /**
     * @param fieldName the field the value is for, used in no conversion but kept for messages
     * @return the value as a String, Long, Double, Boolean or epoch milliseconds Long, or null when
     * the text is not a value of the type
     */
    public static Object cast(String fieldName, String value, ValueType type) {
        if (value == null) {
            return null;
        }
        if (type == null || type == ValueType.STRING || type == ValueType.UNKNOWN) {
            return value;
        }
        String text = value.trim();
        if (type == ValueType.NUMBER || type == ValueType.COUNT) {
            try {
                return Long.valueOf(text);
            } catch (NumberFormatException e) {
                if (type == ValueType.COUNT) {
                    return null;
                }
                try {
                    return Double.valueOf(text);
                } catch (NumberFormatException notANumber) {
                    return null;
                }
            }
        }
        if (type == ValueType.BOOLEAN) {
            if ("true".equalsIgnoreCase(text)) {
                return Boolean.TRUE;
            }
            return "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
        }
        if (type == ValueType.TIMESTAMP) {
            try {
                return Long.valueOf(text);
            } catch (NumberFormatException e) {
                try {
                    return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(text).getMillis();
                } catch (IllegalArgumentException notADate) {
                    return null;
                }
            }
        }
        return value;
    }
}
