/*
 * Serializable pair of an entry point type name and a long count, with a no-argument constructor
 * that leaves the type null and the count 0, and a two-argument one that sets both at once.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * How many business transactions of one entry point type were discovered.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EntryPointTypeAndCount implements Serializable {
    private static final long serialVersionUID = 1L;

    private String entryPointType;
    /**
     * A long, so counts beyond Integer.MAX_VALUE fit; nothing stops negative values.
     */
    private long count;

    public EntryPointTypeAndCount() {
    }

    public EntryPointTypeAndCount(String entryPointType, long count) {
        this.entryPointType = entryPointType;
        this.count = count;
    }

    public String getEntryPointType() {
        return entryPointType;
    }

    public void setEntryPointType(String entryPointType) {
        this.entryPointType = entryPointType;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
