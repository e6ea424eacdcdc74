/*
 * Manages ADD records for applications: registering them from agents, looking them up, renaming,
 * excluding and unexcluding, deleting and purging stale ones, and building error and page
 * performance summaries from metric queries. Registration finds the owning application from the
 * parent entity of the ADD type. It persists under a per-application-and-key lock after a second
 * metadata-cache check, and raises metering counts that a transaction listener lowers again on
 * rollback. Deletion and exclusion end in invokeDeleteListeners, which deletes metrics, queues
 * metric-tree events per bucket, removes or re-caches entities and lowers metering counts per
 * account and type. Bulk registration calls back through the container proxy `myself`, so each ADD
 * is created in its own transaction.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.db.JPADao;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.eum.dis.core.add.EUMCloudManagerADDHelper;
import com.appdynamics.eum.dis.core.metadata.convert.ADDConvertHelper;
import com.appdynamics.eumcloud.util.EUMCloudMetricNames;
import com.appdynamics.limits.EntityLifecycleImpl;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.AddProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metering.ControllerMeteringClient;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricDataConversionUtil;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricQueryManagerTestBean;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.metricbrowser.api.MobileApplicationPathBuilder;
import com.appdynamics.metricbrowser.event.ADDMetricTreeEvent;
import com.appdynamics.metricbrowser.event.MetricTreeEvent;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.ITransactionListener;
import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.IApplicationDiagnosticDataService;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.ApplicationComponentDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.IApplicationDiagnosticDataDao;
import com.appdynamics.platform.apm.db.IMetricConfigMapDao;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.appdynamics.platform.services.metering.model.id.MeterType;
import com.appdynamics.util.EntityLockDetails;
import com.appdynamics.util.EntityLockHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.google.common.primitives.Longs;
import com.google.inject.Inject;
import com.google.protobuf.ByteString;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataTypeHelper;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EntityTypeHelper;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.AppAgentOperationFilter;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.ErrorPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.eumcloud.PagePerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ADThrowable;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ErrorADDPerfData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.dto.ui.PagePerformanceSummaryAndPercentileInfo;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;
import com.fenvetra.ee.controller.beans.EntityRegistrationCount;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.eumcloud.UserFriendlyServerException;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.IEvent;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.manage.add.EntityToADDCachePaginated;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.AConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BTMetricType;
import com.fenvetra.ee.controller.entity.ComponentTypeEntity;
import com.fenvetra.ee.controller.entity.FileEntity;
import com.fenvetra.ee.controller.entity.MetricConfigMapEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.controller.entity.MobileApplicationEntity;
import com.fenvetra.ee.rest.controller.request.ApplicationDiagnosticDataInfo;
import com.fenvetra.ee.snapshot.ProtobufADThrowablesConverter;
import com.fenvetra.ee.util.StackTraceHelperShared;
import com.fenvetra.ee.util.serialize.ObjectSerializerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.naming.CannotProceedException;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

import org.apache.commons.lang.ArrayUtils;
import org.hibernate.exception.ConstraintViolationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({ IApplicationDiagnosticDataManager.class, IApplicationDiagnosticDataManagerInternal.class })
@Interceptors(GuiceInterceptor.class)
public class ApplicationDiagnosticDataManagerBean extends AConfigObjectPersistorBean<ApplicationDiagnosticData, ApplicationDiagnosticDataEntity>
        implements IApplicationDiagnosticDataManagerInternal {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationDiagnosticDataManagerBean.class.getName());
    // Throttled logger used for registration failures, application lookups that miss the cache and
    // purge errors, so repeated identical messages go through its throttling methods instead of
    // the plain logger.
    private static final RepetitiveMessageLogger repetitiveMessageLogger = new RepetitiveMessageLogger(ServiceMarker.CONTROLLER_BEANS,
            ModuleMarker.CONTROLLER, logger, 1, 60, 1000);
    // Upper bound handed to the DAO in deleteStaleApplicationDiagnosticDataCollections, so one
    // purge run removes at most 10 collection ADDs.
    private static final int MAX_STALE_ADDS_TO_DELETE = 10;
    // Message given to IllegalObjectStateException when a flush hits a database constraint.
    // registerDiagnosticDataDupsOkInternal compares exception messages with this same constant to
    // decide whether to reuse the existing row, so both uses must stay identical.
    private static final String CONSTRAINT_VIOLATION_MESSAGE = "Constraint Violation";
    // Shared zero-length result returned by the delete and lookup methods when there is nothing to
    // return; being empty it can be reused across calls.
    private static final ApplicationDiagnosticData[] EMPTY_ADD = new ApplicationDiagnosticData[0];
    private static final String CANNOT_CHANGE_THE_DISPLAY_NAME_OF_EXCLUDED_ADD = "Cannot change the display name of excluded ApplicationDiagnosticdata";
    private static final String IS_NOT_SUPPORTED = " is not supported";
    // Metric short names requested for each web page, iframe, virtual page or AJAX ADD when the
    // caller gives no explicit metric set. Every name here also has a case in setPerformanceValue,
    // which throws for names it does not know.
    private static final HashSet<String> PAGE_SUMMARY_METRIC_NAMES;
    // Smaller default metric set used for MOBILE_REQUEST ADDs when no explicit set is given.
    private static final HashSet<String> MOBILE_NETWORK_REQUEST_SUMMARY_METRIC_NAMES;
    // Synthetic counterparts of the page names, filled in the static block. setPerformanceValue
    // maps each one back to its plain name before matching.
    private static final HashSet<String> PAGE_SUMMARY_METRIC_NAMES_SYNTHETIC;

    // Per-type map whose key set, filled in the static block with seven types, is what
    // initializedMapOfADDCount copies. Only these seven types are tallied per account when
    // unexclusion or deletion adjusts metering counts.
    private static final EnumMap<ApplicationDiagnosticDataType, ConcurrentHashMap<Long, EntityRegistrationCount>> ADD_TYPE_VS_MAP_OF_REGISTERED_ADDS = new EnumMap<ApplicationDiagnosticDataType, ConcurrentHashMap<Long, EntityRegistrationCount>>(
            ApplicationDiagnosticDataType.class);

    private static final String PERMISSION_NOT_AVAILABLE_TO_GET_APPLICATION = "Permission not available to get application";

    // Thrown when the application named in a filter belongs to an account other than the current
    // one.
    private static final String ILLEGAL_ACCESS_MESSAGE = "Application diagnostic data requested for application from different account.";
    // Container proxy to this same bean. Calling registerDiagnosticDataDupsNotOk through it
    // applies that method's REQUIRED attribute. Because the bulk caller runs NOT_SUPPORTED, a new
    // transaction starts for each ADD, so one failure does not roll back the others. A plain
    // this-call would bypass the container and run without a transaction.
    @EJB
    private IApplicationDiagnosticDataManagerInternal myself;
    @EJB
    private IApplicationManagerInternal applicationMgr;
    @EJB
    private IMetricQueryManagerInternal metricMgr;
    @EJB
    private IConfigurationManagerInternal configMgr;
    @EJB
    private IEventManagerInternal eventMgr;
    @EJB
    private IMobileApplicationManagerInternal mobileApplicationMgr;
    @EJB
    private IEUMManager eumManager;

    @Inject
    private IApplicationDiagnosticDataService applicationDiagnosticDataService;

    @Inject
    private IApplicationDiagnosticDataDao applicationDiagnosticDataDao;

    @Inject
    private IMetricConfigMapDao metricConfigMapDao;

    @Inject
    private ApplicationComponentDao applicationComponentDao;

    @Inject
    private ApplicationDao applicationDao;

    @Inject
    private EntityToADDCachePaginated paginatedAddsForEntities;

    @Inject
    private StaleEntityHelper staleEntityHelper;

    @Inject
    private MdsMappingRowManager mdsMappingRowManager;

    @Inject
    private ControllerMeteringClient controllerMeteringClient;

    @Inject
    private AccountDao accountDao;

    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    @Inject
    private MetricQueryServiceAdapter metricQueryServiceAdapter;

    // Lock on "applicationId|key" strings that serialises concurrent creation of the same ADD key
    // within one application. It is taken in getLock and released in the finally block of
    // registerDiagnosticDataDupsNotOk.
    @Inject
    @ApplicationDiagnosticDataCreateEntityLockHelper
    private EntityLockHelper<String> entityLockHelper;

    @Inject
    private MetricQueryService metricQueryService;

    @Inject
    private AgentOperationService agentOperationService;

    //only used for testing
    @VisibleForTesting
    ApplicationDiagnosticDataManagerBean(ApplicationDao applicationDao, IMetadataCache metadataCache,
            IPermissionsManagerInternal permissionsManager, IConfigurationManagerInternal configMgr,
            IApplicationDiagnosticDataManagerInternal myself, IApplicationDiagnosticDataDao applicationDiagnosticDataDao,
            IEventManagerInternal eventMgr, IEventProcessorBus eventProcessor, EntityLockHelper<String> entityLockHelper,
            DeleteEntitiesHelper deleteEntitiesHelper, ControllerMeteringClient controllerMeteringClient,
            MetricQueryServiceAdapter metricQueryServiceAdapter, IMetricQueryManagerInternal metricMgr, MetricQueryService metricQueryService,
            IApplicationDiagnosticDataService applicationDiagnosticDataService, IEUMManager eumManager) {
        // Test-only wiring. Collaborators not passed here stay null, for example applicationMgr,
        // mdsMappingRowManager, accountDao, staleEntityHelper, applicationComponentDao and
        // agentOperationService. A test that reaches those paths must set them some other way.
        this.applicationDao = applicationDao;
        this.metadataCache = metadataCache;
        this.permissionManager = permissionsManager;
        this.configMgr = configMgr;
        this.eventMgr = eventMgr;
        this.eventProcessor = eventProcessor;
        this.myself = myself;
        this.applicationDiagnosticDataDao = applicationDiagnosticDataDao;
        this.entityLockHelper = entityLockHelper;
        this.deleteEntitiesHelper = deleteEntitiesHelper;
        this.controllerMeteringClient = controllerMeteringClient;
        this.metricQueryServiceAdapter = metricQueryServiceAdapter;
        this.metricMgr = metricMgr;
        this.metricQueryService = metricQueryService;
        this.applicationDiagnosticDataService = applicationDiagnosticDataService;
        this.eumManager = eumManager;
    }

    // Constructor used by the container; fields are then filled by @EJB injection and by the Guice
    // interceptor.
    public ApplicationDiagnosticDataManagerBean() {
    }

    static {
        // The static sets and map are built once per class load and afterwards only read, without
        // synchronisation, so nothing may add to them after this block.
        PAGE_SUMMARY_METRIC_NAMES = new HashSet<String>();
        PAGE_SUMMARY_METRIC_NAMES.add("Requests per Minute");
        PAGE_SUMMARY_METRIC_NAMES.add("Page Requests per Minute");
        PAGE_SUMMARY_METRIC_NAMES.add("AJAX Requests per Minute");
        PAGE_SUMMARY_METRIC_NAMES.add("IFrame Requests per Minute");
        PAGE_SUMMARY_METRIC_NAMES.add("End User Response Time (ms)");
        PAGE_SUMMARY_METRIC_NAMES.add("Front End Time (ms)");
        PAGE_SUMMARY_METRIC_NAMES.add("First Byte Time (ms)");
        PAGE_SUMMARY_METRIC_NAMES.add("HTML Download and DOM Building Time (ms)");
        PAGE_SUMMARY_METRIC_NAMES.add("Resource Fetch Time (ms)");
        PAGE_SUMMARY_METRIC_NAMES.add("Server Connection Time (ms)");
        PAGE_SUMMARY_METRIC_NAMES.add("Redirect Time");
        PAGE_SUMMARY_METRIC_NAMES.add("Domain Lookup Time (ms)");
        PAGE_SUMMARY_METRIC_NAMES.add("SSL Handshake Time (ms)");
        PAGE_SUMMARY_METRIC_NAMES.add("Response Available Time (ms)");
        PAGE_SUMMARY_METRIC_NAMES.add("HTML Download Time (ms)");
        PAGE_SUMMARY_METRIC_NAMES.add("AJAX Response Download Time (ms)");
        PAGE_SUMMARY_METRIC_NAMES.add("DOM Building Time (ms)");
        PAGE_SUMMARY_METRIC_NAMES.add("AJAX Callback Execution Time (ms)");
        PAGE_SUMMARY_METRIC_NAMES.add("Page views with JavaScript Errors per Minute");
        PAGE_SUMMARY_METRIC_NAMES.add("AJAX Request Errors per Minute");
        PAGE_SUMMARY_METRIC_NAMES.add("HTTP Errors per Minute");
        PAGE_SUMMARY_METRIC_NAMES.add("DOM Ready Time (ms)");
        PAGE_SUMMARY_METRIC_NAMES.add("Start Render Time (ms)");
        PAGE_SUMMARY_METRIC_NAMES.add("DOM Elements per Pageview");
        PAGE_SUMMARY_METRIC_NAMES.add("Number of Resources Before Onload");
        PAGE_SUMMARY_METRIC_NAMES.add("Number of Resources Before Fully Loaded");
        PAGE_SUMMARY_METRIC_NAMES.add("Data Downloaded Before Onload (bytes)");
        PAGE_SUMMARY_METRIC_NAMES.add("Data Downloaded Before Fully Loaded (bytes)");
        PAGE_SUMMARY_METRIC_NAMES.add("5xx - Server Error");
        PAGE_SUMMARY_METRIC_NAMES.add("4xx - Client Error");
        PAGE_SUMMARY_METRIC_NAMES.add("Outlier Requests");

        MOBILE_NETWORK_REQUEST_SUMMARY_METRIC_NAMES = new HashSet<String>();
        MOBILE_NETWORK_REQUEST_SUMMARY_METRIC_NAMES.add("Network Request Time (ms)");
        MOBILE_NETWORK_REQUEST_SUMMARY_METRIC_NAMES.add("Network Errors per Minute");
        MOBILE_NETWORK_REQUEST_SUMMARY_METRIC_NAMES.add("HTTP Errors per Minute");
        MOBILE_NETWORK_REQUEST_SUMMARY_METRIC_NAMES.add("Requests per Minute");
        MOBILE_NETWORK_REQUEST_SUMMARY_METRIC_NAMES.add("Server Connection Time (ms)");

        // Derived set: each page name goes through
        // EUMCloudMetricNames.mapToSyntheticLongMetricName, so the synthetic set mirrors the page
        // set name by name.
        PAGE_SUMMARY_METRIC_NAMES_SYNTHETIC = new HashSet<String>();
        for (String s : PAGE_SUMMARY_METRIC_NAMES) {
            PAGE_SUMMARY_METRIC_NAMES_SYNTHETIC.add(EUMCloudMetricNames.mapToSyntheticLongMetricName(s));
        }

        //populate keys for the registered ADD counts
        ADD_TYPE_VS_MAP_OF_REGISTERED_ADDS.put(ApplicationDiagnosticDataType.ERROR, new ConcurrentHashMap<Long, EntityRegistrationCount>());
        ADD_TYPE_VS_MAP_OF_REGISTERED_ADDS.put(ApplicationDiagnosticDataType.MEMORY, new ConcurrentHashMap<Long, EntityRegistrationCount>());
        ADD_TYPE_VS_MAP_OF_REGISTERED_ADDS.put(ApplicationDiagnosticDataType.TRACKED_OBJECT, new ConcurrentHashMap<Long, EntityRegistrationCount>());
        ADD_TYPE_VS_MAP_OF_REGISTERED_ADDS.put(ApplicationDiagnosticDataType.COLLECTIONS, new ConcurrentHashMap<Long, EntityRegistrationCount>());
        ADD_TYPE_VS_MAP_OF_REGISTERED_ADDS.put(ApplicationDiagnosticDataType.STACK_TRACE, new ConcurrentHashMap<Long, EntityRegistrationCount>());
        ADD_TYPE_VS_MAP_OF_REGISTERED_ADDS.put(ApplicationDiagnosticDataType.THREAD_TASK, new ConcurrentHashMap<Long, EntityRegistrationCount>());
        ADD_TYPE_VS_MAP_OF_REGISTERED_ADDS.put(ApplicationDiagnosticDataType.SERVICE_ENDPOINT, new ConcurrentHashMap<Long, EntityRegistrationCount>());
    }

    // Pairs each error ADD id under the error metric node with the id of its errors-per-minute
    // metric. The two arrays share indexes, and a 0 in metricIds means no such metric was found
    // for that error.
    private static final class ErrorMetrics {
        private final long[] metricIds;
        private final long[] errorIds;

        ErrorMetrics(long[] errorIds, long[] metricIds) {
            this.errorIds = errorIds;
            this.metricIds = metricIds;
        }
    }

    // Creates one ADD in a REQUIRED transaction and returns its id. The owning application depends
    // on the parent entity of the ADD type: a node or tier is read from the metadata cache, an
    // application id comes from the entity definition, and a mobile application is loaded to reach
    // its application. If the cache already knows entity type, entity id, type and key, nothing is
    // persisted. Otherwise the per-key lock is taken, the cache checked again, and the entity
    // persisted, metered and flushed. Details upload, metric-tree events, EUM notification and the
    // create event follow.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long registerDiagnosticDataDupsNotOk(ApplicationDiagnosticData data) throws ServerException {
        // The same entity manager is used for lookup, persist, flush and the details merge, so all
        // of them share this transaction's persistence context.
        EntityManager entityManager = getEntityManager();

        ApplicationEntity applicationEntity = null;
        final ApplicationDiagnosticDataType addType = data.getDiagnosticType();
        final long applicationId;
        // Example: a node-scoped type with applicationComponentNodeId 7 reads node 7 from the
        // cache and uses its application field. A tier-scoped type uses the tier's appId. Any
        // other parent type is rejected with IllegalArgumentException before anything is written.
        switch (ApplicationDiagnosticDataTypeHelper.getParentEntityType(addType)) {
        case APPLICATION_COMPONENT_NODE:
            NodeProto.Node node = metadataCache.getNodeById(data.getApplicationComponentNodeId());
            applicationId = node.getApplication();
            break;
        case APPLICATION_COMPONENT:
            TierProto.Tier tier = metadataCache.getTierById(data.getApplicationComponentId());
            applicationId = tier.getAppId();
            break;
        case APPLICATION:
            applicationId = data.getEntityDefinition().getEntityId();
            break;
        case MOBILE_APPLICATION:
            //we will already need to look this up, so ensure it happens here in one place
            applicationEntity = entityManager.find(MobileApplicationEntity.class, data.getEntityDefinition().getEntityId()).getApplication();
            applicationId = applicationEntity.getId().longValue();
            break;

        default:
            throw new IllegalArgumentException("Can't handle ADD with a type of " + addType + ".");
        }
        // For node, tier and application parents the application entity is loaded here; the mobile
        // case has already set it.
        if (applicationEntity == null) {
            applicationEntity = applicationDao.findById(applicationId);
        }

        // The entity is built from the DTO before the duplicate check and is persisted only if
        // that check finds no id. Its account is the application's account, not the caller's.
        ApplicationDiagnosticDataEntity entity = createApplicationDiagnosticDataEntity(applicationEntity, data, entityManager);

        EntityDefinition entityDefinition = ApplicationDiagnosticDataEntity.getEntityDefinitionOfADD(data);
        ApplicationDiagnosticDataType diagnosticType = data.getDiagnosticType();

        // First check against the metadata cache, made without the lock.
        Long addId = metadataCache.getAddIdByKey(entityDefinition.getEntityType(), entityDefinition.getEntityId(), diagnosticType, data.getKey());
        // The lock key joins application id and ADD key. Application 42 with key "OrderException"
        // locks "42|OrderException", so equal keys in different applications do not block each
        // other.
        String key = applicationId + "|" + data.getKey();
        if (addId == null) {
            // getLock turns lock failures and interrupts into InternalServerException. The finally
            // below releases the lock whatever happens inside.
            EntityLockDetails<String> lockDetails = getLock(key);
            try {
                //check if the ADD has not been created in between by some other thread
                addId = metadataCache.getAddIdByKey(entityDefinition.getEntityType(), entityDefinition.getEntityId(), diagnosticType, data.getKey());
                if (addId == null) {
                    // The lock is released when this method returns, before the container commits,
                    // and the cache is filled only after commit. A thread waiting on the same key
                    // can therefore still miss the id, and then meet a constraint violation at its
                    // own flush. The dups-ok caller handles that case by reusing the existing row.
                    entityManager.persist(entity);
                    // Metering is raised by one before commit, for every reference
                    // getMeterReferences returns for this type and account. The listener below
                    // subtracts it again if the transaction fails.
                    final Set<MeterReference> meterReferences = getMeterReferences(addType, applicationEntity.getAccount().getId());
                    controllerMeteringClient.addCounts(meterReferences, 1);

                    EntityLifecycleImpl.reportChurnMetric(EntityType.APPLICATION_DIAGNOSTIC_DATA);
                    // The listener delays the cache insert until the transaction succeeds, so no
                    // reader sees an id that may still be rolled back. On failure it reverses the
                    // metering increment made just above.
                    registerTransactionListener(new ITransactionListener() {
                        @Override
                        public void beforeCompletion() {
                        }

                        @Override
                        public void afterCompletion(boolean succeeded) {
                            if (succeeded) {
                                metadataCache.addApplicationDiagnosticData(entity);
                            } else {
                                controllerMeteringClient.addCounts(meterReferences, -1);
                            }
                        }
                    });
                    // Flushing inside the lock makes a constraint violation appear here rather
                    // than at commit. Such violations become IllegalObjectStateException with
                    // CONSTRAINT_VIOLATION_MESSAGE, which the bulk caller treats as "row already
                    // exists". Other persistence errors are rethrown unchanged.
                    try {
                        entityManager.flush();
                    } catch (PersistenceException persistenceException) {
                        if (persistenceException.getCause() instanceof ConstraintViolationException) {
                            throw new IllegalObjectStateException(CONSTRAINT_VIOLATION_MESSAGE, persistenceException);
                        } else {
                            throw persistenceException;
                        }
                    }
                }
            } finally {
                entityLockHelper.unlock(lockDetails);
            }
        }

        // The details file is written after the insert is flushed. It is marked as no longer
        // pending, filled with the DTO's details and merged. Any failure is reported as
        // InternalServerException.
        FileEntity details = entity.getDetails();
        if (details != null) {
            try {
                details.setUploadPending(false);
                details.setContent(data.getDetails());
                entityManager.merge(details);
                entityManager.flush();
            } catch (Exception e) {
                throw new InternalServerException("Failed to created ADD, upload of details failed.", e);
            }
        }
        // The metric-tree event, EUM config invalidation and create event come after persistence
        // and details, so they can use the generated id.
        sendADDMetricTreeEvent(entity, entityManager);
        notifyEumIfConfigStateChanged(applicationEntity.getId(), addType);
        ApplicationDiagnosticData result = entity.toDTO();
        eventMgr.onCreate(result);
        return entity.getId();
    }

    // Builds the entity from the DTO with the account taken from the owning application rather
    // than from the login context; package-visible and annotated for tests.
    @VisibleForTesting
    ApplicationDiagnosticDataEntity createApplicationDiagnosticDataEntity(ApplicationEntity app, ApplicationDiagnosticData data,
            EntityManager entityManager) throws IllegalObjectStateException {
        ApplicationDiagnosticDataEntity entity = new ApplicationDiagnosticDataEntity();
        entity.setAccount(app.getAccount());
        entity.fromDTO(data, entityManager);
        return entity;
    }

    // Entry point for one node's batch. It reads the node's application and tier from the metadata
    // cache and registers under the current account. It runs NOT_SUPPORTED, so each ADD gets its
    // own transaction through `myself`. A null or empty collection returns a new, mutable, empty
    // map without touching the cache.
    @SuppressWarnings("javadoc")
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public Map<ApplicationDiagnosticDataType, Map<String, Long>> registerDiagnosticDataDupsOk(long componentNodeId,
            Collection<ApplicationDiagnosticData> aDDs) throws ServerException {

        if (aDDs == null || aDDs.isEmpty()) {
            return new HashMap<>();
        }
        // Both lookups use the node id; the tier comes from the node record and the application
        // from the cache's node-to-application lookup.
        ApplicationProto.Application app = metadataCache.getApplicationForNode(componentNodeId);
        NodeProto.Node node = metadataCache.getNodeById(componentNodeId);
        return registerDiagnosticDataDupsOkInternal(componentNodeId, node.getTier(), app.getId(), _getCurrentAccountId(), aDDs);
    }

    // Same as the five-argument form, with the account id of the current login context.
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public Map<ApplicationDiagnosticDataType, Map<String, Long>> registerDiagnosticDataDupsOkInternal(long componentNodeId, long componentId,
            long applicationId, Collection<ApplicationDiagnosticData> aDDs) throws ServerException {
        return registerDiagnosticDataDupsOkInternal(componentNodeId, componentId, applicationId, _getCurrentAccountId(), aDDs);
    }

    // Registers a batch of ADDs for one node and returns, per type, a map from key to id. Keys
    // already in the metadata cache keep their cached ids and are not registered again. Each new
    // key is checked against the metering limit and then created in its own transaction. A
    // constraint violation or EJBException means another writer may have created it first, so the
    // existing row is looked up and its id reused. Keys that fail for other reasons are left out
    // of the result.
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public Map<ApplicationDiagnosticDataType, Map<String, Long>> registerDiagnosticDataDupsOkInternal(long componentNodeId, long componentId,
            long applicationId, long accountId, Collection<ApplicationDiagnosticData> aDDs) throws ServerException {
        // This changes the caller's DTOs: every ADD gets the tier id, and node-scoped types also
        // get the node id, before the cache lookup below reads them.
        setNodeIdsIfNecessary(aDDs, componentId, componentNodeId);
        // Pre-existing ids per type. Those maps compare keys without regard to case, while maps
        // created later in this loop for types not seen in the cache use exact matching.
        EnumMap<ApplicationDiagnosticDataType, Map<String, Long>> registeredADDs = getAlreadyRegisteredApplicationDiagnosticDataMap(aDDs);
        for (ApplicationDiagnosticData aDD : aDDs) {
            aDD.setApplicationComponentId(componentId);
            // The mobile application id is needed only for the fallback lookup after a failed
            // create; it stays 0 for ADDs not scoped to a mobile application.
            long mobileApplicationId = 0;
            if (aDD.getEntityDefinition() != null && aDD.getEntityDefinition().getEntityType() == EntityType.MOBILE_APPLICATION) {
                mobileApplicationId = aDD.getEntityDefinition().getEntityId();
            }
            String key = aDD.getKey();
            ApplicationDiagnosticDataType type = aDD.getDiagnosticType();
            Map<String, Long> map = registeredADDs.get(type);
            if (map == null || !map.containsKey(key)) { // if key already exists this is probably a second registration due to upgrade
                // When the metering limit for this type is reached, no row is created and -3 is
                // stored as the id for the key, so the caller receives that value instead of a
                // real id.
                Set<MeterReference> meterReferences = getMeterReferences(type, accountId);
                boolean limitExceeded = controllerMeteringClient.isLimitReached(meterReferences);
                Long id = null;
                try {
                    if (limitExceeded) {
                        id = -3l;
                    } else {
                        // Goes through the container proxy, so registerDiagnosticDataDupsNotOk
                        // runs in a new transaction of its own.
                        id = myself.registerDiagnosticDataDupsNotOk(aDD);
                    }
                } catch (IllegalObjectStateException | EJBException e) {
                    if ((!CONSTRAINT_VIOLATION_MESSAGE.equals(e.getMessage())) && !(e instanceof EJBException)) { // non constraint related error in db
                        repetitiveMessageLogger.throttleWithoutArgumentLogWarn("ID000457", "Failed registering {}, componentNodeId: {}, componentId: {} {}", aDD,
                                componentNodeId, componentId, e);
                    } else {
                        // The lookup matches on application, mobile application, tier, node, key
                        // and type, and yields a row only when exactly one matches.
                        ApplicationDiagnosticDataEntity data = getExistingDataEntityByKeyAndType(componentNodeId, componentId, applicationId,
                                mobileApplicationId, key, type);
                        if (data == null) { // constraint error but entry does not exist, i.e. was deleted since failure
                            repetitiveMessageLogger.throttleWithoutArgumentLogWarn("ID000457", "Failed registering {}, componentNodeId: {}, componentId: {}",
                                    key, componentNodeId, componentId);
                        } else { // use the existing config
                            id = data.getId();
                            metadataCache.addApplicationDiagnosticData(data);
                        }
                    }
                }
                // A null id, left by a failed registration with no existing row, is not recorded.
                // A type's map is created the first time one of its keys succeeds.
                if (id != null) {
                    if (map == null) {
                        map = new HashMap<String, Long>();
                        registeredADDs.put(type, map);
                    }
                    map.put(key, id);
                }
            }
        }

        return registeredADDs;
    }

    // Returns the DTO only when exactly one row matches; zero matches and several matches both
    // give null.
    @Override
    public ApplicationDiagnosticData getExistingDataByKeyAndType(long nodeId, long componentId, long applicationId, long mobileApplicationId, String key,
            ApplicationDiagnosticDataType type) {
        List<ApplicationDiagnosticDataEntity> resultList = applicationDiagnosticDataDao.getByKeysAndTypes(applicationId, mobileApplicationId, componentId,
                nodeId, Sets.newHashSet(key), Sets.newHashSet(type));
        if (resultList.size() == 1) {
            return resultList.get(0).toDTO();
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationDiagnosticData[] getApplicationDiagnosticDatas(ApplicationDiagnosticDataFilter filter) throws ServerException {
        // Loads the filter's application through applicationMgr and rejects it if its account is
        // not the current one. It then returns summary DTOs of the ADDs the filter matches.
        ApplicationEntity application = applicationMgr.getApplicationEntity(filter.getApplicationId(), true);
        if (!application.getAccount().matches(_getCurrentAccountProto())) {
            throw new IllegalOperationException(ILLEGAL_ACCESS_MESSAGE);
        }

        List<ApplicationDiagnosticDataEntity> result = getApplicationDiagnosticDataEntitiesInternal(filter, application.getId());
        return AEntity.toSummaryDTOs(result, ApplicationDiagnosticData.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationDiagnosticData[] getApplicationDiagnosticData(String name) {
        // Lookup by name straight from the DAO, converted to summary DTOs.
        List<ApplicationDiagnosticDataEntity> result = applicationDiagnosticDataDao.getByName(name);
        return AEntity.toSummaryDTOs(result, ApplicationDiagnosticData.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationDiagnosticData[] getApplicationDiagnosticDatasDetails(ApplicationDiagnosticDataFilter filter) throws ServerException {
        // Same account check and filter as getApplicationDiagnosticDatas, but returns full DTOs
        // instead of summaries.
        ApplicationEntity application = applicationMgr.getApplicationEntity(filter.getApplicationId(), true);
        if (!application.getAccount().matches(_getCurrentAccountProto())) {
            throw new IllegalOperationException(ILLEGAL_ACCESS_MESSAGE);
        }
        List<ApplicationDiagnosticDataEntity> result = getApplicationDiagnosticDataEntitiesInternal(filter, application.getId());
        return AEntity.toDTOs(result, ApplicationDiagnosticData.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationDiagnosticData getApplicationDiagnosticDataById(long id) throws ServerException {
        // Null is returned both when the id does not exist and when the ADD belongs to another
        // account, unless the current account is the system account. Callers cannot tell the two
        // cases apart.
        ApplicationDiagnosticDataEntity aDD = getConfigEntity(id, null);
        if (aDD != null && accessToADDAllowed(aDD)) {
            return aDD.toDTO();
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationDiagnosticData getApplicationDiagnosticDataSummaryInternal(long id) {
        // Reads only the metadata cache. An ADD that is not cached yet, for example one whose
        // creating transaction has not committed, gives null.
        AddProto.Add aDD = metadataCache.getAddById(id);
        if (aDD == null) {
            return null;
        }
        return ApplicationDiagnosticDataEntity.doToSummaryDTO(aDD);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationDiagnosticDataEntity> getApplicationDiagnosticDataEntitiesInternal(ApplicationDiagnosticDataFilter filter, long appId) {
        return applicationDiagnosticDataService.getApplicationDiagnosticDataEntitiesInternal(filter, appId, -1);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationDiagnosticData> getApplicationDiagnosticDataDtosInternal(ApplicationDiagnosticDataFilter filter, long appId) {
        // Same query as getApplicationDiagnosticDataEntitiesInternal, converted to full DTOs one
        // by one in query order.
        List<ApplicationDiagnosticDataEntity> addEntities = applicationDiagnosticDataService.getApplicationDiagnosticDataEntitiesInternal(filter, appId,
                -1);
        List<ApplicationDiagnosticData> adds = new ArrayList<ApplicationDiagnosticData>(addEntities.size());
        for (ApplicationDiagnosticDataEntity addEntity : addEntities) {
            adds.add(addEntity.toDTO());
        }
        return adds;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationDiagnosticDataEntity> getApplicationDiagnosticDataEntitiesByIdsInternal(long... ids) throws ServerException {
        // getADDEntity throws for a missing id or one from another account, so the list matches
        // ids position by position or the call fails.
        List<ApplicationDiagnosticDataEntity> entities = new ArrayList<ApplicationDiagnosticDataEntity>();
        for (long id : ids) {
            ApplicationDiagnosticDataEntity entity = getADDEntity(id);
            entities.add(entity);
        }
        return entities;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void setApplicationDiagnosticDataNameNoAuth(long id, String displayName) throws ServerException {
        // No permission or account check here. The entity is fetched directly and renamed through
        // the shared rename logic, which still rejects excluded ADDs, then put back into the
        // metadata cache.
        ApplicationDiagnosticDataEntity entity = getConfigEntity(id, null);
        setApplicationDiagnosticDataNameInternal(displayName, entity);
        metadataCache.addApplicationDiagnosticData(entity);
    }

    /** {@inheritDoc} */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setApplicationDiagnosticDataName(long id, String displayName) throws ServerException {
        // Requires EDIT permission on the owning application before renaming; getADDEntity has
        // already rejected ids from other accounts.
        EntityManager entityManager = getEntityManager();
        ApplicationDiagnosticDataEntity entity = getADDEntity(id);
        checkPermission(new EntityDefinition(EntityType.APPLICATION, entity.getApplication(entityManager).getId()), PermissionAction.EDIT, true);
        setApplicationDiagnosticDataNameInternal(displayName, entity);
        metadataCache.addApplicationDiagnosticData(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getADDs(EntityType entityType, Set<Long> entityIds, ApplicationDiagnosticDataType diagnosticType, boolean includeExcluded) {
        // includeExcluded chooses between the DAO query returning every matching id and the one
        // that skips excluded ADDs.
        return includeExcluded ? applicationDiagnosticDataDao.getIdsByEntityAndDiagnosticType(entityType, entityIds, diagnosticType)
                : applicationDiagnosticDataDao.getNonExcludeIdsByEntityAndDiagnosticType(entityType, entityIds, diagnosticType);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getADDIdsByName(EntityType entityType, Set<Long> entityIds, ApplicationDiagnosticDataType diagnosticType, String name) {
        return applicationDiagnosticDataDao.getIdsByName(entityType, entityIds, diagnosticType, name);
    }

    /** {@inheritDoc} */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> objectIds) throws ServerException {
        // Cascade hook run before tiers, nodes or mobile applications are deleted; their ADDs are
        // deleted along with their metrics. Tier and node deletions also lower metering counts,
        // while the mobile application case passes false for that flag. Any other class is
        // ignored.
        if (ApplicationComponent.class == objectClass) {
            invokeDeleteListenersOnTiers(objectIds);
        } else if (ApplicationComponentNode.class == objectClass) {
            invokeDeleteListenersOnNodes(objectIds);
        } else if (MobileApplication.class == objectClass) {
            invokeDeleteListeners(getADDs(EntityType.MOBILE_APPLICATION, objectIds), true, false, true);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationDiagnosticData[] getComponentApplicationDiagnosticDataByType(long componentId, ApplicationDiagnosticDataType diagnosticType) {
        // Tier-scoped ADDs of one type, returned as summary DTOs.
        List<ApplicationDiagnosticDataEntity> aDDEntities = applicationDiagnosticDataDao.getByEntityAndDiagnosticType(EntityType.APPLICATION_COMPONENT,
                componentId, diagnosticType);
        return AEntity.toSummaryDTOs(aDDEntities, ApplicationDiagnosticData.class);
    }

    @Override
    public void onCreate(APersistentObject object) throws ServerException {

    }

    /** {@inheritDoc} */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @SuppressWarnings("null")
    public ErrorPerformanceSummary[] getErrorPerformanceSummaries(EntityDefinition scope, TimeRangeSpecifier rangeSpecifier,
            boolean isAppDynamicsExceptionsEnabled) throws ServerException {
        // Builds per-error summaries for a node, tier or application scope. Error ADD ids and
        // their errors-per-minute metric ids come from the error metric node. Metric data is
        // queried, at application scope when the scope is a tier. Each error is then kept only if
        // it belongs to the requested scope. A null scope, null entity type or null range raises
        // IllegalOperationException.
        if (scope != null && scope.getEntityType() != null && rangeSpecifier != null) {
            Object[] array = getErrorMetricNode(scope, isAppDynamicsExceptionsEnabled);
            MetricNode metricNode = (MetricNode) array[0];
            // getErrorMetricNode returns the metric node and the application id in a two-element
            // array, in that order.
            long applicationId = (long) array[1];
            ErrorMetrics errorMetrics = getErrorMetrics(metricNode);
            MetricData[] metricData;
            // In test data mode the metric data comes from MetricQueryManagerTestBean instead of
            // the query service adapter.
            if (MetricQueryManagerTestBean.isTestDataModeEnabled()) {
                metricData = new MetricQueryManagerTestBean().getMetricDataNoPermCheck(errorMetrics.metricIds, scope, rangeSpecifier, true);
            } else {
                EntityDefinition newScope = scope;
                // Tier scope is widened to the owning application for the query; isErrorRelevant
                // later drops errors of other tiers. Node scope is queried as given.
                if (scope.getEntityType() == EntityType.APPLICATION_COMPONENT) {
                    newScope = new EntityDefinition(EntityType.APPLICATION, applicationId);
                }
                // The adapter returns a map keyed by entity id, and only the scope entity's array
                // is taken. Its elements follow the order of errorMetrics.metricIds.
                metricData = metricQueryServiceAdapter.getMetricDataInternalRollup(newScope.getEntityType(), new long[] { newScope.getEntityId() },
                        errorMetrics.metricIds, rangeSpecifier, true).get(newScope.getEntityId());
            }
            List<ErrorPerformanceSummary> summaries = new ArrayList<>(errorMetrics.errorIds.length);
            int i = 0;
            EntityManager entityManager = getEntityManager();
            // metricData[i] belongs to errorIds[i], so i is advanced for every error, skipped ones
            // included, to keep the two aligned.
            for (long errorId : errorMetrics.errorIds) {
                // find returns null for ADDs deleted since the metric node was read, and those are
                // skipped.
                ApplicationDiagnosticDataEntity aDD = entityManager.find(ApplicationDiagnosticDataEntity.class, errorId);
                if (aDD != null && isErrorRelevant(aDD, scope)) {
                    ErrorPerformanceSummary summary = new ErrorPerformanceSummary();
                    summary.setError(aDD.toSummaryDTO());
                    // Errors per minute comes from the first timeslice. The number of errors is
                    // that timeslice's sum, or 0 when there is no value, each wrapped in a
                    // PerformanceValue whose first argument is -1.
                    summary.setErrorsPerMinute(PerformanceValue.getPerformanceValueForFirstTimeslice(metricData[i]));
                    MetricValue value = MetricData.getMetricValueForFirstTimeslice(metricData[i]);
                    if (value == null) {
                        summary.setNumberOfErrors(new PerformanceValue(-1, 0f));
                    } else {
                        summary.setNumberOfErrors(new PerformanceValue(-1, value.getSum()));
                    }
                    summaries.add(summary);
                }
                ++i;
            }
            return summaries.toArray(new ErrorPerformanceSummary[0]);
        } else {
            throw new IllegalOperationException("Invalid Arguments");
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Set<MemoryEfficientEntityDefinition> getADDsAsEntityDefinitionsOfEntityTypeAndDiagnosticType(EntityType entityType, Set<Long> entityIds,
            ApplicationDiagnosticDataType diagnosticType) {
        // An empty id set returns an immutable empty set without a query.
        if (entityIds.isEmpty()) {
            return Collections.emptySet();
        }
        // Excluded ADDs are included here. Each id is paired with the entity type derived from the
        // ADD type, so one call yields entity definitions of a single type.
        Set<Long> aDDIds = getADDs(entityType, entityIds, diagnosticType, true);
        EntityType aDDEntityType = ApplicationDiagnosticDataEntity.getEntityTypeOfADDType(diagnosticType);
        Set<MemoryEfficientEntityDefinition> configMapEntities = new HashSet<>();
        for (Long aDDId : aDDIds) {
            configMapEntities.add(new MemoryEfficientEntityDefinition(aDDEntityType, aDDId));
        }
        return configMapEntities;
    }

    // Refuses removal of a web page while the other variant still has recent data. Removing a
    // synthetic page checks the RUM requests-per-minute metric of that ADD over the last three
    // days. Removing a RUM page checks the synthetic metric instead. Any data found raises
    // UserFriendlyServerException wrapping a CannotProceedException.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void validateSynthAndRUMADDRemoval(long applicationId, long addId, boolean synthetic) throws ServerException {
        // A page cannot be eligible for removal until data hasn't been seen for three days
        if (synthAndRumAddHasDataInLast3Days(applicationId, addId, !synthetic)) {
            throw new UserFriendlyServerException("Page has a " + (synthetic ? "synthetic" : "RUM") + " version", new CannotProceedException());
        }
    }

    // Application-wide form of the check above. It reads the application's overall
    // requests-per-minute metric for the opposite variant.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void validateSynthAndRUMADDRemovals(long applicationId, boolean synthetic) throws ServerException {
        // A page cannot be eligible for removal until data hasn't been seen for three days
        if (synthAndRumAddsHaveDataInLast3Days(applicationId, !synthetic)) {
            throw new UserFriendlyServerException("Pages potentially have " + (synthetic ? "synthetic" : "RUM") + " version", new CannotProceedException());
        }
    }

    // Delete with the account check kept on every id.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationDiagnosticData[] deleteApplicationDiagnosticDataInternal(long... ids) throws ServerException {
        return deleteApplicationDiagnosticDataInternal(false, ids);
    }

    // Every id is checked and turned into a DTO before anything is deleted. One missing id, or one
    // from another account when the check is on, throws ObjectNotFoundException and nothing is
    // removed. Metrics, entities, events and metering counts are then handled by
    // invokeDeleteListeners with every flag set. Null or empty input returns EMPTY_ADD.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    ApplicationDiagnosticData[] deleteApplicationDiagnosticDataInternal(boolean skipMultiTenancyCheck, long... ids) throws ServerException {
        if (ids == null || ids.length == 0) {
            return EMPTY_ADD;
        }

        ApplicationDiagnosticData[] addDTOs = new ApplicationDiagnosticData[ids.length];
        int i = 0;
        for (long aDDId : ids) {
            ApplicationDiagnosticDataEntity addEntity = getADDEntity(aDDId, skipMultiTenancyCheck, true);
            // DTOs are taken before deletion, so the returned array still describes the removed
            // ADDs.
            addDTOs[i] = addEntity.toDTO();
            i++;
        }
        // The id array becomes a set, so a repeated id is deleted once even though it appears
        // twice in the returned array.
        invokeDeleteListeners(new HashSet<Long>(Arrays.asList(ArrayUtils.toObject(ids))), true, true, true);

        return addDTOs;
    }

    @VisibleForTesting
    AddProto.Add getADDByIdFromCache(long id) {
        return metadataCache.getAddById(id);
    }

    // Keeps only the ids the caller may act on with the given action. Cached ADDs are checked at
    // once. Ids missing from the cache are loaded from the database without the account check and
    // without throwing, and skipped if absent. The system role passes every found id. Ids that
    // fail are dropped silently, and the returned HashSet does not keep input order.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    Set<Long> getAddIdsHavingPermission(PermissionAction action, long... ids) throws ServerException {
        Set<Long> addIdsThatHavePassedValidation = new HashSet<>(ids.length);
        Set<Long> addIdNotInCacheSet = new HashSet<>();
        for (long id : ids) {
            final AddProto.Add add = getADDByIdFromCache(id);
            // Ids not in the cache are collected first and loaded from the database in a second
            // pass.
            if (add == null) {
                addIdNotInCacheSet.add(id);
            } else {
                if (UserLoginContext.isSystemRole() || checkPermissionForADD(add, action)) {
                    addIdsThatHavePassedValidation.add(add.getId());
                }
            }
        }
        for (long id : addIdNotInCacheSet) {
            // The account is not checked here; checkPermissionForADD on the owning application
            // decides instead.
            ApplicationDiagnosticDataEntity addEntity = getADDEntity(id, true, false);
            if (addEntity == null) {
                continue;
            }
            AddProto.Add add = addEntity.toProto();
            if (UserLoginContext.isSystemRole() || checkPermissionForADD(add, action)) {
                addIdsThatHavePassedValidation.add(add.getId());
            }
        }
        return addIdsThatHavePassedValidation;
    }

    /** {@inheritDoc} */
    @Override
    public ApplicationDiagnosticData[] deleteApplicationDiagnosticDatas(long... ids) throws ServerException {
        // Public delete with account checks enabled.
        return deleteApplicationDiagnosticDatas(false, ids);
    }

    // Permission filtering runs first, so ids without DELETE_ADDS permission are dropped, not
    // rejected. Only the ids left reach the all-or-nothing delete.
    @VisibleForTesting
    ApplicationDiagnosticData[] deleteApplicationDiagnosticDatas(boolean skipMultiTenancyCheck, long... ids) throws ServerException {
        Set<Long> addIds = getAddIdsHavingPermission(PermissionAction.DELETE_ADDS, ids);
        return deleteApplicationDiagnosticDataInternal(skipMultiTenancyCheck, ArrayUtils.toPrimitive(addIds.toArray(new Long[0])));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Deprecated
    public void deleteMetricsForADDs(Set<Long> ids) {
        // Deletes entities and metrics but leaves metering counts unchanged. A ServerException is
        // logged, not thrown, and an empty set does nothing.
        if (!ids.isEmpty()) {
            try {
                invokeDeleteListeners(ids, true, false, true);
                logger.info("ID000457 Application diagnostic data deleted: {} ", ids);
            } catch (ServerException e) {
                logger.warn("ID000457 Error while deleting stale ADDs", e);
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long[] excludeApplicationDiagnosticDatas(long... ids) throws ServerException {
        // Exclusion with metric deletion, behind the DELETE_ADDS permission filter.
        return excludeApplicationDiagnosticData(true, ids);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long[] excludeApplicationDiagnosticData(boolean deleteMetrics, long... ids) throws ServerException {
        // Ids without DELETE_ADDS permission are dropped. The rest are loaded with getADDEntity,
        // which throws for missing ids, before exclusion.
        Set<Long> addIds = getAddIdsHavingPermission(PermissionAction.DELETE_ADDS, ids);
        return excludeApplicationDiagnosticDataInternal(deleteMetrics,
                getApplicationDiagnosticDataEntitiesByIdsInternal(ArrayUtils.toPrimitive(addIds.toArray(new Long[0]))));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long[] excludeApplicationDiagnosticDatasInternal(long... ids) throws ServerException {
        // No permission filter here; every id is loaded with the account check and excluded with
        // its metrics deleted.
        return excludeApplicationDiagnosticDataInternal(true, getApplicationDiagnosticDataEntitiesByIdsInternal(ids));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long[] excludeApplicationDiagnosticDataInternal(boolean deleteMetrics, List<ApplicationDiagnosticDataEntity> aDDs) throws ServerException {
        // Marks each ADD that is not yet excluded and returns only those ids, in input order
        // thanks to the LinkedHashSet. ADDs already excluded are ignored, and null or empty input
        // returns an empty array.
        if (aDDs == null || aDDs.isEmpty()) {
            return new long[0];
        }
        Set<Long> excludedADDIds = new LinkedHashSet<Long>();
        for (ApplicationDiagnosticDataEntity entity : aDDs) {
            if (!entity.isExcluded()) {
                entity.exclude();
                excludedADDIds.add(entity.getId());
            }
        }
        // deleteEntities is false, so rows stay and are re-cached in their excluded state.
        // Metering counts are lowered, and metrics are deleted only when deleteMetrics is set.
        invokeDeleteListeners(excludedADDIds, false, true, deleteMetrics);
        return ArrayUtils.toPrimitive(excludedADDIds.toArray(new Long[0]));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long[] unExcludeApplicationDiagnosticDatas(long... ids) throws ServerException {
        // Same permission filtering as exclusion. It then loads the entities, throwing on missing
        // ids, and unexcludes them.
        Set<Long> addIds = getAddIdsHavingPermission(PermissionAction.DELETE_ADDS, ids);
        return unExcludeApplicationDiagnosticDatasInternal(
                getApplicationDiagnosticDataEntitiesByIdsInternal(ArrayUtils.toPrimitive(addIds.toArray(new Long[0]))));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long[] unExcludeApplicationDiagnosticDatasInternal(long... ids) throws ServerException {
        // No permission filter; each id is loaded with the account check before unexclusion.
        return unExcludeApplicationDiagnosticDatasInternal(getApplicationDiagnosticDataEntitiesByIdsInternal(ids));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long[] unExcludeApplicationDiagnosticDatasInternal(List<ApplicationDiagnosticDataEntity> aDDs) {
        // Reverse of exclusion: only excluded ADDs change. Each one gets a metric-tree ADD event
        // and an EUM notification, and metering counts per type and account rise after the loop.
        // Cache updates wait for a successful commit. ADDs whose application is not in the cache
        // are still unexcluded, but they are only logged, not counted or notified.
        if (aDDs == null || aDDs.isEmpty()) {
            return new long[0];
        }
        EntityManager entityManager = getEntityManager();
        final List<ApplicationDiagnosticDataEntity> addsToCache = new ArrayList<ApplicationDiagnosticDataEntity>();

        EnumMap<ApplicationDiagnosticDataType, Map<Long, Integer>> addTypeVsAccountNumMap = initializedMapOfADDCount();

        Set<Long> unexcludedADDIds = new LinkedHashSet<Long>();
        for (ApplicationDiagnosticDataEntity entity : aDDs) {
            if (!entity.isExcluded()) {
                continue;
            }
            unexcludedADDIds.add(entity.getId());
            entity.unExclude();
            addsToCache.add(entity);
            sendADDMetricTreeEvent(entity, entityManager);
            //collect the types to notify later
            ApplicationDiagnosticDataType addType = entity.getDiagnosticType();
            ApplicationProto.Application application = metadataCache.getApplicationByEntity(entity.getEntityType(), entity.getEntityId());
            if (application != null) {
                // computeIfPresent ignores types with no pre-created map, so only the seven types
                // seeded in the static block are counted. Example: three ERROR ADDs of account 5
                // plus one BASE_PAGE ADD produce {ERROR: {5: 3}}, and the BASE_PAGE one is not
                // counted.
                addTypeVsAccountNumMap.computeIfPresent(addType, (type, accountNumMap) -> {
                    accountNumMap.compute(application.getAccount(), (account, count) -> count == null ? 1 : count + 1);
                    return accountNumMap;
                });
                notifyEumIfConfigStateChanged(application.getId(), entity.getDiagnosticType());
            } else {
                repetitiveMessageLogger.throttleWithArgumentLogWarn("ID000597", "Application instance not found for ADD with id: {}", entity.getId());
            }
        }
        // The unexcluded entities enter the metadata cache only after a successful commit, so a
        // rollback leaves the cache showing them as excluded.
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                for (ApplicationDiagnosticDataEntity add : addsToCache) {
                    metadataCache.addApplicationDiagnosticData(add);
                }
            }
        });

        // Counts are applied per type and account. In the example above, 3 is added to each meter
        // reference of ERROR for account 5.
        addTypeVsAccountNumMap.forEach((addType, accountCountMap) -> {
            accountCountMap.forEach((accountId, count) -> {
                Set<MeterReference> meterReferences = getMeterReferences(addType, accountId);
                controllerMeteringClient.addCounts(meterReferences, count);
            });
        });

        return ArrayUtils.toPrimitive(unexcludedADDIds.toArray(new Long[0]));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationDiagnosticDataEntity> getEUMCloudADDsInternal(long appId) {
        // The six EUM-related ADD types. No exclude mode is set, so the filter's default applies.
        ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
        filter.setApplicationId(appId);
        filter.setTypes(new String[] { ApplicationDiagnosticDataType.IFRAME.toString(), ApplicationDiagnosticDataType.BASE_PAGE.toString(),
                ApplicationDiagnosticDataType.AJAX_REQUEST.toString(), ApplicationDiagnosticDataType.VIRTUAL_PAGE.toString(),
                ApplicationDiagnosticDataType.SYNTH_JOB_REF.toString(), ApplicationDiagnosticDataType.MOBILE_REQUEST.toString() });

        return getApplicationDiagnosticDataEntitiesInternal(filter, appId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean hasEUMADDs(long appId) {
        return applicationDiagnosticDataService.hasEumADDTypes(appId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<ApplicationDiagnosticDataType, Integer> getCountOfEUMADDsByType(long appId) throws ServerException {
        return applicationDiagnosticDataService.getCountOfEUMADDsByType(appId);
    }

    // Fills the metadata cache with the EUM ADDs of every active application, one filter query per
    // application.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void cacheADDs() {
        for (Long appId : applicationMgr.getAllActiveApplicationIds()) {
            List<ApplicationDiagnosticDataEntity> adds = getEUMCloudADDsInternal(appId);
            for (ApplicationDiagnosticDataEntity aDD : adds) {
                metadataCache.addApplicationDiagnosticData(aDD);
            }
        }
    }

    // Runs in a new transaction, so its outcome does not depend on the caller's. Collection ADDs
    // older than the retention after JVM restart, given in hours, are fetched, at most 10 per run.
    // They are deleted with their metrics and metering updates, with no permission or account
    // check. Returns how many were found; a ServerException is logged and 0 returned.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public int deleteStaleApplicationDiagnosticDataCollections() {
        long jvmRestartRetentionTime = configMgr.getApplicationDiagnosticDataRetentionPeriodAfterJVMRestart();
        logger.info("ID000457 ADD PURGER running with retention period {} hours", jvmRestartRetentionTime);
        try {
            // Hours become milliseconds: a retention of 24 gives 86,400,000 ms.
            List<Long> staleAddIds = applicationDiagnosticDataDao.getCollectionsIdsOlderThanJvmRestart(TimeUnit.HOURS.toMillis(jvmRestartRetentionTime),
                    MAX_STALE_ADDS_TO_DELETE);
            invokeDeleteListeners(new HashSet<Long>(staleAddIds), true, true, true);
            return staleAddIds.size();
        } catch (ServerException se) {
            repetitiveMessageLogger.throttleWithArgumentLogError("ID000595", "Unable to delet stale ADD.Collections", se);
            return 0;
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public int deleteStaleApplicationDiagnosticDataStacktrace() {
        // Stack trace purge runs only when ADD purging is enabled; otherwise it returns 0 without
        // a query.
        if (configMgr.isADDPurgeEnabled()) {
            long stacktraceRetentionTime = configMgr.getStacktraceApplicationDiagnosticDataRetentionPeriod();
            logger.info("ID000457 ADD PURGER (Stacktrace) running with retention period {} days", stacktraceRetentionTime);
            // Retention is in days: 7 days gives 604,800,000 ms. The batch size comes from
            // configuration.
            long retentionTime = TimeUnit.DAYS.toMillis(stacktraceRetentionTime);
            try {
                List<Long> staleAddIds = applicationDiagnosticDataDao.getStacktraceIdsNotArchivedAndOlderThan(retentionTime,
                        configMgr.getMaxStackTraceAddToDelete());
                // The account check is skipped only for timer-originated runs. Other callers keep
                // it, so an id from another account makes the whole batch fail.
                deleteApplicationDiagnosticDataInternal(RequestOrigin.isTimer(), ArrayUtils.toPrimitive(staleAddIds.toArray(new Long[0])));
                return staleAddIds.size();
            } catch (ServerException se) {
                repetitiveMessageLogger.throttleWithArgumentLogError("ID000596", "Unable to delete stale ADD.Stacktrace", se);
                return 0;
            }
        }
        return 0;
    }

    // Purges error ADDs, gated by the same purge flag. Retention is in hours and the batch size
    // comes from configuration. Deletion goes through the permission-filtering delete, where timer
    // requests pass checkPermissionForADD without further checks.
    @Override
    public int purgeErrorApplicationDiagnosticData() {
        if (!configMgr.isADDPurgeEnabled()) {
            logger.info("ID000457 ADD of type Error purging is not enabled.");
            return 0;
        }

        List<Long> purgeableADDIds = applicationDiagnosticDataDao
                .getPurgeableErrorApplicationDiagnosticDataIds(TimeUnit.HOURS.toMillis(configMgr.getErrorADDRetentionPeriod()), //retention time in millis.
                        configMgr.getMaxErrorAddToDelete()); //max number of error Adds to delete

        // Pre-sized to the number of candidate ids and replaced by the delete result on success.
        ApplicationDiagnosticData[] addDtos = new ApplicationDiagnosticData[purgeableADDIds.size()];
        try {
            addDtos = deleteApplicationDiagnosticDatas(RequestOrigin.isTimer(), Longs.toArray(purgeableADDIds));
        } catch (ServerException se) {
            logger.error("ID000457 Error while purging Error ADDs", se);
        }
        return addDtos.length;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshCaches() {
        // Rebuilds the per-node exclude lists in the metadata cache from every excluded ADD in the
        // database.
        refreshExcludedADDCache();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationDiagnosticDataInfo getCachedLatestConfigForNode(long componentNodeId, long timestamp) {
        // Returns the cached config only when its timestamp differs from the one the node sent.
        // Cached 1000 with caller 1000 gives null; caller 900 gives the object. Nothing cached
        // also gives null.
        TimestampedObject<ApplicationDiagnosticDataInfo> timestampedObject = metadataCache.getApplicationDiagnosticDataInfosForNode(componentNodeId);
        if (timestampedObject != null) {
            if (timestampedObject.getLastModifiedTimestamp() != timestamp) {
                return timestampedObject.getObject();
            }
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public NameValuePair[] getStackTraceNameValuePair(long... applicationDiagnosticDataIds) throws ServerException {
        // Output matches the ids by index: each name-value pair gets the ADD id at the same
        // position.
        ADThrowable[][] adThrowables = getStackTraceDetails(applicationDiagnosticDataIds);
        NameValuePair[] nameValuePairs = new NameValuePair[adThrowables.length];
        for (int i = 0; i < adThrowables.length; i++) {
            nameValuePairs[i] = StackTraceHelperShared.getStackTraceNameValuePair(adThrowables[i]);
            nameValuePairs[i].setId(applicationDiagnosticDataIds[i]);
        }
        return nameValuePairs;
    }

    /**
     * <b>Deserialize stacktrace bytes</b>
     *
     * <b>Important Note:</b> If we need to serialize it, we need to use the same serializer
     * as {@link ObjectSerializerFactory#getSerializer()}
     *
     *
     * @param ids array of ADD ids
     * @return ADThrowable(stacktrace) details for a given list of ADD ids
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ADThrowable[][] getStackTraceDetails(long... ids) throws ServerException {
        // Each id yields one entry. It is null when the ADD is not a stack trace, has no details
        // file, or its tier is not in the cache. getADDEntity throws for missing or foreign ids.
        // Bytes are decoded with the shared object serializer for most agent types and with the
        // protobuf converter for DOT_NET_APP_AGENT; other agent types give null. A decoding
        // failure aborts the whole call with InternalServerException naming the id.
        if (ArrayUtils.isEmpty(ids)) {
            return new ADThrowable[0][];
        }
        List<ADThrowable[]> details = new ArrayList<>(ids.length);
        for (long id : ids) {
            final ApplicationDiagnosticDataEntity trace = getADDEntity(id);
            final FileEntity content = trace.getDetails();
            final TierProto.Tier tier = metadataCache.getTierByEntity(trace.getEntityType(), trace.getEntityId());
            if (trace.getDiagnosticType() != ApplicationDiagnosticDataType.STACK_TRACE || content == null || tier == null) {
                details.add(null);
                continue;
            }
            final byte[] bytes;
            try {
                // The tier is reloaded through the DAO to read its component type's agent type.
                ComponentTypeEntity componentTypeEntity = applicationComponentDao.findById(tier.getId()).getComponentType();
                AgentType compAgentType = componentTypeEntity.getAgentType();
                bytes = content.getFileBytes();
                // A null agent type is treated as APP_AGENT, so such tiers use the shared object
                // serializer.
                if (compAgentType == null) {
                    compAgentType = AgentType.APP_AGENT;
                }

                switch (compAgentType) {
                case APP_AGENT:
                case PHP_APP_AGENT:
                case NODEJS_APP_AGENT:
                case NATIVE_SDK:
                case NATIVE_DYNAMIC:
                case NATIVE_WEB_SERVER:
                case GOLANG_SDK:
                case WMB_AGENT:
                case PYTHON_APP_AGENT:
                    details.add((ADThrowable[]) ObjectSerializerFactory.getSerializer().unmarshalObject(bytes));
                    break;
                case DOT_NET_APP_AGENT:
                    ProtobufADThrowablesConverter throwablesPbConverter = new ProtobufADThrowablesConverter();
                    // The protobuf converter reads the same stored bytes, wrapped as a ByteString.
                    details.add(throwablesPbConverter.getADThrowables(ByteString.copyFrom(bytes)));
                    break;
                default:
                    //if serializer is not found in the above switch statement,
                    // put null to return ADThrowable array for a given application component type
                    details.add(null);
                    break;
                }
            } catch (Exception e) {
                throw new InternalServerException("Failed to get details of stack trace id:" + id, e);
            }
        }
        return details.toArray(new ADThrowable[details.size()][]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationDiagnosticData[] getApplicationDiagnosticDatasReferencedByConfigEntityPaginated(EntityDefinition configEntity, int startPosition,
            int maxResults) throws ServerException {
        // Checks the config entity against the current account, then reads one page of ADD ids.
        // The ADDs are fetched from the cache in one call and emitted in page order. Ids not in
        // the cache or without VIEW permission are skipped, so a page may hold fewer than
        // maxResults entries.
        validateEntityDefinition(configEntity, false, _getCurrentAccountProto());
        List<Long> addIds = paginatedAddsForEntities.get(configEntity, startPosition, maxResults);
        final Set<Long> addIdsSet = new HashSet<>(addIds);
        final Map<Long, AddProto.Add> addsById = metadataCache.getAddsByIds(addIdsSet);
        List<ApplicationDiagnosticData> ret = new ArrayList<>(addsById.size());
        for (Long addId : addIds) {
            AddProto.Add add = addsById.get(addId);
            if (add == null) {
                continue;
            }
            if (checkPermissionForADD(add, PermissionAction.VIEW)) {
                ret.add(ApplicationDiagnosticDataEntity.doToSummaryDTO(add));
            }
        }
        return ret.toArray(new ApplicationDiagnosticData[0]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PagePerformanceSummaryAndPercentileInfo getPagePerformanceSummariesAndPercentileInfo(long applicationId, TimeRangeSpecifier timeRangeSpecifier,
            boolean forSynthetic, ApplicationDiagnosticDataFilter.ExcludeMode excludeMode) throws ServerException {
        // Any permission on the application is enough. Synthetic mode limits the query to base
        // pages. RUM mode covers iframes, base pages, virtual pages and AJAX requests with the
        // caller's exclude mode. Percentile information is fetched alongside.
        if (!permissionManager.isAnyPermissionAvailable(EntityType.APPLICATION, applicationId)) {
            throw new PermissionException(PERMISSION_NOT_AVAILABLE_TO_GET_APPLICATION);
        }
        List<ApplicationDiagnosticDataEntity> addEntities = getEUMCloudADDsForWeb(applicationId, forSynthetic, excludeMode);
        EUMPercentileInformation percentileInformation = eumManager.getWebPercentileInformation(applicationId);
        // Synthetic mode also switches the default metric set to the synthetic names.
        PagePerformanceSummary[] eumPages = getPerformanceSummaries(applicationId, timeRangeSpecifier, addEntities, forSynthetic);
        return new PagePerformanceSummaryAndPercentileInfo(eumPages, percentileInformation);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PagePerformanceSummary[] getUnexcludedBaseAndVirtualPagePerformanceSummaries(long applicationId, TimeRangeSpecifier timeRangeSpecifier,
            boolean fetchSyntheticData, Set<String> metricNameSet) throws ServerException {
        // Limited to base and virtual pages that are not excluded; a non-empty metricNameSet
        // restricts the metrics queried per page.
        if (!permissionManager.isAnyPermissionAvailable(EntityType.APPLICATION, applicationId)) {
            throw new PermissionException(PERMISSION_NOT_AVAILABLE_TO_GET_APPLICATION);
        }
        List<ApplicationDiagnosticDataEntity> addEntities = getEUMCloudADDsForUnexcludedBaseAndVirtualPage(applicationId);
        return getPerformanceSummaries(applicationId, timeRangeSpecifier, addEntities, fetchSyntheticData, metricNameSet);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PagePerformanceSummaryAndPercentileInfo getMobilePerformanceSummariesAndPercentileInfo(long applicationId, TimeRangeSpecifier timeRangeSpecifier)
            throws ServerException {
        // Mobile request ADDs of the application, using the mobile metric set and mobile
        // percentile information.
        if (!permissionManager.isAnyPermissionAvailable(EntityType.APPLICATION, applicationId)) {
            throw new PermissionException(PERMISSION_NOT_AVAILABLE_TO_GET_APPLICATION);
        }
        List<ApplicationDiagnosticDataEntity> addEntities = getEUMCloudADDsForMobile(applicationId);
        EUMPercentileInformation percentileInformation = eumManager.getMobilePercentileInformation(applicationId);
        return new PagePerformanceSummaryAndPercentileInfo(getPerformanceSummaries(applicationId, timeRangeSpecifier, addEntities, false), percentileInformation);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PagePerformanceSummary[] getPerformanceSummariesForMobileNetworkRequests(long applicationId, TimeRangeSpecifier timeRangeSpecifier,
            List<ApplicationDiagnosticDataEntity> networkRequests) throws ServerException {
        // No permission check here; the caller supplies the network request entities.
        return getPerformanceSummaries(applicationId, timeRangeSpecifier, networkRequests, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getErrorADDIdsForBT(long btId) {
        // Collects the entity ids of the metric config map rows returned for btId, skipping rows
        // whose config entity type is absent.
        Set<Long> ids = new HashSet<Long>();
        List<MetricConfigMapEntity> metricConfigMapEntities = metricConfigMapDao.getErrorADDIdsForBT(btId);
        for (MetricConfigMapEntity metricConfigMapEntity : metricConfigMapEntities) {

            if (metricConfigMapEntity.getConfigEntityType().isPresent()) {
                ids.add(metricConfigMapEntity.getEntityDefinition().getEntityId());
            }

        }
        return ids;
    }

    // Builds error counts for the error ADDs of one tier. After a VIEW check on the owning
    // application, each error ADD gets an entry keyed by id. Metric config maps link ADDs to
    // metrics and are limited to btId when it is positive. Each metric is queried at application
    // scope. Only ADDs with at least one usable metric are returned, in no set order.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ErrorADDPerfData[] getErrorADDStats(long componentId, long btId, TimeRangeSpecifier range) throws ServerException {
        ApplicationProto.Application application = metadataCache.getApplicationForTier(componentId);
        // A tier the cache cannot place in an application raises IllegalArgumentException.
        if (application == null) {
            throw new IllegalArgumentException("TierId: " + componentId + " does not belong to any app");
        }
        checkPermission(new EntityDefinition(EntityType.APPLICATION, application.getId()), PermissionAction.VIEW, true);
        List<ApplicationDiagnosticDataEntity> applicationDiagnosticDataEntities = applicationDiagnosticDataDao
                .getByEntityAndDiagnosticType(EntityType.APPLICATION_COMPONENT, componentId, ApplicationDiagnosticDataType.ERROR);
        Map<Long, ErrorADDPerfData> finalResultMap = new HashMap<Long, ErrorADDPerfData>();

        Map<Long, ErrorADDPerfData> addIdToErrorPerfData = new HashMap<Long, ErrorADDPerfData>();
        long applicationId = application.getId();
        for (ApplicationDiagnosticDataEntity addEntity : applicationDiagnosticDataEntities) {
            ErrorADDPerfData errorAddPerfData = new ErrorADDPerfData();
            errorAddPerfData.setErrorName(addEntity.getName());
            addIdToErrorPerfData.put(addEntity.getId(), errorAddPerfData);

        }
        if (addIdToErrorPerfData.size() > 0) {
            Set<Long> ids = AEntity.getIdSet(applicationDiagnosticDataEntities);

            // A btId of 0 or below reads every config map of these ADDs.
            List<MetricConfigMapEntity> metricConfigMaps = btId > 0 ? metricConfigMapDao.getByBTAndEntityIds(btId, ids)
                    : metricConfigMapDao.getByEntityIds(ids);
            boolean isTestDataModeEnabled = MetricQueryManagerTestBean.isTestDataModeEnabled();
            for (MetricConfigMapEntity metricConfigMapEntity : metricConfigMaps) {

                if (!metricConfigMapEntity.getConfigEntityType().isPresent()) {
                    continue;
                }
                long addID = metricConfigMapEntity.getEntityDefinition().getEntityId();
                MetricEntity metricEntity = metricConfigMapEntity.getMetric();
                EntityDefinition scope = new EntityDefinition(EntityType.APPLICATION, applicationId);
                MetricDefinition md = new MetricDefinition(metricEntity.getId(), scope);
                MetricData[] metricDataArray;
                if (isTestDataModeEnabled) {
                    metricDataArray = new MetricQueryManagerTestBean().getMetricDataNoPermCheck(new long[] { metricEntity.getId() }, scope, range, true);
                } else {
                    metricDataArray = metricMgr.getMetricDataForMetricDefinitions(new MetricDefinition[] { md }, range, true, true);
                }

                // Skipped when the query returns anything other than one result, or a result named
                // "METRIC DATA NOT FOUND".
                if (metricDataArray.length != 1 || metricDataArray[0].getMetricName().equals("METRIC DATA NOT FOUND")) {
                    continue;
                }

                // Example: ADD 12 with an AVERAGE metric whose latest timeslice is 4 and a SUM
                // metric of 240 ends with errors per minute 4 and count 240, both set on the same
                // object.
                if (metricEntity.getTimeRollupType() == MetricTimeRollupType.AVERAGE) {
                    addIdToErrorPerfData.get(addID).setErrorsPerMinute(metricDataArray[0].getLatestTimesliceData());
                } else if (metricEntity.getTimeRollupType() == MetricTimeRollupType.SUM) {
                    addIdToErrorPerfData.get(addID).setCount(metricDataArray[0].getLatestTimesliceData());
                }
                // The object in finalResultMap is the same instance as in addIdToErrorPerfData, so
                // later metrics for the same ADD still update it.
                if (!finalResultMap.containsKey(addID)) {
                    finalResultMap.put(addID, addIdToErrorPerfData.get(addID));
                }
            }
        }
        return finalResultMap.values().toArray(new ErrorADDPerfData[0]);
    }

    @Override
    public String getADDPrefixForType(ApplicationDiagnosticDataType diagnosticType) {
        // Maps EUM ADD types to the prefix of their metric paths, used when building page and
        // request metric names; any other type gives null.
        switch (diagnosticType) {
        case AJAX_REQUEST:
            return ApplicationDiagnosticDataEntity.ADD_AJAX_CATEGORY_PREFIX;
        case BASE_PAGE:
            return ApplicationDiagnosticDataEntity.ADD_BASE_PAGE_CATEGORY_PREFIX;
        case IFRAME:
            return ApplicationDiagnosticDataEntity.ADD_IFRAME_CATEGORY_PREFIX;
        case VIRTUAL_PAGE:
            return ApplicationDiagnosticDataEntity.ADD_VIRTUAL_PAGE_CATEGORY_PREFIX;
        case SYNTH_JOB_REF:
            return ApplicationDiagnosticDataEntity.ADD_SYNTH_JOB_REF_CATEGORY_PREFIX;
        case MOBILE_REQUEST:
            return ApplicationDiagnosticDataEntity.ADD_MOBILE_REQUEST_CATEGORY_PREFIX;
        default:
            return null;
        }
    }

    @Override
    public ApplicationDiagnosticData[] getStaleADDsForApplication(long applicationId, ApplicationDiagnosticDataType addType) throws ServerException {
        // Only types accepted by StaleEntityHelper pass. ERROR uses the error retention and every
        // other accepted type the SEP retention, both in hours.
        if (!staleEntityHelper.isAddTypeSupportedForStaleApi(addType)) {
            throw new InternalServerException("Invalid ADD type, onlt SEP and Error are supported for stale add Api");
        }
        int retentionPeriodInHours = addType == ApplicationDiagnosticDataType.ERROR ? configMgr.getErrorADDRetentionPeriod()
                : configMgr.getSEPADDRetentionPeriod();

        // An application created inside the retention window returns an empty result without a
        // tier lookup.
        if (staleEntityHelper.isAppCreatedDuringRetentionInterval(applicationId, applicationMgr, retentionPeriodInHours)) {
            return EMPTY_ADD;
        }

        Map<Long, TierProto.Tier> tiers = metadataCache.getTiersByAppId(applicationId);
        if (tiers.isEmpty()) {
            return EMPTY_ADD;
        }

        // All tiers returned for one application share its app id, so the map holds one entry. It
        // has the shape StaleEntityHelper.getStaleADDs takes, also used by getStaleADDsForAccount.
        Map<Long, Set<Long>> appIdVsTierIds = new HashMap<Long, Set<Long>>();
        for (TierProto.Tier tier : tiers.values()) {
            if (!appIdVsTierIds.containsKey(tier.getAppId())) {
                appIdVsTierIds.put(tier.getAppId(), new HashSet<Long>());
            }
            appIdVsTierIds.get(tier.getAppId()).add(tier.getId());
        }

        // The helper returns stale ids, which are then loaded in one DAO call and returned as
        // summary DTOs.
        Set<Long> staleADDIds = staleEntityHelper.getStaleADDs(appIdVsTierIds, addType, applicationDiagnosticDataDao, retentionPeriodInHours);
        List<ApplicationDiagnosticDataEntity> staleADDs = applicationDiagnosticDataDao.getADDsById(staleADDIds);

        return AEntity.toSummaryDTOs(staleADDs, ApplicationDiagnosticData.class);
    }

    @Override
    public ApplicationDiagnosticData[] getStaleADDsForAccount(ApplicationDiagnosticDataType addType) throws ServerException {
        if (!staleEntityHelper.isAddTypeSupportedForStaleApi(addType)) {
            throw new InternalServerException("Invalid ADD type, onlt SEP and Error are supported for stale add Api");
        }

        int retentionPeriodInHours = addType == ApplicationDiagnosticDataType.ERROR ? configMgr.getErrorADDRetentionPeriod()
                : configMgr.getSEPADDRetentionPeriod();

        // Cutoff example: with 72 hours of retention, only applications of the current account
        // created before now minus 259,200,000 ms are considered.
        long timeStamp = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(retentionPeriodInHours);
        long account = _getCurrentAccountId();

        Collection<Long> applicationIds = applicationDao.getAllActiveAppIdsWithActiveAccountAndCreatedBefore(timeStamp, account);
        if (applicationIds.isEmpty()) {
            return EMPTY_ADD;
        }

        // Tier ids are grouped by application in one DAO call for all those applications.
        Map<Long, Set<Long>> appIdVsTierIds = applicationComponentDao.findAllAppComponentsForAppIdList(applicationIds);

        Set<Long> staleADDIds = staleEntityHelper.getStaleADDs(appIdVsTierIds, addType, applicationDiagnosticDataDao, retentionPeriodInHours);
        List<ApplicationDiagnosticDataEntity> staleADDs = applicationDiagnosticDataDao.getADDsById(staleADDIds);

        return AEntity.toSummaryDTOs(staleADDs, ApplicationDiagnosticData.class);
    }

    @Override
    public ApplicationDiagnosticData[] getADDsForApplication(long applicationId, ApplicationDiagnosticDataType addType) {
        // A null type becomes an absent Optional, so the DAO returns ADDs of every type for the
        // application.
        Optional<ApplicationDiagnosticDataType> diagnosticDataTypeOptional = addType == null
                ? com.google.common.base.Optional.<ApplicationDiagnosticDataType> absent()
                : Optional.of(addType);

        List<ApplicationDiagnosticDataEntity> staleADDs = applicationDiagnosticDataDao
                .getADDsForApplication(Collections.singleton(applicationId), diagnosticDataTypeOptional);
        if (staleADDs.isEmpty()) {
            return EMPTY_ADD;
        }

        return AEntity.toSummaryDTOs(staleADDs, ApplicationDiagnosticData.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public ApplicationDiagnosticData getCachedADD(EntityType entityType, long entityId, ApplicationDiagnosticDataType addType, String addKey) {
        // Cache-only lookup by entity, type and key; null when not cached.
        AddProto.Add aDD = metadataCache.getAddByKey(entityType, entityId, addType, addKey);
        if (aDD != null) {
            return ApplicationDiagnosticDataEntity.doToSummaryDTO(aDD);
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateUsedTimeInBatch(Map<Long, Long> usedTimes) throws ServerException {
        applicationDiagnosticDataDao.updateUsedTimeInBatch(usedTimes);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isEumCloudPageLimitReached(long applicationId) throws ServerException {
        // Counts non-excluded base pages, iframes and virtual pages through
        // getApplicationDiagnosticDatas, which also applies the account check. The limit is
        // reached when the count equals or exceeds the EUM page limit, for example 500 pages
        // against a limit of 500.
        ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
        filter.setExcludeMode(ApplicationDiagnosticDataFilter.ExcludeMode.FILTER_EXCLUDED);
        filter.setApplicationId(applicationId);
        filter.setTypes(new String[] { ApplicationDiagnosticDataType.BASE_PAGE.toString(), ApplicationDiagnosticDataType.IFRAME.toString(),
                ApplicationDiagnosticDataType.VIRTUAL_PAGE.toString() });

        ApplicationDiagnosticData[] applicationDiagnosticDatas = getApplicationDiagnosticDatas(filter);
        final int pageIFrameLimit = eumManager.getEUMCloudPageLimit();
        return (applicationDiagnosticDatas != null && applicationDiagnosticDatas.length >= pageIFrameLimit);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationDiagnosticData getADD(long aDDId) throws ServerException {
        // getADDEntity throws ObjectNotFoundException for missing or foreign ids instead of
        // returning null.
        return getADDEntity(aDDId).toDTO();
    }

    @Override
    protected EntityManager getEntityManager() {
        return super.getEntityManager();
    }

    /**
     * Creates the ADD metric tree event as a result of ADD creation.
     */
    @VisibleForTesting
    void createADDMetricTreeEvent(ApplicationDiagnosticDataEntity addEntity, EntityManager entityManager) {
        // Queues an ADD-type metric-tree event for the owning application, with component and node
        // ids of 0 and no mobile path.
        ApplicationEntity appEntity = addEntity.getApplication(entityManager);
        eventProcessor.enqueueEvent(new ADDMetricTreeEvent(ApplicationMetricTreeEventType.ADD, appEntity.getAccount().getId(), appEntity.getId(), 0l,
                addEntity.getDiagnosticType(), addEntity.getId(), 0l, null));
    }

    private EntityLockDetails<String> getLock(String key) throws InternalServerException {
        try {
            // Lock failures become InternalServerException. On interruption the thread's interrupt
            // flag is set again before wrapping.
            return entityLockHelper.lock(key);
        } catch (ExecutionException ex) {
            throw new InternalServerException(ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt(); // Propagate the interrupt.
            throw new InternalServerException(ex);
        }
    }

    // An ADD without a resolvable application is refused. Otherwise access needs the application's
    // account to match the current one, or the current account to be the system account.
    private boolean accessToADDAllowed(ApplicationDiagnosticDataEntity aDD) throws ServerException {
        ApplicationEntity applicationEntity = aDD.getApplication(getEntityManager());
        if (applicationEntity == null) {
            return false;
        }
        final AccountProto.Account currentAccount = _getCurrentAccountProto();
        return applicationEntity.getAccount().matches(currentAccount) || AccountEntity.isSystemAccount(currentAccount);
    }

    private PagePerformanceSummary[] getPerformanceSummaries(long applicationId, TimeRangeSpecifier timeRangeSpecifier,
            List<ApplicationDiagnosticDataEntity> addEntities, boolean fetchSyntheticData) throws ServerException {
        // Default form with no explicit metric names, so each ADD gets its type's default set.
        return getPerformanceSummaries(applicationId, timeRangeSpecifier, addEntities, fetchSyntheticData, Collections.<String>emptySet());
    }

    private boolean metricDataExists(long applicationId, TimeRangeSpecifier timeRangeSpecifier, String metricName) throws ServerException {
        // Only the first matching metric is queried. No ids, or -1 as the first id, means no data,
        // without a query.
        long[] metricIds = metricMgr.getMetricIdsByName(applicationId, true, metricName);
        if (metricIds != null && metricIds.length != 0 && metricIds[0] != -1) {
            MetricData metricData[] = metricMgr.getMetricDataNoPermCheck(metricIds, new EntityDefinition(EntityType.APPLICATION, applicationId),
                    timeRangeSpecifier, true);
            // Data exists when the query returns an array whose first element is not null.
            return (metricData != null) && (metricData.length > 0) && (metricData[0] != null);
        }
        return false;
    }

    private void setPerformanceValue(String metricName, PagePerformanceSummary summary, PerformanceValue performanceValue) {

        // Synthetic long names are first mapped back to the plain name, then routed to the
        // matching summary setter. The same PerformanceValue object stays in the summary and is
        // filled later. Unknown names throw IllegalArgumentException, so every name a caller
        // passes in metricNameSet needs a case here. "Digest Cycles" has a case but appears in
        // none of the default sets.
        metricName = EUMCloudMetricNames.mapFromSyntheticLongMetricName(metricName);
        switch (metricName) {
        case "Requests per Minute":
            summary.setRequestsPerMinute(performanceValue);
            break;
        case "Page Requests per Minute":
            summary.setPageRequestsCount(performanceValue);
            break;
        case "AJAX Requests per Minute":
            summary.setAjaxRequestsCount(performanceValue);
            break;
        case "IFrame Requests per Minute":
            summary.setIFrameRequestsCount(performanceValue);
            break;
        case "End User Response Time (ms)":
            summary.setResponseTime(performanceValue);
            break;
        case "Front End Time (ms)":
            summary.setFrontEndTime(performanceValue);
            break;
        case "First Byte Time (ms)":
            summary.setFirstByteTime(performanceValue);
            break;
        case "HTML Download and DOM Building Time (ms)":
            summary.setDocumentReadyTime(performanceValue);
            break;
        case "DOM Ready Time (ms)":
            summary.setPageReadyTime(performanceValue);
            break;
        case "Resource Fetch Time (ms)":
            summary.setPageRenderTime(performanceValue);
            break;
        case "Server Connection Time (ms)":
            summary.setServerConnectionTime(performanceValue);
            break;
        case "Redirect Time":
            summary.setRedirectTime(performanceValue);
            break;
        case "Domain Lookup Time (ms)":
            summary.setDomainLookupTime(performanceValue);
            break;
        case "SSL Handshake Time (ms)":
            summary.setSslHandshakeTime(performanceValue);
            break;
        case "Response Available Time (ms)":
            summary.setResponseAvailableTime(performanceValue);
            break;
        case "HTML Download Time (ms)":
            summary.setPageDownloadTime(performanceValue);
            break;
        case "AJAX Response Download Time (ms)":
            summary.setAjaxResponseDownloadTime(performanceValue);
            break;
        case "DOM Building Time (ms)":
            summary.setDocumentProcessingTime(performanceValue);
            break;
        case "AJAX Callback Execution Time (ms)":
            summary.setAjaxCallbackExecutionTime(performanceValue);
            break;
        case "Page views with JavaScript Errors per Minute":
            summary.setErrorsPerMinute(performanceValue);
            break;
        case "AJAX Request Errors per Minute":
            summary.setAjaxRequestErrors(performanceValue);
            break;
        case "HTTP Errors per Minute":
            summary.setHttpErrors(performanceValue);
            break;
        case "Network Request Time (ms)":
            summary.setNetworkRequestTime(performanceValue);
            break;
        case "Network Errors per Minute":
            summary.setNetworkErrors(performanceValue);
            break;
        case "Start Render Time (ms)":
            summary.setStartPageRenderTime(performanceValue);
            break;
        case "DOM Elements per Pageview":
            summary.setNumberOfDOMElements(performanceValue);
            break;
        case "Number of Resources Before Onload":
            summary.setNumberOfRequestsByOnLoad(performanceValue);
            break;
        case "Number of Resources Before Fully Loaded":
            summary.setNumberOfResourcesPerPageview(performanceValue);
            break;
        case "Data Downloaded Before Onload (bytes)":
            summary.setNumberOfBytesByOnload(performanceValue);
            break;
        case "Data Downloaded Before Fully Loaded (bytes)":
            summary.setNumberOfBytesPerPageview(performanceValue);
            break;
        case "5xx - Server Error":
            summary.setPageErrorCount(performanceValue);
            break;
        case "4xx - Client Error":
            summary.setPageClientErrorCount(performanceValue);
            break;
        case "Digest Cycles":
            summary.setVirtualPageDigestCycles(performanceValue);
            break;
        case "Outlier Requests":
            summary.setOutlierRequests(performanceValue);
            break;
        default:
            throw new IllegalArgumentException("Metric name " + metricName + " not supported");
        }
    }

    // Builds one summary per ADD, in input order. A first pass loads each mobile application once
    // and collects MOBILE_REQUEST ids. A second pass creates the summaries and, for each metric
    // name, a PerformanceValue keyed by its full metric path and attached to the summary. The
    // paths are turned into metric ids with one cache lookup and queried in one call. Each value
    // is filled from its single timeslice, and totals are derived at the end.
    private PagePerformanceSummary[] getPerformanceSummaries(long applicationId, TimeRangeSpecifier timeRangeSpecifier,
            List<ApplicationDiagnosticDataEntity> addEntities, boolean fetchSyntheticData, Set<String> metricNameSet) throws ServerException {
        PagePerformanceSummary[] result = new PagePerformanceSummary[addEntities.size()];

        Map<Long, MobileApplication> mobileAppIdToMobileApplication = new HashMap<>();
        Set<Long> addIdsToFetchPerformanceStates = new HashSet<>();
        for (ApplicationDiagnosticDataEntity addEntity : addEntities) {
            if (addEntity.getDiagnosticType().equals(ApplicationDiagnosticDataType.MOBILE_REQUEST)) {
                long mobileAppId = addEntity.getEntityId();
                // Mobile applications are kept per id, so several requests of one app cause one
                // lookup.
                if (!(mobileAppIdToMobileApplication.containsKey(mobileAppId))) {
                    MobileApplication mobileApplication = mobileApplicationMgr.getMobileApplicationById(mobileAppId);
                    mobileAppIdToMobileApplication.put(mobileAppId, mobileApplication);
                }
                addIdsToFetchPerformanceStates.add(addEntity.getId());
            }
        }

        Map<Long, PagePerformanceSummary> addIdVsPagePerformanceSummary = new HashMap<>();

        // One map serves all ADDs; paths stay distinct because each includes its ADD id.
        Map<String, PerformanceValue> metricNameVsPerformanceValueMap = new HashMap<String, PerformanceValue>();
        int j = 0;
        for (ApplicationDiagnosticDataEntity addEntity : addEntities) {
            PagePerformanceSummary summary = new PagePerformanceSummary(fetchSyntheticData);
            summary.setName(addEntity.getName());
            summary.setType(addEntity.getDiagnosticType());
            summary.setInternalName(addEntity.getKey());
            if (addEntity.getDiagnosticType().equals(ApplicationDiagnosticDataType.MOBILE_REQUEST)) {
                MobileApplication mobileApplication = mobileAppIdToMobileApplication.get(addEntity.getEntityId());
                summary.setMobilePlatform(mobileApplication.getPlatform());
                summary.setMobileApplicationId(mobileApplication.getId());
                summary.setMobileApplicationDisplayName(mobileApplication.getName());
            }
            long addId = addEntity.getId();
            summary.setAddId(addId);
            summary.setExcluded(addEntity.isExcluded());
            String metricPrefix = getADDPrefixForType(addEntity.getDiagnosticType());
            Set<String> metricNamesList;
            // Explicit names win over the defaults. In synthetic mode each is first mapped to its
            // synthetic long name.
            if (!metricNameSet.isEmpty()) {
                if (fetchSyntheticData) {
                    metricNamesList = new HashSet<>();
                    for (String metricName : metricNameSet) {
                        metricNamesList.add(EUMCloudMetricNames.mapToSyntheticLongMetricName(metricName));
                    }
                } else {
                    metricNamesList = metricNameSet;
                }
            } else if (addEntity.getDiagnosticType().equals(ApplicationDiagnosticDataType.MOBILE_REQUEST)) {
                // Without explicit names, mobile requests use the mobile set and other types use
                // the page set, synthetic or plain.
                metricNamesList = MOBILE_NETWORK_REQUEST_SUMMARY_METRIC_NAMES;
            } else if (fetchSyntheticData) {
                metricNamesList = PAGE_SUMMARY_METRIC_NAMES_SYNTHETIC;
            } else {
                metricNamesList = PAGE_SUMMARY_METRIC_NAMES;
            }
            for (String metricName : metricNamesList) {
                // Example: a prefix P, ADD id 17 and "Requests per Minute" give P + "17|Requests
                // per Minute".
                final String fullMetricName = metricPrefix + addId + "|" + metricName;
                PerformanceValue performanceValue = new PerformanceValue();
                metricNameVsPerformanceValueMap.put(fullMetricName, performanceValue);

                // The value is stored in the map and attached to the summary, so filling it later
                // updates the summary through the shared reference.
                setPerformanceValue(metricName, summary, performanceValue);
            }
            result[j] = summary;
            addIdVsPagePerformanceSummary.put(addEntity.getId(), summary);
            j++;
        }
        // HashMap order is arbitrary, but names and values are copied in the same pass, so index k
        // of both arrays refers to the same metric.
        int size = metricNameVsPerformanceValueMap.size();
        String[] metricNames = new String[size];
        PerformanceValue[] performanceValues = new PerformanceValue[size];
        int i = 0;
        for (Map.Entry<String, PerformanceValue> entry : metricNameVsPerformanceValueMap.entrySet()) {
            metricNames[i] = entry.getKey();
            performanceValues[i] = entry.getValue();
            i++;
        }
        // Performance states for all mobile request ADDs are fetched in one call and set on their
        // summaries. A state missing from the returned map sets null.
        if (!addIdsToFetchPerformanceStates.isEmpty()) {
            Map<Long, PerformanceState> addIdVsPerformanceState = eumManager.getPerformanceStatesForADDs(addIdsToFetchPerformanceStates, timeRangeSpecifier);
            for (Long addId : addIdsToFetchPerformanceStates) {
                PagePerformanceSummary pagePerformanceSummary = addIdVsPagePerformanceSummary.get(addId);
                PerformanceState performanceState = addIdVsPerformanceState.get(addId);
                pagePerformanceSummary.setPerformanceState(performanceState);
            }
        }
        // The id list is read by the same index as the names. An unresolved name yields a null id,
        // stored as 0 both in the PerformanceValue and in the query array.
        List<Long> metricIdList = metadataCache.getMetricIdsByNames(applicationId, Arrays.asList(metricNames));
        long[] metricIds = new long[metricIdList.size()];

        for (int i1 = 0; i1 < performanceValues.length; ++i1) {
            Long metricId = metricIdList.get(i1);
            long longId = metricId == null ? 0 : metricId.longValue();
            performanceValues[i1].setMetricId(longId);
            metricIds[i1] = longId;
        }

        MetricData[] metricData;
        // Either query path must return metric data in metricIds order, because results are
        // matched to performanceValues by index.
        if (configMgr.isMetricQueryServiceEnabledWithGranularity()) {
            // The ids are boxed one to one, keeping the 0 placeholders and their positions.
            List<Long> metricIdListWithoutNullElements = Arrays.stream(metricIds).boxed().collect(Collectors.toList());
            List<MetricDataV2> metricDataV2 = metricQueryService
                    .getMetricDataRollup(Collections.singletonMap(applicationId, metricIdListWithoutNullElements), EntityType.APPLICATION,
                            timeRangeSpecifier)
                    .get(applicationId);
            metricData = MetricDataConversionUtil.toMetricDataArray(metricDataV2);
        } else {
            metricData = metricMgr.getMetricDataNoPermCheck(metricIds, new EntityDefinition(EntityType.APPLICATION, applicationId), timeRangeSpecifier, true);
        }
        // A value is set only when the query returned an item with exactly one timeslice; anything
        // else leaves the PerformanceValue untouched.
        for (int i1 = 0; i1 < performanceValues.length; ++i1) {
            MetricData metricDataItem = metricData[i1];
            if (metricDataItem == null) {
                continue;
            }
            MetricDataTimeslice[] dataTimeslices = metricDataItem.getDataTimeslices();
            if (dataTimeslices.length != 1) {
                continue;
            }
            PerformanceValue performanceValue = performanceValues[i1];
            MetricValue metricValue = dataTimeslices[0].getMetricValue();
            performanceValue.setMetricValue(metricValue);
            performanceValue.setValue(metricValue.getValue());
        }

        // Totals are computed only after every value has been filled, since they are derived from
        // the individual metrics.
        for (PagePerformanceSummary summary : result) {
            summary.setupTotalRequests();
            summary.setupTotalErrors();
            summary.setupTotalPageRequests();
            summary.setupTotalCrashes();
            summary.setupTotalOutlierRequests();
        }
        return result;
    }

    // One empty per-account count map for each tracked type. Types outside the static key set get
    // no map, so later computeIfPresent calls skip them.
    private static EnumMap<ApplicationDiagnosticDataType, Map<Long, Integer>> initializedMapOfADDCount() {
        EnumMap<ApplicationDiagnosticDataType, Map<Long, Integer>> addTypeVsMaxAllowedADDRegistrations = new EnumMap<ApplicationDiagnosticDataType, Map<Long, Integer>>(
                ApplicationDiagnosticDataType.class);
        for (ApplicationDiagnosticDataType addType : ADD_TYPE_VS_MAP_OF_REGISTERED_ADDS.keySet()) {
            addTypeVsMaxAllowedADDRegistrations.put(addType, new HashMap<Long, Integer>());
        }
        return addTypeVsMaxAllowedADDRegistrations;
    }

    /**
     * Notifies EUM of a status change for the application
     * @param appId
     * @param addType
     */
    @VisibleForTesting
    void notifyEumIfConfigStateChanged(Long appId, ApplicationDiagnosticDataType addType) {
        // Only types that convert to an EUM ADD type trigger the EUM config invalidation, which
        // applicationMgr performs after the transaction completes.
        if (EUMCloudManagerADDHelper.getAllEumAddTypes().contains(ADDConvertHelper.convert(addType))) {
            applicationMgr.invalidateEUMCloudAppConfigStateAfterTXCompletion(appId);
        }
    }

    private void sendADDMetricTreeEvent(ApplicationDiagnosticDataEntity addEntity, EntityManager entityManager) {
        createADDMetricTreeEvent(addEntity, entityManager);
        // Every ADD gets the ADD tree event; service endpoints also announce their existing
        // metrics.
        if (ApplicationDiagnosticDataType.SERVICE_ENDPOINT.equals(addEntity.getDiagnosticType())) {
            sendADDMetricTreeEventForServiceEndpoint(addEntity);
        }
    }

    private void sendADDMetricTreeEventForServiceEndpoint(ApplicationDiagnosticDataEntity addEntity) {
        ApplicationEntity appEntity = addEntity.getApplication(getEntityManager());
        Long applicationId = appEntity.getId();
        // Metric ids tied to this endpoint as a SERVICE_END_POINT config entity. If there are
        // none, no event is sent.
        List<Long> metricIds = metricMgr.getMetricIdsOfConfigMapEntities(applicationId, MetricTreeRootType.SERVICE_END_POINTS,
                Collections.singleton(new MemoryEfficientEntityDefinition(EntityType.SERVICE_END_POINT, addEntity.getId())));
        if (metricIds.isEmpty()) {
            return;
        }
        Set<Long> metricIdsToEnqueue = new HashSet<Long>(metricIds);
        eventProcessor.enqueueEvent(MetricTreeEvent.metricsCreatedEvent(appEntity.getAccount().getId(), addEntity.getApplication(getEntityManager()).getId(),
                metricIdsToEnqueue));
    }

    // Looks up ADDs already registered, by entity, type and key. Keys are compared without regard
    // to case, so "Foo" and "foo" of one type count as the same ADD here.
    private EnumMap<ApplicationDiagnosticDataType, Map<String, Long>> getAlreadyRegisteredApplicationDiagnosticDataMap(
            Collection<ApplicationDiagnosticData> aDDs) {
        EnumMap<ApplicationDiagnosticDataType, Map<String, Long>> registeredADDs = new EnumMap<ApplicationDiagnosticDataType, Map<String, Long>>(
                ApplicationDiagnosticDataType.class);
        for (ApplicationDiagnosticData aDD : aDDs) {
            EntityDefinition entityDefinition = ApplicationDiagnosticDataEntity.getEntityDefinitionOfADD(aDD);
            ApplicationDiagnosticDataType diagnosticType = aDD.getDiagnosticType();
            Long addId = metadataCache.getAddIdByKey(entityDefinition.getEntityType(), entityDefinition.getEntityId(), diagnosticType, aDD.getKey());
            if (addId != null) {
                Map<String, Long> map = registeredADDs.computeIfAbsent(diagnosticType, k -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
                map.put(aDD.getKey(), addId);
            }
        }

        return registeredADDs;
    }

    @VisibleForTesting
    Set<MeterReference> getMeterReferences(ApplicationDiagnosticDataType type, Long accountId) {
        String mdsAccountId;
        AccountProto.Account account = metadataCache.getAccountById(accountId);
        if (account == null) {
            // the account is no longer cached, fall back to the purged or deleted account
            mdsAccountId = accountDao.getAccountByIdPurgedAndDeletedOnly(accountId).map(a -> a.toDTO().getKey()).orElse(null);
        } else {
            mdsAccountId = account.getKey();
        }
        return getMeterReferences(type, mdsAccountId);
    }

    // Two TOTAL references per type: one on the controller and one on the account key. A type with
    // no MDS entity type gives an empty set, which is passed to the metering client as it is.
    private Set<MeterReference> getMeterReferences(ApplicationDiagnosticDataType type, String mdsAccountId) {
        Set<MeterReference> meterReferences = new HashSet<MeterReference>();
        java.util.Optional<String> mdsEntityTypeOpt = mdsMappingRowManager.getMdsEntityTypeForADDType(type);
        if (mdsEntityTypeOpt.isPresent()) {
            String mdsEntityType = mdsEntityTypeOpt.get();
            meterReferences.add(new MeterReference(mdsEntityType, "Controller", "00000000-0000-0000-0000-0000000000CC", MeterType.TOTAL));
            meterReferences.add(new MeterReference(mdsEntityType, AuthMetadata.Account_ENTITY_TYPE_ID.getIdString(), mdsAccountId, MeterType.TOTAL));
        } else {
            logger.trace("ADD type not supported by limit management: {}", type);
        }
        return meterReferences;
    }

    private ApplicationDiagnosticDataEntity getExistingDataEntityByKeyAndType(long nodeId, long componentId, long applicationId, long mobileApplicationId,
            String key, ApplicationDiagnosticDataType type) {
        // Like getExistingDataByKeyAndType but returns the entity; zero or several matches give
        // null.
        List<ApplicationDiagnosticDataEntity> resultList = applicationDiagnosticDataDao.getByKeysAndTypes(applicationId, mobileApplicationId, componentId,
                nodeId, Sets.newHashSet(key), Sets.newHashSet(type));
        if (resultList.size() == 1) {
            return resultList.get(0);
        }
        return null;
    }

    private void setNodeIdsIfNecessary(Collection<ApplicationDiagnosticData> aDDs, long componentId, long nodeId) {
        // The tier id is set on every ADD; the node id only on types whose parent entity is a
        // node.
        for (ApplicationDiagnosticData aDD : aDDs) {
            aDD.setApplicationComponentId(componentId);
            if (ApplicationDiagnosticDataTypeHelper.getParentEntityType(aDD.getDiagnosticType()) == EntityType.APPLICATION_COMPONENT_NODE) {
                aDD.setApplicationComponentNodeId(nodeId);
            }
        }
    }

    // Excluded ADDs cannot be renamed. After the name is set, a RENAME metric-tree event is queued
    // with the tier id for tier-scoped ADDs (0 otherwise). Mobile requests also send the path to
    // their mobile application. EUM types invalidate the EUM config. Callers put the entity back
    // into the metadata cache afterwards.
    private void setApplicationDiagnosticDataNameInternal(String displayName, ApplicationDiagnosticDataEntity entity) throws ServerException {
        EntityManager entityManager = getEntityManager();
        if (entity.isExcluded()) {
            throw new IllegalOperationException(CANNOT_CHANGE_THE_DISPLAY_NAME_OF_EXCLUDED_ADD);
        }
        entity.setName(displayName);

        long componentId = 0;

        if (entity.getEntityType() == EntityType.APPLICATION_COMPONENT) {
            componentId = entity.getEntityId();
        }

        List<ContainerMetricTreeItem> pathToMobileApplication = null;

        if (entity.getDiagnosticType() == ApplicationDiagnosticDataType.MOBILE_REQUEST) {
            MobileApplicationEntity mobileApp = entity.getMobileApplication(entityManager);
            pathToMobileApplication = MobileApplicationPathBuilder.buildMobileApplicationPath(mobileApp.getPlatform(), mobileApp.getId(), mobileApp.getName());
        }

        ApplicationEntity applicationEntity = entity.getApplication(entityManager);
        notifyEumIfConfigStateChanged(applicationEntity.getId(), entity.getDiagnosticType());
        eventProcessor.enqueueEvent(new ADDMetricTreeEvent(ApplicationMetricTreeEventType.RENAME, applicationEntity.getAccount().getId(),
                applicationEntity.getId(), componentId, entity.getDiagnosticType(), entity.getId(), 0L, pathToMobileApplication));
    }

    private Set<Long> getADDs(EntityType entityType, Set<Long> entityIds) {
        // Ids of all ADDs, of any type, attached to the given entities.
        return applicationDiagnosticDataDao.getIdsByEntities(entityType, entityIds);
    }

    private Set<Long> getErrorADDs(EntityType entityType, Set<Long> entityIds, boolean isAppdynamicsExceptionsEnabled) {
        // With the exceptions flag set, every error ADD is returned; otherwise the DAO's
        // NotSingularity variant is used.
        return isAppdynamicsExceptionsEnabled
                ? applicationDiagnosticDataDao.getIdsByEntityAndDiagnosticType(entityType, entityIds, ApplicationDiagnosticDataType.ERROR)
                : applicationDiagnosticDataDao.getIdsByEntityAndDiagnosticTypeNotSingularity(entityType, entityIds, ApplicationDiagnosticDataType.ERROR);
    }

    // Only ERROR ADDs are accepted. For node or tier scope the ADD must be tier-scoped and belong
    // to the tier found for the scope; a node scope resolves to its tier. Application scope
    // accepts every error, and other scopes throw.
    private boolean isErrorRelevant(ApplicationDiagnosticDataEntity aDD, EntityDefinition definition) throws ServerException {
        if (aDD.getDiagnosticType() != ApplicationDiagnosticDataType.ERROR) {
            throw new IllegalOperationException(aDD.getDiagnosticType() + IS_NOT_SUPPORTED);
        }
        EntityType entityType = definition.getEntityType();
        switch (entityType) {
        case APPLICATION_COMPONENT_NODE:
        case APPLICATION_COMPONENT:
            if (aDD.getEntityType() != EntityType.APPLICATION_COMPONENT) {
                throw new IllegalObjectStateException("Error scope is invalid:" + aDD.getEntityType() + "; ADD id:" + aDD.getId());
            }
            TierProto.Tier tier = metadataCache.getTierByEntity(entityType, definition.getEntityId());
            // A scope whose tier is not in the cache makes every error irrelevant instead of
            // throwing.
            return tier != null && aDD.getEntityId().equals(tier.getId());
        case APPLICATION:
            return true;
        default:
            throw new IllegalOperationException(entityType + IS_NOT_SUPPORTED);
        }
    }

    // Returns {MetricNode, Long applicationId}, and callers cast in that order. Tier and node
    // scopes must resolve to a cached tier whose application belongs to the current account.
    // Application scope loads the application and uses all its cached tiers. The error ADDs of
    // those tiers become config entities for the metric node lookup under the error prefix.
    protected Object[] getErrorMetricNode(EntityDefinition scope, boolean isAppDynamicsExceptionsEnabled) throws ServerException {
        String metricNodePrefix = ApplicationDiagnosticDataEntity.ADD_ERROR_CATEGORY_PREFIX;
        ApplicationDiagnosticDataType aDDType = ApplicationDiagnosticDataType.ERROR;
        final Set<Long> componentIds = new HashSet<>();
        final long applicationId;
        switch (scope.getEntityType()) {
        case APPLICATION_COMPONENT_NODE:
        case APPLICATION_COMPONENT:
            final TierProto.Tier tier = metadataCache.getTierByEntity(scope.getEntityType(), scope.getEntityId());
            if (tier == null) {
                throw new IllegalOperationException("Invalid application component / node id specified");
            }
            applicationId = tier.getAppId();
            final ApplicationProto.Application app = metadataCache.getApplicationById(tier.getAppId());
            // A tier or node of another account is rejected with IllegalOperationException.
            if (app.getAccount() != _getCurrentAccountId()) {
                throw new IllegalOperationException("Invalid component / node of account specified");
            }
            componentIds.add(tier.getId());
            break;
        case APPLICATION:
            final ApplicationEntity application = applicationMgr.getApplicationEntity(scope.getEntityId(), true);
            applicationId = application.getId();
            componentIds.addAll(metadataCache.getTierIdsByAppId(applicationId));
            break;
        default:
            throw new IllegalOperationException(scope.getEntityType() + IS_NOT_SUPPORTED);
        }
        Set<MemoryEfficientEntityDefinition> configMapEntities = getErrorADDsAsEntityDefinitionsOfEntityType(EntityType.APPLICATION_COMPONENT, componentIds,
                isAppDynamicsExceptionsEnabled, aDDType);
        return new Object[] { metricMgr.getMetricNode(applicationId, metricNodePrefix, null, configMapEntities), applicationId };
    }

    private Set<MemoryEfficientEntityDefinition> getErrorADDsAsEntityDefinitionsOfEntityType(EntityType entityType, Set<Long> entityIds,
            boolean isAppDynamicsExceptionsEnabled, ApplicationDiagnosticDataType aDDType) {
        // An empty tier set returns an immutable empty set without a query.
        if (entityIds.isEmpty()) {
            return Collections.emptySet();
        }
        Set<Long> aDDIds = getErrorADDs(entityType, entityIds, isAppDynamicsExceptionsEnabled);
        EntityType aDDEntityType = ApplicationDiagnosticDataEntity.getEntityTypeOfADDType(aDDType);
        Set<MemoryEfficientEntityDefinition> configMapEntities = new HashSet<>(aDDIds.size());
        for (long aDDId : aDDIds) {
            configMapEntities.add(new MemoryEfficientEntityDefinition(aDDEntityType, aDDId));
        }
        return configMapEntities;
    }

    // Child node names are parsed as ADD ids, so a non-numeric name throws NumberFormatException.
    // For each child the errors-per-minute metric is chosen; if there are several the last one
    // wins, and with none the slot stays 0. A null node gives empty arrays.
    private static ErrorMetrics getErrorMetrics(MetricNode metricNode) {
        if (metricNode == null) {
            return new ErrorMetrics(new long[0], new long[0]);
        }
        // collect the error ids and their errors-per-minute metric ids
        long[] errorIds = new long[metricNode.getChildren().size()];
        long[] metricIds = new long[errorIds.length];
        int i = 0;
        for (MetricNode errorMetricNode : metricNode.getChildren()) {
            errorIds[i] = Long.parseLong(errorMetricNode.getName());
            List<MetricProto.Metric> metrics = errorMetricNode.getMetrics();
            for (MetricProto.Metric metric : metrics) {
                final BTMetricType metricType = BTMetricType.getTypeByMetricName(MetricEntity.getShortName(metric.getName()));
                if (metricType == BTMetricType.ERRORS_PER_MINUTE) {
                    metricIds[i] = metric.getId();
                }
            }
            ++i;
        }
        return new ErrorMetrics(errorIds, metricIds);
    }

    private ApplicationDiagnosticDataEntity getADDEntity(long aDDId) throws ServerException {
        // Throwing lookup with the account check.
        return getADDEntity(aDDId, false, true);
    }

    @VisibleForTesting
    ApplicationDiagnosticDataEntity getADDEntity(long aDDId, boolean skipMultiTenancyCheck, boolean throwExceptionWhenNotFound) throws ServerException {
        // getConfigEntity with a null second argument, followed by the not-found and account
        // checks.
        final ApplicationDiagnosticDataEntity entity = getConfigEntity(aDDId, null);
        return checkADDEntity(aDDId, entity, skipMultiTenancyCheck, throwExceptionWhenNotFound);
    }

    @VisibleForTesting
    ApplicationDiagnosticDataEntity checkADDEntity(long aDDId, ApplicationDiagnosticDataEntity entity, boolean skipMultiTenancyCheck,
            boolean throwExceptionWhenNotFound) throws ServerException {
        // A missing entity either throws ObjectNotFoundException or is logged and returned as
        // null, depending on throwExceptionWhenNotFound. A found entity skips the account check
        // when skipMultiTenancyCheck is set.
        if (entity == null) {
            if (throwExceptionWhenNotFound) {
                throw new ObjectNotFoundException("ID000510: Application diagnostic data id:" + aDDId + " is not present");
            } else {
                logger.warn("ID000510 Application diagnostic data id:{} is not present", aDDId);
                return null;
            }
        }
        if (skipMultiTenancyCheck) {
            return entity;
        }

        return checkTenancyForADDEntity(aDDId, entity, throwExceptionWhenNotFound);
    }

    @VisibleForTesting
    ApplicationDiagnosticDataEntity checkTenancyForADDEntity(long aDDId, ApplicationDiagnosticDataEntity entity, boolean throwExceptionWhenNotFound)
            throws ServerException {
        // An ADD of another account is reported exactly like a missing one, with
        // ObjectNotFoundException or a null return, so callers learn nothing about its existence.
        final AccountProto.Account currentAccount = _getCurrentAccountProto();
        EntityManager entityManager = getEntityManager();
        if (!entity.getApplication(entityManager).getAccount().matches(currentAccount)) {
            if (throwExceptionWhenNotFound) {
                throw new ObjectNotFoundException("ID000510: Application diagnostic data id:" + aDDId + " is not present for account");
            } else {
                logger.warn("ID000510 Application diagnostic data id:{} is not present for account {}", aDDId, currentAccount.getId());
                return null;
            }
        }
        return entity;
    }

    // Tier deletion: every ADD of the tiers is deleted with its metrics and metering updates.
    private void invokeDeleteListenersOnTiers(Set<Long> tierIds) throws ServerException {
        Set<Long> aDDIds = getADDs(EntityType.APPLICATION_COMPONENT, tierIds);
        invokeDeleteListeners(aDDIds, true, true, true);
        logger.info("ID000454 ADD deleted for tiers: {}", tierIds);
    }

    // Node deletion, handled like tier deletion but for node-scoped ADDs.
    private void invokeDeleteListenersOnNodes(Set<Long> nodeIds) throws ServerException {
        Set<Long> aDDIds = getADDs(EntityType.APPLICATION_COMPONENT_NODE, nodeIds);
        invokeDeleteListeners(aDDIds, true, true, true);
        logger.info("ID000455 ADD deleted for nodes: {}", nodeIds);
    }

    @VisibleForTesting
    int getBucketSize() {
        // Bucket size for invokeDeleteListeners; package-visible so tests can use a smaller value.
        return 1000;
    }

    // Core removal routine. With deleteMetrics set, the ADDs' metrics are deleted first. The ids
    // are then read in buckets, and each ADD yields a DELETE metric-tree event, an EUM
    // notification and, for tracked types of cached applications other than mobile requests, a
    // count per account. With deleteEntities the rows are deleted without auditing and removed
    // from the cache after commit; otherwise the entities are cached again. With
    // updateADDRegistrationLimits, metering counts drop per type and account. Example: 2,500 ids
    // form buckets of 1,000, 1,000 and 500.
    @VisibleForTesting
    void invokeDeleteListeners(Set<Long> aDDIds, boolean deleteEntities, boolean updateADDRegistrationLimits, boolean deleteMetrics)
            throws ServerException {
        // An empty set returns before any metric deletion, query or event.
        if (aDDIds.isEmpty()) {
            return;
        }

        // delete metrics
        if (deleteMetrics) {
            metricMgr.onBeforeDelete(ApplicationDiagnosticData.class, aDDIds);
        }

        EntityManager entityManager = getEntityManager();

        List<IEvent> events = new ArrayList<IEvent>();

        EnumMap<ApplicationDiagnosticDataType, Map<Long, Integer>> addTypeVsAccountIdCountMap = initializedMapOfADDCount();

        //process in buckets
        Iterator<Long> aDDIdsIterator = aDDIds.iterator();
        List<ApplicationDiagnosticDataEntity> addEntitiesToRefresh = new ArrayList<ApplicationDiagnosticDataEntity>();
        while (aDDIdsIterator.hasNext()) {
            List<Long> bucket = new ArrayList<Long>();
            for (int i = 0; aDDIdsIterator.hasNext() && i < getBucketSize(); i++) {
                bucket.add(aDDIdsIterator.next());
            }
            List<Long> addIdList = JPADao.padListWithFirstElementIfSizeNotExceeds(bucket, getBucketSize());
            for (ApplicationDiagnosticDataEntity aDD : applicationDiagnosticDataDao.batchFindById(addIdList, false)) {
                addEntitiesToRefresh.add(aDD);
                Long addId = aDD.getId();
                long compId = 0L;
                long nodeId = 0L;
                // Component and node ids in the event depend on the ADD's scope; ADDs of other
                // scopes send 0 for both.
                if (aDD.getEntityType() == EntityType.APPLICATION_COMPONENT) {
                    compId = aDD.getEntityId();
                } else if (aDD.getEntityType() == EntityType.APPLICATION_COMPONENT_NODE) {
                    nodeId = aDD.getEntityId();
                }

                ApplicationDiagnosticDataType addType = aDD.getDiagnosticType();

                ApplicationProto.Application application = metadataCache.getApplicationByEntity(aDD.getEntityType(), aDD.getEntityId());

                List<ContainerMetricTreeItem> pathToMobileApplication = null;

                // Mobile request ADDs build the mobile application path for their event and are
                // not counted for metering.
                if (addType == ApplicationDiagnosticDataType.MOBILE_REQUEST) {
                    MobileApplicationEntity mobileApp = aDD.getMobileApplication(entityManager);
                    pathToMobileApplication = MobileApplicationPathBuilder.buildMobileApplicationPath(mobileApp.getPlatform(), mobileApp.getId(),
                            mobileApp.getName());
                } else if (application != null) {
                    addTypeVsAccountIdCountMap.computeIfPresent(addType, (type, accountIdVsCountMap) -> {
                        accountIdVsCountMap.compute(application.getAccount(), (account, count) -> count == null ? 1 : count + 1);
                        return accountIdVsCountMap;
                    });
                } else {
                    repetitiveMessageLogger.throttleWithArgumentLogWarn("ID000598", "Application instance not found in cache for ADD with id: {}", aDD.getId());
                }

                // ADDs whose application is missing from the cache get no event and no EUM
                // notification.
                if (application != null) {
                    // send notification for eum cloud, if applicable
                    notifyEumIfConfigStateChanged(application.getId(), aDD.getDiagnosticType());
                    events.add(new ADDMetricTreeEvent(ApplicationMetricTreeEventType.DELETE, application.getAccount(), application.getId(), compId,
                            aDD.getDiagnosticType(), addId, nodeId, pathToMobileApplication));
                }
                if (aDD.getDetails() != null) {
                    aDD.getDetails().getId();
                }
            }
            // Flushing before clear writes pending changes, such as exclusion flags set by
            // excludeApplicationDiagnosticDataInternal, before the persistence context is cleared.
            // From then on the collected entities are detached.
            entityManager.flush();
            // detach the returned entities from the persistence manager
            entityManager.clear();
        }
        // Events are queued once, after every bucket has been read.
        eventProcessor.enqueueEvents(events);
        if (deleteEntities) {
            // Cache removal waits for a successful commit, so a rollback leaves the cache as it
            // was.
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    for (ApplicationDiagnosticDataEntity aDD : addEntitiesToRefresh) {
                        metadataCache.removeApplicationDiagnosticData(aDD);
                    }
                }
            });
            // Auditing is turned off on this thread for the bulk delete, and the previous setting
            // is restored in finally even if the delete throws.
            boolean oldAuditEnabled = AuditManager.setEnabledThreadLocal(false);
            try {
                deleteEntitiesHelper.deleteEntities(ApplicationDiagnosticDataEntity.class, aDDIds, entityManager);
            } finally {
                AuditManager.setEnabledThreadLocal(oldAuditEnabled);
            }
            // Churn is reported with the number of requested ids.
            EntityLifecycleImpl.reportChurnMetric(EntityType.APPLICATION_DIAGNOSTIC_DATA, aDDIds.size());
        } else {
            // Without entity deletion, as in exclusion, the updated entities are cached again
            // right away rather than after commit.
            for (ApplicationDiagnosticDataEntity aDD : addEntitiesToRefresh) {
                metadataCache.addApplicationDiagnosticData(aDD);
            }
        }
        // Example: two ERROR ADDs of account 5 subtract 2 from each ERROR meter reference of that
        // account.
        if (updateADDRegistrationLimits) {
            addTypeVsAccountIdCountMap.forEach((addType, accountIdVsCount) -> {
                accountIdVsCount.forEach((accountId, count) -> {
                    Set<MeterReference> meterReferences = getMeterReferences(addType, accountId);
                    int numADDs = count;
                    controllerMeteringClient.addCounts(meterReferences, -numADDs);
                });
            });
        }
    }

    // Synthetic summaries read base pages only; RUM summaries read iframes, base pages, virtual
    // pages and AJAX requests, with the caller's exclude mode.
    private List<ApplicationDiagnosticDataEntity> getEUMCloudADDsForWeb(long appId, boolean forSynthetic, ApplicationDiagnosticDataFilter.ExcludeMode excludeMode) {
        ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
        filter.setApplicationId(appId);
        if (forSynthetic) {
            filter.setTypes(new String[] { ApplicationDiagnosticDataType.BASE_PAGE.toString() });
        } else {
            filter.setTypes(new String[] { ApplicationDiagnosticDataType.IFRAME.toString(), ApplicationDiagnosticDataType.BASE_PAGE.toString(),
                    ApplicationDiagnosticDataType.VIRTUAL_PAGE.toString(), ApplicationDiagnosticDataType.AJAX_REQUEST.toString() });
        }
        filter.setExcludeMode(excludeMode);
        return getApplicationDiagnosticDataEntitiesInternal(filter, appId);
    }

    private List<ApplicationDiagnosticDataEntity> getEUMCloudADDsForUnexcludedBaseAndVirtualPage(long appId) {
        ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
        filter.setApplicationId(appId);
        filter.setTypes(new String[] { ApplicationDiagnosticDataType.BASE_PAGE.toString(), ApplicationDiagnosticDataType.VIRTUAL_PAGE.toString() });
        filter.setExcludeMode(ApplicationDiagnosticDataFilter.ExcludeMode.FILTER_EXCLUDED);
        return getApplicationDiagnosticDataEntitiesInternal(filter, appId);
    }

    // Mobile request ADDs only, with the filter's default exclude mode.
    private List<ApplicationDiagnosticDataEntity> getEUMCloudADDsForMobile(long appId) {
        ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
        filter.setApplicationId(appId);
        filter.setTypes(new String[] { ApplicationDiagnosticDataType.MOBILE_REQUEST.toString() });
        return getApplicationDiagnosticDataEntitiesInternal(filter, appId);
    }

    // For each excluded ADD, the affected nodes are all nodes of its tier or the node itself;
    // other scopes affect none. For each node the cached info is removed and fetched again. Under
    // its lock it is created if empty, its timestamp is raised to the exclusion time if that is
    // later, and the ADD is added to its exclude list by type name and id.
    private void refreshExcludedADDCache() {
        List<ApplicationDiagnosticDataEntity> aDDEntities = applicationDiagnosticDataDao.getAllExcluded();
        for (ApplicationDiagnosticDataEntity add : aDDEntities) {
            Set<Long> nodes = Collections.emptySet();
            Long entityId = add.getEntityId();
            if (add.getEntityType() == EntityType.APPLICATION_COMPONENT) {
                nodes = metadataCache.getNodeIdsByTierId(entityId);
            } else if (add.getEntityType() == EntityType.APPLICATION_COMPONENT_NODE) {
                nodes = Collections.singleton(entityId);
            }
            for (Long node : nodes) {
                metadataCache.removeApplicationDiagnosticDataInfosForNode(node);
                TimestampedObject<ApplicationDiagnosticDataInfo> timestampedObject = metadataCache.getApplicationDiagnosticDataInfosForNode(node);
                // The holder is locked around the read-modify-write, and unlocked in finally so an
                // exception cannot leave it locked.
                timestampedObject.lock();
                try {
                    if (timestampedObject.getObject() == null) {
                        timestampedObject.setObject(new ApplicationDiagnosticDataInfo(), 0L);
                    }
                    // Example: a cached timestamp of 1000 and an exclusion at 1500 move both the
                    // holder and the info to 1500; an exclusion at 900 leaves them unchanged.
                    if (timestampedObject.getLastModifiedTimestamp() < add.getSetExcludedTimestamp()) {
                        timestampedObject.setLastModifiedTimestamp(add.getSetExcludedTimestamp());
                        timestampedObject.getObject().setTimestamp(add.getSetExcludedTimestamp());
                    }
                    timestampedObject.getObject().addToExcludeList(add.getDiagnosticType().name(), add.getId());
                } finally {
                    timestampedObject.unlock();
                }
            }
        }
    }

    // Three-day window ending now, on the application-wide metric "EUM|App|Requests per Minute",
    // or its synthetic long form when forSynthetic is set.
    private boolean synthAndRumAddsHaveDataInLast3Days(long applicationId, boolean forSynthetic) throws ServerException {
        long currentTime = System.currentTimeMillis();
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setStartTime(new Date(currentTime - TimeUnit.DAYS.toMillis(3)));
        timeRangeSpecifier.setEndTime(new Date(currentTime));
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);

        String metricName = "EUM|App|" + (forSynthetic ?
                EUMCloudMetricNames.mapToSyntheticLongMetricName("Requests per Minute") : "Requests per Minute");
        return metricDataExists(applicationId, timeRangeSpecifier, metricName);
    }

    // Per-ADD version: the metric path is the type prefix, the ADD id and the requests-per-minute
    // name. getADDEntity throws for missing or foreign ids.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    private boolean synthAndRumAddHasDataInLast3Days(long applicationId, long addId, boolean forSynthetic) throws ServerException {
        long currentTime = System.currentTimeMillis();
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setStartTime(new Date(currentTime - TimeUnit.DAYS.toMillis(3)));
        timeRangeSpecifier.setEndTime(new Date(currentTime));
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);

        ApplicationDiagnosticDataEntity addEntity = getADDEntity(addId);

        String metricName =
                getADDPrefixForType(addEntity.getDiagnosticType()) + addEntity.getId() + "|" + (forSynthetic ?
                        EUMCloudMetricNames.mapToSyntheticLongMetricName("Requests per Minute") : "Requests per Minute");
        return metricDataExists(applicationId, timeRangeSpecifier, metricName);
    }

    // A null ADD is refused, and timer-originated requests are allowed without further checks.
    // Otherwise the owning application is found in the cache by entity type ordinal and entity id,
    // and the permission is checked without throwing. An application that cannot be found gives
    // false, and so does a ServerException, which is logged.
    @VisibleForTesting
    boolean checkPermissionForADD(AddProto.Add add, PermissionAction permissionAction) {
        if (add == null) {
            return false;
        }

        if (RequestOrigin.isTimer()) {
            return true;
        }

        try {
            final ApplicationProto.Application app = metadataCache.getApplicationByEntity(EntityTypeHelper.fromOrdinal(add.getEntityType()), add.getEntity());
            boolean ret;
            if (app != null) {
                long appId = app.getId();
                ret = checkPermission(EntityType.APPLICATION, appId, permissionAction, false);
            } else {
                ret = false;
            }
            return ret;
        } catch (ServerException se) {
            logger.warn("Unable to check permission for ApplicationDiagnosticData with id:" + add.getId(), se);
        }
        return false;
    }

    // Agent operation calls are passed straight to AgentOperationService without further checks in
    // this bean.
    @Override
    public AppAgentOperation createAppAgentOperationOnNode(AppAgentOperation operation) throws ServerException {
        return agentOperationService.createAppAgentOperationOnNode(operation);
    }

    @Override
    public AppAgentOperation[] getAgentOperations(AppAgentOperationFilter filter) throws ServerException {
        return agentOperationService.getAgentOperations(filter);
    }

    @Override
    public void deleteAppAgentOperations(long... operationIds) throws ServerException {
        agentOperationService.deleteAppAgentOperations(operationIds);
    }
}
