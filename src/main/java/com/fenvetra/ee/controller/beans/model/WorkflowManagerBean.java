/*
 * Manages workflow configuration objects and guards other objects' deletion against workflow
 * references. The public create, update, delete and copy methods pass when the caller has the
 * system role or holds the needed permission on the workflow's application, then hand off to
 * protected internal methods that call the inherited persistence helpers. onBeforeDelete acts as a
 * pre-delete hook: deleting applications removes their workflow snapshots, workflow actions and
 * workflows in that order, while deleting tasks, images or machine instances is refused while any
 * workflow still refers to them. Snapshot methods copy a workflow into a new snapshot entity with
 * cleared ids and later refresh chosen task snapshots from their master tasks.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Activity;
import com.fenvetra.ee.controller.api.dto.ActivityParameters;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.CreateComponentMachinesActivityParameters;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Image;
import com.fenvetra.ee.controller.api.dto.MachineDescriptor;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.Task;
import com.fenvetra.ee.controller.api.dto.Workflow;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IWorkflowManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.IWorkflowManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.ActivitySnapshotEntity;
import com.fenvetra.ee.controller.entity.PropertyCopyUtil;
import com.fenvetra.ee.controller.entity.TaskSnapshotEntity;
import com.fenvetra.ee.controller.entity.WorkflowActionEntity;
import com.fenvetra.ee.controller.entity.WorkflowEntity;
import com.fenvetra.ee.controller.entity.WorkflowSnapshotEntity;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Registered locally under both the public and the internal interface, so API callers and internal
 * callers reach the same stateless bean.
 */
@Stateless
@Local(value = {IWorkflowManager.class, IWorkflowManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class WorkflowManagerBean extends AAppConfigObjectPersistorBean<Workflow, WorkflowEntity>
        implements IWorkflowManager, IWorkflowManagerInternal {

    // Used by validateOnDelete; a match on either the deploy or the undeploy column counts as a
    // reference.
    private static final String FIND_ALL_APPLICATIONS_REFERENCING_WORKFLOW = "select a from ApplicationEntity a where a.deployWorkflow.id = :workflowId or a.undeployWorkflow.id = :workflowId";
    // Same check for components, matching either the scale-up or the scale-down workflow.
    private static final String FIND_ALL_APP_COMPONENTS_REFERENCING_WORKFLOW = "select ac from ApplicationComponentEntity ac where ac.scaleUpWorkflow.id = :workflowId or ac.scaleDownWorkflow.id = :workflowId";
    // Bound to the whole set of application ids being deleted, so one query returns the snapshot
    // ids for all of them.
    private static final String FIND_APPLICATIONS_WORKFLOW_SNAPSHOT_IDS = "select e.id from WorkflowSnapshotEntity e where e.application.id IN (:applicationIds)";
    private static final String FIND_WORKFLOW_ACTIONS_FOR_WORKFLOWS = "select e.id from WorkflowActionEntity e where e.workflow.id IN (:workflowIds)";
    // The three name queries use distinct so each blocking workflow appears once in the error
    // message, even if several of its activities match.
    private static final String GET_WORKFLOW_NAMES_USING_TASKS = "select distinct e.name from WorkflowEntity e join e.activities a join a.tasks t where t.id IN (:taskIds)";
    private static final String GET_WORKFLOW_NAMES_USING_IMAGES = "select distinct e.name from WorkflowEntity e join e.activities a  where a.activityParameters.image.id IN (:imageIds)";
    private static final String GET_WORKFLOW_NAMES_USING_MACHINES = "select distinct e.name from WorkflowEntity e join e.activities a  where a.activityParameters.machine.id IN (:machineIds)";

    // Used only by onBeforeDelete, to remove whole lists of entity ids in one call.
    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    public WorkflowManagerBean() {
    }

    // Sets the inherited permission manager directly so permission checks can be driven from tests
    // without container injection.
    @VisibleForTesting
    protected WorkflowManagerBean(IPermissionsManagerInternal permissionsManagerInternal) {
         this.permissionManager = permissionsManagerInternal;} // just for testing

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onCreate(APersistentObject object) throws ServerException {
        //no special handling
    }

    // Dispatches on the class of the objects about to be deleted, and throws to stop the deletion.
    // Application is checked first, so a type assignable to more than one listed class takes the
    // first matching branch.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> objectIds) throws ServerException {

        EntityManager entityManager = getEntityManager();
        // Snapshots go first, then the actions that point at the application's workflows, then the
        // workflows themselves. Actions refer to workflows by workflow id, so they are removed
        // before the rows they reference.
        if (Application.class.isAssignableFrom(objectClass)) {
            Query query0 = entityManager.createQuery(FIND_APPLICATIONS_WORKFLOW_SNAPSHOT_IDS);
            query0.setParameter("applicationIds", objectIds);
            List<Long> workflowSnapshotIds = query0.getResultList();
            deleteEntitiesHelper.deleteEntities(WorkflowSnapshotEntity.class, workflowSnapshotIds, entityManager);

            // If the applications own no workflows, the method returns before building the action
            // query with an empty IN list and before deleting workflows.
            Set<Long> appWorkflowIds = getAllEntityIdsForApplications(objectIds);
            if(appWorkflowIds.isEmpty())
            {
                return; // no need to proceed further
            }
            query0 = entityManager.createQuery(FIND_WORKFLOW_ACTIONS_FOR_WORKFLOWS);
            query0.setParameter("workflowIds", appWorkflowIds);
            deleteEntitiesHelper.deleteEntities(WorkflowActionEntity.class, query0.getResultList(), entityManager);

            deleteEntitiesHelper.deleteEntities(WorkflowEntity.class, appWorkflowIds, entityManager);
        } else if (Task.class.isAssignableFrom(objectClass)) {
            Query query0 = entityManager.createQuery(GET_WORKFLOW_NAMES_USING_TASKS);
            query0.setParameter("taskIds", objectIds);
            List<String> workflowNames = query0.getResultList();
            if (!workflowNames.isEmpty()) {
                throw new IllegalOperationException("Following workflows " + workflowNames + " are referring to the task");
            }

        } else if (Image.class.isAssignableFrom(objectClass)) {
            Query query0 = entityManager.createQuery(GET_WORKFLOW_NAMES_USING_IMAGES);
            query0.setParameter("imageIds", objectIds);
            List<String> workflowNames = query0.getResultList();
            if (!workflowNames.isEmpty()) {
                throw new IllegalOperationException("Following workflows " + workflowNames + " are referring to the image");
            }
        } else if (MachineInstance.class.isAssignableFrom(objectClass)) {
            List<String> workflowNames = getWorkflowNamesUsingMachines(objectIds);
            if (!workflowNames.isEmpty()) {
                throw new IllegalOperationException("Following workflows " + workflowNames + " are referring to the machine ids:" + objectIds);
            }
        }else {
            // Any other class, including Workflow itself, is rejected, so callers must register
            // this hook only for the four handled types.
            throw new UnsupportedOperationException("Type " + objectClass.getSimpleName() + " is not supported");
        }
    }

    // Returns an empty list when no workflow activity's parameters point at any of the given
    // machines.
    @Override
    public List<String> getWorkflowNamesUsingMachines(Set<Long> machineIds) {
        Query query0 = getEntityManager().createQuery(GET_WORKFLOW_NAMES_USING_MACHINES);
        query0.setParameter("machineIds", machineIds);
        List<String> workflowNames = query0.getResultList();
        return workflowNames;
    }


    @Override
    public Workflow createWorkflow(Workflow workflow) throws IllegalObjectStateException, ServerException {
        // The system role short-circuits the check. Otherwise the CREATE_WORKFLOW permission is
        // tested against the application id carried by the new workflow.
        if (UserLoginContext.isSystemRole() || checkPermission(new EntityDefinition(EntityType.APPLICATION, workflow.getApplicationId()), PermissionAction.CREATE_WORKFLOW, false))
            return createWorkflowInternal(workflow);
        throw new PermissionException("Current user does not have access to method createWorkflow");
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected Workflow createWorkflowInternal(Workflow workflow) throws IllegalObjectStateException, ServerException {
        return _create(workflow);
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public WorkflowSnapshotEntity createWorkflowSnapshot(WorkflowEntity workflow) throws ServerException {

        WorkflowSnapshotEntity workflowSnapshot = new WorkflowSnapshotEntity();
        // The master id is taken from the entity before the DTO's ids are cleared, so the snapshot
        // keeps its link to the source workflow.
        workflowSnapshot.setMasterWorkflowId(workflow.getId());   // set master workflow id

        Workflow dto = workflow.toDTO();
        // Zeroed ids make fromDTO build fresh activity and parameter rows instead of reusing the
        // master workflow's rows.
        prepareDTOForNewWorkflowEntity(dto);
        workflowSnapshot.fromDTO(dto, getEntityManager());

        // persist the entity before trying to set props
        EntityManager entityManager = getEntityManager();
        entityManager.persist(workflowSnapshot);

        // set file properties content. Not very elegant
        Set<TaskSnapshotEntity> doNotFilter = Collections.emptySet();
        workflowSnapshot.copyTaskFilePropertyContent(doNotFilter, entityManager);

        return workflowSnapshot;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateWorkflowSnapshotTasks(WorkflowSnapshotEntity workflowSnapshot, Set<TaskSnapshotEntity> taskSnapshotsToUpdate) throws ServerException {

        EntityManager entityManager = getEntityManager();

        for (ActivitySnapshotEntity activitySnapshots : workflowSnapshot.getActivities()) {
            for(TaskSnapshotEntity taskSnapshot : activitySnapshots.getTasks()) {
                if (taskSnapshotsToUpdate.contains(taskSnapshot)) {
                    taskSnapshot.updateStateFromMasterTask(entityManager);       // update task state from master task object
                }
            }
        }
        // File content is copied after the task states are refreshed, and only for the same set of
        // task snapshots.
        workflowSnapshot.copyTaskFilePropertyContent(taskSnapshotsToUpdate, entityManager);
    }

    // Any failure to load the workflow, such as an unknown id, yields application id 0 instead of
    // an exception. The permission check in deleteWorkflow and copyWorkflow is then made against
    // application 0.
    long getAppIdFromWorkflowId(long workflowId) {
        long DEFAULT_APP_ID = 0;
        try {
           Workflow wf = getWorkflowById(workflowId);
           return wf.getApplicationId();
        } catch (Exception e) {
          return DEFAULT_APP_ID;
        }
    }


    @Override
    public void deleteWorkflow(long workflowId) throws ObjectNotFoundException, IllegalOperationException, ServerException {
        // Deleting needs CONFIG_WORKFLOW on the workflow's own application, which is looked up
        // from the stored workflow because only an id is supplied.
        if (UserLoginContext.isSystemRole() || checkPermission(new EntityDefinition(EntityType.APPLICATION, getAppIdFromWorkflowId(workflowId)), PermissionAction.CONFIG_WORKFLOW, false))
            deleteWorkflowInternal(workflowId);
        else
            throw  new PermissionException("Current user does not have access to method deleteWorkflow");
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected void deleteWorkflowInternal(long workflowId) throws ObjectNotFoundException, IllegalOperationException, ServerException {
        _delete(workflowId);

    }

    @Override
    protected void validateOnDelete(WorkflowEntity workflow) throws ServerException {


        Long workflowId = workflow.getId();
        if (!workflow.getWorkflowActions().isEmpty()) {
            throw new IllegalOperationException("cannot delete workflow id :" + workflowId + " since there are assigned workflow actions");
        }

        if (isWorkflowAssignedToApplications(workflowId)) {
            throw new IllegalOperationException("cannot delete workflow id :" + workflowId + " since there are applications referencing this workflow");
        }

        if (isWorkflowAssignedToApplicationComponents(workflowId)) {
            throw new IllegalOperationException("cannot delete workflow id :" + workflowId + " since there are application components referencing this workflow");
        }


    }


    @Override
    public Workflow updateWorkflow(Workflow workflow) throws ObjectNotFoundException, IllegalObjectStateException, ServerException {
        // Permission is checked against the application id in the incoming DTO, not the one stored
        // for the workflow.
        if (UserLoginContext.isSystemRole() || checkPermission(new EntityDefinition(EntityType.APPLICATION, workflow.getApplicationId()), PermissionAction.CONFIG_WORKFLOW, false))
            return updateWorkflowInternal(workflow);
        throw  new PermissionException("Current user does not have access to method updateWorkflow");
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected Workflow updateWorkflowInternal(Workflow workflow) throws ObjectNotFoundException, IllegalObjectStateException, ServerException {
       return _update(workflow);
    }

    // TODO:i would like to abstract this logic so that it handles the other type of references!
    private boolean isWorkflowAssignedToApplications(long workflowId) {
        // True when at least one application uses this workflow as its deploy or undeploy
        // workflow.
        Query query = getEntityManager().createQuery(FIND_ALL_APPLICATIONS_REFERENCING_WORKFLOW);
        query.setParameter("workflowId", workflowId);
        return !query.getResultList().isEmpty();
    }

    // TODO:i would like to abstract this logic so that it handles the other type of references!
    private boolean isWorkflowAssignedToApplicationComponents(long workflowId) {
        // True when at least one application component uses this workflow for scaling up or down.
        Query query = getEntityManager().createQuery(FIND_ALL_APP_COMPONENTS_REFERENCING_WORKFLOW);
        query.setParameter("workflowId", workflowId);
        return !query.getResultList().isEmpty();
    }

    // Read-only lookups use SUPPORTS, so they join a caller's transaction when there is one and
    // run without one otherwise.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllWorkflowNamesForApplication(long applicationId)
            throws ServerException {
        return _getAllNamesForApplication(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Workflow[] getAllWorkflowsForApplication(long applicationId) throws ServerException {
        return _getAllForApplication(applicationId, false);
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Workflow getWorkflowById(long workflowId) throws ServerException {
        return _getById(workflowId);

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Workflow getWorkflowByNameForApplication(long applicationId, String workflowName) throws ServerException {
        return _getByNameForApplication(applicationId, workflowName, false);
    }

    // Mutates the DTO in place so it can be persisted as a new entity. It zeroes the ids of the
    // workflow, each activity and its default parameters. For machine-creating activities it also
    // zeroes the machine descriptor id, checks its property types and resets its properties.
    private void prepareDTOForNewWorkflowEntity(Workflow workflow) throws InternalServerException {

        // clear ids from all activities
        workflow.setId(0L);
        Activity[] activities = workflow.getActivities();
        for (int i = 0; i < activities.length; i++) {
            Activity activity = activities[i];
            activity.setId(0L);

            ActivityParameters params = activity.getDefaultParameters();
            // Activities may have no default parameters, so the id reset is skipped for them.
            if(params != null) {
                params.setId(0L);
            }

            if(params instanceof CreateComponentMachinesActivityParameters) {
                CreateComponentMachinesActivityParameters createMachinesParams = (CreateComponentMachinesActivityParameters) params;
                MachineDescriptor machineDesc = createMachinesParams.getMachineDescriptor();
                machineDesc.setId(0L);
                PropertyCopyUtil.verifyAllowedPropertyTypes(machineDesc);
                PropertyCopyUtil.resetProperties(machineDesc.getProperties(), false);
            }
        }
    }

    @Override
    public Workflow copyWorkflow(long workflowId, String newName) throws ServerException {
        // Copying needs CONFIG_WORKFLOW on the source workflow's application. The copy is then
        // created without a separate CREATE_WORKFLOW check.
        if (UserLoginContext.isSystemRole() || checkPermission(new EntityDefinition(EntityType.APPLICATION, getAppIdFromWorkflowId(workflowId)), PermissionAction.CONFIG_WORKFLOW, false))
            return copyWorkflowInternal(workflowId, newName);
        throw new PermissionException("Current user does not have access to method copyWorkflow");
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected Workflow copyWorkflowInternal(long workflowId, String newName) throws ServerException {
        Workflow workflow = getConfigEntity(workflowId, true).toDTO();
        // Only a workflow flagged as a master copy may be copied; otherwise the copy is refused
        // with an IllegalOperationException.
        if (!workflow.isMasterCopy()) {
            throw new IllegalOperationException("Workflow is not a master copy.");
        }

        prepareDTOForNewWorkflowEntity(workflow);
        // The name is set after the ids are cleared. The application id is left as is, so the copy
        // is created in the source workflow's application.
        workflow.setName(newName);

        Workflow workflow1 = createWorkflowInternal(workflow);
        return workflow1;
    }

}
