/*
 * An action context for HTTP actions that adds a request id and a settable remote flag.
 */
package com.appdynamics.actionaas.model;

public interface HttpActionExecutionContext extends ActionContext {

    boolean isRemote();

    String getRequestID();

    void setRemote(boolean remote);
}
