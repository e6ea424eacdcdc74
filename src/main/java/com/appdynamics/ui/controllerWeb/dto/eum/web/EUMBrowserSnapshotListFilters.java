/*
 * Defines the filter controls for a browser snapshot list as parameter objects. The controls are
 * on/off flags, numeric timing comparisons in ms, text comparisons, location search boxes and
 * three fly-out pickers whose option lists come from caller data. The no-arg constructor fills
 * most controls with fixed label keys and defaults. The three-argument constructor calls it first,
 * then builds the page, browser and device pickers, labelling each identifier by the last element
 * of its metric folder path. Each control is read or replaced as a whole object through its getter
 * and setter.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.api.apm.util.UiImageUtil;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.filter.BaseFilterData;
import com.appdynamics.ui.controllerWeb.dto.filter.BooleanParameter;
import com.appdynamics.ui.controllerWeb.dto.filter.ComparativeNumberParameter;
import com.appdynamics.ui.controllerWeb.dto.filter.ComparativeTextParameter;
import com.appdynamics.ui.controllerWeb.dto.filter.FlyOutSelectParameter;
import com.appdynamics.ui.controllerWeb.dto.filter.IconSelectOption;
import com.appdynamics.ui.controllerWeb.dto.filter.SearchParameter;
import com.appdynamics.ui.controllerWeb.dto.filter.SelectOption;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.FilterPropertyOperator;
import com.fenvetra.ee.controller.api.dto.ui.EUMIdentifer;

import java.util.ArrayList;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMBrowserSnapshotListFilters extends BaseFilterData
{
    private BooleanParameter userExperienceNormal;
    private BooleanParameter userExperienceSlow;
    private BooleanParameter userExperienceVerySlow;
    private BooleanParameter userExperienceStall;

    private BooleanParameter syntheticSnapshots;
    private BooleanParameter realUserSnapshots;

    private BooleanParameter resourceTimingData;
    private BooleanParameter archived;
    private BooleanParameter javascriptError;
    private BooleanParameter ajaxError;

    /**
     * Seven timing filters are built with identical numeric defaults and the same comparator
     * array; only their display labels differ.
     */
    private ComparativeNumberParameter endUserResponseTime;
    private ComparativeNumberParameter visuallyCompleteTime;
    private ComparativeNumberParameter pageCompleteTime;
    private ComparativeNumberParameter firstByteTime;
    private ComparativeNumberParameter frontEndTime;
    private ComparativeNumberParameter domBuildingTime;
    private ComparativeNumberParameter resourceFetchTime;

    private BooleanParameter serverSnapshotExists;
    private BooleanParameter serverErrorOccurred;

    private SearchParameter geoCountry;
    private SearchParameter geoRegion;
    private SearchParameter geoCity;

    /**
     * Only the three-argument constructor or the setters assign these three fields, so after the
     * no-arg constructor alone they are null.
     */
    private FlyOutSelectParameter pages;
    private FlyOutSelectParameter devices;
    private FlyOutSelectParameter browsers;

    /**
     * Every text filter starts with empty text and the Contains comparator, and all of them share
     * one comparator array.
     */
    private ComparativeTextParameter pageUrl;
    private ComparativeTextParameter pageTitle;
    private ComparativeTextParameter pageType;
    private ComparativeTextParameter pageError;
    private ComparativeTextParameter ajaxErrorCode;
    private ComparativeTextParameter xhrStatus;
    private ComparativeTextParameter pageReferrer;
    private ComparativeTextParameter ip;

    private ComparativeTextParameter basePageGuid;
    private ComparativeTextParameter parentGuid;
    private ComparativeTextParameter clientRequestGuid;
    private ComparativeTextParameter otherClientRequestGuid;

    private ComparativeTextParameter userData;
    private ComparativeTextParameter btData;

    /**
     * Builds every control that needs no caller data, from label keys, empty default text and two
     * comparator arrays that are each created once and reused.
     */
    public EUMBrowserSnapshotListFilters()
    {
        // Each flag is given only a label key and nothing else.
        this.userExperienceNormal = new BooleanParameter("ms_normal");
        this.userExperienceSlow = new BooleanParameter("ms_slow");
        this.userExperienceVerySlow = new BooleanParameter("ms_verySlow");
        this.userExperienceStall = new BooleanParameter("ms_stall");

        this.resourceTimingData = new BooleanParameter("ms_hasResourceTimingData");
        this.archived = new BooleanParameter("ms_returnOnlyArchivedSnapshots");
        this.javascriptError = new BooleanParameter("ms_eumErrorFilterLabel_javaScript");
        this.ajaxError = new BooleanParameter("ms_eumErrorFilterLabel_ajax");

        // One four-entry operator array is shared by all seven timing filters. Each filter
        // receives the array plus its first entry, the less-or-equal option, as a separate
        // argument. The option labels are the HTML-escaped forms of the comparison signs.
        SelectOption[] comparators = {new SelectOption("&lt;=", FilterPropertyOperator.LESS_OR_EQUAL), new SelectOption("=",
                FilterPropertyOperator.EQUALS), new SelectOption("&gt;=", FilterPropertyOperator.GREATER_OR_EQUAL), new SelectOption("Between",
                FilterPropertyOperator.BETWEEN_MIN_AND_MAX)};

        // Each call passes a display label, the numbers 100, 500 and 100, the unit "ms", then the
        // first comparator and the full list. Editing a literal in one line changes only that
        // filter, but changing the shared array affects all seven.
        this.endUserResponseTime = new ComparativeNumberParameter("End User Response Time", 100l, 500l, 100, "ms", comparators[0], comparators);
        this.visuallyCompleteTime = new ComparativeNumberParameter("Visually Complete Time", 100l, 500l, 100, "ms", comparators[0], comparators);
        this.pageCompleteTime = new ComparativeNumberParameter("Page Complete Time", 100l, 500l, 100, "ms", comparators[0], comparators);
        this.firstByteTime = new ComparativeNumberParameter("First Byte Time", 100l, 500l, 100, "ms", comparators[0], comparators);
        this.frontEndTime = new ComparativeNumberParameter("Front End Time", 100l, 500l, 100, "ms", comparators[0], comparators);
        this.domBuildingTime = new ComparativeNumberParameter("Download/Build DOM Time", 100l, 500l, 100, "ms", comparators[0], comparators);
        this.resourceFetchTime = new ComparativeNumberParameter("Resource Fetch Time", 100l, 500l, 100, "ms", comparators[0], comparators);

        // The server-side flags are built the same way as the earlier flags, from a label key
        // alone.
        this.serverSnapshotExists = new BooleanParameter("ms_serverSnapshotExists");
        this.serverErrorOccurred = new BooleanParameter("ms_serverErrorOccurred");

        // Location searches start with empty text.
        this.geoCountry = new SearchParameter("ms_country", "");
        this.geoRegion = new SearchParameter("ms_stateRegion", "");
        this.geoCity = new SearchParameter("ms_city", "");

        // The text filters get this two-entry array and its first entry, Contains, side by side,
        // which leaves equality as the other choice.
        SelectOption[] advancedComparators = {new SelectOption("Contains", FilterPropertyOperator.CONTAINS), new SelectOption("=", FilterPropertyOperator.EQUALS)};

        this.pageUrl = new ComparativeTextParameter("ms_URL", "", advancedComparators[0], advancedComparators);
        this.pageTitle = new ComparativeTextParameter("ms_pageTitle", "", advancedComparators[0], advancedComparators);
        this.pageType = new ComparativeTextParameter("ms_pageType", "", advancedComparators[0], advancedComparators);
        this.pageError = new ComparativeTextParameter("ms_javaScriptError", "", advancedComparators[0], advancedComparators);
        this.ajaxErrorCode = new ComparativeTextParameter("ms_ajaxError", "", advancedComparators[0], advancedComparators);
        this.xhrStatus = new ComparativeTextParameter("ms_xhrStatus", "", advancedComparators[0], advancedComparators);
        this.pageReferrer = new ComparativeTextParameter("ms_pageReferrer", "", advancedComparators[0], advancedComparators);
        this.ip = new ComparativeTextParameter("ms_IP", "", advancedComparators[0], advancedComparators);

        // The identifier and custom-data text filters below use the same empty default and
        // comparator array as the page text filters above.
        this.basePageGuid = new ComparativeTextParameter("ms_basePageGUID", "", advancedComparators[0], advancedComparators);
        this.parentGuid = new ComparativeTextParameter("ms_parentGUID", "", advancedComparators[0], advancedComparators);
        this.clientRequestGuid = new ComparativeTextParameter("ms_clientRequestGUID", "", advancedComparators[0], advancedComparators);
        this.otherClientRequestGuid = new ComparativeTextParameter("ms_otherClientRequestGUIDs", "", advancedComparators[0], advancedComparators);

        this.userData = new ComparativeTextParameter("ms_userData", "", advancedComparators[0], advancedComparators);
        this.btData = new ComparativeTextParameter("ms_btData", "", advancedComparators[0], advancedComparators);
    }

    /**
     * Runs the no-arg constructor first so every fixed control exists, then builds the three
     * pickers. All three arrays must be non-null. Browser and device entries must also be non-null
     * with a non-empty metric folder path, because each one is dereferenced without a check.
     */
    public EUMBrowserSnapshotListFilters(ApplicationDiagnosticData[] adds, EUMIdentifer[] browsers, EUMIdentifer[] devices)
    {
        this();

        // Keeps only entries of the four listed diagnostic types, in input order, and drops other
        // types. Each option shows the entry's name, carries its id as a string value (id 42
        // becomes "42") and takes its icon from UiImageUtil.getAddIcon.
        ArrayList<IconSelectOption> pageOptions = new ArrayList<IconSelectOption>();
        for (ApplicationDiagnosticData add : adds) {
            // A null entry is skipped before any method is called on it. For a non-null entry,
            // equals is called on the returned type, so an entry whose type is null would throw
            // NullPointerException.
            if (add != null && (add.getDiagnosticType().equals(ApplicationDiagnosticDataType.AJAX_REQUEST) ||
                    add.getDiagnosticType().equals(ApplicationDiagnosticDataType.IFRAME) ||
                    add.getDiagnosticType().equals(ApplicationDiagnosticDataType.VIRTUAL_PAGE) ||
                    add.getDiagnosticType().equals(ApplicationDiagnosticDataType.BASE_PAGE))) {
                pageOptions.add(new IconSelectOption(add.getName(), add.getId() + "", UiImageUtil.getAddIcon(add)));
            }
        }
        // The list is copied into an array of exactly its size, so input with no matching entries
        // yields an empty array, not null.
        this.pages = new FlyOutSelectParameter("ms_pagesAndAjaxRequestsNavLabel", null, pageOptions.toArray(new IconSelectOption[pageOptions.size()]), "Select Pages");

        // Browser identifiers are split into two lists by type, and each list keeps input order.
        ArrayList<IconSelectOption> browserOptions = new ArrayList<IconSelectOption>();
        ArrayList<IconSelectOption> browserVersionOptions = new ArrayList<IconSelectOption>();
        for (EUMIdentifer identifer : browsers) {
            String browserName = getMetricFolderName(identifer);
            // The option value joins the type and the folder name with a pipe. An identifier of
            // type TYPE_BROWSER whose path ends in "X" gets the label "X" and the value
            // "TYPE_BROWSER|X". The icon is looked up from the same name.
            IconSelectOption option = new IconSelectOption(browserName, identifer.getType() + "|" + browserName, UiImageUtil.getBrowserIcon(browserName));
            // An option is built for every identifier, but one of any other type goes into neither
            // list and is discarded.
            if (identifer.getType().equals("TYPE_BROWSER")) {
                browserOptions.add(option);
            }
            else if (identifer.getType().equals("TYPE_BROWSER_VERSION")) {
                browserVersionOptions.add(option);
            }
        }
        // Uses the six-argument form: browser-level options first, version options second, then
        // the toggle text and the prompt.
        this.browsers = new FlyOutSelectParameter("ms_browsers", null, browserOptions.toArray(new IconSelectOption[browserOptions.size()]),
                browserVersionOptions.toArray(new IconSelectOption[browserVersionOptions.size()]), "Show Browser Versions", "Select Browsers");

        // Devices are split the same way, with OS-type identifiers in the main list and
        // device-type identifiers in the second list.
        ArrayList<IconSelectOption> deviceOptions = new ArrayList<IconSelectOption>();
        ArrayList<IconSelectOption> devicePlatformOptions = new ArrayList<IconSelectOption>();
        for (EUMIdentifer identifer : devices) {
            String deviceName = getMetricFolderName(identifer);
            // Every device option uses the same fixed icon name instead of a lookup by name.
            IconSelectOption option = new IconSelectOption(deviceName, identifer.getType() + "|" + deviceName, "iconBrowserOther");
            if (identifer.getType().equals("TYPE_OS")) {
                deviceOptions.add(option);
            }
            else if (identifer.getType().equals("TYPE_DEVICE_TYPE")) {
                devicePlatformOptions.add(option);
            }
        }
        // Same six-argument form as the browser picker, with OS options first and device-type
        // options as the second list.
        this.devices = new FlyOutSelectParameter("ms_devices", null, deviceOptions.toArray(new IconSelectOption[deviceOptions.size()]),
                devicePlatformOptions.toArray(new IconSelectOption[devicePlatformOptions.size()]), "Show Only Device Type (mobile vs computer, etc)", "Select Devices");
    }

    /**
     * Returns the last element of the identifier's folder path, so ["a", "b", "c"] gives "c" and a
     * one-element path gives that element. An empty array throws ArrayIndexOutOfBoundsException,
     * and a null path throws NullPointerException.
     */
    private String getMetricFolderName(EUMIdentifer identifer)
    {
        String[] folders =  identifer.getMetricFolderPath();
        return folders[folders.length -1];
    }

    /**
     * The accessors below return and replace whole parameter objects. Setters store the given
     * reference without a null check, so passing null leaves that field null.
     */
    public BooleanParameter getUserExperienceNormal()
    {
        return userExperienceNormal;
    }

    public void setUserExperienceNormal(BooleanParameter userExperienceNormal)
    {
        this.userExperienceNormal = userExperienceNormal;
    }

    public BooleanParameter getUserExperienceSlow()
    {
        return userExperienceSlow;
    }

    public void setUserExperienceSlow(BooleanParameter userExperienceSlow)
    {
        this.userExperienceSlow = userExperienceSlow;
    }

    public BooleanParameter getUserExperienceVerySlow()
    {
        return userExperienceVerySlow;
    }

    public void setUserExperienceVerySlow(BooleanParameter userExperienceVerySlow)
    {
        this.userExperienceVerySlow = userExperienceVerySlow;
    }

    public BooleanParameter getUserExperienceStall()
    {
        return userExperienceStall;
    }

    public void setUserExperienceStall(BooleanParameter userExperienceStall)
    {
        this.userExperienceStall = userExperienceStall;
    }

    public BooleanParameter getSyntheticSnapshots()
    {
        return syntheticSnapshots;
    }

    public void setSyntheticSnapshots(BooleanParameter syntheticSnapshots)
    {
        this.syntheticSnapshots = syntheticSnapshots;
    }

    public BooleanParameter getRealUserSnapshots()
    {
        return realUserSnapshots;
    }

    public void setRealUserSnapshots(BooleanParameter realUserSnapshots)
    {
        this.realUserSnapshots = realUserSnapshots;
    }

    public BooleanParameter getResourceTimingData()
    {
        return resourceTimingData;
    }

    public void setResourceTimingData(BooleanParameter resourceTimingData)
    {
        this.resourceTimingData = resourceTimingData;
    }

    public BooleanParameter getArchived()
    {
        return archived;
    }

    public void setArchived(BooleanParameter archived)
    {
        this.archived = archived;
    }

    public BooleanParameter getJavascriptError()
    {
        return javascriptError;
    }

    public void setJavascriptError(BooleanParameter javascriptError)
    {
        this.javascriptError = javascriptError;
    }

    public BooleanParameter getAjaxError()
    {
        return ajaxError;
    }

    public void setAjaxError(BooleanParameter ajaxError)
    {
        this.ajaxError = ajaxError;
    }

    public ComparativeNumberParameter getEndUserResponseTime()
    {
        return endUserResponseTime;
    }

    public void setEndUserResponseTime(ComparativeNumberParameter endUserResponseTime)
    {
        this.endUserResponseTime = endUserResponseTime;
    }

    public ComparativeNumberParameter getVisuallyCompleteTime()
    {
        return visuallyCompleteTime;
    }

    public void setVisuallyCompleteTime(ComparativeNumberParameter visuallyCompleteTime)
    {
        this.visuallyCompleteTime = visuallyCompleteTime;
    }

    public ComparativeNumberParameter getPageCompleteTime()
    {
        return pageCompleteTime;
    }

    public void setPageCompleteTime(ComparativeNumberParameter pageCompleteTime)
    {
        this.pageCompleteTime = pageCompleteTime;
    }

    public ComparativeNumberParameter getFirstByteTime()
    {
        return firstByteTime;
    }

    public void setFirstByteTime(ComparativeNumberParameter firstByteTime)
    {
        this.firstByteTime = firstByteTime;
    }

    public ComparativeNumberParameter getFrontEndTime()
    {
        return frontEndTime;
    }

    public void setFrontEndTime(ComparativeNumberParameter frontEndTime)
    {
        this.frontEndTime = frontEndTime;
    }

    public ComparativeNumberParameter getDomBuildingTime()
    {
        return domBuildingTime;
    }

    public void setDomBuildingTime(ComparativeNumberParameter domBuildingTime)
    {
        this.domBuildingTime = domBuildingTime;
    }

    public ComparativeNumberParameter getResourceFetchTime()
    {
        return resourceFetchTime;
    }

    public void setResourceFetchTime(ComparativeNumberParameter resourceFetchTime)
    {
        this.resourceFetchTime = resourceFetchTime;
    }

    public BooleanParameter getServerSnapshotExists()
    {
        return serverSnapshotExists;
    }

    public void setServerSnapshotExists(BooleanParameter serverSnapshotExists)
    {
        this.serverSnapshotExists = serverSnapshotExists;
    }

    public BooleanParameter getServerErrorOccurred()
    {
        return serverErrorOccurred;
    }

    public void setServerErrorOccurred(BooleanParameter serverErrorOccurred)
    {
        this.serverErrorOccurred = serverErrorOccurred;
    }

    public SearchParameter getGeoCountry()
    {
        return geoCountry;
    }

    public void setGeoCountry(SearchParameter geoCountry)
    {
        this.geoCountry = geoCountry;
    }

    public SearchParameter getGeoRegion()
    {
        return geoRegion;
    }

    public void setGeoRegion(SearchParameter geoRegion)
    {
        this.geoRegion = geoRegion;
    }

    public SearchParameter getGeoCity()
    {
        return geoCity;
    }

    public void setGeoCity(SearchParameter geoCity)
    {
        this.geoCity = geoCity;
    }

    public ComparativeTextParameter getPageUrl()
    {
        return pageUrl;
    }

    public void setPageUrl(ComparativeTextParameter pageUrl)
    {
        this.pageUrl = pageUrl;
    }

    public ComparativeTextParameter getPageTitle()
    {
        return pageTitle;
    }

    public void setPageTitle(ComparativeTextParameter pageTitle)
    {
        this.pageTitle = pageTitle;
    }

    public ComparativeTextParameter getPageType()
    {
        return pageType;
    }

    public void setPageType(ComparativeTextParameter pageType)
    {
        this.pageType = pageType;
    }

    public ComparativeTextParameter getPageError()
    {
        return pageError;
    }

    public void setPageError(ComparativeTextParameter pageError)
    {
        this.pageError = pageError;
    }

    public ComparativeTextParameter getAjaxErrorCode()
    {
        return ajaxErrorCode;
    }

    public void setAjaxErrorCode(ComparativeTextParameter ajaxErrorCode)
    {
        this.ajaxErrorCode = ajaxErrorCode;
    }

    public ComparativeTextParameter getXhrStatus()
    {
        return xhrStatus;
    }

    public void setXhrStatus(ComparativeTextParameter xhrStatus)
    {
        this.xhrStatus = xhrStatus;
    }

    public ComparativeTextParameter getPageReferrer()
    {
        return pageReferrer;
    }

    public void setPageReferrer(ComparativeTextParameter pageReferrer)
    {
        this.pageReferrer = pageReferrer;
    }

    public ComparativeTextParameter getIp()
    {
        return ip;
    }

    public void setIp(ComparativeTextParameter ip)
    {
        this.ip = ip;
    }

    public ComparativeTextParameter getBasePageGuid()
    {
        return basePageGuid;
    }

    public void setBasePageGuid(ComparativeTextParameter basePageGuid)
    {
        this.basePageGuid = basePageGuid;
    }

    public ComparativeTextParameter getParentGuid()
    {
        return parentGuid;
    }

    public void setParentGuid(ComparativeTextParameter parentGuid)
    {
        this.parentGuid = parentGuid;
    }

    public ComparativeTextParameter getClientRequestGuid()
    {
        return clientRequestGuid;
    }

    public void setClientRequestGuid(ComparativeTextParameter clientRequestGuid)
    {
        this.clientRequestGuid = clientRequestGuid;
    }

    public ComparativeTextParameter getOtherClientRequestGuid()
    {
        return otherClientRequestGuid;
    }

    public void setOtherClientRequestGuid(ComparativeTextParameter otherClientRequestGuid)
    {
        this.otherClientRequestGuid = otherClientRequestGuid;
    }

    public ComparativeTextParameter getUserData()
    {
        return userData;
    }

    public void setUserData(ComparativeTextParameter userData)
    {
        this.userData = userData;
    }

    public ComparativeTextParameter getBtData()
    {
        return btData;
    }

    public void setBtData(ComparativeTextParameter btData)
    {
        this.btData = btData;
    }

    /**
     * The page picker's option values are diagnostic-data ids as strings. The browser and device
     * pickers use type|name pairs instead.
     */
    public FlyOutSelectParameter getPages()
    {
        return pages;
    }

    public void setPages(FlyOutSelectParameter pages)
    {
        this.pages = pages;
    }

    public FlyOutSelectParameter getDevices()
    {
        return devices;
    }

    public void setDevices(FlyOutSelectParameter devices)
    {
        this.devices = devices;
    }

    public FlyOutSelectParameter getBrowsers()
    {
        return browsers;
    }

    public void setBrowsers(FlyOutSelectParameter browsers)
    {
        this.browsers = browsers;
    }
}
