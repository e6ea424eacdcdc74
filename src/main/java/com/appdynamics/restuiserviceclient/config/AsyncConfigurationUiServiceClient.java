package com.appdynamics.restuiserviceclient.config;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.bt.BusinessTransactionUiServiceClient;
import com.appdynamics.restuiserviceclient.components.ApplicationUiServiceClient;
import com.appdynamics.ui.api.apm.config.async.CreateASyncConfigRequest;
import com.fenvetra.ee.controller.api.dto.AsyncTransactionConfig;

/**
 * Client for the "asyncConfiguration" endpoints. Application and business transaction names are
 * turned into ids through the two helper clients.
 */
public class AsyncConfigurationUiServiceClient extends AControllerRestServiceClient{
	private static final String CREATE = "create/";
	private static final String DELETE = "delete/";
	private static final String GET_APPLICATION_CONFIGS = "get/application/";
	private static final String COPY = "copy/";
	private static final String UPDATE = "update/";

	private static final String SERVICE_URL = "asyncConfiguration";
	private final ApplicationUiServiceClient applicationUiServiceClient;
	private final BusinessTransactionUiServiceClient businessTransactionUiServiceClient;

	public AsyncConfigurationUiServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
		applicationUiServiceClient = new ApplicationUiServiceClient(controllerInfo);
		businessTransactionUiServiceClient = new BusinessTransactionUiServiceClient(controllerInfo);
	}

	@Override
	public String getServiceUrl() {
		return SERVICE_URL;
	}

	/**
	 * Create async transaction config without a tier name(Application level) as no tier name is present
	 * @param config config to be created
	 * @param applicationName application name
	 * @param btName business transaction name
	 * @return AsyncTransactionConfig   New created config
	 */
	public AsyncTransactionConfig createAsyncTransactionConfig(AsyncTransactionConfig config, String applicationName, String btName) {
		//Calling main method with null tier name to cover default use case.
		return createAsyncTransactionConfig(config, applicationName, null, btName);

	}

	/**
	 * Create async transaction config
	 * @param config config to be created
	 * @param applicationName application name
	 * @param tierName tier name
	 * @param btName business transaction name
	 * @return AsyncTransactionConfig newly created config
	 */
	public AsyncTransactionConfig createAsyncTransactionConfig(AsyncTransactionConfig config, String applicationName, String tierName, String btName){

		// The applicationId is written into the caller's config object before it is sent.
		long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);
		config.setApplicationId(applicationId);

		// A null tierName uses the application-level business transaction lookup. Otherwise the
		// lookup is limited to that tier.
		long btId = (tierName == null ? businessTransactionUiServiceClient.getBtId(applicationName, btName) :
			businessTransactionUiServiceClient.getBtId(applicationName, tierName, btName));

		CreateASyncConfigRequest asyncConfigRequest = new CreateASyncConfigRequest();
		asyncConfigRequest.setAsyncTransactionConfig(config);
		// The request always carries exactly one business transaction id.
		asyncConfigRequest.setBusinessTransactionIds(new long[]{btId});

		return (AsyncTransactionConfig)readPostUrl(CREATE, asyncConfigRequest, new AsyncTransactionConfig());
	}


	/**
	 * Get AsyncTransactionConfig by application name
	 * @param applicationName application
	 * @return configs of the application
	 */
	public AsyncTransactionConfig[] getAsyncTransactionConfigsForApplicaiton(String applicationName) {
		long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);

		// For example, application id 7 gives "get/application/7".
		return readGetUrl(GET_APPLICATION_CONFIGS + applicationId, new AsyncTransactionConfig[0]);
	}

	/**
	 * Return the config with the given name in the given application
	 * @param configName name of configuration
	 * @param applicationName application name
	 * @return AsyncTransactionConfig configuration
	 */
	public AsyncTransactionConfig getAsyncTransactionConfigForApplication(String configName, String applicationName) {
		AsyncTransactionConfig[] configs = getAsyncTransactionConfigsForApplicaiton(applicationName);
		for (AsyncTransactionConfig config : configs) {
			// Names must match exactly and the first match is returned. When nothing matches, this
			// method throws, whereas the copy method returns null.
			if (config.getName().equals(configName)) {
				return config;
			}
		}
		// If the config is not found
		throw new RuntimeException("No config found with name " + configName + " in application " + applicationName);
	}

	/**
	 * Update config
	 * @param asyncTransactionConfig config to be updated
	 * @return updated config
	 */
	public AsyncTransactionConfig updateAsyncTransactionConfig(AsyncTransactionConfig asyncTransactionConfig){
		return (AsyncTransactionConfig)readPostUrl(UPDATE, asyncTransactionConfig, new AsyncTransactionConfig());
	}

	/**
	 * Copy config
	 * @param oldConfigId old config id
	 * @param newConfigName new config name
	 * @return copied config
	 */
	private AsyncTransactionConfig copyAsyncTransactionConfig(long oldConfigId, String newConfigName){
		// The config id and new name form the path, and the body is an empty string. For example,
		// id 12 and name "b" give "copy/12/b/".
		return (AsyncTransactionConfig)readPostUrl(COPY + oldConfigId + "/" + newConfigName + "/", "", new AsyncTransactionConfig());
	}
	/**
	 * Copy config by name
	 * @param applicationName application name
	 * @param oldConfigName old config name
	 * @param newConfigName new config name
	 * @return copied config
	 */
	public AsyncTransactionConfig copyAsyncTransactionConfig(String applicationName, String oldConfigName, String newConfigName){
		AsyncTransactionConfig[] asyncTransactionConfigs = getAsyncTransactionConfigsForApplicaiton(applicationName);
		for (AsyncTransactionConfig asyncTransactionConfig : asyncTransactionConfigs) {
			if (asyncTransactionConfig.getName().equals(oldConfigName)) {
				return copyAsyncTransactionConfig(asyncTransactionConfig.getId(), newConfigName);
			}
		}
		//In case config is not present.
		return null;
	}

	/**
	 * Delete config
	 * @param asyncTransactionConfigId config id to delete
	 */
	private void deleteAsyncTransactionConfig(long asyncTransactionConfigId){
		// The id is sent as the POST body, not in the path.
		readPostUrl(DELETE, asyncTransactionConfigId, null);
	}

	/**
	 * Delete config with name
	 * @param applicationName application name from which config is to be deleted
	 * @param configName config name to be deleted
	 */
	public void deleteAsyncTransactionConfig(String applicationName, String configName){
		AsyncTransactionConfig[] asyncTransactionConfigs = getAsyncTransactionConfigsForApplicaiton(applicationName);
		for (AsyncTransactionConfig asyncTransactionConfig : asyncTransactionConfigs) {
			// Every config with this name is deleted, not just the first. When nothing matches, no
			// request is sent and no error is raised.
			if(asyncTransactionConfig.getName().equals(configName)){
				deleteAsyncTransactionConfig(asyncTransactionConfig.getId());
			}
		}
	}

}
