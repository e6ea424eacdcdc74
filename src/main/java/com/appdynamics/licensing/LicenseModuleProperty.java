package com.appdynamics.licensing;

import com.appdynamics.platform.services.license.dto.LicenseEdition;
import com.appdynamics.platform.services.license.dto.LicenseModel;

import java.util.function.Function;

/**
 * The properties of a license module as the REST API reads and writes them, each with the
 * parser of its value.
 */
public enum LicenseModuleProperty {
    EDITION("edition", LicenseEdition::valueOf),
    LICENSING_MODEL("licensing-model", LicenseModel::valueOf),
    NUMBER_OF_LICENSES("number-of-licenses", Integer::valueOf),
    MAX_NUMBER_OF_LICENSES("max-number-of-licenses", Integer::valueOf),
    EXPIRATION_DATE("expiration-date", Long::valueOf),
    DATA_RETENTION_PERIOD("data-retention-period", Integer::valueOf);

    private final String propertyName;
    private final Function<String, Object> parser;

    LicenseModuleProperty(String propertyName, Function<String, Object> parser) {
        this.propertyName = propertyName;
        this.parser = parser;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /**
     * @throws IllegalArgumentException when the value does not parse
     */
    public Object parseValue(String value) {
        if (value == null) {
            throw new IllegalArgumentException("No value for " + propertyName);
        }
        return parser.apply(value.trim());
    }

    /**
     * @throws IllegalArgumentException when no property has the name
     */
    public static LicenseModuleProperty fromPropertyName(String propertyName) {
        for (LicenseModuleProperty property : values()) {
            if (property.propertyName.equals(propertyName)) {
                return property;
            }
        }
        throw new IllegalArgumentException("Unknown license module property: " + propertyName);
    }
}
