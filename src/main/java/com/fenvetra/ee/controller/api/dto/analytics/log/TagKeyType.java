package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Agent tags a scope condition can test besides the free-form ones. The value is the key under
 * which the tag is found among an agent's tags.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public enum TagKeyType {
    UNIQUE_HOST_ID("uniqueHostId"),
    IP_ADDRESS("ipAddress"),
    NAME("name");

    private final String value;

    TagKeyType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
