/*
 * Provides a shared base for UI REST services: thin lookups through the service locator, and batch
 * fetches that turn id arrays into id-keyed maps. It also builds entity maps in two steps:
 * buildEntityMapFromEntityDefinitions groups ids by entity type, then
 * populateEntityMapFromEntityTypeAndIdMapping fetches each group and keys the results by the
 * definition's string form. Around these sit time range parsing, ratio metrics capped at 1 with -1
 * as the no-data marker, metric rollup switched by an account property, audit logging and masking
 * of DB monitor passwords. Most lookups go through getUIServiceLocator, so a subclass that
 * overrides it redirects them, while getEntityName calls the singleton directly.
 * upgradeUserContext returns a flag that resetUpgradedUserContext takes to undo the shared-access
 * upgrade.
 */
package com.appdynamics.ui.controllerWeb.services;

import com.appdynamics.controller.audit.AuditLogHelper;
import com.appdynamics.controller.audit.model.AuditSessionInfo;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.eumanalytics.esclient.ESClient;
import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.ui.api.platform.dashboards.SharedAccess;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.common.api.entity.EntityBasedListViewData;
import com.appdynamics.ui.common.api.entity.UiEntity;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.common.impl.util.MetricDataTimesliceUtil;
import com.appdynamics.ui.common.impl.util.NameValuePairUtil;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AccountProfile;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.JMXInstanceName;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.auth.ParsedPrincipal;
import com.fenvetra.ee.controller.util.EUMAnalyticsConfigure;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Abstract base for UI services, excluded from TypeScript code generation; subclasses add the
 * endpoints and inherit the helpers below.
 */
@TSCodeGen(exclude = true)
public abstract class AUiService {

    /**
     * Placeholder written over every non-empty password field before a DB monitor config leaves
     * the service.
     */
    protected static final String REDACTED_PASSWORD_DISPLAY_STRING = "appdynamics_redacted_password";

    /**
     * redact all db server passwords as well as truststore and keystore passwords
     * before sending it out
     * @param config to redact
     */
    protected void redactPasswordsInDBMonConfig(DBMonitorConfig config) {
        // Mutates the given config in place. Only non-empty values are replaced, so a null or
        // empty password stays null or empty and a client can still tell that none was set. The
        // four checks are independent, so any mix of set and unset fields is handled.
        if (StringUtils.isNotEmpty(config.getPassword())) {
            config.setPassword(REDACTED_PASSWORD_DISPLAY_STRING);
        }
        if (StringUtils.isNotEmpty(config.getHostPassword())) {
            config.setHostPassword(REDACTED_PASSWORD_DISPLAY_STRING);
        }
        if (StringUtils.isNotEmpty(config.getOrasslTruststorePassword())) {
            config.setOrasslTruststorePassword(REDACTED_PASSWORD_DISPLAY_STRING);
        }
        if (StringUtils.isNotEmpty(config.getOrasslKeystorePassword())) {
            config.setOrasslKeystorePassword(REDACTED_PASSWORD_DISPLAY_STRING);
        }
    }


    /**
     * Class-wide logger; the null results, audit failures, parse failures and rollup config
     * failures below are reported through it.
     */
    private static Logger logger = Logger.getLogger(AUiService.class.getName());

    /**
     * Create a UI Entity populated with common application information
     *
     * @param applicationId
     * @return UI Entity with common application info
     * @throws ServerException
     */
    @TSCodeGen(exclude = true)
    public UiEntity getApplicationUiEntity(long applicationId) throws ServerException {
        // Builds a minimal entity holding only the APPLICATION definition and the name; a failed
        // lookup surfaces as the ServerException from getApplicationById.
        UiEntity entity = new UiEntity();
        entity.setEntityDefinition(new EntityDefinition(EntityType.APPLICATION, applicationId));
        Application application = getApplicationById(applicationId);
        entity.setName(application.getName());
        return entity;
    }

    @TSCodeGen(exclude = true)
    public UiServiceLocator getUIServiceLocator() {
        // Every locator-based helper below goes through this method, so overriding it swaps the
        // source of all managers except in getEntityName.
        return UiServiceLocator.instance();
    }

    @TSCodeGen(exclude = true)
    public ESClient getESClient() {
        // The client comes from the analytics configuration singleton, not from the UI service
        // locator.
        return EUMAnalyticsConfigure.getInstance().getESClient();
    }

    @GET
    @Produces("application/json")
    @Path("describe")
    public String describe() throws ServerException {
        return "I am " + this.getClass().getSimpleName();
    }

    protected Application getApplicationById(long applicationId) throws ServerException {
        return getUIServiceLocator().getApplicationManager().getApplicationById(applicationId);
    }

    protected ApplicationComponent getApplicationComponentById(long componentId) throws ServerException {
        return getUIServiceLocator().getApplicationComponentManager().getApplicationComponentById(componentId);
    }


    protected ApplicationComponent getApplicationComponentByNodeId(long nodeId) throws ServerException {
        return getUIServiceLocator().getApplicationComponentManager().getApplicationComponentByNodeId(nodeId);
    }

    protected ApplicationComponentNode getApplicationComponentNodeById(long nodeId) throws ServerException {
        return getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodeById(nodeId);
    }

    protected ABusinessTransactionObject getBusinessTransactionById(long businessTransactionId) throws ServerException {
        return getUIServiceLocator().getBtService().getBusinessTransactionObject(businessTransactionId);
    }

    protected JMXInstanceName[] getJMXEntityByAppAndId(long appID, long jmxID) throws ServerException {
        // Wraps the single JMX id in a one-element array for the batch lookup, so the result is an
        // array that may hold zero, one or more instance names.
        return getUIServiceLocator().getJMXEntityManager().getJmxInstanceNameByAppAndIds(appID, new long[]{jmxID});
    }

    protected UnresolvedBackendCallInfo getUnresolvedBackendCallInfoById(long backendId) throws ServerException {
        return getUIServiceLocator().getApplicationComponentManager().getUnresolvedBackendCallInfoById(backendId);
    }

    protected Account getCurrentAccount() throws ServerException {
        // A null account is logged at INFO and still returned, so callers must handle null
        // themselves.
        Account result = getUIServiceLocator().getAccountManager().getCurrentAccount();
        if (result == null) {
            logger.log(Level.INFO, "getCurrentAccount returned null");
        }

        return result;
    }

    protected AccountProfile getCurrentAccountProfile() throws ServerException {
        // Same pattern as getCurrentAccount: a null profile is logged, not rejected.
        AccountProfile result = getUIServiceLocator().getAccountManager().getCurrentAccountProfile();
        if (result == null) {
            logger.log(Level.INFO, "getCurrentAccountProfile returned null");
        }

        return result;
    }

    protected User getCurrentUser() throws ServerException {
        return getUIServiceLocator().getUserManager().getCurrentUser();
    }

    protected void logAuditMessage(EntityType entityType, String entityName, AuditAction action, String message) {
        // Audit failures are contained here: a ServerException while loading the user or account
        // is logged as SEVERE and never reaches the caller, so the audited operation still
        // completes.
        try {
            User user = getCurrentUser();
            Account account = getCurrentAccount();
            // The principal string combines the current user's name with the account name, and the
            // account's id and name are also recorded separately in the session info.
            String principalName = new ParsedPrincipal(user.getName(), account.getName()).toString();
            AuditSessionInfo auditSessionInfo = new AuditSessionInfo();
            auditSessionInfo.setCurrentPrincipalName(principalName);
            auditSessionInfo.setCurrentAccountId(account.getId());
            auditSessionInfo.setCurrentAccountName(account.getName());
            // The action enum's name() is the string recorded, and the timestamp is taken from
            // ClockUtils at the moment of auditing.
            AuditLogHelper.audit(entityType, null, entityName, null, action.name(), auditSessionInfo,
                    ClockUtils.getCurrentTime(), message);
        } catch (ServerException e) {
            logger.log(Level.SEVERE, "Failed auditing", e);
        }
    }

    protected IdentityProto.Identity getCurrentIdentity() throws UnauthorizedAccessException {
        return getUIServiceLocator().getIdentityManager().getCurrentIdentityProto();
    }

    protected TimeRangeSpecifier getTimeRangeFromUrlParam(String timeRangeUrlParam) throws ServerException {
        // Defaults the delimiter to a backslash-escaped period.
        return getTimeRangeFromUrlParam(timeRangeUrlParam, "\\.");
    }

    protected TimeRangeSpecifier getTimeRangeFromUrlParam(String timeRangeUrlParam, String delimiter) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = null;
        // Any exception from parsing is swallowed and logged here, so a malformed parameter and a
        // parser that returns null both end in the same UiServiceException below.
        try {
            timeRangeSpecifier = TimeRangeUtil.createFromPreferenceString(timeRangeUrlParam, delimiter);
        } catch (Exception ex) {
            logger.warning("AUiService.getTimeRangeFromUrlParam, unable to parse time range from query parameter: " + timeRangeUrlParam);
        }

        if (timeRangeSpecifier == null) {
            logger.warning("AUiService.getTimeRangeFromUrlParam, not a valid time range: " + timeRangeUrlParam);
            // The message echoes the raw parameter so the caller can see which value was rejected.
            throw new UiServiceException("Not a valid time range: " + timeRangeUrlParam, true);
        }

        return timeRangeSpecifier;
    }

    /**
     * Convenience routine to fetch many AppComponents given an array of Longs
     *
     * @param ids array of element ids to fetch
     * @return populated map
     * @throws ServerException
     */
    protected HashMap<Long, ApplicationComponent> getApplicationComponentMap(Long... ids) throws ServerException {
        // Unboxes through commons-lang ArrayUtils.toPrimitive, which throws a NullPointerException
        // if any element is null.
        return getApplicationComponentMap(ArrayUtils.toPrimitive(ids));
    }

    /**
     * Convenience routine to fetch many AppComponents given an array of longs
     *
     * @param ids array of element ids to fetch
     * @return populated map
     * @throws ServerException
     */
    protected HashMap<Long, ApplicationComponent> getApplicationComponentMap(long... ids) throws ServerException {
        // One batch call for all ids. The map is keyed by each component's own id, so ids that
        // return nothing are simply absent and repeated ids collapse to one entry.
        ApplicationComponent[] components = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentsById(ids);
        HashMap<Long, ApplicationComponent> rtn = new HashMap<Long, ApplicationComponent>();
        for (ApplicationComponent component : components) {
            rtn.put(component.getId(), component);
        }
        return rtn;
    }

    /**
     * Convenience routine to fetch many AppComponentNodes given an array of Longs
     *
     * @param ids array of element ids to fetch
     * @return populated map
     * @throws ServerException
     */
    protected HashMap<Long, ApplicationComponentNode> getApplicationComponentNodeMap(Long... ids) throws ServerException {
        // Same unboxing as getApplicationComponentMap, so null elements are not allowed.
        return getApplicationComponentNodeMap(ArrayUtils.toPrimitive(ids));
    }

    /**
     * Convenience routine to fetch many AppComponentNodes given an array of longs
     *
     * @param ids array of element ids to fetch
     * @return populated map
     * @throws ServerException
     */
    protected HashMap<Long, ApplicationComponentNode> getApplicationComponentNodeMap(long... ids) throws ServerException {

        // Batch fetch keyed by node id; an id with no node is missing from the map, not mapped to
        // null.
        ApplicationComponentNode[] nodes = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodesById(ids);
        HashMap<Long, ApplicationComponentNode> rtn = new HashMap<Long, ApplicationComponentNode>();
        for (ApplicationComponentNode node : nodes) {
            rtn.put(node.getId(), node);
        }
        return rtn;
    }

    /**
     * Is this applicationComponentNode a DBCollector Node
     *
     * @param applicationComponentNode
     * @return true if this applicationComponentNode is a DBCollector Node
     * false if not
     */
    protected boolean isApplicationComponentNodeDBCollectorType(ApplicationComponentNode applicationComponentNode) {
        // Null-safe at each level: a null node, node type or type name yields false. The name must
        // match "DB Collector" exactly, including case.
        return applicationComponentNode != null
                && applicationComponentNode.getNodeType() != null
                && applicationComponentNode.getNodeType().getName() != null
                && applicationComponentNode.getNodeType().getName().equals("DB Collector");
    }

    /**
     * Figure out the name of the DB Collector from the node
     *
     * @param node
     * @return Name of DB Collector
     * @throws ServerException
     */
    protected String getDBCollectorNameByNode(ApplicationComponentNode node) throws ServerException {
        // A null node yields an empty string, not an exception.
        if (node == null) {
            return "";
        }
        IDBMonService dbMonService = getUIServiceLocator().getDBMonService();
        String name = "";
        // Two-step lookup: the node id finds the DB server, and the server's config id finds the
        // monitor config that holds the name. If either step finds nothing, the result stays
        // empty.
        DBServer dbServer = dbMonService.dbServerStore().getByNode(node.getId());
        if (dbServer != null) {
            // Fully qualified because this config type comes from the DB monitoring API and
            // differs from the controller DBMonitorConfig imported above.
            com.appdynamics.dbmon.api.dtos.DBMonitorConfig dbMonitorConfig = dbMonService.dbMonitorConfigStore().getById(dbServer.getConfigId());
            if (dbMonitorConfig != null) {
                name = dbMonitorConfig.getName();
            }
        }
        return name;
    }

    /**
     * Convenience routine to fetch many ABusinessTransactionObjects given an array of Longs
     *
     * @param ids array of element ids to fetch
     * @return populated map
     * @throws ServerException
     */
    protected HashMap<Long, ABusinessTransactionObject> getBusinessTransactionSummaryMap(Long... ids) throws ServerException {
        // Unboxes like the other Long... overloads; a null element throws.
        return getBusinessTransactionSummaryMap(ArrayUtils.toPrimitive(ids));
    }

    /**
     * Convenience routine to fetch many ABusinessTransactionObjects given an array of longs
     *
     * @param ids array of element ids to fetch
     * @return populated map
     * @throws ServerException
     */
    protected HashMap<Long, ABusinessTransactionObject> getBusinessTransactionSummaryMap(long... ids) throws ServerException {
        // Returns summaries, not full objects, keyed by id; ids with no summary are absent from
        // the map.
        ABusinessTransactionObject[] businessTransactionObjectSummariess = getUIServiceLocator().getBtService()
                .getBusinessTransactionObjectSummaries(ids);
        HashMap<Long, ABusinessTransactionObject> rtn = new HashMap<Long, ABusinessTransactionObject>();
        for (ABusinessTransactionObject summary : businessTransactionObjectSummariess) {
            rtn.put(summary.getId(), summary);
        }
        return rtn;
    }

    /**
     * Populate an EntityBasedListViewData entitymap with the relevent entities specified in the EntityType to Long id mapping.
     * <p/>
     * This routine will batch the entity fetching and key them by the string form of their {@link EntityDefinition}.
     *
     * @param entityViewData
     * @param map            mapping of {@link com.fenvetra.ee.controller.api.constants.EntityType} to a {@link java.util.HashSet} of entity ids to be fetched
     * @throws ServerException
     */
    protected void populateEntityMapFromEntityTypeAndIdMapping(EntityBasedListViewData entityViewData, HashMap<EntityType, HashSet<Long>> map) throws ServerException {
        // If the mapping is null, the view data still receives this empty map, so callers never
        // see a null entity map from here.
        HashMap<String, APersistentObject> rtn = new HashMap<String, APersistentObject>();
        if (map != null) {
            for (EntityType eType : map.keySet()) {
                // Each type's id set becomes a primitive array; because the set came from a
                // HashSet, the ids are distinct and their order is unspecified.
                long[] ids = convertLongArray(map.get(eType).toArray(new Long[]{}));
                Object[] os = null;
                switch (eType) {
                    // Components, nodes, transaction summaries, backends and JMX names are fetched
                    // in one batch call. The other handled types are fetched one id at a time,
                    // with null results dropped.
                    case APPLICATION_COMPONENT:
                        os = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentsById(ids);
                        break;
                    case APPLICATION_COMPONENT_NODE:
                        os = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodesById(ids);
                        break;
                    case BUSINESS_TRANSACTION:
                        os = getUIServiceLocator().getBtService().getBusinessTransactionObjectSummaries(ids);
                        break;
                    case POLICY:
                        List<PolicyTemplate> policyTemplates = new ArrayList<PolicyTemplate>();

                        for (long id : ids) {
                            PolicyTemplate policyTemplate = getUIServiceLocator().getPolicyManager().getPolicyById(id);
                            if (policyTemplate != null) {
                                policyTemplates.add(policyTemplate);
                            }
                        }

                        // Per-id lookups drop missing policies, so the array can be shorter than
                        // ids, or empty.
                        os = (APersistentObject[]) policyTemplates.toArray(new PolicyTemplate[0]);
                        break;
                    case APPLICATION:
                        List<Application> applications = new ArrayList<Application>();

                        for (long id : ids) {
                            Application app = getUIServiceLocator().getApplicationManager().getApplicationById(id);
                            if (app != null) {
                                applications.add(app);
                            }
                        }

                        os = (APersistentObject[]) applications.toArray(new Application[0]);
                        break;
                    case DB_MONITOR_CONFIG:
                        List<DBMonitorConfig> dbMonitorConfigs = new ArrayList<DBMonitorConfig>();

                        for (long id : ids) {
                            // Each config is converted from the DB monitoring API form to the
                            // controller form and redacted before it joins the list, so raw
                            // passwords never enter the entity map.
                            DBMonitorConfig config = DBMonServiceUtil.dbMonToController(getUIServiceLocator().getDBMonService().dbMonitorConfigStore().getById(id));
                            if (config != null) {
                                redactPasswordsInDBMonConfig(config);
                                dbMonitorConfigs.add(config);
                            }
                        }

                        os = dbMonitorConfigs.toArray(new DBMonitorConfig[] {});
                        break;
                    case APPLICATION_DIAGNOSTIC_DATA:
                        // The list is presized to the id count because at most one object is added
                        // per id.
                        List<ApplicationDiagnosticData> adds = new ArrayList<ApplicationDiagnosticData>(ids.length);
                        for (long id : ids) {
                            ApplicationDiagnosticData add = getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDataById(id);
                            if (add != null) {
                                adds.add(add);
                            }
                        }
                        os = adds.toArray(new ApplicationDiagnosticData[] {});
                        break;
                    case MOBILE_APPLICATION:
                        List<MobileApplication> mobileApplications = new ArrayList<MobileApplication>(ids.length);
                        for (long id : ids) {
                            MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(id);
                            if (mobileApplication != null) {
                                mobileApplications.add(mobileApplication);
                            }
                        }
                        os = mobileApplications.toArray(new MobileApplication[]{});
                        break;
                    case BACKEND:
                        // Uses the ErrorsOK variant of the backend lookup, unlike the per-type
                        // getUnresolvedBackendCallInfoById helper above.
                        os = getUIServiceLocator().getApplicationComponentManager().getUnresolvedBackendCallInfosByIdErrorsOK(ids);
                        break;
                    case INFO_POINT:
                        List<AgentSpecificInfoPointGathererConfig> infoPoints = new ArrayList<AgentSpecificInfoPointGathererConfig>(ids.length);
                        for (long id : ids) {
                            AgentSpecificInfoPointGathererConfig infoPoint = getUIServiceLocator().getInfoPointGathererConfigManager().getInfoPointGathererConfigById(id);
                            if (infoPoint != null) {
                                infoPoints.add(infoPoint);
                            }
                        }
                        os = infoPoints.toArray(new AgentSpecificInfoPointGathererConfig[]{});
                        break;
                    case JMX_INSTANCE_NAME:
                        os = getUIServiceLocator().getJMXEntityManager().getJmxInstanceNameByIds(ids);
                        break;
                    case MACHINE_INSTANCE:
                        List<MachineInstance> machineInstances = new ArrayList<MachineInstance>();

                        for (long id : ids) {
                            MachineInstance machineInstance = getUIServiceLocator().getMachineInstanceManager().getMachineById(id);
                            if (machineInstance != null) {
                                machineInstances.add(machineInstance);
                            }
                        }

                        os = machineInstances.toArray(new MachineInstance[] {});
                        break;
                    default:
                        // Types with no case here leave os null, so their ids silently contribute
                        // nothing to the map.
                        break;
                }
                // Every fetched element is cast to APersistentObject. The key is the
                // EntityDefinition string for the same type and id, so the client can find an
                // entity from its definition, e.g. the application with id 5 under the string form
                // of (APPLICATION, 5).
                if (os != null) {
                    for (Object o : os) {
                        APersistentObject obj = (APersistentObject) o;
                        rtn.put(new EntityDefinition(eType, obj.getId()).toString(), obj);
                    }
                }
            }
        }
        entityViewData.setEntityMap(rtn);
    }

    /**
     * Build an intermediate data structure which splits entities into buckets based on their {@link EntityType} such that they can be fetched quickly.
     *
     * @param definitionList
     * @return For each EntityType key found, a set of entityIds to be fetched
     */
    protected HashMap<EntityType, HashSet<Long>> buildEntityMapFromEntityDefinitions(List<EntityDefinition> definitionList) {
        // Grouping lets populateEntityMapFromEntityTypeAndIdMapping fetch by type in batches. For
        // example, definitions [APPLICATION 5, APPLICATION 5, BUSINESS_TRANSACTION 7] give
        // {APPLICATION: {5}, BUSINESS_TRANSACTION: {7}}, since the HashSet drops the repeated 5.
        HashMap<EntityType, HashSet<Long>> rtn = new HashMap<EntityType, HashSet<Long>>();
        //Extract entity definitions into type & id buckets so we can do fetches by type & id in batches
        for (EntityDefinition definition : definitionList) {
            // The set is created the first time each type appears, so every key maps to a set with
            // at least one id.
            if (!rtn.containsKey(definition.getEntityType())) {
                rtn.put(definition.getEntityType(), new HashSet<Long>());
            }
            rtn.get(definition.getEntityType()).add(definition.getEntityId());

        }
        return rtn;
    }


    /**
     * Convert an array of Longs into a long[] array.
     * <p/>
     * Does not handle null elements within the Long array being passed
     *
     * @param longs array to convert
     * @return long[] version of sent in array
     */
    protected long[] convertLongArray(Long[] longs) {
        // Unlike ArrayUtils.toPrimitive in the overloads above, a null input array yields an empty
        // array here.
        if (longs == null) {
            return new long[0];
        }
        long[] rtn = new long[longs.length];
        for (int i = 0; i < longs.length; i++) {
            // Auto-unboxing throws a NullPointerException on a null element, as the doc warns.
            rtn[i] = longs[i];
        }
        return rtn;
    }

    protected boolean canViewApplication(long applicationId) throws ServerException {
        // Both permission checks build an APPLICATION definition from the id and differ only in
        // the action requested, VIEW or DELETE.
        return getUIServiceLocator().getPermissionsManager().checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.VIEW, false);
    }

    protected boolean canDeleteApplication(long applicationId) throws ServerException {
        return getUIServiceLocator().getPermissionsManager().checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.DELETE, false);
    }

    @TSCodeGen(exclude = true)
    protected MetricViewData getRateMetricViewData(MetricViewData numeratorMetric, MetricViewData denominatorMetric) {
        // Only the sums of the two metrics are used. The returned view data carries just the
        // computed rate as its value, with no other fields copied.
        float numerator = numeratorMetric.getSum();
        float denominator = denominatorMetric.getSum();
        float rate = calculateRateMetricValue(numerator, denominator);

        MetricViewData metricViewData = new MetricViewData();
        metricViewData.setValue(rate);
        return metricViewData;
    }

    @TSCodeGen(exclude = true)
    protected float getRateMetricValue(PerformanceValue numeratorValue, PerformanceValue denominatorValue) {
        // Each value passes through getMetricValue, so a missing value or one with a non-positive
        // metric id becomes -1, and the rate then becomes -1. The long result is widened to float,
        // so any fraction is already gone.
        float numerator = getMetricValue(numeratorValue);
        float denominator = getMetricValue(denominatorValue);
        float rate = calculateRateMetricValue(numerator, denominator);
        return rate;
    }

    @TSCodeGen(exclude = true)
    protected float calculateRateMetricValue(float numerator, float denominator) {
        float rate;
        // A non-negative numerator and a positive denominator give the ratio, capped at 1: 3 over
        // 4 gives 0.75, and 5 over 4 gives 1. A negative numerator or a zero or negative
        // denominator gives -1 as the no-data result, e.g. 2 over 0 gives -1.
        if (numerator >= 0 && denominator > 0) {
            rate = numerator / denominator;
            if (rate > 1) {
                rate = 1;
            }
        } else {
            rate = -1;
        }
        return rate;
    }

    /**
     * If the param value is null or the metric id is not positive, return -1, else return the double value as long
     *
     * @param value
     * @return
     */
    protected long getMetricValue(PerformanceValue value) {
        // -1 doubles as the missing marker, and calculateRateMetricValue treats it as invalid
        // input.
        if (value == null) {
            return -1;
        }
        if (value.getMetricId() <= 0) {
            return -1;
        }

        // The cast truncates toward zero, e.g. 2.9 becomes 2.
        return (long) value.getValue();
    }

    protected MetricData rollup(MetricData data, int maxNumPoints, boolean isBaseline) throws ServerException {
        // Returns the same instance it received; any rollup from the helper is applied to that
        // object, and the helper's return value, if any, is not used.
        if (isRollupEnabled()) {
            MetricDataTimesliceUtil.rollupMetricData(data, maxNumPoints, isBaseline);
        }
        return data;
    }

    protected DashboardGraphData rollup(DashboardGraphData data, int maxNumPoints) throws ServerException {
        // Dashboard counterpart of the MetricData rollup, gated by the same account property and
        // returning the same instance.
        if (isRollupEnabled()) {
            MetricDataTimesliceUtil.rollupDashboardGraphData(data, maxNumPoints);
        }
        return data;
    }

    private boolean isRollupEnabled() {
        try {
            // Reads ENABLE_METRIC_ROLLUP from the account configuration, passing true as the
            // helper's third argument. The account settings are read again on every rollup call.
            NameValuePair[] configProperties = getUIServiceLocator().getAccountConfigurationManager().getConfigurationProperties();
            return NameValuePairUtil.getBooleanValueFromNameValuePairs("ENABLE_METRIC_ROLLUP", configProperties, true);
        } catch (ServerException e) {
            // When the properties cannot be read, rollup is turned off and the data is returned
            // unchanged.
            logger.log(Level.SEVERE, "Could not fetch account config properties for ENABLE_METRIC_ROLLUP. Defaulting to false.");
            return false;
        }
    }

    protected void addAllMetricDefsToMap(EUMMetricViewDataDefinition[] metricDefinitions, Map<String, MetricViewData> metrics) {
        // Writes into the caller's map in place, keyed by definition name; a later definition with
        // the same name replaces an earlier one.
        for (EUMMetricViewDataDefinition metricDefinition : metricDefinitions) {
            metrics.put(metricDefinition.getName(), metricDefinition.getMetricViewData());
        }
    }

    /**
     * Returns the entity name based on the entity type and unique identifier
     *
     * @param entityDef
     * @return entity name
     * @throws ServerException
     */
    protected String getEntityName(EntityDefinition entityDef) throws ServerException {
        // Uses the singleton directly, so an override of getUIServiceLocator in a subclass does
        // not affect name lookups here.
        UiServiceLocator uiService = UiServiceLocator.instance();
        ApplicationComponent comp;
        ApplicationComponentNode node;
        ABusinessTransactionObject bt;
        Application app;
        UnresolvedBackendCallInfo[] backendCallInfo;
        switch (entityDef.getEntityType()) {
            case APPLICATION_COMPONENT:
                comp = uiService.getApplicationComponentManager().getApplicationComponentById(entityDef.getEntityId());
                return comp.getName();
            case APPLICATION_COMPONENT_NODE:
                node = uiService.getApplicationComponentManager().getApplicationComponentNodeById(entityDef.getEntityId());
                return node.getName();
            case BUSINESS_TRANSACTION:
                bt = uiService.getBtService().getBusinessTransactionObject(entityDef.getEntityId());
                return bt.getName();
            case APPLICATION:
                app = uiService.getApplicationManager().getApplicationById(entityDef.getEntityId());
                return app.getName();
            // Backends use the ErrorsOK batch lookup with a single id and return the first display
            // name. An empty result falls through to the default case and then to the definition's
            // string form.
            case BACKEND:
                backendCallInfo = null;
                backendCallInfo = uiService.getApplicationComponentManager()
                        .getUnresolvedBackendCallInfosByIdErrorsOK(new long[]{entityDef.getEntityId()});
                if (backendCallInfo.length > 0) {
                    return backendCallInfo[0].getDisplayName();
                }
            default:
        }
        // Any type without a case above is named by the definition's string form.
        return entityDef.toString();
    }

    protected boolean upgradeUserContext(SharedAccess sharedAccess) throws ServerException {
        // Nothing happens without a token, and the method returns false, so there is nothing to
        // reset later. The third argument passed to the upgrade is true only when a non-empty war
        // room key is present.
        if (sharedAccess != null && sharedAccess.getToken() != null) {
            try {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(sharedAccess.getToken(), sharedAccess.getDashboardId(), sharedAccess.getWarRoomKey() != null && !sharedAccess.getWarRoomKey().isEmpty());
            } catch (Exception ex) {
                // Any failure during the upgrade is logged and turned into
                // UnauthorizedAccessException, hiding the underlying cause from the caller.
                logger.log(Level.WARNING, "Exception: " + ex.getMessage(), ex);
                throw new UnauthorizedAccessException("Invalid token or token revoked.");
            }
            return true;
        }
        return false;
    }

    protected void resetUpgradedUserContext(boolean upgradeUserContextCalled) {
        // Takes the flag returned by upgradeUserContext, so the context is reset only when an
        // upgrade actually took place.
        if (upgradeUserContextCalled) {
            getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
        }
    }

    protected int getNumberOfLiveNodes(long tierId, TimeRangeSpecifier timeRangeSpecifier) {
        // Delegates to the component manager with the tier id and time range unchanged, and
        // declares no checked exception.
        return getUIServiceLocator().getApplicationComponentManager().getNumberOfLiveNodes(tierId, timeRangeSpecifier);
    }

    protected int[] getLiveTierNodeCount(long appId, TimeRangeSpecifier timeRangeSpecifier) {
        // Returns the manager's int array for the application unchanged; its layout is defined by
        // that manager.
        return getUIServiceLocator().getApplicationManager().getLiveTierNodeCount(appId, timeRangeSpecifier);
    }
}
