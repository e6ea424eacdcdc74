/*
 * Keeps an application's event reactors, which are notification configurations, in the database
 * and mirrors every committed change into the in-memory processor. Create and update first check
 * that each entity filter type on a reactor is covered by a selected health rule, event type or
 * request experience, using two static lookup maps that init fills. Changes reach the processor
 * through after-commit listeners that add, update or remove reactors and schedule or cancel their
 * digests. init loads every active application's reactors into the processor, and
 * shutdownEventReactors hands them back per application. The class also approves or cancels
 * runbook actions, imports and exports reactors as JSON, and forwards snooze and action calls to
 * their services.
 */
package com.fenvetra.ee.controller.beans.alerting.eventreactor;

import com.appdynamics.alerting.actions.api.ActionService;
import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.alerting.logging.EntityContextLoggerFactory;
import com.appdynamics.alerting.logging.EntityContextMarker;
import com.appdynamics.alerting.policies.api.internal.EventReactorProcessorInternal;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.controller.api.SuccessfulTransactionListener;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.alerting.eventreactor.EventReactorDao;
import com.appdynamics.platform.apm.IApplicationService;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventNotificationTypeWrapper;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.Identity;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IControllerManager;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.action.IActionExecutor;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.request.IRequestDataManagerInternal;
import com.fenvetra.ee.controller.beans.alerting.action.ActionSuppressionWindowService;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IJMXEntityManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.PermissionsManager;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistor;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEventReactorManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.EventReactorEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.importexport.ImportExportEntityService;
import com.fenvetra.ee.controller.importexport.model.policies.EventReactorTemplate;
import com.fenvetra.ee.controller.importexport.model.policies.PolicyExporter;
import com.fenvetra.ee.controller.importexport.model.policies.PolicyImportResult;
import com.fenvetra.ee.controller.importexport.model.policies.PolicyImporter;

import java.io.InputStream;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;

/**
 * The type parameters bind the base persistor to the EventReactor DTO and its EventReactorEntity
 * row. create, update, delete, getById, getConfigEntity, getAllForApplication,
 * getAllForApplicationInternal, checkAccount and applicationManager are not declared here, so they
 * come from a supertype.
 */
public class EventReactorManager
  extends AAppConfigObjectPersistor<EventReactor, EventReactorEntity>
  implements IEventReactorManagerInternal
{
  /**
   * Most calls pass an EntityContextMarker that tags the entry with the application or reactor.
   * The error logs in init, deleteEventReactors, deleteConfigs and the import listeners are
   * written without one.
   */
  private static final Logger logger = EntityContextLoggerFactory.getLogger(EventReactorManager.class.getName());

  /**
   * The processor is called directly only from init and shutdownEventReactors. Every other call to
   * it runs inside an after-commit listener registered with transactionSyncRegistry.
   */
  private final EventReactorProcessorInternal processor;
  /**
   * Used for two things: finding the event summary behind an event trigger, and recording the
   * ADJUDICATION_CANCELLED event when a runbook action is cancelled.
   */
  protected final IEventManagerInternal eventManager;
  /**
   * Its isActive result gates both runbook methods. While it is false, approval and cancellation
   * throw before any trigger lookup.
   */
  private final IControllerManager controllerMgr;
  /**
   * Runs an approved runbook action after the permission, controller and trigger-age checks in
   * approveRunbookAction have passed.
   */
  private final IActionExecutor actionExecutionMgr;
  /**
   * Looks up request segment triggers through its no-permission-check call. The application-level
   * CONFIG_ACTIONS check at the top of each runbook method is the only check made here.
   */
  private final IRequestDataManagerInternal reqMgr;
  /**
   * Used to load health rules during validation, where an unknown ID fails the save. It is also
   * handed to PolicyExporter and PolicyImporter.
   */
  private final IPolicyManagerInternal policyMgr;
  /**
   * This field is read only to build PolicyExporter and PolicyImporter. The same holds for
   * compMgr, addMgr, machineMgr, dbMonService, infoPointMgr, maMgr, jmxMgr, simMachineNodeMapper,
   * identityAccessClient, relevantAppEntitiesFactory and metadataCache. btService goes only to the
   * exporter.
   */
  private final ImportExportEntityService importExportEntityService;
  private final BtService btService;
  private final IApplicationComponentManagerInternal compMgr;
  private final IApplicationDiagnosticDataManagerInternal addMgr;
  private final IMachineInstanceManagerInternal machineMgr;
  private final IDBMonService dbMonService;
  private final IInfoPointGathererConfigManagerInternal infoPointMgr;
  private final IMobileApplicationManagerInternal maMgr;
  private final IJMXEntityManagerInternal jmxMgr;
  private final ISimMachineIdToNodeIdMapper simMachineNodeMapper;
  private final MdsIdentityAccessClient identityAccessClient;
  /**
   * Provides the current identity entity. createEventReactor records it as creator and modifier,
   * and importPolicies passes it to the importer.
   */
  private final IIdentityManager identityManager;
  private final RelevantAppEntitiesFactory relevantAppEntitiesFactory;
  /**
   * Performs the bulk delete of EventReactorEntity rows in deleteConfigs, which runs when whole
   * applications are removed.
   */
  private final DeleteEntitiesHelper deleteEntitiesHelper;
  /**
   * Every public entry point that changes or reads reactors or runs actions checks permission
   * against an application entity definition before doing its work. The delegating snooze and
   * action methods are the exception.
   */
  private final PermissionsManager permissionsManager;
  /**
   * Listeners registered here run only after a successful commit. Each one captures the DTO it
   * needs before registering, because the row may be gone or detached by the time it runs.
   */
  private final TransactionSyncRegistry transactionSyncRegistry;
  /**
   * Used only by init, which detaches all entities after each application so the loaded reactors
   * do not pile up in one persistence context.
   */
  private final IPersistenceManager persistenceManager;
  /**
   * The EntityManager is fetched at call time in deleteConfigs, exportPolicies and importPolicies
   * rather than being held in a field.
   */
  private final Provider<EntityManager> entityManagerProvider;
  private final IMetadataCache metadataCache;
  /**
   * Also passed to the base persistor. It is used directly for the lookups that return entities
   * rather than DTOs: by IDs, by names, by application, and by a set of applications.
   */
  private final EventReactorDao eventReactorDao;
  /**
   * Read only to build PolicyImporter.
   */
  private final BackendService backendService;
  /**
   * Only the snooze methods near the end of the class use this service, and they pass their
   * arguments straight through.
   */
  private final ActionSuppressionWindowService actionSuppressWindowService;
  /**
   * Besides the delegating action methods, deleteConfigs uses this service to delete each removed
   * application's actions, and PolicyImporter receives it as well.
   */
  private final ActionService actionService;
  /**
   * 24 hours × 60 minutes × 60 seconds × 1000 ms = 86,400,000. Both runbook trigger age checks
   * compare against it with a strict greater-than.
   */
  private static final long MILLIS_IN_DAY = 86400000L;

  /**
   * Guice supplies every argument. auditLogService, applicationService and applicationManager go
   * only to the superclass and are not stored here, while eventReactorDao is both passed up and
   * kept locally.
   */
  @Inject
  public EventReactorManager(EventReactorProcessorInternal processor, IEventManagerInternal eventManager, IControllerManager controllerMgr, IActionExecutor actionExecutionMgr, IRequestDataManagerInternal reqMgr, IPolicyManagerInternal policyMgr, ImportExportEntityService importExportEntityService, BtService btService, IApplicationComponentManagerInternal compMgr, IApplicationDiagnosticDataManagerInternal addMgr, IMachineInstanceManagerInternal machineMgr, IDBMonService dbMonService, IInfoPointGathererConfigManagerInternal infoPointMgr, IMobileApplicationManagerInternal maMgr, IJMXEntityManagerInternal jmxMgr, ISimMachineIdToNodeIdMapper simMachineNodeMapper, MdsIdentityAccessClient identityAccessClient, AuditLogService auditLogService, IIdentityManager identityManager, RelevantAppEntitiesFactory relevantAppEntitiesFactory, DeleteEntitiesHelper deleteEntitiesHelper, PermissionsManager permissionsManager, TransactionSyncRegistry transactionSyncRegistry, IPersistenceManager persistenceManager, Provider<EntityManager> entityManagerProvider, IMetadataCache metadataCache, EventReactorDao eventReactorDao, ActionSuppressionWindowService actionSuppressWindowService, ActionService actionService, IApplicationService applicationService, IApplicationManagerInternal applicationManager, BackendService backendService)
  {
    super(applicationManager, auditLogService, applicationService, eventReactorDao);
    this.processor = processor;
    this.eventManager = eventManager;
    this.controllerMgr = controllerMgr;
    this.actionExecutionMgr = actionExecutionMgr;
    this.reqMgr = reqMgr;
    this.policyMgr = policyMgr;
    this.importExportEntityService = importExportEntityService;
    this.btService = btService;
    this.compMgr = compMgr;
    this.addMgr = addMgr;
    this.machineMgr = machineMgr;
    this.dbMonService = dbMonService;
    this.infoPointMgr = infoPointMgr;
    this.maMgr = maMgr;
    this.jmxMgr = jmxMgr;
    this.simMachineNodeMapper = simMachineNodeMapper;
    this.identityAccessClient = identityAccessClient;
    this.identityManager = identityManager;
    this.relevantAppEntitiesFactory = relevantAppEntitiesFactory;
    this.deleteEntitiesHelper = deleteEntitiesHelper;
    this.permissionsManager = permissionsManager;
    this.transactionSyncRegistry = transactionSyncRegistry;
    this.persistenceManager = persistenceManager;
    this.entityManagerProvider = entityManagerProvider;
    this.metadataCache = metadataCache;
    this.eventReactorDao = eventReactorDao;
    this.actionSuppressWindowService = actionSuppressWindowService;
    this.actionService = actionService;
    this.backendService = backendService;
  }

  /**
   * NEVER means this must be called outside a transaction. A failure for one application is logged
   * and skips only that application's reactors. The processor is then given all collected reactors
   * in a single call.
   */
  @TransactionAttribute(TransactionAttributeType.NEVER)
  public void init()
  {
    try
    {
      // The maps are filled before any reactor is loaded. Because this step does not depend on any
      // application existing, it runs even when there are no active applications.
      initializeValidationMaps();
      // Reactors from every application are collected here, so the processor gets a single
      // initialization call rather than one per application.
      java.util.Set reactorsToInitialize = new java.util.HashSet();
      // Only active applications are scanned, so reactors belonging to inactive applications are
      // not given to the processor at startup.
      Collection<Long> appIds = this.applicationManager.getAllActiveApplicationIds();

      for (java.util.Iterator iterator = appIds.iterator(); iterator.hasNext(); ) { long appId = ((Long)iterator.next()).longValue();
        // The marker carries the application ID, so per-application debug logs can be filtered by
        // it.
        EntityContextMarker marker = new EntityContextMarker.Builder().mark(com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION, appId).build();
        try
        {
          logger.debug(marker, "Loading all event reactors for application");
          // Unlike getAllEventReactorsForApp, this path does not rebuild the boolean flags from
          // the stored event type lists before the reactors are handed to the processor.
          EventReactor[] reactors = getAllForApplicationInternal(appId);
          if (reactors.length == 0)
            logger.debug(marker, "No event reactors for application");
          else
            java.util.Collections.addAll(reactorsToInitialize, reactors);
        } catch (Exception e) {
          // The catch covers checked and runtime exceptions alike, so one bad application does not
          // stop the loop. Its reactors are simply left out of the collected set.
          logger.error("Error adding the event notification configurations to the policy processor for application id:" + appId, e);
        } finally {
          // Entities are detached after every application, on success or failure, so the
          // persistence context does not grow across the loop.
          this.persistenceManager.detachAllEntities();
        }
      }
      // A RuntimeException here or outside the per-application try is logged and rethrown.
      this.processor.initializeActiveEventReactors(reactorsToInitialize);
    } catch (RuntimeException e) {
      // The failure is logged and then rethrown, so the caller of init still sees that startup did
      // not complete.
      logger.error("Error initializing EventReactorManager", e);
      throw e;
    }
  }

  /**
   * Both maps are static and filled only here, so validation finds empty maps until init has run.
   * Keys mix RequestUserExperience, EventType and PolicyTemplateType names. Values must be exactly
   * the strings that createEntityFilterStrings produces, or remove() will never match them.
   * Calling this again only rewrites the same entries.
   */
  private void initializeValidationMaps()
  {
    // The three slow request experiences map to the business transaction filter.
    // removeSelectedEntitiesForRUE looks them up with RequestUserExperience.name().
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience.SLOW.name(), com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience.VERY_SLOW.name(), com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience.STALL.name(), com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria.class.getSimpleName());
    // Event types map to the simple name of the filter class they cover.
    // removeSelectedEntitiesForEvents looks them up with the wrapper's event type string.
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.DEADLOCK.name(), com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.RESOURCE_POOL_LIMIT.name(), com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.APPLICATION_DEPLOYMENT.name(), com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.APP_SERVER_RESTART.name(), com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.CLR_CRASH.name(), com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.APPLICATION_CONFIG_CHANGE.name(), com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.APPDYNAMICS_CONFIGURATION_WARNINGS.name(), com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria.class.getSimpleName());

    // Health rule template type names start here. removeSelectedEntitiesForPolicy looks them up
    // with policy.getType().name(). Event type and template type names share one key space, so a
    // name used by both enums would keep whichever value was put last.
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.PolicyTemplateType.BUSINESS_TRANSACTION.name(), com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.PolicyTemplateType.ERROR.name(), com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.PolicyTemplateType.INFRASTRUCTURE.name(), com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.PolicyTemplateType.NETVIZ.name(), com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.PolicyTemplateType.NODE_HEALTH_TRANSACTION_PERFORMANCE.name(), com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.PolicyTemplateType.OVERALL_APPLICATION.name(), com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.PolicyTemplateType.JMX.name(), com.fenvetra.ee.controller.api.dto.policies.JMXAffectedEntityMatchCriteria.class.getSimpleName());
    // These event types cover the OverallAffectedEntityMatchCriteria filter, the same filter as an
    // OVERALL_APPLICATION health rule.
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.LICENSE.name(), com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.DISK_SPACE.name(), com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.CONTROLLER_AGENT_VERSION_INCOMPATIBILITY.name(), com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.AGENT_CONFIGURATION_ERROR.name(), com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.APPLICATION_CRASH.name(), com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.PolicyTemplateType.OTHER.name(), com.fenvetra.ee.controller.api.dto.policies.OtherAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.PolicyTemplateType.BACKEND.name(), com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.PolicyTemplateType.DB_SERVER.name(), com.fenvetra.ee.controller.api.dto.policies.DBServerAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.PolicyTemplateType.INFORMATION_POINT.name(), com.fenvetra.ee.controller.api.dto.policies.InfoPointAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.PolicyTemplateType.SIM.name(), com.fenvetra.ee.controller.api.dto.policies.SimAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.PolicyTemplateType.MOBILE_APPLICATION.name(), com.fenvetra.ee.controller.api.dto.policies.MobileApplicationEntityMatchCriteria.class.getSimpleName());

    // Synthetic events map to an ApplicationDiagnosticDataType name, not a class name. Diagnostic
    // data criteria are expanded into their data type names before matching.
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.EUM_CLOUD_SYNTHETIC_HEALTHY_EVENT.name(), com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.EUM_CLOUD_SYNTHETIC_WARNING_EVENT.name(), com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_WARNING_EVENT.name(), com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.EUM_CLOUD_SYNTHETIC_ONGOING_WARNING_EVENT.name(), com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.EUM_CLOUD_SYNTHETIC_ERROR_EVENT.name(), com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_ERROR_EVENT.name(), com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.EUM_CLOUD_SYNTHETIC_ONGOING_ERROR_EVENT.name(), com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.EUM_CLOUD_SYNTHETIC_BROWSER_EVENT.name(), com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.EUM_CLOUD_SYNTHETIC_PERF_HEALTHY_EVENT.name(), com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.EUM_CLOUD_SYNTHETIC_PERF_WARNING_EVENT.name(), com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_WARNING_EVENT.name(), com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_WARNING_EVENT.name(), com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.EUM_CLOUD_SYNTHETIC_PERF_CRITICAL_EVENT.name(), com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_CRITICAL_EVENT.name(), com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_CRITICAL_EVENT.name(), com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name());
    // A mobile crash event covers mobile application filters, the same filter as a
    // MOBILE_APPLICATION health rule.
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.MOBILE_NEW_CRASH_EVENT.name(), com.fenvetra.ee.controller.api.dto.policies.MobileApplicationEntityMatchCriteria.class.getSimpleName());

    // Every anomaly lifecycle event type covers business transaction filters, just like the slow
    // request experiences.
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.ANOMALY_OPEN_WARNING.name(), com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.ANOMALY_OPEN_CRITICAL.name(), com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.ANOMALY_UPGRADED.name(), com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.ANOMALY_DOWNGRADED.name(), com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.ANOMALY_CLOSE_CRITICAL.name(), com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.ANOMALY_CLOSE_WARNING.name(), com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.ANOMALY_CANCELED_CRITICAL.name(), com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria.class.getSimpleName());
    eventTypeVsAffectedEntity.put(com.fenvetra.ee.controller.api.constants.EventType.ANOMALY_CANCELED_WARNING.name(), com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria.class.getSimpleName());

    // These labels are used only in the rejection message, one per uncovered filter type. A type
    // with no entry here is appended as the text "null".
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria.class.getSimpleName(), " Business Transactions");
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria.class.getSimpleName(), " Tiers or Nodes");
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria.class.getSimpleName(), " Errors");
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria.class.getSimpleName(), " specific objects");
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.dto.policies.OtherAffectedEntityMatchCriteria.class.getSimpleName(), " specific objects");
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.SYNTH_JOB_REF.name(), " Synthetic Jobs");
    // No key in eventTypeVsAffectedEntity maps to IFRAME, BASE_PAGE, VIRTUAL_PAGE, AJAX_REQUEST or
    // MOBILE_REQUEST. A filter on one of these data types is therefore covered only by a health
    // rule whose diagnostic criteria list it, or by APPLICATION_ERROR or ERROR, which clear every
    // filter.
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.IFRAME.name(), " IFrames");
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.BASE_PAGE.name(), " Pages");
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.VIRTUAL_PAGE.name(), " Virtual Pages");
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.AJAX_REQUEST.name(), " AJAX Requests");
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType.MOBILE_REQUEST.name(), "Mobile Network Requests");
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria.class.getSimpleName(), " Backends");
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.dto.policies.DBServerAffectedEntityMatchCriteria.class.getSimpleName(), " DB Servers");
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.dto.policies.InfoPointAffectedEntityMatchCriteria.class.getSimpleName(), " Information Points");
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.dto.policies.SimAffectedEntityMatchCriteria.class.getSimpleName(), " Machines");
    affectedEntityVsPrettyString.put(com.fenvetra.ee.controller.api.dto.policies.MobileApplicationEntityMatchCriteria.class.getSimpleName(), "Mobile Applications");
  }

  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public EventReactor createEventReactor(EventReactor dto)
    throws ServerException
  {
    // The marker is built from the incoming DTO before anything is stored, so both debug lines
    // carry the same context.
    EntityContextMarker marker = new EntityContextMarker.Builder().mark(dto).build();
    if (logger.isDebugEnabled(marker)) {
      logger.debug(marker, "creating event reactor " + dto.getName() + " with id " + dto.getId());
    }
    // Permission is checked before the event filter is looked at, so an unauthorized caller gets
    // the permission error whatever the content.
    this.permissionsManager.checkPermission(new com.fenvetra.ee.controller.api.dto.EntityDefinition(com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION, dto.getApplicationId()), com.fenvetra.ee.controller.api.constants.PermissionAction.CONFIG_EVENT_REACTOR, true);
    // A null filter is refused only after the permission check. No later step in this method can
    // run without a filter.
    if (dto.getEventFilter() == null) {
      throw new com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException("Event filter can not be null");
    }

    // This must run before validateEventReactor, which reads the event type and request experience
    // arrays rather than the boolean flags.
    dto.getEventFilter().setupEventTypesAndUserExperiencesFromBooleans();

    // Any validation failure throws before create, so nothing is stored and no listener is
    // registered.
    validateEventReactor(dto);

    // The creator is recorded as both creator and last modifier.
    Identity user = this.identityManager.getCurrentIdentityEntity().doToDTO();
    // Both fields get the same Identity object taken from the current identity entity.
    dto.setModifiedBy(user);
    dto.setCreatedBy(user);

    // From here on the stored reactor returned by create, not the input dto, is what the listener
    // captures and the caller receives.
    final EventReactor reactor = create(dto);
    // The processor is changed only after the transaction commits, so a rollback never leaves it
    // holding a reactor that was not stored. A processor failure is only logged, and the stored
    // row stays.
    this.transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener()
    {
      // This runs once, after a successful commit. The reactor it uses is the one captured when
      // the listener was registered.
      protected void doSuccessfulAfterCompletion()
      {
        try {
          EventReactorManager.this.processor.addEventReactors(new EventReactor[] { reactor });
          // Digest reactors, as decided by isDigestReactor, are also given a digest schedule once
          // they have been added.
          if (EventReactorManager.this.isDigestReactor(reactor))
            EventReactorManager.this.processor.scheduleDigest(reactor);
        }
        catch (ServerException ex) {
          // Only ServerException is caught. A runtime exception from the processor escapes this
          // listener.
          EventReactorManager.logger.error(marker, "Failed to add event notification configuration " + reactor.getName() + " to policy processor", ex);
        }
      }
    });
    // The flags are rebuilt from the stored lists so the returned object reads the same way the
    // callers' input did.
    if (reactor.getEventFilter() != null) {
      reactor.getEventFilter().setupBooleanFlagsFromEventTypesAndUserExperiences();
    }
    if (logger.isDebugEnabled(marker)) {
      logger.debug(marker, "created event reactor " + reactor.getName() + " with id " + reactor.getId());
    }
    return reactor;
  }

  /**
   * Rule: every entity filter type on the reactor must be covered by at least one selected health
   * rule, event type or request experience. Any type left uncovered is rejected. Example: filters
   * for BTAffectedEntityMatchCriteria and InfrastructureAffectedEntityMatchCriteria with only SLOW
   * selected leave the infrastructure type, so the call fails. Adding DEADLOCK or a health rule of
   * type INFRASTRUCTURE lets it pass.
   */
  private void validateEventReactor(EventReactor dto)
    throws ServerException
  {
    // needToValidate either throws "No events selected." or returns false when an event type
    // starts with "POLICY". In either case the filters are never checked.
    if (!needToValidate(dto)) {
      return;
    }
    APolicyAffectedEntityMatchCriteria[] entityFilters = dto.getEntityFilters();
    // A reactor with no entity filters has nothing to cover, so any selection of events is
    // accepted.
    if (org.apache.commons.lang.ArrayUtils.isEmpty(entityFilters)) {
      return;
    }
    // The set holds one string per distinct filter type. The three removal steps below strike
    // entries out of it as they find coverage.
    Set<String> selectedEntityFilterStrings = createEntityFilterStrings(entityFilters);

    // Strike out entity types covered by the selected policies, then event types, then request experiences
    for (int i = 1; (i < 4) && (!selectedEntityFilterStrings.isEmpty()); i++) {
      // The loop stops as soon as the set is empty, so later steps are skipped. Example: one
      // business transaction filter with health rule IDs and SLOW selected is cleared by a
      // BUSINESS_TRANSACTION rule in step 1, and SLOW is never read.
      switch (i) {
      case 1:
        removeSelectedEntitiesForPolicy(dto.getEventFilter().getPolicyIds(), selectedEntityFilterStrings);
        break;
      case 2:
        removeSelectedEntitiesForEvents(dto.getEventFilter().getEventTypeWrappers(), selectedEntityFilterStrings);
        break;
      case 3:
        removeSelectedEntitiesForRUE(dto.getEventFilter().getRequestExperiences(), selectedEntityFilterStrings);
      }
    }

    // Leftover types are joined with ", " in HashSet iteration order, which is not the order the
    // filters were given. Example: a lone leftover BTAffectedEntityMatchCriteria yields "Invalid
    // object selection. You cannot select  Business Transactions".
    if (!selectedEntityFilterStrings.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      for (String affectedEntityFilterType : selectedEntityFilterStrings) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(affectedEntityVsPrettyString.get(affectedEntityFilterType));
      }
      // The prefix is inserted after the loop, so the separator check at the top of the loop sees
      // only the labels.
      sb.insert(0, "Invalid object selection. You cannot select ");
      throw new com.fenvetra.ee.controller.api.exceptions.InternalServerException(sb.toString());
    }
  }

  /**
   * Filters are keyed by their exact class simple name. ApplicationDiagnosticDataMatchCriteria is
   * expanded into one entry per data type it lists, so each data type has to be covered on its
   * own. Duplicate types collapse in the set.
   */
  private Set<String> createEntityFilterStrings(APolicyAffectedEntityMatchCriteria[] entityFilters)
  {
    // A set makes two filters of the same class count as one requirement. Example: two
    // BTAffectedEntityMatchCriteria filters need a single covering selection.
    Set entityFilterStrings = new java.util.HashSet();
    for (APolicyAffectedEntityMatchCriteria entityFilter : entityFilters) {
      // The exact runtime simple name is used, so a subclass of a criteria class has its own name
      // and will not match its parent's map value.
      String filterType = entityFilter.getClass().getSimpleName();
      if (filterType.equals(com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria.class.getSimpleName())) {
        // Each listed data type name becomes its own entry. Example: a filter listing
        // SYNTH_JOB_REF and AJAX_REQUEST adds both names, and a synthetic event type removes only
        // SYNTH_JOB_REF.
        entityFilterStrings.addAll(java.util.Arrays.asList(((com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria)entityFilter).getApplicationDiagnosticDataTypes()));
      }
      else {
        entityFilterStrings.add(filterType);
      }
    }

    return entityFilterStrings;
  }

  /**
   * A reactor with no health rule IDs, no event types and no request experiences is always
   * rejected with "No events selected.", even when it has no entity filters. This check runs
   * before validateEventReactor looks at the filters. Health rule IDs return true before event
   * types are examined. Without them, a single event type starting with "POLICY" turns validation
   * off for the whole reactor.
   */
  private boolean needToValidate(EventReactor dto)
    throws ServerException
  {
    // Any health rule ID means validation runs, even if an event type in the same filter starts
    // with "POLICY".
    if (!org.apache.commons.lang.ArrayUtils.isEmpty(dto.getEventFilter().getPolicyIds())) {
      return true;
    }
    EventNotificationTypeWrapper[] eventTypeWrappers = dto.getEventFilter().getEventTypeWrappers();
    if (!org.apache.commons.lang.ArrayUtils.isEmpty(eventTypeWrappers)) {
      for (EventNotificationTypeWrapper eventTypeWrapper : eventTypeWrappers) {
        String eventType = eventTypeWrapper.getEventType();
        // The check is a prefix match on the raw event type string. The first matching wrapper
        // ends the scan with false.
        if (eventType.startsWith("POLICY")) {
          return false;
        }
      }
      // Every event type was checked and none starts with "POLICY", so the filters must be
      // validated.
      return true;
    }
    // This is reached only with no health rules and no event types. Request experiences alone
    // still require validation.
    if (!org.apache.commons.lang.ArrayUtils.isEmpty(dto.getEventFilter().getRequestExperiences())) {
      return true;
    }
    // Thrown as an InternalServerException, so create and update fail before anything is stored.
    throw new com.fenvetra.ee.controller.api.exceptions.InternalServerException("No events selected.");
  }

  /**
   * Every listed health rule must exist, or the whole save fails. A rule with diagnostic data
   * criteria covers the data types it names. Any other rule covers whatever its template type maps
   * to. Types with no mapping remove nothing.
   */
  private void removeSelectedEntitiesForPolicy(long[] policyIds, Set<String> entityFilterStrings)
    throws ServerException
  {
    if (org.apache.commons.lang.ArrayUtils.isEmpty(policyIds)) {
      return;
    }
    // The loop stops once every filter type is covered. A health rule ID listed after that point
    // is never looked up, so it cannot fail the save.
    for (int i = 0; (i < policyIds.length) && (!entityFilterStrings.isEmpty()); i++) {
      long policyId = policyIds[i];
      // The lookup is by ID alone; the application of the reactor being validated plays no part in
      // it.
      PolicyTemplate policy = this.policyMgr.getPolicyById(policyId);
      if (policy == null) {
        throw new com.fenvetra.ee.controller.api.exceptions.InternalServerException("Health Rule with id " + policyId + " does not exist.");
      }

      // The template type name is the key into eventTypeVsAffectedEntity. Example: a JMX rule
      // removes "JMXAffectedEntityMatchCriteria".
      String type = policy.getType().name();
      APolicyAffectedEntityMatchCriteria policyAffectedEntityMatchCriteria = policy.getAffectedEntityDefinitionRule();
      // Diagnostic data criteria take precedence over the template type: only the data types the
      // rule lists are removed, and its template type is not used.
      if ((policyAffectedEntityMatchCriteria instanceof ApplicationDiagnosticDataMatchCriteria)) {
        String[] applicationDiagnosticDataTypes = ((ApplicationDiagnosticDataMatchCriteria)policyAffectedEntityMatchCriteria).getApplicationDiagnosticDataTypes();
        for (String applicationDiagnosticDataType : applicationDiagnosticDataTypes)
          entityFilterStrings.remove(applicationDiagnosticDataType);
      }
      else {
        // A type with no map entry gives null, and removing null from a set of strings changes
        // nothing.
        entityFilterStrings.remove(eventTypeVsAffectedEntity.get(type));
      }
    }
  }

  /**
   * Event types starting with "POLICY" are skipped here. Event types missing from the map look up
   * null, and removing null has no effect.
   */
  @VisibleForTesting
  void removeSelectedEntitiesForEvents(EventNotificationTypeWrapper[] eventTypeWrappers, Set<String> entityFilterStrings)
  {
    if (org.apache.commons.lang.ArrayUtils.isEmpty(eventTypeWrappers)) {
      return;
    }
    for (int i = 0; (i < eventTypeWrappers.length) && (!entityFilterStrings.isEmpty()); i++) {
      EventNotificationTypeWrapper wrapper = eventTypeWrappers[i];
      // The event type string is used both for the "POLICY" prefix test and as the map key below.
      String eventType = wrapper.getEventType();
      if (!eventType.startsWith("POLICY"))
      {
        // APPLICATION_ERROR covers every filter type at once. It empties the set and returns,
        // ignoring any remaining wrappers.
        if (eventType.equals(com.fenvetra.ee.controller.api.constants.EventType.APPLICATION_ERROR.name())) {
          entityFilterStrings.clear();
          return;
        }
        // Example: DEADLOCK maps to "InfrastructureAffectedEntityMatchCriteria", so it clears an
        // infrastructure filter but leaves a business transaction filter in place.
        entityFilterStrings.remove(eventTypeVsAffectedEntity.get(eventType));
      }
    }
  }

  /**
   * A duration of exactly 1 minute is not a digest. Example: durationInMins 5 is a digest, and
   * durationInMins 1 is a digest only when batchActionsPerMinute is set.
   */
  private boolean isDigestReactor(EventReactor eventReactor) {
    return (eventReactor.getDurationInMins() > 1) || (eventReactor.isBatchActionsPerMinute());
  }

  /**
   * Only SLOW, VERY_SLOW and STALL have map entries, and they cover business transaction filters.
   * ERROR clears the set. Any other experience covers nothing.
   */
  private void removeSelectedEntitiesForRUE(RequestUserExperience[] requestExperiences, Set<String> entityFilterStrings)
  {
    if (org.apache.commons.lang.ArrayUtils.isEmpty(requestExperiences))
      return;
    for (int i = 0; (i < requestExperiences.length) && 
      (!entityFilterStrings.isEmpty()); i++) {
      RequestUserExperience reqExperience = requestExperiences[i];
      // ERROR acts here as APPLICATION_ERROR does for event types: it empties the set and ends the
      // loop.
      if (reqExperience == RequestUserExperience.ERROR) {
        entityFilterStrings.clear();
        break;
      }
      String eventType = reqExperience.name();
      // Example: VERY_SLOW gives "BTAffectedEntityMatchCriteria", which is then removed. An
      // experience with no entry gives null and removes nothing.
      String validFilterType = eventTypeVsAffectedEntity.get(eventType);
      entityFilterStrings.remove(validFilterType);
    }
  }

  /**
   * This method does no permission check; callers must do it, as updateEventReactor does. It
   * expects a non-null event filter.
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public EventReactor updateEventReactorInternal(final EventReactor dto) throws ServerException
  {
    // The marker and the first debug line use the incoming dto; the final debug line uses the
    // stored reactor.
    EntityContextMarker marker = new EntityContextMarker.Builder().mark(dto).build();
    if (logger.isDebugEnabled(marker)) {
      logger.debug(marker, "updating event reactor " + dto.getName() + " with id " + dto.getId());
    }

    // The boolean flags are converted into event type and request experience lists before
    // validation, matching the order used in createEventReactor.
    dto.getEventFilter().setupEventTypesAndUserExperiencesFromBooleans();

    validateEventReactor(dto);

    // A validation failure throws before update, so the stored row and the processor stay
    // unchanged.
    final EventReactor reactor = update(dto);
    // After commit, a reactor that is disabled or no longer digest has its pending digest
    // cancelled. An enabled digest reactor is rescheduled.
    this.transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener()
    {
      protected void doSuccessfulAfterCompletion() {
        try {
          // The processor's copy is replaced first, then the digest state is brought in line with
          // the new settings.
          EventReactorManager.this.processor.updateEventReactors(new EventReactor[] { reactor });
          // Example: durationInMins 5 and enabled schedules a digest. The same reactor disabled,
          // or durationInMins 1 without batching, has its digest cancelled instead.
          if ((EventReactorManager.this.isDigestReactor(reactor)) && (reactor.isEnabled()))
            EventReactorManager.this.processor.scheduleDigest(reactor);
          else {
            EventReactorManager.this.processor.cancelDigest(reactor.getId());
          }
        }
        catch (ServerException ex) {
          // The message names both the input dto and the stored reactor, so a failed rename shows
          // the old and new values side by side.
          EventReactorManager.logger.error(marker, "Failed to remove event notification configuration " + dto.getName() + " then re-add event notification configuration " + reactor.getName() + " back to policy processor", ex);
        } }
    });
    // Flags are rebuilt on the returned reactor so the caller reads it in the same boolean form it
    // sent.
    if (reactor.getEventFilter() != null) {
      reactor.getEventFilter().setupBooleanFlagsFromEventTypesAndUserExperiences();
    }
    if (logger.isDebugEnabled(marker)) {
      logger.debug(marker, "updated event reactor " + reactor.getName() + " with id " + reactor.getId());
    }
    return reactor;
  }

  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public EventReactor updateEventReactor(EventReactor dto)
    throws ServerException
  {
    // Permission is checked against the application ID carried in the dto itself, before any
    // stored data is read.
    this.permissionsManager.checkPermission(new com.fenvetra.ee.controller.api.dto.EntityDefinition(com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION, dto.getApplicationId()), com.fenvetra.ee.controller.api.constants.PermissionAction.CONFIG_EVENT_REACTOR, true);

    return updateEventReactorInternal(dto);
  }

  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public List<EventReactorEntity> getEventReactorsByIds(long appId, long... eventReactorIds)
  {
    // Returns entities straight from the DAO with no permission check and no flag rebuilding.
    // exportPolicies relies on it after making its own VIEW check.
    return this.eventReactorDao.getAllEntitiesByIds(appId, eventReactorIds);
  }

  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public List<EventReactorEntity> getEventReactorsByNames(long appId, List<String> names)
  {
    // Used by importPolicies to find existing reactors in the application whose names clash with
    // imported ones.
    return this.eventReactorDao.getAllEntitiesByNames(appId, names);
  }

  /**
   * A null or empty array does nothing. Each ID is expected to exist. Permission is checked
   * against that reactor's own application before it is deleted.
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void deleteEventReactors(long... ids)
    throws ServerException
  {
    if (org.apache.commons.lang.ArrayUtils.isEmpty(ids)) {
      return;
    }
    for (long id : ids) {
      // Each ID is read and deleted in turn, so a failure on a later ID comes after earlier
      // reactors in the same call were already deleted in this transaction.
      final EventReactorEntity entity = getConfigEntity(id, true).orElse(null);
      // The DTO is captured before delete(), because the after-commit listener needs the
      // configuration once the row is gone.
      final Collection configs = new java.util.ArrayList(1);
      configs.add(entity.toDTO());

      // The check uses the application of the stored entity, not a caller-supplied ID. A failure
      // throws before this reactor is deleted.
      this.permissionsManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, entity.getApplication().getId().longValue()), PermissionAction.CONFIG_EVENT_REACTOR, true);

      // The row is removed through the base persistor by ID. The configs list still holds the DTO
      // for the listener to use.
      delete(id);

      // One listener is registered per deleted reactor, so the processor receives one removal call
      // for each.
      this.transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener()
      {
        protected void doSuccessfulAfterCompletion() {
          try {
            EventReactorManager.this.processor.removeEventReactors((EventReactor[])configs.toArray(new EventReactor[configs.size()]));
            // cancelDigest is called with the stored ID whether or not the reactor was a digest
            // reactor.
            EventReactorManager.this.processor.cancelDigest(entity.getId());
          }
          catch (ServerException ex) {
            // Only ServerException is logged here. The row stays deleted even when the processor
            // keeps its copy.
            EventReactorManager.logger.error("Event notification configuration  was deleted but failed removing it from policy processor", ex);
          }
        }
      });
    }
  }

  /**
   * Flags are rebuilt from the stored lists. A null result is returned as is.
   */
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public EventReactor[] getAllEventReactorsForApp(long appId) throws ServerException
  {
    EventReactor[] reactors = getAllForApplication(appId, false);
    if (reactors != null) {
      for (EventReactor reactor : reactors) {
        if (reactor.getEventFilter() != null) {
          // Reactors without a filter are skipped. The others get their boolean flags rebuilt from
          // the stored lists before being returned.
          reactor.getEventFilter().setupBooleanFlagsFromEventTypesAndUserExperiences();
        }
      }
    }
    return reactors;
  }

  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public List<EventReactorEntity> getAllEventReactorsForApplication(long appId) {
    // Returns raw entities from the DAO with no permission check. exportPolicies uses it when no
    // single policy ID is given.
    return this.eventReactorDao.getAllEventReactorsForApplication(appId);
  }

  /**
   * The result has the same length and order as the input. An ID with no reactor leaves null at
   * its index. Null or empty input returns an empty array.
   */
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public EventReactor[] getEventReactorById(long... eventReactorIds)
    throws ServerException
  {
    if (org.apache.commons.lang.ArrayUtils.isEmpty(eventReactorIds)) {
      return new EventReactor[0];
    }
    // The output array matches the input length, so reactors[i] always corresponds to
    // eventReactorIds[i].
    EventReactor[] reactors = new EventReactor[eventReactorIds.length];
    int i = 0;
    for (long eventReactorId : eventReactorIds) {
      // A missing ID stores null rather than throwing. The loop below skips nulls when rebuilding
      // flags.
      reactors[i] = getById(eventReactorId).orElse(null);
      i++;
    }
    for (EventReactor reactor : reactors) {
      if ((reactor != null) && (reactor.getEventFilter() != null)) {
        reactor.getEventFilter().setupBooleanFlagsFromEventTypesAndUserExperiences();
      }
    }
    return reactors;
  }

  public void setEventReactorsEnabledForApplication(long appId, boolean enabled)
  {
  }

  public void onCreate(APersistentObject object)
    throws ServerException
  {
  }

  /**
   * Failure for one application is logged and does not stop the others.
   */
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public void shutdownEventReactors()
  {
    // Reactors are handed to the processor one application at a time, unlike init, which makes a
    // single combined call.
    for (Long id : this.applicationManager.getAllActiveApplicationIds()) { long applicationId = id;
      try {
        EventReactor[] configs = getAllForApplicationInternal(applicationId);
        // The processor gets the stored configurations straight from getAllForApplicationInternal,
        // without any flag rebuilding.
        this.processor.shutdownEventReactors(configs);
      } catch (Exception e) {
        // The catch covers every exception type, so a failure for one application does not keep
        // the remaining applications from being shut down.
        logger.error("Error removing the event notification configurations from the policy processor for application id:" + applicationId, e);
      }
    }
  }

  /**
   * Only Application deletions are accepted, so objectIds are application IDs.
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void onBeforeDelete(Class<? extends com.fenvetra.ee.controller.api.dto.APersistentObject> objectClass, Set<Long> objectIds)
    throws ServerException
  {
    ConfigObjectListenerHelper.assertType(objectClass, Application.class);
    // Every reactor of every application in the set is deleted in one bulk operation, together
    // with the applications' actions.
    deleteConfigs(objectIds);
  }

  /**
   * The DTOs are read before the bulk delete so the after-commit listener can still hand them to
   * the processor. Actions for the deleted applications are removed inside the current
   * transaction, not after commit.
   */
  private void deleteConfigs(Set<Long> applicationIds) throws ServerException
  {
    // The same EntityManager is passed to the bulk delete below.
    EntityManager entityManager = this.entityManagerProvider.get();

    // All the applications' reactors are loaded in a single DAO call and converted to DTOs before
    // anything is deleted.
    final Collection eventReactorConfigs = Arrays.asList(AEntity.toDTOs(this.eventReactorDao.getEntitiesForApplications(applicationIds), EventReactor.class));

    // The IDs are boxed to fit the helper's list parameter. Example: IDs 7 and 9 become the list
    // [7L, 9L].
    this.deleteEntitiesHelper.deleteEntities(EventReactorEntity.class, Arrays.asList(ArrayUtils.toObject(APersistentObject.getIds(eventReactorConfigs))), entityManager);

    // One listener removes every deleted reactor from the processor in a single call after commit.
    this.transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener()
    {
      protected void doSuccessfulAfterCompletion() {
        try {
          EventReactorManager.this.processor.removeEventReactors((EventReactor[])eventReactorConfigs.toArray(new EventReactor[eventReactorConfigs.size()]));
        }
        catch (ServerException ex)
        {
          EventReactorManager.logger.error("Event notification configuration  was deleted but failed removing it from policy processor", ex);
        }
      }
    });
    for (Long appId : applicationIds) {
      // Actions are fetched and deleted one application at a time. An application with no actions
      // passes an empty ID array to deleteActions.
      Action[] actions = this.actionService.getActionsForApplication(appId);
      this.actionService.deleteActions(APersistentObject.getIds(actions));
    }
  }

  /**
   * NEVER means this must be called outside a transaction. It needs CONFIG_ACTIONS permission and
   * an active controller. Event and request segment triggers must exist and be at most 24 hours
   * (86,400,000 ms) old. An event exactly 86,400,000 ms old passes, and one ms older is refused.
   * Any other trigger type goes straight to execution without these lookups.
   */
  @TransactionAttribute(TransactionAttributeType.NEVER)
  public void approveRunbookAction(long applicationId, String triggerType, long triggerId, long actionId, long eventReactorId)
    throws ServerException
  {
    // Approval needs CONFIG_ACTIONS on the application. This is a different permission from the
    // CONFIG_EVENT_REACTOR used for reactor changes.
    this.permissionsManager.checkPermission(new com.fenvetra.ee.controller.api.dto.EntityDefinition(com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION, applicationId), com.fenvetra.ee.controller.api.constants.PermissionAction.CONFIG_ACTIONS, true);
    checkAccount(applicationId);
    // The controller must be active before any trigger lookup is made.
    if (!this.controllerMgr.isActive()) {
      throw new com.fenvetra.ee.controller.api.exceptions.InternalServerException("Currently the controller is not running in active mode. So can not run the action at this time.");
    }
    // equals is called on triggerType, so it must not be null. The two trigger types are matched
    // by their exact strings.
    if (triggerType.equals("TRIGGER_TYPE_EVENT")) {
      EventSummary eventSummary = this.eventManager.getEventSummaryById(triggerId, null);

      if (eventSummary == null) {
        throw new com.fenvetra.ee.controller.api.exceptions.InternalServerException("Event with id " + triggerId + " can not be found.");
      }

      // Both times are in epoch milliseconds. An event time later than now makes the difference
      // negative, which passes the check.
      long currentTime = com.fenvetra.ee.util.clock.ClockUtils.getCurrentTime();
      Date eventTime = eventSummary.getEventTime();
      // Example: an event 25 hours old gives 90,000,000 ms, which is greater than 86,400,000 ms,
      // so approval is refused.
      if (currentTime - eventTime.getTime() > MILLIS_IN_DAY) {
        throw new com.fenvetra.ee.controller.api.exceptions.InternalServerException(new StringBuilder().append("Actions can be performed only for events which occured with in the last 24 hours. ").append("This event occured at ").append(eventTime).append(" so").append("this action can not be performed.").toString());
      }

    }
    else if (triggerType.equals("TRIGGER_TYPE_RSD")) {
      // The lookup skips its own permission check. The application-level CONFIG_ACTIONS check
      // above is the only one applied.
      RequestSegmentData rsd = this.reqMgr.getRequestSegmentDataByIdNoPermCheck(triggerId, null);
      if (rsd == null) {
        throw new com.fenvetra.ee.controller.api.exceptions.InternalServerException("Event with id " + triggerId + " can not be found.");
      }
      long currentTime = com.fenvetra.ee.util.clock.ClockUtils.getCurrentTime();
      // The age of a request segment is measured from its server start time.
      long eventTime = rsd.getServerStartTime();

      // Same rule as for events. Example: a server start time 23 hours ago gives 82,800,000 ms,
      // which passes.
      if (currentTime - eventTime > MILLIS_IN_DAY) {
        throw new com.fenvetra.ee.controller.api.exceptions.InternalServerException(new StringBuilder().append("Actions can be performed only for events which occured with in the last 24 hours. ").append("This event occured at ").append(eventTime).append(" so").append("this action can not be performed.").toString());
      }

    }

    // triggerType is passed through unchanged, so the executor receives the same string that was
    // checked above.
    this.actionExecutionMgr.executeAdjudicatedAction(triggerId, actionId, eventReactorId, triggerType);
  }

  /**
   * Unlike approval, cancelling has no age limit. It records an ADJUDICATION_CANCELLED event owned
   * by the application. Trigger types other than the two named ones skip the existence check.
   */
  @TransactionAttribute(TransactionAttributeType.NEVER)
  public void cancelRunbookAction(long applicationId, String triggerType, long triggerId, long actionId)
    throws ServerException
  {
    // Cancelling requires the same CONFIG_ACTIONS permission and active-controller state that
    // approving does.
    this.permissionsManager.checkPermission(new com.fenvetra.ee.controller.api.dto.EntityDefinition(com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION, applicationId), com.fenvetra.ee.controller.api.constants.PermissionAction.CONFIG_ACTIONS, true);
    checkAccount(applicationId);
    if (!this.controllerMgr.isActive()) {
      throw new com.fenvetra.ee.controller.api.exceptions.InternalServerException("Currently the controller is not running in active mode. So can not run the action at this time.");
    }
    // Only existence is checked here. The summary is not read further, because cancelling has no
    // age limit.
    if (triggerType.equals("TRIGGER_TYPE_EVENT")) {
      EventSummary eventSummary = this.eventManager.getEventSummaryById(triggerId, null);

      if (eventSummary == null) {
        throw new com.fenvetra.ee.controller.api.exceptions.InternalServerException("Event with id " + triggerId + " can not be found.");
      }

    }
    else if (triggerType.equals("TRIGGER_TYPE_RSD")) {
      RequestSegmentData rsd = this.reqMgr.getRequestSegmentDataByIdNoPermCheck(triggerId, null);
      if (rsd == null) {
        throw new com.fenvetra.ee.controller.api.exceptions.InternalServerException("Event with id " + triggerId + " can not be found.");
      }
    }

    // The event records the action, the trigger and its type, so the cancellation can be matched
    // to the pending approval.
    this.eventManager.createAdjudicationEvent(new EventOwner(com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION, applicationId), actionId, triggerId, EventType.ADJUDICATION_CANCELLED, triggerType);
  }

  /**
   * Each reactor goes through updateEventReactor, so permission and validation run again per
   * reactor. One that no longer validates makes the whole call fail. The IDs are expected to
   * exist.
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void setEnabled(boolean enabled, long[] eventReactorIds) throws ServerException
  {
    // Missing IDs come back as null entries in this array.
    EventReactor[] eventReactors = getEventReactorById(eventReactorIds);
    for (EventReactor eventReactor : eventReactors) {
      // The flag is changed on the loaded DTO, which updateEventReactor then validates and stores
      // as a full update.
      eventReactor.setEnabled(enabled);
      // Each call registers its own after-commit listener. Example: disabling a digest reactor
      // cancels its digest once the transaction commits.
      updateEventReactor(eventReactor);
    }
  }

  /**
   * VIEW permission is enough. A given policyId exports only that reactor. An empty result writes
   * nothing to contentWriter.
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void exportPolicies(long applicationId, Writer contentWriter, java.util.logging.Logger logger, Long policyId) throws ServerException {
    // Reading is enough to export, so this check uses VIEW rather than CONFIG_EVENT_REACTOR.
    this.permissionsManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.VIEW, true);
    final List policies;
    // A single ID is wrapped into an array. If it belongs to no reactor of this application, the
    // list is empty and nothing is exported.
    if (policyId != null)
      policies = getEventReactorsByIds(applicationId, new long[] { policyId.longValue() });
    else {
      policies = getAllEventReactorsForApplication(applicationId);
    }
    if (!policies.isEmpty()) {
      // Inside this method the logger parameter hides the class's static logger. The exporter
      // receives the caller's java.util.logging logger and the EntityManager of this call.
      PolicyExporter exporter = new PolicyExporter(this.applicationManager, this.compMgr, this.dbMonService, this.infoPointMgr, this.maMgr, this.importExportEntityService, this.btService, this.jmxMgr, this.addMgr, this.policyMgr, this, this.entityManagerProvider.get(), this.simMachineNodeMapper, this.machineMgr, this.identityAccessClient, this.metadataCache, logger, this.relevantAppEntitiesFactory);

      exporter.exportPolicies(policies, contentWriter);
    }
  }

  /**
   * The permission check sits outside the try, so it throws. Parse and import failures are caught
   * and returned as errors inside the JSON result instead. The input must be a JSON array of
   * EventReactorTemplate.
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public String importPolicies(final Application application, InputStream inputStream, boolean shouldOverwrite, java.util.logging.Logger importerLogger) throws ServerException
  {
    // This is the only check that can throw out of the method. Everything below is wrapped and
    // reported through the JSON result instead.
    this.permissionsManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, application.getId()), PermissionAction.CONFIG_EVENT_REACTOR, true);

    EntityManager entityManager = this.entityManagerProvider.get();
    // The same result object is given to the importer, so the importer's messages and this
    // method's warnings and errors end up in one JSON document.
    PolicyImportResult importResult = new PolicyImportResult();
    PolicyImporter importer = new PolicyImporter(this.applicationManager, this.compMgr, this.dbMonService, this.infoPointMgr, this.maMgr, this.importExportEntityService, this.jmxMgr, this.addMgr, this.policyMgr, this, entityManager, importerLogger, importResult, this.simMachineNodeMapper, this.machineMgr, this.identityAccessClient, this.metadataCache, this.relevantAppEntitiesFactory, this.actionService, this.backendService);

    String uiExMsg = null;
    Exception exception = null;
    try
    {
      ObjectMapper objectMapper = new ObjectMapper();
      objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
      // The type tells Jackson to read a List of EventReactorTemplate, so a top-level JSON object
      // instead of an array fails as a mapping error.
      JavaType type = objectMapper.getTypeFactory().constructCollectionType(List.class, EventReactorTemplate.class);

      List<EventReactorTemplate> templates = (List)objectMapper.readValue(inputStream, type);
      IdentityEntity user = null;
      // A missing current identity is tolerated; the import continues with a null user.
      try {
        user = this.identityManager.getCurrentIdentityEntity();
      } catch (Exception e) {
        // This uses the class's own logger; the caller's importerLogger is used only for the final
        // failure entry.
        logger.warn("ID000378 : current user is not set while importing policies.", e);
      }
      // Persisting happens below, one entity at a time, once name conflicts with existing reactors
      // have been settled.
      List<EventReactorEntity> policyEntities = importer.importPoliciesToAppFromInputStream(application.getName(), templates, user);

      if (!policyEntities.isEmpty()) {
        List importedPolicyNames = new java.util.ArrayList(policyEntities.size());
        for (EventReactorEntity importedPolicy : policyEntities) {
          importedPolicyNames.add(importedPolicy.getName());
        }
        // The conflict lookup is limited to this application's reactors and to the imported names.
        List<EventReactorEntity> policyNameAndIdAlreadyInUse = getEventReactorsByNames(application.getId(), importedPolicyNames);
        List<EventReactorEntity> filteredPolicies;
        long overwrittenPolicyCount;
        // Names already used in this application are either overwritten or reported as errors and
        // skipped. Only names without a conflict reach filteredPolicies.
        if (!policyNameAndIdAlreadyInUse.isEmpty()) {
          overwrittenPolicyCount = 0L;

          // The size given is only an initial capacity; the list grows as needed.
          filteredPolicies = new java.util.ArrayList(policyEntities.size() - policyNameAndIdAlreadyInUse.size());
          // Existing reactors are keyed by name. If two share a name, the later one in the lookup
          // result replaces the earlier.
          Map existingPoliciesNameEntityMap = new java.util.HashMap(policyNameAndIdAlreadyInUse.size());
          for (EventReactorEntity obj : policyNameAndIdAlreadyInUse) {
            existingPoliciesNameEntityMap.put(obj.getName(), obj);
          }
          for (EventReactorEntity policyEntity : policyEntities)
          {
            // A null here means the name is new, so the entity goes into filteredPolicies for the
            // persist loop below.
            EventReactorEntity oldPolicyEntity = (EventReactorEntity)existingPoliciesNameEntityMap.get(policyEntity.getName());
            if (oldPolicyEntity != null) {
              if (shouldOverwrite) {
                // The old reactor goes through deleteEventReactors, so its permission check,
                // processor removal and digest cancellation all apply.
                deleteEventReactors(new long[] { oldPolicyEntity.getId() });

                // The flush sends the delete to the database before a row with the same name is
                // persisted.
                entityManager.flush();

                // The imported entity is persisted with the name the deleted reactor had.
                entityManager.persist(policyEntity);

                // The DTO is taken after persist and captured for the after-commit listener.
                final EventReactor reactor = policyEntity.toDTO();
                this.transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener()
                {
                  protected void doSuccessfulAfterCompletion() {
                    try {
                      EventReactorManager.this.processor.addEventReactors(new EventReactor[] { reactor });
                      if (EventReactorManager.this.isDigestReactor(reactor))
                        EventReactorManager.this.processor.scheduleDigest(reactor);
                    }
                    catch (ServerException ex) {
                      EventReactorManager.logger.error("Failed to add event notification configuration " + reactor.getName() + " to policy processor", ex);
                    }
                  }
                });
                // Overwritten entities are counted here and not added to filteredPolicies, so the
                // persist loop below does not store them a second time.
                ++overwrittenPolicyCount;
                importResult.appendWarning("Overwriting policy " + policyEntity.getName());
                continue;
              }
              // Without overwrite, the clash is reported as an error and the entity is dropped;
              // the existing reactor is left untouched.
              importResult.appendError(String.format("Not importing %s with name: %s, since it already exists.", new Object[] { "Policy", policyEntity.getName() }));
              continue;
            }

            filteredPolicies.add(policyEntity);
          }
        }
        else {
          // With no clashes, every entity the importer returned is persisted.
          filteredPolicies = policyEntities;
          overwrittenPolicyCount = 0L;
        }

        for (final EventReactorEntity policyEntity : filteredPolicies) {
          // Each entity is persisted on its own and gets a listener that adds it to the processor
          // and schedules a digest if needed.
          entityManager.persist(policyEntity);

          final EventReactor reactor = policyEntity.toDTO();
          this.transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener()
          {
            protected void doSuccessfulAfterCompletion() {
              try {
                EventReactorManager.this.processor.addEventReactors(new EventReactor[] { reactor });
                if (EventReactorManager.this.isDigestReactor(reactor))
                  EventReactorManager.this.processor.scheduleDigest(reactor);
              }
              catch (ServerException ex) {
                EventReactorManager.logger.error("Failed to add event notification configuration " + reactor.getName() + " to policy processor", ex);
              }
            }
          });
        }

        // Overwritten policies are not counted in filteredPolicies. Example: 5 templates, 2 with
        // existing names. With overwrite this gives "Overwritten 2 and imported 3 of 5 policies."
        // Without it, success is false and the message is "Imported 3 out of 5 policies."
        if (filteredPolicies.size() != templates.size())
          if (shouldOverwrite)
            importResult.appendWarning(String.format("Overwritten %d and imported %d of %d %s", new Object[] { Long.valueOf(overwrittenPolicyCount), Integer.valueOf(filteredPolicies.size()), Integer.valueOf(templates.size()), "policies." }));
          else {
            // The comparison is with the template count, so any shortfall marks the import
            // unsuccessful: a name clash, or a template for which the importer returned no entity.
            importResult.setSuccess(false);
            importResult.appendWarning(String.format("Imported %d out of %d %s", new Object[] { Integer.valueOf(filteredPolicies.size()), Integer.valueOf(templates.size()), "policies." }));
          }
      }
      else
      {
        // The importer returned nothing, so the result reports 0 of the template count.
        importResult.appendWarning(String.format("Imported %d out of %d %s", new Object[] { Integer.valueOf(0), Integer.valueOf(templates.size()), "policies." }));
      }
    }
    catch (com.fasterxml.jackson.core.JsonParseException ex)
    {
      // Syntax errors and shape mismatches get separate messages. The generic Exception catch must
      // stay last, since it is their supertype.
      uiExMsg = "Invalid Json format. Please validate the Json syntax for the input file.";
      // Jackson syntax errors land here. JsonParseException and JsonMappingException are separate
      // subtypes, so each branch catches only its own kind.
      exception = ex;
    } catch (com.fasterxml.jackson.databind.JsonMappingException ex) {
      // The JSON is well formed but does not bind to the template shape. Example: a field holding
      // a string where an array is expected.
      uiExMsg = "Invalid Json format. Json doesn't match the expected format";
      exception = ex;
    } catch (Exception ex) {
      // Exceptions without a message fall back to toString() so the error entry is never empty.
      uiExMsg = ex.getMessage();
      // Any other failure, including one thrown by the importer or during persist, is reported
      // with its message.
      exception = ex;
      if (uiExMsg == null) {
        uiExMsg = ex.toString();
      }
    }
    if (exception != null) {
      // The full exception goes to the caller's logger at INFO, while the user sees only uiExMsg.
      importerLogger.log(Level.INFO, exception.getMessage(), exception);
      importResult.appendError(uiExMsg);
    }
    // The result is returned even after a caught failure. The method returns normally and does not
    // itself undo entities persisted earlier in the call.
    return importResult.toJSON();
  }

  /**
   * Snooze and action methods from here on pass their arguments straight to the window and action
   * services.
   */
  public ActionSuppressionWindow createSnooze(ActionSuppressionWindow dto) throws ServerException
  {
    return this.actionSuppressWindowService.createSnooze(dto);
  }

  public void updateActionSuppressionWindow(ActionSuppressionWindow actionSuppressionWindow) throws ServerException
  {
    this.actionSuppressWindowService.updateActionSuppressionWindow(actionSuppressionWindow);
  }

  public EntityDefinition[] getRuntimeStateForSnooze(ActionSuppressionWindow dto) throws ServerException
  {
    return this.actionSuppressWindowService.getRuntimeStateForSnooze(dto);
  }

  public void cancelSnooze(ActionSuppressionWindow dto) throws ServerException
  {
    this.actionSuppressWindowService.cancelSnooze(dto);
  }

  public ActionSuppressionWindow[] getWindowsOfApplication(long appId)
  {
    return this.actionSuppressWindowService.getWindowsOfApplication(appId);
  }

  public ActionSuppressionWindow getWindowById(long id)
  {
    return this.actionSuppressWindowService.getWindowById(id);
  }

  /**
   * Unlike the reactor methods above, the action methods make no permission check of their own;
   * whatever the action service enforces applies.
   */
  public Action createAction(Action dto)
    throws ServerException
  {
    return this.actionService.createAction(dto);
  }

  public Action updateAction(Action dto) throws ServerException
  {
    return this.actionService.updateAction(dto);
  }

  public Action[] getActionsForApplication(long appId) throws ServerException
  {
    return this.actionService.getActionsForApplication(appId);
  }

  public Action[] getActionByIds(long... actionIds) throws ServerException
  {
    return this.actionService.getActionsByIds(actionIds);
  }

  public void deleteActions(long... ids) throws ServerException
  {
    // This is the same service call that deleteConfigs uses to remove an application's actions.
    this.actionService.deleteActions(ids);
  }

  public void exportActions(long applicationId, Writer contentWriter, java.util.logging.Logger logger, long... actionsIds) throws ServerException
  {
    this.actionService.exportActions(applicationId, contentWriter, logger, actionsIds);
  }

  public String importActions(Application application, InputStream inputStream, java.util.logging.Logger logger) throws ServerException
  {
    return this.actionService.importActions(application, inputStream, logger);
  }

  /**
   * These maps are shared by all instances and written only by initializeValidationMaps. A key
   * that is absent reads as null.
   */
  private static final Map<String, String> eventTypeVsAffectedEntity = new HashMap();
  /**
   * Keys are either criteria class simple names or diagnostic data type names, the same strings
   * that createEntityFilterStrings produces. Values are the labels joined into the rejection
   * message.
   */
  private static final Map<String, String> affectedEntityVsPrettyString = new HashMap();
}
