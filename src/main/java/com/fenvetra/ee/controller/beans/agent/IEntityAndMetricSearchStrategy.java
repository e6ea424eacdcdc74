/*
 * Declares three callbacks, each able to throw ServerException: a pre-processing hook that takes a
 * result count and a rollup flag, a per-result hook that takes an entity, a metric, a path and two
 * MetricData values, and an error hook that takes a status and entity definitions.
 */
package com.fenvetra.ee.controller.beans.agent;

import com.fenvetra.ee.controller.api.constants.MetricDataResultStatus;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IEntityAndMetricSearchStrategy {
   void preProcessMetricDataResult(int resultCount, boolean rollup) throws ServerException;

   void processMetricDataResult(EntityDefinition entityDefinition, MetricDefinition metricDefinition, String metricPath, MetricData metricData, MetricData otherMetricData) throws ServerException;

   void processSearchError(MetricDataResultStatus status, EntityDefinition[] entityDefinitions) throws ServerException;
}
