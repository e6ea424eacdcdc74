/*
 * Declares read operations over application diagnostic data for an application id: counts per data
 * type, filtered entity lists with or without a caller-given limit, and checks of which
 * applications have EUM types.
 */
package com.appdynamics.platform.apm;

import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IApplicationDiagnosticDataService {

    Map<ApplicationDiagnosticDataType, Integer> getCountOfEUMADDsByType(long applicationId) throws ServerException;

    List<ApplicationDiagnosticDataEntity> getApplicationDiagnosticDataEntitiesInternal(ApplicationDiagnosticDataFilter filter, long applicationId);

    /**
     * Same as the two-argument form except for the extra int limit on the size of the returned
     * list.
     */
    List<ApplicationDiagnosticDataEntity> getApplicationDiagnosticDataEntitiesInternal(ApplicationDiagnosticDataFilter filter,
                                                                                       long applicationId,
                                                                                       int limit);

    boolean hasEumADDTypes(long applicationId);

    /**
     * Takes a set of application ids and returns a set, so each id appears at most once in the
     * result.
     */
    Set<Long> applicationsHavingEumWebADDTypes(Set<Long> applicationIds);
}
