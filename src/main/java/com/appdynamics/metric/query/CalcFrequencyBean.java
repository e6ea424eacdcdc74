package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

/**
 * Picks the finest data frequency still retained for the start of a time range: one-minute data
 * within the one-minute retention period, ten-minute data within the ten-minute retention
 * period, hourly data before that. Retention periods are in hours, as the configuration manager keeps them.
 */
public class CalcFrequencyBean {

    private final IConfigurationManager configurationManager;

    @Inject
    public CalcFrequencyBean(IConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
    }

    public MetricDataFrequency calcFrequency(TimeRange timeRange) {
        long ageMillis = System.currentTimeMillis() - timeRange.getStartTime().getTime();
        if (ageMillis <= TimeUnit.HOURS.toMillis(configurationManager.getMetricsMinRetentionPeriod())) {
            return MetricDataFrequency.ONE_MIN;
        }
        if (ageMillis <= TimeUnit.HOURS.toMillis(configurationManager.getMetricsTenMinRetentionPeriod())) {
            return MetricDataFrequency.TEN_MIN;
        }
        return MetricDataFrequency.SIXTY_MIN;
    }
}
