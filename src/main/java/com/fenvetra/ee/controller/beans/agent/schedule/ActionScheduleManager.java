/*
 * Persists action schedules per application and keeps a Quartz cron job in step with each stored
 * schedule. The public create, update and delete methods check the caller's CONFIG_ACTION_SCHEDULE
 * permission unless the caller has a system role. They then delegate to package-private
 * transactional variants, which validate the cron expression, write through the inherited
 * persistor and ActionScheduleDao, and add or remove the Quartz job named by SchedulerFactory.
 * Quartz is not part of the transaction, so removals and action substitutions register listeners
 * that restore the earlier state when the transaction rolls back.
 */
package com.fenvetra.ee.controller.beans.agent.schedule;

import com.appdynamics.alerting.actions.api.ActionService;
import com.appdynamics.apm.controller.api.TransactionListener;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.platform.alerting.action.db.ActionScheduleDao;
import com.appdynamics.platform.apm.IApplicationService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionSchedule;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.WorkflowAction;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IActionScheduleManager;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistor;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ActionScheduleEntity;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.lang.ArrayUtils;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;

/**
 * validateOnCreate and validateOnUpdate below override hooks of the persistor base class; they are
 * protected, so they come from that class, not from the interfaces.
 */
public class ActionScheduleManager extends AAppConfigObjectPersistor<ActionSchedule, ActionScheduleEntity>
        implements IActionScheduleManager, IActionScheduleManagerInternal
{
    private static final Logger LOGGER = Logger.getLogger(ActionScheduleManager.class.getName());

    private final ActionService actionService;
    private final IPermissionsManagerInternal permissionManager;
    private final IApplicationManagerInternal applicationManager;
    private final ActionScheduleDao actionScheduleDao;

    /**
     * Attaches listeners to the current transaction that undo Quartz removals and changes to
     * action arrays, which a database rollback alone would not reverse.
     */
    private final TransactionSyncRegistry transactionSyncRegistry;

    @Inject
    public ActionScheduleManager(IApplicationManagerInternal applicationManager,
                                 AuditLogService auditLogService,
                                 IApplicationService applicationService,
                                 ActionService actionService,
                                 IPermissionsManagerInternal permissionManager,
                                 ActionScheduleDao actionScheduleDao,
                                 TransactionSyncRegistry transactionSyncRegistry)
    {
        super(applicationManager, auditLogService, applicationService, actionScheduleDao);
        this.actionService = actionService;
        this.permissionManager = permissionManager;
        this.applicationManager = applicationManager;
        this.actionScheduleDao = actionScheduleDao;
        this.transactionSyncRegistry = transactionSyncRegistry;
    }

    /**
     * Runs outside any transaction. Each schedule is added on its own and any Throwable is logged,
     * so one bad schedule or cron expression does not stop the rest of that application, or later
     * applications, from being registered.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void init()
    {
        for (long applicationId : this.applicationManager.getAllActiveApplicationIds())
        {
            ActionSchedule[] allSchedulesForApplication = actionScheduleDao.getActionSchedulesForApp(applicationId);
            for (ActionSchedule schedule : allSchedulesForApplication)
            {
                try
                {
                    addScheduleToQuartz(schedule);
                } catch (Throwable ex)
                {
                    LOGGER.log(Level.SEVERE, "Failed to add action schedule to quartz", ex);
                }
            }
        }
    }


    /**
     * Only parses the expression and discards the CronExpression object. A parse error is logged
     * and rethrown as IllegalObjectStateException carrying the parser's message, so create and
     * update reject the schedule before anything is persisted.
     */
    public static void validateQuartzSchedule(String schedName, String cronExpr) throws IllegalObjectStateException
    {
        try
        {
            new CronExpression(cronExpr);
        } catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Error creating quartz schedule: " + schedName, ex);
            throw new IllegalObjectStateException("Error adding quartz schedule: " + schedName + ". Cause: " + ex.getMessage());
        }
    }

    /**
     * Static so the static nested rollback listener can call it without a manager instance.
     */
    private static void addScheduleToQuartz(ActionSchedule actionSchedule) throws ServerException
    {
        SchedulerFactory factory = SchedulerFactory.getInstance();
        Scheduler sched = factory.getScheduler();
        String schedName = factory.getScheduleName(actionSchedule);
        try
        {
            // The job identity is the schedule name plus the "Action Schedule" group;
            // removeScheduleFromQuartz builds the same JobKey, so both must use the same name and
            // group.
            JobDetail jd = JobBuilder.newJob(ActionJob.class).withIdentity(schedName, "Action Schedule").build();
            // Must match ActionJob.SCHEDULE. The schedule object itself is stored, so a fired job
            // sees the schedule as it was when added; this is why updateScheduleInternal removes
            // the job and adds it again.
            jd.getJobDataMap().put("schedule", actionSchedule);
            CronTrigger cronTrigger = TriggerBuilder.newTrigger()
                                                    .withIdentity(schedName, "Action Schedule")
                                                    .withSchedule(
                                                            CronScheduleBuilder.cronSchedule(actionSchedule.getCronExpr()))
                                                    .build();
            // Quartz throws a SchedulerException if a job or trigger with this identity is already
            // registered.
            sched.scheduleJob(jd, cronTrigger);
        } catch (SchedulerException e)
        {
            //TODO : Look for a better API for getting the errorCode for SchedulerException
            if (e.getMessage().indexOf("because one already exists") > 0)
            {
                LOGGER.log(Level.SEVERE, "Adding Quartz schedule when it already exists: " + schedName);
            } else
            {
                LOGGER.log(Level.SEVERE, "Error creating quartz schedule: " + schedName, e);
            }
            // Both branches differ only in the log message; the caller always gets
            // IllegalObjectStateException with the Quartz message.
            throw new IllegalObjectStateException("Error adding schedule: " + schedName + ". Cause: " + e.getMessage());
        } catch (Exception e)
        {
            // Other failures, such as cronSchedule rejecting an unparsable expression with a
            // runtime exception, are reported the same way.
            LOGGER.log(Level.SEVERE, "Error creating quartz schedule: " + schedName, e);
            throw new IllegalObjectStateException("Error adding schedule: " + schedName + ". Cause: " + e.getMessage());
        }
    }

    /**
     * Deleting the job in Quartz also removes its trigger. Afterwards the method arranges for the
     * job to be added again if the surrounding transaction rolls back.
     */
    private void removeScheduleFromQuartz(ActionSchedule actionSchedule) throws InternalServerException
    {
        SchedulerFactory factory = SchedulerFactory.getInstance();
        Scheduler sched = factory.getScheduler();
        String schedName = factory.getScheduleName(actionSchedule);
        try
        {
            // deleteJob returns false for a missing job and the result is ignored, so deleting an
            // unscheduled schedule is not an error.
            sched.deleteJob(JobKey.jobKey(schedName, "Action Schedule"));
        } catch (SchedulerException e)
        {
            // The exception leaves before the rollback listener is registered.
            throw new InternalServerException("Error removing quartz schedule", e);
        }
        // If the current context fails, post the schedule back on the transaction rollback
        // If the current context commits, this will not be called
        transactionSyncRegistry.registerTransactionListener(new ScheduleJobOnTransactionRollback(actionSchedule));
    }

    /**
     * Rollback compensation: holds the schedule as it was when removed and adds it back to Quartz
     * only when the transaction did not complete successfully.
     */
    private static class ScheduleJobOnTransactionRollback implements TransactionListener
    {
        private final ActionSchedule schedule;

        public ScheduleJobOnTransactionRollback(ActionSchedule schedule)
        {
            this.schedule = schedule;
        }

        @Override
        public void beforeCompletion()
        {
        }

        @Override
        public void afterCompletion(boolean succeeded)
        {
            if (succeeded)
            {
                // Transaction does not rollback, nothing to be done here
                return;
            }
            // The transaction rolled back, so post the schedule back
            try
            {
                // There is no caller to rethrow to from the completion callback, so a failure here
                // is only logged.
                addScheduleToQuartz(schedule);
            } catch (ServerException e)
            {
                LOGGER.log(Level.SEVERE, "Error scheduling action job on transaction rollback for action schedule " +
                                          SchedulerFactory.getInstance().getScheduleName(schedule), e);
            }
        }
    }

    /**
     * Creating a configuration object needs no schedule work.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onCreate(APersistentObject object)
    {
        // do nothing
    }

    /**
     * Runs before objects are deleted. The class is checked against Application first, then every
     * schedule of those applications is loaded from the DAO, unscheduled and deleted in the same
     * transaction, so a rollback adds the Quartz jobs back.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onBeforeDelete(Class<? extends APersistentObject> objectCLass, Set<Long> objectIds) throws ServerException
    {
        ConfigObjectListenerHelper.assertType(objectCLass, Application.class);
        deleteSchedules(Arrays.asList(AEntity.toDTOs(actionScheduleDao.getEntitiesForApplications(objectIds), ActionSchedule.class)));
    }

    /**
     * System-role callers skip the check. For anyone else, a missing permission on the schedule's
     * application raises PermissionException before the cron expression is validated or anything
     * is stored.
     */
    @Override
    public ActionSchedule createSchedule(ActionSchedule actionSchedule) throws ServerException
    {
        // if caller is an user - check actionschedule rights for the application
        if (!UserLoginContext.isSystemRole() &&
            !this.permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION,
                                                                        actionSchedule.getApplicationId()),
                                                   PermissionAction.CONFIG_ACTION_SCHEDULE,
                                                   false))
        {
            throw new PermissionException("Current user does not have access to this method.");
        }
        return createScheduleInternal(actionSchedule);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    ActionSchedule createScheduleInternal(ActionSchedule actionSchedule) throws ServerException
    {
        // Order matters: the cron expression is checked before persisting, and the object returned
        // by create, not the argument, is what is scheduled, so the job holds the persisted form.
        validateQuartzSchedule(actionSchedule.getName(), actionSchedule.getCronExpr());
        actionSchedule = create(actionSchedule);
        addScheduleToQuartz(actionSchedule);
        return actionSchedule;
    }

    @Override
    public void deleteSchedule(long id) throws ServerException
    {
        // The schedule is loaded first because the permission check needs its application id; a
        // missing id gives ObjectNotFoundException before any permission check.
        ActionSchedule actionSchedule = getScheduleById(id);
        if (actionSchedule == null)
        {
            throw new ObjectNotFoundException("ID000514: Action schedule of id:" + id + " is not present");
        }
        // if caller is an user - check actionschedule rights for the application
        if (!UserLoginContext.isSystemRole() &&
            !this.permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION,
                                                                        actionSchedule.getApplicationId()),
                                                   PermissionAction.CONFIG_ACTION_SCHEDULE,
                                                   false))
        {
            throw new PermissionException("Current user does not have access to this method.");
        }
        deleteScheduleInternal(actionSchedule);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    void deleteScheduleInternal(ActionSchedule actionSchedule) throws ServerException
    {
        // Wraps the single schedule so that deletion goes through the same bulk path used by
        // onBeforeDelete.
        Set<ActionSchedule> schedules = new HashSet<ActionSchedule>();
        schedules.add(actionSchedule);
        deleteSchedules(schedules);
    }

    /**
     * Each schedule's Quartz job is removed first, and each removal registers its own rollback
     * listener; the rows are then deleted in one DAO call. If a later removal throws, the jobs
     * already removed come back only through those listeners when the transaction rolls back.
     */
    private void deleteSchedules(Collection<ActionSchedule> schedules) throws ServerException
    {
        for (ActionSchedule actionSchedule : schedules)
        {
            //TODO: only remove schedule after transaction is committed
            removeScheduleFromQuartz(actionSchedule);
        }
        actionScheduleDao.deleteSchedules(schedules);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ActionSchedule[] getAllSchedulesForApplication(long applicationId) throws ServerException
    {
        return getAllForApplication(applicationId, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllScheduleNamesForApplication(long applicationId) throws ServerException
    {
        return getAllNamesForApplication(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ActionSchedule getScheduleById(long id) throws ServerException
    {
        // Returns null rather than an empty Optional when no schedule has this id; deleteSchedule
        // checks for that null.
        Optional<ActionSchedule> actionSchedule = getById(id);
        return actionSchedule.orElse(null);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ActionSchedule getScheduleByNameForApplication(long applicationId, String name) throws ServerException
    {
        return getByNameForApplication(applicationId, name, false);
    }

    /**
     * Permission is checked against the application id carried by the incoming object.
     */
    @Override
    public ActionSchedule updateSchedule(ActionSchedule object) throws ServerException
    {
        // if caller is an user - check actionschedule rights for the application
        if (!UserLoginContext.isSystemRole() &&
            !this.permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION,
                                                                        object.getApplicationId()),
                                                   PermissionAction.CONFIG_ACTION_SCHEDULE,
                                                   false))
        {
            throw new PermissionException("Current user does not have access to this method.");
        }
        return updateScheduleInternal(object);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    ActionSchedule updateScheduleInternal(ActionSchedule object) throws ServerException
    {
        // Order: validate the new cron expression, read the stored schedule before update
        // overwrites it, persist, then swap the Quartz job. Reading the old copy first means the
        // job is removed under the name computed from the stored schedule, and the rollback
        // listener re-adds that old job.
        validateQuartzSchedule(object.getName(), object.getCronExpr());
        ActionSchedule oldSched = getScheduleById(object.getId());
        ActionSchedule sched = update(object);
        removeScheduleFromQuartz(oldSched);
        // If this add fails, the old job has already been removed; the listener registered during
        // removal puts it back only if the transaction rolls back.
        addScheduleToQuartz(sched);
        return sched;
    }

    /**
     * Besides validating, creates through ActionService each action whose id is 0 and puts the
     * result at the same position in a new array, keeping the other actions as they are. For
     * example, ids [0, 7] become [newly created action, action 7]. The array is replaced only when
     * at least one id is 0.
     */
    @Override
    protected void validateOnCreate(ActionSchedule object) throws ServerException
    {
        validateActions(object);
        final Action[] originalActions = object.getActions();
        boolean foundZero = false;
        for (Action action : originalActions)
        {
            long id = action.getId();
            if (id == 0)
            {
                foundZero = true;
            }
        }
        if (foundZero)
        {
            Action[] newActions = new Action[originalActions.length];
            for (int pos = 0; pos < originalActions.length; pos++)
            {
                long id = originalActions[pos].getId();
                if (id == 0)
                {
                    newActions[pos] = actionService.createAction(originalActions[pos]);
                } else
                {
                    newActions[pos] = originalActions[pos];
                }
            }
            object.setActions(newActions);
        }
        // On rollback, restore the original actions on the schedule
        transactionSyncRegistry.registerTransactionListener(new TransactionListener()
        {
            @Override
            public void beforeCompletion()
            {
            }

            @Override
            public void afterCompletion(boolean succeeded)
            {
                if (!succeeded)
                {
                    object.setActions(originalActions);
                }
            }
        });
    }

    /**
     * Every action on the incoming schedule is passed to ActionService.updateAction before the
     * schedule itself is written.
     */
    @Override
    protected void validateOnUpdate(ActionSchedule dto, ActionScheduleEntity existingEntity) throws ServerException
    {
        validateActions(dto);
        final Action[] originalActions = dto.getActions();
        for (Action action : originalActions)
        {
            actionService.updateAction(action);
        }
        // On rollback, restore the original actions on the schedule
        transactionSyncRegistry.registerTransactionListener(new TransactionListener()
        {
            @Override
            public void beforeCompletion()
            {
            }

            @Override
            public void afterCompletion(boolean succeeded)
            {
                if (!succeeded)
                {
                    dto.setActions(originalActions);
                }
            }
        });
    }

    /**
     * Rejects a null or empty action array and any action that is not a WorkflowAction; the
     * message names the first offending action's class and id. Because both validate hooks call
     * this first, their loops never see a null array.
     */
    private void validateActions(ActionSchedule object) throws ServerException
    {
        // validate the actions
        Action[] actions = object.getActions();
        if (ArrayUtils.isEmpty(actions))
        {
            throw new IllegalObjectStateException("actions not specified for action schedule: " + object.getName());
        }
        for (Action action : actions)
        {
            if (!(action instanceof WorkflowAction))
            {
                throw new IllegalObjectStateException(
                        "only workflow actions are permitted: " + action.getClass().getName() + ":" + action.getId());
            }
        }
    }
}
