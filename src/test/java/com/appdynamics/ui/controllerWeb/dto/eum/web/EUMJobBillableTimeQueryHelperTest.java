/*
 * Tests the billable time helper: three cases feed one schedule and a paired billable and
 * executions result into the populate step and check the stored average. The two ignored cases run
 * the full fetch path with a mocked UI manager and a mocked diagnostic data wrapper installed in
 * the helper's static field.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.eumcloud.synthetic.EUMCloudSynthScheduleConfig;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMJobListMetrics;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMJobBillableTimeQueryHelperTest {

	/**
	 * Mocks in this class are created with Mockito.mock directly, since no fields carry mock
	 * annotations.
	 */
	@Before
	public void initMocks() {
		MockitoAnnotations.initMocks(this);
	}

	/**
	 * Billable sum 15 over 3 executions should store an average of 5.
	 */
	@Test
	public void populateAverageBillableTimeMetricViewDataFromMetricData_happyCase() {
		// Arrange
		Map<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>> scheduleConfigToMetricMap = new HashMap<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>>();
		Map<String, MetricViewData> metricViewMap = new HashMap<String, MetricViewData>();
		List<EUMCloudSynthScheduleConfig> scheduleViewed = new ArrayList<EUMCloudSynthScheduleConfig>();
		// The same mock instance is used as map key and list entry, so the map lookup by the
		// populate step finds it.
		EUMCloudSynthScheduleConfig schedule = Mockito.mock(EUMCloudSynthScheduleConfig.class);
		scheduleConfigToMetricMap.put(schedule, metricViewMap);
		scheduleViewed.add(schedule);
		// Index 0 holds billable time and index 1 holds executions, matching the pairing the
		// helper expects.
		MetricData[] metricDatas = new MetricData[2];
		MetricData billableTimeData = Mockito.mock(MetricData.class);
		MetricData jobExecutionsData = Mockito.mock(MetricData.class);
		metricDatas[0] = billableTimeData;
		metricDatas[1] = jobExecutionsData;
		// Both sums are stubbed only for 12345, the value getUpdated returns, so the helper must
		// pass the schedule's updated time.
		Mockito.when(schedule.getUpdated()).thenReturn(12345L);
		Mockito.when(billableTimeData.getSumFromMetricDataTimeslicesAfterSpecificTime(12345L)).thenReturn(15f);
		Mockito.when(jobExecutionsData.getSumFromMetricDataTimeslicesAfterSpecificTime(12345L)).thenReturn(3f);
		EUMJobBillableTimeQueryHelper testClass = new EUMJobBillableTimeQueryHelper();

		// Act
		testClass.populateAverageBillableTimeMetricViewDataFromMetricData(scheduleConfigToMetricMap, scheduleViewed, metricDatas);

		// Assert
		TestCase.assertEquals(Float.valueOf(scheduleConfigToMetricMap.get(schedule).get("billableTimeAverage").getValue()), Float.valueOf(5f));
	}

	/**
	 * Zero billable time over 3 executions gives 0.
	 */
	@Test
	public void populateAverageBillableTimeMetricViewDataFromMetricData_billabeTimeIsZero() {
		// Arrange
		Map<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>> scheduleConfigToMetricMap = new HashMap<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>>();
		Map<String, MetricViewData> metricViewMap = new HashMap<String, MetricViewData>();
		List<EUMCloudSynthScheduleConfig> scheduleViewed = new ArrayList<EUMCloudSynthScheduleConfig>();
		EUMCloudSynthScheduleConfig schedule = Mockito.mock(EUMCloudSynthScheduleConfig.class);
		scheduleConfigToMetricMap.put(schedule, metricViewMap);
		scheduleViewed.add(schedule);
		MetricData[] metricDatas = new MetricData[2];
		MetricData billableTimeData = Mockito.mock(MetricData.class);
		MetricData jobExecutionsData = Mockito.mock(MetricData.class);
		metricDatas[0] = billableTimeData;
		metricDatas[1] = jobExecutionsData;
		Mockito.when(schedule.getUpdated()).thenReturn(12345L);
		Mockito.when(billableTimeData.getSumFromMetricDataTimeslicesAfterSpecificTime(12345L)).thenReturn(0f);
		Mockito.when(jobExecutionsData.getSumFromMetricDataTimeslicesAfterSpecificTime(12345L)).thenReturn(3f);
		EUMJobBillableTimeQueryHelper testClass = new EUMJobBillableTimeQueryHelper();

		// Act
		testClass.populateAverageBillableTimeMetricViewDataFromMetricData(scheduleConfigToMetricMap, scheduleViewed, metricDatas);

		// Assert
		TestCase.assertEquals(Float.valueOf(scheduleConfigToMetricMap.get(schedule).get("billableTimeAverage").getValue()), Float.valueOf(0f));
	}

	/**
	 * Zero executions takes the guard branch and stores 0 rather than dividing.
	 */
	@Test
	public void populateAverageBillableTimeMetricViewDataFromMetricData_JobExecutionIsZero() {
		// Arrange
		Map<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>> scheduleConfigToMetricMap = new HashMap<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>>();
		Map<String, MetricViewData> metricViewMap = new HashMap<String, MetricViewData>();
		List<EUMCloudSynthScheduleConfig> scheduleViewed = new ArrayList<EUMCloudSynthScheduleConfig>();
		EUMCloudSynthScheduleConfig schedule = Mockito.mock(EUMCloudSynthScheduleConfig.class);
		scheduleConfigToMetricMap.put(schedule, metricViewMap);
		scheduleViewed.add(schedule);
		MetricData[] metricDatas = new MetricData[2];
		MetricData billableTimeData = Mockito.mock(MetricData.class);
		MetricData jobExecutionsData = Mockito.mock(MetricData.class);
		metricDatas[0] = billableTimeData;
		metricDatas[1] = jobExecutionsData;
		Mockito.when(schedule.getUpdated()).thenReturn(12345L);
		Mockito.when(billableTimeData.getSumFromMetricDataTimeslicesAfterSpecificTime(12345L)).thenReturn(15f);
		Mockito.when(jobExecutionsData.getSumFromMetricDataTimeslicesAfterSpecificTime(12345L)).thenReturn(0f);
		EUMJobBillableTimeQueryHelper testClass = new EUMJobBillableTimeQueryHelper();

		// Act
		testClass.populateAverageBillableTimeMetricViewDataFromMetricData(scheduleConfigToMetricMap, scheduleViewed, metricDatas);

		// Assert
		TestCase.assertEquals(Float.valueOf(scheduleConfigToMetricMap.get(schedule).get("billableTimeAverage").getValue()), Float.valueOf(0f));
	}

	/**
	 * Ignored case for a schedule that is enabled and has a cached entry, so both of its paths
	 * should be requested.
	 */
	@Test
	@Ignore
	public void testSetBillableTimeMetricForTimeRange_happyCase() throws ServerException {
		// Arrange
		IUIManager uiManager = Mockito.mock(IUIManager.class);

		TimeRangeSpecifier timeRange = new TimeRangeSpecifier();
		Map<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>> scheduleConfigToMetricMap = new HashMap<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>>();
		Map<String, MetricViewData> metricViewMap = new HashMap<String, MetricViewData>();
		long applicationId = 5;
		EUMCloudSynthScheduleConfig cscmock = Mockito.mock(EUMCloudSynthScheduleConfig.class);
		int granularity = 123;
		MetricData[] testData = null;
		// Expected paths for add id 0, in billable-then-executions order.
		String[] foundPaths = new String[2];
		foundPaths[0] = new EUMJobListMetrics(0).BILLABLE_TIME.getMetricPath();
		foundPaths[1] = new EUMJobListMetrics(0).JOB_EXECUTIONS.getMetricPath();
		scheduleConfigToMetricMap.put(cscmock, metricViewMap);
		MetricData[] d = new MetricData[1];
		MetricData t = new MetricData();
		d[0] = t;

		Mockito.when(cscmock.isUserEnabled()).thenReturn(true);
		Mockito.when(cscmock.isSystemEnabled()).thenReturn(true);
		Mockito.when(cscmock.getId()).thenReturn("junit-id");

		EUMJobBillableTimeQueryHelper.ApplicationDiagnosticDataWrapper mockWrapper = Mockito.mock(EUMJobBillableTimeQueryHelper.ApplicationDiagnosticDataWrapper.class);
		// Any lookup returns a non-null entry, so the schedule passes the null check.
		Mockito.when(mockWrapper.getCachedADD(Mockito.anyLong(), Mockito.any(ApplicationDiagnosticDataType.class), Mockito.any(String.class))).thenReturn(
				new ApplicationDiagnosticData());
		// The stub returns null, which makes the populate step return at its null guard.
		Mockito.when(uiManager.fetchMetricSeriesDataForTimeRangeFromMetricPaths(Mockito.anyLong(), Mockito.eq(foundPaths), Mockito.any(TimeRangeSpecifier.class), Mockito.eq(granularity)))
				.thenReturn(testData);

		// Installs the mock in the static field so the helper skips the global bean lookup; the
		// replacement stays in place after the test.
		EUMJobBillableTimeQueryHelper.applicationDiagnosticDataWrapper = mockWrapper;
		EUMJobBillableTimeQueryHelper testClass = new EUMJobBillableTimeQueryHelper();

		// Act
		testClass.setBillableTimeMetricForTimeRange(timeRange, granularity, scheduleConfigToMetricMap, applicationId, uiManager);
	}

	/**
	 * Ignored case where the schedule is system-disabled and should be skipped before any path is
	 * built.
	 */
	@Test
	@Ignore
	public void testSetBillableTimeMetricForTimeRange_scheduleIsNotEnabled() throws ServerException {
		// Arrange
		IUIManager uiManager = Mockito.mock(IUIManager.class);

		TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
		Map<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>> scheduleConfigToMetricMap = new HashMap<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>>();
		Map<String, MetricViewData> metricViewDataMap = new HashMap<String, MetricViewData>();
		long applicationId = 5;
		EUMCloudSynthScheduleConfig cscmock = Mockito.mock(EUMCloudSynthScheduleConfig.class);
		int granularityInMinutes = 123;
		MetricData[] testData = null;
		// Zero-length array matching what the helper sends when every schedule is skipped.
		String[] arrayTrap = new String[0];
		String[] foundPaths = new String[2];
		foundPaths[0] = new EUMJobListMetrics(0).BILLABLE_TIME.getMetricPath();
		foundPaths[1] = new EUMJobListMetrics(0).JOB_EXECUTIONS.getMetricPath();
		scheduleConfigToMetricMap.put(cscmock, metricViewDataMap);

		Mockito.when(cscmock.isUserEnabled()).thenReturn(true);
		Mockito.when(cscmock.isSystemEnabled()).thenReturn(false);
		Mockito.when(cscmock.getId()).thenReturn("junit-id");

		EUMJobBillableTimeQueryHelper.ApplicationDiagnosticDataWrapper mockWrapper = Mockito.mock(EUMJobBillableTimeQueryHelper.ApplicationDiagnosticDataWrapper.class);
		EUMJobBillableTimeQueryHelper.applicationDiagnosticDataWrapper = mockWrapper;
		Mockito.when(mockWrapper.getCachedADD(Mockito.anyLong(), Mockito.any(ApplicationDiagnosticDataType.class), Mockito.any(String.class))).thenReturn(
				new ApplicationDiagnosticData());

		// Mockito.eq compares arrays element by element, so this only matches an empty path array.
		Mockito.when(uiManager.fetchMetricSeriesDataForTimeRangeFromMetricPaths(Mockito.anyLong(), Mockito.eq(arrayTrap), Mockito.any(TimeRangeSpecifier.class), Mockito.eq(granularityInMinutes)))
				.thenReturn(testData);

		EUMJobBillableTimeQueryHelper testClass = new EUMJobBillableTimeQueryHelper();

		// Act
		testClass.setBillableTimeMetricForTimeRange(timeRangeSpecifier, granularityInMinutes, scheduleConfigToMetricMap, applicationId, uiManager);
	}
}
