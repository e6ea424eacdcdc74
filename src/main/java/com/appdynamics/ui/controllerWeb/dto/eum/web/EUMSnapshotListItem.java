package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.eum.dis.core.add.EUMCloudManagerADDHelper;
import com.appdynamics.eum.dis.core.metadata.convert.ADDConvertHelper;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventAJAXError;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventBTData;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventCustomUserData;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventError;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventMetricData;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeDescriptor;
import com.appdynamics.eumcloud.synthetic.EUMSyntheticEventStatus;
import com.appdynamics.eumcloud.util.EUMCloudBrowserEventConstants;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.base.Strings;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.TypedNameValuePair;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotBase;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotData;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * EUMSnapshotListItem is an object holding all the necessary metadata needed to
 * present a single row in the Snaphot listing view
 * 
 * @see EUMSnapshotBase
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSnapshotListItem extends EUMSnapshotBase {
    /*
     * User Experience value from the property collection 
     * in the EUMSnapshotData event summary properties.
     */
    private String userExperience;
    
    /*
     * Page Load Error value from the property collection
     * in the EUMSnapshotData event summary properties.
     */
    private String pageLoadError;

    /*
     * True if an error occurred on the page or ajax requests. False otherwise.
     */
    private boolean errorOccurred;
    
    /*
     * synthetic event status
     */
    private EUMSyntheticEventStatus syntheticEventStatus;
    
    /*
     * Event ID
     */
    private long id;
    
    /*
     * Id of application triggered the event
     */
    private long applicationId;
    
    /*
     * Time where the event was generated
     */
    private Date time;
    
    /*
     * Page ADD id
     */
    private long pageAddId;
    
    /*
     * Parent page ADD id
     */
    private long parentPageAddId;
    
    /*
     * Response Time value to display
     */
    private long responseTimeDisplayValue;
    
    /* 
     * base snaphot ref
     */
    private EUMSnapshotListItem baseSnapshot;
    
    /*
     * parent snapshot ref
     */
    private EUMSnapshotListItem parentSnapshot;
    
    /*
     * application server time
     */
    private long applicationServerTime;
    
    /*
     * is this an archived snapshot
     */
    private boolean isArchived;
    
    /*
     * Condensed representation of the javascript errors found on page
     */
    private String javaScriptErrorString;
    
    /*
     * BT event data
     */
    private EUMCloudEventBTData[] btEventData;
    
    /*
     * JS error event data
     */
    private EUMCloudEventError[] errorEventData;
    
    /*
     * AJAX error data
     */
    private EUMCloudEventAJAXError ajaxError;
    
    /*
     * Custom user data
     */
    private EUMCloudEventCustomUserData[] customUserData;
    
    /*
     * Resource timing snapshot descriptor
     */
    private EUMCloudEventResTimeDescriptor resourceTimingSnapshotDescriptor;
    
    /*
     * The name of the synthetic schedule
     */
    private String syntheticScheduleName;
    
    public EUMSnapshotListItem() {
    	super();
    }
    
    /**
     * Main constructor that takes in the full EUMSnapshotData object
     * and the Controller application ID
     * 
     * @param topLevelSnapshot takes in the full EUMSnapshotData object
     * @param applicationId the Controller application ID
     */
    public EUMSnapshotListItem(EUMSnapshotData topLevelSnapshot, long applicationId) {
    	// A null snapshot leaves every field at its Java default, so the ADD ids stay 0 rather
    	// than -1 and the error string stays null rather than empty.
    	super();
    	if (topLevelSnapshot != null) {
    		// copy over all available properties from base class
    		copyOverData(topLevelSnapshot);
    		
            // need to fetch ADD for page id
            final IApplicationDiagnosticDataManagerInternal addMgr = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationDiagnosticDataManagerInternal.class);
            
            // This runs after copyOverData so that the page name found in the ADD replaces the one
            // just copied. Reversing the order would leave the raw event page name in place.
            setPageAddNameAndId(topLevelSnapshot, applicationId, addMgr);
			// This is handled like the page ADD above, except that only the parent page name has
			// to be present before the lookup is made.
			setParentPageAddNameAndId(topLevelSnapshot, applicationId, addMgr);
            
            // The snapshot's event summary must be non-null here and below, since its properties,
            // time, id and archived flag are read without a check.
            userExperience = getUserExperienceFromSnapshot(topLevelSnapshot);
            pageLoadError = getPageLoadErrorFromSnapshot(topLevelSnapshot);
            // This reads the pageLoadError field through its getter, so it must come after the
            // assignment on the line above. An empty page load error does not count as an error.
            errorOccurred = (topLevelSnapshot.getAjaxError() != null || topLevelSnapshot.getPageError() != null || 
            		(getPageLoadError() != null && !getPageLoadError().equals("")));
            
            time = topLevelSnapshot.getEventSummary().getEventTime();
            // The value is 0 when no "Application Server Time (ms)" metric is present.
            applicationServerTime = fetchApplicationServerTime(topLevelSnapshot);
            id = topLevelSnapshot.getEventSummary().getId();
    		this.applicationId = applicationId;
            
            isArchived = topLevelSnapshot.getEventSummary().isArchived();
            
            // This must follow copyOverData, because the string is built from errorEventData,
            // which is set there.
            javaScriptErrorString = generateJavascriptErrorString();
            
            // frontEndTime should be used if endUserTime is not available
            // make sure we set the correct value for displayable responseTime
            if (topLevelSnapshot.getEndUserTime() < 1L && topLevelSnapshot.getFrontEndTime() > 0L) {
            	responseTimeDisplayValue = topLevelSnapshot.getFrontEndTime();	
            } else {
            	responseTimeDisplayValue = topLevelSnapshot.getEndUserTime();
            }            
    	}
    }

	/**
	 * The array and object casts only succeed when the runtime types really are the EUMCloud
	 * classes. A plain Object[] from the source would throw ClassCastException.
	 */
	private void copyOverData(EUMSnapshotData topLevelSnapshot) {
		setGeoCity(topLevelSnapshot.getGeoCity());
		setGeoCountry(topLevelSnapshot.getGeoCountry());
		setGeoRegion(topLevelSnapshot.getGeoRegion());
		setIp(topLevelSnapshot.getIp());
		
		setPageName(topLevelSnapshot.getPageName());
		setPageType(topLevelSnapshot.getPageType());
		setBrowser(topLevelSnapshot.getBrowser());
		setBrowserVersion(topLevelSnapshot.getBrowserVersion());
		setDevice(topLevelSnapshot.getDevice());
		setDeviceOS(topLevelSnapshot.getDeviceOS());
		
		setBtData(topLevelSnapshot.getBtData());
		
		setAjaxErrorCode(topLevelSnapshot.getAjaxErrorCode());
		setXhrStatus(topLevelSnapshot.getXhrStatus());
		setPageTitle(topLevelSnapshot.getPageTitle());
		setPageUrl(topLevelSnapshot.getPageUrl());
		setPageReferrer(topLevelSnapshot.getPageReferrer());
		setClientRequestGuid(topLevelSnapshot.getClientRequestGuid());
		setServerSnapshotCg(topLevelSnapshot.getServerSnapshotCg());
		setServerSnapshotError(topLevelSnapshot.getServerSnapshotError());
		setBasePageGuid(topLevelSnapshot.getBasePageGuid());
		setParentGuid(topLevelSnapshot.getParentGuid());
		setParentPageName(topLevelSnapshot.getParentPageName());
		setParentPageType(topLevelSnapshot.getParentPageType());
		setParentPageUrl(topLevelSnapshot.getParentPageUrl());
		setTruncationMessages(topLevelSnapshot.getTruncationMessages());
		setSynthMeasurementId(topLevelSnapshot.getSynthMeasurementId());
		setSynthScheduleId(topLevelSnapshot.getSynthScheduleId());
		setVirtualPageDigestCycles(topLevelSnapshot.getVirtualPageDigestCycles());
		setFirstByteTime(topLevelSnapshot.getFirstByteTime());
		setVisuallyCompleteTime(topLevelSnapshot.getVisuallyCompleteTime());
		setPageCompleteTime(topLevelSnapshot.getPageCompleteTime());
		setFrontEndTime(topLevelSnapshot.getFrontEndTime());
		setDocumentReadyTime(topLevelSnapshot.getDocumentReadyTime());
		setPageRenderTime(topLevelSnapshot.getPageRenderTime());
		setResponseTime(topLevelSnapshot.getResponseTime());
		setBtEventData(topLevelSnapshot.getBtEventData());
		setErrorEventData(topLevelSnapshot.getErrorEventData());
		setAjaxError(topLevelSnapshot.getAjaxError());
		setCustomUserData(topLevelSnapshot.getCustomUserData());
		setResourceTimingSnapshotDescriptor(topLevelSnapshot.getResourceTimingSnapshotDescriptor());
		setEndUserTime(topLevelSnapshot.getEndUserTime());
		setPageReadyTime(topLevelSnapshot.getPageReadyTime());
		setBrowserVersion(topLevelSnapshot.getBrowserVersion());
		setSynthetic(topLevelSnapshot.isSynthetic());
	}
	
	/**
	 * Only the first JS error message is shown. The " ... " suffix is added only when that message
	 * is longer than one character, so "x is undefined" becomes "x is undefined ... ". With no
	 * errors the result is "".
	 */
	public String generateJavascriptErrorString() {
		String errorsAsString = "";
		
		if(errorEventData != null && errorEventData.length > 0) {
			final EUMCloudEventError firstEventError = errorEventData[0];
	    	errorsAsString += firstEventError.getMessage();
	    	if(errorsAsString.length() > 1) {
	    		errorsAsString += " ... ";
	    	}
		}
		
		return errorsAsString;
	}
    
    private String getUserExperienceFromSnapshot(EUMSnapshotData topLevelSnapshot) {
    	String userExperience = "";
    	// get value of User Experience property
    	if (topLevelSnapshot != null) {
    		// Without a snapshot the result is "". Otherwise it is whatever getStringValue returns
    		// for PAGE_UX.
    		userExperience = TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.PAGE_UX, topLevelSnapshot.getEventSummary().getProperties());
    	}
    	return userExperience;
    }
    
    private String getPageLoadErrorFromSnapshot(EUMSnapshotData topLevelSnapshot) {
    	String pageLoadError = "";
    	// get value of Page Load Error property
    	if (topLevelSnapshot != null) {
    		String check = TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.PAGE_LOAD_ERROR, topLevelSnapshot.getEventSummary().getProperties());
    		// A missing value, or the PAGE_ERROR_NORMAL value, leaves the result as "". That keeps
    		// errorOccurred false for normal pages.
    		if (check != null && !check.equals(EUMCloudBrowserEventConstants.PAGE_ERROR_NORMAL)) {
    			String pageLoadErrorDetail = TypedNameValuePair.getStringValue(EUMCloudBrowserEventConstants.PAGE_LOAD_ERROR_DETAIL, topLevelSnapshot.getEventSummary().getProperties());
    			// A null or empty detail gives just the error value. Otherwise the result is
    			// "error: detail".
    			if (Strings.isNullOrEmpty(pageLoadErrorDetail)) {
    				// only use the PAGE_LOAD_ERROR
    				pageLoadError = check;
    			} else {
    				// concatenate the PAGE_LOAD_ERROR and PAGE_LOAD_ERROR_DETAIL
    				pageLoadError = check + ": " + pageLoadErrorDetail;
    			}
    		}
    	}
    	return pageLoadError;
    }

	private long fetchApplicationServerTime(EUMSnapshotData topLevelSnapshot) {
		long applicationServerTime = 0L; 
		if (topLevelSnapshot != null && topLevelSnapshot.getMetricData() != null){
            // The loop stops at the first metric with this exact name. A value that is not a whole
            // number makes Long.parseLong throw NumberFormatException.
            for (EUMCloudEventMetricData metric : topLevelSnapshot.getMetricData()){
            	if (metric.getMetricName().equals("Application Server Time (ms)")){
                	applicationServerTime = Long.parseLong(metric.getValue());
                	break;
            	}
            }
        }
		return applicationServerTime;
	}

	private void setPageAddNameAndId(EUMSnapshotData topLevelSnapshot, long applicationId,
			final IApplicationDiagnosticDataManagerInternal addMgr) {
		// need to fetch ADD for page id
		long pageAddId = -1L;
		// The lookup needs both page type and page name. When either is missing, or no cached ADD
		// matches, pageAddId stays -1 and the copied page name is kept.
		if(topLevelSnapshot.getPageType() != null && topLevelSnapshot.getPageName() != null) {
			ApplicationDiagnosticData uiAdd = addMgr.getCachedADD(EntityType.APPLICATION, applicationId, ADDConvertHelper.convert(EUMCloudManagerADDHelper.getBrowserADDTypeOfMetricSubPrefix(topLevelSnapshot.getPageType())), topLevelSnapshot.getPageName());
			if(uiAdd != null) {
				pageAddId = uiAdd.getId();
				// When an ADD is found, the page name is replaced with the ADD's own name.
				setPageName(uiAdd.getName());
			}
		}
		setPageAddId(pageAddId);
	}

	private void setParentPageAddNameAndId(EUMSnapshotData topLevelSnapshot, long applicationId,
			final IApplicationDiagnosticDataManagerInternal addMgr) {
		// need to fetch ADD for parent page id
		long parentPageAddId = -1L;
		// -1 is the marker for "no parent ADD found". A parent name with no matching ADD keeps the
		// copied parent page name.
		if(topLevelSnapshot.getParentPageName() != null) {
			ApplicationDiagnosticData uiAdd = addMgr.getCachedADD(EntityType.APPLICATION, applicationId, ADDConvertHelper.convert(EUMCloudManagerADDHelper.getBrowserADDTypeOfMetricSubPrefix(topLevelSnapshot.getParentPageType())), topLevelSnapshot.getParentPageName());
			if(uiAdd != null) {
				parentPageAddId = uiAdd.getId();
				setParentPageName(uiAdd.getName());
			}
		}
		setParentPageAddId(parentPageAddId);
	}

	/**
	 * Returns all child snapshots related to the current snapshot as well as populates all the parent snapshots.
	 * The function will iterate through the given snapshots and compare it to the given current snapshot
	 * to determine its relationship. If the relationship is determined to be child of the current snapshot, it'll
	 * create a new instance of EUMSnapshotListItem and append it as part of the list to return. It will also set the
	 * baseSnapshot (Root) of the current one if it is found, and the parentSnapshot of the current one if
	 * it exists.
	 * 
	 * @param snapshots array of snapshots to compare
	 * @param currentSnapshot the snapshot to build from
	 * @return array of child snapshots
	 */
	public EUMSnapshotListItem[] getChildSnapshotsAndPopulateParents(EUMSnapshotData[] snapshots,
																		EUMSnapshotData currentSnapshot,
																		long applicationId) {
		List<EUMSnapshotListItem> items = new LinkedList<EUMSnapshotListItem>();
		if ( snapshots != null )
		{
			for (EUMSnapshotData originalSnapshot : snapshots)
			{
				// currentSnapshot and its client request GUID must be non-null, as must each
				// listed snapshot's client request GUID. The equals calls are made on them
				// directly.
				if (currentSnapshot.getClientRequestGuid().equals(originalSnapshot.getParentGuid()))
				{
					// A child is built with its own constructor, so each child also does its own
					// ADD lookups.
					items.add(new EUMSnapshotListItem(originalSnapshot, applicationId));
				}
				else if (originalSnapshot.getClientRequestGuid().equals(currentSnapshot.getBasePageGuid()))
				{
					baseSnapshot = new EUMSnapshotListItem(originalSnapshot, applicationId);
				}
				else if (originalSnapshot.getClientRequestGuid().equals(currentSnapshot.getParentGuid()))
				{
					parentSnapshot = new EUMSnapshotListItem(originalSnapshot, applicationId);
				}
			}
		}

        // Children keep the order of the input array. A null input array gives an empty result,
        // but baseSnapshot and parentSnapshot are not cleared.
        return items.toArray(new EUMSnapshotListItem[items.size()]);
	}
	
	/**
	 * This function will take in the snapshot data objects
	 * and convert them to the typed objects for presentation layer to the UI
	 * @param snapshotDatas
	 * @return an array of EUMSnapshotListItem
	 */
    public static EUMSnapshotListItem[] getListItemsFromSnapshots(EUMSnapshotData[] snapshotDatas, long applicationId) {
        // snapshotDatas must not be null, or the loop throws NullPointerException. A null element
        // still yields an item, holding only default values.
        List<EUMSnapshotListItem> items = new LinkedList<EUMSnapshotListItem>();
        for (EUMSnapshotData snapshotData : snapshotDatas)
        {
            // Each item triggers its own ADD cache lookups, so the cost grows with the number of
            // snapshots.
            items.add(new EUMSnapshotListItem(snapshotData, applicationId));
        }

        return items.toArray(new EUMSnapshotListItem[items.size()]);
    }
	
    public String getUserExperience() {
		return userExperience;
	}

	public void setUserExperience(String userExperience) {
		this.userExperience = userExperience;
	}

	public boolean isErrorOccurred() {
		return errorOccurred;
	}

	public void setErrorOccurred(boolean errorOccurred) {
		this.errorOccurred = errorOccurred;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public long getPageAddId() {
		return pageAddId;
	}

	public void setPageAddId(long pageAddId) {
		this.pageAddId = pageAddId;
	}

	public long getParentPageAddId() {
		return parentPageAddId;
	}

	public void setParentPageAddId(long parentPageAddId) {
		this.parentPageAddId = parentPageAddId;
	}

	public long getResponseTimeDisplayValue() {
		return responseTimeDisplayValue;
	}

	public void setResponseTimeDisplayValue(long responseTimeDisplayValue) {
		this.responseTimeDisplayValue = responseTimeDisplayValue;
	}

	public EUMSnapshotListItem getBaseSnapshot() {
		return baseSnapshot;
	}

	public void setBaseSnapshot(EUMSnapshotListItem baseSnapshot) {
		this.baseSnapshot = baseSnapshot;
	}

	public EUMSnapshotListItem getParentSnapshot() {
		return parentSnapshot;
	}

	public void setParentSnapshot(EUMSnapshotListItem parentSnapshot) {
		this.parentSnapshot = parentSnapshot;
	}

	public long getApplicationServerTime() {
		return applicationServerTime;
	}

	public void setApplicationServerTime(long applicationServerTime) {
		this.applicationServerTime = applicationServerTime;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public boolean getIsArchived() {
		return isArchived;
	}

	public void setIsArchived(boolean isArchived) {
		this.isArchived = isArchived;
	}

	public EUMCloudEventBTData[] getBtEventData() {
		return btEventData;
	}

	public void setBtEventData(EUMCloudEventBTData[] btEventData) {
		this.btEventData = btEventData;
	}

	public EUMCloudEventError[] getErrorEventData() {
		return errorEventData;
	}

	public void setErrorEventData(EUMCloudEventError[] errorEventData) {
		this.errorEventData = errorEventData;
	}

	public EUMCloudEventAJAXError getAjaxError() {
		return ajaxError;
	}

	public void setAjaxError(EUMCloudEventAJAXError ajaxError) {
		this.ajaxError = ajaxError;
	}

	public EUMCloudEventCustomUserData[] getCustomUserData() {
		return customUserData;
	}

	public void setCustomUserData(EUMCloudEventCustomUserData[] customUserData) {
		this.customUserData = customUserData;
	}

	public EUMSyntheticEventStatus getSyntheticEventStatus() {
		return syntheticEventStatus;
	}

	public void setSyntheticEventStatus(EUMSyntheticEventStatus syntheticEventStatus) {
		this.syntheticEventStatus = syntheticEventStatus;
	}

	public String getJavaScriptErrorString() {
		return javaScriptErrorString;
	}

	public void setJavaScriptErrorString(String javaScriptErrorString) {
		this.javaScriptErrorString = javaScriptErrorString;
	}

	public EUMCloudEventResTimeDescriptor getResourceTimingSnapshotDescriptor() {
		return resourceTimingSnapshotDescriptor;
	}

	public void setResourceTimingSnapshotDescriptor(
			EUMCloudEventResTimeDescriptor resourceTimingSnapshotDescriptor) {
		this.resourceTimingSnapshotDescriptor = resourceTimingSnapshotDescriptor;
	}

	public String getPageLoadError() {
		return pageLoadError;
	}

	public void setPageLoadError(String pageLoadError) {
		this.pageLoadError = pageLoadError;
	}

	public String getSyntheticScheduleName() {
		return syntheticScheduleName;
	}

	public void setSyntheticScheduleName(String syntheticScheduleName) {
		this.syntheticScheduleName = syntheticScheduleName;
	}
}
