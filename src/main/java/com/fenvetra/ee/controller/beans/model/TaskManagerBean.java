/*
 * Stores and manages tasks of two kinds. Application tasks go through the inherited base-class
 * helpers (_create, _delete, _updateEntity, _getById). Standalone tasks are owned by the current
 * account and are handled directly with JPQL and the EntityManager. Each public method that
 * changes data first requires either the system role or CONFIG_TASK permission on the account,
 * then calls a protected method marked REQUIRED. Those methods load the entity and branch on its
 * kind, and a standalone task owned by another account gets the same not-found error as a missing
 * id. The bean also removes dependent task rows when applications, accounts or machines are
 * deleted, and it copies master tasks together with their file property contents.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.db.TaskDao;
import com.appdynamics.platform.apm.db.TaskExecutionDao;
import com.appdynamics.platform.apm.db.TaskSnapshotDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.PropertyBinding;
import com.fenvetra.ee.controller.api.dto.Task;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.ITaskManager;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IWorkflowManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ActivityEntity;
import com.fenvetra.ee.controller.entity.PropertyCopyUtil;
import com.fenvetra.ee.controller.entity.PropertyEntity;
import com.fenvetra.ee.controller.entity.TaskEntity;
import com.fenvetra.ee.controller.entity.TaskExecutionEntity;
import com.fenvetra.ee.controller.entity.TaskSnapshotEntity;
import com.fenvetra.ee.controller.entity.WorkflowEntity;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.Marker;

@Stateless
@Local
(
    { ITaskManager.class, ITaskManagerInternal.class }
)
@Interceptors(
    {GuiceInterceptor.class}
)
public class TaskManagerBean extends AAppConfigObjectPersistorBean<Task, TaskEntity> implements ITaskManager, ITaskManagerInternal
{
    // Used only for the error logged by onBeforeDelete when it gets a class it does not handle;
    // the window argument is one minute, 60000 ms.
    private static final Logger repetitiveMessageLogger = RepetitiveMessageLogManager.getLogger("com.appdynamics.TASK_MANAGER_BEAN", 10, TimeUnit.MINUTES.toMillis(1L), new Marker[]{Markers.TASK_MANAGER_BEAN});

    // Excluding the task's own id lets an update keep its current name. For example, updating task
    // 7 that is already named "backup" passes, but creating a second "backup" in the same account
    // finds a row and fails.
    private static final String FIND_STANDALONE_TASKS_SAME_NAME =
            "select e.name from TaskEntity e where e.account.id = :accountId and e.id != :objectId and e.name = :name";

    // Filtered only by account id, so the result holds every TaskEntity row whose account is the
    // caller's.
    private static final String FIND_ALL_STANDALONE_TASK_NAMES =
            "select e.name from TaskEntity e where e.account.id = :accountId";


    private static final String FIND_ALL_STANDALONE_TASKS =
            "select e from TaskEntity e where e.account.id = :accountId";

    // Both id and account must match, so another account's task gives an empty result rather than
    // an error.
    private static final String FIND_STANDALONE_TASK_BY_ID =
            "select e from TaskEntity e where e.id = :taskId and e.account.id = :accountId";

    
    // Returns every workflow of the application; findWorkflowsReferencingTask then keeps only
    // those that use the task.
    private static final String FIND_ALL_WORKFLOWS_FOR_APPLICATION =
            "select e from WorkflowEntity e where e.application.id = :applicationId";

    @SuppressWarnings("unused")
    public TaskManagerBean() {}

    @EJB
    private IWorkflowManagerInternal workflowMgr;

    @EJB
    private IFileManagerInternal fileManagerInternal;

    @Inject
    private TaskSnapshotDao taskSnapshotDao;

    @Inject
    private TaskExecutionDao taskExecutionDao;

    @Inject
    private TaskDao taskDao;

    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    // Sets the inherited permissionManager directly instead of relying on container injection.
    protected TaskManagerBean(IPermissionsManagerInternal permissionsManager)
    {
        super();
        this.permissionManager = permissionsManager;
    }

    
    // System-role callers skip the permission check; every other caller needs CONFIG_TASK on the
    // account entity type.
    @Override
    public Task createApplicationTask(Task task) throws ObjectNotFoundException, ObjectAlreadyExistsException, IllegalObjectStateException, ServerException
    {
        if (!UserLoginContext.isSystemRole() && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_TASK, false))
        {
            throw new PermissionException("Current user does not have access to this method.");
        }

        return createApplicationTaskInternal(task);
    }


    // Validation and persistence for application tasks happen entirely in the inherited _create.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected Task createApplicationTaskInternal(Task task) throws ObjectNotFoundException, ObjectAlreadyExistsException, IllegalObjectStateException, ServerException
    {
        return _create(task);
    }


    public Task createStandaloneTask(Task task) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException
    {
        if (!UserLoginContext.isSystemRole() && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_TASK, false))
        {
            throw new PermissionException("Current user does not have access to this method.");
        }

        return createStandaloneTaskInternal(task);
    }


    // The name check runs before anything is persisted, so a duplicate name leaves no partial row
    // behind.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected Task createStandaloneTaskInternal(Task task) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException
    {
        EntityManager entityManager = getEntityManager();

        verifyStandaloneTaskUniqueName(task);

        TaskEntity taskEntity = new TaskEntity();
        // The owning account comes from the current session, not from the DTO.
        taskEntity.setAccount(_getCurrentAccount());
        taskEntity.fromDTO(task, entityManager);
        entityManager.persist(taskEntity);
        return taskEntity.toDTO();
    }


    // Throws ObjectAlreadyExistsException when any other task in the current account already has
    // this name; an empty result means the name is free.
    private void verifyStandaloneTaskUniqueName(Task task) throws ServerException
    {
        Query query = getEntityManager().createQuery(FIND_STANDALONE_TASKS_SAME_NAME);
        query.setParameter("accountId", _getCurrentAccount().getId());
        query.setParameter("objectId", task.getId());
        query.setParameter("name", task.getName());
        List<String> taskNames = query.getResultList();
        if (!taskNames.isEmpty())
        {
           throw new ObjectAlreadyExistsException("Standalone task [" + task.getName() + "] is already present in the account");
        }
    }


    public void deleteTask(long taskId) throws ObjectNotFoundException, ServerException
    {
        if (!UserLoginContext.isSystemRole() && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_TASK, false))
        {
            throw new PermissionException("Current user does not have access to this method.");
        }

        deleteTaskInternal(taskId);
    }


    // A missing id throws ObjectNotFoundException. Application tasks are deleted through the
    // base-class _delete, and standalone tasks are removed directly after the ownership check.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected void deleteTaskInternal(long taskId) throws ObjectNotFoundException, ServerException
    {
        EntityManager entityManager = getEntityManager();

        TaskEntity task = entityManager.find(TaskEntity.class, taskId);
        if (task == null)
        {
            throw new ObjectNotFoundException("Task id:" + taskId + " does not exist");
        }
        if (task.isApplicationTask())
        {
            _delete(taskId);
        }
        else if (task.isStandaloneTask())
        {
            // Account which owns the standalone task is allowed to delete it.
            if (!task.isAssignedToAccount(_getCurrentAccount()))
            {
                throw new ObjectNotFoundException("Task id:" + taskId + " does not exist");
            }
            entityManager.remove(task);
        }
        else
        {
            // A task that is neither kind raises an unchecked IllegalStateException, not a
            // ServerException.
            throw new IllegalStateException("Expected application or stand-alone task");
        }
    }


    // Runs the base validation first, then passes the single task id, wrapped in a one-element
    // set, to the workflow manager's onBeforeDelete hook.
    @Override
    protected void validateOnDelete(TaskEntity entity) throws ServerException
    {
        super.validateOnDelete(entity);
        Set<Long> taskIds = new HashSet<>();
        taskIds.add(entity.getId());
        workflowMgr.onBeforeDelete(Task.class, taskIds);
    }


    public Task updateTask(Task task) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException
    {
        if (!UserLoginContext.isSystemRole() && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_TASK,  false))
        {
            throw new PermissionException("Current user does not have access to this method.");
        }

        return updateTaskInternal(task);
    }


    // On the application path, _updateEntity saves the change and the modifiedOn time of every
    // workflow using the task is updated. On the standalone path, ownership and name uniqueness
    // are checked, then a new entity built from the DTO is merged over the stored row, with its
    // account reset to the caller's account.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected Task updateTaskInternal(Task task) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException
    {
        EntityManager entityManager = getEntityManager();

        TaskEntity existingTask = entityManager.find(TaskEntity.class, task.getId());
        if (existingTask == null)
        {
            throw new ObjectNotFoundException("Task id:" + task.getId() + " does not exist");
        }
        else if (existingTask.isApplicationTask())
        {
            TaskEntity taskEntity = _updateEntity(task, true);
            updateModifiedOnTimestampForReferencingWorkflows(taskEntity);
            return taskEntity.toDTO();
        }
        else if (existingTask.isStandaloneTask())
        {
            // Account which owns the standalone task is allowed to update it.
            if (!existingTask.isAssignedToAccount(_getCurrentAccount()))
            {
                throw new ObjectNotFoundException("Task id:" + task.getId() + " does not exist");
            }
            verifyStandaloneTaskUniqueName(task);
            TaskEntity taskEntity = new TaskEntity();
            taskEntity.setAccount(_getCurrentAccount());
            taskEntity.fromDTO(task, entityManager);
            // merge returns the managed copy while the new TaskEntity stays detached, so the
            // reassignment makes toDTO read the stored state.
            taskEntity = entityManager.merge(taskEntity);
            return taskEntity.toDTO();
        }
        else
        {
            throw new IllegalStateException("Expected application or stand-alone task");
        }
    }


    @Override
    public void setTaskPropertyFile(long taskId, long propertyDefinitionId, String token) throws ServerException
    {
        if (!UserLoginContext.isSystemRole() && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_TASK, false))
        {
            throw new PermissionException("Current user does not have access to this method.");
        }

        setTaskPropertyFileInternal(taskId, propertyDefinitionId, token);
    }

    // Checks that the task exists and that the caller may see it, then uploads the file behind the
    // token into the file of the input property whose definition id matches. If no property
    // matches, nothing is uploaded and no error is raised.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected void setTaskPropertyFileInternal(long taskId, long propertyDefinitionId, String token) throws ServerException
    {
        EntityManager entityManager = getEntityManager();

        TaskEntity existingTask = entityManager.find(TaskEntity.class, taskId);
        if (existingTask == null)
        {
            throw new ObjectNotFoundException("Task id:" + taskId + " does not exist");
        }
        if (existingTask.isStandaloneTask())
        {
            // Account which owns the standalone task is allowed to change it.
            if (!existingTask.isAssignedToAccount(_getCurrentAccount()))
            {
                throw new ObjectNotFoundException("Task id:" + taskId + " does not exist");
            }
        }
        else if (existingTask.isApplicationTask())
        {
            // An application task must also be found by the base-class lookup; otherwise the
            // caller gets not-found.
            if (_getById(taskId) == null)
            {
                throw new ObjectNotFoundException("Task id:" + taskId + " does not exist");
            }
        }

        for (PropertyEntity pe : existingTask.getInputProperties())
        {
            // Unboxing with longValue compares the id numerically instead of comparing Long
            // references.
            if (pe.getDefinition().getId().longValue() != propertyDefinitionId)
            {
                continue;
            }

            pe.getFile().getId();
            File file = FileManagerBean.getFileUploadContents(token);
            try
            {
                fileManagerInternal.uploadFile(pe.getFile().getId(), file);
            }
            catch (Exception e)
            {
                // Any failure from the upload is wrapped as an InternalServerException, which
                // rolls the failure up to the caller.
                throw new InternalServerException("Unable to set task property file", e);
            }
            finally
            {
                // The temporary upload file is deleted in finally, whether or not the upload
                // succeeded.
                file.delete();
            }
            // Only the first property with a matching definition is updated.
            break;
        }
    }


    // Every referencing workflow gets the same timestamp. The workflows come from a query, so they
    // are managed entities and the change is saved with the surrounding transaction.
    private void updateModifiedOnTimestampForReferencingWorkflows(TaskEntity task)
    {
        Set<WorkflowEntity> workflows = findWorkflowsReferencingTask(task);
        long timestamp = System.currentTimeMillis();
        for (WorkflowEntity workflow : workflows)
        {
            workflow.setModifiedOn(timestamp);
        }
    }


    // Loads all workflows of the task's application and keeps those with at least one activity
    // that contains the task. The break skips the remaining activities once a match is found, and
    // the Set holds each workflow at most once. It needs task.getApplication() to be non-null, and
    // it is only called on the application-task path.
    private Set<WorkflowEntity> findWorkflowsReferencingTask(TaskEntity task)
    {
        Query query = getEntityManager().createQuery(FIND_ALL_WORKFLOWS_FOR_APPLICATION);
        query.setParameter("applicationId", task.getApplication().getId());
        List<WorkflowEntity> workflows = query.getResultList();
        Set<WorkflowEntity> referencingWorkflows = new HashSet<>();
        for (WorkflowEntity workflow : workflows)
        {
            for (ActivityEntity activity : workflow.getActivities())
            {
                if (activity.getTasks().contains(task))
                {
                    referencingWorkflows.add(workflow);
                    break;
                }
            }
        }

        return referencingWorkflows;
    }


    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllApplicationTaskNames(long applicationId) throws ServerException
    {
        return _getAllNamesForApplication(applicationId);
    }


    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Task[] getAllApplicationTasks(long applicationId) throws ServerException
    {
        return _getAllForApplication(applicationId, false);
    }

 
    // Returns an empty array when the account has no tasks.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllStandaloneTaskNames() throws ServerException
    {
        Query query = getEntityManager().createQuery(FIND_ALL_STANDALONE_TASK_NAMES);
        query.setParameter("accountId", _getCurrentAccount().getId());
        List<String> taskNames = (List<String>) query.getResultList();
        return taskNames.toArray(new String[taskNames.size()]);
    }


    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Task[] getAllStandaloneTasks() throws ServerException
    {
        Query query = getEntityManager().createQuery(FIND_ALL_STANDALONE_TASKS);
        query.setParameter("accountId", _getCurrentAccount().getId());
        List<TaskEntity> tasks = (List<TaskEntity>) query.getResultList();
        return AEntity.toDTOs(tasks, Task.class);
    }


    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Task getApplicationTaskById(long taskId) throws ServerException
    {
        return _getById(taskId);
    }


    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Task getApplicationTaskByNameForApplication(long applicationId, String taskName) throws ServerException
    {
        return _getByNameForApplication(applicationId, taskName, false);
    }


    // Returns null rather than throwing when the id is unknown or belongs to another account; ids
    // are unique, so at most the first row is used.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Task getStandaloneTaskById(long taskId) throws ServerException
    {
        Query query = getEntityManager().createQuery(FIND_STANDALONE_TASK_BY_ID);
        query.setParameter("taskId", taskId);
        query.setParameter("accountId", _getCurrentAccount().getId());
        List<TaskEntity> tasks = query.getResultList();
        if (tasks.isEmpty())
        {
            return null;
        }
        return tasks.get(0).toDTO();
    }


    // Chooses what to delete from the class of the parent being deleted, and isAssignableFrom also
    // accepts subclasses. An application deletes its task snapshots and then its tasks, an account
    // deletes its tasks, and a machine instance deletes its task executions. Any other class is
    // only logged.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> objectids) throws ServerException
    {
        if (Application.class.isAssignableFrom(objectClass))
        {
            deleteEntitiesHelper.deleteEntities(TaskSnapshotEntity.class, taskSnapshotDao.findAllByApplicationIds(objectids), getEntityManager());
            deleteEntitiesHelper.deleteEntities(TaskEntity.class, getAllEntityIdsForApplications(objectids), getEntityManager());
        }
        else if (Account.class.isAssignableFrom(objectClass))
        {
            deleteEntitiesHelper.deleteEntities(TaskEntity.class, taskDao.findAllByAccountIds(objectids), getEntityManager());
        }
        else if (MachineInstance.class.isAssignableFrom(objectClass))
        {
            deleteEntitiesHelper.deleteEntities(TaskExecutionEntity.class, taskExecutionDao.findAllByMachineIds(objectids), getEntityManager());
        }
        else
        {
            repetitiveMessageLogger.error("ID000541: TaskManager does not support onBeforeDelete for class {}", objectClass);
        }
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onCreate(APersistentObject object) throws ServerException
    {
        // do nothing
    }

    // Tries the account-scoped standalone lookup first and falls back to the application lookup;
    // it returns null when neither finds the task.
    private Task getTaskById(long taskId) throws ServerException
    {
        Task task = getStandaloneTaskById(taskId);
        if(task == null)
        {
            task= getApplicationTaskById(taskId);
        }

        return task;
    }

    @Override
    public Task copyTask(long taskId, String taskName) throws ServerException
    {
        // Unlike the other methods that change data, agent users also pass this check.
        if (!UserLoginContext.isSystemRole() && !UserLoginContext.isAgentUser() && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_TASK, false))
        {
            throw new PermissionException("Current user does not have access to this method.");
        }

        return copyTaskInternal(taskId, taskName);
    }

    // Only master copies can be copied. The DTO is cleared so the create methods insert new rows,
    // renamed, and sent to the standalone or application create depending on its application id.
    // File contents of the input properties are then copied from the source to the copy, and the
    // copy is reloaded so the returned DTO shows the copied state. For example, copying standalone
    // task 12 as "x" resets the id to 0, sets the name to "x", and the name check then requires
    // "x" to be unused in the account.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected Task copyTaskInternal(long taskId, String taskName) throws ServerException
    {
        Task task = getTaskById(taskId);
        if(task == null)
        {
            throw new ObjectNotFoundException("Task of id:" + taskId +  " is not present");
        }

        if (!task.isMasterCopy())
        {
            throw new InternalServerException("Cannot copy a task which is not a master copy");
        }

        prepareDTOForNewEntity(task);
        // The name is set after the reset, so the name check inside the create sees the new name.
        task.setName(taskName);

        long copyTaskId;
        // An application id of 0 marks a standalone task. These internal create methods rely on
        // the permission check already made by copyTask.
        if (task.getApplicationId() == 0)
        {
            // stand-alone task
            copyTaskId = createStandaloneTaskInternal(task).getId();
        }
        else
        {
            copyTaskId = createApplicationTaskInternal(task).getId();
        }

        EntityManager em = getEntityManager();
        // Both tasks are looked up again by id so that the file contents are copied between the
        // persisted source and copy properties.
        PropertyEntity.copyFileContentOfFilePropertiesWithEntitysFlushed(
                em.find(TaskEntity.class, taskId).getInputProperties(),
                em.find(TaskEntity.class, copyTaskId).getInputProperties(),
                em);

        return em.find(TaskEntity.class, copyTaskId).toDTO();
    }

    // Changes the DTO in place. Zero ids and versions on the task and its output bindings make
    // persistence treat them as new rows, and the input properties are reset through
    // PropertyCopyUtil.
    private void prepareDTOForNewEntity(Task task)
    {
        task.setId(0L);
        task.setVersion(0);
        PropertyCopyUtil.resetProperties(task.getInputProperties(), false);
        for (PropertyBinding binding : task.getOutputPropertyBindings())
        {
            binding.setId(0L);
            binding.setVersion(0);
        }
    }
}
