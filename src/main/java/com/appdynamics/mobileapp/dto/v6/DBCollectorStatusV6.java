package com.appdynamics.mobileapp.dto.v6;

import com.fenvetra.ee.controller.api.dto.dbmon.DBCollectorStatus;

/**
 * {@link DBCollectorStatus} as the mobile app API shows it; the constants mirror it by name.
 */
public enum DBCollectorStatusV6 {
    DISABLED,
    COLLECTING_DATA,
    UNKNOWN,
    ERROR;

    /**
     * @return the constant of the same name, or null for null
     */
    public static DBCollectorStatusV6 convert(DBCollectorStatus value) {
        return value == null ? null : valueOf(value.name());
    }
}
