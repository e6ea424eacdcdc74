/*
 * Manages an application's info point gatherer configurations as a container-managed session bean.
 * It creates, updates and deletes them together with the metrics they own, answers lookup and
 * stale-entity queries, and builds per-info-point performance summaries. Creation registers one
 * metric per custom metric definition and one per default metric type, all named under a prefix
 * built from the info point id. Updates reconcile custom definitions by id, and deletions collect
 * metric ids before removing configs and then metrics. Each change enqueues metric tree events.
 * Agent-facing reads go through a per-application cache held in the metadata cache, which
 * refreshIPCache rebuilds under a lock when the newest lastModifiedTimestamp changes.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricHierarchyModificationService;
import com.appdynamics.metric.query.MetricQueryManagerTestBean;
import com.appdynamics.metricbrowser.event.InfoPointMetricTreeEvent;
import com.appdynamics.metricbrowser.event.MetricTreeEvent;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.InfoPointGathererConfigDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.InfoPointCustomMetricValue;
import com.fenvetra.ee.controller.api.dto.InfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.InfoPointMetricDefinition;
import com.fenvetra.ee.controller.api.dto.InfoPointObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IInfoPointGathererConfigManager;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.manage.StaleEntityHelper;
import com.fenvetra.ee.controller.beans.manage.entitycache.MetricLifecycleEvent;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.InfoPointGathererConfigEntity;
import com.fenvetra.ee.controller.entity.InfoPointMetricDefinitionEntity;
import com.fenvetra.ee.controller.entity.InfoPointMetricType;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.rest.controller.request.InfoPointGathererConfigs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import javax.persistence.Query;

/**
 * Relies on the base persistor for _createEntity, _update, _getById, checkPermission,
 * eventProcessor and configManager, and overrides its update and delete hooks below.
 */
@Stateless
@Local({ IInfoPointGathererConfigManager.class, IInfoPointGathererConfigManagerInternal.class })
@Interceptors(GuiceInterceptor.class)
public class InfoPointGathererConfigManagerBean extends AAppConfigObjectPersistorBean<AgentSpecificInfoPointGathererConfig, InfoPointGathererConfigEntity>
        implements IInfoPointGathererConfigManagerInternal {

    // Level FINE enables the detailed dump of metric values and summaries built in
    // getInfoPointPerfSummariesForApp.
    private static final Logger logger = Logger.getLogger("com.appdynamics.IPS");
    // MAX over an empty set yields null when the application has no info points, and
    // getLatestInfoPointConfigTimestamp turns that into -1.
    private static final String GET_LATEST_INFO_POINT_CONFIG_TIMESTAMP = "select MAX(e.lastModifiedTimestamp) from InfoPointGathererConfigEntity e  where e.application.id = :applicationId";

    // The constructor expression builds one InfoPointDefaultMetric per pair of info point and
    // default metric. Ordering by ip.id keeps the rows of one info point next to each other, which
    // the summary code relies on when it groups them.
    private static final String FIND_INFOPOINT_DEFAULT_METRICS_FOR_APPLICATIONS = "SELECT new "
            + InfoPointDefaultMetric.class.getName() + "(ip.id, m.id, m.name) "
            + "from InfoPointGathererConfigEntity ip " + "join ip.defaultMetrics m "
            + "where ip.application.id IN (:applicationIds) order by ip.id";

    // Inner joins on the definitions and their metric leave out definitions that have no metric.
    // Rows are ordered by info point id, then definition id, so the custom values of each info
    // point stay in definition order.
    private static final String FIND_INFOPOINT_CUSTOM_METRICS_FOR_APPLICATIONS = "SELECT new "
            + InfoPointCustomMetric.class.getName() + "(ip.id, ipmd.id, m.id) "
            + "from InfoPointGathererConfigEntity ip " + "join ip.customMetricDefinitions ipmd "
            + "join ipmd.metric m " + "where ip.application.id IN (:applicationIds) "
            + "order by ip.id, ipmd.id";

    // Creates, registers and deletes the metrics owned by info points.
    @EJB
    private IMetricQueryManagerInternal metricManager;
    // Used only by refreshCaches to list the active application ids.
    @EJB
    private IApplicationManagerInternal appMgr;

    // Holds the per-application TimestampedObject that caches configs, plus the node and
    // application metadata used to resolve accounts and agents.
    @Inject
    private IMetadataCache entityCache;

    // Supplies lookups by id and the mapping from application ids to info point ids used by the
    // stale-entity queries.
    @Inject
    private InfoPointGathererConfigDao infoPointGathererConfigDao;

    @Inject
    private ApplicationDao applicationDao;

    // Decides which info points count as stale for a retention period, and whether an application
    // is too new to be checked.
    @Inject
    private StaleEntityHelper staleEntityHelper;

    // Removes config entities by id through the given entity manager, for both single deletes and
    // application deletes.
    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    // Notified when a custom metric is renamed, so the metric hierarchy follows the new name.
    @Inject
    private MetricHierarchyModificationService metricHierarchyModificationService;

    // Fetches rolled-up metric data when test data mode is off.
    @Inject
    private MetricQueryServiceAdapter metricQueryServiceAdapter;


    // No startup work is needed, because the cache is filled lazily the first time refreshIPCache
    // finds it empty.
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void init() {
    }

    // Passing true rebuilds the cache whenever the stored timestamp differs from the database. Any
    // failure is logged and swallowed by refreshIPCache.
    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public void refreshCache(long application) {
        refreshIPCache(application, true);
    }

    // Row type for the default-metrics query. It resolves the metric's type from its name at load
    // time.
    public static class InfoPointDefaultMetric {
        private final long infoPointId;
        private final long metricId;
        private final InfoPointMetricType metricType;

        /**
         * The short name returned by MetricEntity.getShortName must map to an InfoPointMetricType.
         * Otherwise the IllegalArgumentException aborts the whole query, so one unexpected metric
         * name fails every summary for the application.
         */
        public InfoPointDefaultMetric(Long infoPointId, Long metricId, String fullyQualifiedMetricName) {
            this.infoPointId = infoPointId;
            this.metricId = metricId;
            this.metricType = InfoPointMetricType.getTypeByMetricName(MetricEntity.getShortName(fullyQualifiedMetricName));
            if (null == this.metricType) {
                throw new IllegalArgumentException("fully qualified metric name: " + fullyQualifiedMetricName
                        + " cannot be mapped to a info point metric type ");
            }
        }

        public long getInfoPointId() {
            return infoPointId;
        }

        public long getMetricId() {
            return metricId;
        }

        public InfoPointMetricType getMetricType() {
            return metricType;
        }
    }

    // Row type for the custom-metrics query. It links an info point, one of its custom metric
    // definitions and that definition's metric.
    public static class InfoPointCustomMetric {
        private final long infoPointId;
        private final long infoPointMetricDefId;
        private final long metricId;


        public InfoPointCustomMetric(Long infoPointId, Long infoPointMetricDefId, Long metricId) {
            this.infoPointId = infoPointId;
            this.infoPointMetricDefId = infoPointMetricDefId;
            this.metricId = metricId;
        }

        public long getInfoPointId() {
            return infoPointId;
        }

        long getInfoPointMetricDefId() {
            return infoPointMetricDefId;
        }

        public long getMetricId() {
            return metricId;
        }
    }

    // Requires the CONFIG_INFO_POINTS permission on the owning application. Nothing is created
    // when the check fails.
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public AgentSpecificInfoPointGathererConfig createInfoPointGathererConfig(
            AgentSpecificInfoPointGathererConfig object) throws IllegalObjectStateException, ServerException {
        checkPermission(new EntityDefinition(EntityType.APPLICATION, object.getApplicationId()),
                PermissionAction.CONFIG_INFO_POINTS, true);
        // The entity returned here must already have an id. Both getCustomMetricName and
        // getDefaultMetricsPrefix throw IllegalObjectStateException without one, because every
        // metric name embeds that id.
        InfoPointGathererConfigEntity infoPoint = _createEntity(object);
        // now lets create the metrics for all the custom metrics
        EntityManager entityManager = getEntityManager();
        // creating custom metric
        for (InfoPointMetricDefinitionEntity customMetricDef : infoPoint.getCustomMetricDefinitions()) {
            // For info point 42 and a definition named "orders", the name is
            // INFO_POINT_METRIC_CATEGORY_PREFIX + "42|orders".
            String metricName = getCustomMetricName(infoPoint, customMetricDef);
            MetricTimeRollupType timeRollupType = customMetricDef.getMetricTimeRollupType();
            // Custom metrics should all be treated as AppAgent metrics here regardless of the specific agent type.
            long metricId = metricManager.createMetricDupsNotOk(infoPoint.getApplication(),
                    metricName, timeRollupType, MetricEntity.getCustomMetricDefaultClusterRollupType(timeRollupType),
                    MetricEntity.getCustomMetricDefaultHoleHandlingType(timeRollupType),
                    AgentType.APP_AGENT, false, null);
            // Loads the metric through the same entity manager, so the definition references a
            // managed entity in the current transaction.
            customMetricDef.setMetric(MetricEntity.getMetricEntityById(entityManager, metricId));
        }
        String defaultMetricsPrefix = getDefaultMetricsPrefix(infoPoint);
        // The five arrays run in parallel: slot i describes the i-th default metric type, and
        // registerMetrics reads them together.
        int noOfDefaultMetrics = InfoPointMetricType.getDefaultMetricTypes().length;
        String[] names = new String[noOfDefaultMetrics];
        MetricTimeRollupType[] timeRollupTypes = new MetricTimeRollupType[noOfDefaultMetrics];
        MetricClusterRollupType[] clusterRollupTypes = new MetricClusterRollupType[noOfDefaultMetrics];
        MetricHoleHandlingType[] holeTypes = new MetricHoleHandlingType[noOfDefaultMetrics];
        AgentType[] agentTypes = new AgentType[noOfDefaultMetrics];
        int i = 0;
        // Default metrics should all be tracked as AppAgent type regardless of what agent types are used by
        // this info point gatherer.
        for (InfoPointMetricType type : InfoPointMetricType.getDefaultMetricTypes()) {
            // Every default metric sits one level below the info point prefix, for example prefix
            // + "|" + the type's metric name.
            names[i] = defaultMetricsPrefix + "|" + type.getMetricName();
            timeRollupTypes[i] = type.getTimeRollupType();
            clusterRollupTypes[i] = type.getClusterRollupType();
            holeTypes[i] = type.getHoleType();
            agentTypes[i] = AgentType.APP_AGENT;
            i++;

        }
        // All default metrics are registered in one call. Their types are later recovered from the
        // metric names, so the order of the returned ids does not matter when they are attached
        // below.
        long[] metricIds = metricManager.registerMetrics(object.getApplicationId(), names, timeRollupTypes,
                clusterRollupTypes, holeTypes, agentTypes, null);
        for (long metricId : metricIds) {
            MetricEntity defaultMetric = MetricEntity.getMetricEntityById(entityManager, metricId);
            infoPoint.addDefaultMetric(defaultMetric);
        }
        // The ADD event is enqueued only after all custom and default metrics are linked, and it
        // carries no name (null).
        eventProcessor.enqueueEvent(new InfoPointMetricTreeEvent(ApplicationMetricTreeEventType.ADD, infoPoint
                .getApplication().getAccount().getId(), infoPoint.getApplication().getId(), infoPoint.getId(), null));
        return infoPoint.toDTO();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public AgentSpecificInfoPointGathererConfig updateInfoPointGathererConfig(
            AgentSpecificInfoPointGathererConfig object) throws ObjectNotFoundException, IllegalObjectStateException, ServerException {
        checkPermission(new EntityDefinition(EntityType.APPLICATION, object.getApplicationId()),
                PermissionAction.CONFIG_INFO_POINTS, true);
        // The returned config is the updated one. Its definitions supply the metric ids announced
        // in the events below.
        AgentSpecificInfoPointGathererConfig config = _update(object);
        // A set collapses repeated metric ids, so each metric is reported once.
        Set<Long> metricIds = new HashSet<Long>();
        for (InfoPointMetricDefinition infoPointMetricDefinition : config.getMetricDefinitions()) {
            metricIds.add(infoPointMetricDefinition.getMetricId());
        }
        // The account id comes from the metadata cache instead of a database query on the
        // application.
        long accountId = this.entityCache.getApplicationById(config.getApplicationId()).getAccount();
        // Two events go out for the same ids: a metric tree update and a metric lifecycle UPDATE.
        eventProcessor.enqueueEvent(MetricTreeEvent.metricsUpdatedEvent(accountId, config.getApplicationId(), metricIds));
        eventProcessor.enqueueEvent(new MetricLifecycleEvent(ApplicationMetricTreeEventType.UPDATE, accountId, metricIds));
        return config;
    }


    // Reconciles custom metric definitions between the incoming and stored info point. Matching
    // ids keep their metric and may rename it, null ids get new metrics, and ids left unmatched
    // lose their metrics. Default metrics are carried over unchanged.
    @Override
    protected void setCustomUpdateProperties(InfoPointGathererConfigEntity newInfoPoint,
                                             AgentSpecificInfoPointGathererConfig object,
                                             InfoPointGathererConfigEntity existingInfoPoint)
            throws ServerException {
        // generate a deletion event in the same way deletion happens, then re-add the info point
        eventProcessor.enqueueEvent(new InfoPointMetricTreeEvent(ApplicationMetricTreeEventType.DELETE, existingInfoPoint
                .getApplication().getAccount().getId(), existingInfoPoint.getApplication().getId(), existingInfoPoint
                .getId(), existingInfoPoint.getName()));
        eventProcessor.enqueueEvent(new InfoPointMetricTreeEvent(ApplicationMetricTreeEventType.ADD, existingInfoPoint
                .getApplication().getAccount().getId(), existingInfoPoint.getApplication().getId(), existingInfoPoint
                .getId(), existingInfoPoint.getName()));
        // create a map of id to def
        Map<Long, InfoPointMetricDefinitionEntity> existingCustomMetricDefs = new HashMap<Long, InfoPointMetricDefinitionEntity>();
        for (InfoPointMetricDefinitionEntity existingCustomMetricDef : existingInfoPoint
                .getCustomMetricDefinitions()) {
            existingCustomMetricDefs.put(existingCustomMetricDef.getId(), existingCustomMetricDef);
        }
        EntityManager entityManager = getEntityManager();
        //get a list of all the new custom metrics to be created
        List<InfoPointMetricDefinitionEntity> newCustomMetricDefinitions = new ArrayList<InfoPointMetricDefinitionEntity>();
        for (InfoPointMetricDefinitionEntity newCustomMetricDef : newInfoPoint.getCustomMetricDefinitions()) {
            // A null id marks a definition added by this update. Its metric is created only after
            // the dropped metrics are deleted.
            if (newCustomMetricDef.getId() == null) {
                newCustomMetricDefinitions.add(newCustomMetricDef);
            } else if (existingCustomMetricDefs.containsKey(newCustomMetricDef.getId())) {
                // Removing the entry also means a second definition with the same id in the
                // incoming list is not found again. That copy falls to the final else branch and
                // throws.
                InfoPointMetricDefinitionEntity existingCustomMetricDef = existingCustomMetricDefs.remove(newCustomMetricDef.getId());
                //it's ok if new metric data format type is the same as existing. e.g. ABSOLUTE -> ABSOLUTE
                if (existingCustomMetricDef.getMetricTimeRollupType() != newCustomMetricDef.getMetricTimeRollupType()) {
                    throw new IllegalObjectStateException("metric data rollup type cannot be modified");
                }
                //this definition already has a metric
                MetricEntity metric = existingCustomMetricDef.getMetric();
                //compute the expected metric name to detect a rename
                String newMetricName = getCustomMetricName(newInfoPoint, newCustomMetricDef);
                // The name depends only on the info point id and the definition name. Renaming a
                // definition from "orders" to "sales" therefore changes the suffix, and the
                // existing metric is renamed in place instead of being replaced.
                if (!newMetricName.equals(metric.getName())) {
                    //the metric name has changed we must update it
                    metric.setNameWithSha1(newMetricName);
                    metricHierarchyModificationService.metricRenamed(metric.getId(), newMetricName);
                }
                // Reusing the existing metric keeps its collected data attached to the definition.
                newCustomMetricDef.setMetric(metric);
            } else {
                //this is an invalid state the id of a metric definition cannot be used to assign to another info point.
                throw new IllegalObjectStateException("Metric Definition id:" + newCustomMetricDef.getId() + " cannot be assigned to another info point");
            }
        }
        // all the left over existing custom metric defs are no longer part of info points
        // so we must delete them
        Set<Long> deleteMetricIds = new HashSet<Long>();
        // Ids are gathered into a set before the metrics are deleted in a single call.
        for (InfoPointMetricDefinitionEntity leftOverExistingCustomMetricDef : existingCustomMetricDefs.values()) {
            // clear the association between the metric and the definition before the metric is deleted
            deleteMetricIds.add(leftOverExistingCustomMetricDef.getMetric().getId());
            leftOverExistingCustomMetricDef.clearMetric();
        }
        // Writes the cleared links and any renames to the database before the metric deletion is
        // issued.
        entityManager.flush();
        metricManager.deleteMetricsWithReferencesInternal(deleteMetricIds);
        // create new metrics represented by newCustomMetricDefinitions
        for (InfoPointMetricDefinitionEntity newCustomMetricDef : newCustomMetricDefinitions) {
            String metricName = getCustomMetricName(newInfoPoint, newCustomMetricDef);
            MetricTimeRollupType timeRollupType = newCustomMetricDef.getMetricTimeRollupType();
            long metricId = metricManager.createMetricDupsNotOk(newInfoPoint.getApplication(),
                    metricName, timeRollupType, MetricEntity.getCustomMetricDefaultClusterRollupType(timeRollupType),
                    MetricEntity.getCustomMetricDefaultHoleHandlingType(timeRollupType),
                    AgentType.APP_AGENT, false, null);
            newCustomMetricDef.setMetric(MetricEntity.getMetricEntityById(entityManager, metricId));
        }
        // Default metric names depend only on the info point id, which an update does not change,
        // so the stored set is reused as is.
        newInfoPoint.setDefaultMetrics(existingInfoPoint.getDefaultMetrics());
    }


    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void deleteInfoPointGathererConfig(long id) throws ObjectNotFoundException, ServerException {
        // The entity is loaded before the permission check because the application id comes from
        // the stored config.
        InfoPointGathererConfigEntity entity = getConfigEntity(id, true);
        checkPermission(new EntityDefinition(EntityType.APPLICATION, entity.getApplication().getId()),
                PermissionAction.CONFIG_INFO_POINTS, true);
        validateOnDelete(entity);
        // Metric ids of both custom and default metrics are collected while the entity still holds
        // its associations. The config row is deleted first and the metrics afterwards.
        Set<Long> ipMetricIds = new HashSet<Long>();
        for(InfoPointMetricDefinitionEntity customMetricDef:entity.getCustomMetricDefinitions()){
            ipMetricIds.add(customMetricDef.getMetric().getId());
        }
        for(MetricEntity defaultMetric:entity.getDefaultMetrics()){
            ipMetricIds.add(defaultMetric.getId());
        }
        deleteEntitiesHelper.deleteEntities(InfoPointGathererConfigEntity.class, Collections.singleton(entity.getId()), getEntityManager());
        metricManager.deleteMetricsWithReferencesInternal(ipMetricIds);
        // The DELETE event reads the account, application and name from the entity object still
        // held in memory after its deletion.
        eventProcessor.enqueueEvent(new InfoPointMetricTreeEvent(ApplicationMetricTreeEventType.DELETE, entity
                .getApplication().getAccount().getId(), entity.getApplication().getId(), id, entity.getName()));
    }


    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public String[] getAllInfoPointGathererConfigNamesForApplication(long applicationId) throws ServerException {
        return _getAllNamesForApplication(applicationId);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public AgentSpecificInfoPointGathererConfig[] getAllInfoPointGathererConfigsForApplication(long applicationId)
            throws ServerException {
        return _getAllForApplicationInternal(applicationId);
    }

    // Converts each entity to its DTO in query order. An application without info points gives an
    // empty list.
    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public List<InfoPointGathererConfig> getAllInfoPointGathererConfigEntitiesForApplication(long applicationId) {
        List<InfoPointGathererConfigEntity> entities = _getAllEntitiesForApplication(applicationId);
        List<InfoPointGathererConfig> dtos = new ArrayList<InfoPointGathererConfig>(entities.size());
        for (InfoPointGathererConfigEntity entity : entities) {
            dtos.add(entity.toDTO());
        }
        return dtos;
    }

    // No transaction attribute is declared, so the EJB default of REQUIRED applies.
    @Override
    public List<InfoPointGathererConfigEntity> getInfoPointGathererConfigEntitiesByName(long applicationId, List<String> names) {
        return _getAllEntitiesByNames(applicationId, names);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public InfoPointGathererConfig getInfoPointSummaryById(long infoPointId) {
        // Returns null when the id is unknown, where other lookups in this bean throw.
        InfoPointGathererConfigEntity infoPoint = infoPointGathererConfigDao.findById(infoPointId);
        return infoPoint == null?null: infoPoint.toSummaryDTO();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public AgentSpecificInfoPointGathererConfig getInfoPointGathererConfigById(long id) throws ServerException {
        return _getById(id);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public AgentSpecificInfoPointGathererConfig getInfoPointGathererConfigByNameForApplication(long applicationId,
                                                                                               String name)
            throws ServerException {
        return _getByNameForApplication(applicationId, name, false);
    }


    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public InfoPointObjectPerformanceSummary[] getInfoPointObjectPerformanceSummaries(long applicationId,
                                                                                      TimeRangeSpecifier range)
            throws ServerException {
        // Fails with ObjectNotFoundException before any metric is queried when checkAccount
        // rejects the application id.
        if (!checkAccount(applicationId)) {
            throw new ObjectNotFoundException("Application with id:" + applicationId + " does not exist");
        }
        return getInfoPointPerfSummariesForApp(applicationId, range);
    }

    @Override
    public AgentSpecificInfoPointGathererConfig[] getStaleInfoPointsByApplication(Long applicationId) throws ServerException {
        // An application created within the retention interval reports no stale info points and
        // returns an empty array.
        if (staleEntityHelper.isAppCreatedDuringRetentionInterval(applicationId,applicationManager, configManager.getInfoPointRetentionPeriod())) {
            return new AgentSpecificInfoPointGathererConfig[0];
        }
        // Builds a single-entry map from this application id to its info point ids, the same shape
        // the account-wide variant uses.
        Map<Long, Set<Long>> appIdVsinfoPointIds = infoPointGathererConfigDao.getInfoPointGathererConfigIdsByApplicationIds(Collections.singleton(applicationId));
        Set<Long> ipIds = staleEntityHelper.getStaleInfoPoints(
                appIdVsinfoPointIds,
                configManager.getInfoPointRetentionPeriod());
        return infoPointGathererConfigDao.getInfoPointGathererConfigsByIds(ipIds);
    }

    @Override
    public AgentSpecificInfoPointGathererConfig[] getStaleInfoPointsForCurrentAccount() throws ServerException {
        int retentionPeriodInHours = configManager.getInfoPointRetentionPeriod();
        // Hours become milliseconds, for example 24 × 60 × 60 × 1000 = 86,400,000. The 60L makes
        // the product long, so large retention periods do not overflow int.
        long timeStamp = System.currentTimeMillis() - retentionPeriodInHours * 60L * 60 * 1000;
        AccountEntity accountEntity = _getCurrentAccount();
        // Only active applications created before the cutoff are considered, which matches the age
        // rule of the per-application variant.
        Collection<Long> applicationIds = applicationDao.getAllActiveAppIdsWithActiveAccountAndCreatedBefore(timeStamp, accountEntity.getId());
        // Without qualifying applications no info point queries are run.
        if (applicationIds == null || applicationIds.size() == 0) {
            return new AgentSpecificInfoPointGathererConfig[0];
        }
        Map<Long, Set<Long>> appIdVsinfoPointIds = infoPointGathererConfigDao.getInfoPointGathererConfigIdsByApplicationIds(applicationIds);
        Set<Long> ipIds = staleEntityHelper.getStaleInfoPoints(
                appIdVsinfoPointIds,
                configManager.getInfoPointRetentionPeriod());
        return infoPointGathererConfigDao.getInfoPointGathererConfigsByIds(ipIds);
    }

    // Loads the default and custom metric rows of one application, fetches all their data in one
    // query, and folds the values into one summary per info point with default metrics, ordered by
    // info point id.
    private InfoPointObjectPerformanceSummary[] getInfoPointPerfSummariesForApp(long applicationId,
                                                                                TimeRangeSpecifier range) throws ServerException {
        EntityManager entityManager = getEntityManager();
        Set<Long> appIds = new HashSet<Long>();
        appIds.add(applicationId);
        // Get all the default metrics for all info points
        Query defaultMetricsQuery = entityManager.createQuery(FIND_INFOPOINT_DEFAULT_METRICS_FOR_APPLICATIONS);
        defaultMetricsQuery.setParameter("applicationIds", appIds);
        //noinspection unchecked
        List<InfoPointDefaultMetric> defaultMetrics = defaultMetricsQuery.getResultList();

        // Get all the custom metrics for all info points
        Query customMetricsQuery = entityManager.createQuery(FIND_INFOPOINT_CUSTOM_METRICS_FOR_APPLICATIONS);
        customMetricsQuery.setParameter("applicationIds", appIds);
        //noinspection unchecked
        List<InfoPointCustomMetric> customMetrics = customMetricsQuery.getResultList();

        // Summaries are keyed by info points that have default metrics, so without default rows
        // the result is empty even if custom rows exist.
        if (defaultMetrics.isEmpty()) {
            return new InfoPointObjectPerformanceSummary[0];
        }

        boolean fineLogging = logger.isLoggable(Level.FINE);
        StringBuilder log = null;
        if (fineLogging) {
            log = new StringBuilder();
        }

        // Defaults fill the front of the array and customs the back, and both loops below rely on
        // this order. With 4 default rows and 2 custom rows, metricIds has 6 entries and the
        // custom values come from indices 4 and 5.
        long[] metricIds = new long[defaultMetrics.size() + customMetrics.size()];
        int i = 0;
        // Set the default metrics first in the list
        for (InfoPointDefaultMetric infoPointDefaultMetric : defaultMetrics) {
            metricIds[i++] = infoPointDefaultMetric.getMetricId();
        }

        // Now set all the custom metrics in the list
        for (InfoPointCustomMetric infoPointCustomMetric : customMetrics) {
            metricIds[i++] = infoPointCustomMetric.getMetricId();
        }
        // metricData is read by position, so its entries must line up one-to-one with metricIds.
        MetricData[] metricData = getMetricData(applicationId, metricIds, range);

        if (fineLogging) {
            log.append("Metrics values [");
            for (int j = 0; j < metricIds.length; j++) {
                if (j > 0) {
                    log.append(',');
                }
                // Logs only the first timeslice of each metric, giving its value and sum.
                MetricValue metricValue = PerformanceValue.getMetricValueForFirstTimeslice(metricData[j]);
                log.append(metricIds[j]).append('=').append(metricValue.getValue()).append(", sum=").append(metricValue.getSum());
            }
            log.append("]\n\n Info Point Performance values :\n");
        }
        // LinkedHashMap keeps the summaries in the order of the default rows, which is info point
        // id order.
        Map<Long, InfoPointObjectPerformanceSummary> infoPointId2PerfSummary = new LinkedHashMap<Long, InfoPointObjectPerformanceSummary>();
        // Restarts at the front of metricData so the default rows read indices 0 to size-1.
        i = 0;
        for (InfoPointDefaultMetric infoPointDefaultMetric : defaultMetrics) {
            InfoPointObjectPerformanceSummary perfSummary = infoPointId2PerfSummary.get(infoPointDefaultMetric.getInfoPointId());
            if (perfSummary == null) {
                perfSummary = new InfoPointObjectPerformanceSummary();
                perfSummary.setInfoPointGathererConfigId(infoPointDefaultMetric.getInfoPointId());
                perfSummary.setDefaultMetricsStats(new PerformanceStats());
                infoPointId2PerfSummary.put(infoPointDefaultMetric.getInfoPointId(), perfSummary);
            }
            PerformanceStats perfStats = perfSummary.getDefaultMetricsStats();
            InfoPointMetricType metricType = infoPointDefaultMetric.getMetricType();
            // Each metric type writes its own field into the info point's PerformanceStats, so the
            // default rows of one info point together fill one stats object.
            metricType.setValueOnPerformanceStatsForType(metricData[i++], perfStats, false);
        }
        // now lets populate the custom metric info
        Map<Long, List<InfoPointCustomMetricValue>> infoPointId2CustomMetricValues = new HashMap<Long, List<InfoPointCustomMetricValue>>();
        // i continues past the default section, so each custom row reads its own slot in the back
        // part of metricData.
        for (InfoPointCustomMetric infoPointCustomMetric : customMetrics) {
            InfoPointCustomMetricValue customMetricValue = new InfoPointCustomMetricValue();
            customMetricValue.setInfoPointMetricDefinitionId(infoPointCustomMetric.getInfoPointMetricDefId());
            customMetricValue.setMetricValue(PerformanceValue.getPerformanceValueForFirstTimeslice(metricData[i++]));
            List<InfoPointCustomMetricValue> customMetricValues = infoPointId2CustomMetricValues.get(infoPointCustomMetric.getInfoPointId());
            if (customMetricValues == null) {
                customMetricValues = new ArrayList<InfoPointCustomMetricValue>();
                infoPointId2CustomMetricValues.put(infoPointCustomMetric.getInfoPointId(), customMetricValues);
            }
            customMetricValues.add(customMetricValue);
        }
        // now lets pass custom metrics to infopoint values
        for (InfoPointObjectPerformanceSummary perfSummary : infoPointId2PerfSummary.values()) {
            List<InfoPointCustomMetricValue> customMetricValues = infoPointId2CustomMetricValues.get(perfSummary
                    .getInfoPointGathererConfigId());
            if (customMetricValues != null) {
                perfSummary.setCustomMetricValues(customMetricValues
                        .toArray(new InfoPointCustomMetricValue[customMetricValues.size()]));
            } else {
                perfSummary.setCustomMetricValues(new InfoPointCustomMetricValue[0]);
            }
            if (fineLogging) {
                log.append(perfSummary).append("\n");
            }
        }
        if (fineLogging) {
            logger.fine(log.toString());
        }
        return infoPointId2PerfSummary.values().toArray(
                new InfoPointObjectPerformanceSummary[infoPointId2PerfSummary.size()]);
    }

    // Returns one MetricData per requested id for the application. Subclasses can override it, and
    // test data mode reads from MetricQueryManagerTestBean instead.
    protected MetricData[] getMetricData(long applicationId, long[] metricIds, TimeRangeSpecifier range) throws ServerException {
        MetricData[] metricData;
        if (isTestDataModeEnabled()) {
            EntityDefinition scope = new EntityDefinition(EntityType.APPLICATION, applicationId);
            metricData = new MetricQueryManagerTestBean().getMetricDataNoPermCheck(metricIds, scope, range, true);
        }
        else {
            // The adapter takes one id array per entity and returns a map keyed by entity id, so
            // the result for this single application is read back with get(applicationId).
            metricData = metricQueryServiceAdapter.getMetricDataInternalRollup(EntityType.APPLICATION, new long[]{applicationId}, new long[][]{metricIds}, range, true, false).get(applicationId);
        }
        return metricData;
    }


    /**
     * If an app is being deleted then delete all info point configs for that application.
     *
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> objectIds)
            throws ServerException {
        // Only application deletions are handled. Any other object class fails the type assertion.
        ConfigObjectListenerHelper.assertType(objectClass, Application.class);
        // Cached configs are evicted for every application being deleted, even when none of them
        // has info points.
        for(long appId:objectIds) {
            entityCache.removeInfoPointConfigsFromCache(appId);
        }
        // When the applications have no info point configs, the method returns before any metric
        // query runs.
        Set<Long> configs = getAllEntityIdsForApplications(objectIds);
        if (configs.isEmpty()) {
            return;
        }
        Set<Long> metricIds = new HashSet<Long>();
        EntityManager entityManager = getEntityManager();

        // Get all the custom metrics for all info points
        Query query = entityManager.createQuery(FIND_INFOPOINT_CUSTOM_METRICS_FOR_APPLICATIONS);

        // One query covers every application being deleted, because the JPQL takes the whole id
        // set in its IN clause.
        query.setParameter("applicationIds", objectIds);
        List<InfoPointCustomMetric> customMetrics = query.getResultList();

        // Now set all the custom metrics in the list
        for (InfoPointCustomMetric metric : customMetrics) {
            metricIds.add(metric.getMetricId());
        }

        // add all the metric entities for deletion.
        query = entityManager.createQuery(FIND_INFOPOINT_DEFAULT_METRICS_FOR_APPLICATIONS);

        query.setParameter("applicationIds", objectIds);

        List<InfoPointDefaultMetric> defaultMetrics = query.getResultList();

        // Now set all the default metrics.
        for (InfoPointDefaultMetric metric : defaultMetrics) {
            metricIds.add(metric.getMetricId());
        }

        // Configs are deleted before their metrics, in the same order as
        // deleteInfoPointGathererConfig.
        this.deleteEntitiesHelper.deleteEntities(InfoPointGathererConfigEntity.class, configs, entityManager);
        metricManager.deleteMetricsWithReferencesInternal(metricIds);
    }


    // Nothing needs to happen when an application is created, because configs and cache entries
    // are made later on demand.
    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public void onCreate(APersistentObject object) throws ServerException {
    }

    // Refuses an unsaved info point, since the metric name embeds the info point id.
    private String getCustomMetricName(InfoPointGathererConfigEntity infoPoint,
                                       InfoPointMetricDefinitionEntity customMetricDef)
            throws IllegalObjectStateException {
        if (infoPoint.getId() == null) {
            throw new IllegalObjectStateException("Info point must have an id to create the custom metric");
        }
        return getCustomMetricName(infoPoint.getId(), customMetricDef.getName());
    }

    // Static so callers can compute the name from an id without an entity. For id 7 and definition
    // "count" the result is the category prefix + "7|count".
    public static String getCustomMetricName(long infoPointId, String customMetricDefName) {
        return InfoPointGathererConfigEntity.INFO_POINT_METRIC_CATEGORY_PREFIX + infoPointId + "|" + customMetricDefName;
    }

    private String getDefaultMetricsPrefix(InfoPointGathererConfigEntity infoPoint) throws IllegalObjectStateException {
        if (infoPoint.getId() == null) {
            throw new IllegalObjectStateException("Info point must have an id to create the custom metric");
        }
        return getDefaultMetricsPrefix(infoPoint.getId());
    }

    // Custom metric names and default metric names both start with this prefix, followed by "|"
    // and the leaf name.
    public static String getDefaultMetricsPrefix(long infoPointId) {
        return InfoPointGathererConfigEntity.INFO_POINT_METRIC_CATEGORY_PREFIX + infoPointId;
    }

    private boolean isTestDataModeEnabled() {
        return MetricQueryManagerTestBean.isTestDataModeEnabled();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public TimestampedObject refreshIPCache(long appId, boolean refreshIfNecessary) {

        try {
            return refreshCacheWithException(appId, refreshIfNecessary);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to refresh caches information for component " + appId, e);
            //catching all the exceptions to avoid throwing any error from there
            return null;
        }
    }

    private TimestampedObject refreshCacheWithException(long appId, boolean refreshIfNecessary) throws ServerException {
        EntityManager entityManager = getEntityManager();
        // Detaches all managed entities so the timestamp and config queries read fresh rows
        // instead of stale persistence-context copies.
        entityManager.clear();
        TimestampedObject timestampedObject = this.entityCache.getInfoPointConfigForApp(appId);
        // Serializes refreshes of one application's cache entry, and the finally block releases
        // the lock even when a query fails.
        timestampedObject.lock();
        try {
            // An empty entry is always filled, whatever refreshIfNecessary says. The stored
            // timestamp is the one read before loading configs.
            if (timestampedObject.getObject() == null) {
                Long latestTimestamp = getLatestInfoPointConfigTimestamp(appId);
                InfoPointConfigsCache configs = getConfigforCache(appId);
                configs.setTimestamp(latestTimestamp);
                timestampedObject.setObject(configs, latestTimestamp);
            } else if (refreshIfNecessary) {
                // retrieve the timeStamp from the cache and match. If they are different refresh everything.
                Long latestTimestamp = getLatestInfoPointConfigTimestamp(appId);
                // The configs are rebuilt only when the database timestamp differs from the stored
                // one. An application whose info points were all removed reports -1.
                if (latestTimestamp != timestampedObject.getLastModifiedTimestamp()) {
                    InfoPointConfigsCache configs = getConfigforCache(appId);
                    configs.setTimestamp(latestTimestamp);
                    timestampedObject.setObject(configs, latestTimestamp);
                }
            }
        } finally {
            timestampedObject.unlock();
        }
        return timestampedObject;
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public Long getLatestInfoPointConfigTimestamp(long appId) {
        // The query runs with caching on and auto-flush off, so unflushed changes in the current
        // persistence context are not forced to the database first.
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(GET_LATEST_INFO_POINT_CONFIG_TIMESTAMP);
        query.setParameter("applicationId", appId);
        Long latestTimestamp = ((Long) query.getSingleResult());
        // -1 stands for an application without info points, so the value always differs from any
        // real modification time.
        if (latestTimestamp == null) {
            latestTimestamp = -1L;
        }
        return latestTimestamp;
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public void refreshCaches() {
        // Each active application is refreshed on its own. Because refreshIPCache swallows
        // failures, one failing application does not stop the others.
        for (Long appIdObject : this.appMgr.getAllActiveApplicationIds()) {
            long appId = appIdObject;
            refreshIPCache(appId, Boolean.TRUE);
        }
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public InfoPointGathererConfigs getCachedLatestConfigForNode(long componentNodeId, long timestamp) {
        // An unknown node gives null. Otherwise the application and agent type come from the
        // cached node, and AgentType.valueOf throws IllegalArgumentException for a name outside
        // the enum.
        NodeProto.Node node = entityCache.getNodeById(componentNodeId);
        if(node != null) {
            return doGetCachedLatestConfigNoAppCheck(node.getApplication(),timestamp, AgentType.valueOf(node.getAgentType()));
        }
        return null;
    }


    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public InfoPointGathererConfigs getCachedLatestConfigForApplication(long applicationId,
        long timestamp, AgentType agentType) throws ServerException {
        EntityManager entityManager = getEntityManager();
        // A missing application gives null instead of an exception.
        ApplicationEntity application = entityManager.find(ApplicationEntity.class, applicationId);
        if (application == null) {
            return null;
        }
        return doGetCachedLatestConfigNoAppCheck(applicationId,timestamp, agentType);
    }

    private InfoPointGathererConfigs doGetCachedLatestConfigNoAppCheck(long applicationId, long timestamp, AgentType agentType) {
        // Passing false only fills an empty entry, so this read path does not compare against the
        // database timestamp.
        TimestampedObject timestampedObject = refreshIPCache(applicationId, false);
        // nothing to send when the caller already has the latest timestamp
        if (timestampedObject.getLastModifiedTimestamp() == timestamp) {
            return null;
        }
        InfoPointConfigsCache configs = (InfoPointConfigsCache) timestampedObject.getObject();
        InfoPointGathererConfigs retConfigs = new InfoPointGathererConfigs();
        List<InfoPointGathererConfig> serializableConfigs = new ArrayList<InfoPointGathererConfig>();
        // The response carries the cache's timestamp, which the caller can send back on its next
        // request.
        retConfigs.setTimestamp(configs.getTimestamp());
        for (AgentSpecificInfoPointGathererConfig config : configs.getAllConfigs()) {
            // Only configs meant for the requesting agent type are copied into the response.
            if(includeInfoPointGatherConfig(agentType, config)){
                InfoPointGathererConfig deepCopy = config.deepCopy();
                //sending the id of agent specific gatherconfig along with response
                deepCopy.setId(config.getId());
                serializableConfigs.add(deepCopy);
            }
        }
        retConfigs.setInfoPointGathererConfigs(serializableConfigs);
        return retConfigs;
    }

    // .NET app and machine agents receive configs of either .NET type, while each listed non-.NET
    // type receives only configs of exactly its own type. For example, PHP_MACHINE_AGENT does not
    // get PHP_APP_AGENT configs. Any agent type not listed gets nothing.
    private static boolean includeInfoPointGatherConfig(AgentType agentType,
        AgentSpecificInfoPointGathererConfig config) {
        boolean includeIPG = false;
        switch(agentType) {

            case DOT_NET_APP_AGENT:
            case DOT_NET_MACHINE_AGENT:
                if(config.getAgentType() == AgentType.DOT_NET_APP_AGENT ||  config.getAgentType() == AgentType.DOT_NET_MACHINE_AGENT){
                    includeIPG = true;
                }
                break;
            case APP_AGENT:
            case MACHINE_AGENT:
            case PHP_APP_AGENT:
            case PHP_MACHINE_AGENT:
            case NODEJS_APP_AGENT:
            case NODEJS_MACHINE_AGENT:
            case PYTHON_APP_AGENT:
            case RUBY_APP_AGENT:
                includeIPG = (agentType == config.getAgentType());
                break;
        }
        return includeIPG;
    }

    // Loads every config of the application through the bean's own query method and wraps them.
    // The caller sets the timestamp afterwards.
    private InfoPointConfigsCache getConfigforCache(long appId) throws ServerException {
        AgentSpecificInfoPointGathererConfig[] allConfigs = getAllInfoPointGathererConfigsForApplication(appId);
        InfoPointConfigsCache configs = new InfoPointConfigsCache();
        configs.setAllConfigs(allConfigs);
        return configs;
    }
}
