/*
 * Chooses the template class for each action entity on export and binds the generic template
 * converter to the ActionTemplate type for both directions. On export, a list of action entities
 * is handed to the base converter together with a writer, and this class supplies the per-entity
 * template choice. On import, templates are read from a stream and turned back into entities,
 * using an ActionImportContext for the entity manager, plan manager, target application and
 * result. Both public methods only forward to the base class with ActionTemplate.class fixed.
 */
package com.fenvetra.ee.controller.importexport.model.actions;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AConfigEntity;
import com.fenvetra.ee.controller.entity.ActionEntity;
import com.fenvetra.ee.controller.entity.CustomActionEntity;
import com.fenvetra.ee.controller.entity.CustomEmailActionEntity;
import com.fenvetra.ee.controller.entity.DiagnosticSessionActionEntity;
import com.fenvetra.ee.controller.entity.EmailActionEntity;
import com.fenvetra.ee.controller.entity.HttpRequestActionEntity;
import com.fenvetra.ee.controller.entity.JiraActionEntity;
import com.fenvetra.ee.controller.entity.RunLocalScriptActionEntity;
import com.fenvetra.ee.controller.entity.SMSActionEntity;
import com.fenvetra.ee.controller.entity.ThreadDumpActionEntity;
import com.fenvetra.ee.controller.entity.WorkflowActionEntity;
import com.fenvetra.ee.controller.importexport.model.shared.AConfigEntityTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.AConfigEntityTemplateExporterImporter;

import java.io.InputStream;
import java.io.Writer;
import java.util.List;
import java.util.logging.Logger;

public class ActionsExporterImporter extends AConfigEntityTemplateExporterImporter {

    public ActionsExporterImporter(Logger logger) {
        super(logger);
    }

    /**
     * Matches by instanceof in a fixed order, so an entity takes the first branch whose type it
     * satisfies. A subtype listed below one of its supertypes would never reach its own branch, so
     * new types must go above their supertypes. Any action type not listed throws
     * UnsupportedOperationException and aborts the export.
     */
    @Override
    protected AConfigEntityTemplate getTemplateForEntity(AConfigEntity entity) {
        ActionTemplate actionTemplate;
        if (entity instanceof EmailActionEntity) {
            actionTemplate = new EmailActionTemplate();
        } else if (entity instanceof SMSActionEntity) {
            actionTemplate = new SMSActionTemplate();
        } else if (entity instanceof DiagnosticSessionActionEntity) {
            actionTemplate = new DiagnosticSessionActionTemplate();
        } else if (entity instanceof RunLocalScriptActionEntity) {
            actionTemplate = new RunLocalScriptActionTemplate();
        } else if (entity instanceof ThreadDumpActionEntity) {
            actionTemplate = new ThreadDumpActionTemplate();
        } else if (entity instanceof HttpRequestActionEntity) {
            actionTemplate = new HttpRequestActionTemplate();
        } else if (entity instanceof CustomEmailActionEntity) {
            actionTemplate = new CustomEmailActionTemplate();
        } else if (entity instanceof CustomActionEntity) {
            actionTemplate = new CustomActionTemplate();
        } else if (entity instanceof WorkflowActionEntity) {
            actionTemplate = new WorkflowActionTemplate();
        } else if (entity instanceof JiraActionEntity) {
            actionTemplate = new JiraActionTemplate();
        }
        else {
            throw new UnsupportedOperationException("Unsupported Action for export");
        }
        return actionTemplate;
    }

    /**
     * ActionTemplate.class tells the base converter which template type to write.
     */
    public <P extends ActionEntity> void convertEntitiesToTemplatesAndExport(List<P> actions, Writer writer) throws ServerException {
        super.convertEntitiesToTemplatesAndExport(actions, ActionTemplate.class, writer);
    }

    /**
     * Entities come back typed as the caller's P. The context supplies what each template's
     * toEntity uses: the entity manager, the plan manager, the target application and the result.
     */
    public <P extends ActionEntity> List<P> convertTemplatesToEntities(InputStream importStream, ActionImportContext importContext) throws ServerException {
        return super.convertTemplatesToEntities(importStream, ActionTemplate.class, importContext);
    }
}
