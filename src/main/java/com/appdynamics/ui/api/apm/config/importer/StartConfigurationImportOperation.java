package com.appdynamics.ui.api.apm.config.importer;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Per the field docs, targetApplicationId applies only when importIntoExistingApplication is true,
 * and newApplicationName only when it is false. Both flags are primitives, so an omitted one reads
 * false or 0.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class StartConfigurationImportOperation {
    /**
     * The file token which signifies where the configuration file that should be imported is located
     */
    public String fileToken;
    /**
     * The configuration types to import.
     */
    public ConfigurationImportType[] importTypes;
    /**
     * Determines whether the configuration should be imported into an existing target application or a new one should be created.
     */
    public boolean importIntoExistingApplication;
    /**
     * The ID of the target application into which configuration should be imported.
     */
    public long targetApplicationId;
    /**
     * The name of the new application.
     */
    public String newApplicationName;
}
