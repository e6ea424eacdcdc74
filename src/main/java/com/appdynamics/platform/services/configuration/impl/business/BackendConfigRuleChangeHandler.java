/*
 * Keeps, per tier, the time in milliseconds of the last backend rule change. The singleton scope
 * lets the writer and readers share one instance.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import com.google.inject.Singleton;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class BackendConfigRuleChangeHandler {

    private final Map<UUID, Long> TIERS_TO_VERSION  = new ConcurrentHashMap<>();

    /**
     * A later call overwrites the earlier value for each tier.
     */
    void updateVersionForAffectedTiers(Collection<UUID> tierIds, long currentTimeStamp) {
        tierIds.forEach(tier -> TIERS_TO_VERSION.put(tier, currentTimeStamp));
    }

    /**
     * Empty when the tier was never stamped.
     */
    Optional<Long> get(UUID tierId) {
        return Optional.ofNullable(TIERS_TO_VERSION.get(tierId));
    }
}
