/*
 * Event details for a health rule event that add to EventDetails the rule name, summary,
 * description, incident id and the evaluation period as two millisecond longs.
 */
package com.fenvetra.ee.controller.api.dto;

public class PolicyEventDetails extends EventDetails
{
    private static final long serialVersionUID = 1L;

    private String description;
    /**
     * 0 until set; no constructor here fills it.
     */
    private long incidentId;
    private String policyName;
    /**
     * summary and description are independent strings; neither is built from the other.
     */
    private String summary;
    /**
     * Both times are 0 until set and are never checked against each other, so an end before the
     * start is stored as given.
     */
    private long evaluationStartTime;
    private long evaluationEndTime;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public long getIncidentId()
    {
        return incidentId;
    }

    public void setIncidentId(long incidentId)
    {
        this.incidentId = incidentId;
    }

    public String getPolicyName()
    {
        return policyName;
    }

    public void setPolicyName(String policyName)
    {
        this.policyName = policyName;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    /**
     * @return start (ms) of the evaluation period the event comes from
     */
    public long getEvaluationStartTime()
    {
        return evaluationStartTime;
    }

    public void setEvaluationStartTime(long evaluationStartTime)
    {
        this.evaluationStartTime = evaluationStartTime;
    }

    /**
     * @return end (ms) of the evaluation period the event comes from
     */
    public long getEvaluationEndTime()
    {
        return evaluationEndTime;
    }

    public void setEvaluationEndTime(long evaluationEndTime)
    {
        this.evaluationEndTime = evaluationEndTime;
    }
}
