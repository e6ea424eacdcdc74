/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.appdynamics.ui.controllerWeb.services.alertRespond;

public class WorkflowServiceException extends RuntimeException {
    public WorkflowServiceException(String message) {
        super(message);
    }
}
