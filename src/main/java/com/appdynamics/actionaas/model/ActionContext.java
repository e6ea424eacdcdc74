package com.appdynamics.actionaas.model;

public interface ActionContext {

    void setRequestID(String string);

    void setAccount(String accountName);

    void setRemote(boolean arg);

    String getRequestID();
}
