package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeSnapshot;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageNamingConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudRequestMatchRule;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudStringMatch;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudThreshold;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudThresholdConfig;
import com.appdynamics.eumcloud.util.EUMCloudBrowserEventConstants;
import com.appdynamics.eumcloud.util.EUMCloudEventConstants;
import com.appdynamics.eumcloud.util.EUMCloudMobileEventConstants;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.FilterProperty;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.NameValuePairType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCustomPerformanceDataAndPercentileInfo;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileSnapshotData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPageCompositionData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IMobileApplicationManager;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.SerializationUtils;

/**
 * <p>This class provides the implementation of the EUM APIs</p>
 *
 */
public class EUMManager extends ControllerManager {
	private final IEUMManager eumManager;
	private final IMobileApplicationManager mobileApplicationManager;
	private final IApplicationManager appManager;
	/**
	 * This initializer runs after the superclass constructor returns but before the constructor
	 * body, so it fetches the diagnostic data manager for the same client that the other managers
	 * use.
	 */
	private final IApplicationDiagnosticDataManager applicationDiagnosticDataManager = getApplicationDiagnosticDataManager();
	private final ApplicationManager applicationManager;

    public EUMManager() {
		// Uses the shared default client, so every instance created this way talks to the same
		// controller.
		this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
	}

	public EUMManager(ControllerClient controllerClient) {
		super(controllerClient);
		this.appManager = getAppManager();
		this.eumManager = getEUMManager();
		this.mobileApplicationManager = getMobileApplicationManager();
		// Every name-to-id lookup in this class goes through this helper, which is built on the
		// same client. Each public method that takes an application name makes its own lookup call
		// before the actual request.
		this.applicationManager = new ApplicationManager(controllerClient);
	}

	// Get/Setter calls for EUM Config Page
	public void resetEUMAnalyticsServiceHostName(String eumAnalyticsServiceHostName) throws ServerException {
		this.eumManager.resetEUMUIAnalyticsConfigure(eumAnalyticsServiceHostName);
	}

	public String getEUMAnalyticsServiceHostName() {
		return this.eumManager.getEUMAnalyticsServiceHostName();
	}

	public String getEUMCloudHostName() throws ServerException {
		return this.eumManager.getEUMCloudHostName();
	}

	public void setEUMCloudHostName(String hostName) throws ServerException {
		this.eumManager.setEUMCloudHostName(hostName);
	}

    /**
     * Get the Mobile Application Data
     * @param controllerAppName - Controller Application Name to pull the data from
     * @param platform - A string containing the platform to filter by
     * @param duration - Duration in minutes that we are looking for data
     * @return - Return an EUMPerformanceData object 
     * @throws ServerException
     */
	public EUMPerformanceData[] getMobileAppsData(String controllerAppName, String platform,
			int duration) throws ServerException {
		int minutes = duration;
		long appId = applicationManager.getApplicationId(controllerAppName);
		// The duration is in minutes, and the query covers the period ending now.
		return this.eumManager.getMobileAppsData(appId, 0L, platform, this.getTimeRangeSpecifier(minutes)).getPerformanceData();
	}

	/**
	 * Get the Mobile Devices data from the controller
	 * @param controllerAppName - Controller Application Name to pull the data from
     * @param platform - A string containing the platform to filter by
     * @param duration - Duration in minutes that we are looking for data
     * @return - Return an EUMPerformanceData object 
	 * @throws ServerException
	 */
	public EUMPerformanceData[] getMobileDevicesData(String controllerAppName, String platform, int duration)
			throws ServerException {
		int minutes = duration;
        long appId = applicationManager.getApplicationId(controllerAppName);
		return this.eumManager.getMobileDevicesData(appId, 0L, platform, this.getTimeRangeSpecifier(minutes))
				.getPerformanceData();
	}

	/**
	 * Get the Mobile Carrier data from the controller
	 * @param controllerAppName - Controller Application Name to pull the data from
     * @param platform - A string containing the platform to filter by
     * @param duration - Duration in minutes that we are looking for data
     * @return - Return an EUMPerformanceData object 
	 * @throws ServerException
	 */
	public EUMPerformanceData[] getMobileCarriersData(String controllerAppName, String platform, int duration)
			throws ServerException {
		int minutes = duration;
        long appId = applicationManager.getApplicationId(controllerAppName);
		return this.eumManager.getMobileCarriersData(appId, 0L, platform, this.getTimeRangeSpecifier(minutes))
				.getPerformanceData();
	}

	/**
	 * Get the connection type data for a mobile application
	 * @param controllerAppName - Controller Application Name to pull the data from
     * @param platform - A string containing the platform to filter by
     * @param duration - Duration in minutes that we are looking for data
     * @return - Return an EUMPerformanceData object 
	 * @throws ServerException
	 */
	public EUMPerformanceData[] getMobileConnectionTypesData(String controllerAppName, String platform,
			int duration) throws ServerException {
		int minutes = duration;
        long appId = applicationManager.getApplicationId(controllerAppName);
		return this.eumManager.getMobileConnectionTypesData(appId, 0L, platform, this.getTimeRangeSpecifier(minutes))
				.getPerformanceData();
	}

	public EUMPerformanceData[] getMobileOSVersionsData(String controllerAppName, String platform,
			int duration) throws ServerException {
		int minutes = duration;
        long appId = applicationManager.getApplicationId(controllerAppName);
		return this.eumManager.getMobileOSVersionsData(appId, 0L, platform, this.getTimeRangeSpecifier(minutes))
				.getPerformanceData();
	}
	
	public EUMMobileSnapshotData[] getMobileSnapshot(String controllerAppName, int duration) throws ServerException
	{
		// Mobile snapshots are requested with the mobile filter property map.
		return getFilteredEUMMobileSnapshots(controllerAppName, duration, getFilterPropertiesForMap(getFilterPropertiesMap()));
	}

	public MobileApplication[] getAllMobileApplicationsForApplication(String applicationName) throws ServerException {
        long appId = applicationManager.getApplicationId(applicationName);
		return this.mobileApplicationManager.getAllMobileApplications(appId);
	}

    /**
     * Returns the custom data of the named mobile application over the last 15 minutes.
     * @return EUMMobileCustomPerformanceDataAndPercentileInfo
     */
	public EUMMobileCustomPerformanceDataAndPercentileInfo getMobileCustomDataForMobileApp(String applicationName, String mobileAppName) throws ServerException {
        long applicationId = applicationManager.getApplicationId(applicationName);
        // The mobile application is looked up by name within the resolved controller application,
        // and its id is used in the request.
        MobileApplication mobileApplication = mobileApplicationManager.getMobileApplicationByName(applicationId, mobileAppName);
        // The window is fixed at 15 minutes and does not depend on any argument.
        return this.eumManager.getCustomDataForMobileApp(applicationId, mobileApplication.getId(), this.getTimeRangeSpecifier(15));
	}

	/**
	 * Requests the custom data of mobile application 1 over the last 15 minutes; the result is discarded.
	 * @param controllerAppName
	 * @param duration
	 * @return always null
	 * @throws ServerException
	 */
	public EUMMobileCustomPerformanceDataAndPercentileInfo getMobileCustomData(String controllerAppName, int duration) throws ServerException {
        long applicationId = applicationManager.getApplicationId(controllerAppName);
        this.eumManager.getCustomDataForMobileApp(applicationId, 1L, this.getTimeRangeSpecifier(15));
        return null;
	}

	// EUM JavaScript agent Injector
	public EUMConfiguration getEumConfiguration(String applicationName) throws ServerException {
        ApplicationConfiguration applicationConfiguration = this.applicationManager.getApplicationConfiguration(applicationName);
        return applicationConfiguration.getEumConfiguration();
	}

	public String getEumApplicationKey(String applicationName) throws ServerException {
		return getEumConfiguration(applicationName).getEumCloudApplicationKey();
	}

	/**
	 * Validate if the EUM Cloud Application Key is valid
	 * @param accountName  - Name of the account to check
	 * @param key - License Key to check
	 * @return True, if a valid application key. 
	 * @throws ServerException
	 */
	public boolean validateEUMCloudLicenseKey(String accountName, String key) throws ServerException {
		return this.eumManager.validateEUMLicenseKey(accountName, key);
	}


    /**
     * Toggles automatic injection on or off for an application.
     * @param applicationName
     * @param enable - True to enable
     * @return whether EUM is enabled for the application. boolean.
     * @throws ServerException
     */
	public boolean toggleAutomaticInjection(String applicationName, boolean enable) throws ServerException {
        long appId = applicationManager.getApplicationId(applicationName);
        // The application is resolved twice, once for the id and once for the configuration, and
        // both lookups are by name.
        ApplicationConfiguration applicationConfiguration = this.applicationManager.getApplicationConfiguration(applicationName);
		EUMConfiguration eumConfiguration = applicationConfiguration.getEumConfiguration();
        eumConfiguration.setAutomatic(enable);
        this.appManager.updateEUMConfiguration(appId, eumConfiguration);
        // This reads the configuration object fetched before the update; it does not fetch it
        // again from the controller.
        return applicationConfiguration.getEumConfiguration().isEnabled();
	}

    /**
     * Toggles mobile EUM on or off for an application.
     * @param applicationName
     * @param enable - True to enable
     * @return the new value. boolean.
     * @throws ServerException
     */
	public boolean toggleMobileEUMEnabled(String applicationName, boolean enable) throws ServerException {
        long appId = applicationManager.getApplicationId(applicationName);
        ApplicationConfiguration applicationConfiguration = this.applicationManager.getApplicationConfiguration(applicationName);
		EUMConfiguration eumConfiguration = applicationConfiguration.getEumConfiguration();
        eumConfiguration.setMobileEnabled(enable);
        this.appManager.updateEUMConfiguration(appId, eumConfiguration);
        // The returned value comes from the locally held configuration, not from a fresh read
        // after the update.
        return applicationConfiguration.getEumConfiguration().isMobileEnabled();
	}

	/**
	 * Get the Javascript injected script out of the controller.
	 * @param appKey - Application Key
	 * @param beaconUrlNoProtocol  - Beacon URL
	 * @param adrumExtUrlNoProtocol - ADRUM Extended Url
	 * @param geoResolverUrlNoProtocol - Geo resolver string
	 * @return A string containing the javascript to be injected. 
	 * @throws ServerException
	 */
	public String getEUMInjectedJS(String appKey, String beaconUrlNoProtocol, String adrumExtUrlNoProtocol,String geoResolverUrlNoProtocol) throws ServerException {
		// Only the key and the three URLs without protocol come from the caller. The other string
		// arguments are always empty and the flag is always false.
		return this.appManager.getEUMInjectedJS(appKey, beaconUrlNoProtocol,"", adrumExtUrlNoProtocol,"", geoResolverUrlNoProtocol,"", false, "");
	}
	
	//******************** EUM SNapshots filtering *********************//
	
	/**
	 * Get EUM Snapshots of the application
	 * @param applicationName - Target Application Name
	 * @param durationInMinutes - Duration of the snapshot
	 * @return An array of EUM snapshot data. 
	 * @throws ServerException
	 */
	public EUMSnapshotData[] getEumSnapshots(String applicationName, int durationInMinutes) throws ServerException {
		return getFilteredEumSnapshots(applicationName, durationInMinutes, getAllFilterProperties());
	}
	
	/**
	 * Helper method to get the list of filter properties which need to be applied on the results
	 * @return
	 */
	private FilterProperty[] getAllFilterProperties(){
		String[] propertyName = getAllEUMPropertiesNames();
		FilterProperty[] filterProperties = new FilterProperty[propertyName.length];
		// The index keeps each filter at the same position as its name, so the output order
		// matches the name list.
		for(int counter = 0; counter<propertyName.length; counter ++){
			// The check is case-sensitive and looks only at the prefix. Only names that begin with
			// lowercase "metric" are typed LONG, and every other name, including the quoted
			// literals, is typed STRING.
			if(propertyName[counter].startsWith("metric")) {
				filterProperties[counter] = FilterProperty.createNone(propertyName[counter], NameValuePairType.LONG);
			} else {
				filterProperties[counter] = FilterProperty.createNone(propertyName[counter], NameValuePairType.STRING);
			}
		}
		return filterProperties;
	}
	
	private FilterProperty[] getFilterPropertiesForMap(Map<String, NameValuePairType> propertiesMap){
		// The array is sized to the map, and the loop fills every slot in the map's iteration
		// order. For a HashMap that order is unspecified, so callers must not rely on positions.
		// An empty map gives an empty array.
		FilterProperty[] filterProperties = new FilterProperty[propertiesMap.size()];
		Set<Map.Entry<String,NameValuePairType>> entries = propertiesMap.entrySet();
		int counter =0;
		for(Map.Entry<String, NameValuePairType> entry: entries){
			// Any type other than LONG is treated as STRING. A null value in the map throws a
			// NullPointerException here.
			if(entry.getValue().equals(NameValuePairType.LONG)){
				filterProperties[counter] = FilterProperty.createNone(entry.getKey(), NameValuePairType.LONG);
			} else{
				filterProperties[counter] = FilterProperty.createNone(entry.getKey(), NameValuePairType.STRING);
			}
			counter++;
		}
		return filterProperties;
	}
	
	private String[] getAllEUMPropertiesNames(){
		// Several names appear twice (css, img, other, script, svg), and nothing removes
		// duplicates. Each occurrence becomes its own filter entry, so the filter array is longer
		// than the number of distinct names.
		String[] properties = new String[]{ EUMCloudBrowserEventConstants.PAGE_NAME ,
				EUMCloudBrowserEventConstants.PARENT_PAGE_NAME ,
				EUMCloudEventConstants.APP_KEY ,
				EUMCloudBrowserEventConstants.AJAX_ERROR_CODE ,
				EUMCloudBrowserEventConstants.BASE_PAGE_GUID ,
				EUMCloudBrowserEventConstants.BROWSER ,
				EUMCloudBrowserEventConstants.BROWSER_VERSION ,
				EUMCloudBrowserEventConstants.BT_DATA ,
				EUMCloudBrowserEventConstants.CLIENT_REQUEST_GUID ,
				EUMCloudBrowserEventConstants.DEVICE ,
				EUMCloudBrowserEventConstants.DEVICE_OS ,
				EUMCloudBrowserEventConstants.DOCUMENT_READY_TIME ,
				EUMCloudBrowserEventConstants.END_USER_TIME ,
				EUMCloudBrowserEventConstants.ERROR_TYPE ,
				EUMCloudBrowserEventConstants.ERROR_TYPE_AJAX ,
				EUMCloudBrowserEventConstants.ERROR_TYPE_SCRIPT ,
				"event.period",
				"event.summary",
				EUMCloudBrowserEventConstants.FIRST_BYTE_TIME ,
				EUMCloudBrowserEventConstants.FRONT_END_TIME ,
				EUMCloudEventConstants.GEO_CITY ,
				EUMCloudEventConstants.GEO_COUNTRY ,
				EUMCloudEventConstants.GEO_REGION ,
				"ip" ,
				EUMCloudEventConstants.SERVER_SNAPSHOT_CG ,
				EUMCloudEventConstants.METRICS ,
				EUMCloudBrowserEventConstants.OTHER_CLIENT_REQUEST_GUIDS ,
				EUMCloudBrowserEventConstants.PAGE_ERROR ,
				EUMCloudBrowserEventConstants.PAGE_REFERRER ,
				EUMCloudBrowserEventConstants.PAGE_RENDER_TIME ,
				EUMCloudBrowserEventConstants.PAGE_TITLE ,
				EUMCloudBrowserEventConstants.PAGE_TYPE ,
				EUMCloudBrowserEventConstants.PAGE_URL ,
				EUMCloudBrowserEventConstants.PAGE_UX ,
				EUMCloudEventConstants.PAGE_UX_NORMAL ,
				EUMCloudEventConstants.PAGE_UX_SLOW ,
				EUMCloudEventConstants.PAGE_UX_STALL , 
				EUMCloudEventConstants.PAGE_UX_VERY_SLOW , 
				EUMCloudBrowserEventConstants.PARENT_GUID , 
				EUMCloudBrowserEventConstants.PARENT_PAGE_TYPE , 
				EUMCloudBrowserEventConstants.PARENT_PAGE_URL , 
				EUMCloudEventConstants.SERVER_SNAPSHOT_ERROR , 
				EUMCloudBrowserEventConstants.SERVER_SNAPSHOT_IDS,
				EUMCloudMobileEventConstants.MOBILE_APP_NAME,
				"platform",
				EUMCloudMobileEventConstants.MOBILE_APP_ID,
				EUMCloudMobileEventConstants.NETWORK_REQUEST_ID,
				"Network Request Name",
				"Network Request URL",
				EUMCloudMobileEventConstants.NETWORK_REQUEST_EXPERIENCE,
				"MOBILE_SNAPSHOT_ANDROID",
				"MOBILE_SNAPSHOT_IOS",
				EUMCloudBrowserEventConstants.RESOURCE_TIMING,
				"css",
				"font",
				"html",
				"img",
				"other",
				"script",
				"svg",
				"ajax",
				"css",
				"frame",
				"img",
				"link",
				"object",
				"other",
				"script",
				"svg"
				};
		return properties;
	}
	
	private Map<String, NameValuePairType> getFilterPropertiesMap(){
		// Keys added with put are unique, so a key that appears twice would keep only its last
		// type. The keys here match the mobile filter names listed on
		// getFilteredEUMMobileSnapshots, and the two should be kept in step.
		HashMap<String, NameValuePairType> nameValuePairTypeStringMap = new HashMap<String, NameValuePairType>();
		nameValuePairTypeStringMap.put(EUMCloudMobileEventConstants.MOBILE_APP_ID, NameValuePairType.LONG);
		nameValuePairTypeStringMap.put("appCrashTimestamp", NameValuePairType.LONG);
		nameValuePairTypeStringMap.put("crashedLineNumber", NameValuePairType.LONG);
		nameValuePairTypeStringMap.put("symbolicated", NameValuePairType.LONG);
		nameValuePairTypeStringMap.put("deobfuscated", NameValuePairType.LONG);
		nameValuePairTypeStringMap.put("platform", NameValuePairType.STRING);
		nameValuePairTypeStringMap.put(EUMCloudMobileEventConstants.MOBILE_APP_NAME, NameValuePairType.STRING);
		nameValuePairTypeStringMap.put(EUMCloudMobileEventConstants.MOBILE_APP_VERSION, NameValuePairType.STRING);
		nameValuePairTypeStringMap.put(EUMCloudEventConstants.GEO_COUNTRY, NameValuePairType.STRING);
		nameValuePairTypeStringMap.put(EUMCloudMobileEventConstants.DEVICE_NAME, NameValuePairType.STRING);
		nameValuePairTypeStringMap.put(EUMCloudMobileEventConstants.OS_VERSION, NameValuePairType.STRING);
		nameValuePairTypeStringMap.put(EUMCloudMobileEventConstants.CARRIER, NameValuePairType.STRING);
		nameValuePairTypeStringMap.put(EUMCloudMobileEventConstants.CONNECTION_TYPE, NameValuePairType.STRING);
		nameValuePairTypeStringMap.put("crashId", NameValuePairType.STRING);
		nameValuePairTypeStringMap.put("crashedFile", NameValuePairType.STRING);
		nameValuePairTypeStringMap.put("crashedFunction", NameValuePairType.STRING);
		nameValuePairTypeStringMap.put("exceptionName", NameValuePairType.STRING);
		nameValuePairTypeStringMap.put("crashedThreadStackFrames", NameValuePairType.STRING);
		return nameValuePairTypeStringMap;
	}
	
	/**
	 * Allows caller to filter the EUM browser snapshots of the application based on the given filter properties.
	 * @param applicationName - Target Application Name
	 * @param durationInMinutes - Duration of the snapshot
	 * @param filters An array of filter properties applied on EUM snapshot
	 * @return An array of EUM snapshot data. 
	 * @throws ServerException
	 */
	public EUMSnapshotData[] getFilteredEumSnapshots(String applicationName, int durationInMinutes, FilterProperty[] filters) throws ServerException {
		long appID = applicationManager.getApplicationId(applicationName);
		EventQueryScope queryScope = new EventQueryScope();
		// The query is limited to the single application resolved above.
		queryScope.setAffectedEntities(new EntityDefinition[]{new EntityDefinition(EntityType.APPLICATION, appID)});
		// Only browser events are queried here. The mobile variant asks for the Android and iOS
		// snapshot event types instead.
		EventType[] eventTypes = {EventType.EUM_CLOUD_BROWSER_EVENT};
		queryScope.setEventTypes(eventTypes);
		// No row cap is applied on this side. Every matching event in the window is requested in
		// one call, so long durations can return large arrays.
		queryScope.setMaxRows(Integer.MAX_VALUE);
		queryScope.setTimeRange(getTimeRangeSpecifier(durationInMinutes));
		// The filters are passed through as given. getEumSnapshots supplies a filter for every
		// property name from getAllFilterProperties.
		queryScope.setFilterProperties(filters);
		return this.eumManager.getSnapshots(queryScope);
	}

	
	/**
	 * Get the Resource Snapshot.
	 * @param applicationName - Application to call the API
	 * @param snapshotGUID - Snapshot GUID
	 * @return EUM Cloud Event RES Time Snapshot
	 * @throws Exception
	 */
	public EUMCloudEventResTimeSnapshot getResourceTimingSnapshot(String applicationName, String snapshotGUID) throws Exception {
		return this.eumManager.getResourceSnapshot(applicationManager.getApplicationId(applicationName), snapshotGUID);
	}
	
	/**
	 * Allows caller to filter the Android and iOS mobile snapshots of the application based on the given filter properties.
	 * Possible filter properties are: mobileAppId, appCrashTimestamp, crashedLineNumber, symbolicated, deobfuscated, platform, mobileAppName,
	 *  mobileAppVersion, geoCountry, deviceName,  osVersion, carrier, connectionType, crashId, crashedFile, crashedFunction, exceptionName and 
	 *  crashedThreadStackFrames.
	 * @param applicationName - Target Application Name
	 * @param durationInMinutes - Duration of the snapshot
	 * @param filterProperties - All filter properties in form of array
	 * @return An array of Mobile snapshot data. 
	 * @throws ServerException
	 */
	public EUMMobileSnapshotData[] getFilteredEUMMobileSnapshots(String applicationName, int durationInMinutes, FilterProperty[] filterProperties) throws ServerException {
		long appID = applicationManager.getApplicationId(applicationName);
		EventQueryScope queryScope = new EventQueryScope();
		queryScope.setAffectedEntities(new EntityDefinition[]{new EntityDefinition(EntityType.APPLICATION, appID)});
		// Both platforms are queried in one request, so the result mixes Android and iOS
		// snapshots.
		EventType[] eventTypes = {EventType.MOBILE_SNAPSHOT_ANDROID_EVENT,EventType.MOBILE_SNAPSHOT_IOS_EVENT};
		queryScope.setEventTypes(eventTypes);
		queryScope.setMaxRows(Integer.MAX_VALUE);
		queryScope.setTimeRange(getTimeRangeSpecifier(durationInMinutes));
		queryScope.setFilterProperties(filterProperties);
		return this.eumManager.getMobileSnapshots(queryScope);
	}

    public ApplicationDiagnosticData[] getDiscoveredPages(String appName) throws ServerException {
        ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
        long appID = applicationManager.getApplicationId(appName);
        filter.setApplicationId(appID);
        // Only these three diagnostic data types are returned, and they are passed as enum names
        // rather than enum values.
        String types[] = {
                ApplicationDiagnosticDataType.BASE_PAGE.name(),
                ApplicationDiagnosticDataType.AJAX_REQUEST.name(),
                ApplicationDiagnosticDataType.IFRAME.name()
        };
        filter.setTypes(types);
        return this.applicationDiagnosticDataManager.getApplicationDiagnosticDatas(filter);
    }

	/**
	 * Get the page data information.
	 * @param pageID - ID of the page returned from the controller, or via call to getDiscoveredPages()
	 * @return ApplicationDiagnosticData object
	 * @throws ServerException
	 */
    public ApplicationDiagnosticData getPageByID(long pageID) throws ServerException{
    	return this.applicationDiagnosticDataManager.getApplicationDiagnosticDataById(pageID);
    }
    
	/**
	 * Get the EUM Cloud Page Limit.
	 * @return Page Limit
	 */
    public int getEUMCloudPageLimit() {
    	return this.eumManager.getEUMCloudPageLimit();
    }
    
    /**
     * Set the EUM Cloud Page Limit.
     * @param pageLimit
     */
    public void setEUMCloudPageLimit(int pageLimit) {
    	this.eumManager.setEUMCloudPageLimit(pageLimit);
    }
    
    /**
     * Get the EUM Cloud AJAX Limit for EUM.
     * @return AJAX Limit
     */
    public int getEUMCloudAjaxLimit() {
    	return this.eumManager.getEUMCloudAjaxLimit();
    }
    
    /**
     * Set the EUM Cloud AJAX Limit.
     * @param ajaxLimit
     */
    public void setEUMCloudAjaxLimit(int ajaxLimit) {
    	this.eumManager.setEUMCloudAjaxLimit(ajaxLimit);
    }
    
    /**
     * Rename the page.
     * @param pageID - ID of the page to set the name
     * @param name - Name of page to set
     * @throws ServerException
     */
    public void renamePage(long pageID, String name) throws ServerException{
    	this.applicationDiagnosticDataManager.setApplicationDiagnosticDataName(pageID, name);
    }
    
    /**
     * Exclude the page from getting recorded
     * @param pageID - Page ID to exclude
     * @throws ServerException
     */
    public void excludePage(long pageID) throws ServerException{
    	// The manager works on batches of ids, so the single id is wrapped in a one-element array.
    	long[] ids = new long[]{pageID};
    	this.applicationDiagnosticDataManager.excludeApplicationDiagnosticDatas(ids);
    }
    
    /**
     * Unexclude the page
     * @param pageID - pageID to unexclude
     * @throws ServerException
     */
    public void unExcludePage(long pageID) throws ServerException{
    	// The single id is wrapped in a one-element array because the manager takes batches.
    	long[] ids = {pageID};
    	this.applicationDiagnosticDataManager.unExcludeApplicationDiagnosticDatas(ids);
    }
    
    /**
     * Deletes the page
     * @param pageID - pageID to delete
     * @throws ServerException
     */
    public void deletePage(long pageID) throws ServerException{
    	// The single id is wrapped in a one-element array for the batch delete call.
    	long[] ids = new long[]{pageID};
    	this.applicationDiagnosticDataManager.deleteApplicationDiagnosticDatas(ids);
    }
    
    /**
     * Get the EUM Cloud Page Configuration.
     * @param applicationName
     * @return EUM Cloud Page Configuration for said application
     * @throws ServerException
     */
    public EUMCloudPageConfig getEUMCloudPageConfiguration(String applicationName) throws ServerException{
    	long appID = applicationManager.getApplicationId(applicationName);
    	return this.appManager.getEumCloudPageConfig(appID);
    }

    /**
     * Set the EUM Cloud Page Configuration
     * @param applicationName
     * @param config
     * @throws ServerException
     */
    public void setEUMCloudPageConfiguration(String applicationName, EUMCloudPageConfig config) throws ServerException{
    	long appID = applicationManager.getApplicationId(applicationName);
    	this.appManager.setEumCloudPageConfig(appID, config);
    }
    
    /**
     * Set the EUM threshold configuration on top of the default page configuration
     * @param applicationName
     * @param slowValue
     * @param verySlowValue
     * @param stallValue
     * @throws ServerException
     */
    public void setEUMThresholdConfiguration(String applicationName, Integer slowValue, Integer verySlowValue, Integer stallValue) throws ServerException {
        // A null argument leaves that threshold at its default. Only non-null values are unboxed,
        // so a null never reaches intValue().
        EUMCloudThresholdConfig thresholdConfig = EUMCloudThresholdConfig.getDefaultThresholdConfig();
    	if(slowValue != null) {
    		EUMCloudThreshold slowThreshold = new EUMCloudThreshold();
    		slowThreshold.setType("STATIC_MS");
    		slowThreshold.setValue(slowValue.intValue());
    		thresholdConfig.setSlowThreshold(slowThreshold);
    	}
    	if(verySlowValue != null) {
    		EUMCloudThreshold verySlowThreshold = new EUMCloudThreshold();
    		verySlowThreshold.setType("STATIC_MS");
    		verySlowThreshold.setValue(verySlowValue.intValue());
    		thresholdConfig.setVerySlowThreshold(verySlowThreshold);
    	}
    	if(stallValue != null) {
    		EUMCloudThreshold stallThreshold = new EUMCloudThreshold();
    		stallThreshold.setType("STATIC_MS");
    		stallThreshold.setValue(stallValue.intValue());
    		thresholdConfig.setStallThreshold(stallThreshold);
    	}
    	// The page configuration sent here is built from defaults, not read from the controller.
    	// Only the threshold part reflects the arguments, and every other page setting in the
    	// request takes its default value.
    	EUMCloudPageConfig pageConfig = EUMCloudPageConfig.getDefaultEUMPageConfig();
    	pageConfig.setThresholdConfig(thresholdConfig);
    	setEUMCloudPageConfiguration(applicationName, pageConfig);
    }
    
    /**
     * Configure default naming
     * @param appName
     * @param queryString
     * @throws ServerException
     * @throws InterruptedException
     */
	public void configureDefaultNaming(String appName, String[] queryString) throws ServerException,
			InterruptedException {
		// This is a read-modify-write across two separate controller calls. Settings other than
		// the ones changed below keep their stored values, but a change made by someone else
		// between the read and the write is overwritten.
		EUMCloudPageConfig pageConfig = getEUMCloudPageConfiguration(appName);
		EUMCloudPageNamingConfig pageNamingConfig = pageConfig
				.getDefaultPageNamingConfig();
		// Protocol and full domain are shown in default names, and the given query string match
		// replaces the stored one.
		pageNamingConfig.setShowProtocol(true);
		pageNamingConfig.setShowDomainName(true);
		pageNamingConfig.setDomainNameType("SHOW_FULL_DOMAIN");
		pageNamingConfig.setQueryStringMatch(queryString);
		pageConfig.setDefaultPageNamingEnabled(true);
		pageConfig.setDefaultPageNamingConfig(pageNamingConfig);
		setEUMCloudPageConfiguration(appName, pageConfig);
	}

    /**
     * Configure custom naming for EUM
     * @param appName
     * @param customNamingPage
     * @param queryString
     * @throws ServerException
     * @throws InterruptedException
     */
    public void configureCustomNamingRule(String appName, String customNamingPage, String[] queryString) throws ServerException, InterruptedException {

    	EUMCloudPageConfig pageConfig = getEUMCloudPageConfiguration(appName);
        
    	EUMCloudRequestMatchRule matchRule = new EUMCloudRequestMatchRule();
        matchRule.setEnabled(true);
        // The timestamp suffix gives each call a distinct rule name, except for calls made within
        // the same millisecond.
        matchRule.setName("Custom Naming Rule - " + System.currentTimeMillis());
        matchRule.setPriority(1);
        EUMCloudStringMatch url = new EUMCloudStringMatch();
        url.setType("CONTAINS");
        url.setValue(customNamingPage);
        matchRule.setMatchOnURL(url);
        
        // A copy of the default naming configuration is used as the rule's naming config, with
        // protocol and domain hidden and the given query string match applied; the default itself
        // is left as it is.
        EUMCloudPageNamingConfig pageNamingConfig = SerializationUtils.clone(pageConfig.getDefaultPageNamingConfig());
        pageNamingConfig.setShowProtocol(false);
        pageNamingConfig.setShowDomainName(false);
        pageNamingConfig.setQueryStringMatch(queryString);
        matchRule.setPageNamingConfig(pageNamingConfig);
        
        // This replaces the whole list of custom match rules with this single rule. Any custom
        // rules stored earlier are not kept.
        EUMCloudRequestMatchRule[] rules = new EUMCloudRequestMatchRule[]{matchRule};
        pageConfig.setCustomMatchRules(rules);
        
        setEUMCloudPageConfiguration(appName, pageConfig);
        
   }
   
    /**
     * Configure Custom Exclude rule.
     * @param enable
     * @param appName
     * @param customExcludePage
     * @throws ServerException
     * @throws InterruptedException
     */
    public void configureCustomExcludeRule(boolean enable, String appName, String customExcludePage) throws ServerException, InterruptedException {

    	EUMCloudPageConfig pageConfig = getEUMCloudPageConfiguration(appName);
        
        if(enable) {
        	EUMCloudRequestMatchRule matchRule = new EUMCloudRequestMatchRule();
        	matchRule.setEnabled(true);
        	matchRule.setName("Custom Exclude Rule - " + System.currentTimeMillis());
        	EUMCloudStringMatch url = new EUMCloudStringMatch();
        	url.setType("CONTAINS");
        	url.setValue(customExcludePage);
        	matchRule.setMatchOnURL(url);        
        
        	// Enabling replaces all existing exclude rules with this one rule.
        	EUMCloudRequestMatchRule[] rules = new EUMCloudRequestMatchRule[]{matchRule};
        	pageConfig.setExcludeRules(rules);
        } else {
        	// Disabling clears every exclude rule on the page configuration, not only one created
        	// by an earlier call. customExcludePage is ignored on this path.
        	EUMCloudRequestMatchRule[] rules = new EUMCloudRequestMatchRule[]{};
        	pageConfig.setExcludeRules(rules);
        }
        setEUMCloudPageConfiguration(appName, pageConfig);
    }
    
    /**
     * Get the page composition data
     * @param appName
     * @param aDD
     * @param lastNMinutes
     * @return The Page Composition Data
     */
    public EUMPageCompositionData getPageCompositionData(String appName, ApplicationDiagnosticData aDD, int lastNMinutes) {
	   try {
		   Long appId = applicationManager.getApplicationId(appName);
		   // The type and id must both come from the same diagnostic data entry, for example one
		   // returned by getDiscoveredPages. A null aDD throws a NullPointerException before any
		   // request is made.
		   return eumManager.getPageCompositionDataAveragedAndSliced(appId, aDD.getDiagnosticType(), aDD.getId(), this.getTimeRangeSpecifier(lastNMinutes), lastNMinutes);
	   } catch (ServerException e) {
		   // The checked exception is wrapped so that this method needs no throws clause. Callers
		   // see a RuntimeException whose cause is the ServerException.
		   throw new RuntimeException(e);
	   }
   }
	
	/**
	 * Gets a timerange in minutes based on the duration value passed to the method
	  * @param durationInMinutes
	  * @return
	  */
	private TimeRangeSpecifier getTimeRangeSpecifier(int durationInMinutes) {
		TimeRangeSpecifier trs = new TimeRangeSpecifier();
		trs.setType(TimeRangeSpecifierType.BEFORE_NOW);
		trs.setDurationInMinutes(durationInMinutes);
		return trs;
	}

}
