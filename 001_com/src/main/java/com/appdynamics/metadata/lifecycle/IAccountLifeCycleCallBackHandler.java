package com.appdynamics.metadata.lifecycle;

public interface IAccountLifeCycleCallBackHandler {
    void afterCreate(long accountId);

    void beforeDelete(long accountId);
}
