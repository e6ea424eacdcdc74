/*
 * Declares the operations for reading, creating and updating performance configurations and for
 * reading their audit records, SLM records and SLM job histories. SlmModule binds it to
 * DefaultSlmPerformanceConfigManager, and every method may throw ServerException.
 */
package com.fenvetra.ee.controller.beans.analytics.slm;

import com.appdynamics.analytics.shared.rest.dto.slm.audit.PaginatedAuditRecords;
import com.appdynamics.analytics.shared.rest.dto.slm.job.PaginatedSlmJobHistory;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PaginatedPerformanceConfigurations;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordType;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordsQueryResponse;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import org.joda.time.DateTime;

public interface SlmPerformanceConfigManager {
    PerformanceConfiguration getPerformanceConfiguration(String serviceKey, String configId) throws ServerException;

    /**
     * Configurations are paged by pageSize and an integer afterCursor, whereas audit records below
     * are paged by offset and limit.
     */
    PaginatedPerformanceConfigurations getPaginatedPerformanceConfigurations(String accountName, String name, Boolean includeHidden, String sortOrder, Long pageSize, Integer afterCursor) throws ServerException;

    PaginatedAuditRecords getPaginatedAuditRecords(String serviceKey, String perfConfigId, Long offset, Integer limit) throws ServerException;

    /**
     * The creating user is passed by numeric id, and a String is returned for the new
     * configuration.
     */
    String createPerformanceConfig(String serviceKey, long userId, PerformanceConfiguration perfConfig) throws ServerException;

    /**
     * Update takes the configuration id, a long timestamp and the new configuration, and returns
     * nothing.
     */
    void updatePerformanceConfig(String accountName, long phaserTimestamp, String configId, PerformanceConfiguration typedConfig) throws ServerException;

    /**
     * Records are queried within the startTime to endTime window, narrowed by a search string and
     * a configuration.
     */
    SlmRecordsQueryResponse querySlmRecords(String serviceKey, DateTime startTime, DateTime endTime, String accountName, String searchString, PerformanceConfiguration typedConfig) throws ServerException;

    /**
     * Histories are filtered by record type and an afterTime to beforeTime window, with pageSize
     * entries per page.
     */
    PaginatedSlmJobHistory getSlmJobHistories(
        String accountName,
        String configId,
        SlmRecordType recordType,
        DateTime afterTime,
        DateTime beforeTime,
        long ssmTimeStamp,
        int pageSize)
        throws ServerException;
}
