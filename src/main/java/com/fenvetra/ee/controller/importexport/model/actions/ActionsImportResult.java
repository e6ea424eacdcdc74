/*
 * Typed result for action imports; templates append warnings and errors to it.
 */
package com.fenvetra.ee.controller.importexport.model.actions;

import com.fenvetra.ee.controller.config.xml.BaseImportExportResult;

public class ActionsImportResult extends BaseImportExportResult {
}
