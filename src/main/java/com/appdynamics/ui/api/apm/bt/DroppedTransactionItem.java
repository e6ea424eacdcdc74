/*
 * Holds one dropped-transaction row as a mutable bean that is created empty and filled through
 * setters. Every property is independent, and the class does no validation.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A transaction that was dropped into the overflow, with how often it was seen.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class DroppedTransactionItem {

    private String name;
    /**
     * count is a primitive long, so an unset entry reads 0, and nothing here keeps it
     * non-negative.
     */
    private long count;
    private String entryPointType;
    /**
     * tierId and tierName are set separately, so nothing here keeps the name in step with the id.
     */
    private long tierId;
    private String tierName;

    public DroppedTransactionItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getEntryPointType() {
        return entryPointType;
    }

    public void setEntryPointType(String entryPointType) {
        this.entryPointType = entryPointType;
    }

    public long getTierId() {
        return tierId;
    }

    public void setTierId(long tierId) {
        this.tierId = tierId;
    }

    public String getTierName() {
        return tierName;
    }

    public void setTierName(String tierName) {
        this.tierName = tierName;
    }
}
