/*
 * Maintains JMX instance-name entities for applications. registerJmxEntities parses a metric name
 * into component id, JMX path, instance name and attribute, and drops the metric when the
 * component is not a known tier. Otherwise it retries registerJmxEntitiesInternal through the
 * bean's own container reference until a call succeeds or the configured retry count runs out. The
 * internal step finds or creates the instance entity, links the component, queues an ADD event for
 * new entities and records the metric id in the purger cache. Read methods forward to
 * JMXInstanceNameDao and convert entities to JMXInstanceName DTOs.
 * deleteStaleJmxInstanceNameAndMapping purges old component mappings per application and then the
 * instance names left unmapped.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.db.JMXInstanceNameDao;
import com.appdynamics.purger.PurgerMetricIdCache;
import com.appdynamics.purger.jmx.model.JmxInstanceComponentMapping;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.JMXInstanceName;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IJMXEntityManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.JMXLifecycleEvent;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogger;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.util.MetricRetentionTimeHandler;
import com.fenvetra.ee.controller.beans.util.metrics.MetricPathParser;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.JMXInstanceNameEntity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;

import org.slf4j.Marker;

/**
 *
 * @see IJMXEntityManager
 */
@Stateless
@Interceptors(GuiceInterceptor.class)
@Local({ IJMXEntityManager.class, IJMXEntityManagerInternal.class })
public class JMXEntityManagerBean extends AControllerSessionBean implements IJMXEntityManagerInternal {
    // java.util.logging logger used for FINE tracing. Every FINE message is built only after
    // isLoggable confirms the level, so the string concatenation is skipped when the level is off.
    private static final Logger logger = Logger.getLogger(JMXEntityManagerBean.class.getName());
    // Logger for the error, warning and info messages that can recur for every incoming metric or
    // purge run. All of them carry the JMX_ENTITY_MANAGER_BEAN marker.
    private static final RepetitiveMessageLogger repetitiveMessageLogger = (RepetitiveMessageLogger) RepetitiveMessageLogManager
            .getLogger(JMXEntityManagerBean.class.getName(), 3, 1000, new Marker[] { Markers.JMX_ENTITY_MANAGER_BEAN });

    // Supplies the retry count and the retry interval that registerJmxEntities passes to
    // Thread.sleep as milliseconds.
    @EJB
    private IConfigurationManagerInternal configMgr;

    // Container reference to this same bean. Calling through it rather than through this lets the
    // container apply the REQUIRED attribute of the target method.
    @EJB
    private IJMXEntityManagerInternal myself;

    @Inject
    private JMXInstanceNameDao jmxInstanceNameDao;

    @Inject
    private IApplicationManagerInternal applicationManager;

    @Inject
    private IAccountManagerInternal accountManager;

    // Receives the metric id of each JMX metric that registerJmxEntitiesInternal processes.
    @Inject
    private PurgerMetricIdCache purgerMetricIdCache;

    // Gives each application's metric retention in days, which sets the staleness cutoff for
    // mapping purges.
    @Inject
    private MetricRetentionTimeHandler metricRetentionTimeHandler;

    private static final Pattern JMX_METRIC_NAME_PATTERN = Pattern
            .compile("^Server\\|Component:([0-9]+)\\|JMX\\|(.+):(.+)\\|(.+)$");

    // Constructor for tests that sets each collaborator directly, including the inherited
    // metadataCache that registerJmxEntities uses for its tier check.
    @VisibleForTesting
    JMXEntityManagerBean(IConfigurationManagerInternal configMgr, IJMXEntityManagerInternal myself,
                         JMXInstanceNameDao jmxInstanceNameDao, IAccountManagerInternal accountManager,
                         IApplicationManagerInternal applicationManager, PurgerMetricIdCache purgerMetricIdCache,
                         IMetadataCache metadataCache, MetricRetentionTimeHandler metricRetentionTimeHandler) {
        this.configMgr = configMgr;
        this.myself = myself;
        this.jmxInstanceNameDao = jmxInstanceNameDao;
        this.accountManager = accountManager;
        this.applicationManager = applicationManager;
        this.purgerMetricIdCache = purgerMetricIdCache;
        this.metadataCache = metadataCache;
        this.metricRetentionTimeHandler = metricRetentionTimeHandler;
    }

    // The container creates the bean through this no-argument constructor, and the @EJB and
    // @Inject fields are filled afterwards.
    public JMXEntityManagerBean() {
    }

    // NEVER means the caller holds no transaction here, so each registerJmxEntitiesInternal
    // attempt made through myself starts and ends its own transaction, and a failed attempt does
    // not affect the next retry.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER )
    public void registerJmxEntities(long metricId, String metricName, long accountId, long applicationId) {
        if(logger.isLoggable(Level.FINE)) {
            logger.fine("JMX metric name: " + metricName);
        }
        long componentId = 0;
        String jmxPath;
        String jmxInstanceName;
        try {
            // The groups read below are 1 for the component id, 2 for the JMX path, 3 for the
            // instance name and 4 for the attribute.
            Matcher matcher = MetricPathParser.matchJmxMetricNamePattern(metricName);
            boolean foundMatch = matcher.find();
            if (!foundMatch) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Metric name '" + metricName
                            + "' is not of JMX type. No JMX entity will be created correspondingly");
                }
                return;
            }
            // A group-1 value that is not a valid long throws NumberFormatException. The catch
            // below turns it into an error log and an early return, as it does for any other
            // parsing failure.
            componentId = Long.valueOf(matcher.group(1));
            jmxPath = matcher.group(2);
            jmxInstanceName = matcher.group(3);
            String jmxAttribute = matcher.group(4);
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Successfully parsed JMX metric '" + metricName + "' to (" + componentId + ", " + jmxPath
                        + ", " + jmxInstanceName + ", " + jmxAttribute + ")");
            }
        } catch (Exception e) {
            repetitiveMessageLogger.error(Markers.JMX_ENTITY_MANAGER_BEAN,
                    "ID000404 Failed in parsing JMX metric name '" + metricName + "'.");
            return;
        }
        // skip components that are not known tiers
        if (metadataCache.getTierById(componentId) == null) {
            repetitiveMessageLogger.info(Markers.JMX_ENTITY_MANAGER_BEAN,
                    "ID000404 Won't persist JMX entities due to invalid component Id {} reported", componentId);
            return;
        } else {
            // Example: a count of 3 with an interval of 500 allows at most three attempts. Each
            // failure sleeps 500 ms before the count drops, so three failures add about 1.5 s, and
            // the method then returns with nothing registered and no exception. A count of 0 or
            // less skips the loop entirely.
            int retries = configMgr.getJmxEntityRegistrationFailureRetryCount();
            int retryInterval = configMgr.getJmxEntityRegistrationFailureRetryInterval();
            while (retries > 0) {
                try {
                    // called through the bean reference so that it runs in its own transaction
                    myself.registerJmxEntitiesInternal(accountId, applicationId, componentId, jmxPath, jmxInstanceName,
                            metricId);
                    // Success leaves the loop at once, because retries is decremented only on
                    // failure.
                    break;
                } catch (Exception e) {
                    repetitiveMessageLogger.info(Markers.JMX_ENTITY_MANAGER_BEAN,
                            "ID000404 Failed in persisting JMX entities under concurrent JMX metric registration: "
                            + e.getMessage());
                    try {
                        repetitiveMessageLogger.info(Markers.JMX_ENTITY_MANAGER_BEAN,
                                "ID000404 Waiting for " + retryInterval + " milli-seconds and retry...");
                        Thread.sleep(retryInterval);
                    } catch (Exception e1) {

                    }
                    retries--;
                }
            }
        }
    }


    // The entity lookup is keyed on application, path and instance name. Any exception thrown here
    // reaches the retry loop in registerJmxEntities, which runs the whole lookup again in a new
    // transaction.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void registerJmxEntitiesInternal(long accountId, long applicationId, long componentId, String jmxPath,
            String jmxInstanceName, long jmxMetricId) {
        EntityManager em = getEntityManager();

        JMXInstanceNameEntity jmxInstanceEntity = getJmxInstanceNameEntity(applicationId, jmxPath, jmxInstanceName);
        if (jmxInstanceEntity == null) {
            jmxInstanceEntity = new JMXInstanceNameEntity();
            jmxInstanceEntity.setName(jmxInstanceName);
            jmxInstanceEntity.setApplicationId(applicationId);
            jmxInstanceEntity.setPath(jmxPath);
            // A new object holding only the id stands for the tier, which registerJmxEntities has
            // already found in metadataCache.
            ApplicationComponentEntity componentEntity = new ApplicationComponentEntity();
            componentEntity.setId(componentId);
            jmxInstanceEntity.getComponents().add(componentEntity);
            em.persist(jmxInstanceEntity);

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Successfully created JMX MBean entity: '" + jmxInstanceName + "' with id "
                        + jmxInstanceEntity.getId());
            }

            // The event is queued only for newly created entities, and its id is read from the
            // entity after persist. An existing entity that gains a component queues no event.
            JMXLifecycleEvent evt = new JMXLifecycleEvent(ApplicationMetricTreeEventType.ADD, accountId, applicationId,
                    EntityType.JMX_INSTANCE_NAME, jmxInstanceEntity.getId());
            eventProcessor.enqueueEvent(evt);
        } else {
            // contains compares against a fresh object carrying only componentId, so whether it
            // finds a match depends on how ApplicationComponentEntity.equals treats two objects
            // with the same id. If a match is found, the entity is left unchanged.
            ApplicationComponentEntity componentEntity = new ApplicationComponentEntity();
            componentEntity.setId(componentId);
            Collection<ApplicationComponentEntity> components = jmxInstanceEntity.getComponents();
            if (!components.contains(componentEntity)) {
                components.add(componentEntity);
                // Flushing writes the new link during this call, so a database error surfaces here
                // and reaches the caller's retry loop.
                em.flush();
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("A new component ID " + componentId + " has been added to JMX MBean entity "
                            + jmxInstanceEntity.getName() + " with id " + jmxInstanceEntity.getId());
                }
            }
        }

        // this ensures there isn't any JMX metric purged who is still in actual use
        purgerMetricIdCache.registerJmxMetricId(jmxMetricId);
    }

    @Override
    public JMXInstanceNameEntity getJmxInstanceNameEntity(long applicationId, String path, String jmxInstanceName) {
        return jmxInstanceNameDao.getJmxInstanceNameEntity(applicationId, path, jmxInstanceName);
    }

    @Override
    public List<JMXInstanceNameEntity> getJmxInstanceNameEntitiesByApp(long applicationId) {
        return jmxInstanceNameDao.getJmxInstanceNameEntitiesByApp(applicationId);
    }

    @Override
    public List<JMXInstanceNameEntity> getJmxInstanceNameEntitiesByAppAndIds(long applicationId,
            long... jmxInstanceNameIds) {
        return jmxInstanceNameDao.getJmxInstanceNameEntitiesByAppAndIds(applicationId, jmxInstanceNameIds);
    }

    @Override
    public List<JMXInstanceNameEntity> getJmxInstanceNameEntityByMetricPath(long applicationId,
            String... metricPathPrefixes) {
        return jmxInstanceNameDao.getJmxInstanceNameEntityByMetricPath(applicationId, metricPathPrefixes);
    }

    @Override
    public List<JMXInstanceNameEntity> getJmxInstanceNameEntitiesForFullyQualifiedNames(long applicationId,
            List<String> names) {
        // Example: ["Pool|Cache", "JMX|Web"] becomes ["JMX|Pool|Cache", "JMX|Web"], in input
        // order. An empty list yields an empty prefix array.
        String[] metricPathPrefixes = new String[names.size()];
        int i = 0;
        for (String fullyQualifiedName : names) {
            if (!fullyQualifiedName.startsWith("JMX|")) {
                fullyQualifiedName = "JMX|" + fullyQualifiedName;
            }
            metricPathPrefixes[i] = fullyQualifiedName;
            i++;
        }
        return getJmxInstanceNameEntityByMetricPath(applicationId, metricPathPrefixes);
    }

    @Override
    public JMXInstanceName[] getJmxInstanceNameByMetricPath(long applicationId, String metricPath) {
        // The single path is passed as the only element of the varargs prefix array.
        return AEntity.toDTOs(getJmxInstanceNameEntityByMetricPath(applicationId, metricPath), JMXInstanceName.class);
    }

    @Override
    public JMXInstanceName[] getJmxInstanceNameByApp(long applicationId) {
        return AEntity.toDTOs(getJmxInstanceNameEntitiesByApp(applicationId), JMXInstanceName.class);
    }

    @Override
    public JMXInstanceName[] getJmxInstanceNameByAppAndIds(long applicationId, long... ids) {
        return AEntity.toDTOs(getJmxInstanceNameEntitiesByAppAndIds(applicationId, ids), JMXInstanceName.class);
    }

    @Override
    public JMXInstanceName[] getJmxInstanceNameByIds(long... ids) {
        return AEntity.toDTOs(jmxInstanceNameDao.getOnlyValidJmxInstanceNameEntities(ids), JMXInstanceName.class);
    }

    @Override
    public JMXInstanceName[] getJmxInstanceNameById(long id) {
        return AEntity.toDTOs(jmxInstanceNameDao.getOnlyValidJmxInstanceNameEntityById(id), JMXInstanceName.class);
    }

    // usedTimes maps each component mapping to a last-used timestamp. The lock on the class object
    // serialises these batch updates across all instances of this bean in one JVM.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateJmxInstanceNameComponentMappingLastUsedTimestampInBatch(Map<JmxInstanceComponentMapping, Long> usedTimes) throws ServerException {

        synchronized (JMXEntityManagerBean.class) {
            // allow multiple jmx instance name mapping update DB statements run sequentially
            jmxInstanceNameDao.updateUsedTimeInBatch(usedTimes);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int[] deleteStaleJmxInstanceNameAndMapping() {

        // iterate each application. The stale mapping is configured per application level
        // Then delete stale jmx instance name mapping and stale jmx instance name
        // if metric retention days are 0, return 0 for number of objects purged

        int purgedComponentMappings = 0;
        long startTime = System.currentTimeMillis();

        Collection<Long> allAppIds = applicationManager.getAllApplicationIds();

        for (long appId : allAppIds) {
            int retentionDays = metricRetentionTimeHandler.getMetricRetentionDaysByAppId(appId);
            // A failing application contributes 0, because the helper catches its exception, so
            // the loop continues with the remaining applications.
            int results = deleteStaleJmxInstanceNameMappingByAppId(appId, retentionDays);
            purgedComponentMappings += results;
        }

        // after the stale JMX instance name mapping gets deleted, the jmx instance name that
        // is not mapped to any tier will be deleted
        int purgedInstanceNames = deleteStaleJmxInstanceName();

        String msg = String.format(
                "ID000619 JMX INSTANCE NAME and MAPPING purging are done. # of mappings purged: %d, # of instance names purged: %d, time spent (ms): %d",
                purgedComponentMappings, purgedInstanceNames, (System.currentTimeMillis() - startTime));
        repetitiveMessageLogger.info(Markers.JMX_ENTITY_MANAGER_BEAN, msg);

        int[] results = new int[] { purgedComponentMappings, purgedInstanceNames };
        return results;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    int deleteStaleJmxInstanceNameMappingByAppId(long appId, int retentionDays) {

        int results = 0;

        if (0 == retentionDays) {
            repetitiveMessageLogger.warn(Markers.JMX_ENTITY_MANAGER_BEAN,
                    "ID000619 Invalid metric retention days configured for application {}. Retention day value {}",
                    appId, retentionDays);
            return results;
        }

        // The cutoff is now minus retentionDays. With 8 days, the DAO is given the current time
        // minus 691,200,000 ms.
        long lastUpdateTimeInMillis = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(retentionDays);

        try {
            // An exception is logged and leaves results at 0, so the caller's total counts one
            // fewer application's deletions instead of failing the whole purge.
            results = jmxInstanceNameDao.deleteStaleJmxInstanceNameMappingByAppId(appId, lastUpdateTimeInMillis);
        } catch (Exception e) {
            String msg = String.format("ID000619 JMX instance name mapping purger failed for application %d", appId);
        	repetitiveMessageLogger.warn(Markers.JMX_ENTITY_MANAGER_BEAN, msg, e);
        }

        return results;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private int deleteStaleJmxInstanceName() {

        int results = 0;

        try {
            // Runs only after every per-application mapping delete. A failure is logged and
            // reported as 0 deleted names.
            results = jmxInstanceNameDao.deleteStaleJmxInstanceName();
        } catch (Exception e) {
        	repetitiveMessageLogger.warn(Markers.JMX_ENTITY_MANAGER_BEAN, "ID000619 JMX instance name purger failed", e);
        }

        return results;
    }
    @Override
    protected EntityManager getEntityManager() {
        // Returns the parent's entity manager unchanged. registerJmxEntitiesInternal obtains it
        // here for persist and flush.
        return super.getEntityManager();
    }
}
