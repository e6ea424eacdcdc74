/*
 * Unit tests that load hand-built MetricData into an EUMPerformanceDataAveraged, call
 * setupAverageData, wrap the result in an EUMPageData and check the value it exposes. Three tests
 * cover the virtual page digest cycle metric: with data, with an unknown id, and with an id but no
 * timeslices. One test checks page complete time. Each test passes the same averaged object as the
 * first two constructor arguments, then a diagnostic type name, then null for the last three.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAveraged;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMPageDataTest {

    /**
     * Used as a valid metric id in the with-data and no-timeslice cases, in contrast to the -1 id
     * of the missing-metric case.
     */
    private static final long VIRTUAL_PAGE_DIGEST_CYCLE_METRIC_ID = 10;

    private EUMPerformanceDataAveraged metrics;

    /**
     * Runs before every test, so each test starts with a fresh averaged object and no data left
     * from another test.
     */
    @Before
    public void setup() {
        metrics = new EUMPerformanceDataAveraged();
    }

    @Test
    public void testVirtualPageDigestCycleMetric_isNotNullWhenThereIsData() {
        MetricDataTimeslice metricDataTimeslice = new MetricDataTimeslice();
        // One timeslice starting at time 0 with value 1 is enough for the digest cycle value to be
        // present.
        metricDataTimeslice.setStartTime(0L);
        metricDataTimeslice.setMetricValue(new MetricValue(1));

        MetricData metricData = new MetricData();
        metricData.setMetricId(VIRTUAL_PAGE_DIGEST_CYCLE_METRIC_ID);
        metricData.setFrequency(MetricDataFrequency.ONE_MIN);
        metricData.setDataTimeslices(metricDataTimeslice);

        // Every test follows this order: set the series, call setupAverageData, then construct
        // EUMPageData from the prepared object.
        metrics.setVirtualPageDigestCyclesData(metricData);
        metrics.setupAverageData();

        EUMPageData dto = new EUMPageData(
                metrics,
                metrics,
                ApplicationDiagnosticDataType.VIRTUAL_PAGE.name(),
                null,
                null,
                null);

        Assert.assertNotNull(dto.getVirtualPageDigestCycles());
    }

    @Test
    public void testVirtualPageDigestCycleMetric_isNullWhenMetricDoesNotExist() {
        MetricData metricData = new MetricData();
        // An id of -1 with NO_DATA frequency and no timeslices stands for a metric that does not
        // exist, for which the DTO is expected to report null.
        metricData.setMetricId(-1);
        metricData.setFrequency(MetricDataFrequency.NO_DATA);
        // Called with no arguments, so the series has no timeslices.
        metricData.setDataTimeslices();
        metrics.setVirtualPageDigestCyclesData(metricData);
        metrics.setupAverageData();

        EUMPageData dto = new EUMPageData(
                metrics,
                metrics,
                ApplicationDiagnosticDataType.VIRTUAL_PAGE.name(),
                null,
                null,
                null);

        Assert.assertNull(dto.getVirtualPageDigestCycles());
    }

    @Test
    public void testVirtualPageDigestCycleMetric_isNullWhenMetricDoesNotHaveData() {
        MetricData metricData = new MetricData();
        // Unlike the previous test the id is valid, so this case checks that a known metric with
        // no timeslices still yields null.
        metricData.setMetricId(VIRTUAL_PAGE_DIGEST_CYCLE_METRIC_ID);
        metricData.setFrequency(MetricDataFrequency.NO_DATA);
        metricData.setDataTimeslices();
        metrics.setVirtualPageDigestCyclesData(metricData);
        metrics.setupAverageData();

        EUMPageData dto = new EUMPageData(
                metrics,
                metrics,
                ApplicationDiagnosticDataType.VIRTUAL_PAGE.name(),
                null,
                null,
                null);

        Assert.assertNull(dto.getVirtualPageDigestCycles());
    }

    @Test
    public void testPageCompleteTime_isNotNullWhenMetricHaveData() {
        MetricData metricData = new MetricData();
        metricData.setMetricName("page complete time");
        metricData.setMetricId(100);
        metricData.setFrequency(MetricDataFrequency.TEN_MIN);
        // With this single timeslice, the expected page complete time equals the first argument
        // exactly: 500.0, checked below with a zero delta.
        MetricValue metricValue = new MetricValue(500, 1);
        MetricDataTimeslice timeslice = new MetricDataTimeslice();
        timeslice.setMetricValue(metricValue);
        metricData.setDataTimeslices(timeslice);
        metrics.setPageCompleteTimeData(metricData);
        metrics.setupAverageData();

        // BASE_PAGE is passed here, where the digest cycle tests use VIRTUAL_PAGE.
        EUMPageData dto = new EUMPageData(
                metrics,
                metrics,
                ApplicationDiagnosticDataType.BASE_PAGE.name(),
                null,
                null,
                null);

        Assert.assertEquals(500.0, dto.getPageCompleteTime().getValue(), 0.0);
    }
}
