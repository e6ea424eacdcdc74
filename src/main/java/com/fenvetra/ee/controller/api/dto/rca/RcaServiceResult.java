/*
 * Holds the outcome returned for an analysis session. It carries the session id, an ActionStatus,
 * error text, the correlated metrics, and the anchor metric with its entity type and id. The
 * fields are independent and set through plain setters; none is derived from or checked against
 * another, so any combination can be stored.
 */
package com.fenvetra.ee.controller.api.dto.rca;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.ActionStatus;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricData;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class RcaServiceResult
{
    private String sessionGuid;
    /**
     * Null until set; nothing here keeps it in step with serverException, so a caller must read
     * both fields.
     */
    private ActionStatus responseStatus;
    /**
     * Holds text only, a String rather than an exception object, so no stack trace or cause
     * travels with it.
     */
    private String serverException;
    /**
     * Null until set; the array is stored and returned by reference.
     */
    private CorrelatedMetricData[] correlatedMetrics;
    /**
     * A separate value from correlatedMetrics, and nothing here checks that the two line up.
     */
    private MetricData anchorMetric;
    private EntityType anchorEntityType;
    /**
     * Defaults to 0 while anchorEntityType stays null when unset, so both should be checked before
     * they are used as a pair.
     */
    private long anchorEntityId;

    public String getSessionGuid()
    {
        return sessionGuid;
    }

    public void setSessionGuid(String sessionGuid)
    {
        this.sessionGuid = sessionGuid;
    }

    public ActionStatus getResponseStatus()
    {
        return responseStatus;
    }

    public void setResponseStatus(ActionStatus responseStatus)
    {
        this.responseStatus = responseStatus;
    }

    public String getServerException()
    {
        return serverException;
    }

    public void setServerException(String serverException)
    {
        this.serverException = serverException;
    }

    public CorrelatedMetricData[] getCorrelatedMetrics()
    {
        return correlatedMetrics;
    }

    public void setCorrelatedMetrics(CorrelatedMetricData[] correlatedMetrics)
    {
        this.correlatedMetrics = correlatedMetrics;
    }

    public MetricData getAnchorMetric()
    {
        return anchorMetric;
    }

    public void setAnchorMetric(MetricData anchorMetric)
    {
        this.anchorMetric = anchorMetric;
    }

    public EntityType getAnchorEntityType()
    {
        return anchorEntityType;
    }

    public void setAnchorEntityType(EntityType anchorEntityType)
    {
        this.anchorEntityType = anchorEntityType;
    }

    public long getAnchorEntityId()
    {
        return anchorEntityId;
    }

    public void setAnchorEntityId(long anchorEntityId)
    {
        this.anchorEntityId = anchorEntityId;
    }
}
