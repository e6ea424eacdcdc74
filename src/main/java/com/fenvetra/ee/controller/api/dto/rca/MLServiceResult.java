/*
 * Carries the reply of an ML service call: a session id, a status string, the anchor metric id and
 * an array of correlated metric data, each read and written through plain accessors with no
 * checks.
 */
package com.fenvetra.ee.controller.api.dto.rca;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson skips JSON properties that have no matching field instead of failing, so extra fields in
 * a reply do not break reading it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MLServiceResult
{
    private String sessionGuid;
    private String status;
    private String anchorMetricId;
    /**
     * Null until setResults is called; the array is kept and returned by reference.
     */
    private MLCorrelatedMetricData[] results;

    public String getSessionGuid()
    {
        return sessionGuid;
    }

    public String getStatus()
    {
        return status;
    }

    public String getAnchorMetricId()
    {
        return anchorMetricId;
    }

    public void setSessionGuid(String sessionGuid)
    {
        this.sessionGuid = sessionGuid;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setAnchorMetricId(String anchorMetricId)
    {
        this.anchorMetricId = anchorMetricId;
    }

    public void setResults(MLCorrelatedMetricData[] results)
    {
        this.results = results;
    }

    public MLCorrelatedMetricData[] getResults()
    {
        return results;
    }
}
