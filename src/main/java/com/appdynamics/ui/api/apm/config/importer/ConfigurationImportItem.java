package com.appdynamics.ui.api.apm.config.importer;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Represents a single configuration item being imported as part of the 'import configuration' operation.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ConfigurationImportItem {
    /**
     * The no-arg constructor lets deserializers create the item and then fill the public fields.
     * Type and status stay null until set.
     */
    public ConfigurationImportItem() {
    }

    public ConfigurationImportItem(ConfigurationImportType type, ConfigurationImportItemStatus status) {
        this.type = type;
        this.status = status;
    }

    /**
     * The type of imported configuration
     */
    public ConfigurationImportType type;

    /**
     * The overall status of the import operation of this item.
     */
    public ConfigurationImportItemStatus status;
}
