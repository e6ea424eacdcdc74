/*
 * Event for one health rule: the event type, account and application go to the base AEvent, and
 * only the health rule id is held here.
 */
package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

/**
 * A health rule was added (or enabled) or deleted (or disabled); the cached health rules follow.
 */
public class PolicyEvent extends AEvent {

    private final long healthRuleId;

    public PolicyEvent(ApplicationMetricTreeEventType applicationMetricTreeEventType, long accountId, long appId,
                       long healthRuleId) {
        super(applicationMetricTreeEventType, accountId, appId);
        this.healthRuleId = healthRuleId;
    }

    /**
     * Returns the base event's type under a second name; getAppId does the same for the
     * application id.
     */
    public ApplicationMetricTreeEventType getApplicationMetricTreeEventType() {
        return getType();
    }

    public long getAppId() {
        return getApplicationId();
    }

    public long getHealthRuleId() {
        return healthRuleId;
    }

    @Override
    public String toString() {
        // Lists the base fields and the health rule id for log output.
        return "PolicyEvent{type=" + getType() + ", accountId=" + getAccountId() + ", appId=" + getApplicationId()
                + ", healthRuleId=" + healthRuleId + "}";
    }
}
