/*
 * Carries the composition metrics of one page, keyed by an application id, an
 * ApplicationDiagnosticDataType and an id, with optional averaged values and sliced metric data.
 * The three-argument constructor sets only that key and leaves both arrays null for the caller to
 * fill through setters.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.NamedPerformanceValue;

/**
 * The metrics that make up one page (its resources, AJAX calls and so on): averaged values, sliced metric data, or both.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMPageCompositionData {
    private long applicationId;
    /**
     * The three-argument constructor sets addType and addId together; nothing here checks that the
     * id fits the type.
     */
    private ApplicationDiagnosticDataType addType;
    private long addId;
    /**
     * Either array may stay null, which matches the "or both" of the class comment, so readers
     * must check each one before use.
     */
    private NamedPerformanceValue[] averageValues;
    private MetricData[] slicedMetricDatas;

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public ApplicationDiagnosticDataType getAddType() {
        return addType;
    }

    public void setAddType(ApplicationDiagnosticDataType addType) {
        this.addType = addType;
    }

    public long getAddId() {
        return addId;
    }

    public void setAddId(long addId) {
        this.addId = addId;
    }

    public NamedPerformanceValue[] getAverageValues() {
        return averageValues;
    }

    public void setAverageValues(NamedPerformanceValue[] averageValues) {
        this.averageValues = averageValues;
    }

    public MetricData[] getSlicedMetricDatas() {
        return slicedMetricDatas;
    }

    public void setSlicedMetricDatas(MetricData[] slicedMetricDatas) {
        this.slicedMetricDatas = slicedMetricDatas;
    }

    /**
     * Leaves the ids at 0 and every reference null, for callers that fill the bean through
     * setters.
     */
    public EUMPageCompositionData() {
    }

    public EUMPageCompositionData(long applicationId, ApplicationDiagnosticDataType addType, long addId) {
        this.applicationId = applicationId;
        this.addType = addType;
        this.addId = addId;
    }
}
