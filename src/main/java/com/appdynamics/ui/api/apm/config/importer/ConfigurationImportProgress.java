package com.appdynamics.ui.api.apm.config.importer;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Returned both when an import starts and when its progress is polled. items starts as an empty
 * array, so readers can iterate it without a null check unless null is assigned.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ConfigurationImportProgress {
    /**
     * The current status of the configuration import operation
     */
    public ConfigurationImportStatus status;
    /**
     * Contains the details of the overall progress of the import operation.
     */
    public String detailLog;
    /**
     * Contains information about each individual configuration item that is about to be imported or that has already
     * been imported as part of the overall operation
     */
    public ConfigurationImportItem[] items = new ConfigurationImportItem[0];
    /**
     * Identifies the import operation.
     */
    public String sessionGUID;
}
