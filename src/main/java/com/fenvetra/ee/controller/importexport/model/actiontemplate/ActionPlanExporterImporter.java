/*
 * Exports and imports action plans by fixing the shared exporter-importer's template base type to
 * ActionPlanTemplate. getTemplateForEntity chooses the empty template subclass that fits a given
 * plan entity. The two public methods only add ActionPlanTemplate.class to the inherited calls, so
 * a list of plan entities can be written to a Writer or a stream turned back into entities without
 * callers naming the template type.
 */
package com.fenvetra.ee.controller.importexport.model.actiontemplate;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AConfigEntity;
import com.fenvetra.ee.controller.entity.CustomEmailActionPlanEntity;
import com.fenvetra.ee.controller.entity.HttpRequestActionPlanEntity;
import com.fenvetra.ee.controller.importexport.model.shared.AConfigEntityTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.AConfigEntityTemplateExporterImporter;
import com.fenvetra.ee.controller.importexport.model.shared.importcontext.ConfigImportContext;

import java.io.InputStream;
import java.io.Writer;
import java.util.List;
import java.util.logging.Logger;

public class ActionPlanExporterImporter extends AConfigEntityTemplateExporterImporter {


    public ActionPlanExporterImporter(Logger logger) {
        super(logger);
    }

    @Override
    protected AConfigEntityTemplate getTemplateForEntity(AConfigEntity entity) {

        ActionPlanTemplate actionPlanTemplate;
        // Only custom email and HTTP request plan entities are supported; any other plan type
        // stops the export with UnsupportedOperationException rather than being skipped.
        if(entity instanceof CustomEmailActionPlanEntity)
            actionPlanTemplate = new CustomEmailActionPlanTemplate();
        else if (entity instanceof HttpRequestActionPlanEntity)
            actionPlanTemplate = new HttpRequestActionPlanTemplate();
        else
            throw new UnsupportedOperationException("Unsupported Action Plan for export");

        return actionPlanTemplate;
    }

    /**
     * Generic in P so a list of any AConfigEntity subtype can be passed; ActionPlanTemplate.class
     * is handed on as the base type the templates are written under.
     */
    public <P extends AConfigEntity> void convertEntitiesToTemplatesAndExport(List<P> actionPlans, Writer writer) throws ServerException {
        super.convertEntitiesToTemplatesAndExport(actionPlans, ActionPlanTemplate.class, writer);
    }

    /**
     * P is chosen by the caller and not checked here; the entities produced depend on which
     * template subclasses the stream yields.
     */
    public <P extends AConfigEntity> List<P> convertTemplatesToEntities(InputStream inputStream, ConfigImportContext importContext)
            throws ServerException {
        return super.convertTemplatesToEntities(inputStream, ActionPlanTemplate.class, importContext);
    }
}
