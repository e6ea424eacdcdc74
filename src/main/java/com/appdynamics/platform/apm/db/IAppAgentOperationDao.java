/*
 * Declares lookups over app agent operations: by node ids, by node ids together with any of
 * several statuses, and a batched search taking separate pending and started timeouts.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.IJPADao;
import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.entity.AppAgentOperationEntity;

import java.util.List;
import java.util.Set;

public interface IAppAgentOperationDao extends IJPADao<Long, AppAgentOperationEntity> {

    List<Long> getIdsByNodeIds(Set<Long> nodeIds);

    List<AppAgentOperationEntity> getByNodeIdsAndStatuses(Set<Long> nodeIds, AppAgentOperationStatus... statuses);

    List<AppAgentOperationEntity> getExpiredAppAgentOperationList(long currentTime, int pendingTimeout, int startedTimeout, int batchSize, int retryCount);
}
