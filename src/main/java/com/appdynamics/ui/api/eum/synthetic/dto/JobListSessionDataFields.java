/*
 * Maps each requestable job-list metric to the aggregate query expression that computes it, read
 * through queryField.
 */
package com.appdynamics.ui.api.eum.synthetic.dto;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum JobListSessionDataFields {

    NUM_OF_RUNS("count(*)"),
    AVG_DURATION("avg(metrics.`Session Duration (ms)`)"),
    /**
     * Fraction of runs whose status is OK or WARNING, e.g. 9 such runs out of 10 gives 0.9; the
     * three windowed variants below repeat this exact expression.
     */
    AVAILABILITY("filter(count(*), status = 'OK' OR status = 'WARNING') / count(*)"),
    AVAILABILITY_MTD("filter(count(*), status = 'OK' OR status = 'WARNING') / count(*)"),
    AVAILABILITY_WTD("filter(count(*), status = 'OK' OR status = 'WARNING') / count(*)"),
    AVAILABILITY_24H("filter(count(*), status = 'OK' OR status = 'WARNING') / count(*)");

    public final String queryField;

    JobListSessionDataFields(String queryField) {
        this.queryField = queryField;
    }
};
