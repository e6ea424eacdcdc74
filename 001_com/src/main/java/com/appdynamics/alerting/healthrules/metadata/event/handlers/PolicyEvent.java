package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

public class PolicyEvent {
    private ApplicationMetricTreeEventType applicationMetricTreeEventType;
    private long accountId;
    private long appId;
    private long arg;

    public PolicyEvent() {
    }

    public PolicyEvent(ApplicationMetricTreeEventType applicationMetricTreeEventType, long accountId, long appId, long arg) {
        this.applicationMetricTreeEventType = applicationMetricTreeEventType;
        this.accountId = accountId;
        this.appId = appId;
        this.arg = arg;
    }

    public ApplicationMetricTreeEventType getApplicationMetricTreeEventType() {
        return applicationMetricTreeEventType;
    }

    public long getAccountId() {
        return accountId;
    }

    public long getAppId() {
        return appId;
    }

    public long getArg() {
        return arg;
    }
}
