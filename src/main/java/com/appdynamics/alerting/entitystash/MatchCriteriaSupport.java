/*
 * Turns the affected-entity match criteria of alerting policies into concrete entities of one
 * application, reading candidates from a RelevantAppEntities stash. Id-keyed selectors pass the
 * stash's map through filter with a predicate chosen by the criteria type and return new
 * insertion-ordered maps. Tier, node, machine and JMX selectors build sets of EntityDefinition
 * instead. The helpers contains and matches make null id arrays and null match settings select
 * nothing, and compare a null name as the empty string. An unhandled criteria type selects
 * nothing, except in the JMX selector, where it falls back to the whole application.
 */
package com.appdynamics.alerting.entitystash;

import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AConfigObject;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.InfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.DBServerAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfoPointAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.MobileApplicationEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.SimAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Selects, from the relevant entities of an application, those chosen by an affected-entity match criteria.
 */
public final class MatchCriteriaSupport {

    private MatchCriteriaSupport() {
    }

    public static Map<Long, BusinessTransaction> getMatchCriteriaBts(RelevantAppEntities stash,
                                                                    BTAffectedEntityMatchCriteria mc) {
        // Every branch returns a new map, so callers can change the result without touching the
        // stash's map; filter also copes with a null stash map.
        Map<Long, BusinessTransaction> bts = stash.getBusinessTransactions();
        switch (mc.getType()) {
            case ALL:
                return filter(bts, bt -> true);
            case BTS_OF_SPFICIC_TIERS:
                // A transaction is kept when its tier id is among the criteria's component ids; a
                // null id array keeps none.
                return filter(bts, bt -> contains(mc.getComponentIds(), bt.getComponentId()));
            case SPECIFIC:
                return filter(bts, bt -> contains(mc.getBusinessTransactionIds(), bt.getId()));
            case CUSTOM:
                // With an EQUALS pattern Checkout, only transactions named exactly Checkout are
                // kept, or every other one when the match is inverse.
                return filter(bts, bt -> matches(mc.getNameMatch(), bt.getName()));
            // Any other criteria type yields an empty map.
            default:
                return new LinkedHashMap<>();
        }
    }

    public static Map<Long, ABusinessTransactionObject> getMatchCriteriaAbts(RelevantAppEntities stash,
                                                                            BTAffectedEntityMatchCriteria mc) {
        // Copies into a map typed by the supertype; the values are the same objects that
        // getMatchCriteriaBts selected.
        return new LinkedHashMap<Long, ABusinessTransactionObject>(getMatchCriteriaBts(stash, mc));
    }

    public static Map<Long, ApplicationDiagnosticData> getMatchCriteriaADDs(RelevantAppEntities stash,
                                                                           ApplicationDiagnosticDataMatchCriteria mc) {
        // First filters by type. With no types in the criteria every entry passes; otherwise an
        // entry passes only when the enum name of its diagnostic type is listed, so entries with a
        // null type drop out. The criteria type then narrows this subset.
        Map<Long, ApplicationDiagnosticData> adds = filter(stash.getApplicationDiagnosticData(),
            add -> isEmpty(mc.getApplicationDiagnosticDataTypes()) || add.getDiagnosticType() != null
                && Arrays.asList(mc.getApplicationDiagnosticDataTypes()).contains(add.getDiagnosticType().name()));
        switch (mc.getMatchCriteriaType()) {
            case ALL_ADDS:
                return adds;
            case SPECIFIC_ADDS:
                return filter(adds, add -> contains(mc.getAddIds(), add.getId()));
            case SPECIFIC_TIERS:
                return filter(adds, add -> contains(mc.getComponentIds(), add.getApplicationComponentId()));
            case NAME_MATCH:
                return filter(adds, add -> matches(mc.getNameMatchCriteria(), add.getName()));
            default:
                // SPECIFIC_MOBILE_APPLICATIONS: the stashed diagnostic data carry no mobile application.
                return new LinkedHashMap<>();
        }
    }

    public static Map<Long, ApplicationDiagnosticData> getMatchCriteriaErrorADDs(RelevantAppEntities stash,
                                                                                ErrorsAffectedEntityMatchCriteria mc) {
        // Errors come from their own stash map and get no diagnostic-type filter.
        Map<Long, ApplicationDiagnosticData> errors = stash.getErrors();
        switch (mc.getType()) {
            case ALL:
                return filter(errors, e -> true);
            case SPECIFIC:
                return filter(errors, e -> contains(mc.getErrorIds(), e.getId()));
            case ERRORS_OF_SPECIFIC_TIERS:
                return filter(errors, e -> contains(mc.getComponentIds(), e.getApplicationComponentId()));
            case CUSTOM:
                return filter(errors, e -> matches(mc.getNameMatchCriteria(), e.getName()));
            default:
                return new LinkedHashMap<>();
        }
    }

    public static Map<Long, UnresolvedBackendCallInfo> getMatchCriteriaBackends(RelevantAppEntities stash,
                                                                               BackendAffectedEntityMatchCriteria mc) {
        Map<Long, UnresolvedBackendCallInfo> backends = stash.getBackends();
        switch (mc.getType()) {
            case ALL_BACKENDS:
                return filter(backends, b -> true);
            case SPECIFIC_BACKENDS:
                return filter(backends, b -> contains(mc.getBackendIds(), b.getId()));
            case NAME_MATCH:
                // Backends are name-matched on their display name.
                return filter(backends, b -> matches(mc.getNameMatchCriteria(), b.getDisplayName()));
            default:
                return new LinkedHashMap<>();
        }
    }

    public static Map<Long, DBServer> getMatchCriteriaDBServers(RelevantAppEntities stash,
                                                               DBServerAffectedEntityMatchCriteria mc) {
        // A null server type in the criteria keeps servers of every type; otherwise a server is
        // kept only when its type is the same reference as the criteria's.
        Map<Long, DBServer> servers = filter(stash.getDBServers(),
            s -> mc.getDbServerType() == null || mc.getDbServerType() == s.getType());
        // Id selection works on the type-filtered servers, so a listed id whose server has another
        // type is still dropped.
        switch (mc.getType()) {
            case ALL_DB_SERVERS:
                return servers;
            case SPECIFIC_DB_SERVERS:
                return filter(servers, s -> contains(mc.getDbServerIds(), s.getId()));
            default:
                return new LinkedHashMap<>();
        }
    }

    /**
     * Keeps the servers on which the account of the stash has the given permission.
     */
    public static Map<Long, DBServer> filterDBServers(Map<Long, DBServer> dbServers, RelevantAppEntities stash,
                                                     AccessManagement.Permission.Action action,
                                                     MdsIdentityAccessClient identityAccessClient) {
        // Runs one permission check per server, with the stash's account, the server id as a
        // string and the DB monitoring collector data type. Servers that fail are left out, and
        // input order is kept.
        return filter(dbServers, s -> identityAccessClient.checkPermission(stash.getAccountId(),
            String.valueOf(s.getId()), AccessibleEntityType.DBMON_COLLECTOR_DATA, action));
    }

    public static Map<Long, InfoPointGathererConfig> getMatchCriteriaInfoPoints(RelevantAppEntities stash,
                                                                               InfoPointAffectedEntityMatchCriteria mc) {
        Map<Long, InfoPointGathererConfig> infoPoints = stash.getInfoPoints();
        switch (mc.getMatchCriteriaType()) {
            case ALL_INFO_POINTS:
                return filter(infoPoints, ip -> true);
            case SPECIFIC_INFO_POINTS:
                return filter(infoPoints, ip -> contains(mc.getInfoPointIds(), ip.getId()));
            case NAME_MATCH:
                return filter(infoPoints, ip -> matches(mc.getNameMatchCriteria(), ip.getName()));
            default:
                return new LinkedHashMap<>();
        }
    }

    public static Map<Long, MobileApplication> getMatchCriteriaMobileApps(RelevantAppEntities stash,
                                                                         MobileApplicationEntityMatchCriteria mc) {
        Map<Long, MobileApplication> apps = stash.getMobileApplications();
        switch (mc.getType()) {
            case ALL_MOBILE_APPLICATIONS:
                return filter(apps, a -> true);
            case SPECIFIC_MOBILE_APPLICATIONS:
                return filter(apps, a -> contains(mc.getMobileApplicationIds(), a.getId()));
            case NAME_MATCH:
                return filter(apps, a -> matches(mc.getNameMatch(), a.getName()));
            default:
                return new LinkedHashMap<>();
        }
    }

    public static Set<EntityDefinition> getMatchCriteriaSimEntityDefs(RelevantAppEntities stash,
                                                                     SimAffectedEntityMatchCriteria mc) {
        Set<EntityDefinition> result = new HashSet<>();
        // The stash maps machine instance id to tier id; the type switch runs once per machine.
        for (Map.Entry<Long, Long> machine : stash.getMachineInstanceComponentIds().entrySet()) {
            boolean selected;
            switch (mc.getType()) {
                case ALL_MACHINES:
                    selected = true;
                    break;
                case SPECIFIC_MACHINES:
                    selected = contains(mc.getMachineInstanceIds(), machine.getKey());
                    break;
                case MACHINES_OF_SPECIFIC_TIER:
                    // A machine without a tier id never matches a tier selection.
                    selected = machine.getValue() != null && contains(mc.getComponentIds(), machine.getValue());
                    break;
                default:
                    selected = false;
            }
            if (selected) {
                result.add(new EntityDefinition(EntityType.MACHINE_INSTANCE, machine.getKey()));
            }
        }
        return result;
    }

    public static Set<EntityDefinition> getMatchCriteriaInfraEntityDefs(RelevantAppEntities stash,
                                                                       InfrastructureAffectedEntityMatchCriteria mc) {
        // The enum name is passed as a string so one helper serves both infrastructure and overall
        // criteria; here the application id comes from the stash.
        return getTierOrNodeDefs(stash, mc.getType().name(), mc.getComponentIds(), mc.getNodeMatchCriteria(),
            stash.getApplicationId());
    }

    public static Set<EntityDefinition> getMatchCriteriaOverallEntityDefs(RelevantAppEntities stash,
                                                                         OverallAffectedEntityMatchCriteria mc, long appId) {
        // Here the application id comes from the caller, which matters only for the APPLICATION
        // type.
        return getTierOrNodeDefs(stash, mc.getType().name(), mc.getComponentIds(), mc.getNodeMatchCriteria(), appId);
    }

    public static Set<EntityDefinition> getMatchCriteriaNodeDefs(RelevantAppEntities stash, NodeMatchCriteria nmc) {
        Set<EntityDefinition> result = new HashSet<>();
        // Without node criteria no nodes are selected, not all of them.
        if (nmc == null) {
            return result;
        }
        for (Map.Entry<Long, Long> node : stash.getNodeComponentIds().entrySet()) {
            long nodeId = node.getKey();
            boolean selected;
            switch (nmc.getType()) {
                case ANY:
                    selected = true;
                    break;
                // Both spellings select the listed node ids in the same way.
                case SPECIFC:
                case SPECFIC:
                    selected = contains(nmc.getNodeIds(), nodeId);
                    break;
                case NODES_OF_SPECIFC_TIERS:
                    // Nodes without a tier id are excluded from tier selection.
                    selected = node.getValue() != null && contains(nmc.getComponentIds(), node.getValue());
                    break;
                case CUSTOM:
                    // The name comes from a separate node-name map. A node absent from it compares
                    // as the empty string, so a NOT_EMPTY match rejects it and the inverse of that
                    // match accepts it.
                    selected = matches(nmc.getNodeNameMatchCriteria(), stash.getNodeNames().get(nodeId));
                    break;
                default:
                    selected = false;
            }
            if (selected) {
                result.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId));
            }
        }
        return result;
    }

    public static Set<EntityDefinition> getMatchCriteriaJmxInstanceNameDefs(RelevantAppEntities stash,
                                                                           String metricPathPrefix,
                                                                           JMXMatchCriteria jmxCriteria) {
        Set<EntityDefinition> result = new HashSet<>();
        if (jmxCriteria == null) {
            return result;
        }
        // Candidates are the JMX instance names the stash holds under the given metric path
        // prefix, keyed by id.
        for (Map.Entry<Long, String> instance : stash.getJmxInstanceNames(metricPathPrefix).entrySet()) {
            boolean selected;
            switch (jmxCriteria.getType()) {
                case ANY:
                    selected = true;
                    break;
                case SPECIFIC:
                    selected = contains(jmxCriteria.getJmxInstanceNameIds(), instance.getKey());
                    break;
                case CUSTOM:
                    // CUSTOM matches the instance name text, while SPECIFIC compares the id.
                    selected = matches(jmxCriteria.getJmxNameMatchCriteria(), instance.getValue());
                    break;
                default:
                    selected = false;
            }
            if (selected) {
                result.add(new EntityDefinition(EntityType.JMX_INSTANCE_NAME, instance.getKey()));
            }
        }
        return result;
    }

    public static Set<EntityDefinition> getJmxAffectedEntityMatchCriteriaEntityDefs(RelevantAppEntities stash,
                                                                                   JMXAffectedEntityMatchCriteria mc) {
        switch (mc.getType()) {
            case NODES:
                return getMatchCriteriaNodeDefs(stash, mc.getNodeMatchCriteria());
            case JMX_INSTANCE_NAME:
                return getMatchCriteriaJmxInstanceNameDefs(stash, mc.getMetricPathPrefix(), mc.getJmxMatchCriteria());
            // ALL and any unhandled type both give a set holding only the stash's application.
            case ALL:
            default:
                Set<EntityDefinition> all = new HashSet<>();
                all.add(new EntityDefinition(EntityType.APPLICATION, stash.getApplicationId()));
                return all;
        }
    }

    /**
     * The metrics of a policy are evaluated on the application, a tier or a node: the evaluation entity when it is one
     * of these, else the affected entity.
     */
    public static EntityDefinition getAppTierOrNodeEntityDefForMetricEval(EntityDefinition affectedEntity,
                                                                         EntityDefinition evalEntity) {
        // An affected backend evaluated on a tier yields the tier; evaluated on a null entity or a
        // machine instance, it yields the backend itself.
        if (evalEntity != null) {
            EntityType type = evalEntity.getEntityType();
            if (type == EntityType.APPLICATION || type == EntityType.APPLICATION_COMPONENT
                || type == EntityType.APPLICATION_COMPONENT_NODE) {
                return evalEntity;
            }
        }
        return affectedEntity;
    }

    private static Set<EntityDefinition> getTierOrNodeDefs(RelevantAppEntities stash, String type, long[] componentIds,
                                                           NodeMatchCriteria nmc, long appId) {
        Set<EntityDefinition> result = new HashSet<>();
        // Switches on the criteria type's name; names not listed here give an empty set.
        switch (type) {
            case "APPLICATION":
                result.add(new EntityDefinition(EntityType.APPLICATION, appId));
                break;
            case "ALL_TIERS":
                // Every tier id in the stash is taken, whatever ids the criteria hold.
                for (Long tierId : stash.getComponentIds()) {
                    result.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT, tierId));
                }
                break;
            case "SPECIFIC_TIERS":
                // Criteria ids absent from the stash are ignored: with stash tiers {1, 2} and
                // criteria ids {2, 3}, only tier 2 is added.
                for (Long tierId : stash.getComponentIds()) {
                    if (contains(componentIds, tierId)) {
                        result.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT, tierId));
                    }
                }
                break;
            case "NODES":
                result.addAll(getMatchCriteriaNodeDefs(stash, nmc));
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Returns a new LinkedHashMap in the input's iteration order; a null input gives an empty map,
     * so callers never receive null from here.
     */
    private static <T> Map<Long, T> filter(Map<Long, T> entities, Predicate<T> selected) {
        Map<Long, T> result = new LinkedHashMap<>();
        if (entities != null) {
            for (Map.Entry<Long, T> entry : entities.entrySet()) {
                if (selected.test(entry.getValue())) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    /**
     * Linear scan of the id array; a null array contains nothing.
     */
    private static boolean contains(long[] ids, long id) {
        if (ids != null) {
            for (long candidate : ids) {
                if (candidate == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Callers treat both null and empty as no type restriction.
     */
    private static boolean isEmpty(String[] values) {
        return values == null || values.length == 0;
    }

    private static boolean matches(StringMatch match, String value) {
        // A match without a type selects nothing even when the inverse flag is set, because the
        // flag is applied only after the switch.
        if (match == null || match.getMatchType() == null) {
            return false;
        }
        // With no pattern, EQUALS selects empty or null names, while STARTSWITH, ENDSWITH and
        // CONTAINS select every name.
        String pattern = match.getMatchPattern() == null ? "" : match.getMatchPattern();
        String name = value == null ? "" : value;
        boolean result;
        switch (match.getMatchType()) {
            case EQUALS:
                result = name.equals(pattern);
                break;
            case STARTSWITH:
                result = name.startsWith(pattern);
                break;
            case ENDSWITH:
                result = name.endsWith(pattern);
                break;
            case CONTAINS:
                result = name.contains(pattern);
                break;
            case REGEX:
                // Uses find, so the pattern may match anywhere: Pay matches ProcessPayment without
                // anchors. The pattern is compiled on every call, and an invalid one throws
                // PatternSyntaxException.
                result = Pattern.compile(pattern).matcher(name).find();
                break;
            case INLIST:
                // INLIST ignores the pattern and needs an exact, case-sensitive member of the
                // list.
                result = match.getInList() != null && Arrays.asList(match.getInList()).contains(name);
                break;
            case NOT_EMPTY:
                result = !name.isEmpty();
                break;
            default:
                result = false;
        }
        // The inverse flag flips the result. With EQUALS a and inverse set, a gives false and b
        // gives true; an unhandled match type becomes true.
        return match.isInverse() != result;
    }
}
