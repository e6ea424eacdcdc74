package com.appdynamics.alerting.healthrules.metadata;

public interface DbMonHealthRuleHelper {

    String getDBServerName(long accountId, long dbServerId);
}
