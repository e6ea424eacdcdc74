/*
 * Fills the JMX metric id cache by asking the metric DAO, for every application id including
 * inactive ones, for the metric ids whose names match the JMX expression. loadJmxMetricIdAsync
 * hands that work to a single-thread executor and returns at once, so the cache starts empty and
 * grows while the load runs. loadJmxMetricId can also be called directly and returns the count it
 * found.
 */
package com.appdynamics.purger;

import com.appdynamics.metric.query.MetricDao;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Interceptors(GuiceInterceptor.class)
public class PurgerMetricIdCacheLoader
{
    private static final Logger logger = LoggerFactory.getLogger(PurgerMetricIdCacheLoader.class);
    private final ApplicationDao applicationDao;
    private final MetricDao metricDao;
    private final PurgerMetricIdCache purgerMetricIdCache;

    @Inject
    public PurgerMetricIdCacheLoader(ApplicationDao applicationDao, MetricDao metricDao, PurgerMetricIdCache purgerMetricIdCache)
    {
        this.applicationDao = applicationDao;
        this.metricDao = metricDao;
        this.purgerMetricIdCache = purgerMetricIdCache;
    }

    public void loadJmxMetricIdAsync()
    {
        logger.info("ID000622 JMX metric id loader is initialized.");

        //Single-thread executor that loads the JMX metric ids in the background
        ExecutorService loader = ExecutorRegistry.getInstance()
                .registerExecutorIfAbsent("PurgerMetricIdCacheLoader",
                        ((ExecutorConfig.Builder)(Object)ExecutorConfig.builder().threadLimits(1).keepAliveTime(600L)).build())
                .get();

        // Returns immediately; an exception inside loadJmxMetricId is raised on the executor
        // thread, not in the caller.
        loader.execute(this::loadJmxMetricId);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    public int loadJmxMetricId()
    {
        // Wall-clock start, used only for the elapsed time in the completion log.
        long startTime = System.currentTimeMillis();

        logger.info("ID000622 JMX metric id loading is started.");

        int count = 0;
        // Copying into a HashSet drops duplicate application ids, so no application is queried
        // twice.
        Set<Long> appIds = new HashSet<>(applicationDao.getAllApplicationIdsIncludingInactive());

        //Loop through all apps, get the jmx metric ids, register them in the cache.
        for(long appIdObject : appIds)
        {
            long appId = appIdObject;
            Set<Long> jmxMetricIds = metricDao.getMetricsIdsByNameExpression(appId, MetricExpression.JMX_METRIC.getExpression());

            // Empty results leave the cache alone. count adds each result's full size, so an id
            // already in the cache is counted again: the logged and returned number is ids found,
            // not ids newly added.
            if(!jmxMetricIds.isEmpty())
            {
                purgerMetricIdCache.registerJmxMetricIds(jmxMetricIds);
                count += jmxMetricIds.size();
            }
        }

        logger.info("ID000622 JMX metric id loading is completed. Time spent: {} ms. Number of metric id loaded: {}.", System.currentTimeMillis() - startTime, count);

        return count;
    }

}
