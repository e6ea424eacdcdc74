/*
 * Shared JSON export and import of config entity lists for concrete exporter-importers. Export
 * asks the subclass for a template per entity, fills it from the entity and writes the whole list
 * as pretty-printed JSON. Import reads a JSON list of one root template class, turns each template
 * into an entity, and records any failure in the context's import result instead of throwing.
 */
package com.fenvetra.ee.controller.importexport.model.shared;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.config.xml.BaseImportExportResult;
import com.fenvetra.ee.controller.entity.AConfigEntity;
import com.fenvetra.ee.controller.importexport.model.shared.importcontext.ConfigImportContext;

import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AConfigEntityTemplateExporterImporter {

    private Logger logger;

    public AConfigEntityTemplateExporterImporter(Logger logger) {
        this.logger = logger;
    }

    protected Logger getLogger() {
        return logger;
    }

    /**
     * Builds a new mapper on every call with indented output; a subclass override changes the
     * mapper for both export and import.
     */
    protected ObjectMapper getObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();

        //setup pretty printing
        objectMapper.enable(SerializationFeature.INDENT_OUTPUT);

        return objectMapper;
    }

    /**
     * Must return a new template per entity, since each returned object is filled and kept in the
     * export list; reusing one instance would repeat the last entity several times.
     */
    protected abstract AConfigEntityTemplate getTemplateForEntity(AConfigEntity configEntity);

    protected <P extends AConfigEntity> void convertEntitiesToTemplatesAndExport(List<P> configEntities,
                                                                                 Class rootTemplateClass,
                                                                                 Writer writer) throws ServerException {
        try {
            //convert entities to templates
            List<AConfigEntityTemplate> configEntityTemplates = new ArrayList<AConfigEntityTemplate>();
            for (AConfigEntity configEntity : configEntities) {
                AConfigEntityTemplate template = getTemplateForEntity(configEntity);
                template.fromEntity(configEntity);

                configEntityTemplates.add(template);
            }

            ObjectMapper objectMapper = getObjectMapper();
            // The element type is given explicitly as rootTemplateClass because the runtime list
            // carries no element type after erasure.
            JavaType type = objectMapper.getTypeFactory().constructCollectionType(List.class, rootTemplateClass);

            objectMapper.writerWithType(type).writeValue(writer, configEntityTemplates);

        } catch (Exception ex) {
            // Any failure, in conversion or in writing, is logged and rethrown as an
            // InternalServerException with the same message.
            logger.log(Level.WARNING, ex.getMessage(), ex);
            throw new InternalServerException(ex.getMessage(), ex);
        }
    }

    protected <C extends ConfigImportContext, P extends AConfigEntity, T extends AConfigEntityTemplate<P, C>> List<P> convertTemplatesToEntities(InputStream inputStream,
                                                                                                                                               Class<T> rootTemplateClass,
                                                                                                                                               C importContext) throws ServerException {
        List<P> configEntities = new ArrayList<P>();

        // Only the caught exception and its user-facing message are kept; the result is updated
        // once, after the try block.
        String uiExMsg = null;
        Exception exception = null;

        try {
            ObjectMapper objectMapper = getObjectMapper();
            JavaType type = objectMapper.getTypeFactory().constructCollectionType(List.class, rootTemplateClass);

            List<T> configEntityTemplates = objectMapper.readValue(inputStream, type);
            for (T configEntityTemplate : configEntityTemplates) {
                // If a template fails here, the entities converted before it stay in the list,
                // which is still returned; a failure on the third of three templates returns two
                // entities and one error.
                P configEntity = configEntityTemplate.toEntity(importContext);

                configEntities.add(configEntity);
            }

        } catch (JsonParseException ex) {
            uiExMsg = ExportImportErrorConstants.JSON_PARSE_EX_MESSAGE;
            exception = ex;
        } catch (JsonMappingException ex) {
            uiExMsg = ExportImportErrorConstants.JSON_MAPPING_EX_MESSAGE;
            exception = ex;
        } catch (Exception ex) {
            // Other failures show their own message, or toString when the message is null, so the
            // appended error is never null.
            uiExMsg = ex.getMessage();
            exception = ex;
            if (uiExMsg == null) {
                uiExMsg = ex.toString();
            }
        }

        // The context and its import result must be non-null; success below counts every error
        // already in the result, not only one appended here.
        BaseImportExportResult importResult = importContext.getImportResult();
        if (exception != null) {

            logger.log(Level.WARNING, exception.getMessage(), exception);
            importResult.appendError(uiExMsg);
        }

        if (importResult.getErrors().size() == 0) {
            importResult.setSuccess(true);
        } else {
            importResult.setSuccess(false);
        }

        return configEntities;
    }
}
