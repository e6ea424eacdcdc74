/*
 * Reads and changes the backend entries of an application through the backend UI service. Most
 * methods first turn an application name into its numeric id with the ApplicationUiServiceClient
 * built in the constructor. They then fetch either the backend list view data or the application's
 * unresolved backend calls, and select entries by name, exit subtype, exit type or properties.
 * Selected ids are posted back as a long array to "deleteBackends", or one at a time to
 * "resolveBackendToExistingTier". Nothing is cached, so every call issues fresh requests.
 */
package com.appdynamics.restuiserviceclient.backend;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ClientFactory;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.components.ApplicationUiServiceClient;
import com.appdynamics.restuiserviceclient.user.UserUiServiceClient;
import com.appdynamics.ui.api.apm.backend.BackendListEntry;
import com.appdynamics.ui.api.apm.backend.BackendListViewData;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackendUiServiceClient  extends AControllerRestServiceClient{

	private static final Logger LOGGER = LoggerFactory.getLogger(BackendUiServiceClient.class.getSimpleName());

	private final ApplicationUiServiceClient applicationUiServiceClient;
	private final UserUiServiceClient userUiServiceClient;

	public BackendUiServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
		// A separate ClientFactory built from the same ControllerInfo supplies the helper clients.
		ClientFactory clientFactory = new ClientFactory(controllerInfo);
		this.applicationUiServiceClient = clientFactory.getApplicationUiServiceClient();
		this.userUiServiceClient = clientFactory.getUserUiServiceClient();
	}

	@Override
	public String getServiceUrl() {
		return "backendUiService";
	}

	/**
	 * Returns BackendListViewData from UI.
	 * 
	 * @param applicationName
	 * @param durationInMins
	 * @param isDatabaseList
	 * @return BackendListViewData
	 */
	public BackendListViewData fetchBackendListViewData(
			String applicationName, int durationInMins, boolean isDatabaseList) {

		// Turns the duration into a time-range string with the inherited helper, then shares the
		// lookup below with the start/end overload.
		return getBackendListViewData(applicationName, getTimeRangeString(durationInMins), isDatabaseList);
	}

	public BackendListViewData fetchBackendListViewData(
			String applicationName, long startTime, long endTime, boolean isDatabaseList) {

		// Both longs are read as milliseconds since the epoch, which is how Date(long) interprets
		// them.
		Date start = new Date(startTime);
		Date end = new Date(endTime);

		return getBackendListViewData(applicationName, getTimeRangeString(start, end), isDatabaseList);
	}

	private BackendListViewData getBackendListViewData(
			String applicationName, String timeRangeString, boolean isDatabaseList){

		// The name is resolved to an id first because the request path takes the numeric id.
		// Application id 7 with isDatabaseList true gives
		// "backendListViewData/7/true/?time-range=...".
		long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);

		BackendListViewData backendListViewData = readGetUrl("backendListViewData/"+applicationId+"/"+isDatabaseList+"/?time-range="+timeRangeString,
				new BackendListViewData());

		// A null response becomes an unchecked exception that names the application, so callers
		// never get null back.
		if(null == backendListViewData){
			throw new RuntimeException("No BackendListViewData found in application " + applicationName);
		}

		return backendListViewData;
	}


	/**
	 * Returns the id of the named backend from BackendListViewData.
	 *
	 * @param applicationName
	 * @param backendName
	 * @param durationInMins
	 * @param isDatabaseBackend
	 * @return backend id
	 */
	public long getBackendIdFromBackendListViewData(String applicationName, String backendName,
													int durationInMins, boolean isDatabaseBackend) {
		return getBackendIdFromBackendListViewData(fetchBackendListViewData(applicationName, durationInMins, isDatabaseBackend), backendName);
	}

	public long getBackendIdFromBackendListViewData(String applicationName, String backendName,
													long startTime, long endTime, boolean isDatabaseBackend) {
		return getBackendIdFromBackendListViewData(fetchBackendListViewData(applicationName, startTime, endTime, isDatabaseBackend), backendName);
	}

	/**
	 * Returns the id of the first entry whose name equals backendName exactly, with case counted.
	 * Null data, an empty entry array or no match all throw RuntimeException, so the initial 0 is
	 * never returned. Example: entries ("db",4) and ("cache",9) with the name "cache" return 9.
	 */
	private long getBackendIdFromBackendListViewData(BackendListViewData backendListViewData, String backendName) {

		long unresolvedBackendCallId = 0L;

		if(null == backendListViewData || backendListViewData.getBackendListEntries().length < 1){
			throw new RuntimeException("No backend entry returned in backendListViewData");
		}else{
			boolean backendFound = false;
			for(BackendListEntry backendListEntry: backendListViewData.getBackendListEntries()){
				if(backendListEntry.getName().equals(backendName)){
					unresolvedBackendCallId = backendListEntry.getId();
					backendFound = true;
					break;
				}
			}
			if(!backendFound){
				throw new RuntimeException("No backend entry returned in backendListViewData for " + backendName);
			}
		}
		return unresolvedBackendCallId;
	}

	/**
	 * Deletes all unresolved backends in the application.
	 *
	 * @param applicationName
	 */
	public void deleteAllUnresolvedBackends(String applicationName) {

		// Collects the id of every unresolved backend in the application and deletes them all in
		// one POST. When there are none, an empty array is posted.
		readPostUrl("deleteBackends", getBackendIds(applicationName) , null);
	}

	public UnresolvedBackendCallInfo[] getAllUnresolvedBackendCallInfos (String applicationName) {
		long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);

		// The path is "application/<id>/unresolvedbackendcalls". The result is returned as is,
		// without the null check used for the list view data.
		UnresolvedBackendCallInfo [] unresolvedBackendCallInfos = readGetUrl("application/"+
				applicationId+"/unresolvedbackendcalls", new UnresolvedBackendCallInfo[1]);

		return unresolvedBackendCallInfos;
	}

	public UnresolvedBackendCallInfo[] getAllBackends(){
		return readGetUrl("getAllBackends", new UnresolvedBackendCallInfo[0]);
	}


	/**
	 * Looks up the tier id once. It then posts a resolve request with no body for each unresolved
	 * backend whose properties agree with nameValuePairs under compareNameValuePairs, so one call
	 * can resolve several backends to the tier.
	 */
	public void resolveBackendToTier(String applicationName,  String tierName, NameValuePair[] nameValuePairs) {

		long tierId = applicationUiServiceClient.getTierIdByApplicationComponentName(applicationName, tierName);
		UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = getAllUnresolvedBackendCallInfos(applicationName);

		for (UnresolvedBackendCallInfo unresolvedBackendCallInfo: unresolvedBackendCallInfos) {
			long backendId = unresolvedBackendCallInfo.getId();
			NameValuePair[] nameValuePairsFromController =
					unresolvedBackendCallInfo.getResolutionInfo().getProperties();

			if(compareNameValuePairs(nameValuePairs, nameValuePairsFromController)) {
				readPostUrl("resolveBackendToExistingTier/" + backendId + "/" + tierId, null, null);
			}
		}
	}

	public String[] getBackendNamesOfType(String applicationName, String type) {

		UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = getAllUnresolvedBackendCallInfos(applicationName);
		List<String> unresolvedBackendNames = new ArrayList<String>();

		for (UnresolvedBackendCallInfo unresolvedBackendCallInfo: unresolvedBackendCallInfos) {

			// Entries with no resolution info or no exit subtype are skipped. The subtype must
			// equal type exactly, with case counted, and the display name is then collected.
			if(unresolvedBackendCallInfo.getResolutionInfo() != null &&
					unresolvedBackendCallInfo.getResolutionInfo().getExitPointSubtype() != null &&
					unresolvedBackendCallInfo.getResolutionInfo().getExitPointSubtype().equals(type)) {

				String backendName = unresolvedBackendCallInfo.getDisplayName();
				unresolvedBackendNames.add(backendName);
			}
		}
		return unresolvedBackendNames.toArray(new String[unresolvedBackendNames.size()]);
	}

	public Long[] getUnresolvedBackendIdsForType(String applicationName, String exitTypeQualifier) {
		List<Long> backendIds = new ArrayList<Long>();

		UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = getAllUnresolvedBackendCallInfos(applicationName);

		for(UnresolvedBackendCallInfo unresolvedBackendCallInfo:unresolvedBackendCallInfos) {
			// Matches the exit subtype exactly, with case counted, and keeps the matching ids in
			// response order.
			if(unresolvedBackendCallInfo.getResolutionInfo().getExitPointSubtype().equals(exitTypeQualifier)) {
				backendIds.add(unresolvedBackendCallInfo.getId());
			}
		}
		return backendIds.toArray(new Long[backendIds.size()]);
	}

	public void deleteAllUnResolvedBackendConfigsOfType(String applicationName, String exitTypeQualifier) {

		Long[] backendIds = getUnresolvedBackendIdsForType(applicationName, exitTypeQualifier);

		// ArrayUtils.toPrimitive turns the Long[] into the long[] that this endpoint is posted.
		// When nothing matches, an empty array is still posted.
		readPostUrl("deleteBackends", ArrayUtils.toPrimitive(backendIds), null);
	}

	/**
	 * Collects the ids of unresolved backends whose exit type equals exitPointType and which carry
	 * a property with exactly that name and value. Returns false without any request when nothing
	 * matches; otherwise deletes all collected ids in one POST and returns true.
	 */
	public boolean deleteUnResolvedBackendConfig(String applicationName, TransactionExitPointType
			exitPointType, String backendProperty, String backendPropertyValue) throws ServerException {

		UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = getAllUnresolvedBackendCallInfos(applicationName);

		List<Long> backendIds = new ArrayList<Long>();

		for (UnresolvedBackendCallInfo unresolvedBackendCallInfo: unresolvedBackendCallInfos) {
			if(unresolvedBackendCallInfo.getResolutionInfo().getExitPointType().equals(exitPointType)) {
				NameValuePair[] properties = unresolvedBackendCallInfo.getResolutionInfo().getProperties();
				for (NameValuePair property : properties) {
					// An id is added once per matching property, so a backend that lists the same
					// name and value twice appears twice in the list.
					if(property.getName().equals(backendProperty) && property.getValue().equals(backendPropertyValue)) {
						backendIds.add(unresolvedBackendCallInfo.getId());
					}
				}
			}
		}
		if(backendIds.isEmpty()) {
			return false;
		}
		readPostUrl("deleteBackends", ArrayUtils.toPrimitive(backendIds.toArray(new Long[backendIds.size()])), null);
		return true;
	}


	/**
	 * Returns false only when a name appears in both arrays, compared ignoring case, with values
	 * that differ ignoring case. Names present on one side only are ignored, so an empty expected
	 * array or no shared names yields true. Example: expected {host=A} against {HOST=a, port=1} is
	 * true, while expected {host=B} is false.
	 */
	private boolean compareNameValuePairs(NameValuePair[] nameValuePairs, NameValuePair[] nameValuePairsFromController) {
		for (NameValuePair nameValuePair : nameValuePairs) {
			// Each controller pair is logged once per expected pair, so the log grows with the
			// product of both array sizes.
			LOGGER.info("CompareNameValuePairs FromTest Name:{} Value:{}", nameValuePair.getName(), nameValuePair.getValue());
			for (NameValuePair nameValuePairFromController : nameValuePairsFromController) {
				LOGGER.info("CompareNameValuePairs FromController Name:{} Value:{}", nameValuePairFromController.getName(), nameValuePairFromController.getValue());
				if (nameValuePair.getName().equalsIgnoreCase(nameValuePairFromController.getName())) {
					if (!nameValuePair.getValue().equalsIgnoreCase(nameValuePairFromController.getValue())){
						return false;
					}
				}
			}
		}
		return true;
	}
	/**
	 * Same id collection as the delete path: one entry per unresolved backend, unboxed to long[].
	 */
	private long [] getBackendIds(String applicationName){
		List<Long> backendIds = new ArrayList<Long>();

		UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = getAllUnresolvedBackendCallInfos(applicationName);

		for(UnresolvedBackendCallInfo unresolvedBackendCallInfo:unresolvedBackendCallInfos) {
			backendIds.add(unresolvedBackendCallInfo.getId());
		}
		return ArrayUtils.toPrimitive(backendIds.toArray(new Long[backendIds.size()]));
	}
}
