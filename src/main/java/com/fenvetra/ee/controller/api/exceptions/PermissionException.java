/*
 * Checked ServerException that can also name which PermissionAction was refused and on which
 * EntityDefinition; only the three-argument constructor fills these, so with the other
 * constructors both stay null.
 */
package com.fenvetra.ee.controller.api.exceptions;

import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

/**
 * Thrown when the current identity lacks a permission. Action and affected entity are set when known.
 */
public class PermissionException extends ServerException
{
    private static final long serialVersionUID = 1L;

    /**
     * Neither field has a setter, so both are fixed once construction ends; handlers reading them
     * through the getters must allow for null.
     */
    private PermissionAction action;
    private EntityDefinition affectedEntity;

    public PermissionException()
    {
        super();
    }

    public PermissionException(String message)
    {
        super(message);
    }

    public PermissionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public PermissionException(String message, PermissionAction action, EntityDefinition affectedEntity)
    {
        super(message);
        this.action = action;
        this.affectedEntity = affectedEntity;
    }

    public PermissionAction getAction()
    {
        return action;
    }

    public EntityDefinition getAffectedEntity()
    {
        return affectedEntity;
    }
}
