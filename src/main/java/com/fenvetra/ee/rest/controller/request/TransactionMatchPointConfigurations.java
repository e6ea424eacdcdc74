/*
 * Holds a tier's list of transaction match point configurations together with a long timestamp, as
 * a plain bean with a no-argument constructor, getters and setters.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import java.util.ArrayList;
import java.util.List;

/**
 * The transaction match point configurations of a tier, with the time they last changed.
 */
public class TransactionMatchPointConfigurations implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until setTimestamp is called.
     */
    private long timestamp;
    /**
     * Starts as an empty list, so getConfigurations returns non-null unless setConfigurations was
     * given null.
     */
    private List<TransactionMatchPointConfig> configurations = new ArrayList<>();

    public TransactionMatchPointConfigurations() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<TransactionMatchPointConfig> getConfigurations() {
        // Returns the stored list itself, so a caller's changes alter this object.
        return configurations;
    }

    public void setConfigurations(List<TransactionMatchPointConfig> configurations) {
        // Keeps the caller's list without copying it.
        this.configurations = configurations;
    }

    @Override
    public String toString() {
        // Renders the list with its own toString; timestamp 5 with an empty list gives
        // "TransactionMatchPointConfigurations{timestamp=5, configurations=[]}".
        return "TransactionMatchPointConfigurations{" + "timestamp=" + timestamp + ", " + "configurations=" + configurations + "}";
    }
}
