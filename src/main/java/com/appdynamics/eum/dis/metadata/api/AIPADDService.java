/*
 * Declares lookups, renaming and registration of ADDs for a controller. Each method takes the
 * controllerId first, which scopes the call to that controller.
 */
package com.appdynamics.eum.dis.metadata.api;

import com.appdynamics.dis.Account;
import com.appdynamics.dis.adds.ADD;
import com.appdynamics.dis.adds.ADDType;
import com.google.common.base.Optional;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface AIPADDService {

    /**
     * The Optional return type lets a lookup report that nothing matched.
     */
    Optional<ADD> find(String controllerId, long entityId, ADDType addType, String addKey);

    Optional<ADD> findSummary(String controllerId, long id);

    void setADDName(String controllerId, long id, String displayName);

    /**
     * Returns a map from ADD type to a map of String keys to Long values. AIPServiceException is
     * unchecked, so callers are not forced to catch it.
     */
    Map<ADDType, Map<String, Long>> registerADDDupsOk(String controllerId, Collection<ADD> aDDs, long componentNodeId, long componentId, long applicationId, Account account) throws AIPServiceException;

    Optional<ADD> findByKeyAndType(String controllerId, String key, ADDType addType, long nodeId, long componentId, long applicationId, long mobileApplicationId);

    List<ADD> findAllEUMADDs(String controllerId, long appId);
}
