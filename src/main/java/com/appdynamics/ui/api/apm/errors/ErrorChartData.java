/*
 * Groups chart input for three error categories, exceptions, HTTP error codes and error page
 * redirects, and for each keeps a metric series, a performance value and a long total.
 * ErrorsUiService.getErrorChartData returns it. The class only stores values: nothing here
 * computes the totals from the series or keeps the three parts of a category consistent, so
 * whoever fills it must set each one.
 */
package com.appdynamics.ui.api.apm.errors;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ErrorChartData {
    /**
     * Series fields start null and stay so until their setter is called.
     */
    private MetricData exceptionsData;
    private MetricData httpErrorCodesData;
    private MetricData errorPageRedirectsData;
    /**
     * Each performance value sits beside the series of the same category; the names pair them by
     * prefix: exceptions, httpErrorCodes, errorPageRedirects.
     */
    private PerformanceValue exceptionsPerformanceValue;
    private PerformanceValue httpErrorCodesPerformanceValue;
    private PerformanceValue errorPageRedirectsPerformanceValue;
    /**
     * Primitive totals default to 0, so an unset total cannot be told apart from a real zero
     * count; set each total explicitly when filling the object.
     */
    private long exceptionsTotal;
    private long httpErrorCodesTotal;
    private long errorPageRedirectsTotal;

    public MetricData getExceptionsData() {
        return exceptionsData;
    }

    public void setExceptionsData(MetricData exceptionsData) {
        this.exceptionsData = exceptionsData;
    }

    public MetricData getHttpErrorCodesData() {
        return httpErrorCodesData;
    }

    public void setHttpErrorCodesData(MetricData httpErrorCodesData) {
        this.httpErrorCodesData = httpErrorCodesData;
    }

    public MetricData getErrorPageRedirectsData() {
        return errorPageRedirectsData;
    }

    public void setErrorPageRedirectsData(MetricData errorPageRedirectsData) {
        this.errorPageRedirectsData = errorPageRedirectsData;
    }

    public PerformanceValue getExceptionsPerformanceValue() {
        return exceptionsPerformanceValue;
    }

    public void setExceptionsPerformanceValue(PerformanceValue exceptionsPerformanceValue) {
        this.exceptionsPerformanceValue = exceptionsPerformanceValue;
    }

    public PerformanceValue getHttpErrorCodesPerformanceValue() {
        return httpErrorCodesPerformanceValue;
    }

    public void setHttpErrorCodesPerformanceValue(PerformanceValue httpErrorCodesPerformanceValue) {
        this.httpErrorCodesPerformanceValue = httpErrorCodesPerformanceValue;
    }

    public PerformanceValue getErrorPageRedirectsPerformanceValue() {
        return errorPageRedirectsPerformanceValue;
    }

    public void setErrorPageRedirectsPerformanceValue(PerformanceValue errorPageRedirectsPerformanceValue) {
        this.errorPageRedirectsPerformanceValue = errorPageRedirectsPerformanceValue;
    }

    public long getExceptionsTotal() {
        return exceptionsTotal;
    }

    public void setExceptionsTotal(long exceptionsTotal) {
        this.exceptionsTotal = exceptionsTotal;
    }

    public long getHttpErrorCodesTotal() {
        return httpErrorCodesTotal;
    }

    public void setHttpErrorCodesTotal(long httpErrorCodesTotal) {
        this.httpErrorCodesTotal = httpErrorCodesTotal;
    }

    public long getErrorPageRedirectsTotal() {
        return errorPageRedirectsTotal;
    }

    public void setErrorPageRedirectsTotal(long errorPageRedirectsTotal) {
        this.errorPageRedirectsTotal = errorPageRedirectsTotal;
    }
}
