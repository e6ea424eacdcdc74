/*
 * Summarizes three error categories, exceptions, HTTP error codes and error page redirects,
 * holding for each a metric series and a single metric value. ErrorsUiService.getErrorSummary
 * returns it for an application, entity and time range. It differs from ErrorChartData, which
 * pairs each series with a performance value and a long total instead.
 */
package com.appdynamics.ui.api.apm.errors;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;

import java.io.Serializable;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ErrorSummary implements Serializable {
    private MetricData exceptionsMetricData;
    private MetricData httpErrorCodesMetricData;
    private MetricData errorPageRedirectsMetricData;
    private MetricValue exceptionsMetricValue;
    private MetricValue httpErrorCodesMetricValue;
    private MetricValue errorPageRedirectsMetricValue;

    public MetricData getExceptionsMetricData() {
        return exceptionsMetricData;
    }

    public void setExceptionsMetricData(MetricData exceptionsMetricData) {
        this.exceptionsMetricData = exceptionsMetricData;
    }

    public MetricData getHttpErrorCodesMetricData() {
        return httpErrorCodesMetricData;
    }

    public void setHttpErrorCodesMetricData(MetricData httpErrorCodesMetricData) {
        this.httpErrorCodesMetricData = httpErrorCodesMetricData;
    }

    public MetricData getErrorPageRedirectsMetricData() {
        return errorPageRedirectsMetricData;
    }

    public void setErrorPageRedirectsMetricData(MetricData errorPageRedirectsMetricData) {
        this.errorPageRedirectsMetricData = errorPageRedirectsMetricData;
    }

    public MetricValue getExceptionsMetricValue() {
        return exceptionsMetricValue;
    }

    public void setExceptionsMetricValue(MetricValue exceptionsMetricValue) {
        this.exceptionsMetricValue = exceptionsMetricValue;
    }

    public MetricValue getHttpErrorCodesMetricValue() {
        return httpErrorCodesMetricValue;
    }

    public void setHttpErrorCodesMetricValue(MetricValue httpErrorCodesMetricValue) {
        this.httpErrorCodesMetricValue = httpErrorCodesMetricValue;
    }

    public MetricValue getErrorPageRedirectsMetricValue() {
        return errorPageRedirectsMetricValue;
    }

    public void setErrorPageRedirectsMetricValue(MetricValue errorPageRedirectsMetricValue) {
        this.errorPageRedirectsMetricValue = errorPageRedirectsMetricValue;
    }
}
