/*
 * Context for a custom email action, adding a remote flag.
 */
package com.appdynamics.actionaas.model;

public interface CustomEmailActionExecutionContext extends ActionContext {

    boolean isRemote();

    String getRequestID();

    void setRemote(boolean remote);
}
