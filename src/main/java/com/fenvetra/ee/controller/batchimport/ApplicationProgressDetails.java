/*
 * Tracks one application's progress through a batch configuration import: an overall status name,
 * a free-form detail log, and a map from import type name to item status name. Callers first run
 * initElementStatusMap to mark the import STARTED and seed the map, then read and update the
 * status, log and map through the accessors.
 */
package com.fenvetra.ee.controller.batchimport;

import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportItemStatus;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportStatus;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;

import java.util.HashMap;
import java.util.Map;

public class ApplicationProgressDetails {
	private String applicationName;
	private Map<String, String> elementStatusMap;
	private String detailLog;
	private String importStatus;
	
	public ApplicationProgressDetails () {
		elementStatusMap = new HashMap<String, String>();
		// Starting the log as an empty string means getDetailLog returns non-null even before any
		// setDetailLog call.
		detailLog = "";
	}

	/**
	 * Returns the live map rather than a copy, so changes a caller makes to it change this
	 * object's per-type statuses.
	 */
	public Map<String, String> getElementStatusMap() {
		return elementStatusMap;
	}

	public String getDetailLog() {
		return detailLog;
	}

	public void setDetailLog(String detailLog) {
		this.detailLog = detailLog;
	}

	public String getImportStatus() {
		return importStatus;
	}

	public void setImportStatus(String importStatus) {
		this.importStatus = importStatus;
	}
	
	/**
	 * Entries for types missing from the array are left alone, and a duplicate type just rewrites
	 * the same key. An empty array only sets the status to STARTED.
	 */
	public void initElementStatusMap(ConfigurationBatchImportType[] configImportTypes) {
		this.importStatus = ConfigurationBatchImportStatus.STARTED.name();
        for(ConfigurationBatchImportType type: configImportTypes){
        	elementStatusMap.put(type.name(), ConfigurationBatchImportItemStatus.IMPORT_NOT_STARTED.name());
        }
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}	
}
