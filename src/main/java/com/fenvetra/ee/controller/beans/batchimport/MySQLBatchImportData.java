/*
 * Mutable holder for the state of one batch import run: the target application id and whether that
 * application already exists, the imported entities grouped by class and keyed by a Long, the file
 * token, the status and a message builder. It has only getters and setters, and nothing validates
 * or copies the values.
 */
package com.fenvetra.ee.controller.beans.batchimport;

import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportItemStatus;
import com.fenvetra.ee.controller.entity.AEntity;

import java.util.HashMap;
import java.util.Map;

public class MySQLBatchImportData 
{
	/**
	 * Defaults to false until setIsImportIntoExistingApplication is called.
	 */
	private boolean isImportIntoExistingApplication = false;
	
	private Long applicationId;
	
	/**
	 * Starts as an empty map. The getter returns this same instance, so callers fill it in place,
	 * while the setter replaces it outright.
	 */
	private Map<Class,Map<Long,AEntity>> classToEntityDataMap = new HashMap<Class,Map<Long,AEntity>>(); 
	/*
	 * File token of the import
	 */
	private String fileToken;
	/*
	 * Status of the import
	 */
	private ConfigurationBatchImportItemStatus status;
	
	/**
	 * Null until setMessageBuilder is called; the getter hands out the same builder, so appended
	 * text is shared with every holder of it.
	 */
	private StringBuilder messageBuilder;
	
	public Long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(Long applicationId) {
		this.applicationId = applicationId;
	}

	public boolean isImportIntoExistingApplication() {
		return isImportIntoExistingApplication;
	}

	public void setIsImportIntoExistingApplication(boolean isImportIntoExistingApplication) {
		this.isImportIntoExistingApplication = isImportIntoExistingApplication;
	}

	
	public void setFileToken(String fileToken) {
		this.fileToken = fileToken;
	}

	public Map<Class, Map<Long, AEntity>> getClassToEntityDataMap() {
		return classToEntityDataMap;
	}

	public void setClassToEntityDataMap(Map<Class, Map<Long, AEntity>> classToEntityDataMap) {
		this.classToEntityDataMap = classToEntityDataMap;
	}

	/**
	 * @return the fileToken
	 */
	public String getFileToken() {
		return fileToken;
	}

	/**
	 * @return the status
	 */
	public ConfigurationBatchImportItemStatus getImportStatus() 
	{
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setImportStatus(ConfigurationBatchImportItemStatus status) 
	{
		this.status = status;
	}

	/**
	 * @return the messageBuilder
	 */
	public StringBuilder getMessageBuilder() 
	{
		return messageBuilder;
	}

	/**
	 * @param messageBuilder the messageBuilder to set
	 */
	public void setMessageBuilder(StringBuilder messageBuilder) 
	{
		this.messageBuilder = messageBuilder;
	}
	
}
