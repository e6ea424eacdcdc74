/*
 * Local EJB view that extends the request data manager with internal operations. These handle
 * policy template updates, read request segments by filter or by id and time range without a
 * permission check, and purge snapshots per entity type with lists of retained periods, optionally
 * including archived data.
 */
package com.fenvetra.ee.controller.beans.agent.request;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;

@Local
public interface IRequestDataManagerInternal extends IRequestDataManager {
    void onUpdate(PolicyTemplate policy);

    RequestSegmentData[] getRequestSegmentsNoPermCheck(RequestSegmentDataFilter filter) throws ServerException;

    RequestSegmentData getRequestSegmentDataByIdNoPermCheck(long requestId, TimeRangeSpecifier timeRange) throws ServerException;

    void purgeSnapshots(Map<EntityType, List<Long>> entitiesAndRetainedPeriods, boolean purgeArchived) throws ServerException;
}
