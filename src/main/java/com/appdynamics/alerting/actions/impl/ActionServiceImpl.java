/*
 * A JPA-backed implementation of the action service. Each public method maps an application or
 * entity to its account through checkAccount before reading or writing, so another account's data
 * is filtered out or refused. Creation picks the entity class from ENTITY_CLASSES by the DTO's
 * exact class. Both create and update copy the DTO into the entity through fromDTO, which
 * re-checks the account of the resulting application. Import and export leave the JSON conversion
 * to ActionsExporterImporter; this class adds the name de-duplication on import and the id filter
 * on export.
 */
package com.appdynamics.alerting.actions.impl;

import com.appdynamics.alerting.actions.api.ActionService;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.apm.IApplicationService;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.AzureAction;
import com.fenvetra.ee.controller.api.dto.CustomAction;
import com.fenvetra.ee.controller.api.dto.CustomEmailAction;
import com.fenvetra.ee.controller.api.dto.DiagnosticSessionAction;
import com.fenvetra.ee.controller.api.dto.EmailAction;
import com.fenvetra.ee.controller.api.dto.HttpRequestAction;
import com.fenvetra.ee.controller.api.dto.JiraAction;
import com.fenvetra.ee.controller.api.dto.RunLocalScriptAction;
import com.fenvetra.ee.controller.api.dto.SMSAction;
import com.fenvetra.ee.controller.api.dto.ThreadDumpAction;
import com.fenvetra.ee.controller.api.dto.WorkflowAction;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.action.IAlertActionPlanManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.manage.IWorkflowManagerInternal;
import com.fenvetra.ee.controller.entity.ActionEntity;
import com.fenvetra.ee.controller.entity.AzureActionEntity;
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
import com.fenvetra.ee.controller.importexport.model.actions.ActionImportContext;
import com.fenvetra.ee.controller.importexport.model.actions.ActionsExporterImporter;
import com.fenvetra.ee.controller.importexport.model.actions.ActionsImportResult;

import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

/**
 * Keeps the actions of applications in the action table and its per-type tables, and imports and
 * exports them as JSON templates. Actions are read, created, changed and deleted only in applications of
 * the caller's account; another account's action is answered as an unknown one.
 */
@Singleton
public class ActionServiceImpl implements ActionService {

    /**
     * This returns all actions of one application in id order; listing, the import's name check
     * and export all use it.
     */
    private static final String GET_FOR_APPLICATION =
            "select e from ActionEntity e where e.application.id = :applicationId order by e.id";
    /**
     * Ids that are not found are simply missing from the result. The account filter is applied
     * afterwards in Java, not in the query.
     */
    private static final String GET_BY_IDS =
            "select e from ActionEntity e where e.id in (:ids) order by e.id";
    /**
     * The query returns the names of policies whose action wrappers point at any of the given
     * actions. It is distinct, so a policy that uses several of them is named once.
     */
    private static final String GET_POLICIES_USING =
            "select distinct r.name from EventReactorEntity r join r.actionWrappers w where w.action.id in (:ids)";

    /** The entity class of each action type. */
    private static final Map<Class<? extends Action>, Class<? extends ActionEntity>> ENTITY_CLASSES = new LinkedHashMap<>();
    static {
        // newEntity compares classes exactly, so a DTO subclass that is not listed is refused as
        // unsupported even when its parent is listed.
        ENTITY_CLASSES.put(EmailAction.class, EmailActionEntity.class);
        ENTITY_CLASSES.put(SMSAction.class, SMSActionEntity.class);
        ENTITY_CLASSES.put(DiagnosticSessionAction.class, DiagnosticSessionActionEntity.class);
        ENTITY_CLASSES.put(RunLocalScriptAction.class, RunLocalScriptActionEntity.class);
        ENTITY_CLASSES.put(ThreadDumpAction.class, ThreadDumpActionEntity.class);
        ENTITY_CLASSES.put(HttpRequestAction.class, HttpRequestActionEntity.class);
        ENTITY_CLASSES.put(CustomEmailAction.class, CustomEmailActionEntity.class);
        ENTITY_CLASSES.put(CustomAction.class, CustomActionEntity.class);
        ENTITY_CLASSES.put(WorkflowAction.class, WorkflowActionEntity.class);
        ENTITY_CLASSES.put(JiraAction.class, JiraActionEntity.class);
        ENTITY_CLASSES.put(AzureAction.class, AzureActionEntity.class);
    }

    /**
     * This is a provider rather than an entity manager, so getEntityManager calls get() afresh at
     * each use.
     */
    private final Provider<EntityManager> entityManagerProvider;
    private final DeleteEntitiesHelper deleteEntitiesHelper;
    private final IWorkflowManagerInternal workflowManager;
    private final IApplicationService applicationService;

    @Inject
    public ActionServiceImpl(Provider<EntityManager> entityManagerProvider, DeleteEntitiesHelper deleteEntitiesHelper,
                             IWorkflowManagerInternal workflowManager, IApplicationService applicationService) {
        this.entityManagerProvider = entityManagerProvider;
        this.deleteEntitiesHelper = deleteEntitiesHelper;
        this.workflowManager = workflowManager;
        this.applicationService = applicationService;
    }

    @Override
    @SuppressWarnings("unchecked")
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Action createAction(Action action) {
        if (action == null) {
            throw new IllegalArgumentException("Action is not specified");
        }
        EntityManager entityManager = getEntityManager();
        // An unknown DTO class throws IllegalArgumentException before anything is persisted.
        ActionEntity entity = newEntity(action);
        // fromDTO rejects an application outside the caller's account, so a refused action is
        // never persisted.
        fromDTO(entity, action, entityManager);
        entityManager.persist(entity);
        // The returned DTO is built from the persisted entity, not taken from the caller's input
        // object.
        return (Action) entity.toDTO();
    }

    @Override
    @SuppressWarnings("unchecked")
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Action updateAction(Action action) {
        if (action == null) {
            throw new IllegalArgumentException("Action is not specified");
        }
        EntityManager entityManager = getEntityManager();
        // The lookup uses the base entity class, so it finds actions of every type. An id from
        // another account is reported just like a missing one.
        ActionEntity entity = entityManager.find(ActionEntity.class, action.getId());
        if (entity == null || !checkAccount(entity.getApplication().getId())) {
            throw new IllegalArgumentException("Action id: " + action.getId() + " does not exist");
        }
        // The found entity is managed, so the copied values are written without a persist or
        // merge. fromDTO checks the account again in case the DTO moves the action to another
        // application.
        fromDTO(entity, action, entityManager);
        return (Action) entity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Action[] getActionsForApplication(long appId) {
        // An application of another account gives an empty array, not an error.
        return checkAccount(appId) ? toDTOs(getEntitiesForApplication(appId)) : new Action[0];
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteActions(long[] ids) throws ServerException {
        if (ids == null || ids.length == 0) {
            return;
        }
        List<Long> actionIds = new ArrayList<>(ids.length);
        for (long id : ids) {
            ActionEntity entity = getEntityManager().find(ActionEntity.class, id);
            // Ids with no entity are kept, while ids of another account's actions are dropped. For
            // example, ids [5, 9], where 9 belongs to another account, leave [5].
            if (entity == null || checkAccount(entity.getApplication().getId())) {
                actionIds.add(id);
            }
        }
        // When the filter leaves nothing, the policy query and the delete are both skipped.
        if (actionIds.isEmpty()) {
            return;
        }
        // A policy's action wrapper points at its action: the policy could no longer be read.
        List<String> policies = getEntityManager().createQuery(GET_POLICIES_USING, String.class)
                .setParameter("ids", actionIds).getResultList();
        // Any policy that uses any of the actions blocks the whole delete. No action is removed,
        // and the message names the policies.
        if (!policies.isEmpty()) {
            throw new IllegalOperationException("Cannot delete actions " + actionIds + " as the policies "
                    + policies + " use them");
        }
        try {
            deleteEntitiesHelper.deleteEntities(ActionEntity.class, actionIds, getEntityManager());
        } catch (ServerException e) {
            throw new IllegalStateException("Failed to delete actions " + actionIds, e);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Action[] getActionsByIds(long[] actionIds) {
        // Null or empty input returns an empty array without running a query, which also avoids an
        // empty IN list.
        if (actionIds == null || actionIds.length == 0) {
            return new Action[0];
        }
        List<Long> ids = new ArrayList<>(actionIds.length);
        for (long id : actionIds) {
            ids.add(id);
        }
        TypedQuery<ActionEntity> query = getEntityManager().createQuery(GET_BY_IDS, ActionEntity.class);
        query.setParameter("ids", ids);
        List<ActionEntity> entities = new ArrayList<>(query.getResultList());
        // The filter runs after the query and costs one account lookup and one permission check
        // for each returned entity.
        entities.removeIf(entity -> !checkAccount(entity.getApplication().getId()));
        return toDTOs(entities);
    }

    /**
     * Actions whose name the application already has are skipped with a warning.
     *
     * @return the import result as JSON
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String importActions(Application application, InputStream inputStream, Logger logger) throws ServerException {
        // The account is checked before anything is read, so an import into another account's
        // application fails as if the application were unknown.
        if (!checkAccount(application.getId())) {
            throw new IllegalArgumentException("Application id: " + application.getId() + " does not exist");
        }
        EntityManager entityManager = getEntityManager();
        ActionsImportResult importResult = new ActionsImportResult();
        // The plan manager is taken from the container's global beans at each import rather than
        // injected.
        ActionImportContext context = new ActionImportContext(logger, entityManager,
                ContextImpl.getInstance().getGlobalBeanInstance(IAlertActionPlanManager.class), workflowManager,
                application.getId(), importResult);

        // The set holds the names already in the application and gains each imported name as that
        // action is persisted. So of two imported actions with the same name, only the first is
        // kept.
        Set<String> existingNames = new HashSet<>();
        for (ActionEntity existing : getEntitiesForApplication(application.getId())) {
            existingNames.add(existing.getName());
        }
        List<ActionEntity> imported = new ActionsExporterImporter(logger).convertTemplatesToEntities(inputStream, context);
        for (ActionEntity entity : imported) {
            // Null entries from the converter are skipped without a warning.
            if (entity == null) {
                continue;
            }
            if (!existingNames.add(entity.getName())) {
                importResult.appendWarning("Action '" + entity.getName() + "' already exists in application '"
                        + application.getName() + "'; skipped");
                continue;
            }
            entityManager.persist(entity);
        }
        // Success depends only on errors, so skipped duplicates add warnings but leave it true.
        importResult.setSuccess(importResult.getErrors().isEmpty());
        return importResult.toJSON();
    }

    /**
     * Exports the given actions of the application, or all of them when no ids are given.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void exportActions(long applicationId, Writer writer, Logger logger, long... actionIds) throws ServerException {
        // An application of another account exports as an empty list rather than failing.
        List<ActionEntity> entities = checkAccount(applicationId)
                ? getEntitiesForApplication(applicationId) : new ArrayList<>();
        if (actionIds != null && actionIds.length > 0) {
            Set<Long> wanted = new HashSet<>();
            for (long id : actionIds) {
                wanted.add(id);
            }
            // Ids that are not in this application are ignored, so a request for only unknown ids
            // exports nothing.
            entities.removeIf(entity -> !wanted.contains(entity.getId()));
        }
        new ActionsExporterImporter(logger).convertEntitiesToTemplatesAndExport(entities, writer);
    }

    private static ActionEntity newEntity(Action action) {
        // The map is scanned for the DTO's exact class. For example, an EmailAction DTO gets a new
        // EmailActionEntity through its no-argument constructor.
        for (Map.Entry<Class<? extends Action>, Class<? extends ActionEntity>> entry : ENTITY_CLASSES.entrySet()) {
            if (entry.getKey() == action.getClass()) {
                try {
                    return entry.getValue().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    // This is reached only when the entity class has no accessible no-argument
                    // constructor or that constructor throws.
                    throw new IllegalStateException("Cannot create " + entry.getValue().getSimpleName(), e);
                }
            }
        }
        throw new IllegalArgumentException("Unsupported action type " + action.getClass().getName());
    }

    /**
     * An application of another account is refused as an unknown one.
     */
    @SuppressWarnings("unchecked")
    private void fromDTO(ActionEntity entity, Action action, EntityManager entityManager) {
        try {
            // Validation errors from the entity's own copy step are reported as
            // IllegalArgumentException naming the action.
            entity.fromDTO(action, entityManager);
        } catch (IllegalObjectStateException e) {
            throw new IllegalArgumentException("Invalid action " + action.getName() + ": " + e.getMessage(), e);
        }
        // The check comes after the copy because the application comes from the DTO. Another
        // account's application is reported as an unspecified one.
        if (!checkAccount(entity.getApplication().getId())) {
            throw new IllegalArgumentException("Invalid action " + action.getName() + ": application is not specified");
        }
    }

    private List<ActionEntity> getEntitiesForApplication(long applicationId) {
        TypedQuery<ActionEntity> query = getEntityManager().createQuery(GET_FOR_APPLICATION, ActionEntity.class);
        query.setParameter("applicationId", applicationId);
        return new ArrayList<>(query.getResultList());
    }

    private static Action[] toDTOs(List<ActionEntity> entities) {
        Action[] actions = new Action[entities.size()];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = (Action) entities.get(i).toDTO();
        }
        return actions;
    }

    /**
     * The persistors' account check: false when the application has no account or the caller may
     * not reach it (another account's application).
     */
    private boolean checkAccount(long applicationId) {
        // An application with no account is refused without a permission check.
        Optional<Long> accountId = applicationService.getAccountIdForApplication(applicationId);
        if (!accountId.isPresent()) {
            return false;
        }
        try {
            // A denied permission arrives as a ServerException and is treated as no access. Each
            // check costs two service calls.
            applicationService.checkPermissionsForApplication(applicationId, accountId.get());
        } catch (ServerException e) {
            return false;
        }
        return true;
    }

    private EntityManager getEntityManager() {
        return entityManagerProvider.get();
    }
}
