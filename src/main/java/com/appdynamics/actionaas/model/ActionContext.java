/*
 * Settings and the request id shared by every action execution context.
 */
package com.appdynamics.actionaas.model;

public interface ActionContext {

    void setRequestID(String requestID);

    void setAccount(String accountName);

    void setRemote(boolean remote);

    String getRequestID();
}
