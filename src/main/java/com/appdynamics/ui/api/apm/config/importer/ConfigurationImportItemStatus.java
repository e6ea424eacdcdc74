/*
 * Per-item import states, from not imported or not started through in progress to succeeded,
 * succeeded with warnings, or failed.
 */
package com.appdynamics.ui.api.apm.config.importer;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum ConfigurationImportItemStatus {
    NOT_IMPORTED,
    IMPORT_NOT_STARTED,
    IN_PROGRESS,
    SUCCEEDED,
    SUCCEEDED_WITH_WARNINGS,
    FAILED,
}
