/*
 * Mutable bean for one discovered business transaction, with no checks or derived values between
 * the setters and the getters. It is Serializable and marked for UI code generation, and its
 * annotations exclude the AS3 and TypeScript generators.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A business transaction found by discovery: its name and entry point type, its load and when it was first seen.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransientBTInfo implements Serializable {
    /**
     * Fixed serialization version: change it only when the serialized form should stop matching
     * streams written with the current value.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    /**
     * Primitive long, so an unset load reads as 0 rather than null, the same as a real zero.
     */
    private long load;
    /**
     * Also primitive and 0 until set; this class fixes no clock or unit for it.
     */
    private long discoverTimestamp;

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

    public long getLoad() {
        return load;
    }

    public void setLoad(long load) {
        this.load = load;
    }

    public long getDiscoverTimestamp() {
        return discoverTimestamp;
    }

    public void setDiscoverTimestamp(long discoverTimestamp) {
        this.discoverTimestamp = discoverTimestamp;
    }
}
