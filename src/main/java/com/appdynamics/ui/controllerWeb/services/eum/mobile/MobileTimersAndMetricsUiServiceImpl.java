/*
 * Supplies the view models and table rows for mobile custom timer, metric and info-point screens.
 * The two view-data methods parse string ids into longs, look up the application (and the mobile
 * app where one is given) and wrap them with a platform. The two query methods parse the query's
 * time range and fetch performance data plus percentile info from the EUM manager through the
 * service locator. They turn each entry into a row with convertToDTO and attach percentile labels.
 * convertToDTO flattens each metric series into its first-timeslice value, cast to long, plus that
 * series' metric id.
 */
package com.appdynamics.ui.controllerWeb.services.eum.mobile;

import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.api.eum.mobile.customData.EUMMobileCustomData;
import com.appdynamics.ui.api.eum.mobile.customData.EUMMobileCustomDataResults;
import com.appdynamics.ui.api.eum.mobile.customData.EUMMobileTimersAndMetricsViewData;
import com.appdynamics.ui.api.eum.mobile.customData.MobileTimersAndMetricsUiService;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCustomDataConfiguredPercentileNames;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCustomPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCustomPerformanceDataAndPercentileInfo;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ui.EUMUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Stateless apart from the static logger, so each call builds its results from scratch using the
 * lookups inherited from the base service.
 */
public class MobileTimersAndMetricsUiServiceImpl extends AMobileUiService implements MobileTimersAndMetricsUiService {
    private static Logger logger = Logger.getLogger(MobileTimersAndMetricsUiServiceImpl.class.getName());

    /**
     * Builds view data for a platform-wide page: only the application and the given platform
     * string are set, and no mobile app is attached.
     */
    @Override
    public EUMMobileTimersAndMetricsViewData getPlatformViewData(String applicationId, String platform)
            throws ServerException {
        EUMMobileTimersAndMetricsViewData eumMobileTimersAndMetricsViewData = new EUMMobileTimersAndMetricsViewData();
        // Long.parseLong throws NumberFormatException for a non-numeric or empty id before any
        // lookup is made.
        Application application = getApplicationById(Long.parseLong(applicationId));
        eumMobileTimersAndMetricsViewData.setApplication(application);
        eumMobileTimersAndMetricsViewData.setPlatform(platform);

        return eumMobileTimersAndMetricsViewData;

    }

    /**
     * Unlike the platform variant, the platform here comes from the stored mobile app record and
     * not from a caller argument.
     */
    @Override
    public EUMMobileTimersAndMetricsViewData getMobileApplicationViewData(String applicationId, String mobileAppId)
            throws ServerException {
        EUMMobileTimersAndMetricsViewData eumMobileTimersAndMetricsViewData = new EUMMobileTimersAndMetricsViewData();
        Application application = getApplicationById(Long.parseLong(applicationId));
        eumMobileTimersAndMetricsViewData.setApplication(application);
        MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager()
                .getMobileApplicationById(Long.parseLong(mobileAppId));
        eumMobileTimersAndMetricsViewData.setMobileApp(mobileApplication);
        eumMobileTimersAndMetricsViewData.setPlatform(mobileApplication.getPlatform());
        return eumMobileTimersAndMetricsViewData;

    }

    /**
     * Returns one row per custom performance entry in the order the EUM manager gives them, plus
     * the labels for the percentile columns.
     */
    @Override
    public EUMMobileCustomDataResults getMobileTimersAndMetrics(EUMMobileCommonQuery searchQuery) throws ServerException {
        // The second argument is the pipe character in regular-expression escaped form; the
        // info-point query below uses the one-argument overload instead.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(searchQuery.getTimeRangeString(), "\\|");
        List<EUMMobileCustomData> customDataList = new ArrayList<EUMMobileCustomData>();

        EUMMobileCustomPerformanceDataAndPercentileInfo result;
        // A positive mobile app id scopes the query to that app. Zero or any negative id falls
        // through to the platform scope. For example, mobileAppId 0 with platform "iOS" queries
        // every app on that platform.
        if (searchQuery.getMobileAppId() > 0) {
            result = getUIServiceLocator().getEUMManager().getCustomDataForMobileApp(searchQuery.getApplicationId(),
                    searchQuery.getMobileAppId(), timeRangeSpecifier);
        } else {
            result = getUIServiceLocator().getEUMManager().getCustomDataForPlatform(searchQuery.getApplicationId(),
                searchQuery.getPlatform(), timeRangeSpecifier);
        }

        for (EUMMobileCustomPerformanceData eumMobileCustomPerformanceData : result.getCustomPerformanceData()) {
            customDataList.add(convertToDTO(eumMobileCustomPerformanceData));
        }

        EUMMobileCustomDataResults results = new EUMMobileCustomDataResults();
        // Passing a presized array makes toArray fill and return that same typed array, so the
        // results carry EUMMobileCustomData[] and not Object[].
        results.setCustomData(customDataList.toArray(new EUMMobileCustomData[customDataList.size()]));


        EUMMobileCustomDataConfiguredPercentileNames customTimerConfiguredPercentileNames = EUMUtil
            .getConfiguredMobileCustomDataPercentileNames(result.getPercentileInfo());

        // When no configured percentile names are found, an empty array is set instead, so callers
        // always receive a non-null label array.
        if (customTimerConfiguredPercentileNames != null)  {
            results.setPercentileLabels(customTimerConfiguredPercentileNames.getAveragePercentileNames());
        }  else {
            results.setPercentileLabels(new String[0]);
        }


        return results;
    }

    /**
     * Info points are always fetched per mobile app: there is no platform fallback, so the query's
     * mobile app id is passed through whatever its value.
     */
    @Override
    public EUMMobileCustomDataResults getMobileInfoPoints(EUMMobileCommonQuery searchQuery) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(searchQuery.getTimeRangeString());


        EUMMobileCustomPerformanceDataAndPercentileInfo result = getUIServiceLocator().getEUMManager()
            .getInfoPointsForMobileApp(searchQuery.getApplicationId(), searchQuery.getMobileAppId(), timeRangeSpecifier);

        List<EUMMobileCustomData> customDataList = new ArrayList<EUMMobileCustomData>();


        for (EUMMobileCustomPerformanceData eumMobileCustomPerformanceData : result.getCustomPerformanceData()) {
            customDataList.add(convertToDTO(eumMobileCustomPerformanceData));
        }

        EUMMobileCustomDataResults results = new EUMMobileCustomDataResults();
        results.setCustomData(customDataList.toArray(new EUMMobileCustomData[customDataList.size()]));


        EUMMobileCustomDataConfiguredPercentileNames customTimerConfiguredPercentileNames = EUMUtil
            .getConfiguredMobileCustomDataPercentileNames(result.getPercentileInfo());

        if (customTimerConfiguredPercentileNames != null) {
            results.setPercentileLabels(customTimerConfiguredPercentileNames.getAveragePercentileNames());
        } else  {
            results.setPercentileLabels(new String[0]);
        }

        return results;
    }

    /**
     * Maps one performance entry to a row. Each metric field takes the first timeslice value, and
     * its metric id is copied only when that metric's data object is present. Otherwise the id
     * setter is never called and the row keeps its default.
     */
    private EUMMobileCustomData convertToDTO(EUMMobileCustomPerformanceData eumMobileCustomPerformanceData) {
        EUMMobileCustomData mobileInfoPointData = new EUMMobileCustomData();
        mobileInfoPointData.setRowType(eumMobileCustomPerformanceData.getCustomDataType());

        // The folder path must have at least three parts. The last part is the row name and the
        // third from last is the mobile app name. For ["a", "AppX", "b", "Timer1"], the name is
        // "Timer1" (index 3) and the app is "AppX" (index 1). A shorter path throws
        // ArrayIndexOutOfBoundsException.
        String[] metricPathParts = eumMobileCustomPerformanceData.getIdentifier().getMetricFolderPath();
        String name = metricPathParts[metricPathParts.length - 1];
        String mobileAppName = metricPathParts[metricPathParts.length - 3];
        // The name goes through EUMUtil.fixIOSMethodName before it is stored; the app name is
        // stored as is.
        mobileInfoPointData.setName(EUMUtil.fixIOSMethodName(name));

        mobileInfoPointData.setMobileApplicationName(mobileAppName);

        // The cast to long drops any fraction, so an average of 12.9 is stored as 12.
        mobileInfoPointData.setAverage((long) PerformanceValue.getPerformanceValueForFirstTimeslice(eumMobileCustomPerformanceData.getAverageData())
            .getValue());

        if (eumMobileCustomPerformanceData.getAverageData() != null) {
            mobileInfoPointData.setAverageMetricId(eumMobileCustomPerformanceData.getAverageData().getMetricId());
        }


        mobileInfoPointData.setDataPointsPerMinute((long) PerformanceValue.getPerformanceValueForFirstTimeslice(eumMobileCustomPerformanceData.getDataPointsPerMinuteData())
                .getValue());

        if (eumMobileCustomPerformanceData.getDataPointsPerMinuteData() != null) {
            mobileInfoPointData.setDataPointsPerMinuteMetricId(eumMobileCustomPerformanceData.getDataPointsPerMinuteData()
                    .getMetricId());
        }

        mobileInfoPointData.setSum((long) PerformanceValue.getPerformanceValueForFirstTimeslice(eumMobileCustomPerformanceData.getSumData())
            .getValue());

        if (eumMobileCustomPerformanceData.getSumData() != null) {
            mobileInfoPointData.setSumMetricId(eumMobileCustomPerformanceData.getSumData().getMetricId());
        }

        mobileInfoPointData.setInvocationsPerMinute((long) PerformanceValue.getPerformanceValueForFirstTimeslice(eumMobileCustomPerformanceData.getInvocationsPerMinuteData())
            .getValue());
        if (eumMobileCustomPerformanceData.getInvocationsPerMinuteData() != null) {
            mobileInfoPointData.setInvocationsPerMinuteMetricId(eumMobileCustomPerformanceData.getInvocationsPerMinuteData()
                    .getMetricId());
        }

        // The total invocations come from the sum of the first timeslice, not from the per-minute
        // rate. The total is skipped when there is no data or the slice array is null or empty.
        MetricData invocationsPerMinuteData = eumMobileCustomPerformanceData.getInvocationsPerMinuteData();
        if (invocationsPerMinuteData != null) {
            MetricDataTimeslice[] slices = invocationsPerMinuteData.getDataTimeslices();
            if (slices != null && slices.length > 0) {
                MetricValue value = slices[0].getMetricValue();
                mobileInfoPointData.setTotalInvocations(value.getSum());
            }
        }

        // The total data points are derived the same way, from the first timeslice's sum of the
        // data-points-per-minute series.
        MetricData dataPointsPerMinuteData = eumMobileCustomPerformanceData.getDataPointsPerMinuteData();
        if (dataPointsPerMinuteData  != null) {
            MetricDataTimeslice[] slices = dataPointsPerMinuteData.getDataTimeslices();
            if (slices != null && slices.length > 0) {
                MetricValue value = slices[0].getMetricValue();
                mobileInfoPointData.setTotalDataPoints(value.getSum());
            }
        }

        mobileInfoPointData.setInsertionsPerMinute((long) PerformanceValue.getPerformanceValueForFirstTimeslice(eumMobileCustomPerformanceData.getInsertionsPerMinuteData())
            .getValue());
        if (eumMobileCustomPerformanceData.getInsertionsPerMinuteData() != null) {
            mobileInfoPointData.setInsertionsPerMinuteMetricId(eumMobileCustomPerformanceData.getInsertionsPerMinuteData()
                    .getMetricId());
        }

        // The shared response-time-or-timer column is chosen by row type. "CUSTOM_TIMER" rows use
        // the time-duration series. Every other type reuses the average series already used for
        // the average column, so both columns then hold the same value and metric id.
        if ("CUSTOM_TIMER".equals(eumMobileCustomPerformanceData.getCustomDataType())) {
            mobileInfoPointData.setResponseTimeOrTimerAverage((long) PerformanceValue.getPerformanceValueForFirstTimeslice(eumMobileCustomPerformanceData.getTimeDuration())
                    .getValue());

            if (eumMobileCustomPerformanceData.getTimeDuration() != null) {
                mobileInfoPointData.setResponseTimeOrTimerAverageMetricId(eumMobileCustomPerformanceData.getTimeDuration().getMetricId());
            }
        } else {
            mobileInfoPointData.setResponseTimeOrTimerAverage((long) PerformanceValue.getPerformanceValueForFirstTimeslice(eumMobileCustomPerformanceData.getAverageData())
                    .getValue());

            if (eumMobileCustomPerformanceData.getAverageData() != null) {
                mobileInfoPointData.setResponseTimeOrTimerAverageMetricId(eumMobileCustomPerformanceData.getAverageData().getMetricId());
            }        }

        // The four percentile slots are filled from TimeDurationP0 through P3 for every row type,
        // each cast to long and each with its own metric id guard.
        mobileInfoPointData.setResponseTimeOrTimerP0((long) PerformanceValue.getPerformanceValueForFirstTimeslice(eumMobileCustomPerformanceData.getTimeDurationP0())
            .getValue());

        if (eumMobileCustomPerformanceData.getTimeDurationP0() != null) {
            mobileInfoPointData.setResponseTimeOrTimerP0MetricId(eumMobileCustomPerformanceData.getTimeDurationP0().getMetricId());
        }

        mobileInfoPointData.setResponseTimeOrTimerP1((long) PerformanceValue.getPerformanceValueForFirstTimeslice(eumMobileCustomPerformanceData.getTimeDurationP1())
            .getValue());
        if (eumMobileCustomPerformanceData.getTimeDurationP1() != null) {
            mobileInfoPointData.setResponseTimeOrTimerP1MetricId(eumMobileCustomPerformanceData.getTimeDurationP1().getMetricId());
        }

        mobileInfoPointData.setResponseTimeOrTimerP2((long) PerformanceValue.getPerformanceValueForFirstTimeslice(eumMobileCustomPerformanceData.getTimeDurationP2())
            .getValue());

        if (eumMobileCustomPerformanceData.getTimeDurationP2() != null) {
            mobileInfoPointData.setResponseTimeOrTimerP2MetricId(eumMobileCustomPerformanceData.getTimeDurationP2().getMetricId());
        }

        mobileInfoPointData.setResponseTimeOrTimerP3((long) PerformanceValue.getPerformanceValueForFirstTimeslice(eumMobileCustomPerformanceData.getTimeDurationP3())
            .getValue());

        if (eumMobileCustomPerformanceData.getTimeDurationP3() != null) {
            mobileInfoPointData.setResponseTimeOrTimerP3MetricId(eumMobileCustomPerformanceData.getTimeDurationP3().getMetricId());
        }

        return mobileInfoPointData;
    }

}
