package com.appdynamics.ui.api.apm.config.importer;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Overall operation state, kept apart from each item's ConfigurationImportItemStatus. STARTED is
 * the only value that is not final.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum ConfigurationImportStatus {
    /**
     * The import operation has started
     */
    STARTED,
    /**
     * The import operation has finished
     */
    FINISHED,
    /**
     * The import operation has finished with errors
     */
    FINISHED_WITH_ERRORS
}
