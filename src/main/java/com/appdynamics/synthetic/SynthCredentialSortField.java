package com.appdynamics.synthetic;

/**
 * The fields the synthetic credentials can be sorted by.
 */
public enum SynthCredentialSortField {
    KEY,
    LAST_MODIFIED_USER,
    LAST_MODIFIED_DATE,
    INVALID;

    /**
     * @return the field of the given name, ignoring case, or INVALID when there is none
     */
    public static SynthCredentialSortField forValue(String value) {
        if (value != null) {
            for (SynthCredentialSortField field : values()) {
                if (field != INVALID && field.name().equalsIgnoreCase(value)) {
                    return field;
                }
            }
        }
        return INVALID;
    }
}
