/*
 * Gathers the inputs for one request: a session id, saasUrl, an auth token, an anchor metric type,
 * application, tier and node ids, and a start and end time. All fields are plain values set and
 * read through accessors, with no checks and no derived values, so unset strings stay null and
 * unset numbers stay 0.
 */
package com.fenvetra.ee.controller.api.dto.rca;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class RcaServiceRequest
{
    private String sessionGuid;
    private String saasUrl;
    /**
     * Held as a plain String and returned unchanged by getAuthToken; nothing here masks or
     * transforms it.
     */
    private String authToken;
    private String anchorMetricType;
    /**
     * These ids default to 0 when never set, and the setters accept any long value.
     */
    private long applicationId;
    private long tierId;
    private long nodeId;
    /**
     * The setters store times as given. Nothing here checks that startTime comes before endTime or
     * fixes their unit.
     */
    private long startTime;
    private long endTime;

    public String getAuthToken()
    {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getSessionGuid()
    {
        return sessionGuid;
    }

    public void setSessionGuid(String sessionGuid)
    {
        this.sessionGuid = sessionGuid;
    }

    public String getAnchorMetricType()
    {
        return anchorMetricType;
    }

    public void setAnchorMetricType(String anchorMetricType)
    {
        this.anchorMetricType = anchorMetricType;
    }

    public long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(long applicationId)
    {
        this.applicationId = applicationId;
    }

    public long getTierId()
    {
        return tierId;
    }

    public void setTierId(long tierId)
    {
        this.tierId = tierId;
    }

    public long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(long nodeId)
    {
        this.nodeId = nodeId;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public String getSaasUrl()
    {
        return saasUrl;
    }

    public void setSaasUrl(String saasUrl) {
        this.saasUrl = saasUrl;
    }
}
