/*
 * Forwards business transaction tree events to the anomaly detection service as
 * BUSINESS_TRANSACTION changes.
 */
package com.appdynamics.pi.event.handlers;

import com.appdynamics.pi.api.AnomalyDetectionService;
import com.appdynamics.metricbrowser.event.BTMetricTreeEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Collections;
import java.util.Set;

/**
 * Tells the anomaly detection service when a business transaction is added, changed or deleted.
 */
@Singleton
public class AnomalyDetectionRuleBtEventHandler extends AAnomalyDetectionEventHandler<BTMetricTreeEvent> {

    @Inject
    public AnomalyDetectionRuleBtEventHandler(AnomalyDetectionService anomalyDetectionService, IConfigurationManagerInternal configurationManager) {
        super(anomalyDetectionService, configurationManager);
    }

    @Override
    public Class<BTMetricTreeEvent> getSupportedEventType() {
        // Registers this handler for BTMetricTreeEvent only.
        return BTMetricTreeEvent.class;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.BUSINESS_TRANSACTION;
    }

    @Override
    protected Set<Long> getEntityIds(BTMetricTreeEvent event) {
        // Each event carries one transaction, and a singleton set is never empty. So each event
        // with a change type is forwarded while anomaly detection is enabled; for example,
        // transaction 9 is sent as {9}.
        return Collections.singleton(event.getTransactionId());
    }
}
