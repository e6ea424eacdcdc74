/*
 * Import result on top of BaseImportExportResult that can be tagged with an ActionTemplateType;
 * the no-argument constructor leaves the type null.
 */
package com.fenvetra.ee.controller.importexport.model.actiontemplate;

import com.fenvetra.ee.controller.config.xml.BaseImportExportResult;

public class ActionTemplateImportResult extends BaseImportExportResult {
    private ActionTemplateType templateType;

    public ActionTemplateImportResult() {
    }

    public ActionTemplateImportResult(ActionTemplateType templateType) {

        this.templateType = templateType;
    }
}
