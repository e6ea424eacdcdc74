/*
 * Pairs an affected entity with an application component node id as serializable filter criteria.
 * It only holds the values; matching is left to the code that reads them.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class AppAgentOperationFilter implements Serializable
{
    private static final long serialVersionUID = 1L;

    private EntityDefinition affectedEntity;
    /**
     * Primitive long, so an unset filter carries node id 0 rather than null.
     */
    private long applicationComponentNodeId;

    public EntityDefinition getAffectedEntity()
    {
        return affectedEntity;
    }

    public void setAffectedEntity(EntityDefinition affectedEntity)
    {
        this.affectedEntity = affectedEntity;
    }

    public long getApplicationComponentNodeId()
    {
        return applicationComponentNodeId;
    }

    public void setApplicationComponentNodeId(long applicationComponentNodeId)
    {
        this.applicationComponentNodeId = applicationComponentNodeId;
    }
}
