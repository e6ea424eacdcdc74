package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.eumcloud.configuration.dto.EUMCloudMobileAgentConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.InstrumentationLevel;
import com.fenvetra.ee.controller.api.dto.AgentInstallInfo;
import com.fenvetra.ee.controller.api.dto.AllApplications;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.ApplicationTypeInfo;
import com.fenvetra.ee.controller.api.dto.CallGraphConfiguration;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.dto.EUMEnabledInfo;
import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Provides operations related to maintaining CRUD operations on Application
 * objects.
 */
@Local
public interface IApplicationManager
{

    /**
     * Create a new application.
     *
     * @param application the application to create
     * @return the created application
     * @throws com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException
     *          an application with the same name already exists
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    Application createApplication(Application application) throws ServerException;

    /**
     * Delete selected application and all business transactions and application components attached to this application. Will fail
     * unless the instrumentation level of this application is OFF and the application has at least
     * one instrumented node attached to it.<br />
     * <br />
     * This call will only return when actual deletion finishes or when an exception prevents deletion,
     * at which time deletion is aborted. Callers do not need to poll when using this call.
     *
     * @param applicationId
     * @throws com.fenvetra.ee.controller.api.exceptions.OwnedObjectsDeletionTimeoutException
     *          could not complete because of timeout, but deletion still continues in the background
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    void deleteApplicationBlocking(long applicationId) throws ServerException;

    /**
     * Start background deletion of selected application and all business transactions and application components attached to this application. Will
     * thrown an exception unless the instrumentation level of this application is OFF and the application has at least
     * one instrumented node attached to it.<br />
     * <br />
     * This call will return immediately after triggering actual deletion but callers must poll periodically to determine
     * when deletion actually finishes.
     *
     * @param applicationId existing application id
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    void deleteApplication(long applicationId) throws ServerException;

    /**
     * Update an application.
     *
     * @param application the application to update
     * @return ...
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    Application updateApplication(Application application) throws ServerException;


    /**
     * Sets the application instrumentation level
     *
     * @param applicationId          id of the existing application
     * @param instrumentationLevel    instrumentationLevel to be applied
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    void setApplicationInstrumentationLevel(long applicationId, InstrumentationLevel instrumentationLevel) throws ServerException;

    /**
     * Returns all applications that are visible in the context of the active account.
     *
     * @return list of applications
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    Application[] getAllVisibleApplications() throws ServerException;

    /**
     * Returns all live applications that are visible in context of active account. <br />
     *
     * @return list of applications
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    Application[] getAllVisibleApplicationsForAnalyticsConfiguration() throws ServerException;


    /**
     * Fetch all applications irrespective of hidden instance
     *
     * @return array of Application objects
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    Application[] getAllApplicationsIncludingHidden() throws ServerException;

    /**
     * Returns the names of all applications in the system.
     *
     * @return names of all applications
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    String[] getAllApplicationNames() throws ServerException;

    /**
     * Get an application by id.
     *
     * @param applicationId the application id
     * @return the application with the specified id
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    Application getApplicationById(long applicationId) throws ServerException;

    /**
     * Get multiple applications by id.
     * <p><b>This method can return applications that are not visible by default for the current account</b></p>
     *
     * @param applicationIds the application ids
     * @return the application with the specified id or null if no components found
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    Application[] getApplicationsByIds(long[] applicationIds) throws ServerException;

    /**
     * Get an application by name
     *
     * @param name the application name
     * @return the application with the specified name
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    Application getApplicationByName(String name) throws ServerException;

    /**
     * Get all configuration info needed to setup an application. The information contained:
     * <ul>
     *      <li>application</li>
     *      <li>application components</li>
     *      <li>call graph dispatch policies</li>
     *      <li>business transactions</li>
     *      <li>information points</li>
     * </ul>
     *
     * @param applicationId the application id
     * @return the application configuration
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    ApplicationConfiguration getApplicationConfiguration(long applicationId) throws ServerException;

    /**
     * Checks whether an application has any mobile app agent registered.
     * @param applicationId the application id
     * @return true if the application has at least one mobile app agent registered
     */
    boolean isEumMobileEnabledForApp(long applicationId) throws ServerException;

    /**
     * Returns {@link EUMEnabledInfo} for all applications.
     * <p><b>This method is allowed to return applications that are not visible for the current account</b><br/>
     * <i>In particular any user can invoke this method</i> </p>
     * @return
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    EUMEnabledInfo[] getEumEnabledInfoForAllApplicationsIncludingHidden() throws ServerException;

    /**
     * Returns application type summary and associated info to the current account.
     *
     * @param application
     * @return
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    ApplicationTypeInfo getApplicationTypeInfo(final Application application) throws ServerException;

    /**
     * Returns all applications broken up by application type for context of the current account
     * Hidden applications are not returned in this call.
     *
     * @return applications and associated info
     */
    AllApplications getApplicationsAllTypes() throws ServerException;

    /**
     * Assembles applications broken up by application type, within the passed-in TimeRange.
     * Only includes applications with live Business Transactions or Agent Nodes.
     * Does not include applications which are specified as hidden.
     *
     * @param timeRange
     * @return applications and associated info
     * @throws ServerException
     */
    AllApplications getLiveApplicationsAllTypes(TimeRangeSpecifier timeRange)
        throws ServerException;

    /**
     * Returns all applications of a certain type under the context of the current account.
     *
     * @param applicationType
     * @return all applications of a given application type
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    Application[] getApplicationsByType(ApplicationType applicationType) throws ServerException;

    /**
     * Retrieve all visible applications of a certain type from the backend within the passed-in TimeRange.
     * Live, for the purposes of this call, is defined as possessing either (1) at least one live Business Transaction or
     * (2) at least one live Agent Node.
     * Does not return applications which are specified to be hidden.
     *
     * @param applicationType
     * @param timeRange
     * @return all live applications of a given application type
     * @throws ServerException
     */
    Application[] getLiveApplicationsByType(ApplicationType applicationType, TimeRangeSpecifier timeRange)
        throws ServerException;

    /**
     * Returns all applications of the specified types under context of the current account.
     *
     * @param applicationType  A list of application types separated by comma
     * @return all applications of the given types. Empty array if no applications for the given type are found.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    Application[] getApplicationsByTypes(ApplicationType... applicationType) throws ServerException;

    /**
     * Get the info of agents attempting to connect to the controller.
     *
     * @return list of AgentInstallInfo objects that are mapped with each of the agents that are
     *         trying to connect.
     */
    @Deprecated
    AgentInstallInfo[] getAgentsTryingToConnect();

    /**
     * Gets the list of agents that are currently connected to the controller. The maximum number of connected
     * agents returned is equal to the connected agents limit set on the controller.
     *
     * @return list of AgentInstallInfo objects that are mapped to agents connected to the controller.
     */
    @Deprecated
    AgentInstallInfo[] getConnectedAgentsInfo();

    /**
     * Returns the name-value pairs of connected agents. A connected agent is currently
     * connected with the controller. The returned result includes the <code>AGENT_INSTALL_DIR</code> key.
     *
     * @param includeUnknown flag indicating whether agents in unknown states should be returned as well
     */
    NameValuePair[][] getAgentsInfo(boolean includeUnknown);


    /**
     * Returns the limit set on maximum number of agents connected to controller.
     *
     * @return connected agents limit set on the controller.
     */
    int getConnectedAgentsLimit();

    /**
     * Initiates the protocol to disconnect an agent currently attached to the given controller.
     *
     * @param requestRandomAgent ...
     */
    void releaseConnectedAgent(final boolean requestRandomAgent);

    /**
     * Attempts to switch a connected agent.
     *
     * @param agentInstallInfo    ...
     * @param makeAnInvalidSwitch ...
     * @deprecated use {@link #switchConnectedAgentID(String, boolean)} instead
     */
    @Deprecated
    void switchConnectedAgent(final AgentInstallInfo agentInstallInfo, final boolean makeAnInvalidSwitch);

    /**
     * Attempts to switch a connected agent.
     *
     * @param agentID             the ID of the agent
     * @param makeAnInvalidSwitch if true send commands which will surely cause an agent disconnect, for testing purposes only
     */
    void switchConnectedAgentID(final String agentID, final boolean makeAnInvalidSwitch);

    /**
     * Performs a recycle.
     *
     * @param requestAgentConfig
     * @param requestAgentUpgrade
     * @param requestCLUpgrade
     */
    void recycle(final boolean requestAgentConfig, final boolean requestAgentUpgrade, final boolean requestCLUpgrade);

    /**
     * Update the EUM configuration on the EUM Cloud for a SaaS controller.
     * If eumConfiguration param is null, uses the fields already present in the application's eumCloudPageConfig and eumCloudMobileConfig objects
     *
     * @param applicationId            ...
     * @param eumConfig
     * @return ...
     * @throws ServerException ...
     */
    EUMConfiguration updateEUMConfiguration(long applicationId, EUMConfiguration eumConfig) throws ServerException;

    /**
     * Updates the EUM configuration on the controller for a SaaS controller with the values provided in the eumConfig
     * param. If eumConfig param is null, uses the fields already present in the application's
     * eumCloudPageConfig and eumCloudMobileConfig objects. This updated configuration is not pushed to the EUM Cloud.
     *
     * @param applicationId            ...
     * @param eumConfig
     * @return ...
     * @throws ServerException ...
     */
    EUMConfiguration updateImportingEUMConfiguration(long applicationId, EUMConfiguration eumConfig) throws ServerException;

    /** Property management methods **/

    /**
     * Get properties (name/value pairs).
     * <p><b>This method can return properties for applications that are not visible by default for the current account</b></p>
     *
     * @param applicationId
     * @return the properties for an application
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    NameValuePair[] getProperties(long applicationId)
            throws ServerException;

    /**
     * Set properties (name/value pairs).
     *
     * @param applicationId
     * @param properties
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    void setProperties(long applicationId, NameValuePair[] properties)
            throws ServerException;

    /**
     * Get a property.
     * <p><b>This method can return a property for an application that is not visible by default for the current account</b></p>
     *
     * @param applicationId
     * @return the value of a property
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    String getProperty(long applicationId, String property)
            throws ServerException;

    /**
     * Put a property.
     *
     * @param applicationId
     * @param property
     * @param value
     * @return the previous value of the property
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    String putProperty(long applicationId, String property, String value)
            throws ServerException;

    /**
     * Remove a property.
     *
     * @param applicationId
     * @param property
     * @return the previous value of the property
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    String removeProperty(long applicationId, String property)
            throws ServerException;

    /**
     * Return the value of 'Support async activity under load' for this application.
     */
    boolean isAsyncActivitySupported(long applicationId)
            throws ServerException;

    /**
     * Set the value of 'Support async activity under load' for this application.
     */
    void setAsyncActivitySupported(long applicationId, boolean supported)
            throws ServerException;

    /**
     * An update done after a EUMConfiguration update in the UI might cause an async call to the Beacon API on the controller
     * which in turn makes the Web Page API ReST Call to the EUM Cloud. If that asynchronous service which pushes this configuration
     * to the EUM Cloud is not able to do so, it has to update this EUM Metadata property, to indicate an error during its last
     * attempt to reach to EUM Cloud to push the configuration. This will ensure that whenever the EUMCloudPageConfig is asked from the controller
     * this property will be used to set the hasError flag.
     * For single/multi-tenant, the property value indicating a failure should be the ID of the most recent config change which it tried to update in the EUM cloud.
     *
     * @return the EUMCloudPageConfig to be used by the eum cloud to talk to one of the target EUM Cloud nodes
     *         NULL is returned from the call if
     *         1. The service instance of the controller is not EU_WEB (for example mobile)
     *         2. The request called getEUMCloudPageConfig on applicationId of -1 (this case should never happen because java class is doing it internally)
     *         3. There is no applicationId with the one provided in the argument
     */
    EUMCloudPageConfig getEumCloudPageConfig(long applicationId)
        throws ServerException;

    /**
     * Returns EUMCloudPageConfig, the same type as the web page config above, not
     * EUMCloudMobileAgentConfig. The mobile agent settings come from getEumMobileAgentConfig
     * instead.
     */
    EUMCloudPageConfig getEumCloudMobileConfig(long applicationId)
            throws ServerException;

    /**
     * The IoT config shares the EUMCloudPageConfig type too, so the compiler cannot tell page,
     * mobile and IoT configs apart. Handing a page config to the IoT setter compiles.
     */
    EUMCloudPageConfig getEumCloudIotConfig(long applicationId)
        throws ServerException;

    /**
     * The only EUM config getter here with a type of its own.
     */
    EUMCloudMobileAgentConfig getEumMobileAgentConfig(long applicationId)
            throws ServerException;

    /**
     * The setters mirror the getters above one for one. The page, mobile and IoT setters all take
     * EUMCloudPageConfig, so only the method name decides which setting is written.
     */
    void setEumCloudPageConfig(long applicationId, EUMCloudPageConfig eumPageConfig)
            throws ServerException;

    void setEumCloudMobileConfig(long applicationId, EUMCloudPageConfig eumPageConfig)
            throws ServerException;

    void setEumCloudIotConfig(long applicationId, EUMCloudPageConfig eumPageConfig)
        throws ServerException;

    /**
     * Pairs with getEumMobileAgentConfig and takes the same distinct type.
     */
    void setEumMobileAgentConfig(long applicationId, EUMCloudMobileAgentConfig eumMobileAgentConfig)
            throws ServerException;

    /**
     * These take no application id and declare no checked exception, so their values are not tied
     * to any one application. HTTP and HTTPS come as separate getters, in line with
     * getEUMInjectedJS, which takes both URL variants plus useHttps.
     */
    String getEUMDefaultBeaconHostName();

    String getEUMDefaultBeaconHostNameHttps();

    /**
     * The JS agent CDN hosts come in the same HTTP/HTTPS pair as the beacon hosts above, so each
     * scheme needs its own value.
     */
    String getEUMDefaultJsAgentCdnHostHttp();

    String getEUMDefaultJsAgentCdnHostHttps();

    /**
     * The download link getters have no HTTP/HTTPS split, unlike the host getters above.
     */
    String getEUMAdrumExtensionDownloadLinkUrl();

    String getEUMAdrumXDDownloadLinkUrl();

    /**
     * Get the html that the end user needs to inject in web app head so that the end user experience monitoring data is
     * reported to the controller.
     *
     * @param eumAppKey the Application key for the app
     * @return the html that the end user needs to inject in web app head
     * @throws ServerException
     */
    String getEUMInjectedHTML(String eumAppKey) throws ServerException;

    /**
     * Get the html that end user needs to inject in web app head so that the end user experience monitoring data is
     * reported to the controller.
     *
     * @param appKey          ...
     * @param beaconUrlHttp   ...
     * @param beaconUrlHttps  ...
     * @param jsAgentUrlHttp  ...
     * @param jsAgentUrlHttps ...
     * @param accountName     ...
     * @param appName         ...
     * @param useHttps        ...
     * @return ...
     * @throws ServerException
     */
    String getEUMInjectedJS(String appKey, String beaconUrlHttp, String beaconUrlHttps, String jsAgentUrlHttp, String jsAgentUrlHttps, String accountName, String appName, boolean useHttps, String adID) throws ServerException;

    /**
     * Returns if eum is enabled for the specific application
     * @param applicationId
     * @return
     * @throws ServerException
     */
    boolean isEUM10DataPresent(long applicationId) throws ServerException;

    /**
     * Takes no application id, unlike isEumMobileEnabledForApp, which answers for a single
     * application.
     */
    boolean isMobileEumEnabled()
            throws ServerException;

    /**
     * Takes the path of an uploaded config file as a String, not the config content, together with
     * the target application name. Nothing in the signature checks that the path exists.
     */
    long importUploadedApplication(final String applicationName, final String applicationConfigFilePath)
        throws ServerException;


    /**
     * @return the Application object corresponding to the DB Monitoring App if it exists, null otherwise.
     */
    Application getDBMonitoringApplication();

    /**
     * Lock flag for BT discovery; isApplicationBTDiscoveryLocked reads it back.
     */
    void setApplicationBTDiscoveryLocked(long applicationID, boolean locked) throws ServerException;

    boolean isApplicationBTDiscoveryLocked(long applicationId) throws ServerException;

    /**
     * The cleanup timeframe is in minutes while the retention period below is in hours. Two hours
     * is 120 here but 2 for setBtRetentionPeriodInHours.
     */
    int getBtCleanupTimeframeInMinutes(long applicationID) throws ServerException;

    void setBtCleanupTimeframeInMinutes(long applicationID, int timeframeInMinutes) throws ServerException;

    /**
     * Cleanup call count threshold, paired with the setter that follows.
     */
    int getBtCleanupCallCountThreshold(long applicationID) throws ServerException;

    void setBtCleanupCallCountThreshold(long applicationId, int callCount) throws ServerException;

    /**
     * The retention period is in hours, and getBtRetentionPeriodInHours reads it back.
     */
    void setBtRetentionPeriodInHours(long applicationId, int retentionPeriod) throws ServerException;

    /**
     * This interface has no matching getter for the error configuration.
     */
    void setErrorConfiguration(long applicationId, ErrorConfiguration configuration) throws ServerException;

    /**
     * Takes an AgentType along with the configuration, so the caller states which agent type the
     * call graph settings are for.
     */
    void setCallGraphConfiguration(long applicationId, CallGraphConfiguration callGraphConfiguration, AgentType agentType) throws ServerException;

    int getBtRetentionPeriodInHours(long applicationId) throws ServerException;

    /**
     * A disabledState of true disables all agents of the application, and areAllAgentsDisabled
     * reads the flag back.
     */
    void setAllAgentsDisabled(long applicationId, boolean disabledState) throws ServerException;
    boolean areAllAgentsDisabled(long applicationId) throws ServerException;

    /**
     * Returns boxed Long[], unlike the long[] used for id arrays elsewhere, so callers unbox each
     * element.
     */
    Long[] getApplicationsWithTiers() throws ServerException;

    /**
     * Enables the "Multi Data Store" Transaction Config feature for the given applicationId
     *
     * @param applicationId id of the application in question
     * @throws ServerException
     */
    void enableMdsTransactionConfigForApp(final long applicationId)
            throws ServerException;

    /**
     * Reads the state set by enableMdsTransactionConfigForApp and
     * disableMdsTransactionConfigForApp. The backend config keeps a separate flag below.
     */
    boolean isMdsTransactionConfigEnabledForApp(long applicationID) throws ServerException;

    /**
     *
     * Disables the "Multi Data Store" Transaction Config feature entirely for the given applicationId
     *
     * @param applicationId
     * @throws ServerException
     */
    void disableMdsTransactionConfigForApp(final long applicationId)
            throws ServerException;

    /**
     * Enables the "Multi Data Store" Backend Config feature for the given applicationId
     *
     * @param applicationId - The ID of the Application in question
     * @throws ServerException
     */

    void enableMdsBackendConfigForApp(final long applicationId)
            throws ServerException;
    /**
     * This method removes the tag on the given application that is used
     * to identify that the application supports Unified BTs and
     * therefore is considered "participating" in this feature
     *
     * @param applicationId - The ID of the Application in question
     * @throws ServerException
     */
    void disableMdsBackendConfigForApp(final long applicationId)
            throws ServerException;

    /**
     * Declares no ServerException, unlike isMdsTransactionConfigEnabledForApp, although both read
     * a per-application MDS flag.
     */
    boolean isMdsBackendConfigEnabledForApp(final long applicationId);

    /**
     * Same as {@link #createApplication(Application)} - the
     * {@code allowDuplicateNames} argument doesn't apply (default behavior for API is no duplicates)
     */
    @AS3CodeGen(exclude = true)
    Application createApplicationDupsOk(Application application) throws ServerException;

    /**
     * Retrieves all the applications that haven't heartbeated recently for current controller account
     * The maximum age of components returned is specified by
     * {@link com.fenvetra.ee.controller.api.constants.PropertyConstants#NODE_STALE_COMPONENT_THRESHOLD}
     * @return
     * @throws ServerException
     */
    Application[] getStaleApplicationsForAccount()
        throws ServerException;

    /**
     *
     * Checks if the application belongs to the context of current user
     * @param application
     * @return
     */
    boolean isApplicationVisible(Application application);

    /**
     * Produce two numbers plotting Live node count and total node count, for the given application
     * and across the given time range.
     *
     * @param applicationID
     * @param timeRange
     * @return The number is an array; first index hold Live node count, second index holds total node count.
     */
    int[] getLiveTierNodeCount(long applicationID,
                               TimeRangeSpecifier timeRange);
}
