/*
 * Contract for computing backend performance request stats over a time range, either for every
 * backend of one application or for a chosen set of backend ids with results limited to requested
 * columns.
 */
package com.appdynamics.platform.apm.service.backend;

import com.fenvetra.ee.controller.api.dto.BackendPerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsFields;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

public interface BackendPerformanceRequestStatsService {

    public BackendPerformanceRequestStats[] getBackendsPerformanceRequestStats(long applicationId, TimeRangeSpecifier range) throws ServerException;
    
    public BackendPerformanceRequestStats[] getPerformanceRequestStatsForBackendIds(long[] backendIds, TimeRangeSpecifier range, List<AllBackendsFields> resultColumns) throws ServerException;

}
