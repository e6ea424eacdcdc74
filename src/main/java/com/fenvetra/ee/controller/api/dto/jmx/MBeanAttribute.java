/*
 * Describes one MBean attribute as a serializable bean: its name, a type name, its current value
 * and whether it can be written.
 */
package com.fenvetra.ee.controller.api.dto.jmx;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * One attribute of an MBean read by an agent.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MBeanAttribute implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * The type is only a name held as a string; nothing here checks that value actually has that
     * type.
     */
    private String type;
    /**
     * Held as Object so that any attribute value fits. Serializing this bean fails unless the
     * stored value is itself serializable.
     */
    private Object value;
    /**
     * Defaults to false, so an attribute reads as read-only until set.
     */
    private boolean writable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }
}
