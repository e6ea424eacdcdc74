package com.appdynamics.metricbrowser.event;

public class BTMetricTreeEvent {
    private long transactionId;

    public long getTransactionId() {
        return transactionId;
    }
}
