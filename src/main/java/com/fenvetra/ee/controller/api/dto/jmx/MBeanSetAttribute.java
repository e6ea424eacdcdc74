/*
 * Holds the parameters for setting one attribute of an MBean as a transient operation: the object
 * name, the attribute name and the new value.
 */
package com.fenvetra.ee.controller.api.dto.jmx;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;

/**
 * Asks an agent to set an attribute of an MBean.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MBeanSetAttribute implements ITransientOperationParameters {
    private static final long serialVersionUID = 1L;

    private String objectName;
    private String attributeName;
    /**
     * The new value is a string whatever the attribute's type, so converting it is left to the
     * receiver. Nothing here checks it against the attribute's writable flag.
     */
    private String value;

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
