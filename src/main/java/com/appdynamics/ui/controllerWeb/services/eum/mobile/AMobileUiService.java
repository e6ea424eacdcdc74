/*
 * Shared base for mobile end-user-monitoring UI services. It builds FilterProperty objects for
 * string, contains and long filters, and turns missing input into an operator-less NONE property
 * instead of dropping it. It also converts identifier, mobile application and diagnostic data
 * arrays into select or tree option lists for filter widgets. The addCommonMobileFilterProperties
 * methods chain these builders to append one property per common mobile dimension to a caller's
 * list. archiveMobileEvent stores an archive comment attributed to the current identity and then
 * reads back the event's summary.
 */
package com.appdynamics.ui.controllerWeb.services.eum.mobile;

import com.appdynamics.eumcloud.util.EUMCloudEventConstants;
import com.appdynamics.eumcloud.util.EUMCloudMobileEventConstants;
import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.utils.IdentityTypeMapper;
import com.appdynamics.ui.api.eum.common.EUMArchiveRequest;
import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileCommonListQuery;
import com.appdynamics.ui.controllerWeb.dto.filter.CommonMobileFilterData;
import com.appdynamics.ui.controllerWeb.dto.filter.SelectListParameter;
import com.appdynamics.ui.controllerWeb.dto.filter.SelectOption;
import com.appdynamics.ui.controllerWeb.dto.filter.TreeListParameter;
import com.appdynamics.ui.controllerWeb.dto.filter.TreeSelectOption;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.util.EumUiMobileAnalyticsUtil;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.FilterProperty;
import com.fenvetra.ee.controller.api.dto.FilterPropertyOperator;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.NameValuePairType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.dto.ui.EUMIdentifer;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Subclasses get getCurrentIdentity and getUIServiceLocator from AUiService; archiveMobileEvent
 * depends on both.
 */
public abstract class AMobileUiService extends AUiService {
    
    private static Logger logger = Logger.getLogger(AMobileUiService.class.getName());
    
    public static final String FILTER_NAME_NETWORK_CARRIER = "Carrier";

    public static final String FILTER_NAME_CONNECTION_TYPES = "Connection Type";

    public static final String FILTER_NAME_OS_VERSIONS = "OS Version";

    public static final String FILTER_NAME_DEVICE_NAMES_ANDROID = "Manufacturer";

    public static final String FILTER_NAME_DEVICE_NAMES = "Model";

    public static final String FILTER_NAME_GEO_COUNTRY = "Country";

    public static final String FILTER_NAME_NETWORK_REQUEST_NAMES = "Network Request Names";

    public static final String FILTER_NAME_MOBILE_APP_VERSION = "Mobile App Version";

    public static final String FILTER_NAME_MOBILE_APP_NAME = "Mobile App";
    
    public static final String FILTER_NAME_CRASH_ID = "Crash Id";
    
    public static final String FILTER_NAME_CRASHED_FILE = "Crashed File";
    
    public static final String FILTER_NAME_CRASHED_FUNCTION = "Crashed Function";

    public static final String FILTER_NAME_EXCEPTION_NAME = "Exception Name";
    
    public static final String FILTER_NAME_CRASH_GROUP_ID = "Group Id";
    
    /**
     * Creates a string equals FilterProperty, or an empty one when no usable values are given.
     * 
     * @param propertyName
     * @param filterValues
     * @return FilterProperty
     */
    protected FilterProperty getStringFilterProperty(String propertyName, String... filterValues) {
        // A lone null String argument arrives as the one-element array {null}, so the
        // contains(null) check covers it as well as a null array. A mix such as {"iOS", null} also
        // yields the NONE property, so one null value disables the whole filter rather than just
        // that value.
        if (filterValues == null || filterValues.length == 0
                || Arrays.asList(filterValues).contains(null)) {
            // Empty string FilterProperty without operator
            FilterProperty filterProperty = new FilterProperty();
            filterProperty.setPropertyName(propertyName);
            filterProperty.setPropertyType(NameValuePairType.STRING);
            filterProperty.setOperator(FilterPropertyOperator.NONE);
            return filterProperty;
        } else {
            // All given values are handed to createEquals unchanged.
            return FilterProperty.createEquals(propertyName, filterValues);
        }
    }

    protected FilterProperty getContainsStringFilterProperty(String propertyName, String filterValue) {
        // Unlike getStringFilterProperty, an empty string here counts as missing, the same as
        // null, and gives a NONE property of type STRING.
        if (filterValue == null || filterValue.length()==0) {
            return FilterProperty.createNone(propertyName, NameValuePairType.STRING);
        }
        return FilterProperty.createContains(propertyName, filterValue);
    }

    protected FilterProperty getLongFilterProperty(String propertyName, Long filterValue) {
        // A null value gives a LONG-typed property with operator NONE, so the filter's type is
        // kept even though it has no value.
        if (filterValue == null) {
            // Empty long FilterProperty without operator
            FilterProperty filterProperty = new FilterProperty();
            filterProperty.setPropertyName(propertyName);
            filterProperty.setPropertyType(NameValuePairType.LONG);
            filterProperty.setOperator(FilterPropertyOperator.NONE);
            return filterProperty;
        } else {
            // Any non-null value, including 0, becomes an EQUALS comparison.
            return FilterProperty.createComparison(propertyName,
                    FilterPropertyOperator.EQUALS, filterValue);
        }
    }
    
    /**
     * Creates SelectListParameter with null default selection.
     * 
     * @param filterField
     * @param eumIdentifers EUMIdentifer[]
     * @return SelectListParameter
     */
    protected SelectListParameter getSelectListParameterFor(String filterField, EUMIdentifer[] eumIdentifers) {
    	// The list is built in the same order as the input identifiers; a null array throws
    	// NullPointerException at the loop.
    	List<SelectOption> selectOptions = new ArrayList<SelectOption>();
    	for (EUMIdentifer identifier : eumIdentifers) {
    		SelectOption selectOption = new SelectOption();
    		// Take only last element in metricFolderPath
    		selectOption.setName(identifier.getMetricFolderPath()[identifier.getMetricFolderPath().length-1]);
    		// Value and name are the same string, so the value that is selected is the label the
    		// user sees.
    		selectOption.setValue(selectOption.getName());
    		selectOptions.add(selectOption);
    	}
    	return new SelectListParameter(filterField, null, selectOptions.toArray(new SelectOption[selectOptions.size()]));
    }

    /**
     * Creates TreeListParameter with null default selection.
     * 
     * @param filterField
     * @param eumIdentifers EUMIdentifer[]
     * @return TreeListParameter
     */
    protected TreeListParameter getTreeListParameterFor(String filterField, EUMIdentifer[] eumIdentifers) {
    	// The array has exactly one slot per identifier, and count fills the slots in input order,
    	// so no slot stays null.
    	TreeSelectOption[] treeSelectOptions = new TreeSelectOption[eumIdentifers.length] ;
    	int count = 0;
    	for (EUMIdentifer identifier : eumIdentifers) {
    		// Take only last element in metricFolderPath
    		String text = identifier.getMetricFolderPath()[identifier.getMetricFolderPath().length-1];
    		// The same text fills both of the first two constructor arguments.
    		treeSelectOptions[count++] = new TreeSelectOption(text, text, false, true);
    	}
    	return new TreeListParameter(filterField, null, treeSelectOptions);
    }

    /**
     * Creates TreeListParameter with null default selection.
     * 
     * @param filterField
     * @param mobileApplications MobileApplication[]
     * @return TreeListParameter
     */
    protected TreeListParameter getTreeListParameterFor(String filterField, MobileApplication[] mobileApplications) {
    	TreeSelectOption[] treeSelectOptions = new TreeSelectOption[mobileApplications.length] ;
    	int count = 0;
    	for (MobileApplication mobileApplication : mobileApplications) {
    		// Display name and internal name fill the first two constructor slots. The internal
    		// name is also what getMobileAppNames falls back to for the app-name filter.
    		treeSelectOptions[count++] = new TreeSelectOption(mobileApplication.getName(), mobileApplication.getInternalName(), false, true);
    	}
    	return new TreeListParameter(filterField, null, treeSelectOptions);
    }

    /**
     * Creates TreeListParameter with null default selection.
     * 
     * @param filterField
     * @param addsForRequests ApplicationDiagnosticData[]
     * @return TreeListParameter
     */
    protected TreeListParameter getTreeListParameterFor(String filterField, ApplicationDiagnosticData[] addsForRequests) {
    	TreeSelectOption[] treeSelectOptions = new TreeSelectOption[addsForRequests.length] ;
    	int count = 0;
    	for (ApplicationDiagnosticData applicationDiagnosticData : addsForRequests) {
    		// Concatenating with "" turns the id into its decimal string, e.g. 42 becomes "42".
    		treeSelectOptions[count++] = new TreeSelectOption(applicationDiagnosticData.getName(), applicationDiagnosticData.getId()+"", false, true);
    	}
    	return new TreeListParameter(filterField, null, treeSelectOptions);
    }

    @Deprecated
    protected void addCommonMobileFilterProperties(List<FilterProperty> filterProperties,
            EUMMobileCommonListQuery searchQuery, MobileApplication mobileApplication) {
    	// App names come from the query if it has any, else from the given application (see
    	// getMobileAppNames).
    	String[] mobileApplicationNames = getMobileAppNames(searchQuery, mobileApplication);
        // Every dimension is appended even when unset, so the list always grows by nine entries,
        // with NONE properties for missing values.
        filterProperties.add(getStringFilterProperty("platform", searchQuery.getPlatform()));
        filterProperties
                .add(getStringFilterProperty(EUMCloudMobileEventConstants.MOBILE_APP_NAME, mobileApplicationNames));
        filterProperties
                .add(getStringFilterProperty(EUMCloudMobileEventConstants.MOBILE_APP_VERSION, searchQuery.getMobileAppVersion()));
        filterProperties.add(getStringFilterProperty(EUMCloudEventConstants.GEO_COUNTRY, searchQuery.getGeoCountries()));
        filterProperties.add(getStringFilterProperty("ip", searchQuery.getIps()));
        filterProperties.add(getStringFilterProperty(EUMCloudMobileEventConstants.DEVICE_NAME, searchQuery.getDeviceNames()));
        filterProperties.add(getStringFilterProperty(EUMCloudMobileEventConstants.OS_VERSION, searchQuery.getOsVersions()));
        filterProperties.add(getStringFilterProperty(EUMCloudMobileEventConstants.CARRIER, searchQuery.getCarriers()));
        filterProperties.add(getStringFilterProperty(EUMCloudMobileEventConstants.CONNECTION_TYPE,  searchQuery.getConnectionTypes()));
    }
    

    /**
     * Reads values from filterData rather than the query, except for platform. filterData and each
     * group it returns must be non-null, because getValues is called on them directly.
     */
    protected void addCommonMobileFilterProperties(List<FilterProperty> filterProperties,
            EUMMobileCommonQuery searchQuery, CommonMobileFilterData filterData, MobileApplication mobileApplication) {
    	// Name resolution is delegated to EumUiMobileAnalyticsUtil instead of the private
    	// getMobileAppNames below.
    	String[] mobileApplicationNames = EumUiMobileAnalyticsUtil.getMobileAppNames(filterData, mobileApplication);
        filterProperties.add(getStringFilterProperty("platform", searchQuery.getPlatform()));
        filterProperties
                .add(getStringFilterProperty(EUMCloudMobileEventConstants.MOBILE_APP_NAME, mobileApplicationNames));
        // Each getValues array goes through getStringFilterProperty, so a null or null-containing
        // array becomes a NONE property rather than an equals filter.
        filterProperties
                .add(getStringFilterProperty(EUMCloudMobileEventConstants.MOBILE_APP_VERSION, filterData.getMobileAppVersion().getValues()));
        filterProperties.add(getStringFilterProperty(EUMCloudEventConstants.GEO_COUNTRY, filterData.getGeoCountries().getValues()));
        filterProperties.add(getStringFilterProperty("ip", filterData.getIps().getValues()));
        filterProperties.add(getStringFilterProperty(EUMCloudMobileEventConstants.DEVICE_NAME, filterData.getDeviceNames().getValues()));
        filterProperties.add(getStringFilterProperty(EUMCloudMobileEventConstants.OS_VERSION, filterData.getOsVersions().getValues()));
        filterProperties.add(getStringFilterProperty(EUMCloudMobileEventConstants.CARRIER, filterData.getCarriers().getValues()));
        filterProperties.add(getStringFilterProperty(EUMCloudMobileEventConstants.CONNECTION_TYPE,  filterData.getConnectionTypes().getValues()));
    }
    
    @Deprecated
	private String[] getMobileAppNames(EUMMobileCommonListQuery searchQuery, MobileApplication mobileApplication) {
        final String[] mobileApplicationNames;
        // Explicit names in the query take precedence. With {"AppA"} in the query the application
        // argument is ignored, and with an empty or null array it falls through to the
        // application.
        if (searchQuery.getMobileAppNames() != null && searchQuery.getMobileAppNames().length > 0) {
            mobileApplicationNames = searchQuery.getMobileAppNames();
        } else if (mobileApplication != null) {
            // A one-element array holding the application's internal name, the same value that
            // getTreeListParameterFor uses for application options.
            mobileApplicationNames = new String[1];
            mobileApplicationNames[0] = mobileApplication.getInternalName();
        } else {
            // With no query names and no application, null reaches getStringFilterProperty, which
            // turns it into a NONE app-name filter.
            mobileApplicationNames = null;
        }
        return mobileApplicationNames;
	}

    protected EventSummary archiveMobileEvent(EUMArchiveRequest eumArchiveRequest) throws ServerException, IOException {
        // The archive comment is attributed to whoever is signed in, using their name and their
        // identity type mapped via IdentityTypeMapper.
        IdentityProto.Identity currentIdentity = getCurrentIdentity();
        UserComment userComment = UserComment.createArchivedUserComment(currentIdentity.getName(),
                IdentityTypeMapper.map(currentIdentity.getType()));
        // The summary lookup is limited to a time range built around the event's own timestamp, so
        // the request must carry the event's timestamp as well as its id.
        TimeRangeSpecifier timeRangeSpecifier = TimeRangeUtil
                .createTimeRangeAroundTimestamp(eumArchiveRequest.getEventTimestamp());
        // The comment is written before the summary is fetched, so the summary is read after the
        // archive comment has been stored. Exceptions from either call propagate as
        // ServerException or IOException.
        getUIServiceLocator().getEventManager().addEventComment(eumArchiveRequest.getEventId(), userComment);
        EventSummary eventSummary = getUIServiceLocator().getEventManager().
                getEventSummaryById(eumArchiveRequest.getEventId(), timeRangeSpecifier);
        return eventSummary;
    }
}
