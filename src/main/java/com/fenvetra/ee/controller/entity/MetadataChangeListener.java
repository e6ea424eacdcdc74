/*
 * Publishes a change notification for a persisted entity, or skips it when no controller unique id
 * is configured. publish checks the id first. It then builds an EntityChangeNotification from the
 * entity's @MappedEntityType annotation, its id, the change type, the controller id and the
 * wall-clock time, and hands it to the injected KafkaConnector under "metadata". The log rate
 * limiter is static, so every instance shares one logging budget.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.cps.metadata.ChangeType;
import com.appdynamics.cps.metadata.EntityChangeNotification;
import com.appdynamics.disc.kafka.spec.KafkaConnector;
import com.google.common.util.concurrent.RateLimiter;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class MetadataChangeListener {
    private static final Logger logger = LoggerFactory.getLogger(MetadataChangeListener.class);

    private static final double ONE_PERMIT_PER_MINUTE = 0.016666666666666666; // 1/60, in units permit/sec
    /**
     * Caps the invalid-id error at about one line per minute across all callers; rejected events
     * in between are not logged.
     */
    private static final RateLimiter logRateLimiter = RateLimiter.create(ONE_PERMIT_PER_MINUTE);

    private final KafkaConnector kafkaConnector;
    private final IConfigurationManagerInternal globalConfiguration;

    @Inject
    public MetadataChangeListener(KafkaConnector kafkaConnector, IConfigurationManagerInternal iConfigurationManagerInternal) {
        this.kafkaConnector = kafkaConnector;
        this.globalConfiguration = iConfigurationManagerInternal;
    }

    public void publish(Object entity, ChangeType changeType) {
        if (!this.isControllerIdValid()) {
            if (logRateLimiter.tryAcquire()) {
                logger.error("METADATA0002 Metadata change events cannot be published as controller-id is invalid " +
                        "please configure it in mysql");
            }
            // The event is dropped, not queued, so changes made while the id is missing are never
            // published later.
            return;
        }
        EntityChangeNotification entityChangeNotification = buildEntityChangeNotification(entity, changeType);
        kafkaConnector.publish("metadata", null, entityChangeNotification);
    }

    private boolean isControllerIdValid() {
        String controllerId = globalConfiguration.getControllerUniqueId();
        // Both null and "" count as unset.
        if (StringUtils.isEmpty(controllerId)) {
            return false;
        }
        return true;
    }

    private EntityChangeNotification buildEntityChangeNotification(Object obj, ChangeType changeType) {
        // Precondition: the entity's runtime class carries @MappedEntityType and extends AEntity.
        // Otherwise metadata is null or the cast fails, and publish throws.
        MappedEntityType metadata = obj.getClass().getAnnotation(MappedEntityType.class);
        EntityType type = metadata.value();
        AEntity entity = (AEntity) obj;
        // The controller id is read again here for the notification, separately from the check in
        // publish.
        return EntityChangeNotification.newBuilder()
                .setEntityId(entity.getId())
                .setChangeType(changeType)
                .setEntityName(type.name())
                .setControllerId(globalConfiguration.getControllerUniqueId())
                .setTimestampInMillis(System.currentTimeMillis())
                .build();
    }
}
