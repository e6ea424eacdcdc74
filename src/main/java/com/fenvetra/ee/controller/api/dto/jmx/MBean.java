/*
 * Carries one MBean as the result of a transient operation: its object name and an array of
 * attributes, each described by MBeanAttribute.
 */
package com.fenvetra.ee.controller.api.dto.jmx;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;

/**
 * An MBean read by an agent: its object name and attributes.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MBean implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;

    private String objectName;
    /**
     * The same array is stored and returned; it stays null when no attributes were set, so readers
     * must check before iterating.
     */
    private MBeanAttribute[] attributes;

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public MBeanAttribute[] getAttributes() {
        return attributes;
    }

    public void setAttributes(MBeanAttribute[] attributes) {
        this.attributes = attributes;
    }
}
