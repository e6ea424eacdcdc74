/*
 * Policy-import result type that adds no members to BaseImportExportResult.
 */
package com.fenvetra.ee.controller.importexport.model.policies;

import com.fenvetra.ee.controller.config.xml.BaseImportExportResult;

public class PolicyImportResult extends BaseImportExportResult
{
}
