package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.PermissionAction;

public class Permission extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private PermissionAction action;
    private EntityDefinition affectedEntity;
    private boolean allowed;

    public PermissionAction getAction()
    {
        return action;
    }

    public void setAction(PermissionAction action)
    {
        this.action = action;
    }

    public EntityDefinition getAffectedEntity()
    {
        return affectedEntity;
    }

    public void setAffectedEntity(EntityDefinition affectedEntity)
    {
        this.affectedEntity = affectedEntity;
    }

    public boolean isAllowed()
    {
        return allowed;
    }

    public void setAllowed(boolean allowed)
    {
        this.allowed = allowed;
    }
}
