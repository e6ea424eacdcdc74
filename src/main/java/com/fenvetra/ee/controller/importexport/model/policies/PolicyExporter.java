/*
 * Converts policy entities into EventReactorTemplate beans and writes them to a writer as one
 * indented JSON array. exportPolicies converts every entity with exportEntity before it writes
 * anything. Then a single Jackson call serializes the list. exportEntity copies same-named bean
 * properties and then builds the nested event filter, match-criteria and action-wrapper templates
 * by hand, using helpers inherited from EventAndEntityFilterExporter scoped to the policy's
 * application. Any exception on the way is logged and rethrown as InternalServerException.
 */
package com.fenvetra.ee.controller.importexport.model.policies;

import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.dashboard.entity.EventFilterEntity;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IJMXEntityManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEventReactorManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.entity.APolicyAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.ActionExecutionWrapperEntity;
import com.fenvetra.ee.controller.entity.ActionExecutionWrapperEntityDefinitionEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.EventReactorEntity;
import com.fenvetra.ee.controller.importexport.ImportExportEntityService;
import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.EventAndEntityFilterExporter;
import com.fenvetra.ee.controller.importexport.model.shared.filters.entity.EntityMatchCriteriaTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.event.EventStreamItemFilterTemplate;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

import org.apache.commons.beanutils.PropertyUtils;

public class PolicyExporter extends EventAndEntityFilterExporter
{
    /**
     * Holds no state of its own; every collaborator goes unchanged to the superclass, whose
     * helpers and logger the methods below use.
     */
    public PolicyExporter(IApplicationManagerInternal appMgr, IApplicationComponentManagerInternal appCompMgr,
                          IDBMonService dbMonService,
                          IInfoPointGathererConfigManagerInternal infoPointMgr, IMobileApplicationManagerInternal maMgr,
                          ImportExportEntityService importExportEntityService, BtService btService,
                          IJMXEntityManagerInternal jmxMgr,
                          IApplicationDiagnosticDataManagerInternal addMgr, IPolicyManagerInternal policyMgr,
                          IEventReactorManagerInternal eventReactorMgr, EntityManager em,
                          ISimMachineIdToNodeIdMapper simMachineNodeMapper, IMachineInstanceManagerInternal machineMgr,
                          MdsIdentityAccessClient identityAccessClient, IMetadataCache metadataCache, Logger logger,
                          RelevantAppEntitiesFactory relevantAppEntitiesFactory) {
        super(appMgr, appCompMgr, dbMonService, infoPointMgr, maMgr, importExportEntityService, btService,
                jmxMgr, addMgr, policyMgr, eventReactorMgr, em, simMachineNodeMapper, machineMgr,
                identityAccessClient, metadataCache, logger, relevantAppEntitiesFactory);
    }

    /**
     * A fresh mapper per export, with INDENT_OUTPUT so each nested object and list is written on
     * its own indented lines.
     */
    private ObjectMapper getObjectMapper()
    {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
        return objectMapper;
    }

    /**
     * Because all entities are converted before serialization starts, a failure in any single
     * entity aborts the export before the writer receives output; an empty entity list produces an
     * empty JSON array.
     */
    public void exportPolicies(List<EventReactorEntity> entities, Writer writer)
        throws InternalServerException
    {
        try
        {
            List<EventReactorTemplate> templates = new ArrayList<EventReactorTemplate>();

            for (EventReactorEntity entity : entities)
            {
                EventReactorTemplate template = exportEntity(entity);
                templates.add(template);
            }

            ObjectMapper objectMapper = getObjectMapper();

            // Builds the List<EventReactorTemplate> type explicitly so the writer serializes with
            // the declared element type instead of relying on the erased runtime list type.
            JavaType type = objectMapper.getTypeFactory().constructCollectionType(
                    List.class, EventReactorTemplate.class);
            objectMapper.writerWithType(type).writeValue(writer, templates);

        }
        catch (Exception ex)
        {
            // Every exception, including checked ones from copyProperties and I/O errors from the
            // writer, is logged with its stack trace and wrapped with the original as cause; the
            // message may be null.
            logger.log(Level.WARNING, ex.getMessage(), ex);
            throw new InternalServerException(ex.getMessage(), ex);
        }
    }

    /**
     * Builds one template: the application name, then bulk-copied scalar properties, then the
     * three nested structures, each resolved against this policy's application.
     */
    private EventReactorTemplate exportEntity(EventReactorEntity entity)
        throws Exception
    {
        EventReactorTemplate result = new EventReactorTemplate();

        // The application is kept because both the event filter and each action wrapper's entity
        // identifiers are resolved relative to it.
        ApplicationEntity app = entity.getApplication();
        result.setApplicationName(entity.getApplication().getName());

        // Copies every property that the entity can read and the template can write under the same
        // name; properties with no name match on the entity are filled explicitly below.
        PropertyUtils.copyProperties(result, entity);

        // EventFilters
        EventFilterEntity filterEntity = entity.getEventFilterEntity();
        // With no filter the template field stays null, and the default mapper writes it as a JSON
        // null.
        if (filterEntity != null)
        {
            EventStreamItemFilterTemplate filterTemplate = new EventStreamItemFilterTemplate();
            // The inherited helper fills the template from the filter entity, scoped by the
            // application's id.
            handleEventFilter(filterTemplate, filterEntity, app.getId());

            result.setEventFilterTemplate(filterTemplate);
        }

        // Entity/Match Criteria
        Collection<APolicyAffectedMatchCriteriaEntity> affectedEntities = entity.getAffectedEntityMatchCriteriaEntities();
        // The list is created even when the entity has no criteria, so the output holds an empty
        // array instead of null.
        List<EntityMatchCriteriaTemplate> affectedEntityTemplates = new ArrayList<EntityMatchCriteriaTemplate>();

        if (affectedEntities != null)
        {
            for (APolicyAffectedMatchCriteriaEntity affectedEntity : affectedEntities)
            {
                EntityMatchCriteriaTemplate affectedEntityTemplate = createMatchCriteriaTemplate(app, affectedEntity);
                affectedEntityTemplates.add(affectedEntityTemplate);
            }
        }
        result.setEntityFilterTemplates(affectedEntityTemplates);


        // ActionWrappers
        Collection<ActionExecutionWrapperEntity> actionWrappers = entity.getActionWrapperEntities();
        List<ActionWrapperTemplate> actionWrapperTemplates = new ArrayList<ActionWrapperTemplate>();

        for (ActionExecutionWrapperEntity actionWrapper : actionWrappers)
        {
            ActionWrapperTemplate actionWrapperTemplate = new ActionWrapperTemplate();

            // The tag is set explicitly after the bulk copy, so the template carries the wrapper's
            // tag even if the copy did not set it; the importer later matches actions by this tag.
            PropertyUtils.copyProperties(actionWrapperTemplate, actionWrapper);

            actionWrapperTemplate.setActionTag(actionWrapper.getActionTag());

            List<ActionExecutionWrapperEntityDefinitionEntity> entityDefinitionEntities = actionWrapper.getEntityDefEntities();
            List<EntityUniqueIdentifierTemplate> entityDefinitionTemplates =
                    new ArrayList<EntityUniqueIdentifierTemplate>();

            if (entityDefinitionEntities != null)
            {
                for (ActionExecutionWrapperEntityDefinitionEntity entityDefinitionEntity : entityDefinitionEntities)
                {
                    // The entity type is optional-valued; orNull passes null when it is absent,
                    // and each definition becomes a portable identifier built from the
                    // application, type and id.
                    entityDefinitionTemplates.add(createEntityUniqueIdentifier(app,
                                                                               entityDefinitionEntity.getEntityType().orNull(),
                                                                               entityDefinitionEntity.getEntityId()));
                }
            }

            // Always a list, empty when the wrapper has no entity definitions, so the importer's
            // grouping step receives a list.
            actionWrapperTemplate.setEntityIdentifierTemplates(entityDefinitionTemplates);

            actionWrapperTemplates.add(actionWrapperTemplate);
        }

        result.setActionWrapperTemplates(actionWrapperTemplates);
        return result;
    }
}
