package com.fenvetra.ee.controller.beans.ui;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.preferences.AUserPreferenceValue;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreferenceKey;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewPreferenceValue;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.HTMLFlowViewPreferenceValue;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.Position3D;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.ui.FlexInitData;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;
import com.fenvetra.ee.controller.api.services.model.IAccountConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.IComputeCenterManager;
import com.fenvetra.ee.controller.api.services.model.IEventReactorManager;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;
import com.fenvetra.ee.controller.api.services.model.IUserPreferenceManager;
import com.fenvetra.ee.controller.api.services.model.IWorkflowManager;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.feature.IAnalyticsFeatureManager;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Stateless
@Local(value = { IUIManager.class, IUIManagerInternal.class })
@Interceptors(GuiceInterceptor.class)
public class UIManagerBean extends AControllerSessionBean implements IUIManagerInternal {

    public static EventType[] eventTypesPolicyViolations = new EventType[] { EventType.POLICY_OPEN_WARNING,
            EventType.POLICY_OPEN_CRITICAL,
            EventType.POLICY_CONTINUES_WARNING,
            EventType.POLICY_CONTINUES_CRITICAL,
            EventType.POLICY_UPGRADED,
            EventType.POLICY_DOWNGRADED,
            EventType.POLICY_CLOSE_WARNING,
            EventType.POLICY_CLOSE_CRITICAL,
            EventType.POLICY_CANCELED_WARNING,
            EventType.POLICY_CANCELED_CRITICAL };

    public static EventType[] eventTypesAll;

    static {
        List<EventType> list = new ArrayList<EventType>();
        list.add(EventType.POLICY_OPEN_WARNING);
        list.add(EventType.POLICY_OPEN_CRITICAL);
        list.add(EventType.POLICY_CONTINUES_WARNING);
        list.add(EventType.POLICY_CONTINUES_CRITICAL);
        list.add(EventType.POLICY_UPGRADED);
        list.add(EventType.POLICY_DOWNGRADED);
        list.add(EventType.POLICY_CLOSE_WARNING);
        list.add(EventType.POLICY_CLOSE_CRITICAL);
        list.add(EventType.POLICY_CANCELED_WARNING);
        list.add(EventType.POLICY_CANCELED_CRITICAL);
        list.add(EventType.APPLICATION_ERROR);
        list.add(EventType.DEADLOCK);
        list.add(EventType.RESOURCE_POOL_LIMIT);
        list.add(EventType.APPLICATION_DEPLOYMENT);
        list.add(EventType.APP_SERVER_RESTART);
        list.add(EventType.APPLICATION_CONFIG_CHANGE);
        list.add(EventType.LICENSE);
        list.add(EventType.DISK_SPACE);
        list.add(EventType.CONTROLLER_AGENT_VERSION_INCOMPATIBILITY);
        list.add(EventType.AGENT_CONFIGURATION_ERROR);
        list.add(EventType.DEV_MODE_CONFIG_UPDATE);
        list.add(EventType.CONTROLLER_METRIC_REG_LIMIT_REACHED);
        list.add(EventType.AGENT_METRIC_REG_LIMIT_REACHED);
        list.add(EventType.AGENT_STATUS);
        list.add(EventType.INFO_INSTRUMENTATION_VISIBILITY);
        list.add(EventType.DIAGNOSTIC_SESSION);
        list.add(EventType.INTERNAL_UI_EVENT);
        list.add(EventType.AGENT_EVENT);
        list.add(EventType.APPDYNAMICS_INTERNAL_DIAGNOSTICS);
        list.add(EventType.EUM_INTERNAL_ERROR);
        list.add(EventType.MEMORY_LEAK_DIAGNOSTICS);
        list.add(EventType.SYSTEM_LOG);
        list.add(EventType.ACTIVITY_TRACE);
        list.add(EventType.OBJECT_CONTENT_SUMMARY);
        list.add(EventType.APPDYNAMICS_DATA);
        list.add(EventType.AZURE_AUTO_SCALING);
        list.add(EventType.AGENT_DIAGNOSTICS);
        list.add(EventType.MEMORY);
        list.add(EventType.APPLICATION_CRASH);
        list.add(EventType.CLR_CRASH);
        list.add(EventType.CUSTOM);
        list.add(EventType.APPLICATION_DISCOVERED);
        list.add(EventType.TIER_DISCOVERED);
        list.add(EventType.NODE_DISCOVERED);
        list.add(EventType.MACHINE_DISCOVERED);
        list.add(EventType.BT_DISCOVERED);
        list.add(EventType.SERVICE_ENDPOINT_DISCOVERED);
        list.add(EventType.BACKEND_DISCOVERED);
        list.add(EventType.WARROOM_NOTE);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_BROWSER_EVENT);

        // Cloud synthetics event types
        list.add(EventType.EUM_CLOUD_SYNTHETIC_HEALTHY_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_WARNING_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_WARNING_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_ONGOING_WARNING_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_ERROR_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_ERROR_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_ONGOING_ERROR_EVENT);

        // Synthetic event types for performance
        list.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_HEALTHY_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_WARNING_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_WARNING_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_WARNING_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_CRITICAL_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_CRITICAL_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_CRITICAL_EVENT);

        // Mobile crash related event
        list.add(EventType.MOBILE_NEW_CRASH_EVENT);

        // Anomaly related events
        list.add(EventType.ANOMALY_OPEN_WARNING);
        list.add(EventType.ANOMALY_OPEN_CRITICAL);
        list.add(EventType.ANOMALY_UPGRADED);
        list.add(EventType.ANOMALY_DOWNGRADED);
        list.add(EventType.ANOMALY_CLOSE_WARNING);
        list.add(EventType.ANOMALY_CLOSE_CRITICAL);
        list.add(EventType.ANOMALY_CANCELED_WARNING);
        list.add(EventType.ANOMALY_CANCELED_CRITICAL);

        eventTypesAll = list.toArray(new EventType[] {});
    }

    public static String[] subtypesForLicense = { "License File Not Found", "License Expired", "License Limit Reached",
            "Invalid License File" };

    public static String QUESTS_USER_PREFERENCE_KEY = "QUESTS_USER_PREFERENCE_KEY";
    public static final String LINKED_TO_COMPUTE_CENTER_TOKEN = "_linkedToCC_";
    public static final int MAX_EVENTS_OR_RSD = 600;
    private static final int MAX_DATA_POINTS_PER_METRIC_FOR_DEPRECATED_UNUSED_METHODS = 120;

    private static Logger logger = Logger.getLogger(UIManagerBean.class.getName());

    @EJB
    private IComputeCenterManager computeCenterManager;
    @EJB
    private IWorkflowManager workflowManager;
    @EJB
    private IEventManager eventManager;
    @EJB
    private IEventManagerInternal eventManagerInternal;
    @Inject
    private IncidentQueryService incidentManger;

    @EJB
    private IRequestDataManager requestDataManager;
    @EJB
    private IMetricQueryManagerInternal metricQueryManager;
    @EJB
    private IUserPreferenceManager userPreferenceManager;
    @EJB
    private IApplicationComponentManagerInternal applicationComponentManager;
    @EJB
    private IPolicyManager policyManager;
    @EJB
    private IApplicationManagerInternal applicationManager;
    @EJB
    private IApplicationDiagnosticDataManagerInternal applicationDiagnosticDataManager;
    @EJB
    private IEventReactorManager eventReactorManager;
    @EJB
    private IAccountConfigurationManager accountConfigurationManager;
    @EJB
    private IAgentManager agentManager;
    @EJB
    private IEUMManager eumManager;
    @EJB
    private IAccountManager accountManager;

    @EJB
    private IAnalyticsFeatureManager analyticsFeatureManager;

    @Inject
    private IIdentityManager identityManager;

    @Inject
    private MetricBrowserService metricBrowserInternal;

    @Inject
    private BtService btService;

    @Inject
    private MetricQueryService metricQueryService;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public FlexInitData getFlexInitData() throws ServerException {
        FlexInitData flexInitData = new FlexInitData();

        AccountSummary accountSummary = accountManager.getCurrentAccountSummary();
        String localAccountName = accountSummary.getName();
        long accountId = accountSummary.getId();

        flexInitData.setLogAnalyticsEnabled(analyticsFeatureManager.isLogAnalyticsLicensed(localAccountName, accountId));
        flexInitData.setTransactionAnalyticsEnabled(analyticsFeatureManager.isTransactionAnalyticsLicensed(
                localAccountName, accountId));

        return flexInitData;
    }

    @Override
    public long[] getNodesThatDoNotSupportDevMode(long applicationId) throws ServerException {
        checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.VIEW, true);
        ApplicationComponentNode[] nodes = applicationComponentManager
                .getApplicationComponentNodesByApplicationId(applicationId);
        NameValuePair supportsDevMode = new NameValuePair("supportsDevMode", "true");
        List<Long> nodeIds = new ArrayList<Long>();
        for (ApplicationComponentNode node : nodes) {
            boolean isSupported = false;
            for (NameValuePair metaInfo : node.getMetaInfo()) {
                if (metaInfo.equals(supportsDevMode)) {
                    isSupported = true;
                }
            }
            if (!isSupported) {
                nodeIds.add(node.getId());
            }
        }
        long[] rtn = new long[nodeIds.size()];
        for (int i = 0; i < nodeIds.size(); i++) {
            rtn[i] = nodeIds.get(i);
        }
        return rtn;
    }

    @Override
    public ApplicationComponentNode[] getApplicationComponentNodesThatDoNotSupportDevMode(long applicationId)
            throws ServerException {
        checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.VIEW, true);
        ApplicationComponentNode[] nodes = applicationComponentManager
                .getApplicationComponentNodesByApplicationId(applicationId);
        NameValuePair supportsDevMode = new NameValuePair("supportsDevMode", "true");
        List<ApplicationComponentNode> nodesNotSupport = new ArrayList<ApplicationComponentNode>();
        for (ApplicationComponentNode node : nodes) {
            boolean isSupported = false;
            for (NameValuePair metaInfo : node.getMetaInfo()) {
                if (metaInfo.equals(supportsDevMode)) {
                    isSupported = true;
                }
            }
            if (!isSupported) {
                nodesNotSupport.add(node);
            }
        }
        ApplicationComponentNode[] rtn = new ApplicationComponentNode[nodesNotSupport.size()];
        for (int i = 0; i < nodesNotSupport.size(); i++) {
            rtn[i] = nodesNotSupport.get(i);
        }
        return rtn;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public UserPreference createUserPreference(String typeKey, String userPreferenceName, AUserPreferenceValue value)
            throws ServerException {
        if (typeKey == null || userPreferenceName == null) {
            logger.warning("Attempt to create user preference with typeKey or userPreferenceName of null");
            throw new InternalServerException("Error creating persisted preferences");
        }
        UserPreferenceKey preferenceKey = new UserPreferenceKey();
        preferenceKey.setType(typeKey);
        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
        preferenceKey.setEntityDefinition(new EntityDefinition(EntityType.USER, currentUser.getId()));
        UserPreference userPreference = new UserPreference();
        userPreference.setValue(value);
        userPreference.setPreferenceKey(preferenceKey);
        userPreference.setName(userPreferenceName);
        return userPreferenceManager.createUserPreference(userPreference);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference updateUserPreference(String typeKey, AUserPreferenceValue newValue) throws ServerException {
        if (typeKey == null) {
            logger.warning("Attempting to update dashboard preferences with typeKey of null");
            throw new InternalServerException("Error updating persisted preferences.");
        } else {
            UserPreferenceKey preferenceKey = new UserPreferenceKey();
            preferenceKey.setType(typeKey);
            IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
            UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
            preferenceKey.setEntityDefinition(new EntityDefinition(EntityType.USER, currentUser.getId()));
            UserPreference[] userPreferences = userPreferenceManager.getCurrentUserPreferencesOfKey(preferenceKey);
            if (userPreferences == null || userPreferences.length != 1) {
                // only a single existing preference can be updated
                throw new InternalServerException("Error updating persisted preferences.");
            } else {
                // if one exists, then update that one
                UserPreference userPreference = userPreferences[0];
                userPreference.setValue(newValue);
                return userPreferenceManager.updateUserPreference(userPreference);
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public UserPreference getFlowViewPreferenceForEntity(EntityDefinition eDef, boolean useParentPreference) throws ServerException {
        //1.validate input
        if (eDef == null || eDef.getEntityType() == null) {
            throw new InternalServerException("EntityDefinition not specified");
        } else {
            //TODO check for permission
            if (eDef.getEntityId() <= 0) {
                throw new InternalServerException("Entity id [" + eDef.getEntityId() + "] is invalid.");
            } else {
                if (eDef.getEntityType() != EntityType.APPLICATION &&
                        eDef.getEntityType() != EntityType.BUSINESS_TRANSACTION &&
                        eDef.getEntityType() != EntityType.APPLICATION_COMPONENT &&
                        eDef.getEntityType() != EntityType.APPLICATION_COMPONENT_NODE &&
                        eDef.getEntityType() != EntityType.BACKEND) {
                    throw new InternalServerException("EntityType [" + eDef.getEntityType() + "] not supported.");
                } else {
                    //2.contruct user preference key
                    UserPreferenceKey key = new UserPreferenceKey();
                    key.setEntityDefinition(eDef);
                    key.setType("FLOW_VIEW");
                    //3.query for selected type (not useParentPreference) for entity or default one
                    UserPreference entityPref = null;
                    entityPref = userPreferenceManager.getSelectedPreference(key);

                    if (entityPref != null &&
                            entityPref.getValue() != null &&
                            entityPref.getValue() instanceof FlowViewPreferenceValue) {
                        return entityPref;
                    } else {
                        entityPref = userPreferenceManager.getDefaultUserPreference(key);
                        if (entityPref != null &&
                                entityPref.getValue() != null &&
                                entityPref.getValue() instanceof FlowViewPreferenceValue) {
                            return entityPref;
                        } else {
                            if (useParentPreference) {
                                //try to find parent preference
                                EntityDefinition parentEntity = null;
                                if (eDef.getEntityType() == EntityType.BUSINESS_TRANSACTION) {
                                    //parent of bt is application
                                    ABusinessTransactionObject bt = btService.getBusinessTransactionObjectNoPermCheck(eDef.getEntityId());

                                    parentEntity = new EntityDefinition(EntityType.APPLICATION, bt.getApplicationId());
                                } else if (eDef.getEntityType() == EntityType.APPLICATION_COMPONENT) {
                                    //parent of component is application
                                    ApplicationComponent component =
                                            applicationComponentManager.getApplicationComponentById(eDef.getEntityId());
                                    parentEntity = new EntityDefinition(EntityType.APPLICATION, component.getApplicationId());
                                } else if (eDef.getEntityType() == EntityType.APPLICATION_COMPONENT_NODE) {
                                    //parent of node is component
                                    Long componentId = applicationComponentManager.getApplicationComponentIdByNodeId(eDef.getEntityId());
                                    parentEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId);
                                } else {
                                    return null;
                                }

                                return getFlowViewPreferenceForEntity(parentEntity, useParentPreference);
                            } else {
                                //return default bt preference from HTML controller
                                if (eDef != null && eDef.getEntityType() == EntityType.BUSINESS_TRANSACTION) {
                                    return convertHTMLDefaultBTFlowmapToFlexFlowmap(eDef);
                                } else {
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public UserPreference convertHTMLDefaultBTFlowmapToFlexFlowmap(EntityDefinition eDef) throws ServerException {
        if (eDef != null && eDef.getEntityType() == EntityType.BUSINESS_TRANSACTION) {
            UserPreference rawPreference = getHTMLFlowViewPreferenceForEntity(eDef, true, -1);
            if (rawPreference == null) {
                return null;
            } else {
                AUserPreferenceValue preferenceValue = rawPreference.getValue();
                if (preferenceValue != null && preferenceValue instanceof HTMLFlowViewPreferenceValue) {
                    // build a shared flex preference from the HTML one and store it
                    UserPreferenceKey key = new UserPreferenceKey();
                    key.setEntityDefinition(eDef);
                    key.setType("FLOW_VIEW");
                    UserPreference flexPreference = new UserPreference();
                    flexPreference.setName(rawPreference.getName());
                    flexPreference.setPreferenceKey(key);
                    flexPreference.setShared(true);

                    HTMLFlowViewPreferenceValue htmlPreference = (HTMLFlowViewPreferenceValue) preferenceValue;
                    FlowViewPreferenceValue flowPreference = new FlowViewPreferenceValue(htmlPreference);
                    flexPreference.setValue(flowPreference);

                    if (flowPreference.getMembers() != null && flowPreference.getMembers().length > 0) {
                        //normalize position to allow for good fit for default layout
                        Float minX = null;
                        Float minY = null;
                        Float maxX = null;
                        Float maxY = null;
                        for (FlowViewMember member : flowPreference.getMembers()) {
                            if (minX == null || member.getPosition().getX() < minX) {
                                minX = member.getPosition().getX();
                            }
                            if (maxX == null || member.getPosition().getX() > maxX) {
                                maxX = member.getPosition().getX();
                            }
                            if (minY == null || member.getPosition().getY() < minY) {
                                minY = member.getPosition().getY();
                            }
                            if (maxY == null || member.getPosition().getY() > maxY) {
                                maxY = member.getPosition().getY();
                            }
                        }
                        float deltaX = maxX - minX;
                        float deltaY = maxY - minY;
                        float aspectRatio = deltaY > 0 ? deltaX / deltaY : 1;
                        float xWidth = (float) 0.4;
                        float yWidth = xWidth / aspectRatio;
                        for (FlowViewMember member : flowPreference.getMembers()) {
                            member.getPosition().setX(
                                    convertToRange(
                                            member.getPosition().getX(),
                                            minX,
                                            maxX,
                                            (float) 0.5 - xWidth / 2,
                                            (float) 0.5 + xWidth / 2));
                            member.getPosition().setY(
                                    convertToRange(
                                            member.getPosition().getY(),
                                            minY,
                                            maxY,
                                            (float) 0.5 - yWidth / 2,
                                            (float) 0.5 + yWidth / 2));
                        }
                    }
                    flowPreference.setWidth(6000);
                    flowPreference.setHeight(6000);
                    long[] backgroundColors = new long[]{0x00FFFFFF};
                    flowPreference.setBackgroundColors(backgroundColors);
                    flowPreference.setNodeNumberBadgeFontSize(11);
                    flowPreference.setMaxNodeNumberBadgeFontSize(18);
                    flowPreference.setPetFontSize(13);
                    flowPreference.setMaxPetFontSize(22);
                    flowPreference.setFlowStatsFontSize(13);
                    flowPreference.setMaxFlowStatsFontSize(22);
                    flowPreference.setMinZoomForPetLabelVisibility(0.4);
                    flowPreference.setMinZoomForExitStatVisibility(0.4);
                    flowPreference.setZoomLevel(1.25f);
                    flowPreference.setCenter(new Position3D());
                    flowPreference.getCenter().setX(0.5f);
                    flowPreference.getCenter().setY(0.5f);

                    UserPreference rtn = userPreferenceManager.createUserPreference(flexPreference);

                    userPreferenceManager.changeSelectedPreferenceTo(rtn.getId());
                    return rtn;
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

}
