/*
 * Implements the import/export lookups by turning caller input into DAO queries. Metric IDs become
 * a de-duplicated set. Null or empty transaction name and ID lists return an empty list without
 * touching the database, while group lookups pass straight through to the DAO. Each method
 * declares its own EJB transaction attribute: metric lookup joins or starts a transaction, name
 * lookups join one only if one is already active, and ID lookup runs outside any transaction.
 */
package com.fenvetra.ee.controller.importexport;

import com.appdynamics.metric.query.MetricDao;
import com.appdynamics.platform.apm.db.BusinessTransactionDao;
import com.appdynamics.platform.apm.db.BusinessTransactionGroupDao;
import com.google.common.primitives.Longs;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionGroupEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.lang.ArrayUtils;

public class ImportExportEntityServiceImpl implements ImportExportEntityService {

    private MetricDao metricDao;
    private BusinessTransactionDao businessTransactionDao;
    private BusinessTransactionGroupDao businessTransactionGroupDao;

    @Inject
    public ImportExportEntityServiceImpl(MetricDao metricDao, BusinessTransactionDao businessTransactionDao, BusinessTransactionGroupDao businessTransactionGroupDao) {
        this.metricDao = metricDao;
        this.businessTransactionDao = businessTransactionDao;
        this.businessTransactionGroupDao =businessTransactionGroupDao;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<MetricEntity> getMetricEntitiesByIds(long[] metricIds) {
        // A null array becomes empty, and duplicates collapse in the set. For example, {7, 7, 9}
        // queries IDs 7 and 9 once each, so the result can hold fewer entities than the array had
        // IDs.
        Set<Long> setOfMetricIds = new HashSet<Long>(Longs.asList(ArrayUtils.nullToEmpty(metricIds)));
        List<MetricEntity> metricEntities = metricDao.findByIds(setOfMetricIds);
        return metricEntities;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<BusinessTransactionEntity> getAllBtsByComponentNameAndBtNames(long applicationId, String entryPointType,
                                                                       String componentName, List<String> btNames)  {
        // Null or empty names return an immutable empty list without a query, so callers must not
        // add to that result.
        if (btNames != null && !btNames.isEmpty()) {
            return businessTransactionDao.getNonExcludedBtsByApplicationIdComponentNameAndBtNames(applicationId,
                    entryPointType, componentName, btNames);
        } else {
            return Collections.<BusinessTransactionEntity>emptyList();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<BusinessTransactionEntity> findByIds(List<Long> btIds) {
        // The same guard applies here: no IDs means no DAO call and an immutable empty list.
        if (btIds != null && !btIds.isEmpty()) {
            return businessTransactionDao.batchFindById(btIds, false);
        } else {
            return Collections.<BusinessTransactionEntity>emptyList();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<BusinessTransactionGroupEntity> getBtGroupsByAppIdAndNames(long appId, List<String> btGroupNames) {
        // No null or empty check is made here; the names go to the DAO as given.
        return businessTransactionGroupDao.getBtGroupsByAppIdAndNames(appId,btGroupNames);
    }
}
