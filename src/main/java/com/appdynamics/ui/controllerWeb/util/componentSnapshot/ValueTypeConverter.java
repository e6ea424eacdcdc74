package com.appdynamics.ui.controllerWeb.util.componentSnapshot;

import com.appdynamics.common.util.type.ValueType;
import com.fenvetra.ee.controller.api.dto.analytics.log.ValueTypeDTO;

/**
 * Converts the value types of the controller log field model to the analytics value types.
 */
public final class ValueTypeConverter {

    private ValueTypeConverter() {
    }

    /**
     * Null maps to null; every type without an analytics counterpart maps to UNKNOWN.
     */
    public static ValueType convertToValueType(ValueTypeDTO valueType) {
        if (valueType == null) {
            return null;
        }
        switch (valueType) {
            case STRING:
                return ValueType.STRING;
            case NUMBER:
                return ValueType.NUMBER;
            case BOOLEAN:
                return ValueType.BOOLEAN;
            case TIMESTAMP:
                return ValueType.TIMESTAMP;
            default:
                return ValueType.UNKNOWN;
        }
    }
}
