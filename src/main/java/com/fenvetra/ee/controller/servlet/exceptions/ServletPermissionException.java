/*
 * Defines an unchecked permission error that, through the EJB @ApplicationException(rollback =
 * true) annotation, reaches callers unwrapped and marks the current container transaction for
 * rollback. Every constructor that takes a message or cause runs it through buildExceptionMessage
 * to add a fixed identifier prefix. Three constructors also record the denied action and the
 * affected entity through the public setters.
 */
package com.fenvetra.ee.controller.servlet.exceptions;

import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class ServletPermissionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Prefix placed before every message built by buildExceptionMessage, so all such messages
     * start with the same identifier.
     */
    private static final String EXCEPTION_ID = "ID000458";

    private EntityDefinition affectedEntity;

    private PermissionAction action;

    /**
     * Leaves the message, action and entity all null, and adds no identifier prefix.
     */
    public ServletPermissionException() {
    }

    public ServletPermissionException(String message) {
        super(buildExceptionMessage(message));
    }

    public ServletPermissionException(String message, Throwable cause, PermissionAction action, EntityDefinition affectedEntity) {
        super(buildExceptionMessage(message), cause);
        setAction(action);
        setAffectedEntity(affectedEntity);
    }

    public ServletPermissionException(String message, PermissionAction action, EntityDefinition affectedEntity) {
        super(buildExceptionMessage(message));
        setAction(action);
        setAffectedEntity(affectedEntity);
    }

    public ServletPermissionException(Throwable cause, PermissionAction action, EntityDefinition affectedEntity) {
        // Reads cause.getMessage() directly, so cause must be non-null; a cause without a message
        // gives the text null after the prefix.
        super(buildExceptionMessage(cause.getMessage()), cause);
        setAction(action);
        setAffectedEntity(affectedEntity);
    }

    public void setAffectedEntity(EntityDefinition affectedEntity) {
        this.affectedEntity = affectedEntity;
    }

    public EntityDefinition getAffectedEntity() {
        return this.affectedEntity;
    }

    public void setAction(PermissionAction action) {
        this.action = action;
    }

    public PermissionAction getAction() {
        return this.action;
    }

    /**
     * For example, the message "denied" becomes "ID000458: denied"; a null message is formatted as
     * the text null.
     */
    private static String buildExceptionMessage(String message) {
        return String.format("%s: %s", EXCEPTION_ID, message);
    }
}
