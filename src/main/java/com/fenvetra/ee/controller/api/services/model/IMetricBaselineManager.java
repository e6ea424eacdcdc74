/*
 * Local EJB contract for metric baselines: create, update, delete, lookup by id or by name within
 * an application, listing per application, marking one as default, and fetching baseline data for
 * many metrics over a time range. The mutators declare distinct checked exceptions: create can
 * fail on object state, update adds not-found, and delete can raise not-found or an illegal
 * operation.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
public interface IMetricBaselineManager
{
    MetricBaseline createMetricBaseline(MetricBaseline b) throws IllegalObjectStateException, ServerException;

    MetricBaseline updateMetricBaseline(MetricBaseline b) throws ObjectNotFoundException, IllegalObjectStateException, ServerException;

    void deleteMetricBaseline(long id) throws ObjectNotFoundException, IllegalOperationException, ServerException;

    MetricBaseline getMetricBaselineById(long id) throws ServerException;

    MetricBaseline getMetricBaselineByName(long appId, String name) throws ServerException;

    MetricBaseline[] getAllMetricBaselines(long applicationId) throws ServerException;

    String[] getAllMetricBaselineNames(long applicationId) throws ServerException;

    /**
     * metricIds is an array, so one call covers many metrics sharing the same baseline, entity
     * type, entity id and time range, and the answer comes back as a MetricData array.
     */
    MetricData[] getMetricBaselineData(long[] metricIds, long baselineId, EntityType entityType, long entityId, TimeRangeSpecifier specifier) throws ServerException;

    MetricBaseline markMetricBaselineAsDefault(long id) throws ServerException;

}
