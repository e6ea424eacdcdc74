/*
 * Holds one field that is extracted at query time: the source field, the pattern applied to it,
 * the resulting name and its data type, plus a soft-delete flag. The four-argument constructor
 * fixes everything except the flag, which is the only field with a setter.
 */
package com.appdynamics.analytics.shared.rest.dto;

import java.io.Serializable;

/**
 * A field extracted at query time from another field of an event type, by pattern.
 */
public class ExtractedFieldDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sourceType;
    private String pattern;
    private String name;
    private DataType dataType;
    /**
     * Neither constructor sets this, so it starts false and a new definition stays live until
     * setSoftDeleted(true) is called.
     */
    private boolean softDeleted;

    public ExtractedFieldDefinition() {
    }

    public ExtractedFieldDefinition(String sourceType, String pattern, String name, DataType dataType) {
        this.sourceType = sourceType;
        this.pattern = pattern;
        this.name = name;
        this.dataType = dataType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getPattern() {
        return pattern;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    public boolean isSoftDeleted() {
        return softDeleted;
    }

    public void setSoftDeleted(boolean softDeleted) {
        this.softDeleted = softDeleted;
    }

    public enum DataType {
        STRING("string"),
        NUMBER("number"),
        BOOLEAN("boolean");

        private final String value;

        DataType(String value) {
            this.value = value;
        }

        /**
         * @return the type with the given name, ignoring case, or null
         */
        public static DataType forValue(String value) {
            // Compares the input against each lower-case value with equalsIgnoreCase, so "Number"
            // and "NUMBER" both give NUMBER. A null or unknown name matches nothing and falls
            // through to null.
            for (DataType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }

        public String toValue() {
            return value;
        }
    }
}
