package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Request to start a batch configuration import. The fields are public and also have accessors, so
 * a write through either path changes the same field.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class StartConfigurationBatchImportOperation
{
    private static final long serialVersionUID = 1L;

    public String fileToken;

    @AS3CodeGen(allowEnumArray = true)
    public ConfigurationBatchImportType[] importTypes;

    /**
     * Primitive flag, so a request that never sets it reads as false.
     */
    public boolean importIntoExistingApplication;

    /**
     * Primitive long, so an unset target id reads as 0, not null.
     */
    public long targetApplicationId;

    public String newApplicationName;

    /**
     * @return the newApplicationName
     */
    public String getNewApplicationName() {
		return newApplicationName;
	}
    /**
     * @param newApplicationName the newApplicationName to set
     */
	public void setNewApplicationName(String newApplicationName) {
		this.newApplicationName = newApplicationName;
	}
    /**
     * @return the fileToken
     */
    public String getFileToken() {
        return fileToken;
    }

    /**
     * @param fileToken the fileToken to set
     */
    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }

    /**
     * @return the importTypes
     */
    public ConfigurationBatchImportType[] getImportTypes() {
        // Returns the stored array itself, so changes to its elements show up in this request.
        return importTypes;
    }

    /**
     * @param importTypes the importTypes to set
     */
    public void setImportTypes(ConfigurationBatchImportType[] importTypes) {
        // Keeps the caller's array reference rather than a copy.
        this.importTypes = importTypes;
    }

    /**
     * @return the importIntoExistingApplication
     */
    public boolean isImportIntoExistingApplication() {
        return importIntoExistingApplication;
    }

    /**
     * @param importIntoExistingApplication the importIntoExistingApplication to set
     */
    public void setImportIntoExistingApplication(boolean importIntoExistingApplication) {
        this.importIntoExistingApplication = importIntoExistingApplication;
    }

    /**
     * @return the targetApplicationId
     */
    public long getTargetApplicationId() {
        return targetApplicationId;
    }

    /**
     * @param targetApplicationId the targetApplicationId to set
     */
    public void setTargetApplicationId(long targetApplicationId) {
        this.targetApplicationId = targetApplicationId;
    }
}
