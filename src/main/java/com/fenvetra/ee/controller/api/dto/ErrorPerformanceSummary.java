/*
 * Groups one ApplicationDiagnosticData with two PerformanceValue measurements, errorsPerMinute and
 * numberOfErrors, into a serializable summary.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import java.io.Serializable;

public class ErrorPerformanceSummary implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * All three fields are null on a new instance and change only through their setters. Nothing
     * here computes numberOfErrors from errorsPerMinute or the reverse.
     */
    private ApplicationDiagnosticData error;
    private PerformanceValue errorsPerMinute;
    private PerformanceValue numberOfErrors;

    public ApplicationDiagnosticData getError()
    {
        return error;
    }

    public void setError(ApplicationDiagnosticData error)
    {
        this.error = error;
    }

    public PerformanceValue getErrorsPerMinute()
    {
        return errorsPerMinute;
    }

    public void setErrorsPerMinute(PerformanceValue errorsPerMinute)
    {
        this.errorsPerMinute = errorsPerMinute;
    }

    public PerformanceValue getNumberOfErrors()
    {
        return numberOfErrors;
    }

    public void setNumberOfErrors(PerformanceValue numberOfErrors)
    {
        this.numberOfErrors = numberOfErrors;
    }
}
