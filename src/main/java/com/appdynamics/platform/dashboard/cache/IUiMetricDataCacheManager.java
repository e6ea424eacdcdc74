/*
 * Local EJB view that looks up a MetricDataResult for given match criteria and time range, with an
 * IRetrieveUiData that can produce the data. The result is an Optional holding a
 * CacheValueWrapper, whose value may itself be null.
 */
package com.appdynamics.platform.dashboard.cache;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.MetricDataResult;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
@AS3CodeGen(exclude = true)
public interface IUiMetricDataCacheManager {

    Optional<CacheValueWrapper<MetricDataResult>> get(MetricMatchCriteria metricMatchCriteria,
                                                            TimeRangeSpecifier timeRange,
                                                            IRetrieveUiData<MetricDataResult> dataRetriever) throws ServerException;
}
