/*
 * Describes one health rule evaluation: its severity, summary and description text, its start and
 * end time, and one PolicyAggregationScopeState per entity the conditions ran on.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.Severity;
import java.io.Serializable;
import java.util.Date;

public class PolicyEvaluationState implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the getter returns the stored array itself, not a copy.
     */
    private PolicyAggregationScopeState[] aggregationScopeStates;
    private String description;
    /**
     * java.util.Date is mutable and the getters return the stored object, so changing that object
     * changes this state; nothing checks that startTime comes before endTime.
     */
    private Date endTime;
    private Severity severity;
    private Date startTime;
    private String summary;

    public PolicyAggregationScopeState[] getAggregationScopeStates()
    {
        return aggregationScopeStates;
    }

    public void setAggregationScopeStates(PolicyAggregationScopeState[] aggregationScopeStates)
    {
        this.aggregationScopeStates = aggregationScopeStates;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public Severity getSeverity()
    {
        return severity;
    }

    public void setSeverity(Severity severity)
    {
        this.severity = severity;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }
}
