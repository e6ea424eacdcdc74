/*
 * Takes controller events, drops those whose push notification service is off or whose type is not
 * in a fixed set, works out which applications each event concerns, and posts one event per app
 * that has interested devices onto a data bus. At startup postConstruct builds N concurrent map
 * segments, with N taken from the reducer thread-pool flag. It schedules one reducer task per
 * segment and registers two subscribers on the bus: a mapper task given all segments, and a
 * dispatcher task given the service URI and the device manager. sendTestNotification skips the bus
 * and calls that dispatcher directly, so it relies on postConstruct having run first.
 */
package com.fenvetra.ee.controller.beans.mobile;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.push.notification.api.PushNotificationAPI;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.mobile.event.PushNotificationDataBusService;
import com.fenvetra.ee.controller.beans.mobile.event.PushNotificationDispatcherTask;
import com.fenvetra.ee.controller.beans.mobile.event.PushNotificationEventDetails;
import com.fenvetra.ee.controller.beans.mobile.event.PushNotificationMapperTask;
import com.fenvetra.ee.controller.beans.mobile.event.PushNotificationReducerTask;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Named;
import javax.interceptor.Interceptors;

@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Interceptors(GuiceInterceptor.class)
@Local(IPushNotificationManager.class)
public class PushNotificationManagerBean extends AControllerSessionBean implements IPushNotificationManager {

    private static final Logger logger = Logger.getLogger(PushNotificationManagerBean.class.getName());

    /**
     * Binding name under which the scheduled executor that runs the reducer tasks is injected.
     */
    static final String NOTIFICATION_REDUCER = "notification-reducer";

    private static final int INITIAL_DELAY_MINUTES = 1;

    public static final String API_VERSION = "v2";

    /**
     * Built once when the class loads, and read-only afterwards.
     */
    private static final Set<EventType> EVENT_TYPES_FOR_PUSH_NOTIFICATION = buildEventTypesForPushNotification();

    /**
     * Static, and replaced by a new list on every postConstruct; segment i is handed to reducer i,
     * while the mapper receives the whole list.
     */
    private static List<ConcurrentHashMap<String, Queue<PushNotificationEventDetails>>> notificationCache;

    @EJB
    private IApplicationManagerInternal appMgr;

    @EJB
    private IMobileDeviceManagerInternal mobileDeviceMgr;

    @EJB
    private IApplicationComponentManagerInternal appCompMgr;

    @Inject
    private BtService btService;

    @Inject
    private IMachineInstanceManagerInternal machineInstanceMgr;

    @Inject
    @Named(PushNotificationManagerBean.NOTIFICATION_REDUCER)
    private java.util.concurrent.ScheduledExecutorService notificationReducerQueue;

    private PushNotificationDispatcherTask notificationDispatcherTask;

    @Override
    public void postConstruct() {
        super.postConstruct();

        // The service base URI is joined with the API version, so a base of X becomes X/v2.
        final String notificationSvcUri = new StringBuilder()
                .append(this.configManager.getPushNotificationServiceURI())
                .append("/")
                .append(PushNotificationManagerBean.API_VERSION)
                .toString();

        logger.info("Push Notification Service URI: " + notificationSvcUri);

        notificationCache = new ArrayList<>();
        // The segment count equals the number of reducer tasks and is also passed to the mapper.
        int numberOfSegments = ControllerFlags.getInstance().getPushNotificationReducerThreadPoolSize();
        logger.info("Push Notification Thread pool size: " + numberOfSegments);

        for(int i = 0; i < numberOfSegments; i++) {
            ConcurrentHashMap<String, Queue<PushNotificationEventDetails>> notificationCacheSegment = new ConcurrentHashMap<>();
            notificationCache.add(i, notificationCacheSegment);
        }

        for (int i = 0; i < numberOfSegments; i++) {
            PushNotificationReducerTask reducerTask = new PushNotificationReducerTask(i, notificationCache.get(i));
            // Each reducer first runs one minute after startup, then again after the configured
            // delay, in minutes, counted from the end of its previous run.
            notificationReducerQueue.scheduleWithFixedDelay(reducerTask, INITIAL_DELAY_MINUTES,
                    ControllerFlags.getInstance().getPushNotificationReducerTaskDelay(), TimeUnit.MINUTES);
        }

        PushNotificationMapperTask notificationMapperTask = new PushNotificationMapperTask(notificationCache, numberOfSegments);

        // Kept in a field so sendTestNotification can call this dispatcher directly.
        this.notificationDispatcherTask = new PushNotificationDispatcherTask(notificationSvcUri, this.mobileDeviceMgr);

        PushNotificationDataBusService eventBusSvc = PushNotificationDataBusService.getInstance();
        eventBusSvc.registerSubscriber(notificationMapperTask);
        eventBusSvc.registerSubscriber(this.notificationDispatcherTask);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
    public Set<EventType> getAllEventTypesForPushNotification() {
        return EVENT_TYPES_FOR_PUSH_NOTIFICATION;
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public void publishEvent(EventInternal eventInternal) {

        // The enable flag is read from configManager on every call, rather than once at startup.
        if (!this.configManager.isPushNotificationServiceEnabled()) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Push Notification is disabled.");
            }
            return;
        }

        if (!PushNotificationManagerBean.EVENT_TYPES_FOR_PUSH_NOTIFICATION.contains(eventInternal.getEventType())) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Discarding event for EventType: " + eventInternal.getEventType());
            }
            return;
        }

        try {
            // An empty result means no application could be resolved, so nothing is posted.
            Set<Long> appIds = this.getAffectedAppIds(eventInternal);

            if (appIds.isEmpty()) {
                logger.info("Application id is missing, skipping further processing.");
                return;
            }

            // One bus event is posted per app, so an event that affects two apps, each with
            // interested devices, produces two posts.
            for (long appId : appIds) {
                // A null or empty collection means no device subscribed to this event type for the
                // app.
                Collection<String> devicesToNotify = this.mobileDeviceMgr.getDevicesToNotifyForAppEventType(appId, eventInternal.getEventType());
                if (devicesToNotify != null && !devicesToNotify.isEmpty()) {

                    // Any exception here or later in the loop, including from a missing account or
                    // application, reaches the outer catch and abandons the app ids not yet
                    // handled for this event.
                    AccountProto.Account account = this.metadataCache.getAccountForApplication(appId);
                    ApplicationProto.Application application = this.metadataCache.getApplicationById(appId);

                    PushNotificationEventDetails event = new PushNotificationEventDetails(
                            eventInternal.getId(), eventInternal.getEventTime(), eventInternal.getEventType(), appId,
                            account.getGlobalAccountName(), eventInternal.getEventSummary(), application.getName());

                    // Post the event on the Data Bus.
                    PushNotificationDataBusService.getInstance().postEvent(event);

                } else {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("No devices found interested in listening to the event: " + eventInternal);
                    }
                }
            }
        } catch (Exception e) {
            logger.warning("Error occurred while publishing event. " + e.getMessage());
        }
    }

    @Override
    public void sendTestNotification(String deviceUuid, String globalAccountName) {
        // This URI is only logged; the dispatcher uses the URI it was given in postConstruct.
        final String notificationSvcUri = new StringBuilder()
                .append(this.configManager.getPushNotificationServiceURI())
                .append("/")
                .append(PushNotificationManagerBean.API_VERSION)
                .toString();

        logger.info("Push Notification Service URI: " + notificationSvcUri);

        // Builds a message of registration type with a fixed body, addressed to the single given
        // device.
        PushNotificationAPI.NotificationMessage.Builder builder = PushNotificationAPI.NotificationMessage.newBuilder();
        builder.setType(PushNotificationAPI.PushNotificationMessageType.REGISTRATION_MESSAGE);
        builder.setAlertBody("Test Notification");
        builder.setGlobalAccountName(globalAccountName);
        builder.addDeviceUuids(deviceUuid);

        this.notificationDispatcherTask.dispatchNotification(builder.build());
        logger.info("Sent test notification to push cloud");
    }

    /**
     * Sources are tried in a fixed order: application ids, with a fallback to machine instances
     * when 0 is present, then accounts, business transactions, components and nodes. The first
     * source whose set is non-empty decides the result, and later sources are not consulted.
     */
    private Set<Long> getAffectedAppIds(EventInternal eventInternal) throws IllegalArgumentException {

        Map<EntityType, Set<Long>> affectedEntities = eventInternal.getAffectedEntities();

        if (affectedEntities == null) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Missing affected entities for event: " + eventInternal.toString());
            }
            return Collections.emptySet();
        }

        // Check for appId first in affected entities
        Set<Long> appIds = affectedEntities.get(EntityType.APPLICATION);

        if (appIds != null && appIds.size() > 0) {
            // We have an application id for this event
            // Controller could report 0 as a value for appId as well.
            if (appIds.contains(0L)) {
                // Invalid appId  = 0. Look for machineInstanceId as EntityType
                Set<Long> machineInstanceIds = affectedEntities.get(EntityType.MACHINE_INSTANCE);
                if (machineInstanceIds != null && !machineInstanceIds.isEmpty()) {
                    return this.getAppIdsForAffectedMachineInstances(machineInstanceIds);
                }
                else {
                    return Collections.emptySet();
                }
            }
            else {
                // The event's own set is returned as is, not a copy.
                return appIds;
            }
        }

        // Application ids not found in affected entities
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Missing application information for event: " + eventInternal.toString());
        }

        // Look for all other entities and get appIds for them.
        Set<Long> accIds = affectedEntities.get(EntityType.ACCOUNT);

        if (accIds != null && !accIds.isEmpty()) {
            return this.getAppIdsForAffectedAccounts(accIds);
        }

        Set<Long> btIds = affectedEntities.get(EntityType.BUSINESS_TRANSACTION);

        if (btIds != null && !btIds.isEmpty()) {
            return this.getAppIdsForAffectedBTs(btIds);
        }

        Set<Long> componentIds = affectedEntities.get(EntityType.APPLICATION_COMPONENT);

        if (componentIds != null && !componentIds.isEmpty()) {
            return this.getAppIdsForAffectedComponents(componentIds);
        }

        Set<Long> nodeIds = affectedEntities.get(EntityType.APPLICATION_COMPONENT_NODE);

        if (nodeIds != null && !nodeIds.isEmpty()) {
            return this.getAppIdsForAffectedNodes(nodeIds);
        }

        // Could not determine the appId. Will return empty set.
        return Collections.emptySet();
    }

    /**
     * A failed lookup for one machine is logged and skipped, so the result can be partial or
     * empty.
     */
    private Set<Long> getAppIdsForAffectedMachineInstances(Set<Long> machineInstanceIds) {
        Set<Long> appIds = new HashSet<>();
        for (long machineInstanceId : machineInstanceIds) {
            try {
                appIds.addAll(this.machineInstanceMgr.getApplicationIdsOfMachine(machineInstanceId));
            } catch (ServerException e) {
                logger.severe("Error while retrieving list of Applications for machineInstanceId: " + machineInstanceId);
            }
        }
        return appIds;
    }

    /**
     * This method has no try block, so a failure here propagates to publishEvent's catch.
     */
    private Set<Long> getAppIdsForAffectedAccounts(Set<Long> accIds) {
        Set<Long> appIds = new HashSet<>();
        for(long accId: accIds) {
            Collection<ApplicationEntity> applications = this.appMgr.getAllApplicationsForAccountInternal(accId);
            appIds.addAll(AEntity.getIdCollection(applications));
        }
        return appIds;
    }

    /**
     * Business transactions that are not found return null and are skipped.
     */
    private Set<Long> getAppIdsForAffectedBTs(Set<Long> btIds) {
        Set<Long> appIds = new HashSet<>();
        for (long btId : btIds) {
            ABusinessTransactionObject bt = this.btService.getBusinessTransactionObjectSummaryInternal(btId);
            if (bt != null) {
                appIds.add(bt.getApplicationId());
            }
        }
        return appIds;
    }

    /**
     * Components that are not found, or whose lookup fails, are skipped; the remaining ones still
     * contribute their application ids.
     */
    private Set<Long> getAppIdsForAffectedComponents(Set<Long> componentIds) {

        Set<Long> appIds = new HashSet<>();
        for(long componentId: componentIds) {

            try {
                ApplicationComponent component = this.appCompMgr.getApplicationComponentSummaryInternal(componentId);
                if (component != null) {
                    appIds.add(component.getApplicationId());
                }
            } catch (ServerException ex) {
                logger.warning("Error getting Application ID for componentId: " + componentId);
            }
        }
        return appIds;
    }

    /**
     * Each node takes two lookups, from node to component and then from component to application;
     * a miss at either step skips that node.
     */
    private Set<Long> getAppIdsForAffectedNodes(Set<Long> nodeIds) {

        Set<Long> appIds = new HashSet<>();
        for(long nodeId: nodeIds) {

            try {
                ApplicationComponentNode node = this.appCompMgr.getApplicationComponentNodeSummaryInternal(nodeId);
                if (node != null) {
                    long componentId = node.getComponentId();
                    ApplicationComponent component = this.appCompMgr.getApplicationComponentSummaryInternal(componentId);
                    if (component != null){
                        appIds.add(component.getApplicationId());
                    }
                }
            } catch (ServerException ex) {
                logger.warning("Error getting Application ID for nodeId: " + nodeId);
            }
        }
        return appIds;
    }

    /**
     * An event type must be added here before publishEvent will let it through; the sets are
     * grouped by event category.
     */
    private static Set<EventType> buildEventTypesForPushNotification() {

        Set<EventType> allowedEventTypes = new HashSet<>();

        //policy events
        allowedEventTypes.add(EventType.POLICY_OPEN_WARNING);
        allowedEventTypes.add(EventType.POLICY_OPEN_CRITICAL);
        allowedEventTypes.add(EventType.POLICY_UPGRADED);
        allowedEventTypes.add(EventType.POLICY_DOWNGRADED);
        allowedEventTypes.add(EventType.POLICY_CONTINUES_CRITICAL);
        allowedEventTypes.add(EventType.POLICY_CONTINUES_WARNING);
        allowedEventTypes.add(EventType.POLICY_CLOSE);
        allowedEventTypes.add(EventType.POLICY_CLOSE_CRITICAL);
        allowedEventTypes.add(EventType.POLICY_CLOSE_WARNING);

        //health events
        allowedEventTypes.add(EventType.SLOW);
        allowedEventTypes.add(EventType.VERY_SLOW);
        allowedEventTypes.add(EventType.STALL);
        allowedEventTypes.add(EventType.APPLICATION_ERROR);
        allowedEventTypes.add(EventType.DEADLOCK);
        allowedEventTypes.add(EventType.RESOURCE_POOL_LIMIT);

        //change events
        allowedEventTypes.add(EventType.APPLICATION_DEPLOYMENT);
        allowedEventTypes.add(EventType.APP_SERVER_RESTART);
        allowedEventTypes.add(EventType.APPLICATION_CONFIG_CHANGE);
        allowedEventTypes.add(EventType.APPLICATION_CRASH);
        allowedEventTypes.add(EventType.CLR_CRASH);

        //controller  events
        allowedEventTypes.add(EventType.LICENSE);
        allowedEventTypes.add(EventType.DISK_SPACE);

        //agent events
        allowedEventTypes.add(EventType.CONTROLLER_AGENT_VERSION_INCOMPATIBILITY);
        allowedEventTypes.add(EventType.AGENT_CONFIGURATION_ERROR);

        //discovery events
        allowedEventTypes.add(EventType.APPLICATION_DISCOVERED);
        allowedEventTypes.add(EventType.TIER_DISCOVERED);
        allowedEventTypes.add(EventType.NODE_DISCOVERED);
        allowedEventTypes.add(EventType.MACHINE_DISCOVERED);
        allowedEventTypes.add(EventType.BT_DISCOVERED);
        allowedEventTypes.add(EventType.SERVICE_ENDPOINT_DISCOVERED);
        allowedEventTypes.add(EventType.BACKEND_DISCOVERED);

        //custom events
        allowedEventTypes.add(EventType.CUSTOM);

        // Wrapped as unmodifiable because the set is shared and returned directly by
        // getAllEventTypesForPushNotification.
        return Collections.unmodifiableSet(allowedEventTypes);
    }
}
