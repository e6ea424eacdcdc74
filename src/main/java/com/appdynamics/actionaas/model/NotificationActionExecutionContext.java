/*
 * An action context for notification actions, with a request id and a settable remote flag.
 */
package com.appdynamics.actionaas.model;

public interface NotificationActionExecutionContext extends ActionContext {

    boolean isRemote();

    String getRequestID();

    void setRemote(boolean remote);
}
