/*
 * Pairs a collector type string with one name value pair to match against. It only stores both
 * values; matching is not done here, and either value may be null until set.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.io.Serializable;

/**
 * Filters request segments by a data collector value.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class RSDDataCollectorFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String collectorType;
    private NameValuePair query;

    public String getCollectorType() {
        return collectorType;
    }

    public void setCollectorType(String collectorType) {
        this.collectorType = collectorType;
    }

    public NameValuePair getQuery() {
        return query;
    }

    public void setQuery(NameValuePair query) {
        this.query = query;
    }

}
