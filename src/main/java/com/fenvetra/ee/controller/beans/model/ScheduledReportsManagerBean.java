/*
 * Manages scheduled reports: it stores their configurations through the inherited config persistor
 * and keeps a scheduler timer for each enabled report in step with create, update, enable and
 * delete calls. When a timer fires, it decides whether the run may proceed, sets up a user and
 * account context for the report's author, builds the target URL, and hands the report to a
 * statically held sender. init must run first: it fills the URL lookup maps and recreates timers
 * for all stored reports, and setReportSender must be called before any send can succeed. Run
 * timestamps are written through the bean's own container proxy in separate transactions, and
 * import and export turn reports into JSON templates and back with Jackson.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.db.ScheduledReportDao;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.KAppServerConstantsHelper;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.UserAuthToken;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReport;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportLocation;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportObject;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportType;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportUserUrlSetting;
import com.fenvetra.ee.controller.api.dto.scheduledreports.UserReportType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IOAuthAccessTokenManager;
import com.fenvetra.ee.controller.api.services.model.IScheduledReportsManager;
import com.fenvetra.ee.controller.api.services.model.IScheduledReportsSender;
import com.fenvetra.ee.controller.auth.AuthRealm;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.config.xml.ScheduledReportImportExportResult;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.ScheduledReportEntity;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.controller.importexport.model.reports.ScheduledReportExporterImporter;
import com.fenvetra.ee.controller.importexport.model.reports.ScheduledReportTemplate;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.ScheduleExpression;
import javax.ejb.Stateless;
import javax.ejb.TimerConfig;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;

 /**
  * Stateless local EJB with Guice injection through the interceptor; it implements both the public
  * and the internal manager interfaces over ScheduledReport DTOs and ScheduledReportEntity rows.
  */
 @Stateless
 @Local(value={com.fenvetra.ee.controller.api.services.model.IScheduledReportsManager.class,com.fenvetra.ee.controller.beans.model.IScheduledReportsManagerInternal.class})
 @Interceptors(value={GuiceInterceptor.class})
public class ScheduledReportsManagerBean
        extends AConfigObjectPersistorBean<ScheduledReport, ScheduledReportEntity> implements IScheduledReportsManagerInternal {

    // Owns the actual timers; createTimer and cancelTimer are keyed by report id, which
    // createTimerForReport stores as the timer info.
    @EJB
    private IScheduledReportsSchedulerInternal scheduledReportsSchedulerInternal;

    // The container proxy of this same bean; calls through it get their declared transaction
    // attributes such as REQUIRES_NEW, which a plain this-call would not.
    @EJB
    private IScheduledReportsManagerInternal self;

    // Mints the reporting-service user tokens that ANY_PAGE and CUSTOM_DASH sends need.
    @EJB
    private IOAuthAccessTokenManager oAuthAccessTokenManager;

    // Resolves identities to user entities, both for the report author on timer runs and for the
    // current caller on manual sends.
    @Inject
    private IIdentityManager identityManager;

    // Passed to ScheduledReportExporterImporter for import and export, and exposed through
    // getAccountManager.
    @EJB
    private IAccountManagerInternal accountManager;

    // Supplies the per-account controller URL property read by getControllerUrl.
    @EJB
    private IAccountConfigurationManagerInternal accountConfigurationManager;

    // Only handed on to ScheduledReportExporterImporter.
    @EJB
    private IApplicationManagerInternal applicationManager;

    // Only handed on to ScheduledReportExporterImporter.
    @Inject
    private CustomDashboardServiceInternal dashboardManager;

    // Used by handleAccountDelete to list report ids by account.
    @Inject
    private ScheduledReportDao scheduledReportDao;

    // Performs the bulk entity deletion on account delete.
    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    // Logger named after the simple class name.
    private static Logger logger = Logger.getLogger(ScheduledReportsManagerBean.class.getSimpleName());

    // Static, so one sender serves every pooled instance of this stateless bean; it stays null
    // until setReportSender runs, and the send paths check it.
    private static IScheduledReportsSender scheduledReportsSender;

    // Parameter names must match the named parameters in GET_ALL_REPORTS_FOR_USER.
    private static final String ACCOUNT_ID_PARAM = "accountId";
    private static final String USERNAME_PARAM = "username";
    // Loads every report of every account; used only at init to rebuild timers.
    private static final String GET_ALL_REPORTS = "select e from ScheduledReportEntity e";
    // Filters by creator name and account id; the results are DTO-converted in
    // getAllScheduledReportsForUser.
    public static final String GET_ALL_REPORTS_FOR_USER = "select e from ScheduledReportEntity e where e.createdBy.name = :username and e.account.id = :accountId";

    // Static maps shared by all instances and filled by init; generateUrl reads them to turn enum
    // values into URL tokens.
    private static HashMap<ScheduledReportLocation,String> anyPageReportLocationMap = new HashMap<ScheduledReportLocation,String>();
    private static HashMap<ScheduledReportObject,String> anyPageReportObjectMap = new HashMap<ScheduledReportObject,String>();

    // All permission checks in this bean are made at account scope.
    private static final EntityDefinition ENTITY_DEFINITION_ACCOUNT = new EntityDefinition(EntityType.ACCOUNT);

    // Account configuration key whose value, when non-empty, overrides the server's controller
    // URL.
    public static final String REPORTS_SERVICE_CONTROLLER_URL = "reports-service-controller-url";

    // Month/day/year, a literal T, then 24-hour time; the same pattern serves export and import so
    // that exported templates read back.
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ss");

    // Test constructor that sets the inherited permission manager plus the identity and token
    // managers without a container.
    @VisibleForTesting
    public ScheduledReportsManagerBean(IPermissionsManagerInternal permissionsManagerInternal, IIdentityManager idMgr, IOAuthAccessTokenManager oAuthAccessTokenManager) {
        this.permissionManager = permissionsManagerInternal;
        this.identityManager = idMgr;
        this.oAuthAccessTokenManager = oAuthAccessTokenManager;
    }

    // No-arg constructor for the EJB container, which then injects all fields.
    public ScheduledReportsManagerBean(){}

    // Removes every report row of the account in one helper call; a timer that fires later for one
    // of these ids finds no entity, and shouldRun then refuses the run.
    @Override
    public void handleAccountDelete(long accountId) throws ServerException {
        List<Long> reportIds = scheduledReportDao.getAllIdsForAccountId(accountId);
        deleteEntitiesHelper.deleteEntities(ScheduledReportEntity.class, reportIds, getEntityManager());
    }

    // Declared NEVER, so it must be called outside any transaction. The maps are filled before
    // timers are created because timer runs read them in generateUrl.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void init() throws ServerException {
        // create anyPageReportLocation Enum/String map
        initializeAnyPageReportsLocationMap();
        // create anyPageReportObject Enum/String map
        initializeAnyPageReportsObjectMap();
        // Timers are created for every stored report, enabled or not; disabled ones are turned
        // away at fire time by shouldRun.
        Query query = getEntityManager().createQuery(GET_ALL_REPORTS);
        List<ScheduledReportEntity> scheduledReportEntities = (List<ScheduledReportEntity>) query.getResultList();

        // Each entity is converted to a DTO because createTimerForReport reads the schedule fields
        // from the DTO.
        for(ScheduledReportEntity scheduledReportEntity : scheduledReportEntities){
            createTimerForReport(scheduledReportEntity.toDTO());
        }
    }
    /**
     * This method will set the real implementation report sender - it is set here rather than injected
     * through ejb annotations.
     * @param scheduledReportsSender
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void setReportSender(IScheduledReportsSender scheduledReportsSender){
        // Writes the static field, so the sender becomes visible to every instance at once.
        ScheduledReportsManagerBean.scheduledReportsSender = scheduledReportsSender;
    }

    // Timer entry point for one run of the report whose id the runLogger carries. It returns a
    // status instead of throwing; None means the sender was called, and every other value names
    // the reason it was not.
    @Override
    public RetrieveAndSendStatus retrieveAndSendScheduledReportOnTimeOut(ScheduledReportRunLogger runLogger){
        // A null logger is a caller error, since every later step logs through it.
        if(runLogger == null){
            throw new IllegalArgumentException("ScheduledReportRunLogger cannot be null.");
        }

        // Without a sender the run ends here, before shouldRun has stamped any timestamps.
        if(scheduledReportsSender == null){
            runLogger.warning("Reports Sender is NULL !!. Bailing out from sending report");
            return RetrieveAndSendStatus.ReportSenderIsNotSet;
        }
        
        long _scheduledReportId = runLogger.getScheduledReportId();

        try{
            // find yields null for a deleted report; shouldRun treats that as a refusal.
            ScheduledReportEntity scheduledReportEntity = getEntityManager().find(ScheduledReportEntity.class, _scheduledReportId);
            // shouldRun also commits the triggered or retry timestamp in its own transaction, so
            // the run is counted even if the send below fails.
            if(!shouldRun(scheduledReportEntity, runLogger)){
                return RetrieveAndSendStatus.ReportShouldNotRun;
            }

            AccountEntity reportAccount = scheduledReportEntity.getAccount();
            if(reportAccount == null){
                runLogger.warning("Report has no account");
                return RetrieveAndSendStatus.AccountNotFound;
            }

            // The creator is preferred; the last modifier acts on the report's behalf only when
            // the creator is gone.
            IdentityEntity reportIdentity = scheduledReportEntity.getCreatedBy();
            if(reportIdentity == null){
                reportIdentity = scheduledReportEntity.getModifiedBy();
            }

            if(reportIdentity == null){
                runLogger.warning("Both creator and modifier of the report do not exist. Can't send report !!");
                return RetrieveAndSendStatus.ReportAuthorNotFound;
            }

            UserEntity userEntity = identityManager.getUserEntityFromIdentity(reportIdentity);

            // Sets the thread's current account and identity for the calls that follow; the
            // finally block clears them again.
            upgradeUserContext(reportAccount, reportIdentity, userEntity);

            // Report types other than ANY_PAGE and CUSTOM_DASH are sent with an empty token.
            String userToken = "";
            if(scheduledReportEntity.getType() == ScheduledReportType.ANY_PAGE  || scheduledReportEntity.getType() == ScheduledReportType.CUSTOM_DASH){
                // Get user token from controller
                UserAuthToken userAuthToken = oAuthAccessTokenManager.generateUserAuthTokenForReportingServiceUser(reportAccount.getId(), userEntity.getId());
                userToken = userAuthToken.getToken();
            }

            // generateUrl may set the user report type on this DTO as a side effect, so the sender
            // receives the DTO in that updated form.
            ScheduledReport scheduledReportEntityDTO = scheduledReportEntity.toDTO();
            scheduledReportsSender.sendScheduledReport(scheduledReportEntityDTO, runLogger.getRunUUID(), userToken, generateUrl(scheduledReportEntityDTO));
        }
        catch(Exception ex){
            logger.log(Level.WARNING, runLogger.getLogMessagePrefix() + ", Exception: " + ex.getMessage() + " while sending report with id: " + _scheduledReportId, ex);
            return RetrieveAndSendStatus.ExceptionIsThrown;
        }finally {
            // reset common context data
            resetCurrentIdentityId();
            resetCurrentAccountId();
        }
        return RetrieveAndSendStatus.None;
    }

    /**
     * Create user and account context for the report run.
     * @param accountEntity
     * @param identityEntity
     * @param userEntity
     */
    private void upgradeUserContext(AccountEntity accountEntity, IdentityEntity identityEntity, UserEntity userEntity ) {
        //create context for user and account
        setCurrentAccountId(accountEntity.getId());
        // Account and identity ids become the current context that the rest of the run reads.
        setCurrentIdentityId(identityEntity.getId());

        try {
            // The user's security provider type is registered in AuthRealm under the combined user
            // and account name taken from a caller principal.
            SecurityProviderType securityProviderType = userEntity.getSecurityProviderType();
            AControllerSessionBean.UserCallerPrincipal userPrincipal = new AControllerSessionBean.UserCallerPrincipal(userEntity.getName(), accountEntity.getName(), securityProviderType);
            AuthRealm.setUserSecurityProviderType(userPrincipal.getUserNameAndAccountName(), securityProviderType);
        }
        catch (IllegalStateException e) {
            // An IllegalStateException here is only logged; the account and identity context above
            // stays set and the run continues.
            logger.log(Level.WARNING, "ID000550: Failed to add user security provider type to Auth Realm", e);
        }
    }

    // Widened to public so tests can reach or stub the entity manager.
    @VisibleForTesting
    @Override
    public EntityManager getEntityManager(){
        return super.getEntityManager();
    }

    /**
     * This function will check whether the report should be reported or not.
     * Condition
     *      1. Scheduled Report need to exist and be associated with an application.
     *      2. Scheduled Report is enabled
     *      3. Account exists, is not deleted and has not expired
     *      4. The run is either a new triggered run or a pending retry run.
     *
     * @param scheduledReportEntity
     * @param runLogger
     * @return boolean
     */
    boolean shouldRun(ScheduledReportEntity scheduledReportEntity, ScheduledReportRunLogger runLogger){
        boolean retval = false;
        // Id 0 stands in for a missing entity only so the variable is set; that branch returns
        // before the id is used.
        long scheduledReportId = scheduledReportEntity == null ? 0 : scheduledReportEntity.getId();
        if(scheduledReportEntity == null){
            runLogger.warning("scheduledReportEntity not found");
            retval = false;
        }
        else if(scheduledReportEntity.isOrphaned(getEntityManager())){
            runLogger.info("ScheduledReportEntity is not associated with any application");
            retval = false;
        }
        else if(!scheduledReportEntity.isEnabled()){
            runLogger.warning("Scheduled Report is disabled. Skip the run.");
            retval = false;
        }
        else if(scheduledReportEntity.getAccount() == null || scheduledReportEntity.getAccount().isMarkedAsDeleted()){
            runLogger.warning("Scheduled Report's associated account is deleted. Skip the run.");
            retval = false;
        }
        else if(scheduledReportEntity.getAccount() != null && scheduledReportEntity.getAccount().getExpirationDate() != null && scheduledReportEntity.getAccount().getExpirationDate() < System.currentTimeMillis()){
            runLogger.warning("Scheduled Report's associated account has expired. Skip the run.");
            retval = false;
        }
        else if(isNewTriggeredRun(scheduledReportEntity)){
            // Goes through self so that the REQUIRES_NEW stamp commits on its own, regardless of
            // what happens later in this run.
            self.updateLastTriggeredTime(scheduledReportId);
            // Looked up again after the separate transaction wrote the stamp, so the log line
            // reports the stored time.
            scheduledReportEntity = getEntityManager().find(ScheduledReportEntity.class, scheduledReportId);
            runLogger.info("Scheduled Report is a new triggered run. LastTriggeredTime updated to " + scheduledReportEntity.getLastTriggeredTime());
            retval = true;
        }
        else if(isRetryRun(scheduledReportEntity)){
            // Same pattern as the triggered stamp: committed on its own through the proxy. In the
            // example above, the fire at 1,200,000 ms becomes a retry if no retry was recorded
            // since 1,000,000 ms.
            self.updateLastRetryTime(scheduledReportId);
            scheduledReportEntity = getEntityManager().find(ScheduledReportEntity.class, scheduledReportId);
            runLogger.info("Scheduled Report is a retry run. LastRetryTime updated to " + scheduledReportEntity.getLastRetryTime());
            retval = true;
        }
        else{
            // Reached when the interval has not passed and a retry already followed the last
            // trigger; in the example, a second fire at 1,250,000 ms ends here.
            runLogger.warning("Scheduled Report was triggered and retried recently. Skip the run. LastTriggeredTime:" + scheduledReportEntity.getLastTriggeredTime() + ", LastRetryTime:" + scheduledReportEntity.getLastRetryTime());
            retval = false;
        }
        return retval;
    }

    /**
     * This method will update the last retry time column in the report entity. Each report entity
     * will have LastRetryTime and LastTriggeredTime - first column will be used for retry and
     * second column for a new triggered report.
     *
     * This method will update value to current time.
     * @param scheduledReportId
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateLastRetryTime(long scheduledReportId){
        // The caller has just loaded this id, so the row is expected to exist.
        ScheduledReportEntity scheduledReportEntity = getEntityManager().find(ScheduledReportEntity.class, scheduledReportId);
        // ClockUtils time is used so that the stamp matches the clock used by isNewTriggeredRun.
        scheduledReportEntity.setLastRetryTime(new Date(ClockUtils.getCurrentTime()));
        getEntityManager().persist(scheduledReportEntity);
        // flush forces the UPDATE to run before this new transaction commits on return.
        getEntityManager().flush();
    }

    /**
     * This method will update the last triggered time column in the report entity. Each report entity
      * will have LastRetryTime and LastTriggeredTime - first column will be used for retry and
      * second column for a new triggered report.
     * @param scheduledReportId
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateLastTriggeredTime(long scheduledReportId){
        ScheduledReportEntity scheduledReportEntity = getEntityManager().find(ScheduledReportEntity.class, scheduledReportId);
        scheduledReportEntity.setLastTriggeredTime(new Date(ClockUtils.getCurrentTime()));
        getEntityManager().persist(scheduledReportEntity);
        getEntityManager().flush();
    }

    /**
     * This method  checks whether new run is of a type Retry.
     * This function compares Last Triggered Time -vs- Last Retry Time
     * Retry run - if last retry time is null OR last triggered time is more than last retry time.
     * @param scheduledReportEntity
     * @return boolean
     */
    boolean isRetryRun(ScheduledReportEntity scheduledReportEntity){
        // When lastRetryDate is set, lastTriggeredDate must also be set; inside shouldRun this
        // holds because the method is reached only after isNewTriggeredRun has found a non-null
        // trigger time.
        Date lastTriggeredDate = scheduledReportEntity.getLastTriggeredTime();
        Date lastRetryDate = scheduledReportEntity.getLastRetryTime();
        boolean result;
        if(lastRetryDate == null){
            result = true;
        }
        else{
            // The comparison is strict: a retry stamped at the same millisecond as the trigger
            // blocks further retries.
            result = lastTriggeredDate.getTime() > lastRetryDate.getTime();
        }
        return result;
    }

    /**
     * This method  checks whether new run is a new triggered run.
     * New run - if last triggered time is null OR the minimum sending interval has passed since the last triggered time.
     * @param scheduledReportEntity
     * @return boolean - true if this is a new run
     */
    boolean isNewTriggeredRun(ScheduledReportEntity scheduledReportEntity){
        Date lastTriggeredDate = scheduledReportEntity.getLastTriggeredTime();
        boolean result;
        if(lastTriggeredDate == null){
            result = true;
        }
        else{
            // The flag is in seconds and is scaled to milliseconds. For example, a trigger at
            // 1,000,000 ms with 300 seconds gives 1,300,000, so only fires strictly after that
            // count as new.
            result = lastTriggeredDate.getTime() + (ControllerFlags.getInstance().getScheduledReportMinimumSendingInternalInSeconds() * 1000) < ClockUtils.getCurrentTime();
        }
        return result;
    }

    // A null id is ignored; primitive ids passed in are boxed.
    private void cancelTimerForReport(Long scheduledReportId) {
        if (scheduledReportId == null) return;
        logger.log(Level.INFO, "function called to cancel scheduled report for timer: " + scheduledReportId.toString());
        scheduledReportsSchedulerInternal.cancelTimer(scheduledReportId);
    }

    private void createTimerForReport(ScheduledReport report) throws ServerException {
        // The timer info is the report id, which is how a fired timer finds its report.
        // Non-persistent timers do not survive a server restart, which is why init rebuilds them
        // all.
        TimerConfig timerConfig = new TimerConfig(report.getId(), false);

        ScheduleExpression scheduleExpression = new ScheduleExpression();

        String second = report.getSecond();
        String minute = report.getMinute();
        String hours = report.getHours();
        String dayOfWeek = report.getDayOfWeek();
        String dayOfMonth = report.getDayOfMonth();
        String month = report.getMonth();
        String year = report.getYear();

        String timeZoneId = report.getTimeZoneId();

        // Fields left null keep the ScheduleExpression defaults: second, minute and hour 0, and
        // wildcards for the others. For example, hours "8", minute "30" and dayOfWeek "Mon-Fri"
        // with second null fire at 08:30:00 on weekdays.
        if(second != null){
            scheduleExpression.second(second);
        }
        if(minute != null){
            scheduleExpression.minute(minute);
        }
        if(hours != null){
            scheduleExpression.hour(hours);
        }
        if(dayOfWeek != null){
            scheduleExpression.dayOfWeek(dayOfWeek);
        }
        if(dayOfMonth != null){
            scheduleExpression.dayOfMonth(dayOfMonth);
        }
        if(month != null){
            scheduleExpression.month(month);
        }
        if(year != null){
            scheduleExpression.year(year);
        }
        // Without a time zone, the expression is evaluated in the server's default zone.
        if(timeZoneId != null){
            scheduleExpression.timezone(timeZoneId);
        }

        // Optional start and end dates bound the period in which the timer may fire.
        Date startDate = report.getStartTime();
        if(startDate != null){
            scheduleExpression.start(startDate);
        }
        Date endDate = report.getEndTime();
        if(endDate != null){
            scheduleExpression.end(endDate);
        }

        logger.log(Level.INFO, "Creating timer for scheduled report with id: " + Long.valueOf(report.getId()).toString());
        scheduledReportsSchedulerInternal.createTimer(scheduleExpression, timerConfig);
        logger.log(Level.INFO, "Created timer for scheduled report with id: " + Long.valueOf(report.getId()).toString());
    }

    // Creates the entity inside the caller's transaction and starts a timer only for an enabled
    // report.
    @Override @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRED)
    public ScheduledReport createScheduleReport(ScheduledReport object) throws ServerException{
        if(object == null){
            throw new IllegalArgumentException("DTO is null");
        }
        // Mutating calls pass true as the third argument and ignore the result; read calls pass
        // false and branch on the returned boolean.
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.VIEW_SCHEDULED_REPORTS, true);
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CONFIG_SCHEDULED_REPORTS, true);

        ScheduledReportEntity scheduledReportEntity = createConfigEntity(object);
        ScheduledReport scheduledReport = scheduledReportEntity.toDTO();
        if(scheduledReport.isEnabled()){
            createTimerForReport(scheduledReport);
        }

        return scheduledReport;
    }

    // The timer is cancelled before the row is removed, so a stale timer does not keep firing for
    // this id.
    @Override @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRED)
    public void deleteScheduledReport(long id) throws ServerException{
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.VIEW_SCHEDULED_REPORTS, true);
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CONFIG_SCHEDULED_REPORTS, true);
        cancelTimerForReport(id);
        _delete(id);
    }

    @Override @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRED)
    public void deleteScheduledReports(long[] ids) throws ServerException{
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.VIEW_SCHEDULED_REPORTS, true);
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CONFIG_SCHEDULED_REPORTS, true);
        // Ids are processed one at a time in array order, each with its own timer cancel and
        // delete.
        for(long id : ids){
            cancelTimerForReport(id);
            _delete(id);
        }
    }

    // The old timer is always cancelled and a new one is built only if the saved DTO is enabled,
    // so disabling a report or changing its schedule leaves no old timer behind.
    @Override @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRED)
    public ScheduledReport updateScheduledReport(ScheduledReport object) throws ServerException{
        if(object == null){
            throw new IllegalArgumentException("DTO is null");
        }
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.VIEW_SCHEDULED_REPORTS, true);
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CONFIG_SCHEDULED_REPORTS, true);
        cancelTimerForReport(object.getId());
        ScheduledReportEntity entity = updateConfigEntity(object);
        ScheduledReport dto = entity.toDTO();
        if(dto.isEnabled()){
            createTimerForReport(dto);
        }
        return dto;
    }

    // Returns null when the caller lacks view permission, unlike getAllScheduledReportsForUser,
    // which returns an empty array.
    @Override @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRED)
    public ScheduledReport[] getAllScheduledReports() throws ServerException{
        boolean permission = checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.VIEW_SCHEDULED_REPORTS, false);
        if(permission){
            return _getAll(null, false);
        }
        else{
            return null;
        }
    }

    // Lists the reports created by the named user in the given account; without view permission it
    // returns an empty array rather than null.
    @Override @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRED)
    public ScheduledReport[] getAllScheduledReportsForUser(String userName, long accountId) throws ServerException{
        boolean permission = checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.VIEW_SCHEDULED_REPORTS, false);
        if(!permission){
            return new ScheduledReport[0];
        }

        Query query = getEntityManager().createQuery(GET_ALL_REPORTS_FOR_USER);
        query.setParameter(USERNAME_PARAM, userName);
        query.setParameter(ACCOUNT_ID_PARAM, accountId);
        // Marks the query as cacheable through the Hibernate hint.
        query.setHint("org.hibernate.cacheable", true);
        List<ScheduledReportEntity> results = (List<ScheduledReportEntity>) query.getResultList();
        ScheduledReport[] dtos = new ScheduledReport[results.size()];

        Iterator<ScheduledReportEntity> iterator = results.iterator();
        int i = 0;
        while(iterator.hasNext()){
            dtos[i++] = iterator.next().toDTO();
        }

        return dtos;
    }

    // Returns null without view permission, the same result as for a missing report from the
    // caller's point of view.
    @Override @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRED)
    public ScheduledReport getScheduledReportById(long id) throws ServerException{
        boolean permission = checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.VIEW_SCHEDULED_REPORTS, false);
        if(permission){
            return _getById(id, null);
        }
        else{
            return null;
        }
    }

    // Intentionally empty create hook.
    @Override @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRED)
    public void onCreate(APersistentObject object) throws ServerException{
    }

    // Only warns; the delete goes on without any extra work.
    @Override @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRED)
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> ids) throws ServerException {
        // raise error log and continue.
        logger.warning("onBeforeDelete should not be called for ScheduledReports");
    }

    // An explicit user report type wins. Older reports derive it from their type, and ANY_PAGE
    // also uses the location: for example, ANY_PAGE with APPS_ALL_DASHBOARD gives
    // ALL_APPS_SUMMARY. Any other combination throws IllegalObjectStateException.
    private UserReportType mapReportToUserReportType(ScheduledReport scheduledReport) throws ServerException {
        UserReportType result = null;
        // for Enum new Type System - scheduledReport will have an entry of userReportType - return it immediately.
        if (scheduledReport.getUserReportType() != null) {
            result = scheduledReport.getUserReportType();
            return result;
        }
        // for old existing ScheduledReport entries - we should map Report Type to User Report Type.
        switch (scheduledReport.getType()) {
            case APP_HEALTH:
                result = UserReportType.APP_HEALTH;
                break;
            case CUSTOM_DASH:
                result = UserReportType.CUSTOM_DASH;
                break;
            case CONTROLLER_AUDIT:
                result = UserReportType.CONTROLLER_AUDIT;
                break;
            case ANY_PAGE:
                switch (scheduledReport.getScheduledReportLocation()) {
                    case AD_HOME:
                        result = UserReportType.HOME_SCREEN;
                        break;
                    case APPS_ALL_DASHBOARD:
                        result = UserReportType.ALL_APPS_SUMMARY;
                        break;
                    case EUM_WEB_MAIN_DASHBOARD:
                        result = UserReportType.EUM_APP;
                        break;
                    default:
                        throw new IllegalObjectStateException("ScheduledReports - mapReportToUserReportType getScheduledReportLocation");
                }
                break;
            default:
                throw new IllegalObjectStateException("ScheduledReports - mapReportToUserReportType getType");
        }

        return result;
    }

    // Builds the URL the sender renders. It first fills in the DTO's user report type when it is
    // missing, so callers see that field set afterwards.
    private String generateUrl(ScheduledReport scheduledReport) throws ServerException {
        String result = "";
        if (scheduledReport.getUserReportType() == null) {
            scheduledReport.setUserReportType(mapReportToUserReportType(scheduledReport));
        }

        switch (scheduledReport.getUserReportType()) {
            case HOME_SCREEN:
            case ALL_APPS_SUMMARY:
            case EUM_APP:
                // generate UR for ANY_PAGE_LOCATIONS
                String urlSuffix = "";
                // Locations missing from the map become "NONE" in the URL.
                String urlLocation = anyPageReportLocationMap.get(scheduledReport.getScheduledReportLocation());
                String timeRange = scheduledReport.getTimeRange();
                if (urlLocation == null) {
                    urlLocation = "NONE";
                }
                // For example, location AD_HOME, time range R and application 7 give prefix +
                // "#/location=AD_HOME&timeRange=R&anyPageReports=true&application=7".
                urlSuffix = urlSuffix + "#/location=" + urlLocation;
                urlSuffix = urlSuffix + "&timeRange=" + timeRange;
                urlSuffix = urlSuffix + "&anyPageReports=true";

                String urlObjectRef = anyPageReportObjectMap.get(scheduledReport.getScheduledReportObject());
                // Only the application object type has a parameter name, so other object types add
                // no id to the URL.
                if (urlObjectRef != null) {
                    // in case the report refers to an APPLICATION, ANY_PAGES requires a VALID application id in the URL -
                    // append settings string appropriately
                    urlSuffix = urlSuffix + "&" + urlObjectRef + "=" + scheduledReport.getScheduledReportObjectId();
                }
                result = getUrlPrefix() + urlSuffix;
                break;
            case CUSTOM_DASH:
                // generate URL for report type CUSTOM_DASH
                urlSuffix = "";
                urlLocation = anyPageReportLocationMap.get(ScheduledReportLocation.CUSTOM_DASH);
                // The first report data id is taken as the dashboard, so a CUSTOM_DASH report
                // needs at least one data id. Dashboard 42 with range R gives
                // "#/location=CDASHBOARD_DETAIL&dashboard=42&timeRange=R&anyPageReports=true".
                long dashboardId = scheduledReport.getReportDataIds()[0];
                String dashboardIdStr = Long.toString(dashboardId);
                timeRange = scheduledReport.getTimeRange();

                urlSuffix = urlSuffix + "#/location=" + urlLocation;
                urlSuffix = urlSuffix + "&dashboard=" + dashboardIdStr;
                urlSuffix = urlSuffix + "&timeRange=" + timeRange;
                urlSuffix = urlSuffix + "&anyPageReports=true";
                result = getUrlPrefix() + urlSuffix;
                break;
            case USER_URL:
                // generate URL for report type USER_URL
                // get name/value property of REPORT_URL
                NameValuePair[] userUrlSettings = scheduledReport.getUserUrlSettings();
                // Every setting is scanned, so if REPORT_URL appears more than once, the last
                // value wins.
                for (int i = 0; i < userUrlSettings.length; i++) {
                    if (userUrlSettings[i].getName().equals(ScheduledReportUserUrlSetting.REPORT_URL.name())) {
                        result = userUrlSettings[i].getValue();
                    }
                }
                // Without a REPORT_URL setting, the result stays the initial empty string.
                if (null == result || result.equals("")) {
                    logger.log(Level.WARNING, "ScheduledReports generateUrl: Report type USER_URL userUrlSettings REPORT_URL setting NOT FOUND! Returning empty string.");
                }
                else {
                    logger.log(Level.INFO, "ScheduledReports generateUrl: Report type USER_URL has userUrlSettings REPORT_URL setting of " + result);
                }
                break;
            // Other user report types, such as APP_HEALTH and CONTROLLER_AUDIT, get an empty URL.
            default:
        }

        return result;
    }

    // Puts the same fixed entries in each time it runs, so repeated init calls leave the map
    // unchanged.
    private void initializeAnyPageReportsLocationMap() {
        anyPageReportLocationMap.put(ScheduledReportLocation.AD_HOME, "AD_HOME");
        anyPageReportLocationMap.put(ScheduledReportLocation.APPS_ALL_DASHBOARD, "APPS_ALL_DASHBOARD");
        anyPageReportLocationMap.put(ScheduledReportLocation.EUM_WEB_MAIN_DASHBOARD, "EUM_WEB_MAIN_DASHBOARD");

        // ScheduledReportLocation - CUSTOM_DASH not to be confused with ScheduledReportType CUSTOM_DASH which is a different enum
        anyPageReportLocationMap.put(ScheduledReportLocation.CUSTOM_DASH, "CDASHBOARD_DETAIL");
    }

    private void initializeAnyPageReportsObjectMap(){
        // The value is the URL parameter name that carries the report's object id.
        anyPageReportObjectMap.put(ScheduledReportObject.application, "application");
    }

    // Sends a report immediately on behalf of the current caller; the token belongs to the current
    // user and account, and each send gets a fresh random run UUID.
    @Override
    @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRED)
    public void sendScheduledReport(ScheduledReport scheduledReport) throws ServerException {
        // Unlike the timer path, a missing sender here is an error thrown to the caller.
        if(scheduledReportsSender == null){
            throw new IllegalObjectStateException("ScheduledReports - Report Sender is NULL !!");
        }

        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.VIEW_SCHEDULED_REPORTS, true);
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CONFIG_SCHEDULED_REPORTS, true);

        String userToken = "";
        if(scheduledReport.getType() == ScheduledReportType.ANY_PAGE  || scheduledReport.getType() == ScheduledReportType.CUSTOM_DASH){
            // Get user token from controller
            IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
            UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
            UserAuthToken userAuthToken = oAuthAccessTokenManager.generateUserAuthTokenForReportingServiceUser(_getCurrentAccountId(), currentUser.getId());
            userToken = userAuthToken.getToken();
        }

        scheduledReportsSender.sendScheduledReport(scheduledReport, UUID.randomUUID(), userToken, generateUrl(scheduledReport));
    }

    /**
     * This api will send report one time only, using a login token of the current user where required.
     * @param scheduledReport
     */
    @Override
    @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRED)
    public void sendScheduledReportOnce(ScheduledReport scheduledReport) throws ServerException {
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.VIEW_SCHEDULED_REPORTS, true);
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CONFIG_SCHEDULED_REPORTS, true);

        String userToken = "";
        if(scheduledReport.getType() == ScheduledReportType.ANY_PAGE || scheduledReport.getType() == ScheduledReportType.CUSTOM_DASH){
            // Get user token from controller
            IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
            UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
            UserAuthToken userAuthToken = oAuthAccessTokenManager.generateUserAuthTokenForReportingServiceUser(_getCurrentAccountId(), currentUser.getId());
            userToken = userAuthToken.getToken();
        }

        scheduledReportsSender.sendScheduledReport(scheduledReport, UUID.randomUUID(), userToken, generateUrl(scheduledReport));
    }

    @VisibleForTesting
    protected String getUrlPrefix() throws ServerException{
        String urlPrefix = getControllerUrl();
        if (urlPrefix == null || urlPrefix.isEmpty()) {
            throw new IllegalObjectStateException("ID000167 Error returning scheduled report url prefix");
        }

        // ensure urlPrefix ends in /
        if (!urlPrefix.endsWith("/")) {
            urlPrefix = urlPrefix + "/";
        }
        if (!urlPrefix.endsWith("/controller/")) {
            urlPrefix = urlPrefix + "controller/";
        }
        logger.log(Level.FINEST, "ID000167 Returning scheduled report url prefix: {0}", urlPrefix);
        return urlPrefix;
    }


    // The account property takes precedence; an empty or null value falls back to the server-wide
    // controller URL constant.
    private String getControllerUrl() throws ServerException {
        String controllerUrl = null;
        try {
            controllerUrl = getAccountConfigurationManager().getPropertyValue(REPORTS_SERVICE_CONTROLLER_URL);
            if (StringUtils.isEmpty(controllerUrl)) {
                controllerUrl = KAppServerConstantsHelper.getControllerUrl();
            }
        }
        catch (ServerException e) {
            String error = "Failed to get controller url from account configuration properties. Will use value in domain.xml";
            logger.severe(error);
            throw new IllegalObjectStateException(error);
        }
        return controllerUrl;
    }

    // Accessors used by tests and by code that needs these managers.
    @VisibleForTesting
    public IAccountManagerInternal getAccountManager() {
        return accountManager;
    }
    public IAccountConfigurationManagerInternal getAccountConfigurationManager() {
        return accountConfigurationManager;
    }

    // Exports one report as indented JSON into the given writer. A report that is missing or not
    // viewable is reported as nonexistent, and any other failure gives a generic error in the
    // result, with details only in the server log.
    @Override
    public ScheduledReportImportExportResult exportReport(long reportId, FileWriter fileWriter) {
        ScheduledReportImportExportResult result = new ScheduledReportImportExportResult();
        try{
            ScheduledReport report = this.getScheduledReportById(reportId);
            if(report == null){
                String errorMessage = "Report with id: " + reportId + " does not exist !!";
                result.setSuccess(false);
                result.appendError(errorMessage);
                return result;
            }
            // A new converter is built per call and given the proxy and managers it needs to
            // resolve references.
            ScheduledReportExporterImporter exporter = new ScheduledReportExporterImporter(self, dashboardManager, applicationManager, accountManager);
            ScheduledReportTemplate reportTemplate = exporter.convertReportToTemplate(report);

            ObjectMapper objectMapper = new ObjectMapper();
            // The shared date format keeps exported dates in the pattern that import expects.
            objectMapper.setDateFormat(DATE_FORMAT).enable(SerializationFeature.INDENT_OUTPUT);
            objectMapper.writeValue(fileWriter, reportTemplate);
            result.setSuccess(true);
        }
        catch(Exception exp){
            result.setSuccess(false);
            result.appendError("Error exporting Report");
            logger.log(Level.SEVERE, "Exception: " + exp.getMessage() + " while exporting report with id: " + reportId);
        }
        return result;
    }

    // Reads one JSON template from the stream and creates a report from it. The outcome is always
    // returned in the result object and never thrown.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ScheduledReportImportExportResult convertAndPersistScheduledReportFromInputStream(InputStream exportContents, ILoggerWrapper loggerWrapper) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setDateFormat(DATE_FORMAT);
        // Ignore unknown properties in the JSON content for deserialization
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        ScheduledReportImportExportResult result = new ScheduledReportImportExportResult();
        String uiExMsg = null;
        Exception exception = null;
        try {
            ScheduledReportTemplate template = objectMapper.readValue(exportContents, ScheduledReportTemplate.class);
            // A null template is only logged here before import is attempted.
            if (null == template) {
                logger.log(Level.WARNING, "convertAndPersistScheduledReportFromInputStream : Empty Scheduled Report Template");
            }
            ScheduledReport newReport = importScheduledReport(template, loggerWrapper, result);
            result.setCreatedReportName(newReport.getName());
            result.setCreatedReportId(newReport.getId());

        } catch (JsonParseException ex) {
            uiExMsg = "Invalid Json format. Please validate the Json syntax for the input file.";
            exception = ex;
        } catch (JsonMappingException ex) {
            uiExMsg = "Invalid Json format. Json doesn't match the expected format";
            exception = ex;
        } catch( PermissionException  ex){
            uiExMsg = ex.getMessage();
            exception = ex;
        } catch (Exception ex) {
            uiExMsg = "Error creating dashboard.";
            exception = ex;
        }

        // Each caught exception goes to both the server log and the caller's logger wrapper, and
        // only the user-facing message is added to the result.
        if (exception != null) {
            logger.log(Level.SEVERE, exception.getMessage(), exception);
            loggerWrapper.log(exception.getMessage(), exception);
            result.appendError(uiExMsg);
        }
        // Success is decided by the error count, so errors the importer appended to the result
        // also mark failure even when no exception was thrown.
        if (result.getErrors().size() == 0) {
            result.setSuccess(true);
        } else {
            result.setSuccess(false);
        }
        return result;
    }

    private ScheduledReport importScheduledReport(ScheduledReportTemplate template, ILoggerWrapper loggerWrapper, ScheduledReportImportExportResult importResult) throws ServerException {
        // Builds a fresh converter with the same collaborators as export, which creates the report
        // and records problems in importResult.
        ScheduledReportExporterImporter converter = new ScheduledReportExporterImporter(self, dashboardManager, applicationManager, accountManager);
        ScheduledReport newReport = converter.createScheduledReport(template, loggerWrapper, importResult);
        return newReport;
    }

    @Override
    protected boolean canViewSystemEntities() {
        return false;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setEnabled(long[] ids, boolean enabled) throws ServerException {
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.VIEW_SCHEDULED_REPORTS, true);
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CONFIG_SCHEDULED_REPORTS, true);
        for (long id: ids) {
            ScheduledReport report = _getById(id,null);
            report.setEnabled(enabled);
            cancelTimerForReport(id);
            ScheduledReport dto = updateConfigEntity(report).toDTO();
            if(dto.isEnabled()){
                createTimerForReport(dto);
            }
        }

    }

}
