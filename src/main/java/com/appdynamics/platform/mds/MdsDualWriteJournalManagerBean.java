/*
 * Forwards journal entries for controller entity changes (create, update or delete of users,
 * groups, roles, accounts, applications, tiers, nodes, business transactions, machines, SIM
 * machines, LDAP and SAML settings) to the matching MDS dual-write resources. addJournal runs a
 * journal on the calling thread only when the synchronous-drain controller flag is on and the
 * entity type's processing mode is SYNC. Every other journal goes through a per-entity buffer that
 * lets one journal per entity be queued or running on the mds-dualwrite executor, with at most one
 * more held behind it. Both paths end in processJournalWithRetry, which swaps the caller's login
 * for the system user, retries processJournal, submits the entity's held journal and then restores
 * the caller's login. Processing modes live in a map that all default-constructed instances share,
 * and metrics for timing, counts, queue size and errors are reported along both paths.
 */
package com.appdynamics.platform.mds;

import com.appdynamics.controller.aip.infra.core.InfraServerDualWriteResource;
import com.appdynamics.controller.mds.auth.MdsAccountDualWriteResource;
import com.appdynamics.controller.mds.auth.MdsLdapConfigDualWriteResource;
import com.appdynamics.controller.mds.auth.MdsSamlConfigDualWriteResource;
import com.appdynamics.controller.mds.base.JournalOperationType;
import com.appdynamics.controller.mds.base.JournalProcessingMode;
import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.MdsDualWriteJournal;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManagerInternal;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.config.MdsConfigResource;
import com.appdynamics.controller.mds.config.backend.SdkBackendConfigRuleResourcePassThrough;
import com.appdynamics.controller.mds.rbac.MdsRBACAdminService;
import com.appdynamics.controller.mds.topology.MdsApplicationDualWriteResource;
import com.appdynamics.controller.mds.topology.MdsBusinessTransactionDualWriteResource;
import com.appdynamics.controller.mds.topology.MdsMachineDualWriteResource;
import com.appdynamics.controller.mds.topology.MdsNodeDualWriteResource;
import com.appdynamics.controller.mds.topology.MdsTierDualWriteResource;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.platform.services.common.RequestContext;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.threads.RuntimeExecutorConfig;
import com.appdynamics.sim.controller.biz.machines.ISimMachine;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exposed through MdsDualWriteJournalManagerInternal behind GuiceInterceptor. The per-entity
 * buffer and the processing-mode map are shared by every thread that calls addJournal, so both are
 * concurrent maps, and the buffer is changed only inside compute and computeIfPresent calls.
 */
@Stateless
@Local(MdsDualWriteJournalManagerInternal.class)
@Interceptors(GuiceInterceptor.class)
@Singleton
public class MdsDualWriteJournalManagerBean implements MdsDualWriteJournalManagerInternal {

    /**
     * The three DEFAULT_CACHE values are passed to the RepetitiveMessageLogger below as its
     * message count, its turnover time in seconds (1 * 60 = 60) and its entry limit. That logger
     * throttles the warning written on every failed dual-write attempt.
     */
    private static final long DEFAULT_CACHE_MAX_MESSAGE_COUNT = 2L;
    private static final long DEFAULT_CACHE_TURNOVER_TIME_SECS = 1 * 60L;
    private static final long DEFAULT_CACHE_MAX_ENTRY = 1000L;
    private static final Logger log = LoggerFactory.getLogger(MdsDualWriteJournalManagerBean.class.getName());
    private static final RepetitiveMessageLogger REPETITIVE_MESSAGE_LOGGER = new RepetitiveMessageLogger(ServiceMarker.CONTROLLER_BEANS, ModuleMarker.MDS, log, DEFAULT_CACHE_MAX_MESSAGE_COUNT, DEFAULT_CACHE_TURNOVER_TIME_SECS, DEFAULT_CACHE_MAX_ENTRY);

    /**
     * Metric paths for AgentReportingHelper, with '|' separating tree levels. The synchronous
     * timing and count come from addJournal and the errors from the retry loop. The async queue
     * size and count come from scheduleAsyncJournal, time in queue and response time from the
     * processing task, and the overall count from processJournalWithRetry.
     */
    private static final String MDS_DUAL_WRITE_SYNC_ART_METRIC_PATH = "MDS|Dual Write|Synchronous Calls|Average Response Time (ms)";
    private static final String MDS_DUAL_WRITE_SYNC_CPM_METRIC_PATH = "MDS|Dual Write|Synchronous Calls|Calls per Minute";
    /**
     * Also reported for journals that ran on the executor, because processJournalWithRetry serves
     * both paths; the value is the number of failed attempts, not 1.
     */
    private static final String MDS_DUAL_WRITE_SYNC_EPM_METRIC_PATH = "MDS|Dual Write|Synchronous Calls|Errors per Minute";
    private static final String MDS_DUAL_WRITE_ASYNC_QUEUE_SIZE_METRIC_PATH = "MDS|Dual Write|Asynchronous Calls|Queue Size";
    private static final String MDS_DUAL_WRITE_ASYNC_TIME_IN_QUEUE_METRIC_PATH = "MDS|Dual Write|Asynchronous Calls|Average Time in Queue (ms)";
    private static final String MDS_DUAL_WRITE_ASYNC_CPM_METRIC_PATH = "MDS|Dual Write|Asynchronous Calls|Calls per Minute";
    private static final String MDS_DUAL_WRITE_ASYNC_ART_METRIC_PATH = "MDS|Dual Write|Asynchronous Calls|Average Response Time (ms)";
    private static final String MDS_DUAL_WRITE_CPM_METRIC_PATH = "MDS|Dual Write|Calls per Minute";

    static final String MDS_DUALWRITE = "mds-dualwrite";

    /**
     * Static, so every instance built by the default constructor reads and writes this one map,
     * and a setProcessingMode call on any of them changes the mode for all. A ConcurrentHashMap is
     * used because callers read it while setters may write.
     */
    private static final Map<EntityType, JournalProcessingMode> PROCESSING_MODE_BY_ENTITY_TYPE_SINGLETON
            = new ConcurrentHashMap<>();

    /**
     * Points at the shared static map, or at the caller's map when the test constructor is used;
     * getProcessingMode treats a missing entry as SYNC.
     */
    private Map<EntityType, JournalProcessingMode> processingModeByEntityType;

    @Inject
    private MdsAccountDualWriteResource mdsAccountDualWriteResource;

    @Inject
    private MdsApplicationDualWriteResource mdsApplicationDualWriteResource;

    @Inject
    private MdsTierDualWriteResource mdsTierDualWriteResource;

    @Inject
    private MdsNodeDualWriteResource mdsNodeDualWriteResource;

    @Inject
    private MdsMachineDualWriteResource mdsMachineDualWriteResource;

    @Inject
    private MdsRBACAdminService mdsRBACAdminService;

    @Inject
    private MdsBusinessTransactionDualWriteResource mdsBusinessTransactionDualWriteResource;

    @Inject
    private MdsConfigResource mdsConfigResource;

    @Inject
    private SdkBackendConfigRuleResourcePassThrough sdkBackendConfigRuleResourcePassThrough;

    @Inject
    private MdsFlags mdsFlags;

    @Inject
    private MdsMappingRowManager mdsMappingRowManager;

    @Inject
    private RequestContextSessionService requestContextSessionService;

    @Inject
    private RequestContextLoginService requestContextLoginService;

    @Inject
    private InfraServerDualWriteResource infraServerDualWriteResource;

    @Inject
    private IMetadataCache metadataCache;

    @Inject
    private MdsLdapConfigDualWriteResource mdsLdapConfigDualWriteResource;

    @Inject
    private MdsSamlConfigDualWriteResource mdsSamlConfigDualWriteResource;

    @Inject
    @Named(MDS_DUALWRITE)
    private ExecutorService dualWriteThreadPoolExecutor;

    @Inject
    @Named(MDS_DUALWRITE)
    private RuntimeExecutorConfig dualWriteThreadPoolExecutorConfig;

    /**
     * Not injected: the default constructor fetches it from the global bean context, because init
     * reads its async flags before construction ends.
     */
    private IConfigurationManagerInternal configurationManager;
    /**
     * Per-entity async state keyed by entity type plus id. No key means nothing for that entity is
     * queued or running. Optional.empty() means one journal is queued or running and none waits.
     * Optional.of(j) means one is queued or running and j waits behind it. Example for one node:
     * u1 finds no key, so the value becomes empty and u1 is submitted; u2 is held; a DELETE d3
     * replaces u2; when u1 ends, d3 is taken and submitted and the value is empty again; when d3
     * ends, the key is removed.
     */
    private final ConcurrentHashMap<IEntityDefinition, Optional<MdsDualWriteJournal>> asyncDualWriteBuffer = new ConcurrentHashMap<>();


    /**
     * Assigns configurationManager and the map before calling init, because init reads the async
     * flags from the first and writes modes into the second. Running init on each new instance
     * only adds ASYNC entries to the shared map.
     */
    public MdsDualWriteJournalManagerBean() {
        this.configurationManager = ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManagerInternal.class);
        this.processingModeByEntityType = PROCESSING_MODE_BY_ENTITY_TYPE_SINGLETON;
        this.init();
    }

    // constructor for test
    @VisibleForTesting
    MdsDualWriteJournalManagerBean(
            Map<EntityType, JournalProcessingMode> processingModeByEntityType,
            MdsAccountDualWriteResource mdsAccountDualWriteResource,
            MdsApplicationDualWriteResource mdsApplicationDualWriteResource,
            MdsTierDualWriteResource mdsTierDualWriteResource,
            MdsNodeDualWriteResource mdsNodeDualWriteResource,
            MdsMachineDualWriteResource mdsMachineDualWriteResource,
            MdsRBACAdminService mdsRBACAdminService,
            MdsBusinessTransactionDualWriteResource mdsBusinessTransactionDualWriteResource,
            RequestContextSessionService requestContextSessionService,
            RequestContextLoginService requestContextLoginService,
            MdsConfigResource mdsConfigResource,
            SdkBackendConfigRuleResourcePassThrough sdkBackendConfigRuleResourcePassThrough,
            MdsFlags mdsFlags,
            MdsMappingRowManager mdsMappingRowManager,
            InfraServerDualWriteResource infraServerDualWriteResource,
            IMetadataCache metadataCache,
            MdsLdapConfigDualWriteResource mdsLdapConfigDualWriteResource,
            MdsSamlConfigDualWriteResource mdsSamlConfigDualWriteResource,
            IConfigurationManagerInternal configurationManager,
            @Named(MDS_DUALWRITE) ExecutorService dualWriteThreadPoolExecutor,
            @Named(MDS_DUALWRITE) RuntimeExecutorConfig dualWriteThreadPoolExecutorConfig) {
        // Every collaborator is assigned before init runs. Passing a fresh map here keeps a test's
        // processing modes apart from the shared static map.
        this.processingModeByEntityType = processingModeByEntityType;
        this.mdsAccountDualWriteResource = mdsAccountDualWriteResource;
        this.mdsApplicationDualWriteResource = mdsApplicationDualWriteResource;
        this.mdsTierDualWriteResource = mdsTierDualWriteResource;
        this.mdsNodeDualWriteResource = mdsNodeDualWriteResource;
        this.mdsMachineDualWriteResource = mdsMachineDualWriteResource;
        this.mdsRBACAdminService = mdsRBACAdminService;
        this.mdsBusinessTransactionDualWriteResource = mdsBusinessTransactionDualWriteResource;
        this.requestContextSessionService = requestContextSessionService;
        this.requestContextLoginService = requestContextLoginService;
        this.mdsConfigResource = mdsConfigResource;
        this.sdkBackendConfigRuleResourcePassThrough = sdkBackendConfigRuleResourcePassThrough;
        this.mdsFlags = mdsFlags;
        this.mdsMappingRowManager = mdsMappingRowManager;
        this.infraServerDualWriteResource = infraServerDualWriteResource;
        this.metadataCache = metadataCache;
        this.mdsLdapConfigDualWriteResource = mdsLdapConfigDualWriteResource;
        this.mdsSamlConfigDualWriteResource = mdsSamlConfigDualWriteResource;
        this.configurationManager = configurationManager;
        this.dualWriteThreadPoolExecutor = dualWriteThreadPoolExecutor;
        this.dualWriteThreadPoolExecutorConfig = dualWriteThreadPoolExecutorConfig;
        this.init();
    }

    @Override
    public void init() {
        // most entities default to sync mode; only metric dual writes default to async
        setProcessingMode(EntityType.METRIC, JournalProcessingMode.ASYNC);
        // Each flag can only switch a type to ASYNC. When a flag is off nothing is written, so the
        // type keeps whatever mode the map already holds, which is SYNC if there is no entry.
        if (configurationManager.isMdsEntityMachineAsyncDualWriteEnabled()) {
            setProcessingMode(EntityType.MACHINE_INSTANCE, JournalProcessingMode.ASYNC);
            log.info("ID000556 Initialized MDS dual-write Async mode for Machine Entity");
        }
        if (configurationManager.isMdsEntityNodeAsyncDualWriteEnabled()) {
            setProcessingMode(EntityType.APPLICATION_COMPONENT_NODE, JournalProcessingMode.ASYNC);
            log.info("ID000556 Initialized MDS dual-write Async mode for Node Entity");
        }
        if (configurationManager.isMdsEntitySimMachineAsyncDualWriteEnabled()) {
            setProcessingMode(EntityType.SIM_MACHINE, JournalProcessingMode.ASYNC);
            log.info("ID000537 Initialized MDS dual-write Async mode for Sim Machine Entity");
        }

        log.info("ID000083 Initialized MDS dual-write journal manager.");

    }

    @Override
    public void shutdown() {
        // Only logs: the injected executor is neither shut down nor drained here.
        log.info("ID000083 Shut down MDS dual-write journal manager.");
    }

    @Override
    public void addJournal(MdsDualWriteJournal journal) {
        // Both conditions must hold for the calling thread to do the work: with the
        // synchronous-drain flag off, even SYNC types go through the async buffer. The sync path
        // blocks the caller through all retries and their pauses, and an IllegalArgumentException
        // from processJournal reaches the caller.
        if (ControllerFlags.getInstance().isDrainJournalSynchronously() && doSyncProcessing(journal)) {
            log.trace("ID000248 Adding one journal event to be processed synchronously");
            long startTime = System.currentTimeMillis();
            processJournalWithRetry(journal);
            // Measured around the whole retry loop, so pauses between failed attempts count toward
            // the synchronous average response time.
            long timeSpent = System.currentTimeMillis() - startTime;
            AgentReportingHelper.reportAverageMetric(MDS_DUAL_WRITE_SYNC_ART_METRIC_PATH, timeSpent);
            AgentReportingHelper.reportCountMetric(MDS_DUAL_WRITE_SYNC_CPM_METRIC_PATH, 1L);
        } else {
            addJournalAsync(journal);
        }
    }

    /**
     * Returns the journal when the caller should submit it now, or null when it is held behind a
     * journal already queued or running for the same entity. Only the no-key case yields the
     * journal; any held journal leaves a present Optional, which gives null.
     */
    private MdsDualWriteJournal bufferAsyncJournalIfNeeded(MdsDualWriteJournal journal) {

        MemoryEfficientEntityDefinition entityDefinition = new MemoryEfficientEntityDefinition(journal.getEntityType(), journal.getEntityId());

        // compute runs the lambda atomically for this key, so two threads adding journals for one
        // entity cannot both see no key and both submit. An exception thrown inside the lambda
        // leaves the mapping unchanged and propagates to the caller of addJournalAsync.
        Optional<MdsDualWriteJournal> bufferredJournalOptional = asyncDualWriteBuffer.compute(entityDefinition, (key, bufferredJournal) -> {
            // First journal for the entity: storing an empty Optional marks one journal in flight,
            // and that empty result below tells the caller to submit it.
            if (bufferredJournal == null) {
                // no journal buffered yet
                bufferredJournal = Optional.empty();
            } else {
                JournalOperationType operation = journal.getOperationType();
                // With a journal already in flight, a CREATE for the same entity is rejected, so
                // the held slot only ever contains an UPDATE or a DELETE.
                if (JournalOperationType.CREATE.equals(operation)) {
                    // we don't expect a CREATE event, during async buffering!!
                    throw new IllegalStateException("ID000248 No journal CREATE event is expected in async dual-write journal buffer!");
                } else {
                    if (!bufferredJournal.isPresent()) {

                        // we haven't buffered any event yet
                        bufferredJournal = Optional.of(journal);
                    } else {
                        // there is a journal already buffered
                        JournalOperationType bufferedOperation = bufferredJournal.get().getOperationType();
                        // The newest change wins over a held UPDATE: a held UPDATE u2 followed by
                        // a DELETE d3 keeps only d3, and u2 never runs. A held DELETE cannot be
                        // replaced, and an operation other than UPDATE or DELETE leaves the held
                        // journal in place.
                        switch (operation) {
                            case UPDATE:
                            case DELETE:
                                // only a buffered UPDATE event can be replaced by the newer event
                                if (JournalOperationType.UPDATE.equals(bufferedOperation)) {
                                    bufferredJournal = Optional.of(journal);
                                } else {
                                    throw new IllegalStateException(
                                            "ID000248 No journal DELETE event is expected when there was a buffered " + bufferedOperation + " event already.");
                                }
                        }
                    }
                }
            }
            return bufferredJournal;
        });

        MdsDualWriteJournal journalToBeScheduled = null;

        // A present Optional means this journal, or an earlier one, is held, so nothing is
        // submitted here; the held journal is picked up later by
        // scheduleBufferedAsyncJournalIfAvailable.
        if (!bufferredJournalOptional.isPresent()) {
            // there is no journal already submitted.
            // so current one is ready to be scheduled
            journalToBeScheduled = journal;
        }
        return journalToBeScheduled;
    }

    private void scheduleBufferedAsyncJournalIfAvailable(MdsDualWriteJournal completedJournal) {

        // Called from the finally block after each journal, whether it succeeded, failed all
        // attempts or threw, so the entity's next held journal is always released.
        MemoryEfficientEntityDefinition entityDefinition = new MemoryEfficientEntityDefinition(completedJournal.getEntityType(), completedJournal.getEntityId());

        // The entry is removed only when nothing is held, so the next journal for this entity is
        // submitted directly. A held journal is taken out and the entry stays empty while it runs.
        // Nothing happens when a sync-processed journal never had an entry.
        MdsDualWriteJournal[] journalToBeScheduled = new MdsDualWriteJournal[1];
        asyncDualWriteBuffer.computeIfPresent(entityDefinition, (key, bufferredJournal) -> {
            if (bufferredJournal.isPresent()) {
                journalToBeScheduled[0] = bufferredJournal.get();
                return Optional.empty();
            }
            return null;
        });

        // Submitted after computeIfPresent has returned. The entry is already empty at this point,
        // which keeps any later journal for the entity held until this one finishes.
        if (journalToBeScheduled[0] != null) {
            scheduleAsyncJournal(journalToBeScheduled[0]);
        }
    }

    // visible for test
    @VisibleForTesting
    void addJournalAsync(MdsDualWriteJournal journal) {

        // A null result means the journal now waits in the buffer and is submitted when the one
        // ahead of it finishes. An IllegalStateException from the buffer rules reaches the caller,
        // and the journal is not stored anywhere.
        MdsDualWriteJournal journalToBeScheduled = bufferAsyncJournalIfNeeded(journal);

        if (journalToBeScheduled != null) {
            scheduleAsyncJournal(journalToBeScheduled);
        }

    }


    private void scheduleAsyncJournal(MdsDualWriteJournal journal) {
        log.trace("ID000248 Adding one journal event to be processed asynchronously");
        // The queue size is read before submit, so it counts the tasks waiting ahead of this one
        // but not this one. The task records its creation time just before submission, which it
        // later uses as the start of its time in queue.
        int queueSize = dualWriteThreadPoolExecutorConfig.getQueue().size();
        AgentReportingHelper.reportObservedMetric(MDS_DUAL_WRITE_ASYNC_QUEUE_SIZE_METRIC_PATH, queueSize);
        dualWriteThreadPoolExecutor.submit(new MdsDualWriteJournalProcessingTask(this, journal));
        AgentReportingHelper.reportCountMetric(MDS_DUAL_WRITE_ASYNC_CPM_METRIC_PATH, 1L);
    }

    /**
     * Runs one journal as the system user and then restores the caller's login. The caller's
     * context is saved and logged out first, so loginAsSystem starts from no session. The finally
     * block logs the system user out and logs the saved context back in, even when processing
     * throws.
     */
    private void processJournalWithRetry(MdsDualWriteJournal journal) {
        boolean wasLoggedIn = requestContextSessionService.isLoggedIn();
        RequestContext originalRequestContext = null;
        if (wasLoggedIn) {
            originalRequestContext = requestContextSessionService.getCurrentContext();
            requestContextLoginService.logout();
        }

        requestContextLoginService.loginAsSystem(); // login as system user
        // Counted once per journal, before any attempt, for sync and async journals alike.
        AgentReportingHelper.reportCountMetric(MDS_DUAL_WRITE_CPM_METRIC_PATH, 1L);

        try {
            int failureCount = 0;
            // The retry count is the total number of attempts, not extra ones. With 3, a journal
            // that fails twice then succeeds makes 3 calls and reports 2 errors. One that fails 3
            // times is given up after the third pause, with no exception, only the warnings and an
            // error count of 3. A count of 0 or less never calls processJournal.
            int mdsDualWriteRetryCount = ControllerFlags.getInstance().getMdsDualWriteRetryCount();
            while (failureCount < mdsDualWriteRetryCount) {
                try {
                    processJournal(journal);
                    break;
                } catch (IllegalArgumentException iae) {
                    throw iae;
                } catch (Exception e) {
                    // Any other exception counts as a failed attempt, including a
                    // ClassCastException from a DTO that does not match its entity type.
                    failureCount++;
                    REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogWarn("ID000248", "Failed in processing journal item. Will retry", e);
                    try {
                        // The pause follows every failure, the last one included; an interruption
                        // only cuts it short and the loop goes on.
                        Thread.sleep(ControllerFlags.getInstance().getMdsDualWriteRetryInterval());
                    } catch (InterruptedException interruptedException) {
                        // ignore
                    }
                }
            }
            if (failureCount > 0) {
                AgentReportingHelper.reportCountMetric(MDS_DUAL_WRITE_SYNC_EPM_METRIC_PATH, failureCount);
            }
            log.trace("ID000248 Finished processing the journal item and remove it from the queue.");
        } finally {

            // Runs before the login is restored, so the next journal for this entity is submitted
            // even when this one failed or threw.
            scheduleBufferedAsyncJournalIfAvailable(journal);

            requestContextLoginService.logout(); // logs out system user
            if (wasLoggedIn) {
                requestContextLoginService.login(originalRequestContext);
            }
        }
    }

    /**
     * Dispatches first on entity type, then on operation, casting the DTO to the type's class.
     * CREATE and UPDATE pass the DTO on, while every DELETE ignores it and builds a
     * LegacyEntityReference from entity id, account key and type. An operation not listed in an
     * inner switch does nothing.
     */
    private void processJournal(MdsDualWriteJournal journal) {
        if (log.isTraceEnabled()) {
            log.trace("ID000248 Processing journal item: " + journal);
        }
        long entityId = journal.getEntityId();
        EntityType entityType = journal.getEntityType();
        JournalOperationType operationType = journal.getOperationType();
        Object dto = journal.getDto();
        String accountKey = journal.getAccountKey();
        // Parsed for every journal, but only the APPLICATION CREATE branch uses it.
        UuidEntityId accountId = EntityId.createEntityId(accountKey, UuidEntityId.class);

        switch (entityType) {
            case USER:
                User user = (User) dto;
                switch (operationType) {
                    case CREATE:
                        mdsRBACAdminService.createOrUpdateMdsUser(user);
                        break;
                    case UPDATE:
                        mdsRBACAdminService.updateMdsUser(user);
                        break;
                    case DELETE:
                        LegacyEntityReference legacyEntityReference = new LegacyEntityReference(entityId, accountKey, entityType);
                        mdsRBACAdminService.deleteUser(legacyEntityReference);
                        break;
                }
                break;
            case GROUP:
                Group group = (Group) dto;
                switch (operationType) {
                    case CREATE:
                        mdsRBACAdminService.createMdsUserGroup(group);
                        break;
                    case UPDATE:
                        mdsRBACAdminService.updateMdsUserGroup(group);
                        break;
                    case DELETE:
                        LegacyEntityReference legacyEntityReference = new LegacyEntityReference(entityId, accountKey, entityType);
                        mdsRBACAdminService.deleteUserGroup(legacyEntityReference);
                        break;
                }
                break;
            case ACCOUNT_ROLE:
                AccountRole role = (AccountRole) dto;
                switch (operationType) {
                    // CREATE and UPDATE share one call for roles.
                    case CREATE:
                    case UPDATE:
                        mdsRBACAdminService.createOrUpdateRole(role);
                        break;
                    case DELETE:
                        LegacyEntityReference legacyEntityReference = new LegacyEntityReference(entityId, accountKey, entityType);
                        mdsRBACAdminService.deleteMdsRole(legacyEntityReference);
                        break;
                }
                break;
            case ACCOUNT:
                Account account = (Account) dto;
                switch (operationType) {
                    case CREATE:
                        // Errors from account creation are logged and swallowed here, so they
                        // never reach the retry loop, and an account CREATE is attempted only
                        // once.
                        try {
                            requestContextSessionService.runAsRootContextIfSystem(() -> {
                                mdsAccountDualWriteResource.createMdsEntity(account);
                                return null;
                            });
                        } catch (Exception e){
                            log.error("ID000385 Failed to process account create journal events", e);
                        }
                        break;
                    case UPDATE:
                        mdsAccountDualWriteResource.updateMdsEntity(account);
                        break;
                    case DELETE:
                        LegacyEntityReference legacyEntityReference = new LegacyEntityReference(entityId, accountKey, entityType);
                        mdsAccountDualWriteResource.deleteMdsEntity(legacyEntityReference);
                        break;
                }
                break;

            case APPLICATION:
                Application application = (Application) dto;
                switch (operationType) {
                    case CREATE:
                        // Default rules are added only after the application exists, because they
                        // need the returned applicationDTO. A failure after createMdsEntity makes
                        // the retry loop run this whole branch again, createMdsEntity included.
                        Model.Application applicationDTO = mdsApplicationDualWriteResource.createMdsEntity(application);
                        // now add default transaction rules for the new app.

                        // see if transaction rules are enabled for the account at all
                        Optional<IEntityDefinition> controllerAccountId =  mdsMappingRowManager.getControllerEntityDefinitionByMdsGuid(accountId.getIdString());

                        // When no controller account is mapped to the MDS account guid, the
                        // application is created without default transaction or backend rules and
                        // without either flag.
                        if (controllerAccountId.isPresent()){
                            // check if the flags are enabled at account level and then create all the default rules for this new app
                            EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, application.getId());
                            // Each feature is checked against its own per-account flag, and the
                            // matching flag is then set to "true" on the new application, so
                            // either one can be set without the other.
                            if (mdsFlags.isMdsTransactionConfigEnabledForNewApps(controllerAccountId.get().getEntityId())) {
                                mdsConfigResource.createDefaultRulesForApplication(applicationDTO);
                                mdsFlags.setFlagValue("transaction.config.enabled", entityDefinition, Boolean.TRUE.toString());
                            }
                            // now add default backend config rules for the new app
                            if (mdsFlags.isMdsBackendConfigEnabledForNewApps(controllerAccountId.get().getEntityId())) {
                                sdkBackendConfigRuleResourcePassThrough
                                        .createDefaultBackendConfigsForApplication(applicationDTO.getObjectReference().getAccountId(), applicationDTO.getObjectReference().getId());
                                mdsFlags.setFlagValue("backend.config.enabled", entityDefinition, Boolean.TRUE.toString());
                            }
                        }

                        break;
                    case UPDATE:
                        mdsApplicationDualWriteResource.updateMdsEntity(application);
                        break;
                    case DELETE:
                        LegacyEntityReference legacyEntityReference = new LegacyEntityReference(entityId, accountKey, entityType);
                        // The application is looked up before deletion so its config data can be
                        // removed while the reference still resolves; when it is not found, only
                        // deleteMdsEntity runs.
                        Model.Application applicationDTO2 = mdsApplicationDualWriteResource.getByLegacyEntityRef(legacyEntityReference);
                        if (applicationDTO2 != null) {
                            mdsConfigResource.deleteAllDataOfApp(applicationDTO2.getObjectReference());
                        }
                        mdsApplicationDualWriteResource.deleteMdsEntity(legacyEntityReference);
                        break;
                }
                break;

            case APPLICATION_COMPONENT:
                ApplicationComponent applicationComponent = (ApplicationComponent) dto;
                switch (operationType) {
                    case CREATE:
                        mdsTierDualWriteResource.createMdsEntity(applicationComponent);
                        break;
                    case UPDATE:
                        mdsTierDualWriteResource.updateMdsEntity(applicationComponent);
                        break;
                    case DELETE:
                        LegacyEntityReference legacyEntityReference = new LegacyEntityReference(entityId, accountKey, entityType);
                        mdsTierDualWriteResource.deleteMdsEntity(legacyEntityReference);
                        break;
                }
                break;
            case APPLICATION_COMPONENT_NODE:
                ApplicationComponentNode node = (ApplicationComponentNode) dto;
                switch (operationType) {
                    case CREATE:
                        mdsNodeDualWriteResource.createMdsEntity(node);
                        break;
                    case UPDATE:
                        mdsNodeDualWriteResource.updateMdsEntity(node);
                        break;
                    case DELETE:
                        LegacyEntityReference legacyEntityReference = new LegacyEntityReference(entityId, accountKey, entityType);
                        mdsNodeDualWriteResource.deleteMdsEntity(legacyEntityReference);
                        break;
                }
                break;
            case BUSINESS_TRANSACTION:
                BusinessTransaction businessTransaction = (BusinessTransaction) dto;
                switch (operationType) {
                    case CREATE:
                        mdsBusinessTransactionDualWriteResource.createMdsEntity(businessTransaction);
                        break;
                    case UPDATE:
                        mdsBusinessTransactionDualWriteResource.updateMdsEntity(businessTransaction);
                        break;
                    case DELETE:
                        LegacyEntityReference legacyEntityReference = new LegacyEntityReference(entityId, accountKey, entityType);
                        mdsBusinessTransactionDualWriteResource.deleteMdsEntity(legacyEntityReference);
                        break;
                }
                break;
            case SIM_MACHINE:
                // SIM machines are dual-written only while AIP Infra is enabled. Otherwise the
                // journal ends in an IllegalArgumentException, which is not retried, whichever
                // path the journal took.
                if (ControllerFlags.getInstance().isAipInfraEnabled()) {
                    ISimMachine simMachine = (ISimMachine) dto;
                    switch (operationType) {
                        case CREATE:
                            infraServerDualWriteResource.createMdsEntity(simMachine);
                            break;
                        case UPDATE:
                            infraServerDualWriteResource.updateMdsEntity(simMachine);
                            break;
                        case DELETE:
                            LegacyEntityReference legacyEntityReference = new LegacyEntityReference(entityId, accountKey, entityType);
                            infraServerDualWriteResource.deleteMdsEntity(legacyEntityReference);
                            break;
                    }
                } else {
                    log.trace("ID000386 Dual write of SIM machine with AIP Infra disabled");
                    throwDualWriteNotSupported(entityType);
                }
                break;
            case MACHINE_INSTANCE:
                MachineInstance machineInstance = (MachineInstance) dto;
                switch (operationType) {
                    case CREATE:
                        mdsMachineDualWriteResource.createMdsEntity(machineInstance);
                        break;
                    case UPDATE:
                        mdsMachineDualWriteResource.updateMdsEntity(machineInstance);
                        break;
                    case DELETE:
                        LegacyEntityReference legacyEntityReference = new LegacyEntityReference(entityId, accountKey, entityType);
                        mdsMachineDualWriteResource.deleteMdsEntity(legacyEntityReference);
                        break;
                }
                break;
                case LDAP_CONFIGURATION:
                    LDAPConfiguration legacyDTO = (LDAPConfiguration) dto;
                    switch (operationType) {
                        case CREATE:
                            mdsLdapConfigDualWriteResource.createMdsEntity(legacyDTO);
                            break;
                        case UPDATE:
                            mdsLdapConfigDualWriteResource.updateMdsEntity(legacyDTO);
                            break;
                        case DELETE:
                            LegacyEntityReference legacyEntityReference = new LegacyEntityReference(entityId, accountKey, entityType);
                            mdsLdapConfigDualWriteResource.deleteMdsEntity(legacyEntityReference);
                            break;
                    }
                break;
            case SAML_CONFIGURATION:
                SAMLAuthenticationConfig legacySAMLDTO = (SAMLAuthenticationConfig) dto;
                switch (operationType) {
                    case CREATE:
                        mdsSamlConfigDualWriteResource.createMdsEntity(legacySAMLDTO);
                        break;
                    case UPDATE:
                        mdsSamlConfigDualWriteResource.updateMdsEntity(legacySAMLDTO);
                        break;
                    case DELETE:
                        LegacyEntityReference legacyEntityReference = new LegacyEntityReference(entityId, accountKey, entityType);
                        mdsSamlConfigDualWriteResource.deleteMdsEntity(legacyEntityReference);
                        break;
                }
                break;
            // Any type without a case above ends here with an IllegalArgumentException, before its
            // DTO is used.
            default:
                throwDualWriteNotSupported(entityType);
        }
    }

    private void throwDualWriteNotSupported(EntityType entityType) {
        // Always throws. The exception type matters, because processJournalWithRetry rethrows
        // IllegalArgumentException without retrying.
        throw new IllegalArgumentException("ID000385 Dual write of entity type '" + entityType + "' is not supported yet.");
    }

    public void setProcessingMode(EntityType entityType, JournalProcessingMode processingMode) {
        // With the default constructor the change applies to every instance. It affects only
        // journals added afterwards, since the mode is read in addJournal.
        processingModeByEntityType.put(entityType, processingMode);
    }

    public JournalProcessingMode getProcessingMode(EntityType entityType) {
        JournalProcessingMode mode = processingModeByEntityType.get(entityType);
        // Types with no entry are SYNC, so only types set to ASYNC by init or setProcessingMode
        // take the async path by mode.
        return mode == null ? JournalProcessingMode.SYNC : mode;
    }

    private boolean doSyncProcessing(MdsDualWriteJournal journal) {
        return JournalProcessingMode.SYNC == getProcessingMode(journal.getEntityType());
    }


    /**
     * Executor task for one async journal. It holds the bean itself, so it calls the same
     * processJournalWithRetry as the sync path, and that call's finally block submits the entity's
     * next held journal.
     */
    private static class MdsDualWriteJournalProcessingTask implements Runnable {
        MdsDualWriteJournalManagerBean mdsDualWriteQueueManager;
        MdsDualWriteJournal journal;

        /**
         * Set in the constructor, which runs just before submit, so it marks when the task entered
         * the executor queue.
         */
        long persistedToQueueTime;

        MdsDualWriteJournalProcessingTask(MdsDualWriteJournalManagerBean mdsDualWriteQueueManager, MdsDualWriteJournal journal) {
            this.mdsDualWriteQueueManager = mdsDualWriteQueueManager;
            this.journal = journal;
            this.persistedToQueueTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            // Example: a task created at 1000 ms, started at 1250 and done at 1400 reports 250 ms
            // in queue and 150 ms processing.
            long timeInQueue = timeInQueueMillis(persistedToQueueTime);
            long taskStartTime = System.currentTimeMillis();
            // If this throws, as with an unsupported entity type, no metrics are reported. Because
            // the task was passed to submit, the exception is held in the returned Future, which
            // scheduleAsyncJournal does not keep.
            mdsDualWriteQueueManager.processJournalWithRetry(journal);
            long processTime = processTimeMillis(taskStartTime);
            reportMetrics(timeInQueue, processTime);
        }

        private long timeInQueueMillis(long persistedToQueueTime) {
            return System.currentTimeMillis() - persistedToQueueTime;
        }

        private long processTimeMillis(long taskStartTime) {
            return System.currentTimeMillis() - taskStartTime;
        }

        private void reportMetrics(long timeInQueue, long processTime) {
            // Both values are averages; time in queue excludes processing, and processing time
            // includes the pauses between retries.
            AgentReportingHelper.reportAverageMetric(MDS_DUAL_WRITE_ASYNC_TIME_IN_QUEUE_METRIC_PATH, timeInQueue);
            AgentReportingHelper.reportAverageMetric(MDS_DUAL_WRITE_ASYNC_ART_METRIC_PATH, processTime);
        }
    }

}
