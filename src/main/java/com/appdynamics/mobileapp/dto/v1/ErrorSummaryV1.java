/*
 * Serializable, setter-only holder that pairs metric data with a metric value for each of three
 * error kinds: exceptions, HTTP error codes and error page redirects. Callers set each part
 * separately.
 */
package com.appdynamics.mobileapp.dto.v1;

import java.io.Serializable;

public class ErrorSummaryV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These fields are typed Object, so any value is accepted. Serializing this object then fails
     * at run time with NotSerializableException if a stored value is not Serializable.
     */
    private Object exceptionsMetricData;
    private Object httpErrorCodesMetricData;
    private Object errorPageRedirectsMetricData;
    private Object exceptionsMetricValue;
    private Object httpErrorCodesMetricValue;
    private Object errorPageRedirectsMetricValue;

    public void setExceptionsMetricData(Object exceptionsMetricData) {
        this.exceptionsMetricData = exceptionsMetricData;
    }

    public void setHttpErrorCodesMetricData(Object httpErrorCodesMetricData) {
        this.httpErrorCodesMetricData = httpErrorCodesMetricData;
    }

    public void setErrorPageRedirectsMetricData(Object errorPageRedirectsMetricData) {
        this.errorPageRedirectsMetricData = errorPageRedirectsMetricData;
    }

    public void setExceptionsMetricValue(Object exceptionsMetricValue) {
        this.exceptionsMetricValue = exceptionsMetricValue;
    }

    public void setHttpErrorCodesMetricValue(Object httpErrorCodesMetricValue) {
        this.httpErrorCodesMetricValue = httpErrorCodesMetricValue;
    }

    public void setErrorPageRedirectsMetricValue(Object errorPageRedirectsMetricValue) {
        this.errorPageRedirectsMetricValue = errorPageRedirectsMetricValue;
    }
}
