/*
 * Holds two rule selection criteria: an entity definition to match affected entities against, and
 * a flag asking for non-default rules only.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class RuleFilter implements Serializable
{
    private static final long serialVersionUID = 1L;

    private EntityDefinition affectedEntityFilter;
    /**
     * False until set, as Java boolean fields start.
     */
    private boolean onlyNonDefaultRules;

    public EntityDefinition getAffectedEntityFilter()
    {
        return affectedEntityFilter;
    }

    public void setAffectedEntityFilter(EntityDefinition affectedEntityFilter)
    {
        this.affectedEntityFilter = affectedEntityFilter;
    }

    public boolean isOnlyNonDefaultRules()
    {
        return onlyNonDefaultRules;
    }

    public void setOnlyNonDefaultRules(boolean onlyNonDefaultRules)
    {
        this.onlyNonDefaultRules = onlyNonDefaultRules;
    }
}
