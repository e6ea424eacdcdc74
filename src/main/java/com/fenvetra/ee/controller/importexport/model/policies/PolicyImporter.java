/*
 * Turns EventReactorTemplate beans into EventReactorEntity objects bound to one named application
 * and returns them to the caller. The entry method resolves the application and its actions keyed
 * by tag once, then runs importTemplate for each template. importTemplate copies bean properties
 * and runs three steps in order: the event filter, the match criteria and the action wrappers.
 * Each step adds to a shared list of reasons instead of throwing, and any reason drops that policy
 * with one error. Errors and warnings collect in the inherited importResult, whose success flag is
 * set at the end from whether any errors exist.
 */
package com.fenvetra.ee.controller.importexport.model.policies;

import com.appdynamics.alerting.actions.api.ActionService;
import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.platform.dashboard.entity.EventFilterEntity;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionExecutionWrapper;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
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
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.EntityUniqueIdentifierEntityComponent;
import com.fenvetra.ee.controller.entity.EventReactorEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.importexport.ImportExportEntityService;
import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.EventAndEntityFilterImporter;
import com.fenvetra.ee.controller.importexport.model.shared.filters.entity.EntityMatchCriteriaTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.event.EventStreamItemFilterTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

public class PolicyImporter extends EventAndEntityFilterImporter
{
    /**
     * Message formats appended to importResult; each %s is filled by String.format at the point of
     * use.
     */
    public static final String EXCEPTION_WHILE_IMPORTING = "Exception while importing policy %s";
    public static final String MISSING_ACTION = "Missing Action named '%s'";
    public static final String MISSING_ACTIONS_LIST = "linked action(s) %s could not be found";
    public static final String NO_LINKED_ACTIONS = "policy had no linked actions";
    public static final String MISSING_ENTITIES_LIST = "linked %s(s) %s could not be found";
    public static final String NOT_IMPORTED_WITH_REASONS = "Not importing Policy %s: %s.";
    /**
     * Label used in place of the POLICY entity type name when naming missing linked entities.
     */
    private static final String HEALTH_RULE = "Health Rule";

    public PolicyImporter(IApplicationManagerInternal appMgr, IApplicationComponentManagerInternal appCompMgr,
                          IDBMonService dbMonService,
                          IInfoPointGathererConfigManagerInternal infoPointMgr, IMobileApplicationManagerInternal maMgr,
                          ImportExportEntityService importExportEntityService,
                          IJMXEntityManagerInternal jmxMgr, IApplicationDiagnosticDataManagerInternal addMgr,
                          IPolicyManagerInternal policyMgr, IEventReactorManagerInternal eventReactorMgr, EntityManager em,
                          Logger logger, PolicyImportResult importResult, ISimMachineIdToNodeIdMapper simMachineNodeMapper,
                          IMachineInstanceManagerInternal machineMgr, MdsIdentityAccessClient identityAccessClient,
                          IMetadataCache metadataCache, RelevantAppEntitiesFactory relevantAppEntitiesFactory,
                          ActionService actionService, BackendService backendService) {
        // Keeps no state of its own; results are recorded in the importResult handed to the
        // superclass.
        super(true, appMgr, appCompMgr, dbMonService, infoPointMgr, maMgr, importExportEntityService, jmxMgr,
                addMgr, policyMgr, eventReactorMgr, em, logger, importResult, simMachineNodeMapper,
                machineMgr, identityAccessClient, metadataCache, relevantAppEntitiesFactory, actionService,
                backendService);
    }

    /**
     * Failures are isolated per template: one bad template is recorded and skipped while the rest
     * continue. If resolving the application or its actions fails, no template is processed and
     * the returned list is empty. Example: three templates, one naming an unknown action tag, give
     * a warning and a rejection error, two returned entities, and success false.
     */
    public List<EventReactorEntity> importPoliciesToAppFromInputStream(String applicationName,
                                                                       List<EventReactorTemplate> templates,
                                                                       IdentityEntity user)
    {
        List<EventReactorEntity> entities = new ArrayList<EventReactorEntity>();

        String uiExMsg = null;
        Exception exception = null;

        try
        {

            ApplicationEntity app = getAppForName(applicationName);
            // Fetched once for all templates; importActionWrappers resolves each wrapper's tag
            // against this map.
            Map<String, Action> actionsInApp = getActionsInApp(app.getId());
            for (EventReactorTemplate template : templates)
            {
                try
                {
                    EventReactorEntity entity = importTemplate(template, app, actionsInApp);
                    // Null means importTemplate rejected the policy and already recorded why, so
                    // nothing is added.
                    if (entity != null)
                    {
                        entity.setCreatedBy(user);
                        entity.setModifiedBy(user);
                        entities.add(entity);
                    }
                }
                catch (Exception e)
                {
                    String err = String.format(EXCEPTION_WHILE_IMPORTING, template.getName());
                    importResult.appendError(err + " " + e);
                    logger.log(err, e);
                }
            }

        }
        catch (Exception ex)
        {
            uiExMsg = ex.getMessage();
            exception = ex;
            // Some exceptions carry no message, so toString is used to keep the recorded error
            // non-empty.
            if (uiExMsg == null)
            {
                uiExMsg = ex.toString();
            }
        }

        if (exception != null)
        {
            logger.log(exception.getMessage(), exception);
            importResult.appendError(uiExMsg);
        }

        // Counts every error in the shared result, including rejections recorded inside
        // importTemplate; warnings alone do not fail the import.
        if (importResult.getErrors().size() == 0)
        {
            importResult.setSuccess(true);
        }
        else
        {
            importResult.setSuccess(false);
        }

        return entities;
    }

    /**
     * All three steps always run, even after an earlier one has found a problem, so the single
     * error names every reason at once.
     */
    private EventReactorEntity importTemplate(EventReactorTemplate template, ApplicationEntity app,
                                              Map<String, Action> actionsInApp) throws Exception
    {
        EventReactorEntity result = new EventReactorEntity();
        List<String> reasonsNotImported = new ArrayList<String>();
        result.setApplication(app);

        // The application is set before the copy; the copy then moves every same-named property
        // the entity can write, such as the scalar policy fields.
        PropertyUtils.copyProperties(result, template);


        importEventFilter(template, result, reasonsNotImported, app);

        importEntityMatchCriteria(template, result, reasonsNotImported, app);

        importActionWrappers(template, result, reasonsNotImported, app, actionsInApp);

        if (!reasonsNotImported.isEmpty())
        {
            // Example: reasons ["policy had no linked actions"] for policy P give "Not importing
            // Policy P: policy had no linked actions."; multiple reasons are joined with "; ".
            importResult.appendError(String.format(NOT_IMPORTED_WITH_REASONS, result.getName(), StringUtils.join(reasonsNotImported, "; ")));
            // Returning null tells the caller to skip this policy; the partially built entity is
            // discarded.
            result = null;
        }

        return result;
    }

    /**
     * An absent filter is not a failure: the entity simply gets no event filter.
     */
    private void importEventFilter(EventReactorTemplate template, EventReactorEntity result,
                                   List<String> reasonsNotImported, ApplicationEntity app) throws ServerException
    {
        EventStreamItemFilterTemplate filterTemplate = template.getEventFilterTemplate();
        if (filterTemplate != null)
        {
            EventFilterEntity filterEntity = new EventFilterEntity();
            // The inherited helper resolves the template's identifiers within the target
            // application and records any it cannot find on the filter entity's missing list.
            handleEventFilter(filterTemplate, filterEntity, app);

            // Any unresolved entity blocks the whole filter from being attached and adds one
            // reason naming them.
            if (filterEntity.getMissingEntities() != null && !filterEntity.getMissingEntities().isEmpty())
            {
                reasonsNotImported.add(makeMissingEntitiesString(filterEntity.getMissingEntities()));
            }
            else
            {
                result.setEventFilter(filterEntity);
            }
        }
    }


    /**
     * Each criterion is resolved on its own; a criterion with missing entities adds one reason and
     * is left out, while resolved ones are kept.
     */
    private void importEntityMatchCriteria(EventReactorTemplate template, EventReactorEntity result,
                                           List<String> reasonsNotImported, ApplicationEntity app) throws ServerException
    {
        List<EntityMatchCriteriaTemplate> affectedEntityTemplates = template.getEntityFilterTemplates();
        List<APolicyAffectedMatchCriteriaEntity> affectedEntities = new ArrayList<APolicyAffectedMatchCriteriaEntity>();

        if (affectedEntityTemplates != null)
        {
            for (EntityMatchCriteriaTemplate affectedEntityTemplate : affectedEntityTemplates)
            {
                APolicyAffectedMatchCriteriaEntity affectedEntity = handleEntityMatchCriteria(app, affectedEntityTemplate);

                if (affectedEntity.getMissingEntities() != null && !affectedEntity.getMissingEntities().isEmpty())
                {
                    reasonsNotImported.add(makeMissingEntitiesString(affectedEntity.getMissingEntities()));
                }
                else
                {
                    affectedEntities.add(affectedEntity);
                }
            }
        }

        // Always set, possibly to an empty list when the template has none or all were dropped.
        result.setAffectedEntities(affectedEntities);
    }


    /**
     * Wrappers are attached only if every action tag resolves in the target application; otherwise
     * one reason lists all missing tags. Example: tags [a, x] with x unknown give the warning
     * "Missing Action named 'x'" and the reason "linked action(s) x could not be found".
     */
    private void importActionWrappers(EventReactorTemplate template, EventReactorEntity result,
                                      List<String> reasonsNotImported, ApplicationEntity app, Map<String, Action> actionsInApp)
            throws Exception
    {
        List<ActionWrapperTemplate> actionWrapperTemplates = template.getActionWrapperTemplates();

        if (actionWrapperTemplates != null && !actionWrapperTemplates.isEmpty())
        {
            List<ActionExecutionWrapper> actionWrappers = new ArrayList<ActionExecutionWrapper>();
            List<String> missingActionsForPolicy = new ArrayList<String>();
            for (ActionWrapperTemplate actionWrapperTemplate : actionWrapperTemplates)
            {
                ActionExecutionWrapper actionWrapper = new ActionExecutionWrapper();

                String actionTag = actionWrapperTemplate.getActionTag();
                Action action = actionsInApp.get(actionTag);
                if (action != null)
                {
                    // The action id comes from the target application's action found by tag.
                    actionWrapper.setActionId(action.getId());

                    PropertyUtils.copyProperties(actionWrapper, actionWrapperTemplate);
                    List<EntityDefinition> entities = new ArrayList<EntityDefinition>();

                    // Grouping by type lets each type's identifiers be resolved in one
                    // loadObjectsForUniqueIdentifiers call.
                    Map<EntityType, List<EntityUniqueIdentifierTemplate>> entitiesByType =
                            sortEntitiesByType(actionWrapperTemplate.getEntityIdentifierTemplates());
                    for (EntityType type : entitiesByType.keySet())
                    {
                        Map<EntityUniqueIdentifierTemplate, ?> resolvedObjectsMap =
                                loadObjectsForUniqueIdentifiers(app, type, entitiesByType.get(type));
                        for (Object resolvedObject : resolvedObjectsMap.values())
                        {
                            // One definition per value in the returned map, with its id read by
                            // getIdFromEntityOrDBMonDTO from either an entity or a DB monitoring
                            // DTO.
                            EntityDefinition resolvedEntity = new EntityDefinition(type,
                                                                                   EventAndEntityFilterImporter.getIdFromEntityOrDBMonDTO(
                                                                                           resolvedObject));
                            entities.add(resolvedEntity);
                        }
                    }

                    // The DTO setter takes an array, so the list is converted with an exactly
                    // sized array.
                    actionWrapper.setEntityDefinitions(entities.toArray(new EntityDefinition[entities.size()]));
                    actionWrappers.add(actionWrapper);
                }
                else
                {
                    // Each unknown tag is both a warning and, through the list below, part of the
                    // rejection reason.
                    importResult.appendWarning(String.format(MISSING_ACTION, actionTag));
                    missingActionsForPolicy.add(actionTag);
                }
            }

            if (missingActionsForPolicy.isEmpty())
            {
                result.setActionWrappers(
                        actionWrappers.toArray(new ActionExecutionWrapper[actionWrappers.size()]));
            }
            else
            {
                reasonsNotImported.add(
                        String.format(MISSING_ACTIONS_LIST, StringUtils.join(missingActionsForPolicy, ", ")));
            }
        }
        else
        {
            // A policy with no action wrappers is rejected outright.
            reasonsNotImported.add(NO_LINKED_ACTIONS);
        }


    }

    /**
     * Uses a HashMap, so types come back in no fixed order, while identifiers within one type keep
     * their input order. A null entity type is grouped under the null key.
     */
    private Map<EntityType, List<EntityUniqueIdentifierTemplate>> sortEntitiesByType(
            List<EntityUniqueIdentifierTemplate> entities)
    {
        Map<EntityType, List<EntityUniqueIdentifierTemplate>> entitiesByType =
                new HashMap<EntityType, List<EntityUniqueIdentifierTemplate>>();
        for (EntityUniqueIdentifierTemplate entity : entities)
        {
            EntityType type = entity.getEntityType();
            List<EntityUniqueIdentifierTemplate> templates = entitiesByType.get(type);
            if (templates == null)
            {
                templates = new ArrayList<EntityUniqueIdentifierTemplate>();
                entitiesByType.put(type, templates);
            }
            templates.add(entity);
        }

        return entitiesByType;
    }

    /**
     * If two actions share a tag, the later one in the service's array replaces the earlier in the
     * map.
     */
    private Map<String, Action> getActionsInApp(final long appId) throws ServerException
    {
        Action[] actionsInAppList = actionService.getActionsForApplication(appId);
        Map<String, Action> actionsInApp = new HashMap<String, Action>();
        for (final Action action : actionsInAppList)
        {
            actionsInApp.put(action.getActionTag(), action);
        }

        return actionsInApp;
    }

    /**
     * The type label comes from the first element only, so callers pass a non-empty list, and both
     * check isEmpty first. Example: missing entries of type POLICY named HR1 and HR2 give "linked
     * Health Rule(s) HR1, HR2 could not be found".
     */
    private String makeMissingEntitiesString(List<EntityUniqueIdentifierEntityComponent> missingEntities)
    {
        String type = EntityType.POLICY.name().equals(missingEntities.get(0).getEntityType()) ?
                      HEALTH_RULE : missingEntities.get(0).getEntityType();

        List<String> namesList = new ArrayList<String>();
        for (EntityUniqueIdentifierEntityComponent missingEntity : missingEntities)
        {
            namesList.add(missingEntity.getEntityName());
        }
        return String.format(MISSING_ENTITIES_LIST,
                             type,
                             StringUtils.join(namesList, ", "));
    }

}
