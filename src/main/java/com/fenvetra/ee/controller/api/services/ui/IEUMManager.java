package com.fenvetra.ee.controller.api.services.ui;

import com.appdynamics.controller.api.licensing.EUMUnifiedLicenseUsageData;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeSnapshot;
import com.appdynamics.eumcloud.synthetic.EUMSyntheticEventStatus;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.MobileEventCounts;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventDetails;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventGroups;
import com.fenvetra.ee.controller.api.dto.ui.EUMIdentifer;
import com.fenvetra.ee.controller.api.dto.ui.EUMLicenseAndPercentileInfo;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventReportData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventSummaryData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCrashDetailsData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCustomPerformanceDataAndPercentileInfo;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileHealthRuleViolationStatus;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileMobileAppBuildData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileSnapshotData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPageCompositionData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAndPercentileInfo;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAveraged;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

/**
 * Local EJB interface. The type itself is not marked AS3CodeGen(exclude = true), so each method
 * that should be left out carries the annotation on its own.
 */
@Local
public interface IEUMManager {
    /**
     * Value for the int dataType parameter of getPageGraphData and getRequestGraphData. The int
     * type accepts any number, so nothing at compile time limits callers to these two constants.
     */
    int RUM_DATA = 0;
    /**
     * The other allowed dataType value. It must stay distinct from RUM_DATA.
     */
    int SYNTH_DATA = 1;
    
    /**
     *Get a list of EUMPerformanceData for page of type dashboardPageType .
     * The list should contain will have entries for each page.
     * The elements of list can be averaged or sliced according to timeRange.getInterval().
     * See TimeRangeSpecifier for details.
     *
     * @param applicationId
     * @param dashboardPageType
     * @param timeRange
     * @param dataType RUM_DATA or SYNTH_DATA
     * @return
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    EUMPerformanceData[] getPageGraphData(long applicationId, ApplicationDiagnosticData dashboardPageType, TimeRangeSpecifier timeRange, int dataType) throws ServerException;

    /**
     * Get an array of EUMPerformanceDataAveraged, corresponding to every page.
     *
     * @param applicationId
     * @param dashboardPageType
     * @param timeRange
     * @return
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    EUMPerformanceDataAveraged[] getPageAverageData(long applicationId, ApplicationDiagnosticData dashboardPageType, TimeRangeSpecifier timeRange) throws ServerException;


    /**
     * Same parameters as getPageGraphData, including dataType, but returns a single
     * EUMPerformanceData instead of one entry per page.
     */
    EUMPerformanceData getRequestGraphData(long applicationId, ApplicationDiagnosticData dashboardPageType, TimeRangeSpecifier timeRange, int dataType) throws ServerException;

    /**
     * Takes snapshot id and image hashcode
     * Returns the data to generate image portion of snapshot with AVERAGE_IMAGE_DATA as image data.
     * However if timeRange.getInterval() is set to NOT Average, then error is thrown
     *
     * @param applicationId
     * @param dataType
     * @param diagnosticDataId
     * @param timeRange
     * @return
     * @throws ServerException
     */    
    EUMPageCompositionData getPageCompositionDataAveraged(long applicationId, ApplicationDiagnosticDataType dataType, long diagnosticDataId, TimeRangeSpecifier timeRange) throws ServerException;
    /**
     *a representative image date usage.
     * Requested snpashot must be either of type ean or Synth and isImage must exist.
     * Otherwise exception is thrown
     *
     * @param applicationId
     * @param dataType
     * @param diagnosticDataId
     * @param timeRange
     * @param imageListSize
     * @return
     * @throws ServerException
     */
    EUMPageCompositionData getPageCompositionDataSliced(long applicationId, ApplicationDiagnosticDataType dataType, long diagnosticDataId, TimeRangeSpecifier timeRange, int imageListSize) throws ServerException;

    /**
     * Exactly like getPageCompositionDataAveraged if timeRange.getinterval() == TimeRangeSpecifier.Interval.NONE
     * OR
     * exactly like getPageCompositionDataSliced otherwise.
     *
     * @param applicationId
     * @param dataType
     * @param diagnosticDataId
     * @param timeRange
     * @param imageListSize
     * @return
     * @throws ServerException
     */
    EUMPageCompositionData getPageCompositionDataAveragedAndSliced(long applicationId, ApplicationDiagnosticDataType dataType, long diagnosticDataId, TimeRangeSpecifier timeRange, int imageListSize) throws ServerException;

    /**
     * Single-result counterpart of getPageAverageData for the same dashboardPageType and
     * timeRange. It takes no dataType.
     */
    EUMPerformanceDataAveraged getRequestAverageData(long applicationId, ApplicationDiagnosticData dashboardPageType, TimeRangeSpecifier timeRange) throws ServerException;

    /** get performance data with percentile info for browsers
     * Corresponding to every browser that exists for application with applicationId within given timeRange.
     *
     * @return
     * @param applicationId
     * @param timeRange
     * @throws ServerException
     */
    EUMPerformanceDataAndPercentileInfo getBrowsersData(long applicationId, TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * The ForMetric variants add a metricName and return a plain EUMPerformanceData array without
     * percentile info. All of them are marked AS3CodeGen(exclude = true).
     */
    @AS3CodeGen(exclude = true)
    EUMPerformanceData[] getBrowsersDataForMetric(long applicationId, TimeRangeSpecifier timeRange, String metricName) throws ServerException;

    /**
     * Get perf data for all devices for the given application and timeRange.
     *
     * @param applicationId
     * @param timeRange
     * @return
     * @throws ServerException
     */
    EUMPerformanceData[] getDevicesData(long applicationId, TimeRangeSpecifier timeRange) throws ServerException;

    @AS3CodeGen(exclude = true)
    EUMPerformanceData[] getDevicesDataForMetric(long applicationId, TimeRangeSpecifier timeRange, String metricName) throws ServerException;

    /**
     * The mobile breakdowns are scoped by both eumMobileAppId and a platform string, and return
     * percentile info alongside the data.
     */
    EUMPerformanceDataAndPercentileInfo getMobileCarriersData(long applicationId, long eumMobileAppId, String platform, TimeRangeSpecifier timeRange) throws ServerException;
    @AS3CodeGen(exclude = true)
    EUMPerformanceData[] getMobileCarriersDataForMetric(long applicationId, long eumMobileAppId, String platform, TimeRangeSpecifier timeRange, String metricName) throws ServerException;

    EUMPerformanceDataAndPercentileInfo getMobileDevicesData(long applicationId, long eumMobileAppId, String platform, TimeRangeSpecifier timeRange) throws ServerException;
    @AS3CodeGen(exclude = true)
    EUMPerformanceData[] getMobileDevicesDataForMetric(long applicationId, long eumMobileAppId, String platform, TimeRangeSpecifier timeRange, String metricName) throws ServerException;
    @AS3CodeGen(exclude = true)
    EUMPerformanceData[] getTotalStartsAndCrashesForMobileDevices(long applicationId, long eumMobileAppId, String platform, TimeRangeSpecifier timeRange) throws ServerException;

    EUMPerformanceDataAndPercentileInfo getMobileConnectionTypesData(long applicationId, long eumMobileAppId, String platform, TimeRangeSpecifier timeRange) throws ServerException;
    @AS3CodeGen(exclude = true)
    EUMPerformanceData[] getMobileConnectionTypesDataForMetric(long applicationId, long eumMobileAppId, String platform, TimeRangeSpecifier timeRange, String metricName) throws ServerException;

    EUMPerformanceDataAndPercentileInfo getMobileOSVersionsData(long applicationId, long eumMobileAppId, String platform, TimeRangeSpecifier timeRange) throws ServerException;
    @AS3CodeGen(exclude = true)
    EUMPerformanceData[] getMobileOSVersionsDataForMetric(long applicationId, long eumMobileAppId, String platform, TimeRangeSpecifier timeRange, String metricName) throws ServerException;

    /**
     * Paired with getMobileAppVersionsDataForMetric and
     * getTotalStartsAndCrashesForMobileAppVersions, despite the different name stem.
     */
    EUMPerformanceDataAndPercentileInfo getMobileVersionsData(long applicationId, long eumMobileAppId, String platform, TimeRangeSpecifier timeRange) throws ServerException;
    @AS3CodeGen(exclude = true)
    EUMPerformanceData[] getMobileAppVersionsDataForMetric(long applicationId, long eumMobileAppId, String platform, TimeRangeSpecifier timeRange, String metricName) throws ServerException;
    @AS3CodeGen(exclude = true)
    EUMPerformanceData[] getTotalStartsAndCrashesForMobileAppVersions(long applicationId, long eumMobileAppId, String platform, TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * Unlike the other mobile breakdowns, this one has no ForMetric variant.
     */
    EUMPerformanceDataAndPercentileInfo getMobileAppsData(long applicationId, long eumMobileAppId, String platform, TimeRangeSpecifier timeRange) throws ServerException;

    /**
     *returns Browser Types distribution for each country (for RUM)
     * @param applicationId
     * @param timeRange
     * @return
     * @throws ServerException
     */
    EUMPerformanceData[] getBrowserDistributionByCountry(long applicationId, TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * returns Device Types distribution for each country (for RUM)
     * @param applicationId
     * @param timeRange
     * @return
     * @throws ServerException
     */
    EUMPerformanceData[] getDeviceDistributionByCountry(long applicationId, TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * Get an array of EUMIdentifer for the application, each having the identifer, the browserType to which its relevent and now status.
     * @param applicationId
     * @return
     * @throws ServerException
     */
    EUMIdentifer[] getBrowserIdentifiers(long applicationId) throws ServerException;

    /**
     * Get an array of EUMIdentifer for the application, each having the identifer, the DeviceType to which its relevent and now status.
     * @param applicationId
     * @return
     * @throws ServerException
     */
    EUMIdentifer[] getDeviceIdentifiers(long applicationId) throws ServerException;

    /**
     * Identifier lookups come in a ForPlatform form and a ForMobileApp form, which narrows further
     * by eumMobileAppId.
     */
    EUMIdentifer[] getCarrierIdentifiersForPlatform(long applicationId, String platform) throws ServerException;
    EUMIdentifer[] getCarrierIdentifiersForMobileApp(long applicationId, long eumMobileAppId, String platform) throws ServerException;
    EUMIdentifer[] getConnectionTypeIdentifiersForPlatform(long applicationId, String platform) throws ServerException;
    EUMIdentifer[] getConnectionTypeIdentifiersForMobileApp(long applicationId, long eumMobileAppId, String platform) throws ServerException;
    EUMIdentifer[] getOSVersionIdentifiersForPlatform(long applicationId, String platform) throws ServerException;
    EUMIdentifer[] getOSVersionIdentifiersForMobileApp(long applicationId, long eumMobileAppId, String platform) throws ServerException;
    EUMIdentifer[] getAppVersionIdentifiersForPlatform(long applicationId, String platform) throws ServerException;
    EUMIdentifer[] getAppVersionIdentifiersForMobileApp(long applicationId, long eumMobileAppId, String platform) throws ServerException;
    EUMIdentifer[] getCountryIdentifiersForPlatform(long applicationId, String platform) throws ServerException;
    /**
     * This one identifies the mobile app by mobileAppKey, a String, not by the long eumMobileAppId
     * the other ForMobileApp lookups take.
     */
    EUMIdentifer[] getCountryIdentifiersForMobileApp(long applicationId, String mobileAppKey, String platform) throws ServerException;
    EUMIdentifer[] getMobileDeviceIdentifiersForPlatform(long applicationId, String platform) throws ServerException;
    EUMIdentifer[] getMobileDeviceIdentifiersForMobileApp(long applicationId, long eumMobileAppId, String platform) throws ServerException;

    /**
     * List queries take an EventQueryScope. Single-event lookups take the event id plus a
     * TimeRangeSpecifier.
     */
    EUMSnapshotData[] getSnapshots(EventQueryScope eventQueryScope) throws ServerException;
    EUMSnapshotData getSnapshotById(long eventId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    EUMMobileSnapshotData getMobileSnapshotById(long eventId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
    EUMMobileSnapshotData[] getMobileSnapshots(EventQueryScope eventScope) throws ServerException;

    @AS3CodeGen(exclude = true)
    EUMMobileCodeEventSummaryData[] getEumMobileCrashSummaries(EventQueryScope eventScope) throws ServerException;
    @AS3CodeGen(exclude = true)
    EUMMobileCodeEventSummaryData getEumMobileCrashSummaryById(long eventId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    /**
     * From here to getEventDetails the methods declare Exception, not ServerException, so callers
     * must handle any checked exception.
     */
    @AS3CodeGen(exclude = true)
    EUMMobileCrashDetailsData getEumMobileCrashDetails(long applicationId, String eumEventId) throws Exception;
    @AS3CodeGen(exclude = true)
    EUMMobileCrashDetailsData getEumMobileCrashSnapshot(long applicationId, String eumEventId) throws Exception;
    @AS3CodeGen(exclude = true)
    EUMMobileCodeEventReportData getEumMobileCrashReport(long applicationId, String reportId, boolean multiLines) throws Exception;

    @AS3CodeGen(exclude = true)
    EUMEventGroups getEumMobileEventGroups(long applicationId, String[] eventGroupIds, String platform) throws Exception;

    /**
     * Declares Exception, and unlike its neighbours it is not marked AS3CodeGen(exclude = true).
     */
    EUMMobileMobileAppBuildData[] getEumMobileAppBuildsWithoutDSYMFile(long applicationId, String platform, long mobileAppId) throws Exception;

    EUMCloudEventResTimeSnapshot getResourceSnapshot(long applicationId, String snapshotId) throws Exception;

    /**
     * Returns the tile as raw bytes, not as a DTO.
     */
    byte[] fetchMobileScreenshotTile(long applicationId, String tileId) throws Exception;

    @AS3CodeGen(exclude = true)
    EUMEventDetails getEventDetails(long applicationId, String eumEventId) throws Exception;


    //Service Configuration
    boolean validateEUMLicenseKey(String licenseKey, String licenseAccountName) throws ServerException;

    /**
     * Only the host name accessors declare ServerException. The limit getters and setters below
     * declare no checked exception.
     */
    String getEUMCloudHostName() throws ServerException;
    void setEUMCloudHostName(String eumCloudHostName) throws ServerException;

    int getEUMCloudPageLimit();
    void setEUMCloudPageLimit(int eumCloudPageLimit);

    int getEUMCloudAjaxLimit();
    void setEUMCloudAjaxLimit(int eumCloudAjaxLimit);

    int getEUMCloudMobileNetworkRequestLimit();
    void setEUMCloudMobileNetworkRequestLimit(int eumCloudAjaxLimit);

    int getEUMCloudMobileNetworkRequestPerMobileAppLimit();
    void setEUMCloudMobileNetworkRequestPerMobileAppLimit(int eumCloudAjaxLimit);

    /**
     * Uploads name the file by String, not by content. The Proguard upload also needs versionName
     * and versionCode, while the dSym and NDK uploads need only appId.
     */
    void uploadDSymFile(String dSymFileName, long appId) throws ServerException;
    void uploadProguardFile(String proguardFileName, long appId, String versionName, String versionCode) throws ServerException;
    void uploadNdkSymFile(String ndkSymFileName, long appId) throws ServerException;

    // account level
    EUMLicenseAndPercentileInfo getLicenseUsageAndPercentileInfo(long accountId) throws ServerException;

    // application level
    EUMPercentileInformation getWebPercentileInformation(long applicationId) throws ServerException;
    /**
     * Application-level percentile settings for mobile. The account-level settings come from
     * getLicenseUsageAndPercentileInfo.
     */
    EUMPercentileInformation getMobilePercentileInformation(long applicationId) throws ServerException;

    // custom data info for a mobile app
    EUMMobileCustomPerformanceDataAndPercentileInfo getCustomDataForMobileApp(long applicationId, long mobileAppId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
    EUMMobileCustomPerformanceDataAndPercentileInfo getInfoPointsForMobileApp(long applicationId, long mobileAppId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
    /**
     * Scoped by platform string, not by mobileAppId as the two methods above are.
     */
    EUMMobileCustomPerformanceDataAndPercentileInfo getCustomDataForPlatform(long applicationId, String platform, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
    
    EUMSyntheticEventStatus[] getLatestOnDemandSyntheticEventsStats(long applicationId, int limit) throws ServerException;

    // For EUM UI Analytics
    void resetEUMUIAnalyticsConfigure(String EUMAnalyticsUrl) throws ServerException;    
    /**
     * Declares no checked exception, unlike resetEUMUIAnalyticsConfigure.
     */
    String getEUMAnalyticsServiceHostName();

    // for synthetic pro
    boolean checkIfCurrentAccountHasSyntheticPro();

    /**
     * Exposing a way for the UI to determine if the Controller has a license for "Mobile RUM".
     *
     * @return true if Mobile EUM is enabled for the account Id of the user making this request, false otherwise.
     */
    boolean checkIfEumMobileEnabled();

    @AS3CodeGen(exclude = true)
    MobileEventCounts getMobileEventCounts(long applicationId, EntityDefinition mobileApplicationEntity, TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * Returns nothing, so any result can come back only through the nested map the caller passes
     * in.
     */
    @AS3CodeGen(exclude = true)
    void populateMobileHealthRuleViolationStatuses(Map<Long,Map<Long, EUMMobileHealthRuleViolationStatus>> violationIdsByAppIdByMobileAppId,
                                                   TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * The single and batch forms take the same timeRange and declare no checked exception.
     */
    @AS3CodeGen(exclude = true)
    PerformanceState getPerformanceStateForADD(long addId, TimeRangeSpecifier timeRange);

    @AS3CodeGen(exclude = true)
    Map<Long, PerformanceState> getPerformanceStatesForADDs(Set<Long> addIds, TimeRangeSpecifier timeRange);

    /**
     * Varargs, so the signature also accepts a call with no ids.
     */
    @AS3CodeGen(exclude = true)
    void checkApplicationEditPermissionForADDs(long...addIds) throws ServerException;

    /**
     * Varargs of Application, with the result keyed by Long.
     */
    @AS3CodeGen(exclude = true)
    Map<Long, String> getAppKeysForApplications(Application...applications) throws ServerException;

    /**
     * Returns Guava's Optional, not java.util.Optional.
     */
    @AS3CodeGen(exclude = true)
    Optional<String> getAppKeyForApplication(long appId) throws ServerException;

    /**
     * Reverse of getAppKeysForApplications, keyed by app key.
     */
    @AS3CodeGen(exclude = true)
    Map<String, Long> getAppIdsForAppKeys(Collection<String> appKeys) throws ServerException;

    /**
     * Array-in, Object-out form of getAppIdsForAppKeys. Unlike that method, it is not marked
     * AS3CodeGen(exclude = true).
     */
    Object getAppIdsForAppKeysFlex(String[] appKeys) throws ServerException;

    @AS3CodeGen(exclude = true)
    Optional<Long> getAppIdForAppKey(String appKey) throws ServerException;

    /**
     * startTime and endTime are plain longs, and the grouping is passed as a String in
     * groupByType.
     */
    @AS3CodeGen(exclude = true)
    List<EUMUnifiedLicenseUsageData> fetchEumUnifiedLicenseUsageTrendForCurrentAccount(long startTime, long endTime, String groupByType) throws ServerException;

}
