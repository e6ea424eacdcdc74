/*
 * Holds the settings that say how a value read from a method invocation becomes a string, and
 * flattens them into an ordered map for auditing; nothing here checks that the settings fit the
 * transformer type.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a value read from a method invocation is turned into a string.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ObjectDataTransformer implements Serializable {
    private static final long serialVersionUID = 1L;

    private String transformerType;
    private boolean useToString;
    /**
     * The getter and setter pass this array by reference, so a caller that changes its elements
     * changes this transformer.
     */
    private String[] objectStateGetterMethods;
    private String fieldName;
    private String userDefinedName;
    private String regex;

    public ObjectDataTransformer() {
    }

    /**
     * Sets only the type; useToString stays false and the other fields stay null.
     */
    public ObjectDataTransformer(String transformerType) {
        this.transformerType = transformerType;
    }

    public String getTransformerType() {
        return transformerType;
    }

    public void setTransformerType(String transformerType) {
        this.transformerType = transformerType;
    }

    public boolean isUseToString() {
        return useToString;
    }

    public void setUseToString(boolean useToString) {
        this.useToString = useToString;
    }

    public String[] getObjectStateGetterMethods() {
        return objectStateGetterMethods;
    }

    public void setObjectStateGetterMethods(String[] objectStateGetterMethods) {
        this.objectStateGetterMethods = objectStateGetterMethods;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getUserDefinedName() {
        return userDefinedName;
    }

    public void setUserDefinedName(String userDefinedName) {
        this.userDefinedName = userDefinedName;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    /**
     * The values of this transformer by name, for auditing changes.
     */
    public Map<String, Object> toAuditMap() {
        // A LinkedHashMap keeps the keys in insertion order, so audit output lists them in the
        // same order each time.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("transformerType", transformerType);
        map.put("useToString", useToString);
        // Arrays.toString records the names instead of the array's identity, so {"getId",
        // "getName"} becomes "[getId, getName]"; a null array stays null.
        map.put("objectStateGetterMethods", objectStateGetterMethods == null ? null : Arrays.toString(objectStateGetterMethods));
        map.put("fieldName", fieldName);
        map.put("userDefinedName", userDefinedName);
        map.put("regex", regex);
        return map;
    }
}
