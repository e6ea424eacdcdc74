/*
 * An action on an entity with an allowed flag; two permissions are the same permission when their
 * action and entity match.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.PermissionAction;
import java.util.Objects;

public class Permission extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private PermissionAction action;
    private EntityDefinition affectedEntity;
    private boolean allowed;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Permission that = (Permission) o;
        // allowed is left out, so an allow and a deny for the same action and entity are equal,
        // and a HashSet keeps only the first one added; Objects.equals lets either side be null.
        return Objects.equals(getAction(), that.getAction()) && Objects.equals(getAffectedEntity(), that.getAffectedEntity());
    }

    @Override
    public int hashCode()
    {
        // Built from the same two fields as equals, which keeps the equals and hashCode contract.
        return Objects.hash(getAction(), getAffectedEntity());
    }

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
