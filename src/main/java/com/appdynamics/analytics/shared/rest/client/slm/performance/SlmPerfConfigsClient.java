/*
 * Declares calls on performance configurations under a service key. They read one configuration or
 * a page of them, create and update them for a user, page through audit records and job histories,
 * and query records between two Joda DateTimes with a where clause.
 */
package com.appdynamics.analytics.shared.rest.client.slm.performance;

import com.appdynamics.analytics.shared.rest.dto.slm.audit.PaginatedAuditRecords;
import com.appdynamics.analytics.shared.rest.dto.slm.job.PaginatedSlmJobHistory;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PaginatedPerformanceConfigurations;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordType;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordsQueryResponse;
import org.joda.time.DateTime;

public interface SlmPerfConfigsClient {

    PerformanceConfiguration getSlmPerfConfig(String serviceKey, String perfConfigId);

    /**
     * Filter and paging arguments are boxed Boolean, Long and Integer, so each can be null, unlike
     * getSlmJobHistories, whose offset and limit are primitive.
     */
    PaginatedPerformanceConfigurations getSlmPerfConfigs(String serviceKey, String accountName, Boolean enabled, String search, Long offset, Integer limit);

    PaginatedAuditRecords getSlmAuditRecords(String serviceKey, String perfConfigId, Long offset, Integer limit);

    void updateSlmPerfConfig(String serviceKey, long userId, String perfConfigId, PerformanceConfiguration perfConfig);

    String createSlmPerfConfig(String serviceKey, long userId, PerformanceConfiguration perfConfig);

    SlmRecordsQueryResponse querySlmRecords(String serviceKey, DateTime startDateTime, DateTime endDateTime, String accountName, String whereClause);

    PaginatedSlmJobHistory getSlmJobHistories(String serviceKey, String perfConfigId, SlmRecordType slmRecordType, DateTime reportStartTime, DateTime reportEndTime, long offset, int limit);
}
