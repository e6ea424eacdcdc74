/*
 * Application lookups of a backend: by id, EUM apps by id or as the list of EUM-enabled ones, the
 * Sim app and the DbMon app id per account, and the set of anomaly detection app config ids.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.metrics.Application;
import com.google.common.base.Optional;
import java.util.List;
import java.util.Set;

public interface ApplicationsView {

    Optional<Application> findById(String backendId, int id);

    Optional<Application> findEumAppById(String backendId, int id);

    List<Application> findAllEumEnabledApps(String backendId);

    Optional<Application> findSimAppByAccountId(String backendId, int accountId);

    Optional<Integer> findDbMonAppIdByAccountId(String backendId, int accountId);

    Set<Long> findAnomalyDetectionAppConfigs(String backendId);
}
