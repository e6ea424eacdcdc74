/*
 * Exposes metric baseline operations as a stateless local bean that only delegates. Baseline
 * definitions go to the injected MetricBaselineService, and baseline data reads go to
 * MetricBaselineDataReaderService. Create, update, delete and default marking run with REQUIRED,
 * so they join the caller's transaction or start one. Lookups run with SUPPORTS and take part in a
 * transaction only if the caller already has one.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderService;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IMetricBaselineManager;
import com.fenvetra.ee.controller.entity.MetricBaselineEntity;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.interceptor.Interceptors;

import static javax.ejb.TransactionAttributeType.REQUIRED;
import static javax.ejb.TransactionAttributeType.SUPPORTS;

@Stateless
@Local(IMetricBaselineManager.class)
@Interceptors(GuiceInterceptor.class)
public class MetricBaselineManagerBean extends AAppConfigObjectPersistorBean<MetricBaseline, MetricBaselineEntity>
        implements IMetricBaselineManager {

    @Inject
    private MetricBaselineService metricBaselineService;
    @Inject
    private MetricBaselineDataReaderService metricBaselineDataReaderService;

    @Override
    @TransactionAttribute(REQUIRED)
    public MetricBaseline createMetricBaseline(MetricBaseline metricBaseline) throws ServerException {
        return metricBaselineService.createMetricBaseline(metricBaseline);
    }

    @Override
    @TransactionAttribute(REQUIRED)
    public MetricBaseline updateMetricBaseline(MetricBaseline metricBaseline) throws ServerException {
        return metricBaselineService.updateMetricBaseline(metricBaseline);
    }

    @Override
    @TransactionAttribute(REQUIRED)
    public void deleteMetricBaseline(long metricBaselineId) throws ServerException {
        // No existence check is made here; what happens for an unknown id is up to the service.
        metricBaselineService.deleteMetricBaseline(metricBaselineId);
    }

    @Override
    @TransactionAttribute(SUPPORTS)
    public String[] getAllMetricBaselineNames(long applicationId) throws ServerException {
        return metricBaselineService.getBaselineNamesByAppId(applicationId);
    }

    @Override
    @TransactionAttribute(SUPPORTS)
    public MetricBaseline[] getAllMetricBaselines(long applicationId) throws ServerException {
        return metricBaselineService.getBaselinesByAppId(applicationId);
    }

    @Override
    @TransactionAttribute(SUPPORTS)
    public MetricBaseline getMetricBaselineById(long metricBaselineId) throws ServerException {
        return metricBaselineService.getBaselineById(metricBaselineId);
    }

    @Override
    @TransactionAttribute(SUPPORTS)
    public MetricBaseline getMetricBaselineByName(long applicationId, String name) throws ServerException {
        // Passes applicationId first, the same order as this method's parameters, even though the
        // service method's name lists the name before the app id.
        return metricBaselineService.getBaselineByNameAndAppId(applicationId, name);
    }

    @Override
    @TransactionAttribute(SUPPORTS)
    public MetricData[] getMetricBaselineData(long[] metricIds, long baselineId, EntityType entityType, long entityID,
                                              TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
        // The metric ids, baseline id, entity type and id, and time range are forwarded unchanged,
        // with no validation added by this bean.
        return metricBaselineDataReaderService.getMetricBaselineData(metricIds, baselineId, entityType, entityID,
                timeRangeSpecifier);
    }

    @Override
    @TransactionAttribute(REQUIRED)
    public MetricBaseline markMetricBaselineAsDefault(long baselineId) throws ServerException {
        // Runs under REQUIRED like create, update and delete, so the service's work joins the
        // caller's transaction when there is one.
        return metricBaselineService.markMetricBaselineAsDefault(baselineId);
    }
}
