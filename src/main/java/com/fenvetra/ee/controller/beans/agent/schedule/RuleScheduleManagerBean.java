/*
 * Keeps per-application rule schedules in the database and mirrors each one into the Quartz
 * scheduler as a pair of cron jobs: one that starts the schedule's health rules and one that ends
 * them. Create, update and delete go through a permission check for non-system users, then an
 * internal step that validates both cron expressions and persists the change. Quartz changes are
 * not transactional, so every change to the Quartz jobs registers a transaction listener that
 * undoes it in memory if the database transaction rolls back. At startup init rebuilds the Quartz
 * jobs from stored schedules, and the application listener hooks add six default schedules to new
 * applications and drop schedules of deleted ones.
 */
package com.fenvetra.ee.controller.beans.agent.schedule;

import com.appdynamics.alerting.healthrules.metadata.PolicyCache;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.ITransactionListener;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.RuleSchedule;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IRuleScheduleManager;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.alerting.policy.PolicyManager;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.RuleScheduleEntity;

import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

/**
 * A bean to be used to manage all schedules for policies
 */
@Stateless
@Local({ IRuleScheduleManager.class, IRuleScheduleManagerInternal.class })
@Interceptors(GuiceInterceptor.class)
public class RuleScheduleManagerBean extends AAppConfigObjectPersistorBean<RuleSchedule, RuleScheduleEntity> implements
        IRuleScheduleManager, IRuleScheduleManagerInternal {
	
	// Shared by the static helper and the static rollback listeners below, which have no bean
	// instance to log through.
	private static Logger logger = Logger.getLogger(RuleScheduleManagerBean.class.getName());
    
    // Selects ids of policies bound to the given schedule, leaving out policies flagged always
    // enabled, since those do not follow a schedule.
    public static final String FIND_POLICIES_FOR_SCHEDULE = "select e.id from PolicyEntity e "
    		+ "where e.schedule.id = :scheduleId and e.alwaysEnabled = false";
    
    @Inject
    private PolicyManager policyManager;
    
    @EJB
    private IApplicationManagerInternal applicationManager;
    
    @Inject
    private AuditLogService auditLogService;
    
    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;
    
    @Inject
    private PolicyCache policyCache;
    
    // Used to run the start action right away when a schedule is added while the current time
    // already lies inside its active window.
    @Inject
    StartHealthRuleJob beginHrSchedule;
    
    /**
     * Test hook that allows a mocked permissionsManager to be injected
     */
    @VisibleForTesting
	protected RuleScheduleManagerBean(IPermissionsManagerInternal permissionsManager) {
		// The field is inherited from the persistor base class, so tests can replace permission
		// lookups without the container.
		this.permissionManager = permissionsManager;
	}

	// Runs outside any transaction; a failure on one schedule is logged and skipped so that the
	// remaining schedules and applications are still loaded into Quartz.
	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
    public void init() throws ServerException {
        // iterate over existing schedules, and insert into quartz
        for (long applicationId : applicationManager.getAllActiveApplicationIds()) {
            // Passes false for the rollback flag below because no transaction is running here that
            // could roll back.
            RuleSchedule[] schedules = _getAllForApplicationInternal(applicationId);
            for (RuleSchedule ruleSchedule : schedules) {
                try {
                	Set<Long> rules = getPoliciesForSchedule(ruleSchedule.getId());
                	addScheduleToQuartz(ruleSchedule, rules, false);
                } catch (Throwable ex) {
                    logger.log(Level.SEVERE, "Failed to add rule schedule to quartz", ex);
                }
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onCreate(APersistentObject object) throws ServerException {
        // Fails unless the created object is an Application; the six defaults below are then
        // created for it.
        ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
        ApplicationEntity application = getEntityManager().find(ApplicationEntity.class, object.getId());

        RuleSchedule schedule = new RuleSchedule();
        // Quartz day-of-week numbers run 1 = Sunday to 7 = Saturday, so 2-6 in these expressions
        // means Monday through Friday.
        schedule.setDesc("This schedule is active Monday through Friday, during business hours");
        schedule.setName("Weekdays: 8am-5pm, Mon-Fri");
        schedule.setApplicationId(application.getId());
        schedule.setCronExpr("0 0 8 ? * 2-6");
        schedule.setEndTimeCronExpr("0 0 17 ? * 2-6");
        // Goes through the same permission check and cron validation as a user-made schedule; the
        // check is skipped for the system role.
        createSchedule(schedule);

        schedule = new RuleSchedule();
        schedule.setDesc("This schedule is active Monday through Friday, during night time batch runs");
        schedule.setName("Weeknights: 11pm-6am, Mon-Fri");
        schedule.setApplicationId(application.getId());
        schedule.setCronExpr("0 0 23 ? * 2-6");
        // The end expression uses 2-7 rather than 2-6 because the Friday 11pm start ends at 6am
        // Saturday, day 7.
        schedule.setEndTimeCronExpr("0 0 6 ? * 2-7");
        createSchedule(schedule);

        schedule = new RuleSchedule();
        schedule.setDesc("This schedule is active all day and night on the weekend");
        schedule.setName("Weekends: 12am-11pm, Sat-Sun");
        schedule.setApplicationId(application.getId());
        schedule.setCronExpr("0 0 0 ? * 7");
        // Starts at midnight Saturday (day 7) and ends at 11pm Sunday (day 1).
        schedule.setEndTimeCronExpr("0 0 23 ? * 1");
        createSchedule(schedule);

        schedule = new RuleSchedule();
        schedule.setDesc("This schedule is active Monday through Friday, during morning hours");
        schedule.setName("Weekday mornings: 8am-12pm, Mon-Fri");
        schedule.setApplicationId(application.getId());
        schedule.setCronExpr("0 0 8 ? * 2-6");
        schedule.setEndTimeCronExpr("0 0 12 ? * 2-6");
        createSchedule(schedule);

        schedule = new RuleSchedule();
        schedule.setDesc("This schedule is active Monday through Friday, during lunch hour");
        schedule.setName("Weekday lunch: 12pm-1pm, Mon-Fri");
        schedule.setApplicationId(application.getId());
        schedule.setCronExpr("0 0 12 ? * 2-6");
        schedule.setEndTimeCronExpr("0 0 13 ? * 2-6");
        createSchedule(schedule);

        schedule = new RuleSchedule();
        schedule.setDesc("This schedule is active Monday through Friday, during end of business hour");
        schedule.setName("End of Business Hour: 5pm-6pm, Mon-Fri");
        schedule.setApplicationId(application.getId());
        schedule.setCronExpr("0 0 17 ? * 2-6");
        schedule.setEndTimeCronExpr("0 0 18 ? * 2-6");
        createSchedule(schedule);
    }

    // Runs before applications are deleted so that their schedules' Quartz jobs are removed and
    // their rows are deleted first.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> objectIds)
            throws ServerException {
        ConfigObjectListenerHelper.assertType(objectClass, Application.class);
        deleteSchedulesForApplications(objectIds);
    }

    /**
     * Add a schedule to the quartz scheduler maintained in the SchedulerFactory
     */
    private void addScheduleToQuartz(RuleSchedule ruleSchedule, Set<Long> rules, boolean deleteScheduleOnTxnRollback) throws ServerException {
    	// A schedule with no scheduled policies gets no Quartz jobs at all; they are added later
    	// by an update once rules refer to it.
    	if(rules.isEmpty())
    		return;
    	// When set, a rollback of the surrounding transaction removes the jobs added here, so
    	// Quartz does not keep jobs for a schedule that was never saved.
    	if (deleteScheduleOnTxnRollback){
    		registerTransactionListener(new DeleteRuleJobsOnTransactionRollback(ruleSchedule));
    	}
		try {
			// The start job is scheduled first; the end job follows only if this succeeded.
			scheduleStartRuleJob(ruleSchedule, rules);
			scheduleEndRuleJob(ruleSchedule);
		} catch (SchedulerException e) {
			String startSchedName = SchedulerFactory.getInstance().getStartScheduleName(ruleSchedule);
			// The message text check only picks a shorter log line for the duplicate-job case;
			// both branches throw the same exception.
			if (e.getMessage().indexOf("because one already exists") > 0) {
				logger.log(Level.SEVERE, "Adding Quartz schedule when it already exists: " + startSchedName);
			} else {
				logger.log(Level.SEVERE, "Error creating quartz schedule: " + startSchedName, e);
			}
			throw new IllegalObjectStateException("Error adding quartz schedule for rule schedule: " + startSchedName, e);
		} catch (ParseException e) {
			String startSchedName = SchedulerFactory.getInstance().getStartScheduleName(ruleSchedule);
			logger.log(Level.SEVERE, "Error creating quartz schedule: " + startSchedName, e);
			throw new IllegalObjectStateException("Error adding quartz schedule for rule schedule: " + startSchedName, e);
		}
    }

	// Builds the end job; its data map carries only the schedule, because unlike the start job it
	// is given no rule ids.
	private void scheduleEndRuleJob(RuleSchedule ruleSchedule) throws ParseException, SchedulerException {
		SchedulerFactory factory = SchedulerFactory.getInstance();
		String schedName = factory.getEndScheduleName(ruleSchedule);
		
		JobDetail jd = JobBuilder.newJob(EndHealthRuleJob.class)
			.withIdentity(schedName, "Rule Schedule")
			.build();
		jd.getJobDataMap().put("schedule", ruleSchedule);

		// Job and trigger share the same name in the "Rule Schedule" group, which is how the
		// removal code later finds both of them.
		CronTrigger cronTrigger = TriggerBuilder.newTrigger()
			.withIdentity(schedName, "Rule Schedule")
			.withSchedule(CronScheduleBuilder.cronSchedule(ruleSchedule.getEndTimeCronExpr()))
			.build();
		
		factory.getScheduler().scheduleJob(jd, cronTrigger);
	}

	// Builds the start job; its data map carries the schedule and the ids of the rules it drives,
	// under the keys "schedule" and "healthrules".
	private void scheduleStartRuleJob(RuleSchedule ruleSchedule, Set<Long> healthRules) throws ParseException, SchedulerException {
		SchedulerFactory factory = SchedulerFactory.getInstance();
		String schedName = factory.getStartScheduleName(ruleSchedule);
		
		JobDetail jd = JobBuilder.newJob(StartHealthRuleJob.class)
			.withIdentity(schedName, "Rule Schedule")
			.build();
		jd.getJobDataMap().put("schedule", ruleSchedule);
		jd.getJobDataMap().put("healthrules", healthRules);

		CronTrigger cronTrigger = TriggerBuilder.newTrigger()
			.withIdentity(schedName, "Rule Schedule")
			.withSchedule(CronScheduleBuilder.cronSchedule(ruleSchedule.getCronExpr()))
			.build();

		factory.getScheduler().scheduleJob(jd, cronTrigger);
		// A cron trigger fires only at the next start time, so without this step a schedule added
		// during its active window would stay inactive until the next cycle.
		asyncScheduleHealthRulesForCronPeriodsIncludingCurrTime(ruleSchedule, healthRules);
	}
	
	/**
	 * Begin the rule schedule for the health rules right away if the current time already falls
	 * in the schedule's cron interval.
	 * 
	 * @param healthRules all health rules
	 */
	private void asyncScheduleHealthRulesForCronPeriodsIncludingCurrTime(RuleSchedule ruleSchedule, Set<Long> healthRules) throws ParseException, SchedulerException {
		// Called only after the start job is in Quartz; the interval test is made against the
		// moment of this call.
		Date currentDate = new Date();
		if (isCurrTimeInCronInterval(ruleSchedule.getCronExpr(), ruleSchedule.getEndTimeCronExpr(), currentDate)) {
			beginHrSchedule.fireBeginRuleSchedule(ruleSchedule,healthRules);
		}
	}
	
	/**
	 * @param startCornExpr startCornExpr
	 * @param endCornExpr endCornExpr
	 * @param currentDate currentDate
	 * @return true if the currentDate falls in the specified start and end time interval.
	 * @throws ParseException ParseException
	 */
	private boolean isCurrTimeInCronInterval(String startCornExpr, String endCornExpr, Date currentDate)
			throws ParseException {
		// Uses next-occurrence times instead of parsing the window: if the next end comes no later
		// than the next start, the current time lies between a start and its end.
		Date nextStartDate = new CronExpression(startCornExpr).getNextValidTimeAfter(currentDate);
		Date nextEndDate = new CronExpression(endCornExpr).getNextValidTimeAfter(currentDate);
		boolean includes = false;
		// If the end expression has no future time the window can never close for now, so the
		// result is false.
		if (nextEndDate != null) {
			// A start expression with no future time but an end still ahead means the last start
			// has already happened, so the current time counts as inside.
			if (nextStartDate == null) {
				includes = true;
			} else {
				// Example with start 8am and end 5pm Mon-Fri: at 10am Tuesday the next start is
				// Wednesday 8am and the next end Tuesday 5pm, so start is later and this gives
				// true; at 6pm Tuesday the next end is Wednesday 5pm, after Wednesday 8am, giving
				// false. Equal times also count as inside.
				includes = nextStartDate.compareTo(nextEndDate) >= 0;
			}
		}
		return includes;
	}

    /**
     * Remove the schedule from quartz
     */
    private void removeScheduleFromQuartz(RuleSchedule ruleSchedule, boolean addBackScheduleOnTxnRollback) throws ServerException {
    	// The returned listener holds the removed jobs so that they can be re-added if the
    	// transaction rolls back; it is null when no add-back was requested.
    	ScheduleRuleJobsOnTransactionRollback txnListener = doQuartzScheduleRemovalWithRollbackSupport(ruleSchedule,addBackScheduleOnTxnRollback);
		if(txnListener != null)
			registerTransactionListener(txnListener);
    }

	// Static so the rollback listeners, which have no bean instance, can call it; with false it
	// registers nothing and returns null.
	private static ScheduleRuleJobsOnTransactionRollback doQuartzScheduleRemovalWithRollbackSupport(RuleSchedule ruleSchedule,boolean addBackScheduleOnTxnRollback) throws ServerException {
		SchedulerFactory factory = SchedulerFactory.getInstance();
		Scheduler sched = factory.getScheduler();
		String startSchedName = factory.getStartScheduleName(ruleSchedule);
		String endSchedName = factory.getEndScheduleName(ruleSchedule);
		
		// Delete ruleStartJob
		JobDetail startJob = null;
		// The trigger is read before the job is deleted, because deleting a job also removes its
		// triggers and the trigger is needed to restore the start job if the end deletion fails.
		Trigger startTrigger = null;
		try {
			startJob = sched.getJobDetail(JobKey.jobKey(startSchedName, "Rule Schedule"));
			// A missing start job is not an error; it happens when the schedule had no rules and
			// so was never added to Quartz.
			if (startJob != null) {
				startTrigger = sched.getTrigger(TriggerKey.triggerKey(startSchedName, "Rule Schedule"));
				if (startTrigger == null) {
					// A start job with no trigger is treated as an inconsistent Quartz state, and
					// nothing is deleted.
					throw new InternalServerException("No trigger found for start job for rule schedule " + startSchedName);
				}
				sched.deleteJob(JobKey.jobKey(startSchedName, "Rule Schedule"));
			}
		} catch (SchedulerException e) {
			throw new IllegalObjectStateException("Error removing quartz schedule for start job for rule schedule " +
					startSchedName, e);
		}
		
		// Delete ruleEndJob
		JobDetail endJob = null;
		try {
			// Unlike the start job, the end job's trigger is not kept, since it never has to be
			// restored within this method.
			endJob = sched.getJobDetail(JobKey.jobKey(endSchedName, "Rule Schedule"));
			if (endJob != null) {
				sched.deleteJob(JobKey.jobKey(endSchedName, "Rule Schedule"));
			}
		} catch (SchedulerException e) {
			logger.log(Level.SEVERE, "Error removing quartz schedule for end job", e);
			// Don't leave the start job hanging out. Recreate it.
			if (startJob != null ) {
				try {
					// The original trigger is reused, so the start job comes back with the same
					// cron timing it had before.
					sched.scheduleJob(startJob, startTrigger);
				} catch (Exception e1) {
					throw new InternalServerException("Unable to add start job back for  rule schedule " + startSchedName, e1);
				}
			}
			// The error is still thrown after the start job has been restored, so the caller sees
			// the removal as failed.
			throw new IllegalObjectStateException("Error removing quartz schedule for end job for rule schedule " +
					startSchedName, e);
		}
		ScheduleRuleJobsOnTransactionRollback txnListener = null;
		if (addBackScheduleOnTxnRollback) {
			// Either job may be null here if it was not in Quartz; the listener skips null jobs.
			txnListener = new ScheduleRuleJobsOnTransactionRollback(startJob, endJob, ruleSchedule);
		}
		return txnListener;
	}
    
	protected long getApplicationId(RuleSchedule object) {
		// Returned for a null schedule, so the permission check below runs against application id
		// 0.
		long UNKNOWN_APPLICATION = 0;
		if(object != null){
			return object.getApplicationId();
		}
		return UNKNOWN_APPLICATION;
	}

	@Override
	public RuleSchedule createSchedule(RuleSchedule object) throws ServerException {
		// System-role callers, such as the application listener hooks, skip the permission check.
		if (!UserLoginContext.isSystemRole()) {
			if (!checkPermission(new EntityDefinition(EntityType.APPLICATION, getApplicationId(object)), PermissionAction.CONFIG_POLICIES, false)) {
				throw new PermissionException("Current user does not have access to method createSchedule");
			}
		}
		return createScheduleInternal(object);
	}
	
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	protected RuleSchedule createScheduleInternal(RuleSchedule object) throws ServerException{
		// Both the start and the end expression are validated before anything is stored, so a bad
		// expression leaves no row behind.
		ActionScheduleManager.validateQuartzSchedule(object.getName(),object.getCronExpr());
		ActionScheduleManager.validateQuartzSchedule(object.getName(),object.getEndTimeCronExpr());
		return _create(object);
	}

	@Override
	public void deleteSchedule(long id) throws ServerException {
		// Looked up first so that the application id needed for the permission check is known; a
		// missing schedule gives a not-found error before any permission check.
		RuleSchedule schedule = getScheduleById(id);
		if (schedule == null){
			throw new ObjectNotFoundException("Schedule with id:"+ id +" is not present");
		}
		if (!UserLoginContext.isSystemRole()) {
			if (!checkPermission(new EntityDefinition(EntityType.APPLICATION, getApplicationId(schedule)), PermissionAction.CONFIG_POLICIES, false)) {
				throw new PermissionException("Current user does not have access to method deleteSchedule");
			}
		}
		deleteScheduleInternal(id);
	}
	
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	protected  void deleteScheduleInternal(long id) throws ServerException {
		RuleSchedule schedule = getScheduleById(id);
		if (schedule == null) throw new ObjectNotFoundException("Schedule with id:"+ id +" is not present");
		// Only policies that are not always enabled count, per the query above; any such reference
		// blocks the deletion.
		if (getPoliciesForSchedule(schedule.getId()).size() > 0) throw new IllegalOperationException("Schedule with id: "+ id + " cannot be deleted because there are rules referencing the schedule");
		// Quartz jobs are removed before the cache entry and the row, with add-back on rollback so
		// a failed delete restores the jobs.
		removeScheduleFromQuartz(schedule, true);
		policyCache.removeSchedule(id);
		_delete(id);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public RuleSchedule[] getAllSchedulesForApplication(
			long applicationId) throws ServerException {
		// The false flag is passed unchanged to the base class helper.
		return _getAllForApplication(applicationId,false);
	}
	
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String[] getAllScheduleNamesForApplication(
			long applicationId) throws ServerException {
		return _getAllNamesForApplication(applicationId);
	}
	
	
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public RuleSchedule getScheduleById(long id) throws ServerException {
		return _getById(id);
	}
	
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public RuleSchedule getScheduleByNameForApplication(long applicationId, String name) throws ServerException {
		return _getByNameForApplication(applicationId, name,false);
	}
	
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void updateScheduleInternal(Set<RuleSchedule> objects) throws ObjectNotFoundException, ServerException {
		EntityManager entityManager = getEntityManager();
		for(RuleSchedule object : objects) {
			RuleScheduleEntity scheduleE = entityManager.find(RuleScheduleEntity.class, object.getId());
			if (null == scheduleE) {
				// Stops at the first missing id; schedules earlier in the set have already been
				// updated inside this transaction.
				throw new ObjectNotFoundException(dtoClazz.getSimpleName() + ": " + object.getId() + " does not exist. ");
			}
			RuleSchedule oldSchedule = scheduleE.toDTO();
			RuleSchedule newSchedule = _updateInternal(object);
			updateScheduleCommon(oldSchedule, newSchedule);
		}
	}
	
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public RuleSchedule updateSchedule(RuleSchedule object) throws ServerException {
		// Always runs the permission check for non-system users and stores the change through the
		// audited update path.
		return updateScheduleInternal(object,true);
	}

	@Override
	public RuleSchedule updateScheduleInternal(RuleSchedule object, boolean securityCheck) throws ServerException {
		// A null schedule is treated as nothing to update, not as an error.
		if (object == null) {
			return null;
		}

		// check for permissions
		if (securityCheck && !UserLoginContext.isSystemRole()) {
			if (!checkPermission(new EntityDefinition(EntityType.APPLICATION, getApplicationId(object)), PermissionAction.CONFIG_POLICIES, false)) {
				throw new PermissionException("Current user does not have access to method updateSchedule");
			}
		}
		return updateScheduleInternalAfterSecurityCheck(object,securityCheck);
	}
	
	 @TransactionAttribute(TransactionAttributeType.REQUIRED)
	 protected RuleSchedule updateScheduleInternalAfterSecurityCheck(RuleSchedule object, boolean securityCheck) throws ServerException {
		if (object == null) {
			return null;
		}
		//Attach the old object with the session. This is needed by
		//AuditLogService.attachAuditSession method to save old object in
		//audit log.
		RuleScheduleEntity oldRuleScheduleEntity;
		// With the security check the base class loads the entity; without it the entity is looked
		// up directly and attached to the audit session by hand, so the audit log still records
		// the old values.
		if (securityCheck) {
			oldRuleScheduleEntity = getConfigEntity(object.getId(), true);
		}
		else{
			oldRuleScheduleEntity = getEntityManager().find(RuleScheduleEntity.class, object.getId());
			auditLogService.attachAuditSession(oldRuleScheduleEntity);
		}
		// The old DTO is taken before the update so that the Quartz job names for the old state
		// can still be computed.
		RuleSchedule oldSchedule = oldRuleScheduleEntity.toDTO();
		RuleSchedule newSchedule;
		if (securityCheck) {
			newSchedule = _update(object);
		} else {
			newSchedule = _updateEntity(object, false).toDTO();
		}
		updateScheduleCommon(oldSchedule, newSchedule);
		return newSchedule;
	}
	
	private void updateScheduleCommon(RuleSchedule oldSchedule, RuleSchedule newSchedule) throws ObjectNotFoundException, ServerException{
		// Validation happens after the row has been updated, so an invalid expression fails the
		// call here before any Quartz job is touched.
		ActionScheduleManager.validateQuartzSchedule(newSchedule.getName(),newSchedule.getCronExpr());
		ActionScheduleManager.validateQuartzSchedule(newSchedule.getName(),newSchedule.getEndTimeCronExpr());
		SchedulerFactory factory = SchedulerFactory.getInstance();
		Scheduler sched = factory.getScheduler();
		String oldStartSchedName = factory.getStartScheduleName(oldSchedule);
		String oldEndSchedName = factory.getEndScheduleName(oldSchedule);
		JobDetail oldStartJob, oldEndJob;
		try {
			// The old jobs are fetched before removal so the update listener can put them back if
			// the transaction rolls back.
			oldStartJob = sched.getJobDetail(JobKey.jobKey(oldStartSchedName, "Rule Schedule"));
			oldEndJob = sched.getJobDetail(JobKey.jobKey(oldEndSchedName, "Rule Schedule"));
		} catch (SchedulerException e) {
			throw new IllegalObjectStateException("Error retrieving start/end jobs for rule schedule " + oldStartSchedName, e);
		}
		// No add-back listener here, because the update listener registered next undoes both the
		// removal and the re-adding.
		removeScheduleFromQuartz(oldSchedule, false);
		// Registered before the new jobs are added, so a failure while adding them still rolls
		// Quartz back to the old jobs.
		registerTransactionListener(new UpdateRuleJobsOnTransactionRollback(oldSchedule, oldStartJob, oldEndJob, newSchedule));
		Set<Long> rules = getPoliciesForSchedule(newSchedule.getId());
		// Rule ids are read again for the new schedule; if none remain, no new jobs are added.
		addScheduleToQuartz(newSchedule, rules, false);
	}

	@Override
	public void deleteAllRuleSchedulesForApplication(
			long applicationId) throws ServerException {
		if (!UserLoginContext.isSystemRole()) {
			// The check uses the given application id directly, since there is no schedule object
			// to take it from.
			if (!checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.CONFIG_POLICIES, false)) {
				throw new PermissionException("Current user does not have access to method deleteAllRuleSchedulesForApplication");
			}
		}
		deleteAllRuleSchedulesForApplicationInternal(applicationId);
	}
	
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	protected void deleteAllRuleSchedulesForApplicationInternal(long applicationId) throws ServerException {
		// Checks every policy of the application, not only those using a schedule; one that is not
		// always enabled blocks the whole deletion.
		PolicyTemplate[] rules = policyManager.getAllPoliciesForApplication(applicationId);
		for(PolicyTemplate rule : rules) {
			if(!rule.isAlwaysEnabled()) {
				throw new IllegalOperationException("Schedule with id: "+ rule.getSchedule() + " cannot be deleted because there are rules referencing the schedule");
			}
		}
		// Wraps the single id so it can share the bulk path used when applications are deleted.
		Set<Long> appIds = new HashSet<Long>();
		appIds.add(applicationId);
		deleteSchedulesForApplications(appIds);
	}
	
	private void deleteSchedulesForApplications(Set<Long> applicationIds) throws ServerException {
		Set<RuleScheduleEntity> schedsE = getEntitiesForApplications(applicationIds);
		for (RuleScheduleEntity schedE : schedsE) {
			RuleSchedule schedule = schedE.toDTO();
			// Each schedule's jobs are removed with add-back on rollback, before the rows are
			// deleted in one bulk call.
			removeScheduleFromQuartz(schedule, true);
		}
		deleteEntitiesHelper.deleteEntities(RuleScheduleEntity.class, AEntity.getIdCollection(schedsE), getEntityManager());
	}

	// No-argument constructor used when the container creates the bean.
	public RuleScheduleManagerBean() {}

	// On rollback of an update, removes the new schedule's jobs and then re-adds the old ones; it
	// does nothing when the transaction commits.
	private static class UpdateRuleJobsOnTransactionRollback implements ITransactionListener {

		private final RuleSchedule oldSchedule;
		
		private final RuleSchedule newSchedule;
		
		private final JobDetail oldStartJob;
		
		private final JobDetail oldEndJob;

		public UpdateRuleJobsOnTransactionRollback(RuleSchedule oldSchedule, JobDetail oldStartJob, JobDetail oldEndJob,
				RuleSchedule newSchedule) {
			this.oldSchedule = oldSchedule;
			this.oldStartJob = oldStartJob;
			this.oldEndJob = oldEndJob;
			this.newSchedule = newSchedule;
		}

		@Override
		public void afterCompletion(boolean succeeded) {
			if (succeeded) {
				return;
			}
			DeleteRuleJobsOnTransactionRollback deleteNewSchedule = 
				new DeleteRuleJobsOnTransactionRollback(newSchedule);
			deleteNewSchedule.afterCompletion(succeeded);
			// The old jobs are re-added only when the new ones were removed, so the old and new
			// jobs are never both left in Quartz.
			if (deleteNewSchedule.succeeded()) {
				ScheduleRuleJobsOnTransactionRollback addBackOldSchedule =
					new ScheduleRuleJobsOnTransactionRollback(oldStartJob, oldEndJob, oldSchedule);
				addBackOldSchedule.afterCompletion(succeeded);
			} else {
				logger.warning("Since delete of new schedule "
						+ SchedulerFactory.getInstance().getStartScheduleName(newSchedule) 
						+ " failed in update rule jobs transaction listener, we will not add back old schedule "
						+ SchedulerFactory.getInstance().getStartScheduleName(oldSchedule));
			}
		}
		
		@Override
		public void beforeCompletion() {
		}
		
	}
	
	// On rollback, removes the Quartz jobs of a schedule whose creation did not commit; errors are
	// logged, not thrown.
	private static class DeleteRuleJobsOnTransactionRollback implements ITransactionListener {

		private final RuleSchedule ruleSchedule;
		
		/**
		 * Starts false and becomes true only after a rollback removal finished without an
		 * exception; the update listener reads it.
		 */
		private boolean succeeded;
	
		public DeleteRuleJobsOnTransactionRollback(RuleSchedule ruleSchedule) {
			this.ruleSchedule = ruleSchedule;
		}
	
		@Override
		public void afterCompletion(boolean succeeded) {
			if (succeeded) {
				return;
			}
			try {
				// False means no further listener is created, since the transaction is already
				// over.
				doQuartzScheduleRemovalWithRollbackSupport(ruleSchedule, false);
				this.succeeded = true;
			} catch (Exception e) {
				logger.log(Level.SEVERE, 
						"Error deleting rule jobs on transaction rollback for rule schedule "
						+ SchedulerFactory.getInstance().getStartScheduleName(ruleSchedule), e);
			}
		}
	
		@Override
		public void beforeCompletion() {
		}
	
		/**
		 * Stays false after a commit, because afterCompletion returns before trying anything.
		 */
		public boolean succeeded() {
			return succeeded;
		}
		
	}
	
	// On rollback, re-adds jobs that a removal took out of Quartz; null jobs are skipped.
	private static class ScheduleRuleJobsOnTransactionRollback implements ITransactionListener {

		private final JobDetail startJob;
		
		private final JobDetail endJob;
		
		private final RuleSchedule ruleSchedule;
	
		public ScheduleRuleJobsOnTransactionRollback(JobDetail startJob,
				JobDetail endJob, RuleSchedule ruleSchedule) {
			this.startJob = startJob;
			this.endJob = endJob;
			this.ruleSchedule = ruleSchedule;
		}
	
		@Override
		public void afterCompletion(boolean succeeded) {
			if (succeeded) {
				return;
			}
			SchedulerFactory factory = SchedulerFactory.getInstance();
			String startSchedName = factory.getStartScheduleName(ruleSchedule);
			String endSchedName = factory.getEndScheduleName(ruleSchedule);
			try {
				Scheduler sched = SchedulerFactory.getInstance().getScheduler();
				if (startJob != null) {
					// New triggers are built from the schedule's cron expressions, because the
					// triggers were removed together with their jobs.
					CronTrigger cronTrigger = TriggerBuilder.newTrigger()
						.withIdentity(startSchedName, "Rule Schedule").withSchedule(CronScheduleBuilder.cronSchedule(ruleSchedule.getCronExpr()))
						.build();
					sched.scheduleJob(startJob, cronTrigger);
				}
				if (endJob != null) {
					CronTrigger cronTrigger = TriggerBuilder.newTrigger()
						.withIdentity(endSchedName, "Rule Schedule").withSchedule(CronScheduleBuilder.cronSchedule(ruleSchedule.getEndTimeCronExpr()))
						.build();
					sched.scheduleJob(endJob, cronTrigger);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, 
						"Error scheduling rule jobs on transaction rollback for rule schedule "
						+ startSchedName, e);
			}
		}
	
		@Override
		public void beforeCompletion() {
		}
		
	}
}
