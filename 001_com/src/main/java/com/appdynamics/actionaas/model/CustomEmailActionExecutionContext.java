package com.appdynamics.actionaas.model;

public interface CustomEmailActionExecutionContext {

    boolean isRemote();

    String getRequestID();

    void setRemote(boolean arg);
}
