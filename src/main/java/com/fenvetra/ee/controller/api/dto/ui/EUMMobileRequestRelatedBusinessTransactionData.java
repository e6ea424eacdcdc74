/*
 * Describes one business transaction that a mobile request reached, by name and id, together with
 * a time and the owning application's id. It can be filled through setters after the no-argument
 * constructor, or all at once through the four-argument constructor.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A business transaction a mobile request called, with the time the request spent in it.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileRequestRelatedBusinessTransactionData {
    private String businessTransactionName;
    private long businessTransactionId;
    /**
     * No unit is fixed here; the value passed in is kept as it is, and it reads 0 when never set.
     */
    private long time;
    private long applicationId;

    public String getBusinessTransactionName() {
        return businessTransactionName;
    }

    public void setBusinessTransactionName(String businessTransactionName) {
        this.businessTransactionName = businessTransactionName;
    }

    public long getBusinessTransactionId() {
        return businessTransactionId;
    }

    public void setBusinessTransactionId(long businessTransactionId) {
        this.businessTransactionId = businessTransactionId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * For code that creates the bean first and then calls setters. All numeric fields start at 0
     * and the name starts at null.
     */
    public EUMMobileRequestRelatedBusinessTransactionData() {
    }

    /**
     * The arguments come in the order name, id, time, application id. Three of them are long, so
     * swapping two still compiles; check the order at each call.
     */
    public EUMMobileRequestRelatedBusinessTransactionData(String businessTransactionName, long businessTransactionId,
            long time, long applicationId) {
        this.businessTransactionName = businessTransactionName;
        this.businessTransactionId = businessTransactionId;
        this.time = time;
        this.applicationId = applicationId;
    }
}
