/*
 * Serializable name and value strings with plain accessors and no equals or hashCode override, so
 * two pairs with the same text compare unequal unless they are the same object.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A name with its value, as captured from a request.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class NameAndValuePair implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both fields start null and the setters store any value unchanged.
     */
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
