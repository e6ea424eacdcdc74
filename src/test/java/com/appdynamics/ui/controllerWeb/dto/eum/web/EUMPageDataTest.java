/*
 * Tests that EUMPageData picks values and graphs from an EUMPerformanceDataAveraged. The virtual
 * page digest cycle metric should be present only when it has data, the page complete time should
 * keep its value, and the document ready time graph should use its own series. Each test sets raw
 * metric data on the fixture, calls setupAverageData, then builds the DTO with the same object
 * passed as both of its first two arguments and null for the last three.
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
@TSCodeGen(exclude=true)
public class EUMPageDataTest{

    /**
     * Kept apart from the -1 used by the missing-metric test, so that test and the no-data test
     * differ only in the id.
     */
    private static final long VIRTUAL_PAGE_DIGEST_CYCLE_METRIC_ID = 10;
    private EUMPerformanceDataAveraged metrics;

    /**
     * A new fixture before each test keeps data set by one test out of the next.
     */
    @Before
    public void setup(){
        metrics = new EUMPerformanceDataAveraged();
    }

    /**
     * Scenario: Virtual page digest cycle metric is non-null because there is data.
     */
    @Test
    public void testVirtualPageDigestCycleMetric_isNotNullWhenThereIsData(){
        MetricDataTimeslice metricDataTimeslice = new MetricDataTimeslice();
        metricDataTimeslice.setStartTime(0);
        // One timeslice with value 1 is enough for the digest cycle result to be non-null.
        metricDataTimeslice.setMetricValue(new MetricValue(1l));

        MetricData metricData = new MetricData();

        metricData.setMetricId(VIRTUAL_PAGE_DIGEST_CYCLE_METRIC_ID);
        metricData.setFrequency(MetricDataFrequency.ONE_MIN);
        metricData.setDataTimeslices(new MetricDataTimeslice[]{metricDataTimeslice});

        this.metrics.setVirtualPageDigestCyclesData(metricData);
        this.metrics.setupAverageData();
        // The data type is passed as the enum constant's name string; the base page tests below
        // pass BASE_PAGE instead.
        final EUMPageData dto = new EUMPageData(this.metrics, this.metrics, ApplicationDiagnosticDataType.VIRTUAL_PAGE.name(), null, null, null);


        Assert.assertNotNull(dto.getVirtualPageDigestCycles());
    }

    /**
     * Scenario: Virtual page digest cycle metric is null because metric does not exist.
     * */
    @Test
    public void testVirtualPageDigestCycleMetric_isNullWhenMetricDoesNotExist(){
        MetricData metricData = new MetricData();
        // An id of -1 with NO_DATA and no timeslices stands for a metric that does not exist.
        metricData.setMetricId(-1);
        metricData.setFrequency(MetricDataFrequency.NO_DATA);
        metricData.setDataTimeslices(new MetricDataTimeslice[]{});
        this.metrics.setVirtualPageDigestCyclesData(metricData);
        this.metrics.setupAverageData();

        final EUMPageData dto = new EUMPageData(this.metrics, this.metrics, ApplicationDiagnosticDataType.VIRTUAL_PAGE.name(), null, null, null);

        Assert.assertNull(dto.getVirtualPageDigestCycles());
    }

    /**
     * Scenario: Virtual page digest cycle metric is null because metric does not have data.
     * */
    @Test
    public void testVirtualPageDigestCycleMetric_isNullWhenMetricDoesNotHaveData(){
        MetricData metricData = new MetricData();
        // Same shape as the test above but with a real id, so the null result comes from the empty
        // data rather than from the id.
        metricData.setMetricId(VIRTUAL_PAGE_DIGEST_CYCLE_METRIC_ID);
        metricData.setFrequency(MetricDataFrequency.NO_DATA);
        metricData.setDataTimeslices(new MetricDataTimeslice[]{});
        this.metrics.setVirtualPageDigestCyclesData(metricData);
        this.metrics.setupAverageData();

        final EUMPageData dto = new EUMPageData(this.metrics, this.metrics, ApplicationDiagnosticDataType.VIRTUAL_PAGE.name(), null, null, null);


        Assert.assertNull(dto.getVirtualPageDigestCycles());
    }

    /**
     *
     * Scenario:  Metric with name of "page complete time" is non-null because there is data.
     */
    @Test
    public void testPageCompleteTime_isNotNullWhenMetricHaveData(){
        MetricData metricData = new MetricData();
        metricData.setMetricName("page complete time");
        metricData.setMetricId(100);
        metricData.setFrequency(MetricDataFrequency.TEN_MIN);
        // A single timeslice with value 500 is expected back unchanged as the page complete time.
        MetricValue metricValue = new MetricValue(500l, 1);
        MetricDataTimeslice timeslice = new MetricDataTimeslice();
        timeslice.setMetricValue(metricValue);
        metricData.setDataTimeslices(new MetricDataTimeslice[]{timeslice});
        this.metrics.setPageCompleteTimeData(metricData);
        this.metrics.setupAverageData();

        final EUMPageData dto = new EUMPageData(this.metrics, this.metrics, ApplicationDiagnosticDataType.BASE_PAGE.name(), null, null, null);


        // A delta of 0 requires an exact match.
        Assert.assertEquals(dto.getPageCompleteTime().getValue(), 500d, 0d);
    }

    /**
     * Scenario: the document ready time graph shows the document ready time data, not the front
     * end time data.
     */
    @Test
    public void testDocumentReadyTime_graphsItsOwnData(){
        // Distinct ids and values, 100 for front end and 700 for document ready, make a mix-up
        // show as 100 in the first graph point.
        this.metrics.setFrontEndTimeData(singleValueData(200, 100l));
        this.metrics.setDocumentReadyTimeData(singleValueData(300, 700l));
        this.metrics.setupAverageData();

        final EUMPageData dto = new EUMPageData(this.metrics, this.metrics, ApplicationDiagnosticDataType.BASE_PAGE.name(), null, null, null);

        Assert.assertEquals(Long.valueOf(700l), dto.getDocumentReadyTime().getGraphData().getData()[0]);
    }

    /**
     * Builds a TEN_MIN metric with one timeslice holding the given value, for tests that need a
     * single data point.
     */
    private static MetricData singleValueData(long metricId, long value){
        MetricData metricData = new MetricData();
        metricData.setMetricId(metricId);
        metricData.setFrequency(MetricDataFrequency.TEN_MIN);
        MetricDataTimeslice timeslice = new MetricDataTimeslice();
        timeslice.setMetricValue(new MetricValue(value, 1));
        metricData.setDataTimeslices(new MetricDataTimeslice[]{timeslice});
        return metricData;
    }
}
