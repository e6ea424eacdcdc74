/*
 * Manages the applications of an account as a stateless EJB: creation, update, soft delete
 * followed by a later purge, many lookups, and the per-application configuration settings.
 * Creation runs in this order: persist, run the lifecycle handler's after-create defaults, enqueue
 * an ADD event, then journal to MDS after commit. Deletion marks the entity inactive and flushes
 * it before enqueueing DELETE. Purging later removes the rows through the lifecycle handler and
 * the bulk delete manager. Every configuration setter checks EDIT permission and bumps the
 * configuration change timestamp. Calls through the injected self reference get the container's
 * transaction attributes, and EUM cloud work waits for a successful commit.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.controller.mds.base.JournalOperationType;
import com.appdynamics.controller.mds.base.MdsDualWriteJournal;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudMobileAgentConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.appdynamics.eumcloud.util.EUMCloudConstants;
import com.appdynamics.metadata.LifeCycleHandler;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.IApplicationService;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.InstrumentationLevel;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AgentInstallInfo;
import com.fenvetra.ee.controller.api.dto.AllApplications;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.ApplicationTypeInfo;
import com.fenvetra.ee.controller.api.dto.CallGraphConfiguration;
import com.fenvetra.ee.controller.api.dto.DotNetErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.dto.EUMEnabledInfo;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeJsErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.PhpErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.PythonErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.RubyErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.analytics.AnalyticsNameUtils;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMCloudManagerInternal;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.entitycache.ApplicationLifecycleEvent;
import com.fenvetra.ee.controller.config.xml.ApplicationReader;
import com.fenvetra.ee.controller.config.xml.ApplicationReaderFactory;
import com.fenvetra.ee.controller.config.xml.JULWrapper;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationConfigurationEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionConfigurationEntity;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.naming.NamingException;
import javax.persistence.Query;
import javax.servlet.ServletContext;

/**
 * Application manager: creates, reads, updates and deletes applications and their configuration
 * (properties, business transaction settings, EUM and MDS settings). A deleted application is only
 * marked inactive; the purge timer removes it with its data later. The EUM cloud configurations are
 * stored as JSON text tagged with {@link EUMCloudConstants#EUM_VERSION}. The matchers here tell the
 * non APM applications (database monitoring, analytics) apart.
 */
@Stateless
@Local({IApplicationManager.class, IApplicationManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class ApplicationManagerBean extends AConfigObjectPersistorBean<Application, ApplicationEntity>
        implements IApplicationManagerInternal
{
    // Shared by the bean instances and by the static EUM parse helpers below, which is why it is
    // static.
    private static final Logger logger = Logger.getLogger(ApplicationManagerBean.class.getName());

    /**
     * Name of the application that holds the database monitoring data of an account.
     */
    public static final String DB_MONITORING_APPLICATION_NAME = ApplicationEntity.DB_APP_NAME;

    // A single configured mapper serves every thread, since Jackson's ObjectMapper may be shared
    // once it is configured. Unknown JSON properties are ignored, so stored EUM text carrying
    // fields the DTO classes lack still parses instead of failing.
    private static final ObjectMapper EUM_CONFIG_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    // Has no active or template filter, so it returns the ids of deleted applications not yet
    // purged and of template applications as well.
    private static final String FIND_APPLICATION_IDS_FOR_ACCOUNT_INCLUDING_DELETED =
            "select e.id from ApplicationEntity e where e.account.id = :accountId";
    // Only live, non-template applications of one account. Hidden ones such as database monitoring
    // or analytics are still included, since nothing filters on the name.
    private static final String FIND_APPLICATIONS_FOR_ACCOUNT =
            "select e from ApplicationEntity e where e.account.id = :accountId and e.active = true and e.template = false";
    // Filters on account, exact name and active flag only. Templates are not excluded, and callers
    // take the first row when several match.
    private static final String FIND_APP_ID_BY_NAME_FOR_ACCOUNT =
            "select e from ApplicationEntity e where e.account.id = :accountId and e.name = :name and e.active = true";
    // Counts active applications with this name across every account, because there is no account
    // filter.
    private static final String FIND_ANALYTICS_APPLICATION_BY_NAME =
            "select count(e) from ApplicationEntity e where e.name = :name and e.active = true";
    // Has no active filter, so a name held by a deleted but not yet purged application still
    // counts as taken.
    private static final String FIND_EUM_APP_NAME_FOR_ACCOUNT =
            "select count(e) from ApplicationEntity e where e.account.id = :accountId and e.eumAppName = :eumAppName";

    // Flag names written through setMdsFlag. Reading the flags back goes through MdsFlags' own
    // methods, not through these strings.
    private static final String MDS_TRANSACTION_CONFIG_ENABLED_FLAG = "transaction.config.enabled";
    private static final String MDS_BACKEND_CONFIG_ENABLED_FLAG = "backend.config.enabled";

    /**
     * Name of the cloud monitoring application of an account.
     */
    public static final String CLOUD_MONITORING_APPLICATION_NAME = "Cloud Monitoring";

    // Joined to the controller home directory in getInjectedJSTemplate.
    private static final String ADRUM_TEMPLATE_PATH = "/jsagent/adrum-template.js";

    // Receives the ApplicationLifecycleEvent for each add, update, rename and delete performed
    // here.
    @EJB
    private IEventProcessorBus eventProcessor;

    @EJB
    private IConfigurationManagerInternal configManager;

    // Answers the tier liveness and live node count questions used by wasApplicationAlive and
    // getLiveTierNodeCount.
    @EJB
    private IApplicationComponentManagerInternal applicationComponentManager;

    // Performs the bulk row deletion in removeApplication, after the lifecycle handler's cascade.
    @EJB
    private IBulkEntityDeleteManagerInternal bulkEntityDeleteManager;

    // Called only from after-commit listeners, so a rolled back change never invalidates its EUM
    // cloud state.
    @EJB
    private IEUMCloudManagerInternal eumCloudManager;

    // This bean's own business interface. Calls through it pass the container, so the target's
    // transaction attribute applies: a REQUIRED or REQUIRES_NEW method invoked from a NEVER method
    // starts its own transaction. A direct call on this would bypass that.
    @EJB
    private IApplicationManagerInternal myself;

    // Supplies the default configuration of a new application (afterCreate) and the cascade before
    // deletion (beforeDelete).
    @EJB
    private LifeCycleHandler applicationLifeCycleHandler;

    @Inject
    private ApplicationDao applicationDao;

    @Inject
    private IApplicationService applicationService;

    @Inject
    private MdsFlags mdsFlags;

    // Takes the dual-write journals, both the CREATE ones written after commit and the DELETE ones
    // written at removal.
    @Inject
    private MdsDualWriteJournalManager mdsDualWriteJournalManager;

    // Consulted first by wasApplicationAlive. When its filter is off, every application counts as
    // alive.
    @Inject
    private EntityLivenessTracker entityLivenessTracker;

    @Inject
    private ApplicationReaderFactory applicationReaderFactory;

    // Created lazily on first use. It is volatile so another thread sees a fully built loader; two
    // threads may both create one, and then the last write stays.
    private volatile AdrumJsLoader adrumJsLoader;

    // The EJB container creates the bean with this constructor; the dependencies arrive afterwards
    // by field injection.
    public ApplicationManagerBean()
    {
    }

    // ---------------------------------------------------------------- create, update, delete

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Application createApplication(Application application) throws ServerException
    {
        // Checked against the current account rather than an application, because the new
        // application has no id yet.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT, _getCurrentAccountId()),
                PermissionAction.CREATE_APPLICATIONS, true);
        return createApplicationInternal(application);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Application createApplicationDupsOk(Application application) throws ServerException
    {
        // An existing application of that name is returned as is, without the CREATE_APPLICATIONS
        // check that a real creation passes.
        Application existing = _getByName(application.getName(), EntityType.APPLICATION);
        if (existing != null)
        {
            return existing;
        }
        return createApplication(application);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Application createApplicationWithoutRetry(Application application) throws ServerException
    {
        // Passes false, so a name matching the analytics naming rule is refused. No permission
        // check is made on this path.
        return createApplicationWithoutRetry(application, false);
    }

    /**
     * @param forAnalytics true for the analytics application of an account, whose name is reserved
     *                     and so is not checked against the analytics naming rule
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Application createApplicationWithoutRetry(Application application, boolean forAnalytics) throws ServerException
    {
        // The reserved name test runs before anything is persisted, so a refused name leaves no
        // trace.
        if (!forAnalytics && AnalyticsNameUtils.isAnalyticsAppName(application.getName()))
        {
            throw new IllegalOperationException("Application name [" + application.getName() + "] is reserved");
        }
        return createApplicationInternal(application);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Application createApplicationNewTx(Application application) throws ServerException
    {
        // When invoked through the container, the caller's transaction is suspended and the
        // application commits on return, independently of whether the caller later rolls back.
        return createApplicationInternal(application);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Application createApplicationInternal(Application application) throws ServerException
    {
        // A new application is always active, whatever the DTO says; setCustomCreateProperties
        // sets the same on the entity.
        application.setActive(true);
        // _create returns the persisted DTO with its generated id, which the lifecycle handler,
        // the event and the journal below all need.
        final Application created = _create(application);
        // the application's default configuration of every service (tiers, health rules, detection rules, ...)
        applicationLifeCycleHandler.afterCreate(created);
        // The account comes from the current call context, so the application is created in the
        // caller's current account.
        final long accountId = _getCurrentAccountId();
        eventProcessor.enqueueEvent(new ApplicationLifecycleEvent(ApplicationMetricTreeEventType.ADD, accountId,
                created.getId()));
        // Uses the key of the current account, the same account whose id went into the event
        // above.
        journalCreationAfterCommit(created, _getCurrentAccount().getKey());
        // The guard keeps the string concatenation from running when FINE logging is off.
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Created application [" + created.getName() + "] with id " + created.getId());
        }
        return created;
    }

    /**
     * Records the creation in the MDS dual-write journal, which also gives the application its
     * default transaction detection rules there; only after the commit, as the journal is written
     * from another thread that reads the application from the database.
     */
    private void journalCreationAfterCommit(Application created, String accountKey)
    {
        // Built now, so the journal carries the version and DTO as they were at creation, even
        // though it is only handed over later.
        final MdsDualWriteJournal journal = new MdsDualWriteJournal(created.getVersion(), accountKey,
                EntityType.APPLICATION, created.getId(), JournalOperationType.CREATE, created);
        // The listener runs only when the transaction completes successfully; after a rollback the
        // journal is dropped and MDS never hears of the application.
        registerTransactionListener(new SuccessfulTransactionListener()
        {
            @Override
            protected void doSuccessfulAfterCompletion()
            {
                mdsDualWriteJournalManager.addJournal(journal);
            }
        });
    }

    /**
     * A new application gets the default configuration, with the EUM flags of its type info when
     * the caller gave one.
     */
    @Override
    protected void setCustomCreateProperties(ApplicationEntity entity, Application object) throws ServerException
    {
        // A configuration already set on the entity is kept; only a missing one is filled with
        // defaults.
        if (entity.getApplicationConfiguration() == null)
        {
            ApplicationConfigurationEntity configEntity = new ApplicationConfigurationEntity();
            // Starts from the default configuration DTO, converted with this bean's entity
            // manager.
            configEntity.fromDTO(ApplicationConfiguration.getDefaultValue(), getEntityManager());
            ApplicationTypeInfo typeInfo = object.getApplicationTypeInfo();
            // Without type info, or when the defaults carry no EUM configuration, the default EUM
            // flags stay untouched. Otherwise all four flags (enabled, web, mobile, IoT) are
            // copied from the type info.
            if (typeInfo != null && configEntity.getEumConfiguration() != null)
            {
                configEntity.getEumConfiguration().setEnabled(typeInfo.isEumEnabled());
                configEntity.getEumConfiguration().setWebEnabled(typeInfo.isEumWebEnabled());
                configEntity.getEumConfiguration().setMobileEnabled(typeInfo.isEumMobileEnabled());
                configEntity.getEumConfiguration().setIotEnabled(typeInfo.isEumIotEnabled());
            }
            entity.setApplicationConfiguration(configEntity);
        }
        // Forced active again here, so the entity is active even if the DTO said otherwise.
        entity.setActive(true);
    }

    /**
     * The update merges an entity built from the DTO: what the DTO does not carry is kept from the
     * stored application.
     */
    @Override
    protected void setCustomUpdateProperties(ApplicationEntity entity, Application object, ApplicationEntity existingEntity)
            throws ServerException
    {
        // The configuration and these server-managed fields are copied from the stored row, so an
        // update DTO cannot change them. A rename, for example, keeps the running flag, the purge
        // error and the EUM synthetic ids.
        entity.setApplicationConfiguration(existingEntity.getApplicationConfiguration());
        entity.setActive(existingEntity.isActive());
        entity.setRunning(existingEntity.isRunning());
        entity.setRunningSinceTime(existingEntity.getRunningSinceTime());
        entity.setPurgeErrorOccurred(existingEntity.isPurgeErrorOccurred());
        entity.setPurgeErrorMessage(existingEntity.getPurgeErrorMessage());
        entity.setEumLastSynthEventId(existingEntity.getEumLastSynthEventId());
        entity.setEumFakeComponentId(existingEntity.getEumFakeComponentId());
        entity.setEumFakeNodeId(existingEntity.getEumFakeNodeId());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Application updateApplication(Application application) throws ServerException
    {
        // EDIT is checked on the application id named in the DTO.
        checkPermission(EntityType.APPLICATION, application.getId(), PermissionAction.EDIT, true);
        return updateApplicationInternal(application);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Application updateApplicationInternal(Application applicationDTO) throws ServerException
    {
        // Read before _update, so the old name is still available for the rename comparison.
        ApplicationEntity existing = getApplicationEntityInternal(applicationDTO.getId(), false);
        // A stored null name never counts as a rename. For example, stored "Shop" with DTO name
        // "Store" gives RENAME, while the same name gives UPDATE.
        boolean renamed = existing.getName() != null && !existing.getName().equals(applicationDTO.getName());
        Application updated = _update(applicationDTO);
        // The account id is taken from the stored entity, not from the DTO.
        long accountId = existing.getAccount().getId();
        eventProcessor.enqueueEvent(new ApplicationLifecycleEvent(
                renamed ? ApplicationMetricTreeEventType.RENAME : ApplicationMetricTreeEventType.UPDATE,
                accountId, updated.getId()));
        return updated;
    }

    /**
     * Marks the application deleted; the purge timer removes it and its data later.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteApplication(long applicationId) throws ServerException
    {
        // Needs DELETE permission on the application itself.
        checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.DELETE, true);
        deleteApplicationInternal(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteApplicationInternal(long applicationId) throws ServerException
    {
        // JPA's WRITE lock forces a version increment, so a concurrent update of the same
        // application conflicts instead of silently overwriting the deletion.
        ApplicationEntity application = getApplicationEntityInternal(applicationId, true);
        // Soft delete only. Queries with an active filter, such as FIND_APPLICATIONS_FOR_ACCOUNT,
        // stop returning the application from now on.
        application.setActive(false);
        // Marks the configuration as changed, so readers comparing configuration timestamps see a
        // change.
        application.getApplicationConfiguration().updateConfigChangeTimestamp();
        // written now: the DELETE event's handler detaches the application from this entity manager
        getEntityManager().flush();
        // The DELETE event carries a set of application ids, unlike the ADD event, which carries
        // the account id.
        eventProcessor.enqueueEvent(new ApplicationLifecycleEvent(ApplicationMetricTreeEventType.DELETE,
                Collections.singleton(applicationId)));
        // Copied into a final local for use in the anonymous listener below.
        final long appId = applicationId;
        registerTransactionListener(new SuccessfulTransactionListener()
        {
            @Override
            protected void doSuccessfulAfterCompletion()
            {
                // Runs only after a successful commit, so a rolled back deletion leaves the EUM
                // registration state alone.
                eumCloudManager.invalidateRegistrationStateForApplication(appId);
            }
        });
    }

    /**
     * Deletes the application and removes it with its data at once, instead of leaving it to the
     * purge timer.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void deleteApplicationBlocking(long applicationId) throws ServerException
    {
        // With NEVER there is no outer transaction, so the call through myself commits the soft
        // delete, including its permission check, before the removal starts. If removeApplication
        // then fails, the application stays marked deleted.
        myself.deleteApplication(applicationId);
        removeApplication(applicationId);
    }

    /**
     * Removes the application's tiers, nodes and the other things of its services (the lifecycle
     * handler's before-delete cascade), then the application itself, which the metadata service
     * then drops with its config data; its account is read before, while both are still there.
     */
    private void removeApplication(long applicationId) throws ServerException
    {
        ApplicationEntity application = getApplicationEntityInternal(applicationId, false);
        // Built before the cascade because the account key and version are read from the entity
        // that bulkDeleteEntities removes. A failure in either delete throws before the journal is
        // added.
        MdsDualWriteJournal journal = new MdsDualWriteJournal(application.getVersion(),
                application.getAccount().getKey(), EntityType.APPLICATION, applicationId, JournalOperationType.DELETE, null);
        // The cascade runs first, then the application row itself is deleted.
        applicationLifeCycleHandler.beforeDelete(Collections.singleton(applicationId));
        bulkEntityDeleteManager.bulkDeleteEntities(ApplicationEntity.class, Collections.singleton(applicationId));
        mdsDualWriteJournalManager.addJournal(journal);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public boolean purgeApplications()
    {
        // Becomes false as soon as one application in the batch fails. The loop still goes on with
        // the others.
        boolean purgedAll = true;
        // At most 100 applications per call. The list comes through myself, so its query runs in a
        // transaction of its own, and each removal then runs separately.
        for (ApplicationPurgeInfo purgeInfo : myself.getApplicationsToPurge(100))
        {
            try
            {
                // Logged before the attempt, so the log shows which application was being purged
                // if it fails.
                logger.info("ID000504 Purging application " + purgeInfo);
                removeApplication(purgeInfo.getApplicationId());
            } catch (Exception e)
            {
                purgedAll = false;
                logger.log(Level.SEVERE, "ID000504 Failed to purge application " + purgeInfo, e);
                try
                {
                    // String.valueOf turns a null message into the text "null".
                    // setPurgeErrorMessage is REQUIRES_NEW, so the error record commits on its
                    // own.
                    myself.setPurgeErrorMessage(purgeInfo.getApplicationId(), String.valueOf(e.getMessage()));
                } catch (Exception e1)
                {
                    // A failure while recording the error is logged and swallowed, so it does not
                    // stop the remaining purges.
                    logger.log(Level.SEVERE, "ID000504 Failed to record the purge error of application "
                            + purgeInfo.getApplicationId(), e1);
                }
            }
        }
        return purgedAll;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationPurgeInfo[] getApplicationsToPurge(int maxQuerySize)
    {
        // The DAO decides which applications qualify and caps the result at maxQuerySize.
        List<ApplicationEntity> applications = applicationDao.findApplicationsToPurge(maxQuerySize);
        List<ApplicationPurgeInfo> result = new ArrayList<ApplicationPurgeInfo>(applications.size());
        for (ApplicationEntity application : applications)
        {
            // Only ids and names are copied out, and the account relation is read while the
            // transaction is still open. The NEVER-attributed caller therefore needs no managed
            // entities.
            AccountEntity account = application.getAccount();
            result.add(new ApplicationPurgeInfo(application.getId(), application.getName(), account.getName(),
                    account.getId()));
        }
        return result.toArray(new ApplicationPurgeInfo[result.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void setPurgeErrorMessage(final long applicationId, final String msg) throws ServerException
    {
        // Makes no permission check. It sets the error flag and the message together, so both
        // reflect the latest failure.
        ApplicationEntity application = getApplicationEntityInternal(applicationId, false);
        application.setPurgeErrorOccurred(true);
        application.setPurgeErrorMessage(msg);
    }

    // ---------------------------------------------------------------- lookups

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Application[] getAllVisibleApplications() throws ServerException
    {
        // First the visible set (active, non-template, not hidden), then a per-application VIEW
        // check in its boolean form. For example, 5 visible applications of which the user may
        // view 3 give 3.
        List<Application> visible = new ArrayList<Application>();
        for (ApplicationEntity entity : getAllVisibleApplicationsInternal(false))
        {
            if (checkPermission(EntityType.APPLICATION, entity.getId(), PermissionAction.VIEW, false))
            {
                visible.add(entity.toDTO());
            }
        }
        return visible.toArray(new Application[visible.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Application[] getAllVisibleApplicationsForAnalyticsConfiguration() throws ServerException
    {
        List<Application> result = new ArrayList<Application>();
        for (Application application : getAllVisibleApplications())
        {
            // Starts from the permission-filtered list and drops applications by name only.
            if (!AnalyticsNameUtils.isAnalyticsAppName(application.getName())
                    && !DB_MONITORING_APPLICATION_NAME.equals(application.getName()))
            {
                result.add(application);
            }
        }
        return result.toArray(new Application[result.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Application[] getAllApplicationsIncludingHidden() throws ServerException
    {
        // Delegated without any permission check here; hidden applications are included, as the
        // name says.
        return applicationService.getAllApplicationsIncludingHidden();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllApplicationNames() throws ServerException
    {
        return _getAllNames(EntityType.APPLICATION);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Application getApplicationById(long applicationId) throws ServerException
    {
        return _getById(applicationId, EntityType.APPLICATION);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Application[] getApplicationsByIds(long[] applicationIds) throws ServerException
    {
        // One lookup per id in the given order, so duplicate ids give duplicate entries and an
        // empty array gives an empty result.
        List<Application> result = new ArrayList<Application>(applicationIds.length);
        for (long applicationId : applicationIds)
        {
            result.add(getApplicationById(applicationId));
        }
        return result.toArray(new Application[result.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Application getApplicationByName(String name) throws ServerException
    {
        // _getByName returns null for an unknown name, and that null is turned into
        // ObjectNotFoundException here, unlike createApplicationDupsOk, which treats null as
        // "create it".
        Application application = _getByName(name, EntityType.APPLICATION);
        if (application == null)
        {
            throw new ObjectNotFoundException("Application [" + name + "] not found");
        }
        return application;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationEntity getApplicationEntity(long operationId, boolean shouldLockEntity) throws ServerException
    {
        // VIEW is checked before the entity is read; the lock flag is passed on unchanged.
        checkPermission(EntityType.APPLICATION, operationId, PermissionAction.VIEW, true);
        return getApplicationEntityInternal(operationId, shouldLockEntity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationEntity getApplicationEntityInternal(long entityId, boolean locking) throws ServerException
    {
        // A primary key lookup that ignores the active flag, so deleted applications awaiting
        // purge are found too. A missing row becomes ObjectNotFoundException rather than null.
        ApplicationEntity application = getEntityManager().find(ApplicationEntity.class, entityId);
        if (application == null)
        {
            throw new ObjectNotFoundException("Invalid application id=" + entityId + " specified");
        }
        if (locking)
        {
            // JPA WRITE is the optimistic force-increment mode: the version is bumped at flush, so
            // concurrent writers of this application conflict.
            getEntityManager().lock(application, javax.persistence.LockModeType.WRITE);
        }
        return application;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationEntity getApplicationEntityByName(String name) throws ServerException
    {
        // Same null-to-exception rule as getApplicationByName, but returns the managed entity.
        ApplicationEntity application = _getEntityByName(name, EntityType.APPLICATION);
        if (application == null)
        {
            throw new ObjectNotFoundException("Application [" + name + "] not found");
        }
        return application;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Application getApplicationInternal(long id) throws ServerException
    {
        // No permission check, and inactive applications are found too, since it goes through
        // getApplicationEntityInternal.
        return getApplicationEntityInternal(id, false).toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Application[] getApplicationInternal(List<Long> applicationIds)
    {
        return applicationService.getApplications(applicationIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Application> getByIds(Set<Long> applicationIds)
    {
        // The LinkedHashSet keeps the order the service returned and drops elements that are equal
        // by Application.equals.
        return new LinkedHashSet<Application>(Arrays.asList(
                applicationService.getApplications(new ArrayList<Long>(applicationIds))));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Application getAppByNameForAccountInternal(String applicationName, long accountId) throws ServerException
    {
        // Scoped to the given account rather than the current one.
        Query query = getEntityManager().createQuery(FIND_APP_ID_BY_NAME_FOR_ACCOUNT);
        query.setParameter("accountId", accountId);
        query.setParameter("name", applicationName);
        @SuppressWarnings("unchecked")
        List<ApplicationEntity> applications = query.getResultList();
        if (applications.isEmpty())
        {
            throw new ObjectNotFoundException("Application [" + applicationName + "] not found in account " + accountId);
        }
        // The first match is used when the query returns several rows.
        return applications.get(0).toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getApplicationNameByIdInternal(long appId) throws ServerException
    {
        return getApplicationEntityInternal(appId, false).getName();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationEntity[] getAllVisibleApplicationsInternal(boolean locking) throws ServerException
    {
        // Only active, non-template applications with a visible name are kept. When locking, only
        // the kept ones are locked, each with a version-incrementing WRITE lock.
        List<ApplicationEntity> entities = _getAllEntities(EntityType.APPLICATION);
        List<ApplicationEntity> visible = new ArrayList<ApplicationEntity>(entities.size());
        for (ApplicationEntity entity : entities)
        {
            if (entity.isActive() && !entity.isTemplate() && isVisible(entity.getName()))
            {
                if (locking)
                {
                    getEntityManager().lock(entity, javax.persistence.LockModeType.WRITE);
                }
                visible.add(entity);
            }
        }
        return visible.toArray(new ApplicationEntity[visible.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<ApplicationEntity> getAllApplicationsForAccountInternal(long accountId)
    {
        // Hidden applications (database monitoring, analytics, cloud monitoring) are included
        // because the query does not filter on name; no permission check is made.
        Query query = getEntityManager().createQuery(FIND_APPLICATIONS_FOR_ACCOUNT);
        query.setParameter("accountId", accountId);
        @SuppressWarnings("unchecked")
        List<ApplicationEntity> applications = query.getResultList();
        return applications;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> getAllApplicationIdsForAccountByIdIncludeDeleted(long accountId)
    {
        // Returns ids only; deleted and template applications are included.
        Query query = getEntityManager().createQuery(FIND_APPLICATION_IDS_FOR_ACCOUNT_INCLUDING_DELETED);
        query.setParameter("accountId", accountId);
        @SuppressWarnings("unchecked")
        List<Long> ids = query.getResultList();
        return ids;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<Long> getAllApplicationIds(Account.Status... statuses)
    {
        return applicationDao.getAllApplicationIds(statuses);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<Long> getAllActiveApplicationIds()
    {
        return applicationDao.getAllActiveApplicationIdsWithActiveAccount();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<Long> getAllActiveApplicationIdsForAccount(long accountId)
    {
        return applicationDao.getAllActiveAppIdsWithActiveAccountId(accountId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<Long> getAllAnalyticsApplicationIds() throws ServerException
    {
        return applicationDao.getAllAnalyticsApplicationIds();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Long[] getApplicationsWithTiers() throws ServerException
    {
        // Limited to the current account.
        return applicationDao.getApplicationsWithTiers(_getCurrentAccountId());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Optional<List<ApplicationEntity>> getApplicationsForEumCloudApplicationKey(String key)
    {
        // The absent and present cases are decided by the DAO; this method only passes its Guava
        // Optional through.
        return applicationDao.getApplicationsByEumCloudAppKey(key);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Application[] getStaleApplicationsForAccount() throws ServerException
    {
        List<Application> stale = new ArrayList<Application>();
        // The window covers the last 24 hours: now minus 86,400,000 ms up to now.
        long now = System.currentTimeMillis();
        TimeRangeSpecifier lastDay = new TimeRangeSpecifier(now - java.util.concurrent.TimeUnit.DAYS.toMillis(1), now);
        // Starts from the permission-filtered visible list. When the liveness filter is off,
        // wasApplicationAlive returns true for every application and the result is empty.
        for (Application application : getAllVisibleApplications())
        {
            if (!wasApplicationAlive(application.getId(), lastDay))
            {
                stale.add(application);
            }
        }
        return stale.toArray(new Application[stale.size()]);
    }

    // ---------------------------------------------------------------- types

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationTypeInfo getApplicationTypeInfo(final Application application) throws ServerException
    {
        // The service fills type infos on an array, so the single DTO is wrapped and element 0 is
        // read back; the service may set the info on the passed object itself.
        Application[] applications = new Application[] {application};
        applicationService.setApplicationTypeInfos(applications);
        return applications[0].getApplicationTypeInfo();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AllApplications getApplicationsAllTypes() throws ServerException
    {
        return applicationService.getApplicationsAllTypes();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AllApplications getLiveApplicationsAllTypes(TimeRangeSpecifier timeRange) throws ServerException
    {
        return applicationService.getLiveApplicationsAllTypes(timeRange);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Application[] getApplicationsByType(ApplicationType applicationType) throws ServerException
    {
        // Calls the varargs method with a single type.
        return applicationService.getApplicationsByTypes(applicationType);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Application[] getLiveApplicationsByType(ApplicationType applicationType, TimeRangeSpecifier timeRange)
            throws ServerException
    {
        return applicationService.getLiveApplicationsByType(applicationType, timeRange);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Application[] getApplicationsByTypes(ApplicationType... applicationType) throws ServerException
    {
        return applicationService.getApplicationsByTypes(applicationType);
    }

    @Override
    public boolean isApplicationVisible(Application application)
    {
        // The same visibility rule as getAllVisibleApplicationsInternal, applied to a DTO and safe
        // for null.
        return application != null && application.isActive() && !application.isTemplate()
                && isVisible(application.getName());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isApmApplication(long applicationId)
    {
        // Only existence and name are checked here, not the active or template flags. A missing id
        // gives false.
        ApplicationEntity application = getEntityManager().find(ApplicationEntity.class, applicationId);
        return application != null && isVisible(application.getName());
    }

    @Override
    public boolean isAnalyticsApplication(ApplicationProto.Application app)
    {
        // Decided by name alone, using the analytics naming rule.
        return app != null && AnalyticsNameUtils.isAnalyticsAppName(app.getName());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsApplicationPresent(String applicationName)
    {
        // True only when an active application of that name exists in some account and the name
        // also matches the analytics rule. An existing non-analytics name therefore gives false.
        Query query = getEntityManager().createQuery(FIND_ANALYTICS_APPLICATION_BY_NAME);
        query.setParameter("name", applicationName);
        return ((Number) query.getSingleResult()).longValue() > 0 && AnalyticsNameUtils.isAnalyticsAppName(applicationName);
    }

    @Override
    public boolean isDBMonitoringApplication(ApplicationEntity app)
    {
        return app != null && DB_MONITORING_APPLICATION_NAME.equals(app.getName());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isDBMonitoringApplication(long appId)
    {
        // find returns null for a missing id, which the entity overload turns into false.
        return isDBMonitoringApplication(getEntityManager().find(ApplicationEntity.class, appId));
    }

    @Override
    public boolean isApplicationOfType(ApplicationProto.Application application, ApplicationType applicationType)
    {
        // Null application or null type gives false rather than an exception.
        if (application == null || applicationType == null)
        {
            return false;
        }
        // The four special types are decided from the name alone; any other type needs the stored
        // application and its type info.
        switch (applicationType)
        {
            case DATABASE:
                return DB_MONITORING_APPLICATION_NAME.equals(application.getName());
            case ANALYTICS:
                return AnalyticsNameUtils.isAnalyticsAppName(application.getName());
            case CLOUD_MONITORING:
                return CLOUD_MONITORING_APPLICATION_NAME.equals(application.getName());
            case APM:
                // APM means any visible name, whatever agents the application has.
                return isVisible(application.getName());
            default:
                try
                {
                    // A missing id or any other ServerException from these reads is logged at FINE
                    // and gives false.
                    Application dto = getApplicationInternal(application.getId());
                    ApplicationTypeInfo typeInfo = getApplicationTypeInfo(dto);
                    // Null type info or a null type array give false; otherwise the requested type
                    // must be among the listed ones.
                    return typeInfo != null && typeInfo.getApplicationTypes() != null
                            && Arrays.asList(typeInfo.getApplicationTypes()).contains(applicationType);
                } catch (ServerException e)
                {
                    logger.log(Level.FINE, "Unable to read the type of application " + application.getId(), e);
                    return false;
                }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Application getDBMonitoringApplication()
    {
        try
        {
            // Created on first use when no application of that name is found. Both steps run in
            // the same REQUIRED transaction.
            Application application = _getByName(DB_MONITORING_APPLICATION_NAME, EntityType.APPLICATION);
            return application != null ? application : createDBMonitoringApplication();
        } catch (ServerException e)
        {
            // Wraps the checked exception so callers need not declare ServerException. As a
            // runtime exception from an EJB method it also causes the container to roll the
            // transaction back.
            throw new IllegalStateException("Unable to get the database monitoring application", e);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Application createDBMonitoringApplication() throws ServerException
    {
        // Goes through createApplicationInternal, so neither the permission check nor the reserved
        // name check applies.
        Application application = new Application();
        application.setName(DB_MONITORING_APPLICATION_NAME);
        application.setDescription("Database monitoring data");
        return createApplicationInternal(application);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void createAnalyticsApplication(AccountEntity account) throws ServerException
    {
        Application application = new Application();
        // The name is built from the account id, so each account gets its own analytics
        // application name.
        application.setName(AnalyticsNameUtils.getAnalyticsAppNameForAccountId(account.getId()));
        application.setDescription("Analytics data");
        application.setActive(true);
        // The account entity is passed explicitly, unlike createApplicationInternal, which uses
        // the current account. The lifecycle handler's afterCreate is not called on this path.
        ApplicationEntity entity = createConfigEntity(application, account);
        eventProcessor.enqueueEvent(new ApplicationLifecycleEvent(ApplicationMetricTreeEventType.ADD, account.getId(),
                entity.getId()));
        // The journal takes a DTO converted from the new entity and the given account's key, and
        // is again only added after commit.
        journalCreationAfterCommit(entity.toDTO(), account.getKey());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean canShowAppDetailsInFlowMapToCurrentUser(long appID) throws ServerException
    {
        // The false flag makes checkPermission return the answer instead of failing the call.
        return checkPermission(EntityType.APPLICATION, appID, PermissionAction.VIEW, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean doesAccountHasEUMApp(long accountId)
    {
        // Looks only at active, non-template applications of that account, returns on the first
        // one with EUM enabled, and checks no permissions.
        for (ApplicationEntity application : getAllApplicationsForAccountInternal(accountId))
        {
            ApplicationConfigurationEntity config = application.getApplicationConfiguration();
            if (config != null && config.getEumConfiguration() != null && config.getEumConfiguration().isEnabled())
            {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- liveness

    /**
     * An application was alive when one of its tiers was; every application counts as alive when
     * the liveness filter is off.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean wasApplicationAlive(long applicationId, TimeRangeSpecifier timeRangeSpecifier)
    {
        // With the filter off, every application counts as alive without any lookup.
        if (!entityLivenessTracker.isEntityLivenessFilterEnabled())
        {
            return true;
        }
        // The application's own liveness is tried first; tiers are only read when it was not
        // alive.
        if (entityLivenessTracker.wasAlive(new MemoryEfficientEntityDefinition(EntityType.APPLICATION, applicationId),
                timeRangeSpecifier))
        {
            return true;
        }
        // For example, an application not itself tracked as alive but with one live tier out of
        // three gives true after at most three tier checks.
        for (long tierId : getTierIds(applicationId))
        {
            if (applicationComponentManager.wasTierAlive(tierId, timeRangeSpecifier))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the number of live tiers and of live nodes of the application, in that order
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int[] getLiveTierNodeCount(long applicationID, TimeRangeSpecifier timeRange)
    {
        // A tier counts as live when it has live nodes or the tracker says it was alive. For
        // example, tiers with 2 live nodes, 0 nodes but alive, and 0 nodes not alive give {2, 2}.
        int liveTiers = 0;
        int liveNodes = 0;
        for (long tierId : getTierIds(applicationID))
        {
            int nodes = applicationComponentManager.getNumberOfLiveNodes(tierId, timeRange);
            if (nodes > 0 || applicationComponentManager.wasTierAlive(tierId, timeRange))
            {
                liveTiers++;
            }
            liveNodes += nodes;
        }
        return new int[] {liveTiers, liveNodes};
    }

    private Set<Long> getTierIds(long applicationId)
    {
        // The DAO answers for a set of applications keyed by application id; an application
        // without tiers has no key, and then an empty set is returned.
        Map<Long, Set<Long>> tierIds = applicationDao.getApplicationComponentIds(Collections.singleton(applicationId));
        Set<Long> ids = tierIds.get(applicationId);
        return ids == null ? Collections.<Long>emptySet() : ids;
    }

    // ---------------------------------------------------------------- configuration

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationConfiguration getApplicationConfiguration(long applicationId) throws ServerException
    {
        // VIEW is checked first, then the unchecked read does the work.
        checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
        return getApplicationConfigNoPermCheck(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationConfiguration getApplicationConfigNoPermCheck(long applicationId)
    {
        // A missing application gives null here, unlike getApplicationEntityInternal, which
        // throws.
        ApplicationEntity application = getEntityManager().find(ApplicationEntity.class, applicationId);
        if (application == null)
        {
            return null;
        }
        // Relies on every application having a configuration, which setCustomCreateProperties
        // ensures at creation.
        ApplicationConfiguration configuration = application.getApplicationConfiguration().toDTO();
        // The timestamp comes from the application entity, not from the configuration DTO.
        configuration.setLastModificationTimestamp(application.getConfigChangeTimestamp());
        return configuration;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationConfiguration getAppConfigFromCache(long applicationId)
    {
        // Reads through the same uncached path as getApplicationConfigNoPermCheck.
        return getApplicationConfigNoPermCheck(applicationId);
    }

    /**
     * @return the configuration when it changed after the given time, null when it did not
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationConfiguration getApplicationConfigurationAfterTimestamp(long applicationId, long updateTs)
            throws ServerException
    {
        ApplicationEntity application = getApplicationEntityInternal(applicationId, false);
        // Equal timestamps count as unchanged. With a stored 1000, a caller passing 1000 gets null
        // and a caller passing 999 gets the configuration. No permission check is made, and an
        // unknown id throws.
        if (application.getConfigChangeTimestamp() <= updateTs)
        {
            return null;
        }
        return getApplicationConfigNoPermCheck(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setApplicationInstrumentationLevel(long applicationId, InstrumentationLevel instrumentationLevel)
            throws ServerException
    {
        // The EDIT check and the lookup come first, so a refused or unknown application changes
        // nothing.
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        config.setInstrumentationLevel(instrumentationLevel);
        // Each setter bumps the configuration change timestamp, which marks the configuration as
        // changed for readers that compare timestamps.
        config.updateConfigChangeTimestamp();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setErrorConfiguration(long applicationId, ErrorConfiguration configuration) throws ServerException
    {
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        // Each agent-specific subclass goes to its own setter. Any other class, including the base
        // class, goes to the generic setter.
        if (configuration instanceof DotNetErrorConfiguration)
        {
            config.setDotNetErrorConfiguration((DotNetErrorConfiguration) configuration, getEntityManager());
        } else if (configuration instanceof PhpErrorConfiguration)
        {
            config.setPhpErrorConfiguration((PhpErrorConfiguration) configuration, getEntityManager());
        } else if (configuration instanceof NodeJsErrorConfiguration)
        {
            config.setNodeJsErrorConfiguration((NodeJsErrorConfiguration) configuration, getEntityManager());
        } else if (configuration instanceof PythonErrorConfiguration)
        {
            config.setPythonErrorConfiguration((PythonErrorConfiguration) configuration, getEntityManager());
        } else if (configuration instanceof RubyErrorConfiguration)
        {
            config.setRubyErrorConfiguration((RubyErrorConfiguration) configuration, getEntityManager());
        } else
        {
            config.setErrorConfiguration(configuration, getEntityManager());
        }
        config.updateConfigChangeTimestamp();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setCallGraphConfiguration(long applicationId, CallGraphConfiguration callGraphConfiguration,
                                          AgentType agentType) throws ServerException
    {
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        // Switching on a null agent type throws NullPointerException. Every agent type not listed,
        // for example the Java agent, uses the generic call graph setter.
        switch (agentType)
        {
            case DOT_NET_APP_AGENT:
                config.setDotNetCallGraphConfiguration(callGraphConfiguration, getEntityManager());
                break;
            case PHP_APP_AGENT:
                config.setPhpCallGraphConfiguration(callGraphConfiguration, getEntityManager());
                break;
            case NODEJS_APP_AGENT:
                config.setNodeJsCallGraphConfiguration(callGraphConfiguration, getEntityManager());
                break;
            case PYTHON_APP_AGENT:
                config.setPythonCallGraphConfiguration(callGraphConfiguration, getEntityManager());
                break;
            case RUBY_APP_AGENT:
                config.setRubyCallGraphConfiguration(callGraphConfiguration, getEntityManager());
                break;
            default:
                config.setCallGraphConfiguration(callGraphConfiguration, getEntityManager());
                break;
        }
        config.updateConfigChangeTimestamp();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateThresholdsForDefaultBusinessTransactionConfig(long applicationId,
                                                                    BTRequestThresholds btRequestThresholds)
            throws ServerException
    {
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        // Only the default business transaction configuration is changed; an application without
        // one gets ObjectNotFoundException before anything is set.
        BusinessTransactionConfigurationEntity btConfig = config.getDefaultTransactionConfiguration();
        if (btConfig == null)
        {
            throw new ObjectNotFoundException("Application " + applicationId
                    + " has no default business transaction configuration");
        }
        btConfig.setRequestThresholds(btRequestThresholds);
        // Both timestamps are bumped: the business transaction configuration's own and the
        // application configuration's.
        btConfig.updateConfigChangeTimestamp();
        config.updateConfigChangeTimestamp();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateDataGathererConfigTimestamp(final long applicationId) throws ServerException
    {
        // Makes no permission check and does not bump the configuration change timestamp; only the
        // data gatherer timestamp is set, to the current wall clock.
        ApplicationConfigurationEntity config = getApplicationEntityInternal(applicationId, false).getApplicationConfiguration();
        config.setDataGathererConfigTimestampMillis(System.currentTimeMillis());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getDataGathererConfigUpdateTimestamp(final long applicationId) throws ServerException
    {
        return getApplicationEntityInternal(applicationId, false).getApplicationConfiguration()
                .getDataGathererConfigTimestampMillis();
    }

    // ---------------------------------------------------------------- properties

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public NameValuePair[] getProperties(long applicationId) throws ServerException
    {
        // The properties are a SortedMap, so the result comes out sorted by name.
        SortedMap<String, String> properties = getConfigForView(applicationId).getProperties();
        List<NameValuePair> result = new ArrayList<NameValuePair>(properties.size());
        for (Map.Entry<String, String> entry : properties.entrySet())
        {
            result.add(new NameValuePair(entry.getKey(), entry.getValue()));
        }
        return result.toArray(new NameValuePair[result.size()]);
    }

    /**
     * Replaces all the properties of the application.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setProperties(long applicationId, NameValuePair[] properties) throws ServerException
    {
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        // Clears first, so a null or empty array removes every property. With duplicate names in
        // the array, the last value wins.
        config.getProperties().clear();
        if (properties != null)
        {
            for (NameValuePair property : properties)
            {
                config.getProperties().put(property.getName(), property.getValue());
            }
        }
        // Bumped even when the new properties equal the old ones.
        config.updateConfigChangeTimestamp();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getProperty(long applicationId, String property) throws ServerException
    {
        // Null when the property is not set.
        return getConfigForView(applicationId).getProperties().get(property);
    }

    /**
     * @return the previous value, or null
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String putProperty(long applicationId, String property, String value) throws ServerException
    {
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        // Map.put returns the replaced value, or null when the name was new; the timestamp is
        // bumped in both cases.
        String previous = config.getProperties().put(property, value);
        config.updateConfigChangeTimestamp();
        return previous;
    }

    /**
     * @return the removed value, or null
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String removeProperty(long applicationId, String property) throws ServerException
    {
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        String previous = config.getProperties().remove(property);
        // The timestamp is bumped only when something was actually removed, so removing an absent
        // name changes nothing.
        if (previous != null)
        {
            config.updateConfigChangeTimestamp();
        }
        return previous;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAsyncActivitySupported(long applicationId) throws ServerException
    {
        return getConfigForView(applicationId).isAsyncActivitySupported();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setAsyncActivitySupported(long applicationId, boolean supported) throws ServerException
    {
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        config.setAsyncActivitySupported(supported);
        config.updateConfigChangeTimestamp();
    }

    // ---------------------------------------------------------------- business transaction settings

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setApplicationBTDiscoveryLocked(long applicationID, boolean locked) throws ServerException
    {
        ApplicationConfigurationEntity config = getConfigForEdit(applicationID);
        config.setBtDiscoveryLocked(locked);
        config.updateConfigChangeTimestamp();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isApplicationBTDiscoveryLocked(long applicationId) throws ServerException
    {
        return getConfigForView(applicationId).isBtDiscoveryLocked();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isApplicationBTDiscoveryLockedInternal(long appID) throws ServerException
    {
        // The Internal variants skip the permission check that the plain getters make through
        // getConfigForView.
        return getApplicationEntityInternal(appID, false).getApplicationConfiguration().isBtDiscoveryLocked();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBtCleanupTimeframeInMinutes(long applicationID) throws ServerException
    {
        return getConfigForView(applicationID).getBtCleanupTimeframeInMinutes();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBtCleanupTimeframeInMinutesInternal(long appID) throws ServerException
    {
        return getApplicationEntityInternal(appID, false).getApplicationConfiguration().getBtCleanupTimeframeInMinutes();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setBtCleanupTimeframeInMinutes(long applicationID, int timeframeInMinutes) throws ServerException
    {
        // Refused before any lookup; zero is allowed. The two setters below follow the same rule.
        if (timeframeInMinutes < 0)
        {
            throw new IllegalOperationException("BT cleanup time frame cannot be negative: " + timeframeInMinutes);
        }
        ApplicationConfigurationEntity config = getConfigForEdit(applicationID);
        config.setBtCleanupTimeframeInMinutes(timeframeInMinutes);
        config.updateConfigChangeTimestamp();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBtCleanupCallCountThreshold(long applicationID) throws ServerException
    {
        return getConfigForView(applicationID).getBtCleanupCallCountThreshold();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBtCleanupCallCountThresholdInternal(long appID) throws ServerException
    {
        return getApplicationEntityInternal(appID, false).getApplicationConfiguration().getBtCleanupCallCountThreshold();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setBtCleanupCallCountThreshold(long applicationId, int callCount) throws ServerException
    {
        if (callCount < 0)
        {
            throw new IllegalOperationException("BT cleanup call count cannot be negative: " + callCount);
        }
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        config.setBtCleanupCallCountThreshold(callCount);
        config.updateConfigChangeTimestamp();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setBtRetentionPeriodInHours(long applicationId, int retentionPeriod) throws ServerException
    {
        if (retentionPeriod < 0)
        {
            throw new IllegalOperationException("BT retention period cannot be negative: " + retentionPeriod);
        }
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        config.setBtRetentionPeriodInHours(retentionPeriod);
        config.updateConfigChangeTimestamp();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBtRetentionPeriodInHours(long applicationId) throws ServerException
    {
        return getConfigForView(applicationId).getBtRetentionPeriodInHours();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBtRetentionPeriodInHoursInternal(long appID) throws ServerException
    {
        return getApplicationEntityInternal(appID, false).getApplicationConfiguration().getBtRetentionPeriodInHours();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setAllAgentsDisabled(long applicationId, boolean disabledState) throws ServerException
    {
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        config.setAllAgentsDisabled(disabledState);
        config.updateConfigChangeTimestamp();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean areAllAgentsDisabled(long applicationId) throws ServerException
    {
        return getConfigForView(applicationId).isAllAgentsDisabled();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isHotspotEnabledInternal(long appId) throws ServerException
    {
        // A null configuration means the id is unknown, which is reported as
        // ObjectNotFoundException.
        ApplicationConfiguration configuration = getApplicationConfigNoPermCheck(appId);
        if (configuration == null)
        {
            throw new ObjectNotFoundException("Invalid application id=" + appId + " specified");
        }
        // Reads only the generic call graph configuration. No call graph configuration means
        // false.
        return configuration.getCallGraphConfiguration() != null
                && configuration.getCallGraphConfiguration().isHotspotsEnabled();
    }

    // ---------------------------------------------------------------- MDS configuration

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void enableMdsTransactionConfigForApp(final long applicationId) throws ServerException
    {
        // Enable and disable differ only in the value passed to setMdsFlag.
        setMdsFlag(MDS_TRANSACTION_CONFIG_ENABLED_FLAG, applicationId, true);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void disableMdsTransactionConfigForApp(final long applicationId) throws ServerException
    {
        setMdsFlag(MDS_TRANSACTION_CONFIG_ENABLED_FLAG, applicationId, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isMdsTransactionConfigEnabledForApp(long applicationID) throws ServerException
    {
        return mdsFlags.isMdsTransactionConfigEnabledForApp(applicationID);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void enableMdsBackendConfigForApp(final long applicationId) throws ServerException
    {
        setMdsFlag(MDS_BACKEND_CONFIG_ENABLED_FLAG, applicationId, true);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void disableMdsBackendConfigForApp(final long applicationId) throws ServerException
    {
        setMdsFlag(MDS_BACKEND_CONFIG_ENABLED_FLAG, applicationId, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isMdsBackendConfigEnabledForApp(final long applicationId)
    {
        return mdsFlags.isMdsBackendConfigEnabledForApp(applicationId);
    }

    private void setMdsFlag(String flagName, long applicationId, boolean enabled) throws ServerException
    {
        // The EDIT check and the lookup run before the flag is written, so a refused call leaves
        // the flag as it was. The value is stored as "true" or "false".
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        mdsFlags.setFlagValue(flagName, new EntityDefinition(EntityType.APPLICATION, applicationId),
                Boolean.toString(enabled));
        // The application configuration timestamp is bumped as well, so the change shows up for
        // timestamp-based readers.
        config.updateConfigChangeTimestamp();
    }

    // ---------------------------------------------------------------- EUM

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isEumMobileEnabledForApp(long applicationId) throws ServerException
    {
        // Checks VIEW. An application without an EUM configuration counts as mobile-disabled.
        ApplicationConfigurationEntity config = getConfigForView(applicationId);
        return config.getEumConfiguration() != null && config.getEumConfiguration().isMobileEnabled();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isMobileEumEnabled() throws ServerException
    {
        // Returns true on the first visible application with mobile EUM and checks no
        // per-application permission.
        for (ApplicationEntity application : getAllVisibleApplicationsInternal(false))
        {
            ApplicationConfigurationEntity config = application.getApplicationConfiguration();
            if (config != null && config.getEumConfiguration() != null && config.getEumConfiguration().isMobileEnabled())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMEnabledInfo[] getEumEnabledInfoForAllApplicationsIncludingHidden() throws ServerException
    {
        return applicationService.getEumEnabledInfoForAllApplicationsIncludingHidden();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public EUMConfiguration updateEUMConfiguration(long applicationId, EUMConfiguration eumConfig) throws ServerException
    {
        // Checks EDIT, then uses the importing variant, which itself checks nothing.
        checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.EDIT, true);
        return updateImportingEUMConfiguration(applicationId, eumConfig);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public EUMConfiguration updateImportingEUMConfiguration(long applicationId, EUMConfiguration eumConfig)
            throws ServerException
    {
        ApplicationConfigurationEntity config = getApplicationEntityInternal(applicationId, false).getApplicationConfiguration();
        // The EUM cloud state is invalidated only after commit. The result is converted back from
        // the stored entity, so the caller sees the configuration as stored.
        config.setEUMConfiguration(eumConfig, getEntityManager());
        config.updateConfigChangeTimestamp();
        invalidateEUMCloudAppConfigStateAfterTXCompletion(applicationId);
        return config.toDTO().getEumConfiguration();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMCloudPageConfig getEumCloudPageConfig(long applicationId) throws ServerException
    {
        checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
        // VIEW is checked before the entity is read and parsed.
        return getEumCloudPageConfigInternal(getApplicationEntityInternal(applicationId, false));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMCloudPageConfig getEumCloudMobileConfig(long applicationId) throws ServerException
    {
        checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
        return getEumCloudMobileConfigInternal(getApplicationEntityInternal(applicationId, false));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMCloudPageConfig getEumCloudIotConfig(long applicationId) throws ServerException
    {
        checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
        return getEumCloudIotConfigInternal(getApplicationEntityInternal(applicationId, false));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMCloudMobileAgentConfig getEumMobileAgentConfig(long applicationId) throws ServerException
    {
        checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
        return getEumMobileAgentConfigInternal(getApplicationEntityInternal(applicationId, false));
    }

    @Override
    public EUMCloudPageConfig getEumCloudPageConfigInternal(ApplicationEntity app) throws InternalServerException
    {
        ApplicationConfigurationEntity config = app.getApplicationConfiguration();
        // Web, mobile and IoT all read the same page configuration version field.
        return parseWebEumCloudPageConfig(config.getEumCloudPageConfig(), config.getEumCloudPageConfigVersion());
    }

    @Override
    public EUMCloudPageConfig getEumCloudMobileConfigInternal(ApplicationEntity app) throws InternalServerException
    {
        ApplicationConfigurationEntity config = app.getApplicationConfiguration();
        return parseMobileEumCloudPageConfig(config.getEumCloudMobileConfig(), config.getEumCloudPageConfigVersion());
    }

    @Override
    public EUMCloudPageConfig getEumCloudIotConfigInternal(ApplicationEntity app) throws InternalServerException
    {
        ApplicationConfigurationEntity config = app.getApplicationConfiguration();
        return parseIotEumCloudPageConfig(config.getEumCloudIotConfig(), config.getEumCloudPageConfigVersion());
    }

    @Override
    public EUMCloudMobileAgentConfig getEumMobileAgentConfigInternal(ApplicationEntity app) throws InternalServerException
    {
        // The mobile agent configuration is stored without a version.
        return parseEumMobileAgentConfig(app.getApplicationConfiguration().getEumMobileAgentConfig());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setEumCloudPageConfig(long applicationId, EUMCloudPageConfig eumPageConfig) throws ServerException
    {
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        // A null configuration is stored as null, which later reads back as the default. For
        // example, setEumCloudPageConfig(id, null) makes getEumCloudPageConfig return
        // getDefaultEUMPageConfig().
        config.setEumCloudPageConfig(serializeEumCloudPageConfig(eumPageConfig));
        // The version field is shared with the mobile and IoT configurations, so writing any one
        // of the three stamps all of them with the current version.
        config.setEumCloudPageConfigVersion(EUMCloudConstants.EUM_VERSION);
        config.updateConfigChangeTimestamp();
        invalidateEUMCloudAppConfigStateAfterTXCompletion(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setEumCloudMobileConfig(long applicationId, EUMCloudPageConfig eumPageConfig) throws ServerException
    {
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        config.setEumCloudMobileConfig(serializeEumCloudPageConfig(eumPageConfig));
        config.setEumCloudPageConfigVersion(EUMCloudConstants.EUM_VERSION);
        config.updateConfigChangeTimestamp();
        invalidateEUMCloudAppConfigStateAfterTXCompletion(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setEumCloudIotConfig(long applicationId, EUMCloudPageConfig eumPageConfig) throws ServerException
    {
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        config.setEumCloudIotConfig(serializeEumCloudPageConfig(eumPageConfig));
        config.setEumCloudPageConfigVersion(EUMCloudConstants.EUM_VERSION);
        config.updateConfigChangeTimestamp();
        invalidateEUMCloudAppConfigStateAfterTXCompletion(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setEumMobileAgentConfig(long applicationId, EUMCloudMobileAgentConfig eumMobileAgentConfig)
            throws ServerException
    {
        ApplicationConfigurationEntity config = getConfigForEdit(applicationId);
        // Unlike the page configurations, no version is written for the agent configuration.
        config.setEumMobileAgentConfig(serializeEumMobileAgentConfig(eumMobileAgentConfig));
        config.updateConfigChangeTimestamp();
        invalidateEUMCloudAppConfigStateAfterTXCompletion(applicationId);
    }

    @Override
    public String getEUMDefaultBeaconHostName()
    {
        // The EUM default hosts come straight from the configuration manager, and nothing here
        // caches them.
        return configManager.getEumBeaconHostName();
    }

    @Override
    public String getEUMDefaultBeaconHostNameHttps()
    {
        return configManager.getEumBeaconHostNameHttps();
    }

    @Override
    public String getEUMDefaultJsAgentCdnHostHttp()
    {
        return configManager.getEumJsAgentCdnHostHttp();
    }

    @Override
    public String getEUMDefaultJsAgentCdnHostHttps()
    {
        return configManager.getEumJsAgentCdnHostHttps();
    }

    /**
     * The extension script lies beside the JS agent on the agent CDN host.
     */
    @Override
    public String getEUMAdrumExtensionDownloadLinkUrl()
    {
        // Always built from the HTTPS agent CDN host.
        return cdnUrl(getEUMDefaultJsAgentCdnHostHttps(), "adrum-ext.js");
    }

    @Override
    public String getEUMAdrumXDDownloadLinkUrl()
    {
        return cdnUrl(getEUMDefaultJsAgentCdnHostHttps(), "adrum-xd.html");
    }

    private static String cdnUrl(String host, String file)
    {
        if (isBlank(host))
        {
            return "/" + file;
        }
        String base = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        return (base.contains("://") ? base : "https://" + base) + "/" + file;
    }

    /**
     * @return the script tags that start the JS agent, loading it from the default agent CDN host
     */
    @Override
    public String getEUMInjectedHTML(String eumAppKey) throws ServerException
    {
        // A null or whitespace-only key is refused before any HTML is built.
        if (isBlank(eumAppKey))
        {
            throw new IllegalOperationException("EUM application key is required");
        }
        return EUMJSGenerator.generateInjectedHTMLExternalScript(cdnUrl(getEUMDefaultJsAgentCdnHostHttps(), "adrum.js"));
    }

    @Override
    public String getEUMInjectedJS(String appKey, String beaconUrlHttp, String beaconUrlHttps, String jsAgentUrlHttp,
                                   String jsAgentUrlHttps, String accountName, String appName, boolean useHttps,
                                   String adID) throws ServerException
    {
        // Each plain URL uses the HTTPS form only when useHttps is set and that form is not blank.
        // Each HTTPS URL falls back to the HTTP form when blank. For example, useHttps with a
        // blank HTTPS beacon gives the HTTP beacon for both.
        String beacon = useHttps && !isBlank(beaconUrlHttps) ? beaconUrlHttps : beaconUrlHttp;
        String beaconHttps = isBlank(beaconUrlHttps) ? beaconUrlHttp : beaconUrlHttps;
        String adrumExt = useHttps && !isBlank(jsAgentUrlHttps) ? jsAgentUrlHttps : jsAgentUrlHttp;
        String adrumExtHttps = isBlank(jsAgentUrlHttps) ? jsAgentUrlHttp : jsAgentUrlHttps;
        try
        {
            // The image beacon setting is read from the global controller flags on every call.
            return EUMJSGenerator.generateInjectedJSControllerSide(getInjectedJSTemplate(), appKey, beacon, beaconHttps,
                    adrumExt, adrumExtHttps, null, null, false, null,
                    com.fenvetra.ee.controller.beans.ControllerFlags.getInstance().getEumSendImageBeacon());
        } catch (IllegalArgumentException e)
        {
            // Generator argument errors are rethrown with the account and application names added.
            throw new IllegalOperationException("Unable to generate the injected JS for account " + accountName
                    + ", application " + appName + ": " + e.getMessage(), e);
        }
    }

    /**
     * @return the JS agent template of the controller (jsagent/adrum-template.js under the
     * controller home), or an empty string when it cannot be read
     */
    @Override
    public String getInjectedJSTemplate()
    {
        // The volatile field is read once into a local, so the null test and the use see the same
        // loader.
        AdrumJsLoader loader = adrumJsLoader;
        if (loader == null)
        {
            // The file is only located here; reading it is left to AdrumJsLoader.
            loader = new AdrumJsLoader(new File(KAppServerConstants.getControllerHomeDir(), ADRUM_TEMPLATE_PATH));
            adrumJsLoader = loader;
        }
        return loader.getAdrumJS();
    }

    /**
     * EUM 1.0 data lives in the per application EUM configuration that the cloud configuration
     * replaced; it is present when the application has EUM on without a cloud application key.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isEUM10DataPresent(long applicationId) throws ServerException
    {
        ApplicationConfigurationEntity config = getConfigForView(applicationId);
        // A null EUM configuration or EUM being off gives false. Whitespace-only keys count as
        // missing.
        return config.getEumConfiguration() != null && config.getEumConfiguration().isEnabled()
                && isBlank(config.getEumConfiguration().getEumCloudApplicationKey());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void synchronousUpdateEumApplicationKey(long applicationId, String applicationKey) throws ServerException
    {
        // Takes a version-incrementing lock and checks no permissions. The application must
        // already have an EUM configuration here.
        ApplicationConfigurationEntity config = getApplicationEntityInternal(applicationId, true).getApplicationConfiguration();
        config.getEumConfiguration().setEumCloudApplicationKey(applicationKey);
        config.updateConfigChangeTimestamp();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setEumAppName(long applicationId, String eumApplicationName) throws ServerException
    {
        // The entity is read before the permission check, so an unknown id fails with
        // ObjectNotFoundException first.
        ApplicationEntity application = getApplicationEntityInternal(applicationId, false);
        checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.EDIT, true);
        // Uniqueness is checked only when the name changes, so re-setting the current name always
        // succeeds. The name must not be null, because equals is called on it.
        if (!eumApplicationName.equals(application.getEumAppName())
                && !isEumAppNameAvailable(application.getAccount().getId(), eumApplicationName))
        {
            throw new IllegalOperationException("EUM application name [" + eumApplicationName + "] is already in use");
        }
        application.setEumAppName(eumApplicationName);
        application.getApplicationConfiguration().updateConfigChangeTimestamp();
        // Invalidates the registration state, not the app configuration state, after commit.
        invalidateEUMCloudRegistrationStateAfterTXCompletionForApplication(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isEumAppNameAvailable(long accountId, String eumApplicationName) throws ServerException
    {
        // Exact name match within the account; deleted applications still hold their names.
        Query query = getEntityManager().createQuery(FIND_EUM_APP_NAME_FOR_ACCOUNT);
        query.setParameter("accountId", accountId);
        query.setParameter("eumAppName", eumApplicationName);
        return ((Number) query.getSingleResult()).longValue() == 0;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void synchronousUpdateEumLastSynthEventId(long applicationId, String eumLastSynthEventId) throws ServerException
    {
        // Locked, with no permission check; only the synthetic event id changes.
        getApplicationEntityInternal(applicationId, true).setEumLastSynthEventId(eumLastSynthEventId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void disableEumForAllApplications()
    {
        // Covers deleted applications too. A row that has vanished since the ids were read, or one
        // with no EUM configuration, is skipped.
        for (Long applicationId : applicationDao.getAllApplicationIdsIncludingInactive())
        {
            ApplicationEntity application = getEntityManager().find(ApplicationEntity.class, applicationId);
            if (application == null || application.getApplicationConfiguration() == null
                    || application.getApplicationConfiguration().getEumConfiguration() == null)
            {
                continue;
            }
            // Only applications that had EUM on are changed, and each of them gets its own
            // after-commit invalidation.
            if (application.getApplicationConfiguration().getEumConfiguration().isEnabled())
            {
                application.getApplicationConfiguration().getEumConfiguration().setEnabled(false);
                application.getApplicationConfiguration().updateConfigChangeTimestamp();
                invalidateEUMCloudAppConfigStateAfterTXCompletion(applicationId);
            }
        }
    }

    @Override
    public void invalidateEUMCloudRegistrationStateAfterTXCompletionForAccount(final long id)
    {
        // The invalidation runs only after a successful commit, so the EUM cloud manager never
        // sees a change that was rolled back.
        registerTransactionListener(new SuccessfulTransactionListener()
        {
            @Override
            protected void doSuccessfulAfterCompletion()
            {
                eumCloudManager.invalidateRegistrationStateForAccount(id);
            }
        });
    }

    @Override
    public void invalidateEUMCloudRegistrationStateAfterTXCompletionForApplication(final long appId)
    {
        registerTransactionListener(new SuccessfulTransactionListener()
        {
            @Override
            protected void doSuccessfulAfterCompletion()
            {
                eumCloudManager.invalidateRegistrationStateForApplication(appId);
            }
        });
    }

    @Override
    public void invalidateEUMCloudAppConfigStateAfterTXCompletion(final long appId)
    {
        registerTransactionListener(new SuccessfulTransactionListener()
        {
            @Override
            protected void doSuccessfulAfterCompletion()
            {
                eumCloudManager.invalidateAppConfigurationState(appId);
            }
        });
    }

    // ---------------------------------------------------------------- import

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public long importUploadedApplication(final String applicationName, final String applicationConfigFilePath)
            throws ServerException
    {
        // No servlet context and no XML writer, and a fresh empty id map for this import.
        ApplicationReader reader = getApplicationReader(null, new java.util.HashMap<Class<? extends APersistentObject>, Map>(), null);
        // try-with-resources closes the file stream however the import ends. ServerExceptions pass
        // through unchanged; anything else, such as a missing file, is wrapped.
        try (java.io.InputStream in = new java.io.FileInputStream(applicationConfigFilePath))
        {
            return reader.importAppFromStream(in, applicationName);
        } catch (ServerException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new IllegalOperationException("Unable to import application [" + applicationName + "]", e);
        }
    }

    @Override
    public ApplicationReader getApplicationReader(final ServletContext context,
                                                  final Map<Class<? extends APersistentObject>, Map> idGenerator,
                                                  final XMLWriter xmlWriter) throws ServerException
    {
        try
        {
            // A naming failure while the factory builds the reader becomes
            // InternalServerException; the reader logs through this class's logger.
            return applicationReaderFactory.createApplicationReader(context, xmlWriter, idGenerator, new JULWrapper(logger));
        } catch (NamingException e)
        {
            throw new InternalServerException("Unable to create the application reader", e);
        }
    }

    /**
     * Moves the application onto the MDS transaction and backend configuration, so that the
     * configuration imported for it is read from there.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void translateConfigDataToMdsAndPopulate(long applicationId) throws ServerException
    {
        // Both calls are direct, so they join this transaction, and each still checks EDIT
        // permission through setMdsFlag.
        enableMdsTransactionConfigForApp(applicationId);
        enableMdsBackendConfigForApp(applicationId);
    }

    /**
     * Logs the applications found at controller start; it keeps no state of its own.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void init()
    {
        // The count includes deleted applications.
        Collection<Long> ids = applicationDao.getAllApplicationIdsIncludingInactive();
        logger.info("ID000504 Application manager initialized with " + ids.size() + " applications");
    }

    // ---------------------------------------------------------------- agents connecting to a limited controller

    /**
     * No agent is waiting: this controller accepts every agent within the node license.
     */
    @Override
    public AgentInstallInfo[] getAgentsTryingToConnect()
    {
        // The agent listings return empty arrays rather than null.
        return new AgentInstallInfo[0];
    }

    @Override
    public AgentInstallInfo[] getConnectedAgentsInfo()
    {
        return new AgentInstallInfo[0];
    }

    @Override
    public NameValuePair[][] getAgentsInfo(boolean includeUnknown)
    {
        // Zero rows.
        return new NameValuePair[0][];
    }

    /**
     * @return -1: the number of connected agents is not limited here
     */
    @Override
    public int getConnectedAgentsLimit()
    {
        // A sentinel meaning there is no limit, not a count.
        return -1;
    }

    @Override
    public void releaseConnectedAgent(final boolean requestRandomAgent)
    {
        // These operations fail for every call with UnsupportedOperationException.
        throw new UnsupportedOperationException("Connected agents are not limited on this controller");
    }

    @Override
    public void switchConnectedAgent(final AgentInstallInfo agentInstallInfo, final boolean makeAnInvalidSwitch)
    {
        throw new UnsupportedOperationException("Connected agents are not limited on this controller");
    }

    @Override
    public void switchConnectedAgentID(final String agentID, final boolean makeAnInvalidSwitch)
    {
        throw new UnsupportedOperationException("Connected agents are not limited on this controller");
    }

    @Override
    public void recycle(final boolean requestAgentConfig, final boolean requestAgentUpgrade, final boolean requestCLUpgrade)
    {
        throw new UnsupportedOperationException("Connected agents are not limited on this controller");
    }

    // ---------------------------------------------------------------- helpers

    private ApplicationConfigurationEntity getConfigForView(long applicationId) throws ServerException
    {
        // The permission check comes before the lookup in both helpers; they differ only in the
        // required action.
        checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
        return getApplicationEntityInternal(applicationId, false).getApplicationConfiguration();
    }

    private ApplicationConfigurationEntity getConfigForEdit(long applicationId) throws ServerException
    {
        checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.EDIT, true);
        return getApplicationEntityInternal(applicationId, false).getApplicationConfiguration();
    }

    /**
     * The database monitoring, analytics and cloud monitoring applications are not shown as
     * applications.
     */
    private static boolean isVisible(String applicationName)
    {
        // A null name counts as not visible. For example, "Cloud Monitoring" and the database
        // monitoring name are hidden, as is any name matching the analytics rule.
        return applicationName != null && !DB_MONITORING_APPLICATION_NAME.equals(applicationName)
                && !CLOUD_MONITORING_APPLICATION_NAME.equals(applicationName)
                && !AnalyticsNameUtils.isAnalyticsAppName(applicationName);
    }

    /**
     * @param configString the stored web page configuration; null or blank gives the default
     * @param version      the EUM version the text was written with; null means the current one
     */
    public static EUMCloudPageConfig parseWebEumCloudPageConfig(String configString, String version)
            throws InternalServerException
    {
        // Null, empty or whitespace-only text gives the web default, without consulting the
        // version.
        if (isBlank(configString))
        {
            return EUMCloudPageConfig.getDefaultEUMPageConfig();
        }
        return parsePageConfig(configString, version);
    }

    /**
     * As {@link #parseWebEumCloudPageConfig}, with the mobile network request default.
     */
    public static EUMCloudPageConfig parseMobileEumCloudPageConfig(String configString, String version)
            throws InternalServerException
    {
        if (isBlank(configString))
        {
            return EUMCloudPageConfig.getDefaultMobileNetworkRequestConfig();
        }
        return parsePageConfig(configString, version);
    }

    /**
     * As {@link #parseWebEumCloudPageConfig}, with the IoT network request default.
     */
    public static EUMCloudPageConfig parseIotEumCloudPageConfig(String configString, String version)
            throws InternalServerException
    {
        if (isBlank(configString))
        {
            return EUMCloudPageConfig.getDefaultIotNetworkRequestConfig();
        }
        return parsePageConfig(configString, version);
    }

    /**
     * @return the stored mobile agent configuration; a new default one for null or blank text
     */
    public static EUMCloudMobileAgentConfig parseEumMobileAgentConfig(String configString)
            throws InternalServerException
    {
        // A blank stored text gives a newly constructed default configuration each time.
        if (isBlank(configString))
        {
            return new EUMCloudMobileAgentConfig();
        }
        try
        {
            // Unknown JSON properties are ignored by the shared mapper; malformed JSON becomes
            // InternalServerException.
            return EUM_CONFIG_MAPPER.readValue(configString, EUMCloudMobileAgentConfig.class);
        } catch (IOException e)
        {
            throw new InternalServerException("Unable to parse EUM mobile agent configuration", e);
        }
    }

    /**
     * @return the stored form of the page configuration; null for a null configuration
     */
    public static String serializeEumCloudPageConfig(EUMCloudPageConfig pageConfig) throws InternalServerException
    {
        return serialize(pageConfig, "EUM page configuration");
    }

    public static String serializeEumMobileAgentConfig(EUMCloudMobileAgentConfig agentConfig)
            throws InternalServerException
    {
        return serialize(agentConfig, "EUM mobile agent configuration");
    }

    private static EUMCloudPageConfig parsePageConfig(String configString, String version)
            throws InternalServerException
    {
        // A version other than the current one is only logged at FINE. Parsing proceeds exactly
        // the same, and null or blank versions are not logged.
        if (version != null && !version.trim().isEmpty() && !EUMCloudConstants.EUM_VERSION.equals(version.trim())
                && logger.isLoggable(Level.FINE))
        {
            logger.fine("Reading EUM page configuration of version " + version + " with version "
                    + EUMCloudConstants.EUM_VERSION);
        }
        try
        {
            // Every page configuration type (web, mobile, IoT) parses into the same
            // EUMCloudPageConfig class.
            return EUM_CONFIG_MAPPER.readValue(configString, EUMCloudPageConfig.class);
        } catch (IOException e)
        {
            throw new InternalServerException("Unable to parse EUM page configuration of version " + version, e);
        }
    }

    private static String serialize(Object config, String what) throws InternalServerException
    {
        // Null in gives null out, which the parse methods read back as their defaults.
        if (config == null)
        {
            return null;
        }
        try
        {
            // Jackson's serialization failures are IOExceptions, so they are caught here and
            // rethrown as InternalServerException.
            return EUM_CONFIG_MAPPER.writeValueAsString(config);
        } catch (IOException e)
        {
            throw new InternalServerException("Unable to serialize " + what, e);
        }
    }

    private static boolean isBlank(String value)
    {
        // Whitespace-only text counts as blank throughout this class.
        return value == null || value.trim().isEmpty();
    }

    /**
     * Matches the database monitoring application.
     */
    public static class DbAppMatcher implements NonApmApplicationMatcher
    {
        /**
         * Decided by exact name equality; null input gives false.
         */
        @Override
        public boolean apply(Application input)
        {
            return input != null && DB_MONITORING_APPLICATION_NAME.equals(input.getName());
        }
    }

    /**
     * Matches the analytics application of an account.
     */
    public static class AnalyticsAppMatcher implements NonApmApplicationMatcher
    {
        @Override
        public boolean apply(Application input)
        {
            // Uses the same analytics naming rule as isVisible.
            return input != null && AnalyticsNameUtils.isAnalyticsAppName(input.getName());
        }
    }

    /**
     * Matches the database monitoring application entity.
     */
    public static class DbAppEntityMatcher implements NonApmApplicationEntityMatcher
    {
        /**
         * The entity form of DbAppMatcher, with the same name test.
         */
        @Override
        public boolean apply(ApplicationEntity input)
        {
            return input != null && DB_MONITORING_APPLICATION_NAME.equals(input.getName());
        }
    }

    /**
     * Matches the analytics application entity of an account.
     */
    public static class AnalyticsAppEntityMatcher implements NonApmApplicationEntityMatcher
    {
        /**
         * The entity form of AnalyticsAppMatcher; null gives false.
         */
        @Override
        public boolean apply(ApplicationEntity input)
        {
            return input != null && AnalyticsNameUtils.isAnalyticsAppName(input.getName());
        }
    }
}
