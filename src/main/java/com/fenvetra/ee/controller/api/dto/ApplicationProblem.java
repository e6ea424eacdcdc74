/*
 * Describes one problem in an application. It holds its id, two type strings, severity, summary
 * and start time, the affected entities, a health rule id, and request details: execution time,
 * user experience label and URL. All fields are plain storage with no checks, and the primitive
 * ids and times read 0 when unset.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.Severity;
import java.io.Serializable;

public class ApplicationProblem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private EntityDefinition[] affectedEntities;
    private long applicationId;
    /**
     * Primitive, so it reads 0 when no health rule is set, and a reader cannot tell that apart
     * from an id of 0.
     */
    private long healthRuleId;
    /**
     * type and internalType are separate strings; setting one leaves the other unchanged.
     */
    private String internalType;
    private long problemId;
    /**
     * Held as an int, so at most 2147483647; counted in milliseconds, that is about 24.8 days, and
     * a long narrowed into it beyond that wraps around.
     */
    private int requestExecutionTimeMs;
    private String requestUserExperience;
    /**
     * Null until set, and a switch on it then throws NullPointerException.
     */
    private Severity severity;
    private long startTimeMillisec;
    private String summary;
    private String type;
    private String url;

    public EntityDefinition[] getAffectedEntities()
    {
        return affectedEntities;
    }

    public void setAffectedEntities(EntityDefinition[] affectedEntities)
    {
        this.affectedEntities = affectedEntities;
    }

    public long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(long applicationId)
    {
        this.applicationId = applicationId;
    }

    public long getHealthRuleId()
    {
        return healthRuleId;
    }

    public void setHealthRuleId(long healthRuleId)
    {
        this.healthRuleId = healthRuleId;
    }

    public String getInternalType()
    {
        return internalType;
    }

    public void setInternalType(String internalType)
    {
        this.internalType = internalType;
    }

    public long getProblemId()
    {
        return problemId;
    }

    public void setProblemId(long problemId)
    {
        this.problemId = problemId;
    }

    public int getRequestExecutionTimeMs()
    {
        return requestExecutionTimeMs;
    }

    public void setRequestExecutionTimeMs(int requestExecutionTimeMs)
    {
        this.requestExecutionTimeMs = requestExecutionTimeMs;
    }

    public String getRequestUserExperience()
    {
        return requestUserExperience;
    }

    public void setRequestUserExperience(String requestUserExperience)
    {
        this.requestUserExperience = requestUserExperience;
    }

    public Severity getSeverity()
    {
        return severity;
    }

    public void setSeverity(Severity severity)
    {
        this.severity = severity;
    }

    public long getStartTimeMillisec()
    {
        return startTimeMillisec;
    }

    public void setStartTimeMillisec(long startTimeMillisec)
    {
        this.startTimeMillisec = startTimeMillisec;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
