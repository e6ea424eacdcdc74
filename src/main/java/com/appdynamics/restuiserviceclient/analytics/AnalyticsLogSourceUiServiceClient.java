package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.DetailedResponse;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentScopeDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentScopeInfoDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigAgentScopeMappingDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceInfoDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.FlagStatusResponse;
import com.fenvetra.ee.controller.api.dto.analytics.log.JobFileImportRequest;
import com.fenvetra.ee.controller.api.dto.analytics.log.LogField;
import com.fenvetra.ee.controller.api.dto.analytics.log.PreviewLogLinesRequest;
import com.fenvetra.ee.controller.api.dto.analytics.log.PreviewLogLinesResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Client for the log source endpoints under analytics/logsources. Each method makes one request,
 * and the template passed as the last argument sets the result type.
 */
public class AnalyticsLogSourceUiServiceClient extends AControllerRestServiceClient {

	public AnalyticsLogSourceUiServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
	}

	@Override
	public String getServiceUrl() {
		return "analytics/logsources";
	}

	/**
	 * Queries the Controller for the details of all the configured log source.
	 * 
	 * @return a retrieved log source array.
	 */
	public AnalyticsLogSourceConfigDTO[] getAllLogSourceConfigurations() {
		// The suffix is empty, so the request goes to the bare service path. The empty array only
		// fixes the result type.
		return readGetUrl("", new AnalyticsLogSourceConfigDTO[0]);
	}

	/**
	 * Fetches a list of log source configurations for a given source type.
	 *
	 * @param sourceType
	 *            Source type of the configurations to be fetched.
	 *
	 * @return The list of retrieved log source configurations.
	 */
	public List<AnalyticsLogSourceConfigDTO> getLogSourceConfigsBySourceType(String sourceType) {
		// Unlike the other suffixes, this one starts with a separator. sourceType is put into the
		// path as is, without encoding.
		return this.readGetUrl("/sourceConfig" + AnalyticsServicePaths.PATH_SEPARATOR + sourceType, new ArrayList<AnalyticsLogSourceConfigDTO>());
	}

	/**
	 * Queries the controller for the id and name of all the configured log source.
	 * 
	 * @return a retrieved log source IDs array.
	 */
	public AnalyticsLogSourceInfoDTO[] getLogSourceConfigurationIds() {
		return readGetUrl("ids", new AnalyticsLogSourceInfoDTO[0]);
	}

	public String[] getLogSourceConfigurationTemplates() {
		return readGetUrl("templates", new String[0]);
	}

	public AnalyticsLogSourceConfigDTO getLogSourceConfigurationTemplate(String sourceType) {
		return readGetUrl("templates" + AnalyticsServicePaths.PATH_SEPARATOR + sourceType, new AnalyticsLogSourceConfigDTO());
	}

	/**
	 * Queries the Controller for the details of the requested Log source.
	 * 
	 * @param logSrcId
	 * @return a retrieved log source.
	 */
	public AnalyticsLogSourceConfigDTO getLogSourceConfiguration(long logSrcId) {
		return readGetUrl(String.valueOf(logSrcId), new AnalyticsLogSourceConfigDTO());
	}

	/**
	 * Query the Controller for the list of agent scopes for a given log source.
	 * 
	 * @param logSrcId
	 * @return the retrieved agent scopes.
	 */
	public AnalyticsAgentScopeInfoDTO[] getAgentScopesForLsc(long logSrcId) {
		// The path is the id, a separator, then "scopes"; for example, id 42 gives "42/scopes".
		return readGetUrl(logSrcId + AnalyticsServicePaths.PATH_SEPARATOR + "scopes",
				new AnalyticsAgentScopeInfoDTO[0]);
	}

	public AnalyticsAgentScopeDTO[] getScopesAndAgentsForLsc(long logSrcId) {
		return readGetUrl(logSrcId + AnalyticsServicePaths.PATH_SEPARATOR + "scopeAgents",
				new AnalyticsAgentScopeDTO[0]);
	}

	/**
	 * Updates the agent scope mappings of the given log source.
	 * 
	 * @param logSrcId
	 * @param scopeMappingDTO
	 */
	public void updateLscAgentScopeMappings(long logSrcId, AnalyticsLogSourceConfigAgentScopeMappingDTO scopeMappingDTO) {
		// This is the only PUT in this class. A null template is passed and nothing is returned.
		readPutUrl(logSrcId + AnalyticsServicePaths.PATH_SEPARATOR
				+ "scopes", scopeMappingDTO, null);
	}

	/**
	 * Creates the specific log source config in the controller.
	 *
	 * @param clct
	 * @return the created log source config details.
	 */
	public AnalyticsLogSourceConfigDTO createLogSourceConfiguration(AnalyticsLogSourceConfigDTO clct) {
		return readPostUrl("", clct, new AnalyticsLogSourceConfigDTO());
	}

	public AnalyticsLogSourceConfigDTO convertJobFileToLogSourceConfiguration(JobFileImportRequest jobFile) {
		return readPostUrl("convertJobFile", jobFile, new AnalyticsLogSourceConfigDTO());
	}

	/**
	 * Updates the specific log source config in the controller.
	 *
	 * @param clct
	 * @return a updated log source config details.
	 */
	public AnalyticsLogSourceConfigDTO updateLogSourceConfiguration(long logSrcId, AnalyticsLogSourceConfigDTO clct) {
		// The update is a POST to the id path, not a PUT. Creation uses the same POST with an
		// empty suffix instead.
		return readPostUrl(String.valueOf(logSrcId), clct, new AnalyticsLogSourceConfigDTO());
	}

	/**
	 * Deletes the log source configuration with the given log source Id.
	 *
	 * @param logSrcId
	 *            log source id
	 */
	public void deleteLogSourceConfiguration(long logSrcId) {
		// The id is sent both in the path and as the request body.
		readDeleteUrl(String.valueOf(logSrcId), logSrcId, null);
	}

	/**
	 * Gets the details of the flag from the web service.
	 */
	public FlagStatusResponse getLocalCollectionDisabledFlag() {
		return readGetUrl("flags/localcollection", new FlagStatusResponse());
	}

	/**
	 * Makes a call to the controllerUI and returns the standard error raw data.
	 *
	 * @param httpMethod
	 *            HTTP method of the request
	 * @param serviceSuffix
	 *            String indicating the target URL string to use for the request
	 * @param object
	 *            the message body to be sent to the server
	 *
	 * @return Object with HTTP response code and body
	 */
	public DetailedResponse getErrorResponse(String httpMethod, String serviceSuffix, Object object) {
		// Every branch passes a DetailedResponse template, so the result holds the response code
		// and body.
		DetailedResponse response = null;
		// Matching ignores case, so "post" works like "POST". A null httpMethod throws
		// NullPointerException. Any other method, such as "PATCH", sends nothing and returns null.
		switch (httpMethod.toUpperCase()) {
		case "GET":
			response = readGetUrl(serviceSuffix, new DetailedResponse(0, null, null));
			break;
		case "POST":
			response = readPostUrl(serviceSuffix, object, new DetailedResponse(0, null, null));
			break;
		case "PUT":
			response = readPutUrl(serviceSuffix, object, new DetailedResponse(0, null, null));
			break;
		case "DELETE":
			response = readDeleteUrl(serviceSuffix, object, new DetailedResponse(0, null, null));
			break;
		}
		return response;
	}

	/**
	 * Sends a preview request to Controller and returns the preview log lines response
	 *
	 * @param previewLogLinesRequest
	 *            Preview log lines request containing configuration and log lines
	 *
	 * @return PreviewLogLinesResponse Preview log lines response containing field list, log lines as fields and error lines map.
	 */
	public PreviewLogLinesResponse previewLogLinesWithLogSourceConfiguration(PreviewLogLinesRequest previewLogLinesRequest) {
		return readPostUrl("preview", previewLogLinesRequest, new PreviewLogLinesResponse());
	}

	public void validateLogSourceConfiguration(AnalyticsLogSourceConfigDTO analyticsLogSourceConfigDTO) {
		// No template is passed and the method returns nothing, so the caller sees no outcome
		// other than an exception.
		readPostUrl("validateSourceConfig", analyticsLogSourceConfigDTO, null);
	}

	public List<LogField> extractFields(AnalyticsLogSourceConfigDTO analyticsLogSourceConfigDTO) {
		return readPostUrl("extract-fields", analyticsLogSourceConfigDTO,
				new ArrayList<LogField>());
	}
}
