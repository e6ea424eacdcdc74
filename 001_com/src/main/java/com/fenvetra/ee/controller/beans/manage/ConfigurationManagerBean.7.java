package com.fenvetra.ee.controller.beans.manage;
import com.appdynamics.audit.impl.AuditInfo;
import com.appdynamics.eventsvc.APMEventsConfigurationLoader;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.pubsub.PubSubConfigChangeSupport;
import com.appdynamics.platform.services.pubsub.PubSubService;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.appdynamics.trackingservice.api.TrackingService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.WrapperException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.events.ConfigurationChangeEvent;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationConfigurationEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * EJB used for interacting with and managing global configuration options.
 */
@Stateless
@Local({IConfigurationManager.class, IConfigurationManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class ConfigurationManagerBean extends AControllerSessionBean implements IConfigurationManagerInternal {
    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(ConfigurationManagerBean.class.getName());
    private static final Map<String, NumberConfigurationItem> numberItemsCache;

    @EJB
    protected IApplicationManagerInternal applicationManager;

    @Inject
    private IPermissionsManagerInternal permissionsManager;

    // used to publish configuration changes
    @Inject
    private PubSubService pubSubService;


    /***
     * for db queries we need to directly access dataSource<br>
     */
    @Inject
    @ControllerDataSource
    private DataSource datasource;

    @Inject
    private TrackingService trackingService;

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#setConfigurationValue(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public void setConfigurationValue(String propertyName, String propertyValue) throws ServerException{
        // The system role skips the per-property UPDATE check.
        if (!UserLoginContext.isSystemRole() && !permissionsManager.checkPermission(propertyName, AccessibleEntityType.GLOBAL_CONFIGURATION,
                                                                                    AccessManagement.Permission.Action.UPDATE)) {
            throw new PermissionException("ConfigurationManagerBean.setConfigurationValue failed with permission check.");
        }
        setConfigurationValueAfterPermissionCheck(propertyName, propertyValue);
    }

    /**
     * Sets the configuration value once the permission check has passed.
     * 
     * @param propertyName
     * @param propertyValue
     * @throws ServerException
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    void setConfigurationValueAfterPermissionCheck(String propertyName, String propertyValue) throws ServerException {
        // Passing true makes this path reject items that are not marked updateable.
        setConfigurationValueInternal(propertyName, propertyValue, true);
    }

    /**
     *
     * Enqueues a ConfigurationChangeEvent for the updated item.
     * @param configItem
     */
    private void afterConfigurationItemUpdate(ConfigurationItem configItem) {
        eventProcessor.enqueueEvent(new ConfigurationChangeEvent(new NameValuePair(configItem.getName(), configItem.getValue()), Optional.empty()));
        // The name match ignores case.
        if ("backend.usage.tracking.key".equalsIgnoreCase(configItem.getName())) {
            trackingService.resetAnalytics();
        }
    }

    /**
     * Inspects the new configuration value for this item and performs any necessary actions based on specific
     * properties
     * 
     * @param name
     * @param value
     * @throws ServerException
     */
    private void beforeConfigurationItemUpdate(ConfigurationItem configurationItem, final String name, final String value) throws ServerException {

        if ("metrics.min.retention.period".equals(name)) {
            int oldMetricMinRetention =  getMetricsMinRetentionPeriod();
            int newMetricMinRetention;
            try {
                // Validation runs before this method and already rejects a non-integer for this
                // name, so this parse only sees integer text.
                newMetricMinRetention = Integer.parseInt(value);
            } catch(NumberFormatException ex){
                ex.printStackTrace();
                return;
            }

            // This must run before the new value is stored. While it runs,
            // getOneMinMetricDataPartitionDuration still reads the old retention and so returns
            // the old partition size (10 minutes at or below 36 hours, 40 above).
            if (oldMetricMinRetention <= 36 && newMetricMinRetention > 36) {
                // metrics min retention has just been increased to a value that requires an increase of the partition
                // size, so first we have to purge all data older than 36 hours, or the purge will fail because it is
                // still using the old partition size.
                logger.info("minute metric retention set to a high value so metrics are being dropped to make room for new size");
                PerfDataPersistor qhelper = new PerfDataPersistor();
                int numPurged =
                        qhelper.getMetricDataPurger().purgeMetricData(MetricDataFrequency.ONE_MIN, 0,
                                this.getOneMinMetricDataPartitionDuration(), false);
                // A low purge count is only logged. The retention change still goes ahead.
                if (numPurged < 24) {
                    logger.warning("minute metric retention high but failed to purge metrics before raising partition size: " + numPurged);
                }
            }
            // Same purge as the raising case, but this direction also clears the metric query data
            // cache.
            if (oldMetricMinRetention > 36 && newMetricMinRetention <= 36) {
                // metrics min retention has just been lowered from a value that required 40 minute partitions to a
                // value that requires 10 minute partitions, so first we have to purge all data older than 36 hours, or
                // the purge will fail because it is
                // still using the old partition size.
                logger.info("minute metric retention set to a low value after being high, so metrics are being dropped to make room for new size");
                PerfDataPersistor qhelper = new PerfDataPersistor();
                int numPurged =
                        qhelper.getMetricDataPurger().purgeMetricData(MetricDataFrequency.ONE_MIN, 0,
                                this.getOneMinMetricDataPartitionDuration(), false);
                // deleted metrics are not refreshed from the db unless we also clear the query data cache when decreasing the retention,
                // as opposed to when we're increasing the retention
                GuiceEJBInjectorHolder.getInjector().getInstance(MetricQueryDataCache.class).clearData();
                if (numPurged < 24) {
                    logger.warning("minute metric retention high but failed to purge metrics before raising partition size: " + numPurged);
                }
            }
        }
    }

    // A false checkItemUpdateable lets internal callers change items not marked updateable.
    // Existence and value checks still apply.
    private void validateConfigurationItemUpdate(ConfigurationItem item, final String name, final String value, boolean checkItemUpdateable) throws ServerException {
        // the property must exist and be updateable
        if (item == null) {
            throw new IllegalOperationException("Global Configuration Property: " + name + " does not exist");
        } else if (checkItemUpdateable && !item.isUpdateable()) {
            throw new IllegalOperationException("Global Configuration Property: " + name + " is not updateable");
        }

        validateConfigPropertyValue(name,value);
    }

    /**
     * is this a valid value for this config property?
     * 
     * @param name
     * @param value
     */
    private void validateConfigPropertyValue(String name, String value) throws IllegalOperationException, IllegalObjectStateException {
        // Null is rejected for every property. The empty string is not rejected here.
        if (value == null) {
            throw new IllegalOperationException("Null configuration property value is not allowed");
        }

        // The value normalized here is assigned only to this method's local copy, so it affects
        // the retention checks below but is not what gets stored. setConfigurationValueInternal
        // writes the caller's original string.
        NumberConfigurationItem numberItem = numberItemsCache.get(name);
        if(numberItem != null){
            numberItem.validate(name, value);
            value = Integer.valueOf(numberItem.safeGetValue(name, value)).toString();
        }

        if ("metrics.min.retention.period".equals(name) ||
                "metrics.ten.min.retention.period".equals(name)) {
            int retentionPeriod = 0;
            try {
                retentionPeriod = Integer.parseInt(value);
            } catch (Exception e) {
                throw new IllegalObjectStateException("retention period must be an integer value");
            }

            // retention periods should not be equal and for min it should be less than 10 min and for 10 min it should
            // be less than 60 min
            if ("metrics.min.retention.period".equals(name)) {
                int tenMinRetention = getMetricsTenMinRetentionPeriod();
                // Both values are in hours and the ten-minute retention must be strictly greater.
                // For example, ten-minute 48 allows a minute retention of at most 47.
                if (tenMinRetention <= retentionPeriod) {
                    throw new IllegalObjectStateException("retention period: " + retentionPeriod + " must be less than ten min retention period: "
                            + tenMinRetention);
                }
            }

            if ("metrics.ten.min.retention.period".equals(name)) {
                int minRetention = getMetricsMinRetentionPeriod();
                int hourRetention = getMetricsRetentionPeriod();
                if (minRetention >= retentionPeriod) {
                    throw new IllegalObjectStateException("retention period: " + retentionPeriod + " must be greater than min retention period: "
                            + minRetention);
                }

                // The hour retention is in days and is converted to hours. For example, 7 days
                // gives 168, so the ten-minute retention must be at most 167.
                int hourRetentionInHours = hourRetention * 24;
                if (hourRetentionInHours <= retentionPeriod) {
                    throw new IllegalObjectStateException("retention period: " + retentionPeriod
                            + " must be less than the hour metrics retention period: " + hourRetention);
                }
            }
        }

        if ("node.retention.period".equals(name)){
            // A non-integer value makes Integer.parseInt throw NumberFormatException, which is not
            // converted here.
            int nodeRetentionPeriod = Integer.parseInt(value);
            int nodePermanentDeletionPeriod = getNodePermanentDeletionPeriod();
            validateNodeRetentionPeriod(nodeRetentionPeriod, nodePermanentDeletionPeriod);
        }

        if ("node.permanent.deletion.period".equals(name)){
            int nodeRetentionPeriod = getNodeRetentionPeriod();
            int nodePermanentDeletionPeriod = Integer.parseInt(value);
            validateNodeRetentionPeriod(nodeRetentionPeriod, nodePermanentDeletionPeriod);
        }

        if ("dbtuna.integration.configuration".equals(name)) {
            validateDbTunaProperty("dbtuna.integration.configuration", value);
        }

        if ("dbtuna.integration.url".equals(name)) {
            validateDbTunaProperty("dbtuna.integration.url", value);
        }
    }

    private boolean isDbTunaIntegrationEnabled() {
        // Any value other than "true", in any case, counts as disabled.
        return Boolean.parseBoolean(getConfigurationItem("dbtuna.integration.enabled").getValue());
    }

    private void validateDbTunaProperty(String property, String value) throws IllegalObjectStateException {
        // Checks the currently stored enabled flag, not one set in the same request. To enable,
        // store the flag first and then the non-empty value. To disable, store the flag first and
        // then the empty value.
        if (isDbTunaIntegrationEnabled()) {
            if (StringUtils.isEmpty(value)) {
                throw new IllegalObjectStateException(property + " cannot be empty or null if dbtuna integration is enabled");
            }
        } else {
            if (!StringUtils.isEmpty(value)) {
                throw new IllegalObjectStateException(property + " has to be empty if dbtuna integration is disabled");
            }
        }
    }

    private void validateNodeRetentionPeriod(int nodeRetentionPeriod, int nodePermanentDeletionPeriod) throws IllegalObjectStateException {
        // -1 on either side turns off the ordering check. Equal periods are allowed, e.g.
        // retention 30 with deletion 30 passes and 31 with 30 fails.
        if (nodeRetentionPeriod != -1 && nodePermanentDeletionPeriod != -1 && nodeRetentionPeriod > nodePermanentDeletionPeriod) {
            throw new IllegalObjectStateException("Node retention period must be less or equal to node permanent deletion period");
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getMaxDurationOneMinMetricDataMillis()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxDurationOneMinMetricDataMillis() {
        int hours = getMetricsMinRetentionPeriod();
        // Computed in int arithmetic, e.g. 36 hours is 129,600,000 ms. The result stays in range
        // only up to 596 hours.
        return (hours * 60) * 60 * 1000;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getMaxDurationOneMinMetricData()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxDurationOneMinMetricData() {
    	int hours = getMetricsMinRetentionPeriod();
        return (hours * 60);
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getOneMinMetricDataPartitionDuration()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getOneMinMetricDataPartitionDuration() {
    	// The 36-hour threshold here must match the thresholds in beforeConfigurationItemUpdate,
    	// which purge when a retention change crosses it.
    	if (getMetricsMinRetentionPeriod() > 36) {
    		return 40;
    	}
        return 10;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getOneMinMetricDataPartitionCount()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getOneMinMetricDataPartitionCount() {
        int duration = getMaxDurationOneMinMetricData();
        // Two partitions beyond those covering the retention window. For example, 24 hours gives
        // 1440 / 10 + 2 = 146, and 72 hours gives 4320 / 40 + 2 = 110.
        return (duration / getOneMinMetricDataPartitionDuration()) + 2;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getMaxDurationTenMinMetricDataMillis()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxDurationTenMinMetricDataMillis() {
        int hours = getMetricsTenMinRetentionPeriod();
        // Same int range as the one-minute case: fits only up to 596 hours.
        return ((hours * 60) * 60) * 1000;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxDurationTenMinMetricData() {
        int hours = getMetricsTenMinRetentionPeriod();
        return hours * 60;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getTenMinMetricDataPartitionDuration() {
        // 120 minute partitions
        return 120;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getTenMinMetricDataPartitionCount() {
        int duration = getMaxDurationTenMinMetricData();
        // For example, 48 hours gives 2880 / 120 + 2 = 26.
        return (duration / getTenMinMetricDataPartitionDuration()) + 2;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getMaxDurationSixtyMinMetricDataMillis()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxDurationSixtyMinMetricDataMillis() {
        int days = getMetricsRetentionPeriod();
        // In int arithmetic, e.g. 7 days is 604,800,000 ms. The result stays in range only up to
        // 24 days.
        return (((days * 24) * 60) * 60) * 1000;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxDurationSixtyMinMetricData() {
        int days = getMetricsRetentionPeriod();
        return (days * 24) * 60;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getSixtyMinMetricDataPartitionDuration() {
        // one-day partitions
        return 1440;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getSixtyMinMetricDataPartitionCount() {
        int duration = getMaxDurationSixtyMinMetricData();
        // No extra partitions here, and integer division truncates. For example, 365 days gives
        // 525600 / 1440 = 365.
        return (duration / getSixtyMinMetricDataPartitionDuration());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#isControllerMultiTenant()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isControllerMultiTenant() {
        return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("multitenant.controller"));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#isApplicationBatchImportFeatureEnabled()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isApplicationBatchImportFeatureEnabled() {
        return Boolean
                .parseBoolean((String) getSafeConfigurationPropertyValue("application.batch.import.feature"));
    }

    // A missing item yields a null value. Properties registered as number items return
    // safeGetValue's result; all others return the raw string.
    private Object getSafeConfigurationPropertyValue(String propertyName){
        ConfigurationItem cfg = getConfigurationItem(propertyName);
        String value = (cfg == null)? null : cfg.getValue();

        NumberConfigurationItem numberItem = numberItemsCache.get(propertyName);
        if(numberItem != null){
            return numberItem.safeGetValue(propertyName, value);
        }

        return value;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void setConfigurationValueInternal(String propertyName, String propertyValue, boolean checkItemUpdateable)
            throws ServerException {
        // A null item is rejected by validation before getScope is called, so validation must stay
        // ahead of that call.
        ConfigurationItem configItem = getConfigurationItem(propertyName);

        validateConfigurationItemUpdate(configItem, propertyName, propertyValue, checkItemUpdateable);

        // Runs after validation and before the database write. Any purge it performs happens even
        // if the write later fails.
        beforeConfigurationItemUpdate(configItem, propertyName, propertyValue);

        // Case-insensitive "LOCAL" selects the local table. Any other scope, including null, uses
        // the cluster table.
        boolean isLocalScope  = "LOCAL".equalsIgnoreCase(configItem.getScope());

        String updateSQL = isLocalScope ?
                "UPDATE global_configuration_local set value=? where name = ? " :
                "UPDATE global_configuration_cluster set value=? where name = ? ";

        ArrayList<String> eumRelatedProperties = new ArrayList<String>();
        eumRelatedProperties.add("eum.beacon.host");
        eumRelatedProperties.add("eum.beacon.https.host");
        eumRelatedProperties.add("eum.jsagent.cdn.host.http");
        eumRelatedProperties.add("eum.jsagent.cdn.host.https");

        // This method is NOT_SUPPORTED, so the update runs on a connection taken directly from the
        // data source with no container transaction.
        try (Connection conn = datasource.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(updateSQL)) {
            pstmt.setString(1, propertyValue);
            pstmt.setString(2, propertyName);
            int count = pstmt.executeUpdate();
            // Zero matched rows only logs a warning. Auditing, cache refresh and publishing are
            // skipped, but the change event at the end of the method is still enqueued.
            if (count < 1) {
                logger.warning("configuration manager failed to add configuration: (" + propertyName + ","
                        + propertyValue + ")");
            } else {
                AuditInfo auditInfo =
                        new AuditInfo().setEntityType(EntityType.GLOBAL_CONFIGURATION).setEntityId(null)
                                .setEntityName(propertyName)
                                .setPropertyChangeEvents(getPropertyChangeEvents(configItem, propertyName, propertyValue))
                                .setAuditAction(AuditAction.OBJECT_UPDATED);
                auditInfo.audit();
                // only a change of an EUM related property updates the applications' config change timestamp
                if(eumRelatedProperties.contains(propertyName)) {
                    updateEUMApplicationConfigurationTimestamp();
                }
                
                //need to refresh the configuration cache after a config update
                refreshCache();
                updateAPMEventsConfiguration(propertyName, propertyValue);
                PubSubConfigChangeSupport.publish(pubSubService, propertyName, propertyValue);
            }
        } catch (SQLException ex) {
            // On failure, auditing, cache refresh, APM events, publishing and the change event are
            // all skipped.
            logger.log(Level.SEVERE, "Failed saving new configuration value to database: (" + propertyName + ","
                    + propertyValue + ")", ex);
            throw new WrapperException("Failed saving new configuration value to database: (" + propertyName + ","
                    + propertyValue + ")", ex);
        }

        if (propertyName.equals("eum.cloud.host") || propertyName.equals("eum.es.host")) {
            logger.info(propertyName + " has been changed to " + propertyValue);
        }

        // The item is read again after the refresh so that the event carries the stored value
        // rather than the pre-update one.
        afterConfigurationItemUpdate(this.getConfigurationItem(propertyName));
    }

    private Collection<PropertyChangeEvent> getPropertyChangeEvents(ConfigurationItem item, String propertyName,
            String propertyValue) {
        Collection<PropertyChangeEvent> propertyChanges = null;
        // Objects.equals lets a null old value compare without throwing.
        if (!Objects.equals(item.getValue(), propertyValue)) {
            propertyChanges = new ArrayList<PropertyChangeEvent>();
            propertyChanges.add(new PropertyChangeEvent(item, propertyName, item.getValue(), propertyValue));
        }
        return propertyChanges;
    }

    private void updateAPMEventsConfiguration(String propertyName, String propertyValue) {
        APMEventsConfigurationLoader configLoader = APMEventsConfigurationLoader.getInstance();
        configLoader.updateConfiguration(propertyName, propertyValue);
    }

    /**
     * Sets the config change timestamp of every application that has a targeted EUM application.
     */
    private void updateEUMApplicationConfigurationTimestamp() {
        // Any failure here is logged and swallowed, so the configuration update still completes
        // and is published.
        try {
            Collection<Long> applicationIds = applicationManager.getAllApplicationIds();
            long time = ClockUtils.getCurrentTime();
            for(long applicationId:applicationIds){
                ApplicationConfigurationEntity applicationConfiguration = applicationManager.getApplicationEntity(applicationId, true).getApplicationConfiguration();
                // Only applications with a targeted EUM application id get the new timestamp. All
                // of them share one time value.
                if(applicationConfiguration.getEumConfiguration().getTargetedEUMAppId() != null){
                    applicationConfiguration.setConfigChangeTimestamp(time);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while updating eum app last config change timestamp", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getServerId()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getServerId() {
        return (String)getSafeConfigurationPropertyValue("controller.server.identifier");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getVendorId()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getVendorId() {
       return (String)getSafeConfigurationPropertyValue("controller.vendor.identifier");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getTopSummaryStatsFiveMinuteRetentionPeriod() {

        // One 5 minute metric slot equals 5 minutes, 6 slots is 30 mins
        return 6;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getTopSummaryStatsOneHourRetentionPeriod() {
        return 12;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getSchemaVersion()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getSchemaVersion() {
       return (String)getSafeConfigurationPropertyValue("schema.version");
    }

    /**
     * Reads the Implementation-Version attribute from the controller application's manifest.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getImplementationVersion() {
        String path =
                new File(KAppServerConstants.getControllerAppServerDir(),
                         "domains/domain1/applications/controller/META-INF/MANIFEST.MF").getAbsolutePath();

        // A missing manifest or a read failure surfaces as RuntimeException. A manifest without
        // the attribute surfaces as IllegalStateException, so this method never returns null.
        InputStream inputStream = null;
        try {
            try {
                inputStream = new FileInputStream(path);
                Manifest manifest = new Manifest(inputStream);
                Attributes attributes = manifest.getMainAttributes();
                String implementationVersion = attributes.getValue("Implementation-Version");
                if (implementationVersion != null) {
                    return implementationVersion;
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        throw new IllegalStateException("Implementation-Version attribute not found in " + path);
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isBigController() {
    	String size = getPerformanceProfile();
        // Exact, case-sensitive match on the three profile names.
        return "huge".equals(size) || "extra-large".equals(size) || "large".equals(size);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAccountPurgeApplicationLimit() {
        return (Integer)getSafeConfigurationPropertyValue("account.purge.application.limit");
    }
}
