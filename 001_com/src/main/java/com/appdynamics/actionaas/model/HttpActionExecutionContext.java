package com.appdynamics.actionaas.model;

public interface HttpActionExecutionContext {

    boolean isRemote();

    String getRequestID();

    void setRemote(boolean arg);
}
