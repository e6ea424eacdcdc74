/*
 * Turns a policy affected-entity match criteria into an EntityResultSet whose rows are
 * MetricQueryEntityDefinition values for a metric query. getEntitiesForMatchCriteria picks a
 * branch by the criteria's runtime class. Each branch asks MatchCriteriaSupport for the matching
 * entities, either as a map keyed by id or as a set of entity definitions, and reports the count
 * to the dashboard limit manager. The result then goes to a private converter or is wrapped
 * directly. Map converters emit one single-column row per map value, typed by the branch or by the
 * entity itself, while JMX criteria produce two-column rows pairing nodes with instance names. All
 * methods are static and share no state.
 */
package com.appdynamics.metric.query;

import com.appdynamics.alerting.entitystash.MatchCriteriaSupport;
import com.appdynamics.alerting.entitystash.RelevantAppEntities;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.platform.dashboard.CustomDashboardLimitManager;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.InfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.DBServerAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfoPointAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.MobileApplicationEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OtherAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.SimAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A utility class for converting match criteria helper results (such as Map<Long, ABusinessTransactionObject>) into EntityResultSet.
 */
public class EntityResultUtils {

    /**
     * Converts the result of one of the MatchCriteriaSupport methods into an EntityResultSet.
     */
    public static EntityResultSet getEntitiesForMatchCriteria(RelevantAppEntities relevantEntities, APolicyAffectedEntityMatchCriteria mc,
                                                              long appId, CustomDashboardLimitManager dashboardLimitsManager,
                                                               MdsIdentityAccessClient identityAccessClient) throws ServerException {
        // Declared final and assigned in each branch, so the compiler verifies that every branch
        // that does not throw sets exactly one result.
        final EntityResultSet result;
        // The instanceof chain is tested top to bottom, so an object that matches more than one
        // listed type takes the first matching branch; reordering branches can change which
        // conversion runs.
        if (mc instanceof BTAffectedEntityMatchCriteria) {
            Map<Long, ? extends ABusinessTransactionObject> abtEntities = MatchCriteriaSupport.getMatchCriteriaAbts(relevantEntities, (BTAffectedEntityMatchCriteria) mc);
            // The limit check runs only on a non-null lookup result, and counts transactions and
            // transaction groups together under BUSINESS_TRANSACTION.
            if (abtEntities != null) {
                dashboardLimitsManager.checkLimits(EntityType.BUSINESS_TRANSACTION,abtEntities.size());
            }
            // convertABTMap decides per entity whether each row is a transaction or a transaction
            // group.
            result = convertABTMap(abtEntities);
        } else if (mc instanceof ApplicationDiagnosticDataMatchCriteria) {
            Map<Long, ? extends ApplicationDiagnosticData> addEntities = MatchCriteriaSupport.getMatchCriteriaADDs(relevantEntities, (ApplicationDiagnosticDataMatchCriteria) mc);
            if (addEntities != null) {
                // All diagnostic data is counted under APPLICATION_DIAGNOSTIC_DATA here; the finer
                // per-row type is chosen later in convertAddMap from each item's diagnostic type.
                dashboardLimitsManager.checkLimits(EntityType.APPLICATION_DIAGNOSTIC_DATA,addEntities.size());
            }
            result = convertAddMap(addEntities);
        } else if (mc instanceof BackendAffectedEntityMatchCriteria) {
            Map<Long, ? extends UnresolvedBackendCallInfo> backendEntities = MatchCriteriaSupport.getMatchCriteriaBackends(relevantEntities, (BackendAffectedEntityMatchCriteria) mc);
            if (backendEntities != null) {
                dashboardLimitsManager.checkLimits(EntityType.BACKEND,backendEntities.size());
            }
            result = convertDTOMap(EntityType.BACKEND, backendEntities);
        } else if (mc instanceof DBServerAffectedEntityMatchCriteria) {
            Map<Long, DBServer> dbServers = MatchCriteriaSupport.getMatchCriteriaDBServers(relevantEntities, (DBServerAffectedEntityMatchCriteria) mc);
            // DB servers are narrowed to those the identity access client permits READ on, and
            // both the limit check and the rows use this filtered map rather than the raw lookup.
            Map<Long, ? extends DBServer> filteredDbServers = MatchCriteriaSupport.filterDBServers(dbServers, relevantEntities, AccessManagement.Permission.Action.READ, identityAccessClient);
            dashboardLimitsManager.checkLimits(EntityType.DB_SERVER,filteredDbServers.size());
            result = convertDTOMap(EntityType.DB_SERVER, filteredDbServers);
        } else if (mc instanceof ErrorsAffectedEntityMatchCriteria) {
            // Error diagnostic data goes through the generic DTO converter with a fixed ERROR
            // type, unlike the diagnostic-data branch, which maps the type per item.
            Map<Long, ? extends ApplicationDiagnosticData> errorEntities = MatchCriteriaSupport.getMatchCriteriaErrorADDs(relevantEntities, (ErrorsAffectedEntityMatchCriteria) mc);
            if (errorEntities != null) {
                dashboardLimitsManager.checkLimits(EntityType.ERROR,errorEntities.size());
            }
            result = convertDTOMap(EntityType.ERROR, errorEntities);
        } else if (mc instanceof OverallAffectedEntityMatchCriteria) {
            // This is the only lookup that takes appId; the returned definitions are converted
            // into a set and wrapped directly, with no map converter.
            Set<MetricQueryEntityDefinition> entityDefinitions = MetricQueryEntityDefinitionUtils.toMetricQueryEntityDefinitions(MatchCriteriaSupport.getMatchCriteriaOverallEntityDefs(relevantEntities, (OverallAffectedEntityMatchCriteria) mc, appId));
            if (entityDefinitions != null) {
                // The limit category follows the criteria type: NODES counts as nodes, ALL_TIERS
                // or SPECIFIC_TIERS as tiers, and APPLICATION as applications. Any other type
                // skips the limit check but still yields a result.
                InfrastructureAffectedEntityMatchCriteriaType type = ((OverallAffectedEntityMatchCriteria) mc).getType();
                if (InfrastructureAffectedEntityMatchCriteriaType.NODES.equals(type)) {
                    dashboardLimitsManager.checkLimits(EntityType.APPLICATION_COMPONENT_NODE,entityDefinitions.size());
                }
                else if (InfrastructureAffectedEntityMatchCriteriaType.ALL_TIERS.equals(type) || InfrastructureAffectedEntityMatchCriteriaType.SPECIFIC_TIERS.equals(type)) {
                    dashboardLimitsManager.checkLimits(EntityType.APPLICATION_COMPONENT,entityDefinitions.size());
                }
                else if (InfrastructureAffectedEntityMatchCriteriaType.APPLICATION.equals(type))
                    dashboardLimitsManager.checkLimits(EntityType.APPLICATION,entityDefinitions.size());
            }
            result = new EntityResultSet(entityDefinitions);
        } else if (mc instanceof InfoPointAffectedEntityMatchCriteria) {
            Map<Long, ? extends InfoPointGathererConfig> infoPoints = MatchCriteriaSupport.getMatchCriteriaInfoPoints(relevantEntities, (InfoPointAffectedEntityMatchCriteria) mc);
            if (infoPoints != null) {
                dashboardLimitsManager.checkLimits(EntityType.INFO_POINT,infoPoints.size());
            }
            result = convertDTOMap(EntityType.INFO_POINT, infoPoints);
        } else if (mc instanceof JMXAffectedEntityMatchCriteria) {
            // JMX criteria yield two-column rows, so counting and row building are delegated to a
            // helper that combines two dimensions.
            result = getJmxAffectedEntityMatchCriteriaEntityResultSet(relevantEntities, (JMXAffectedEntityMatchCriteria) mc,dashboardLimitsManager);
        } else if (mc instanceof InfrastructureAffectedEntityMatchCriteria) { // other tier or node dependent segments
            // Uses the same type-to-limit mapping as the overall branch, but the lookup takes no
            // appId.
            Set<MetricQueryEntityDefinition> entityDefinitions = MetricQueryEntityDefinitionUtils.toMetricQueryEntityDefinitions(MatchCriteriaSupport.getMatchCriteriaInfraEntityDefs(relevantEntities, (InfrastructureAffectedEntityMatchCriteria) mc));
            if (entityDefinitions != null) {
                InfrastructureAffectedEntityMatchCriteriaType type = ((InfrastructureAffectedEntityMatchCriteria) mc).getType();
                if (InfrastructureAffectedEntityMatchCriteriaType.NODES.equals(type)) {
                    dashboardLimitsManager.checkLimits(EntityType.APPLICATION_COMPONENT_NODE,entityDefinitions.size());
                }
                else if (InfrastructureAffectedEntityMatchCriteriaType.ALL_TIERS.equals(type) || InfrastructureAffectedEntityMatchCriteriaType.SPECIFIC_TIERS.equals(type)) {
                    dashboardLimitsManager.checkLimits(EntityType.APPLICATION_COMPONENT,entityDefinitions.size());
                }
                else if (InfrastructureAffectedEntityMatchCriteriaType.APPLICATION.equals(type))
                    dashboardLimitsManager.checkLimits(EntityType.APPLICATION,entityDefinitions.size());
            }
            result = new EntityResultSet(entityDefinitions);
        } else if (mc instanceof OtherAffectedEntityMatchCriteria) {
            // These criteria name one affected entity directly, so the result is a single
            // definition with no lookup and no limit check.
            Set<MetricQueryEntityDefinition> entityDefinitions = Collections.singleton(MetricQueryEntityDefinitionUtils.toMetricQueryEntityDefinition(((OtherAffectedEntityMatchCriteria) mc).getAffectedEntity()));
            result = new EntityResultSet(entityDefinitions);
        } else if (mc instanceof SimAffectedEntityMatchCriteria) {
            Set<MetricQueryEntityDefinition> entityDefinitions = MetricQueryEntityDefinitionUtils.toMetricQueryEntityDefinitions(MatchCriteriaSupport.getMatchCriteriaSimEntityDefs(relevantEntities, (SimAffectedEntityMatchCriteria) mc));
            if (entityDefinitions != null) {
                // Definitions from the Sim lookup are counted under MACHINE_INSTANCE.
                dashboardLimitsManager.checkLimits(EntityType.MACHINE_INSTANCE,entityDefinitions.size());
            }
            result = new EntityResultSet(entityDefinitions);
        } else if (mc instanceof MobileApplicationEntityMatchCriteria) {
            Map<Long, ? extends MobileApplication> mobileApplicationEntities = MatchCriteriaSupport.getMatchCriteriaMobileApps(relevantEntities, (MobileApplicationEntityMatchCriteria) mc);
            if (mobileApplicationEntities != null) {
                dashboardLimitsManager.checkLimits(EntityType.MOBILE_APPLICATION,mobileApplicationEntities.size());
            }
            result = convertDTOMap(EntityType.MOBILE_APPLICATION, mobileApplicationEntities);
        } else {
            // A criteria subclass not listed above is rejected instead of yielding an empty
            // result, so each new criteria type needs its own branch.
            throw new UnsupportedOperationException("unknown type of APAEMC " + mc);
        }
        return result;
    }

    /**
     * Builds one row per map value, with the AEntity id unboxed through longValue(). Map keys are
     * ignored, and row order follows the map's iteration order.
     */
    private static EntityResultSet convertMap(EntityType entityType, Map<Long, ? extends AEntity> entities) {
        List<EntityResultSetRow> rows = new ArrayList<EntityResultSetRow>();
        for (AEntity entity : entities.values()) {
            rows.add(new EntityResultSetRow(new MetricQueryEntityDefinition(entityType, entity.getId().longValue())));
        }
        EntityResultSet result = new EntityResultSet(rows);
        return result;
    }

    /**
     * Every row gets the entityType the caller passes in. Ids come from the values, not the keys,
     * and row order follows the map's iteration order.
     */
    private static EntityResultSet convertDTOMap(EntityType entityType, Map<Long, ? extends APersistentObject> entities) {
        List<EntityResultSetRow> rows = new ArrayList<EntityResultSetRow>();
        for (APersistentObject entity : entities.values()) {
            rows.add(new EntityResultSetRow(new MetricQueryEntityDefinition(entityType, entity.getId())));
        }
        EntityResultSet result = new EntityResultSet(rows);
        return result;
    }

    private static EntityResultSet convertABTMap(Map<Long, ? extends ABusinessTransactionObject> entities) {
        List<EntityResultSetRow> rows = new ArrayList<EntityResultSetRow>();
        for (ABusinessTransactionObject entity : entities.values()) {
            // Reset on each iteration so that a group seen earlier does not pass its type on to
            // the next entity.
            EntityType entityType = EntityType.BUSINESS_TRANSACTION;
            // A BusinessTransactionGroup value becomes a BUSINESS_TRANSACTION_GROUP row and every
            // other value stays BUSINESS_TRANSACTION, so one map can yield a mix of both types.
            if (entity instanceof BusinessTransactionGroup) {
                entityType = EntityType.BUSINESS_TRANSACTION_GROUP;
            }
            rows.add(new EntityResultSetRow(new MetricQueryEntityDefinition(entityType, entity.getId())));
        }
        EntityResultSet result = new EntityResultSet(rows);
        return result;
    }

    private static EntityResultSet convertAddMap(Map<Long, ? extends ApplicationDiagnosticData> entities) {
        List<EntityResultSetRow> rows = new ArrayList<EntityResultSetRow>();
        for (ApplicationDiagnosticData entity : entities.values()) {
            // The id is read before the switch so that the exception for an unmapped type can
            // include it.
            long entityId = entity.getId();
            ApplicationDiagnosticDataType type = entity.getDiagnosticType();
            EntityType entityType;
            // Most diagnostic types map to the EntityType of the same name, but MEMORY becomes
            // CUSTOM_MEMORY_STRUCTURE, TRACKED_OBJECT becomes OBJECT_INSTANCE_TRACKING,
            // SERVICE_ENDPOINT becomes SERVICE_END_POINT and MOBILE_REQUEST becomes
            // MOBILE_NETWORK_REQUEST.
            switch (type) {
                case ERROR:
                    entityType = EntityType.ERROR;
                    break;
                case MEMORY:
                    entityType = EntityType.CUSTOM_MEMORY_STRUCTURE;
                    break;
                case TRACKED_OBJECT:
                    entityType = EntityType.OBJECT_INSTANCE_TRACKING;
                    break;
                case BASE_PAGE:
                    entityType = EntityType.BASE_PAGE;
                    break;
                case IFRAME:
                    entityType = EntityType.IFRAME;
                    break;
                case VIRTUAL_PAGE:
                    entityType = EntityType.VIRTUAL_PAGE;
                    break;
                case AJAX_REQUEST:
                    entityType = EntityType.AJAX_REQUEST;
                    break;
                case SYNTH_JOB_REF:
                    entityType = EntityType.SYNTH_JOB_REF;
                    break;
                case SERVICE_ENDPOINT:
                    entityType = EntityType.SERVICE_END_POINT;
                    break;
                case MOBILE_REQUEST:
                    entityType = EntityType.MOBILE_NETWORK_REQUEST;
                    break;
                case STACK_TRACE:
                    entityType = EntityType.STACK_TRACE;
                    break;
                case THREAD_TASK:
                    entityType = EntityType.THREAD_TASK;
                    break;
                default:
                    // An unmapped diagnostic type aborts the whole conversion, so a new
                    // ApplicationDiagnosticDataType value needs its own case here.
                    throw new UnsupportedOperationException("unsupported ADD Type " + type + " id " + entityId);
            }
            rows.add(new EntityResultSetRow(new MetricQueryEntityDefinition(entityType, entityId)));
        }
        EntityResultSet result = new EntityResultSet(rows);
        return result;
    }

    /**
     * The criteria type decides which lookup fills dimension1 and which fills dimension2, and that
     * fixes the column order of every row: NODES puts the node first, while JMX_INSTANCE_NAME puts
     * the instance name first.
     */
    private static EntityResultSet getJmxAffectedEntityMatchCriteriaEntityResultSet(RelevantAppEntities relevantEntities, JMXAffectedEntityMatchCriteria jaemc,CustomDashboardLimitManager dashboardLimitsManager) throws ServerException {
        Set<MetricQueryEntityDefinition> dimension1;
        Set<MetricQueryEntityDefinition> dimension2;

        JMXAffectedEntityMatchCriteriaType affectedEntityType = jaemc.getType();
        long resultSetCount;

        switch (affectedEntityType) {
            case NODES:
                dimension1 = MetricQueryEntityDefinitionUtils.toMetricQueryEntityDefinitions(MatchCriteriaSupport.getMatchCriteriaNodeDefs(relevantEntities, jaemc.getNodeMatchCriteria()));
                dimension2 = MetricQueryEntityDefinitionUtils.toMetricQueryEntityDefinitions(MatchCriteriaSupport.getMatchCriteriaJmxInstanceNameDefs(relevantEntities, jaemc.getMetricPathPrefix(), jaemc.getJmxMatchCriteria()));
                if (dimension1!=null && dimension2!=null) {
                    // The limit is checked against the cross product, not against either set
                    // alone; for example, 3 nodes and 4 instance names give 12, checked under
                    // JMX_INSTANCE_NAME.
                    resultSetCount = dimension1.size() * dimension2.size();
                    dashboardLimitsManager.checkLimits(EntityType.JMX_INSTANCE_NAME,resultSetCount);
                }
                break;
            case JMX_INSTANCE_NAME:
                dimension1 = MetricQueryEntityDefinitionUtils.toMetricQueryEntityDefinitions(MatchCriteriaSupport.getMatchCriteriaJmxInstanceNameDefs(relevantEntities, jaemc.getMetricPathPrefix(), jaemc.getJmxMatchCriteria()));
                dimension2 = MetricQueryEntityDefinitionUtils.toMetricQueryEntityDefinitions(MatchCriteriaSupport.getMatchCriteriaNodeDefs(relevantEntities, jaemc.getNodeMatchCriteria()));
                if (dimension1!=null && dimension2!=null) {
                    resultSetCount = dimension1.size() * dimension2.size();
                    dashboardLimitsManager.checkLimits(EntityType.JMX_INSTANCE_NAME, resultSetCount);
                }
                break;
            default:
                // Only NODES and JMX_INSTANCE_NAME are handled; any other type throws before a
                // lookup runs.
                throw new UnsupportedOperationException("unsupported type " + affectedEntityType);
        }

        List<EntityResultSetRow> rows = new ArrayList<EntityResultSetRow>();

        // Emits every pairing once, with dimension1 in the outer loop; dimension1 {n1, n2} and
        // dimension2 {j1} give the rows (n1, j1) then (n2, j1), in the sets' iteration order.
        for (MetricQueryEntityDefinition d1 : dimension1) {
            for (MetricQueryEntityDefinition d2 : dimension2) {
                rows.add(new EntityResultSetRow(d1, d2));
            }
        }

        return new EntityResultSet(rows);
    }
}
