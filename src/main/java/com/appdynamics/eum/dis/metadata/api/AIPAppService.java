/*
 * Declares lookups of applications and registration of mobile apps, each scoped by controllerId.
 */
package com.appdynamics.eum.dis.metadata.api;

import com.appdynamics.dis.metrics.Application;
import com.google.common.base.Optional;
import java.util.List;

public interface AIPAppService {

    Optional<Application> findEumAppById(String controllerId, int appId);

    Optional<Application> findById(String controllerId, int appId);

    /**
     * The list is wrapped in an Optional, so an absent result is distinct from an empty list.
     */
    Optional<List<Application>> findAllEumEnabledApps(String controllerId);

    /**
     * Returns a long and declares the unchecked AIPServiceException.
     */
    long registerMobileApp(String controllerId, String accountName, String accountKey, long applicationId, String internalName, String platformAsString, String displayName) throws AIPServiceException;
}
