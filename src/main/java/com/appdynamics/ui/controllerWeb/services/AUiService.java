/*
 * Shared base for the UI REST services, turning lookups made through the UiServiceLocator
 * singleton into helpers that subclasses call. The helpers cover entity fetches by id, the current
 * user, account and identity, audit logging, time-range parsing, permission checks, rate values
 * and metric rollup. For batch lists, buildEntityMapFromEntityDefinitions groups definitions by
 * type into id sets. populateEntityMapFromEntityTypeAndIdMapping then fetches each group and
 * stores the results in the view data, keyed by definition string. Calls that use a shared-access
 * token must pair upgradeUserContext with resetUpgradedUserContext, passing it the returned flag.
 * The class keeps no instance state; its only field is a static logger.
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
import com.fenvetra.ee.controller.api.dto.dbmon.CustomJdbcConnectionProperty;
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
 * Abstract yet declares no abstract methods: subclasses inherit the protected helpers and the
 * describe endpoint, and the TSCodeGen annotation marks the whole class excluded.
 */
@TSCodeGen(exclude = true)
public abstract class AUiService
{
    /**
     * Fixed display value written over every non-empty secret before a monitor config is handed
     * out; it is protected so subclasses can refer to the same value.
     */
    protected static final String REDACTED_PASSWORD_DISPLAY_STRING = "appdynamics_redacted_password";

    /**
     * Static, so one logger serves all subclass instances, and messages logged by inherited
     * helpers appear under this base class name.
     */
    private static Logger logger = Logger.getLogger(AUiService.class
            .getName());

    /**
     * Overwrites only fields that hold a value, here and in every sub-config, and the values of
     * redact-flagged JDBC properties. Null or empty passwords stay as they are, so the display can
     * still tell "not set" apart from "set but hidden". The config is modified in place.
     */
    protected void redactPasswordsInDBMonConfig(DBMonitorConfig config) {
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
        // A property keeps its value unless it is flagged for redaction; null entries in the list
        // are skipped rather than failing the whole redaction.
        if (config.getJdbcConnectionProperties() != null) {
            for (CustomJdbcConnectionProperty property : config.getJdbcConnectionProperties()) {
                if (property != null && property.isRedact() && StringUtils.isNotEmpty(property.getValue())) {
                    property.setValue(REDACTED_PASSWORD_DISPLAY_STRING);
                }
            }
        }
        // Sub-configs are redacted depth first by recursion, so nested configs of any depth get
        // the same treatment; a null list or null entry is skipped.
        if (config.getSubConfigs() != null) {
            for (DBMonitorConfig subConfig : config.getSubConfigs()) {
                if (subConfig != null) {
                    redactPasswordsInDBMonConfig(subConfig);
                }
            }
        }
    }

    /**
     * The definition is set before the lookup; a ServerException from getApplicationById
     * propagates, and no partly built entity is returned.
     */
    @TSCodeGen(exclude = true)
    public UiEntity getApplicationUiEntity(long applicationId)
    		throws ServerException
    {
        UiEntity entity = new UiEntity();
        entity.setEntityDefinition(new EntityDefinition(EntityType.APPLICATION,
                applicationId));

        Application application = getApplicationById(applicationId);
        entity.setName(application.getName());

        return entity;
    }

    /**
     * Most helpers reach their managers through this method rather than the singleton directly, so
     * a subclass that overrides it changes where those helpers look things up.
     */
    @TSCodeGen(exclude = true)
    public UiServiceLocator getUIServiceLocator()
    {
        return UiServiceLocator.instance();
    }

    /**
     * Get the ESClient
     */
    @TSCodeGen(exclude = true)
    public ESClient getESClient()
    {
        // Asks the analytics configuration singleton on every call; nothing is cached here.
        return EUMAnalyticsConfigure.getInstance().getESClient();
    }

    /**
     * Simple placeholder for all UI services
     */
    @GET
    @Path("describe")
    @Produces("application/json")
    public String describe()
            throws ServerException
    {
        return "I am " + this.getClass().getSimpleName();
    }

    /**
     * This and the following getters are thin delegates: each forwards the id to one manager from
     * the locator and returns whatever it gives back, with ServerException passing straight
     * through.
     */
    protected Application getApplicationById(long applicationId)
            throws ServerException
    {
        return getUIServiceLocator().getApplicationManager()
                .getApplicationById(applicationId);
    }

    protected ApplicationComponent getApplicationComponentById(long componentId)
            throws ServerException
    {
        return getUIServiceLocator().getApplicationComponentManager()
                .getApplicationComponentById(componentId);
    }

    protected ApplicationComponent getApplicationComponentByNodeId(long
                                                                           nodeId)
            throws ServerException
    {
        return getUIServiceLocator().getApplicationComponentManager()
                .getApplicationComponentByNodeId(nodeId);
    }

    protected ApplicationComponentNode getApplicationComponentNodeById(long
                                                                               nodeId)
            throws ServerException
    {
        return getUIServiceLocator().getApplicationComponentManager()
                .getApplicationComponentNodeById(nodeId);
    }

    protected ABusinessTransactionObject getBusinessTransactionById(long
                                                                            businessTransactionId)
            throws ServerException
    {
        return getUIServiceLocator().getBtService()
                .getBusinessTransactionObject(businessTransactionId);
    }

    protected JMXInstanceName[] getJMXEntityByAppAndId(long appID, long jmxID)
            throws ServerException
    {
        return getUIServiceLocator().getJMXEntityManager()
                .getJmxInstanceNameByAppAndIds(appID, jmxID);
    }

    protected UnresolvedBackendCallInfo getUnresolvedBackendCallInfoById(long
                                                                                 backendId)
            throws ServerException
    {
        return getUIServiceLocator().getApplicationComponentManager().getUnresolvedBackendCallInfoById(backendId);
    }

    protected Account getCurrentAccount()
            throws ServerException
    {
        // A missing account is logged at INFO but still returned as null, so callers must check
        // for it themselves.
        Account result = getUIServiceLocator().getAccountManager().getCurrentAccount();
        if (result == null)
            logger.log(Level.INFO, "getCurrentAccount returned null");
        return result;
    }

    protected AccountProfile getCurrentAccountProfile()
            throws ServerException
    {
        // Same pattern as getCurrentAccount: a null profile is logged and returned, not turned
        // into an error.
        AccountProfile result = getUIServiceLocator().getAccountManager().getCurrentAccountProfile();
        if (result == null)
            logger.log(Level.INFO, "getCurrentAccountProfile returned null");
        return result;
    }

    protected User getCurrentUser()
            throws ServerException
    {
        return getUIServiceLocator().getUserManager().getCurrentUser();
    }

    protected void logAuditMessage(EntityType entityType, String entityName, AuditAction action, String message)
    {
        try {
            // User and account are fetched first because the principal name is built from both
            // names and the session info also needs the account id.
            User user = getCurrentUser();
            Account account = getCurrentAccount();
            String principalName = new ParsedPrincipal(user.getName(), account.getName()).toString();
            AuditSessionInfo auditSessionInfo = new AuditSessionInfo();
            auditSessionInfo.setCurrentPrincipalName(principalName);
            auditSessionInfo.setCurrentAccountId(account.getId());
            auditSessionInfo.setCurrentAccountName(account.getName());
            // The action goes in as its enum constant name, with the current clock time taken at
            // the moment of the call. Only ServerException is caught below; any other exception
            // still reaches the caller.
            AuditLogHelper.audit(entityType, null, entityName, null, action.name(), auditSessionInfo, ClockUtils.getCurrentTime(), message);
        } catch (ServerException e) {
            //If audit log fails don't fail operation
            logger.log(Level.SEVERE, "Failed auditing", e);
        }
    }

    /**
     * Unlike the other getters this declares UnauthorizedAccessException, which is what the
     * identity manager may throw.
     */
    protected IdentityProto.Identity getCurrentIdentity() throws UnauthorizedAccessException {
        return getUIServiceLocator().getIdentityManager().getCurrentIdentityProto();
    }

    protected TimeRangeSpecifier getTimeRangeFromUrlParam(String timeRangeUrlParam)
            throws ServerException
    {
        // The default delimiter is the two-character string backslash-dot, which is the regex form
        // of a literal period.
        return getTimeRangeFromUrlParam(timeRangeUrlParam, "\\.");
    }

    protected TimeRangeSpecifier getTimeRangeFromUrlParam(String timeRangeUrlParam, String delimiter)
            throws ServerException
    {
        TimeRangeSpecifier timeRangeSpecifier = null;

        // Any exception from the parser is logged and treated like a null result, so callers only
        // ever see one UiServiceException for input that cannot be read.
        try {
            timeRangeSpecifier = TimeRangeUtil.createFromPreferenceString(timeRangeUrlParam, delimiter);
        } catch (Exception ex) {
            logger.warning("AUiService.getTimeRangeFromUrlParam, unable to parse time range from query parameter: " + timeRangeUrlParam);
        }

        // Reached both when parsing threw and when the parser returned null; the original
        // exception is not attached, only the raw parameter text.
        if (timeRangeSpecifier == null) {
            logger.warning("AUiService.getTimeRangeFromUrlParam, not a valid time range: " + timeRangeUrlParam);
            throw new UiServiceException("Not a valid time range: " + timeRangeUrlParam, true);
        }
        return timeRangeSpecifier;
    }

    protected HashMap<Long, ApplicationComponent> getApplicationComponentMap(Long... longs)
            throws ServerException
    {
        // Boxed overload: ArrayUtils.toPrimitive unboxes every element, so a null element throws
        // NullPointerException before any lookup.
        return getApplicationComponentMap(ArrayUtils.toPrimitive(longs));
    }

    protected HashMap<Long, ApplicationComponent> getApplicationComponentMap(long... longs)
            throws ServerException
    {
        // One batch call fetches all components; ids that come back missing are simply absent from
        // the map, and a component returned twice keeps one entry.
        ApplicationComponent[] applicationComponents = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentsById(longs);
        HashMap<Long, ApplicationComponent> rtn = new HashMap<>();
        for (ApplicationComponent applicationComponent : applicationComponents) {
            rtn.put(applicationComponent.getId(), applicationComponent);
        }

        return rtn;
    }

    protected HashMap<Long, ApplicationComponentNode> getApplicationComponentNodeMap(Long... longs)
            throws ServerException
    {
        // Boxed overload with the same unboxing rule as the component map.
        return getApplicationComponentNodeMap(ArrayUtils.toPrimitive(longs));
    }

    protected HashMap<Long, ApplicationComponentNode> getApplicationComponentNodeMap(long... longs)
            throws ServerException
    {
        // Keyed by node id; missing nodes leave no entry, and iteration order of the HashMap is
        // not defined.
        ApplicationComponentNode[] applicationComponentNodes = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodesById(longs);
        HashMap<Long, ApplicationComponentNode> rtn = new HashMap<>();
        for (ApplicationComponentNode applicationComponentNode : applicationComponentNodes) {
            rtn.put(applicationComponentNode.getId(), applicationComponentNode);
        }

        return rtn;
    }

    // Checks if the node is a Database Collector type.
    protected boolean isApplicationComponentNodeDBCollectorType(ApplicationComponentNode applicationComponentNode)
    {
        // Each step of the chain is null-checked, so a node without a type or type name counts as
        // false; the name match is exact and case-sensitive.
        return applicationComponentNode != null &&
                applicationComponentNode.getNodeType() != null &&
                applicationComponentNode.getNodeType().getName() != null &&
                applicationComponentNode.getNodeType().getName().equals("DB Collector");
    }

    // Returns the Database Collector name associated with the given node.
    protected String getDBCollectorNameByNode(ApplicationComponentNode node)
        throws ServerException
    {
        // Returns an empty string, not null, when there is no node, no DB server for it, or no
        // config for that server.
        if (node == null) {
            return "";
        }
        IDBMonService dbMonService = getUIServiceLocator().getDBMonService();
        String name = "";
        // Two-step lookup: node id finds the DB server, whose config id then finds the monitor
        // config that holds the name.
        DBServer dbServer = dbMonService.dbServerStore().getByNode(node.getId());
        if (dbServer != null) {
            // Fully qualified because this is the dbmon store's own config type, which clashes
            // with the controller config class imported above.
            com.appdynamics.dbmon.api.dtos.DBMonitorConfig dbMonitorConfig = dbMonService.dbMonitorConfigStore().getById(dbServer.getConfigId());
            if (dbMonitorConfig != null) {
                name = dbMonitorConfig.getName();
            }
        }
        return name;
    }

    protected HashMap<Long, ABusinessTransactionObject> getBusinessTransactionSummaryMap(Long... longs)
            throws ServerException
    {
        // Boxed overload; a null id in the array fails on unboxing.
        return getBusinessTransactionSummaryMap(ArrayUtils.toPrimitive(longs));
    }

    protected HashMap<Long, ABusinessTransactionObject> getBusinessTransactionSummaryMap(long... longs)
            throws ServerException
    {
        // Summaries rather than full transaction objects are fetched, in one batch call, and keyed
        // by their id.
        ABusinessTransactionObject[] businessTransactionObjectSummariess = getUIServiceLocator().getBtService().getBusinessTransactionObjectSummaries(longs);
        HashMap<Long, ABusinessTransactionObject> rtn = new HashMap<>();
        for (ABusinessTransactionObject businessTransactionObjectSummary : businessTransactionObjectSummariess) {
            rtn.put(businessTransactionObjectSummary.getId(), businessTransactionObjectSummary);
        }

        return rtn;
    }

    protected void populateEntityMapFromEntityTypeAndIdMapping(EntityBasedListViewData entityViewData, HashMap<EntityType, HashSet<Long>> map)
            throws ServerException
    {
        // The result map is always set on the view data, even when the input map is null or every
        // lookup finds nothing, so callers get an empty map rather than a stale one.
        HashMap<String, APersistentObject> rtn = new HashMap<>();

        if (map != null) {
            // Iterate elements in map.
            for (EntityType eType : map.keySet()) {
                // The id set is copied to a primitive array; its order comes from the HashSet and
                // is not defined.
                long[] ids = convertLongArray(map.get(eType).toArray(new Long[0]));
                APersistentObject[] entities = null;
                // Determine entity type and handle it.
                switch (eType) {
                    // Component, node, transaction, backend and JMX types use one batch call each;
                    // the remaining handled types loop over ids and call a single-id lookup.
                    case APPLICATION_COMPONENT:
                        entities = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentsById(ids);
                        break;
                    case APPLICATION_COMPONENT_NODE:
                        entities = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodesById(ids);
                        break;
                    case BUSINESS_TRANSACTION:
                        entities = getUIServiceLocator().getBtService().getBusinessTransactionObjectSummaries(ids);
                        break;
                    // Invalid ids are dropped rather than causing a failure, so the map may hold
                    // fewer entries than ids requested.
                    case POLICY:
                        // getPolicyById(id) may return null, if the id is not valid.
                        List<PolicyTemplate> policyTemplates = new ArrayList<>();
                        for(long id:ids) {
                            PolicyTemplate policyTemplate = getUIServiceLocator().getPolicyManager().getPolicyById(id);
                            if(policyTemplate != null) {
                                policyTemplates.add(policyTemplate);
                            }
                        }
                        entities = policyTemplates.toArray(new PolicyTemplate[0]);
                        break;
                    case APPLICATION:
                        // getApplicationById(id) may return null, if the id is not valid.
                        List<Application> applications = new ArrayList<>();
                        for(long id:ids) {
                            Application app = getUIServiceLocator().getApplicationManager().getApplicationById(id);
                            if(app != null) {
                                applications.add(app);
                            }
                        }
                        entities = applications.toArray(new Application[0]);
                        break;
                    // Each config is converted from the store's form to the controller type, then
                    // redacted before it is added, so every config placed in the view data has had
                    // its secrets replaced.
                    case DB_MONITOR_CONFIG:
                        List<DBMonitorConfig> dbMonitorConfigs = new ArrayList<>();
                        for(long id:ids) {
                            DBMonitorConfig config = DBMonServiceUtil.dbMonToController(getUIServiceLocator().getDBMonService().dbMonitorConfigStore().getById(id));
                            if(config != null) {
                                redactPasswordsInDBMonConfig(config);
                                dbMonitorConfigs.add(config);
                            }
                        }
                        entities = dbMonitorConfigs.toArray(new DBMonitorConfig[0]);
                        break;
                    // Presized to the id count because at most one entry is added per id.
                    case APPLICATION_DIAGNOSTIC_DATA:
                        List<ApplicationDiagnosticData> adds = new ArrayList<>(ids.length);
                        for (long id : ids) {
                            ApplicationDiagnosticData add = getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDataById(id);
                            if (add != null) {
                                adds.add(add);
                            }
                        }
                        entities = adds.toArray(new ApplicationDiagnosticData[0]);
                        break;
                    case MOBILE_APPLICATION:
                        List<MobileApplication> mobileApplications = new ArrayList<>(ids.length);
                        for (long id : ids) {
                            MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(id);
                            if (mobileApplication != null) {
                                mobileApplications.add(mobileApplication);
                            }
                        }
                        entities = mobileApplications.toArray(new MobileApplication[0]);
                        break;
                    case BACKEND:
                        entities = getUIServiceLocator().getApplicationComponentManager().getUnresolvedBackendCallInfosByIdErrorsOK(ids);
                        break;
                    case INFO_POINT:
                        List<AgentSpecificInfoPointGathererConfig> infoPoints = new ArrayList<>(ids.length);
                        for (long id : ids) {
                            AgentSpecificInfoPointGathererConfig infoPoint = getUIServiceLocator().getInfoPointGathererConfigManager().getInfoPointGathererConfigById(id);
                            if (infoPoint != null) {
                                infoPoints.add(infoPoint);
                            }
                        }
                        entities = infoPoints.toArray(new AgentSpecificInfoPointGathererConfig[0]);
                        break;
                    case JMX_INSTANCE_NAME:
                        entities = getUIServiceLocator().getJMXEntityManager().getJmxInstanceNameByIds(ids);
                        break;
                    case MACHINE_INSTANCE:
                        List<MachineInstance> machineInstances = new ArrayList<>();
                        for(long id : ids) {
                            MachineInstance machineInstance = getUIServiceLocator().getMachineInstanceManager().getMachineById(id);
                            if (machineInstance != null) {
                                machineInstances.add(machineInstance);
                            }
                        }
                        entities = machineInstances.toArray(new MachineInstance[0]);
                        break;
                    // Types not listed leave entities null, so they add nothing to the result map.
                    default:
                        // no-op
                }

                if (entities != null) {
                    for (APersistentObject obj : entities) {
                        // Keys are the definition's string form for this type and the object's own
                        // id; for example application 5 found is stored under the string of
                        // EntityDefinition(APPLICATION, 5), and a later duplicate would replace
                        // it.
                        rtn.put(new EntityDefinition(eType, obj.getId()).toString(), obj);
                    }
                }
            }
        }
        entityViewData.setEntityMap(rtn);
    }

    /**
     * Groups definitions by type into id sets, so duplicates collapse: (APPLICATION 5),
     * (APPLICATION 5), (BUSINESS_TRANSACTION 9) gives APPLICATION to {5} and BUSINESS_TRANSACTION
     * to {9}. A null list throws NullPointerException.
     */
    protected HashMap<EntityType, HashSet<Long>> buildEntityMapFromEntityDefinitions(List<EntityDefinition> definitionList)
    {
        HashMap<EntityType, HashSet<Long>> rtn = new HashMap<>();

        for (EntityDefinition definition : definitionList) {
            // Check for entity type.
            if (!rtn.containsKey(definition.getEntityType())) {
                rtn.put(definition.getEntityType(), new HashSet<Long>());
            }

            // Insert entity id into entity type's set.
            rtn.get(definition.getEntityType()).add(definition.getEntityId());
        }

        return rtn;
    }

    /**
     * Like ArrayUtils.toPrimitive, except that a null array gives an empty array instead of null;
     * a null element still throws NullPointerException on unboxing.
     */
    protected long[] convertLongArray(Long[] longs)
    {
        if (longs == null) {
            return new long[0];
        }

        long[] rtn = new long[longs.length];
        for (int i = 0; i < longs.length; i++) {
            rtn[i] = longs[i];
        }

        return rtn;
    }

    /**
     * Both permission helpers build an application definition and ask the permissions manager
     * about one action, VIEW here and DELETE below.
     */
    protected boolean canViewApplication(long applicationId)
            throws ServerException
    {
        return getUIServiceLocator().getPermissionsManager().checkPermission(
                new EntityDefinition(EntityType.APPLICATION, applicationId),
                PermissionAction.VIEW, false);
    }

    protected boolean canDeleteApplication(long applicationId)
            throws ServerException
    {
        return getUIServiceLocator().getPermissionsManager().checkPermission(
                new EntityDefinition(EntityType.APPLICATION, applicationId),
                PermissionAction.DELETE, false);
    }

    /**
     * Uses the sums of both metrics as numerator and denominator; only the value is set on the
     * returned object, and other fields keep their defaults.
     */
    @TSCodeGen(exclude = true)
    protected MetricViewData getRateMetricViewData(MetricViewData numeratorMetric, MetricViewData denominatorMetric)
    {
        float numerator = numeratorMetric.getSum();
        float denominator = denominatorMetric.getSum();

        float rate = calculateRateMetricValue(numerator, denominator);

        MetricViewData metricViewData = new MetricViewData();
        metricViewData.setValue(rate);
        return metricViewData;
    }

    @TSCodeGen(exclude = true)
    protected float getRateMetricValue(PerformanceValue numeratorValue, PerformanceValue denominatorValue)
    {
        // Missing or unmapped values come back as -1, which calculateRateMetricValue turns into a
        // -1 rate.
        float numerator = (float) getMetricValue(numeratorValue);
        float denominator = (float) getMetricValue(denominatorValue);

        float rate = calculateRateMetricValue(numerator, denominator);
        return rate;
    }

    /**
     * Returns -1 as a marker when the numerator is negative or the denominator is not positive,
     * otherwise the ratio capped at 1. Examples: 3 and 4 give 0.75, 5 and 4 give 1, 0 and 0 give
     * -1. NaN inputs fail both comparisons and also give -1.
     */
    @TSCodeGen(exclude = true)
    protected float calculateRateMetricValue(float numerator, float denominator)
    {
        float rate = -1;
        if (numerator >= 0 && denominator > 0) {
            rate = numerator / denominator;
            if (rate > 1) {
                rate = 1;
            }
        }

        return rate;
    }

    /**
     * Gives -1 for a null value or a metric id of zero or less; otherwise the cast drops any
     * fractional part if the value is floating point, so 2.9 becomes 2.
     */
    protected long getMetricValue(PerformanceValue value)
    {
        if (value == null) {
            return -1;
        }
        if (value.getMetricId() <= 0) {
            return -1;
        }
        return (long) value.getValue();
    }

    /**
     * The data is changed in place by the util when rollup is on, and the same instance is
     * returned either way, so callers can chain the call.
     */
    protected MetricData rollup(MetricData data, int maxNumPoints, boolean isBaseline)
            throws ServerException
    {
            if (isRollupEnabled()) {
            MetricDataTimesliceUtil.rollupMetricData(data, maxNumPoints, isBaseline);
        }
        return data;
    }

    protected DashboardGraphData rollup(DashboardGraphData data, int maxNumPoints)
            throws ServerException
    {
        // Same rule as the metric overload, but without a baseline flag.
        if (isRollupEnabled()) {
            MetricDataTimesliceUtil.rollupDashboardGraphData(data, maxNumPoints);
        }
        return data;
    }

    /**
     * Reads the account configuration on every call, with no caching. A ServerException is logged
     * and makes rollup off; other exceptions propagate.
     */
    private boolean isRollupEnabled()
    {
        try {
            NameValuePair[] configProperties = getUIServiceLocator().getAccountConfigurationManager().getConfigurationProperties();
            // Passes true as the last argument of the lookup for the ENABLE_METRIC_ROLLUP
            // property.
            return NameValuePairUtil.getBooleanValueFromNameValuePairs("ENABLE_METRIC_ROLLUP", configProperties, true);
        }
        catch (ServerException e) {
            logger.log(Level.SEVERE, "Could not fetch account config properties for ENABLE_METRIC_ROLLUP. Defaulting to false.");
            return false;
        }
    }

    /**
     * Each definition's view data is stored under its name, so a later definition with the same
     * name overwrites an earlier one; a null array throws NullPointerException.
     */
    protected void addAllMetricDefsToMap(EUMMetricViewDataDefinition[] metricDefinitions, Map<String, MetricViewData> metrics)
    {
        for (EUMMetricViewDataDefinition metricDefinition : metricDefinitions) {
            metrics.put(metricDefinition.getName(), metricDefinition.getMetricViewData());
        }
    }

    protected String getEntityName(EntityDefinition entityDef)
            throws ServerException
    {
        // Takes the singleton directly, so an override of getUIServiceLocator in a subclass does
        // not affect name lookups here.
        UiServiceLocator uiService = UiServiceLocator.instance();

        switch (entityDef.getEntityType()) {
            case APPLICATION_COMPONENT:
                ApplicationComponent comp = uiService
                        .getApplicationComponentManager()
                        .getApplicationComponentById(entityDef.getEntityId());
                return comp.getName();
            case APPLICATION_COMPONENT_NODE:
                ApplicationComponentNode node = uiService
                        .getApplicationComponentManager()
                        .getApplicationComponentNodeById(entityDef.getEntityId());
                return node.getName();
            case BUSINESS_TRANSACTION:
                ABusinessTransactionObject bt = uiService.getBtService()
                        .getBusinessTransactionObject(entityDef.getEntityId());
                return bt.getName();
            case APPLICATION:
                Application app = uiService.getApplicationManager()
                        .getApplicationById(entityDef.getEntityId());
                return app.getName();
            case BACKEND:
                UnresolvedBackendCallInfo[] backendCallInfo = null;
                    backendCallInfo = uiService.getApplicationComponentManager()
                            .getUnresolvedBackendCallInfosByIdErrorsOK(entityDef.getEntityId());
                // An empty result breaks out of the switch, so the backend falls back to the
                // definition's string form like any unhandled type.
                if (backendCallInfo.length > 0) {
                    return backendCallInfo[0].getDisplayName();
                }
                break;
            default:
                //no-op

        }
        // Fallback for every type not handled above and for a backend that was not found.
        return entityDef.toString();
    }

    /**
     * Acts only when both the shared access and its token are present. It returns true only after
     * a successful upgrade, and that result must be passed to resetUpgradedUserContext once the
     * operation ends so only a real upgrade is undone.
     */
    protected boolean upgradeUserContext(SharedAccess sharedAccess)
            throws ServerException
    {
        // For some operations a 'shared access' token is passed in the session.
        // Before calling the underlying service we need to upgrade the thread user context.
        // In this case for custom dashboards (war rooms).
        if (sharedAccess != null && sharedAccess.getToken() != null) {
            try {
                // The last argument is true only when a war room key is present and not empty.
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(sharedAccess.getToken(), sharedAccess.getDashboardId(),
                        sharedAccess.getWarRoomKey() != null && !sharedAccess.getWarRoomKey().isEmpty());
                return true;
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception: " + ex.getMessage(), ex);
                // Any failure, whatever its type, reaches the caller as this one message; the
                // original cause is kept only in the log.
                throw new UnauthorizedAccessException("Invalid token or token revoked.");
            }
        }

        return false;
    }

    protected void resetUpgradedUserContext(boolean upgradeUserContextCalled)
    {
        // A false flag makes this a no-op, so callers can call it unconditionally with whatever
        // upgradeUserContext returned.
        if (upgradeUserContextCalled) {
            getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
        }
    }

    /**
     * This and the next helper delegate live-node counting for the given time range, one for a
     * single tier and one for an application.
     */
    protected int getNumberOfLiveNodes(long tierId, TimeRangeSpecifier timeRangeSpecifier){
        return getUIServiceLocator().getApplicationComponentManager()
                .getNumberOfLiveNodes(tierId, timeRangeSpecifier);
    }

    protected int[] getLiveTierNodeCount(long appId, TimeRangeSpecifier timeRangeSpecifier){
        return getUIServiceLocator().getApplicationManager()
                .getLiveTierNodeCount(appId, timeRangeSpecifier);
    }

}
