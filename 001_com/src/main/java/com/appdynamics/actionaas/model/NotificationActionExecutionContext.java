package com.appdynamics.actionaas.model;

public interface NotificationActionExecutionContext {

    boolean isRemote();

    String getRequestID();

    void setRemote(boolean arg);
}
