/*
 * Declares the lookups that import and export code uses to fetch metrics, business transactions
 * and business transaction groups, either by ID or by name within an application.
 */
package com.fenvetra.ee.controller.importexport;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionGroupEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;

import java.util.List;

public interface ImportExportEntityService {

    List<MetricEntity> getMetricEntitiesByIds(long[] metricIds);

    /**
     * Both the component name and the entry point type narrow the search, and so do the
     * transaction names.
     */
    List<BusinessTransactionEntity> getAllBtsByComponentNameAndBtNames(long applicationId, String entryPointType,
                                                                       String componentName, List<String> btNames) throws ServerException;

    List<BusinessTransactionEntity> findByIds(List<Long> btIds);

    List<BusinessTransactionGroupEntity> getBtGroupsByAppIdAndNames(long appId, List<String> btGroupNames);
}
