/*
 * Carries the id of one business transaction next to the base event's type, account and
 * application; the id is set once by the constructor and read through its getter.
 */
package com.appdynamics.metricbrowser.event;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

/**
 * A business transaction was added, renamed or deleted.
 */
public class BTMetricTreeEvent extends AEvent {

    private final long transactionId;

    public BTMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId, long transactionId) {
        super(type, accountId, applicationId);
        this.transactionId = transactionId;
    }

    public long getTransactionId() {
        return transactionId;
    }
}
