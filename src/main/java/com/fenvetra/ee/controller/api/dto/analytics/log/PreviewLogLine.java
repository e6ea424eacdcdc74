/*
 * Wraps one map from field name to extracted value for a previewed line, and the setter stores and
 * the getter returns the very map passed in, with no copy.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;
import java.util.Map;

/**
 * One previewed log line, as the fields extracted from it.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class PreviewLogLine implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; keys and values are both strings, whatever the field's value type.
     */
    private Map<String, String> fieldsMap;

    public Map<String, String> getFieldsMap() {
        return fieldsMap;
    }

    public void setFieldsMap(Map<String, String> fieldsMap) {
        this.fieldsMap = fieldsMap;
    }
}
