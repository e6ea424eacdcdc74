/*
 * Contract for an application's metric baselines: lookups by id, name or application, creation,
 * update, deletion and choice of the default, readable descriptions for a time or a range, and
 * hooks called when an application is created or about to be deleted.
 */
package com.appdynamics.baselines.metadata.api;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface MetricBaselineService {

    MetricBaseline getBaselineById(long baselineId);

    MetricBaseline getBaselineByNameAndAppId(long appId, String name);

    void onCreate(APersistentObject application);

    void onBeforeDelete(Class<?> clazz, Set<Long> appIds);

    List<MetricBaseline> getBaselineByIds(List<Long> ids);

    String getBaselineDetailMsgForTimeById(long id, Date startTime);

    Optional<MetricBaseline> getDefaultBaseline(long applicationId);

    /**
     * Takes the application ids as untyped objects; the implementation reads each one as a Number.
     */
    Map<Long, Long> getAppIdVsDefaultBaselineId(List<Object> appIds);

    String getBaselineDetailMsgForTimeById(long baselineId, Date startDate, Date endDate);

    MetricBaseline createMetricBaseline(MetricBaseline metricBaseline);

    MetricBaseline updateMetricBaseline(MetricBaseline metricBaseline);

    void deleteMetricBaseline(long metricBaselineId);

    String[] getBaselineNamesByAppId(long applicationId);

    MetricBaseline[] getBaselinesByAppId(long applicationId);

    MetricBaseline markMetricBaselineAsDefault(long baselineId);
}
