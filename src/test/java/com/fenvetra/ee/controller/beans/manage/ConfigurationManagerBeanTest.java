package com.fenvetra.ee.controller.beans.manage;

import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;

import java.util.concurrent.TimeUnit;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * The metric retention settings give the durations the metric data tables are kept for.
 */
public class ConfigurationManagerBeanTest {

    @Test
    public void hourMetricMaxDurationInMillisCoversTheDefaultRetention() {
        ConfigurationManagerBean bean = spy(new ConfigurationManagerBean());
        doReturn(ConfigurationManagerBean.DEFAULT_METRICS_RETENTION_PERIOD_DAYS).when(bean).getMetricsRetentionPeriod();

        Assert.assertEquals(bean.getMaxDurationSixtyMinMetricDataMillis(), TimeUnit.DAYS.toMillis(365));
    }
}
