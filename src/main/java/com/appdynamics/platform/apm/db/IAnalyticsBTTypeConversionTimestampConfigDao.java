/*
 * Declares storage access for a per-application record of when BT type conversion config last
 * changed: reading it by application id, and writing a timestamp that either creates or updates
 * that record.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.IJPADao;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AnalyticsBTTypeConversionTimestampConfigEntity;

import java.util.Optional;

public interface IAnalyticsBTTypeConversionTimestampConfigDao extends IJPADao <Long, AnalyticsBTTypeConversionTimestampConfigEntity> {
    /**
     * Returns an empty Optional, not null, when nothing is stored for the given application id.
     */
    Optional<AnalyticsBTTypeConversionTimestampConfigEntity> getTimestampedTypeConversionForApp (Long appId);
    /**
     * All three arguments are primitive longs, so none can be null, unlike the boxed appId taken
     * by the lookup above.
     */
    void createOrUpdateAnalyticsBTTypeConfigChangeTimestamp (long applicationId,
                                                             long accountId,
                                                             long timestamp)
            throws IllegalObjectStateException;
}
