/*
 * Groups the criteria for selecting incidents: affected entity ids, an entity type, a time range
 * and a status. No field has a default value, so each reads null until it is set.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.IncidentStatus;
import java.io.Serializable;

public class IncidentFilter implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long rather than long, so individual elements may be null; the array itself is stored
     * by reference.
     */
    private Long[] affectedEntityIds;
    private EntityType entityType;
    private TimeRangeSpecifier rangeSpecifier;
    private IncidentStatus statusFilter;

    public Long[] getAffectedEntityIds()
    {
        return affectedEntityIds;
    }

    public void setAffectedEntityIds(Long[] affectedEntityIds)
    {
        this.affectedEntityIds = affectedEntityIds;
    }

    public EntityType getEntityType()
    {
        return entityType;
    }

    public void setEntityType(EntityType entityType)
    {
        this.entityType = entityType;
    }

    public TimeRangeSpecifier getRangeSpecifier()
    {
        return rangeSpecifier;
    }

    public void setRangeSpecifier(TimeRangeSpecifier rangeSpecifier)
    {
        this.rangeSpecifier = rangeSpecifier;
    }

    public IncidentStatus getStatusFilter()
    {
        return statusFilter;
    }

    public void setStatusFilter(IncidentStatus statusFilter)
    {
        this.statusFilter = statusFilter;
    }
}
