package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.controller.api.licensing.EUMUnifiedLicenseUsageData;
import com.appdynamics.eum.client.EUMClient;
import com.appdynamics.eum.dto.EUMLicense;
import com.appdynamics.eum.platform.geomap.api.GeoMappingQuery;
import com.appdynamics.eum.platform.geomap.api.GeoMappingResult;
import com.appdynamics.eum.rest.dto.Pageable;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeSnapshot;
import com.appdynamics.eumcloud.event.dto.EUMCloudSynthMeasurementId;
import com.appdynamics.eumcloud.rta.dto.RTAConfig;
import com.appdynamics.eumcloud.rta.dto.Violation;
import com.appdynamics.eumcloud.rta.dto.ViolationType;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthAccountLimit;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthConfiguration;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthDeviceEmulationProfile;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthMeasurementSpec;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthNetworkProfile;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthPAScheduleUtilization;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthScheduleConfig;
import com.appdynamics.eumcloud.synthetic.EUMSyntheticEventStatus;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.synthetic.SynthCredential;
import com.appdynamics.synthetic.SynthCredentialSortField;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.LicenseUsage;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventDetails;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventGroups;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventReportData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCrashDetailsData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileMobileAppBuildData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

/**
 * This is an EJB local business interface, so it is reachable only from callers in the same
 * application.
 */
@Local
public interface IEUMCloudManagerInternal {

    //
    // Registration-related calls
    //

    public boolean timeSkew();

    public void registration();

    /**
     * This takes a single controller application id, while resetRegistration takes none.
     */
    public void resetAndRegisterOneAppOnly(long appId);

    public void resetRegistration();

    /**
     * Find a {@link RegisteredApplicationInfo} in cache by AppDynamics App ID
     *
     * @param appId Controller Application ID
     * @return App info
     */
    public RegisteredApplicationInfo lookupRegisteredApplicationById(long appId);

    /**
     * Find a {@link RegisteredApplicationInfo} in cache by AppDynamics Application Key
     *
     * @param applicationKey generated app key
     * @return App info
     */
    public RegisteredApplicationInfo lookupRegisteredApplicationByKey(String applicationKey);

    //
    // EUMCloud Metadata Upload
    //


    public void uploadAppConfiguration();

    //
    // EUMCloud Metric Download
    //

    public boolean downloadMetricData();

    //
    // EUMCloud End User Event Download
    //


    public boolean downloadEventData();

    //
    // EUMCloud End User Crash Event Download
    //

    public boolean downloadCrashAlertEvents();

    //
    // EUMCloud Synthetic Event Download
    //

    public boolean downloadSynthEvents();

    //
    // Misc
    //

    /**
     * Refresh the EUM module with the latest state
     *
     * @param accounts {@link Collection< AccountProto.Account >}
     */
    public void refreshEUMLicenseModule(Collection<AccountProto.Account> accounts);

    //
    // Mobile Crash Details
    //

    /**
     * Fetches the full crash details data for a given group ID.
     *
     * @param appId
     * @param groupId
     * @return
     * @throws Exception
     */
    public EUMMobileCrashDetailsData getMobileCrashDetailsData(long appId, String groupId) throws Exception;


    /**
     * Fetches a smaller set of crash details data sufficient for populating a list view
     * of crashes
     *
     * @param appId
     * @param groupId
     * @return
     * @throws Exception
     */
    public EUMMobileCrashDetailsData getMobileCrashSnapshotData(long appId, String groupId) throws Exception;

    /**
     * Fetches a report data for crash details and/or mobile threads data .
     *
     * @param appId
     * @param groupId
     * @param includeMobileThreads
     * @return
     * @throws Exception
     */
    public EUMMobileCodeEventReportData getMobileCrashReportData(long appId, String groupId, boolean includeMobileThreads) throws Exception;

    /**
     * Fetch event groups.
     *
     * @param appId
     * @param groupIds
     * @param eventType
     * @return
     * @throws Exception
     */
    public EUMEventGroups getMobileEventGroups(long appId, String[] groupIds, String eventType) throws Exception;

    /**
     * Fetch event details.
     *
     * @param appId
     * @param eventId
     * @return
     * @throws Exception
     */
    public EUMEventDetails getEventDetails(long appId, String eventId) throws Exception;

    /**
     * Fetch EUMCloudEventResTimeSnapshot.
     * @param appId
     * @param snapshotId
     * @return
     * @throws Exception
     */
    public EUMCloudEventResTimeSnapshot getResourceSnapshotData(long appId, String snapshotId) throws Exception;


    /**
     * This declares plain Exception, while fetchScreenshot and fetchScreenshotThumbnail declare
     * only ServerException.
     */
    public byte[] fetchMobileScreenshotTile(long appId, String screenshotID) throws Exception;
    //
    // Internal Invalidation Methods
    //

    public void invalidateRegistrationStateForAccount(long accountId);

    /**
     * The account-wide variant above takes an account id; this one takes an application id.
     */
    public void invalidateRegistrationStateForApplication(long appId);

    /**
     * The dirty check and the invalidation below are keyed by the same application id.
     */
    public boolean isAppConfigurationStateDirty(long appId);

    public void invalidateAppConfigurationState(long appId);

    //
    // Configuration API methods for EUM Cloud host name and EUM License key
    //

    public boolean validateEUMLicenseKey(String key, String hint) throws ServerException;

    /**
     * The getters declare no checked exceptions, but each matching setter below may throw
     * ServerException.
     */
    public String getEUMCloudHostName();

    public String getEumSyntheticShepherdHostName();

    public String getEumSyntheticSchedulerHostName();

    public boolean isEumSyntheticOnpremInstallation();

    /**
     * A failure to store the host name surfaces as ServerException.
     */
    public void setEUMCloudHostName(String hostName) throws ServerException;

    public void setEumSyntheticShepherdHostName(String hostName) throws ServerException;

    public void setEumSyntheticSchedulerHostName(String hostName) throws ServerException;

    //
    // File Upload API methods
    //

    /**
     * Upload a dsym file to the EUM cloud.
     *
     * @param appId
     * @param dSymFile
     */
    public void uploadDSymFile(long appId, File dSymFile) throws ServerException;

    /**
     * Upload a proguard mapping file to the EUM cloud.
     *
     * @param appId
     * @param mobileAppName
     * @param mobileAppVersion
     * @param mappingFile
     */
    public void uploadProguardFile(long appId, String mobileAppName, String mobileAppVersion, File mappingFile) throws ServerException;

    /**
     * Upload NDK sym file to the EUM cloud.
     *
     * @param appId
     * @param symFile
     * @throws ServerException
     */
    public void uploadNdkSymFile(long appId, File symFile) throws ServerException;

    /**
     * Check synthetic monitoring on demand is supported on the EUM cloud.
     *
     * @param forceRefresh
     * @return
     * @throws ServerException
     */
    public boolean isSyntheticOnDemandSupported(boolean forceRefresh) throws ServerException;

    /**
     * Check whether synthetic monitoring is supported on the EUM cloud.
     *
     * @param forceRefresh
     * @return
     * @throws ServerException
     */
    public boolean isSyntheticSupported(boolean forceRefresh) throws ServerException;

    /**
     * Check whether sessions service is supported on the EUM cloud
     * @return true if supported, false otherwise
     */
    public boolean isSessionsSupported(boolean forceRefresh) throws ServerException;

    /**
     * Refresh cloud configuration.
     */
    public void refreshCloudConfiguration();

    //
    // Screenshots
    //

    /**
     * Fetch full screenshot image from the cloud.
     *
     * @param appId
     * @param guid screenshot guid
     * @return
     * @throws ServerException
     */
    public byte[] fetchScreenshot(long appId, String guid) throws ServerException;

    /**
     * Fetch thumbnail screenshot image from the cloud.
     *
     * @param appId
     * @param guid guid for full screenshot. Thumbnail should be already exist on the cloud for this guid.
     * @param width
     * @return
     * @throws ServerException
     */
    public byte[] fetchScreenshotThumbnail(long appId, String guid, int width) throws ServerException;

    //
    // Synthetic scheduler operations
    //

    public EUMCloudSynthScheduleConfig createSyntheticSchedule(long appId, EUMCloudSynthScheduleConfig schedule) throws ServerException;
    /**
     * This takes and returns the full schedule config, so callers get the stored result back.
     */
    public EUMCloudSynthScheduleConfig updateSyntheticSchedule(long appId, EUMCloudSynthScheduleConfig schedule) throws ServerException;
    /**
     * A schedule is looked up by its string guid, not by a numeric id.
     */
    public EUMCloudSynthScheduleConfig getSyntheticSchedule(long appId, String scheduleGuid) throws ServerException;
    public EUMCloudSynthAccountLimit getSyntheticAccountLimit(long appId) throws ServerException;
    public EUMCloudSynthNetworkProfile[] getSyntheticNetworkProfiles(long appId) throws ServerException;
    public EUMCloudSynthDeviceEmulationProfile[] getSyntheticDeviceEmulationProfiles(long appId) throws ServerException;

    public void deleteSyntheticSchedule(long appId, String scheduleId) throws ServerException;
    /**
     * This removes every schedule of the application in one call, unlike deleteSyntheticSchedule,
     * which takes a single guid.
     */
    public void deleteAllSyntheticSchedulesForApplication(long appId) throws ServerException;

    /**
     * This shares its signature with getAllSyntheticSchedules below and differs from it only by
     * name.
     */
    public EUMCloudSynthScheduleConfig[] getAllSyntheticSchedulesRequireEumBeEnabled(long appId) throws ServerException;
    public EUMCloudSynthScheduleConfig[] getAllSyntheticSchedules(long appId) throws ServerException;
    /**
     * Utilizations are returned only for the guids passed in the set.
     */
    public EUMCloudSynthPAScheduleUtilization[] getAllSyntheticScheduleUtilizations(long appId, Set<String> scheduleGuids) throws ServerException;

    public EUMCloudSynthMeasurementId requestSyntheticMeasurement(long appId, EUMCloudSynthMeasurementSpec spec) throws ServerException;
    /**
     * This one deletes by a numeric snapshot id and reports the outcome as a boolean.
     */
    public boolean deleteSyntheticMeasurementBySnapshotId(long appId, long snapshotId) throws ServerException;
    public EUMSyntheticEventStatus getOnDemandSyntheticEventStatus(long appId, EUMCloudSynthMeasurementId measurementId) throws ServerException;
    /**
     * maxCount bounds the number of stats requested.
     */
    public EUMSyntheticEventStatus[] getLatestOnDemandSyntheticEventsStats(long appId, int maxCount) throws ServerException;
    /**
     * This takes no application id, unlike the other synthetic calls.
     */
    public void pollOnDemandSyntheticEvents() throws ServerException;

    public EUMCloudSynthConfiguration[] getSynthConfigurations(long appId) throws ServerException;

    public void dispatchEUMInternalErrorEvent();
    public void refreshEumMetricsCountsFromDB();
    public void refreshEUMDisCache();

    /**
     * Varargs, so a call with no ids is legal and passes an empty array.
     */
    public long[] excludeEumApplicationDiagnosticDatas(long ... datas) throws ServerException;
    public long[] unExcludeEumApplicationDiagnosticDatas(long ... datas) throws ServerException;
    /**
     * Fetches saved application builds from the eum cloud-server for the given application
     * @param appId
     * @param accessKey
     * @param appConfigId
     * @return
     * @throws ServerException
     */
    public Collection<EUMMobileMobileAppBuildData> getEumMobileAppBuildsWithoutDSYMFile(long appId ,String accessKey, long appConfigId) throws ServerException;

    /**
     * Fetches usage information for a mobile licenses
     * @return EUMLicense control context.
     */
    public Optional<EUMLicense> fetchEUMLicenseUsageAndTermsForCurrentAccount() throws ServerException;

    /**
     * Fetches usage information for a mobile licenses for the account
     * @param account
     * @return The EUM license if the mobile license module for the account is present
     */
    public Optional<EUMLicense> fetchEUMLicenseUsageAndTermsForAccount(final Account account);

    /**
     * Updates the EUM License Module for this account
     * @param terms
     * @param accountId
     */
    public void updateEUMLicenseModule(EUMLicense.Terms terms, long accountId) throws Exception;

    public void registerNewMobileApplications() throws ServerException;

    /**
     * Retrieves the event service key registered within EUM cloud-server
     * @param eventServiceUrl
     *
     * @param hint
     * @return String. GUID Id of event service in EUM cloud server
     */
    public String getEUMEventServiceKey(String eventServiceUrl, String hint) throws ServerException;

    /**
     * Members written without "public" are still public, since all interface methods are. The time
     * range and granularity are passed through as given.
     */
    List<EUMUnifiedLicenseUsageData> fetchEUMUnifiedLicenseUsageTrendForCurrentAccount(long sTime, long eTime, String granularity) throws ServerException;

    void syncEUMADDsCountsWithDB() throws ServerException;


    /**
     * The boxed Boolean lets implementations return null as well as true or false.
     */
    Boolean fetchResourceTimingEnabled(long appId) throws ServerException;

    Violation[] fetchResourceTimingViolations(long appId) throws ServerException;

    RTAConfig fetchResourceTimingConfig(long appId) throws ServerException;

    void putResourceTimingConfig(long appId, RTAConfig config) throws ServerException;

    /**
     * The config is reset for the listed violation types and the resulting config is returned.
     */
    RTAConfig resetResourceTimingConfig(long appId, List<ViolationType> violationType) throws ServerException;

    void updateEUMEventServiceKey() throws ServerException;

    Collection<RegisteredApplicationInfo> getAllRegisteredApplications();

    boolean checkIfCurrentAccountHasSyntheticPro();

    boolean checkIfEumMobileEnabled();

    void uploadBTInfo();

    Collection<LicenseUsage> getEumLicenseUsage(Account account);

    /**
     * This declares plain Exception, so callers must handle any checked failure.
     */
    EUMClient getEumClient() throws Exception;

    List<GeoMappingResult> fetchGeoMappingResults(GeoMappingQuery geoMappingQuery) throws Exception;

    void saveCredential(SynthCredential credential) throws ServerException;

    void saveCredentials(Set<SynthCredential> credentials) throws ServerException;

    SynthCredential fetchCredential(String key) throws ServerException;

    Map<String, String> fetchCredentialList() throws ServerException;

    /**
     * java.util.Optional is fully qualified because the simple name Optional in this file refers
     * to Guava's. Both name and filter may be empty.
     */
    Pageable<com.appdynamics.synthetic.SynthCredential> fetchCredentials(boolean includeDetails, SynthCredentialSortField sortField, boolean ascending, java.util.Optional<String> name, java.util.Optional<String> filter) throws ServerException;

    void updateCredential(SynthCredential credential) throws ServerException;

    /**
     * Credentials are deleted by their string keys, not by passing SynthCredential objects.
     */
    void deleteCredentials(Set<String> selectedRows) throws ServerException;
}
