package com.appdynamics.util;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleEvalResult;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.beans.action.NotificationMessageBuilder;

import javax.persistence.EntityManager;

/**
 * Wraps the static NotificationMessageBuilder calls and supplies the injected metadata cache as
 * their last argument.
 */
@Singleton
public class NotificationMessageBuilderHelper {
    private final IMetadataCache metadataCache;

    @Inject
    public NotificationMessageBuilderHelper(IMetadataCache cache) {
        this.metadataCache = cache;
    }

    /**
     * The parameters of this method are the same as those for NotificationMessageBuilder.buildEventMessage, because
     * this method exists purely for merely calling that method with a parameter added.
     *
     * @param policy           See NotificationMessageBuilder.buildEventMessage.
     * @param affectedEntity   See NotificationMessageBuilder.buildEventMessage.
     * @param prevHealth       See NotificationMessageBuilder.buildEventMessage.
     * @param latestEvalResult See NotificationMessageBuilder.buildEventMessage.
     * @param entityManager    See NotificationMessageBuilder.buildEventMessage.
     * @return See NotificationMessageBuilder.buildEventMessage.
     * @throws IllegalObjectStateException See NotificationMessageBuilder.buildEventMessage.
     */
    public String buildEventMessage(PolicyTemplate policy, EntityDefinition affectedEntity, PerformanceState prevHealth, HealthRuleEvalResult latestEvalResult, EntityManager entityManager) throws IllegalObjectStateException, InternalServerException {
        return NotificationMessageBuilder.buildEventMessage(
                policy,
                affectedEntity,
                prevHealth,
                latestEvalResult,
                entityManager,
                metadataCache
        );
    }

    /**
     * Same arguments as buildEventMessage; returns the event summary from
     * NotificationMessageBuilder.buildEventSummary with the metadata cache appended. Unlike
     * buildEventMessage, it declares only IllegalObjectStateException.
     */
    public String buildEventSummary(PolicyTemplate policy, EntityDefinition affectedEntity, PerformanceState prevHealth, HealthRuleEvalResult latestEvalResult, EntityManager entityManager) throws IllegalObjectStateException {
        return NotificationMessageBuilder.buildEventSummary(
                policy,
                affectedEntity,
                prevHealth,
                latestEvalResult,
                entityManager,
                metadataCache
        );
    }
}
