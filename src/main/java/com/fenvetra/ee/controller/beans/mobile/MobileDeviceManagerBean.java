/*
 * Registers mobile devices for the current user and stores, per application, device and event
 * type, whether push notifications are on, using JPQL queries through the base bean's entity
 * manager. Writes to configs and deletions of devices, users' devices or applications' configs
 * also update the shared static filter cache. Lookups of the devices to notify go to that cache
 * first, and on a miss an inner Callable queries the enabled configs and hands a concurrent set
 * back to the cache. Methods that act on one device for the current user check that the device's
 * user id matches the current user's id before changing anything; the deletion hooks for users and
 * applications make no such check.
 */
package com.fenvetra.ee.controller.beans.mobile;

import com.appdynamics.push.notification.api.PushNotificationAPI;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IUserManagerInternal;
import com.fenvetra.ee.controller.entity.MobileDeviceEntity;
import com.fenvetra.ee.controller.entity.PushNotificationConfigEntity;
import com.fenvetra.ee.controller.entity.PushNotificationConfigPK;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;

/**
 * Stateless bean that owns mobile devices and their per-application, per-event push notification
 * configs, and keeps the shared notification filter cache in step with the database on every
 * write.
 */
@Stateless
@Local(value = {IMobileDeviceManager.class, IMobileDeviceManagerInternal.class})
public class MobileDeviceManagerBean extends AControllerSessionBean implements IMobileDeviceManagerInternal {
    private static final Logger logger = Logger.getLogger(MobileDeviceManagerBean.class.getName());
    // Selects only device uuids whose config for the given application and event type is enabled;
    // the filter loader runs it on a cache miss. The event type parameter must be the string form
    // used when the rows were written.
    private static final String FIND_DEVICES_WITH_PUSH_NOTIFICATION_CONFIGS_ENABLED_FOR_APP_EVENT =
            "select c.primaryKey.deviceUuid from PushNotificationConfigEntity c where c.primaryKey.applicationId = :applicationId and c.primaryKey.eventType = :eventType and c.enabled = true";
    // Returns both enabled and disabled configs of one device for one application, so the caller's
    // map can hold false values too.
    private static final String FIND_PUSH_NOTIFICATION_CONFIGS_FOR_APP_DEVICE =
            "select c from PushNotificationConfigEntity c where c.primaryKey.applicationId = :applicationId and c.primaryKey.deviceUuid = :deviceUuid";
    // Spans all applications of the device but only enabled rows; these are the entries the cache
    // is told to drop when a device goes away.
    private static final String FIND_ALL_ENABLED_PUSH_NOTIFICATION_CONFIGS_FOR_DEVICE =
            "select c from PushNotificationConfigEntity c where c.primaryKey.deviceUuid = :deviceUuid and c.enabled = true";
    // Binds every part of the composite key, so it matches at most one row.
    private static final String FIND_PUSH_NOTIFICATION_CONFIG_FOR_APP_DEVICE_EVENT =
            "select c from PushNotificationConfigEntity c where c.primaryKey.applicationId = :applicationId and c.primaryKey.deviceUuid = :deviceUuid and c.primaryKey.eventType = :eventType";
    // Bulk delete by application id alone, removing the configs of every device for that
    // application.
    private static final String DELETE_PUSH_NOTIFICATION_CONFIGS_FOR_APP =
            "delete from PushNotificationConfigEntity c where c.primaryKey.applicationId = :applicationId";
    private static final String FIND_MOBILE_DEVICES_FOR_USER = "select m from MobileDeviceEntity m where m.user.id = :userId";
    private static final String FIND_MOBILE_DEVICE_IDS_FOR_USER = "select m.uuid from MobileDeviceEntity m where m.user.id = :userId";
    private static final String DELETE_MOBILE_DEVICES_FOR_USER = "delete from MobileDeviceEntity m where m.user.id = :userId";
    // The IN parameter is bound to a single uuid by deletePushNotificationConfigsForDevice and to
    // a list of uuids by onBeforeUserDeletion.
    private static final String DELETE_PUSH_NOTIFICATION_CONFIGS_FOR_DEVICES =
            "delete from PushNotificationConfigEntity c where c.primaryKey.deviceUuid in (:deviceUuids)";

    // Static, so every bean instance shares one cache; each path that changes configs or removes
    // devices must also update it.
    private static final PushNotificationFiltersCache notificationFiltersCache = PushNotificationFiltersCache.getInstance();

    // Gives the current user for ownership checks and error messages, and the owner entity at
    // registration.
    @EJB
    private IUserManagerInternal userMgr;
    @EJB
    private IApplicationManagerInternal appMgr;
    // Used only to read the current account's global account name for the registration response.
    @EJB
    private IAccountManagerInternal accMgr;
    // Supplies the stale duration in days used by hasRecentlyConnected.
    @EJB
    private IConfigurationManagerInternal configMgr;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public PushNotificationAPI.MobileDeviceRegistrationResponse registerMobileDevice(PushNotificationAPI.MobileDevice device) throws ServerException {
        // The level check keeps the device from being turned into a string unless fine logging is
        // on.
        if(logger.isLoggable(Level.FINE)) {
            logger.fine("Received mobile device registration request: " + device);
        }
        MobileDeviceEntity deviceEntity = doFromDTO(device);
        // A registered device is always bound to the calling user.
        return registerMobileDevice(deviceEntity, userMgr.getCurrentUser().getId());
    }

    // Has no transaction attribute of its own, so the EJB default applies when called through the
    // local interface. The owner comes from userId, but the global account name in the response
    // always comes from the current account, not from that user.
    @Override
    public PushNotificationAPI.MobileDeviceRegistrationResponse registerMobileDevice(MobileDeviceEntity deviceEntity, long userId) throws ServerException {
        EntityManager entityManager = getEntityManager();
        // Owner and last-connected time are set before persist, since doFromDTO leaves both empty.
        deviceEntity.setLastConnected(ClockUtils.getCurrentTime());
        deviceEntity.setUser(userMgr.getUserEntityById(userId));
        entityManager.persist(deviceEntity);
        String globalAccountName = accMgr.getCurrentAccountEntity().getGlobalAccountName();
        // The uuid is read from the entity after persist, so the client learns the identifier the
        // stored device has.
        PushNotificationAPI.MobileDeviceRegistrationResponse response = PushNotificationAPI.MobileDeviceRegistrationResponse.newBuilder()
                .setDeviceUuid(deviceEntity.getUuid()).setGlobalAccountName(globalAccountName).build();
        logger.info("New mobile device registered successfully [deviceUuid: " + deviceEntity.getUuid() + ", globalAccountName: " + globalAccountName + "]");
        return response;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public PushNotificationAPI.MobileDevice getMobileDeviceById(String deviceUuid) throws ServerException {
        try {
            EntityManager entityManager = getEntityManager();
            // find returns null for an unknown primary key, which is turned into
            // ObjectNotFoundException just below.
            MobileDeviceEntity deviceEntity = entityManager.find(MobileDeviceEntity.class, deviceUuid);
            if(deviceEntity == null) {
                throw new ObjectNotFoundException("Mobile Device with uuid: " + deviceUuid + " not found!");
            }
            // Ownership is checked before the last-connected time is touched, so reading another
            // user's device changes nothing.
            if(!isDeviceOwnedByCurrentUser(deviceEntity)) {
                throw new IllegalOperationException("Trying to get device(" + deviceEntity.getUuid() + ") not owned by current user(" + userMgr.getCurrentUser().getId() + ")");
            }
            //update last connected time
            deviceEntity.setLastConnected(ClockUtils.getCurrentTime());
            entityManager.merge(deviceEntity);
            // The returned DTO holds uuid, name, platform and enabled only, as built by doToDTO.
            return doToDTO(deviceEntity).build();
        }
        catch (NoResultException e) {
            throw new ObjectNotFoundException("Mobile Device with uuid: " + deviceUuid + " not found!", e);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public boolean updateDevice(PushNotificationAPI.MobileDevice updatedDevice) throws ServerException {
        // Rejected before any lookup: the uuid is the primary key used to find the stored device.
        if(updatedDevice == null || StringUtils.isEmpty(updatedDevice.getUuid())) {
            throw new IllegalArgumentException("Invalid device info is passed..");
        }
        try {
            // Looked up by primary key; the missing, ownership and platform checks all run before
            // any field is changed.
            MobileDeviceEntity existingDeviceEntity = getEntityManager().find(MobileDeviceEntity.class, updatedDevice.getUuid());
            if(existingDeviceEntity == null) {
                throw new ObjectNotFoundException("Mobile device not found, uuid: " + updatedDevice.getUuid());
            }
            if(!isDeviceOwnedByCurrentUser(existingDeviceEntity)) {
                throw new IllegalOperationException("Trying to update device [" + existingDeviceEntity.getUuid()
                        + "] not owned by current user [" + userMgr.getCurrentUser().getId() + "]");
            }
            // Platform is fixed at registration; a different platform in the update throws
            // IllegalArgumentException.
            validateUpdate(existingDeviceEntity, updatedDevice);
            logger.info("Updating device info for device with uuid: " + updatedDevice.getUuid());
            // A null name keeps the stored name, but enabled is always overwritten by the update.
            if(updatedDevice.getName() != null) {
                existingDeviceEntity.setName(updatedDevice.getName());
            }
            existingDeviceEntity.setEnabled(updatedDevice.getEnabled());
            existingDeviceEntity.setLastConnected(ClockUtils.getCurrentTime());
            EntityManager entityManager = getEntityManager();
            entityManager.merge(existingDeviceEntity);
            // Every failure path throws, so this method never returns false.
            return true;
        }
        catch (NoResultException e) {
            throw new ObjectNotFoundException("Mobile Device with uuid: " + updatedDevice.getUuid() + " not found!", e);
        }
    }

    private void validateUpdate(MobileDeviceEntity existingEntity, PushNotificationAPI.MobileDevice updatedDevice) {
        // Only the platform is compared; name and enabled may differ freely.
        if(existingEntity.getPlatform() != updatedDevice.getPlatform()) {
            throw new IllegalArgumentException("Cannot change device platform as part of update operation..");
        }
    }

    // Ownership means the device's user id matches the current user's id.
    private boolean isDeviceOwnedByCurrentUser(MobileDeviceEntity entity) throws ServerException {
        // The current user is fetched on every check, and callers fetch it again for their error
        // messages.
        User user = userMgr.getCurrentUser();
        return user.getId() == entity.getUser().getId();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public boolean deleteDevice(String deviceUuid) throws ServerException {
        EntityManager entityManager = getEntityManager();
        MobileDeviceEntity deviceEntity = entityManager.find(MobileDeviceEntity.class, deviceUuid);
        // A missing device gives false and a warning instead of an exception, unlike the read and
        // update paths; an existing device owned by another user still throws.
        if(deviceEntity == null) {
            logger.warning("Trying to delete device which doesn't exist, deviceUuid:" + deviceUuid);
            return false;
        }
        if(!isDeviceOwnedByCurrentUser(deviceEntity)) {
            throw new IllegalOperationException("Trying to delete deviceUuid: " + deviceUuid + " not associated with userId " + userMgr.getCurrentUser().getId());
        }
        // Must run before the configs are deleted: the enabled configs passed to the cache are
        // read from the database, and after the delete they would be gone.
        removeDeviceFromNotificationFiltersCache(deviceUuid);
        // Configs go first, then the device row they refer to.
        deletePushNotificationConfigsForDevice(deviceEntity.getUuid());
        // Removed last, after the cache and config rows that refer to this uuid are gone.
        entityManager.remove(deviceEntity);
        logger.info("Successfully deleted device: " + deviceUuid);
        return true;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<PushNotificationAPI.MobileDevice> getMobileDevicesForCurrentUser() throws ServerException {
        EntityManager entityManager = getEntityManager();
        // Reads only and does not refresh last-connected times, unlike getMobileDeviceById. A user
        // with no devices gets an empty list.
        Query query = entityManager.createQuery(FIND_MOBILE_DEVICES_FOR_USER);
        query.setParameter("userId", userMgr.getCurrentUser().getId());
        List<MobileDeviceEntity> deviceEntities = query.getResultList();
        List<PushNotificationAPI.MobileDevice> devices = new ArrayList<PushNotificationAPI.MobileDevice>();
        for(MobileDeviceEntity deviceEntity : deviceEntities) {
            devices.add(doToDTO(deviceEntity).build());
        }
        return devices;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void configurePushNotificationsForApp(String deviceUuid, long appId, Map<EventType, Boolean> configs) throws ServerException {
        EntityManager entityManager = getEntityManager();
        // All checks run before any config is written, so a failed check leaves no partial
        // changes.
        validateBeforeConfigure(appId, deviceUuid, entityManager);
        // Each entry upserts one row; a false value stores a disabled row instead of deleting it.
        // An empty map writes no rows, yet the cache call and the last-connected update below
        // still run.
        for(Map.Entry<EventType, Boolean> entry : configs.entrySet()) {
            createOrUpdateNotificationConfig(appId, deviceUuid, entry.getKey(), entry.getValue(), entityManager);
        }
        //update the cache with new config for this device
        notificationFiltersCache.updateNotificationFiltersForDevice(appId, deviceUuid, configs);
        //and last update time for the device
        try {
            MobileDeviceEntity deviceEntity = entityManager.find(MobileDeviceEntity.class, deviceUuid);
            if(deviceEntity != null) {
                deviceEntity.setLastConnected(ClockUtils.getCurrentTime());
                entityManager.merge(deviceEntity);
            }
        }
        catch (NoResultException e) {
            throw new ObjectNotFoundException("Mobile device not found, uuid: " + deviceUuid);
        }
        logger.info("Successfully persisted notification filters [applicationId: " + appId + ", deviceUuid: " + deviceUuid + "]");
    }

    // Application, device and event type together form the primary key, so this finds at most one
    // row. The event type is stored as its toString() form.
    private void createOrUpdateNotificationConfig(long applicationId, String deviceUuid, EventType eventType, Boolean enabled, EntityManager entityManager) {
        Query query = entityManager.createQuery(FIND_PUSH_NOTIFICATION_CONFIG_FOR_APP_DEVICE_EVENT);
        query.setParameter("applicationId", applicationId);
        query.setParameter("deviceUuid", deviceUuid);
        query.setParameter("eventType", eventType.toString());
        List<PushNotificationConfigEntity> configs = query.getResultList();
        if(configs.isEmpty()) {
            PushNotificationConfigEntity configEntity = new PushNotificationConfigEntity();
            PushNotificationConfigPK notificationConfigPK = new PushNotificationConfigPK(applicationId, deviceUuid, eventType.toString());
            configEntity.setPrimaryKey(notificationConfigPK);
            configEntity.setEnabled(enabled);
            entityManager.persist(configEntity);

        }
        else {
            PushNotificationConfigEntity configEntity = configs.get(0);
            configEntity.setEnabled(enabled);
            entityManager.merge(configEntity);
        }

    }

    // Order of checks: application exists, device exists, device belongs to the current user.
    private void validateBeforeConfigure(long appId, String deviceUuid, EntityManager entityManager) throws ServerException {
        // A null application is turned into ObjectNotFoundException before the device is looked
        // up.
        Application app = appMgr.getApplicationById(appId);
        if(app == null) {
            throw new ObjectNotFoundException("Invalid Application id: " + appId + " is specified");
        }
        MobileDeviceEntity device = entityManager.find(MobileDeviceEntity.class, deviceUuid);
        if(device == null) {
            throw new ObjectNotFoundException("Invalid Mobile Device id: " + deviceUuid + " is specified");
        }
        if(!isDeviceOwnedByCurrentUser(device)) {
            throw new IllegalOperationException("Trying to configure push notifications for device: " + deviceUuid
                    + " not associated with userId " + userMgr.getCurrentUser().getId());
        }
    }

    // No current-user check is made here, so any application and event type pair can be asked for.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<String> getDevicesToNotifyForAppEventType(long applicationId, EventType eventType) {
        Set<String> devices = notificationFiltersCache.getDevicesToNotify(applicationId, eventType);
        // Only null means the cache holds no entry for this pair; an empty set is a cached answer
        // of no devices and is returned without a query.
        if(devices == null){
            devices = notificationFiltersCache.loadDevicesToNotify(applicationId, eventType, new
                    PushNotificationFiltersLoader(applicationId, eventType));
        }
        return devices;
    }

    // Called directly from inside the bean, so it runs in the caller's transaction context rather
    // than one set by this annotation.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    private List<String> readDevicesToNotifyForAppEventType(long applicationId, EventType eventType) {
        EntityManager entityManager = getEntityManager();
        Query query = entityManager.createQuery(FIND_DEVICES_WITH_PUSH_NOTIFICATION_CONFIGS_ENABLED_FOR_APP_EVENT);
        query.setParameter("applicationId", applicationId);
        // Bound as toString(), matching the form createOrUpdateNotificationConfig stores.
        query.setParameter("eventType", eventType.toString());
        List<String> resultList = query.getResultList();
        return resultList;
    }

    // Called directly from inside the bean, so it runs in the caller's transaction.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private void deletePushNotificationConfigsForDevice(String deviceUuid) {
        EntityManager entityManager = getEntityManager();
        logger.info("Deleting notification configs for deviceUuid: " + deviceUuid);
        Query configDeleteQuery = entityManager.createQuery(DELETE_PUSH_NOTIFICATION_CONFIGS_FOR_DEVICES);
        // A single uuid is bound to the IN parameter that onBeforeUserDeletion fills with a list.
        configDeleteQuery.setParameter("deviceUuids", deviceUuid);
        configDeleteQuery.executeUpdate();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<EventType, Boolean> getPushNotificationsForApp(long appId, String deviceUuid) throws ServerException {
        // getMobileDeviceById throws for a missing or foreign device and also refreshes its
        // last-connected time.
        PushNotificationAPI.MobileDevice device = getMobileDeviceById(deviceUuid);
        // The application itself is not checked, so an unknown application id yields an empty map
        // rather than an error.
        if (device != null) {
            EntityManager entityManager = getEntityManager();
            Query query = entityManager.createQuery(FIND_PUSH_NOTIFICATION_CONFIGS_FOR_APP_DEVICE);
            query.setParameter("applicationId", appId);
            query.setParameter("deviceUuid", deviceUuid);
            List<PushNotificationConfigEntity> configs = query.getResultList();
            // Example: rows (7, D, E1, true) and (7, D, E2, false) give {E1=true, E2=false}; an
            // event type with no row is absent from the map rather than mapped to false.
            Map<EventType, Boolean> eventConfigMap = new HashMap<EventType, Boolean>();
            for(PushNotificationConfigEntity config : configs) {
                // The stored event type string has to match an EventType constant name, or valueOf
                // throws IllegalArgumentException.
                eventConfigMap.put(EventType.valueOf(config.getPrimaryKey().getEventType()),config.isEnabled());
            }
            return eventConfigMap;
        }
        throw new IllegalOperationException("Trying to get push notification config for device: " + deviceUuid + " not associated with userId " + userMgr
                .getCurrentUser().getId());
    }

    // Passes every enabled config of the device to the cache, one application and event type at a time.
    private void removeDeviceFromNotificationFiltersCache(String deviceUuid) {
        Query query = getEntityManager().createQuery(FIND_ALL_ENABLED_PUSH_NOTIFICATION_CONFIGS_FOR_DEVICE);
        query.setParameter("deviceUuid", deviceUuid);
        List<PushNotificationConfigEntity> configs = query.getResultList();
        for(PushNotificationConfigEntity config : configs) {
            // Each config gets its own singleton map, so a device enabled for two event types of
            // one application leads to two cache calls. The stored event type must match an
            // EventType constant name or valueOf throws.
            Map<Long, EventType> appEventTypeMap = Collections.singletonMap(config.getPrimaryKey().getApplicationId(),
                    EventType.valueOf(config.getPrimaryKey().getEventType()));
            notificationFiltersCache.handleMobileDeviceDeletion(deviceUuid, appEventTypeMap);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onBeforeApplicationDeletion(Set<Long> appIds) {
        EntityManager entityManager = getEntityManager();
        for(long appId : appIds) {
            logger.info("Deleting notification configs for appId: " + appId);
            Query configDeleteQuery = entityManager.createQuery(DELETE_PUSH_NOTIFICATION_CONFIGS_FOR_APP);
            configDeleteQuery.setParameter("applicationId", appId);
            configDeleteQuery.executeUpdate();
        }
        notificationFiltersCache.handleApplicationDeletion(appIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onBeforeUserDeletion(Set<Long> userIds) {
        final EntityManager entityManager = getEntityManager();
        for(long userId : userIds) {
            Query query = entityManager.createQuery(FIND_MOBILE_DEVICE_IDS_FOR_USER);
            query.setParameter("userId", userId);
            List<String> deviceUuids = query.getResultList();
            //invalidate the cache
            for(String deviceUuid : deviceUuids) {
                removeDeviceFromNotificationFiltersCache(deviceUuid);
            }
            // Users without devices skip both deletes, which also keeps an empty list out of the
            // IN clause.
            if(!deviceUuids.isEmpty()) {
                logger.info("Deleting notification configs");
                Query configDeleteQuery = entityManager.createQuery(DELETE_PUSH_NOTIFICATION_CONFIGS_FOR_DEVICES);
                // One query removes the configs of all of this user's devices at once, unlike
                // deleteDevice, which removes them one device at a time.
                configDeleteQuery.setParameter("deviceUuids", deviceUuids);
                configDeleteQuery.executeUpdate();
                logger.info("Deleting mobile devices for userId: " + userId);
                Query deviceDeleteQuery = entityManager.createQuery(DELETE_MOBILE_DEVICES_FOR_USER);
                deviceDeleteQuery.setParameter("userId", userId);
                // Devices are deleted by user id, so this matches the uuids read above within the
                // same transaction.
                deviceDeleteQuery.executeUpdate();
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void purgeDevices() {
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean hasRecentlyConnected(String deviceUuid) {
        try {
        MobileDeviceEntity deviceEntity = getEntityManager().find(MobileDeviceEntity.class, deviceUuid);
        if(deviceEntity == null) {
            return false;
        }
        // Example: with a stale duration of 30 days the limit is 2,592,000,000 ms; a device last
        // seen 29 days ago gives true, and one seen exactly 30 days ago gives false because the
        // comparison is strict.
        return ClockUtils.getCurrentTime() - deviceEntity.getLastConnected() < TimeUnit.DAYS.toMillis(configMgr
                .getPushNotificationDeviceStaleDurationInDays());
        } catch (Exception e) {
            // Any exception, including one from the configuration lookup, is logged and ends in
            // false, the same answer as for a missing device.
            logger.warning("Exception while finding if device: " + deviceUuid + " has recently connected: " + e);
        }
        return false;
    }

    // Copies only name, enabled and platform. The uuid is not taken from the request, and the
    // owner and last-connected time are set by registerMobileDevice.
    private static MobileDeviceEntity doFromDTO(PushNotificationAPI.MobileDevice device) {
        MobileDeviceEntity deviceEntity = new MobileDeviceEntity();
        // The uuid is never set here, so a client cannot choose the identifier of a new device.
        deviceEntity.setName(device.getName());
        deviceEntity.setEnabled(device.getEnabled());
        deviceEntity.setPlatform(device.getPlatform());
        return deviceEntity;
    }

    // Returns the builder so callers decide when to build. Owner and last-connected time are not
    // exposed.
    private static PushNotificationAPI.MobileDevice.Builder doToDTO(MobileDeviceEntity deviceEntity) {
        PushNotificationAPI.MobileDevice.Builder deviceBuilder = PushNotificationAPI.MobileDevice.newBuilder();
        // Owner and last-connected time are left out, so neither reaches the client.
        deviceBuilder.setUuid(deviceEntity.getUuid());
        deviceBuilder.setName(deviceEntity.getName());
        deviceBuilder.setPlatform(deviceEntity.getPlatform());
        deviceBuilder.setEnabled(deviceEntity.isEnabled());
        return deviceBuilder;
    }

    // Runs on a cache miss for one application and event type. It is an inner class so the query
    // goes through this bean's entity manager.
    private class PushNotificationFiltersLoader implements Callable<Set<String>> {
        /**
         * The pair this loader fills the cache for; it is fixed at construction and the loader
         * makes no other query.
         */
        private final long appId;
        private final EventType eventType;

        private PushNotificationFiltersLoader(long appId, EventType eventType) {
            this.appId = appId;
            this.eventType = eventType;
        }

        @Override
        public Set<String> call() throws Exception {
            // Calls the enclosing bean's private reader, so the query runs through that bean's
            // entity manager in whatever transaction context is active when the cache calls it.
            List<String> devices = readDevicesToNotifyForAppEventType(appId, eventType);
            // The set is backed by a ConcurrentHashMap, so the cache can add or remove devices
            // while others read it.
            Set<String> result = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
            // Each uuid appears once in the result, since the query selects over rows keyed by
            // application, device and event type with the first and last fixed.
            result.addAll(devices);
            return result;
        }
    }
}
