package com.appdynamics.restuiserviceclient.config;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.apm.config.importer.ConfigurationImportProgress;
import com.appdynamics.ui.api.apm.config.importer.StartConfigurationImportOperation;

/**
 * Client for the "configurationImportService" endpoints. A file is identified by a token for a
 * file already on the server.
 */
public class ConfigurationImportUiServiceClient extends
		AControllerRestServiceClient {

	public ConfigurationImportUiServiceClient(ControllerInfo controllerClient) {
		super(controllerClient);
	}

	@Override
	public String getServiceUrl() {
		return "configurationImportService";
	}

	/**
	 * Returns the set of AppDynamics object types that are defined in the file
	 *
	 * @param fileToken the token used to identify the file on the server
	 * @return the set of types
	 */
	public String[] getConfigurationTypesInFile(String fileToken) {
		String[] configTypesInFile = readGetUrl("configurationTypes/" + fileToken, new String[0]);
		// Null and empty results both throw, so callers never get an empty array.
		if (configTypesInFile == null || configTypesInFile.length == 0) {
			throw new RuntimeException("No Configuration types found in file being uploaded.");
		}
		return configTypesInFile;
	}

	/**
	 * Initiates a configuration import operation
	 *
	 * @param importOperation the configuration import operation
	 * @return the configuration import progress returned by the server
	 */
	public ConfigurationImportProgress startConfigurationImport(StartConfigurationImportOperation importOperation) {
		return readPostUrl("startImport", importOperation, new ConfigurationImportProgress());
	}

	/**
	 * Returns the ConfigurationImportProgress object which indicates the current progress of the
	 * data import process
	 *
	 * @param importGUID id of the import
	 * @return the current import progress
	 */
	public ConfigurationImportProgress getConfigurationImportProgress(String importGUID) {
		// Each call makes a single GET. Polling until the import finishes is up to the caller.
		return readGetUrl("progress/" + importGUID, new ConfigurationImportProgress());
	}

}
