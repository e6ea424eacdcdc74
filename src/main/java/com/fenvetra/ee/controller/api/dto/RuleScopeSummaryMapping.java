/*
 * Maps one rule id to the ids of its scopes. The array is stored and returned as the same
 * reference, not copied.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class RuleScopeSummaryMapping implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String ruleId;
    private String[] scopeIds;

    public String getRuleId()
    {
        return ruleId;
    }

    public void setRuleId(String ruleId)
    {
        this.ruleId = ruleId;
    }

    public String[] getScopeIds()
    {
        return scopeIds;
    }

    public void setScopeIds(String[] scopeIds)
    {
        this.scopeIds = scopeIds;
    }
}
