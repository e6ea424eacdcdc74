/*
 * Runs entity searches for the current account asynchronously, throttled per account and executed
 * on a shared bounded pool. search wraps plain parameters into a query for advancedSearch.
 * advancedSearch resolves the account key and defaults the entity types to the four mapped
 * topology classes. It then either submits an EntitySearch task or resumes the async response with
 * an error when the account's rate limit is hit. Results reach the caller only through
 * AsyncResponse; the returned response object is empty. Status calls check configuration,
 * installation and migration state in turn. The executor and the per-account limiter map are
 * static, so every instance shares them.
 */
package com.appdynamics.ui.controllerWeb.services.entitysearch;

import com.appdynamics.analytics.shared.rest.dto.entitysearch.FullTextSearchQuery;
import com.appdynamics.platform.services.entitysearch.api.EntitySearchMigrationResource;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.platform.services.threads.RuntimeExecutorConfig;
import com.appdynamics.ui.api.platform.entitysearch.EntitySearchQuery;
import com.appdynamics.ui.api.platform.entitysearch.EntitySearchResponse;
import com.appdynamics.ui.api.platform.entitysearch.EntitySearchStatus;
import com.appdynamics.ui.api.platform.entitysearch.EntitySearchUiService;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.common.impl.asyncTask.AsyncUiTaskBuilder;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.RateLimiter;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.container.AsyncResponse;

public class EntitySearchUiServiceImpl extends AUiService implements EntitySearchUiService
{
    private static final Logger logger = Logger.getLogger( "com.appdynamics.ENTITY.SEARCH.QUERY" );

    /**
     * Maps fully qualified entity class names to their EntityType; its keys become the default
     * list of searchable types.
     */
    static final Map<String,EntityType> SEARCHABLE_ENTITIES_MAP;
    private static final List<String> SEARCHABLE_ENTITIES;
    private static final String LOG_ID = "ID000332";

    /**
     * Read once at class initialization, so a later change to the flag does not resize the pool.
     */
    private static final int SEARCH_TASK_POOL_SIZE = ControllerFlags.getInstance().getAsyncEntitySearchTaskThreadPoolSize();
    private static final ExecutorService TASK_EXECUTOR_SERVICE;
    private static final RuntimeExecutorConfig TASK_EXECUTOR_CONFIG;
    private static final String EXCEEDED_RATE_LIMIT_LOG_MSG = "Exceeded allowed entity search rate limit";
    private static final String EXCEEDED_RATE_LIMIT_UI_MSG = "You have exceeded allowed limit for search requests";
    private static final String ENTITY_SEARCH_REQUEST_REJECTED_LOG_MSG = "Entity Search request rejected as pool/queue is full";
    private static final String ENTITY_SEARCH_REQUEST_REJECTED_UI_MSG = "Please try again in a few minutes as server is busy processing pending requests";

    /**
     * One limiter per account key, created on first use and kept for the life of the class.
     */
    private final static Map<String,RateLimiter> accountVsSearchThrottler;

    static {
        SEARCHABLE_ENTITIES_MAP = ImmutableMap.<String,EntityType>builder()
                .put("com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity", EntityType.APPLICATION)
                .put("com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity", EntityType.APPLICATION_COMPONENT)
                .put("com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeEntity", EntityType.APPLICATION_COMPONENT_NODE)
                .put("com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BusinessTransactionEntity", EntityType.BUSINESS_TRANSACTION)
                .build();
        SEARCHABLE_ENTITIES = new ArrayList<>( SEARCHABLE_ENTITIES_MAP.keySet() );
        ExecutorRegistry executorRegistry = ExecutorRegistry.getInstance();
        // Registered under the name "entitysearch" with the flag-driven thread limit and a queue
        // capacity of 10000; the runtime config below is fetched by that same name.
        TASK_EXECUTOR_SERVICE = executorRegistry.registerExecutorIfAbsent("entitysearch",
                ExecutorConfig.builder().threadLimits( SEARCH_TASK_POOL_SIZE ).queueCapacity( 10000 ).build() ).get();
        TASK_EXECUTOR_CONFIG = executorRegistry.getRuntimeExecutorConfig("entitysearch");
        // Concurrency level follows the search pool size, matching the number of threads expected
        // to touch the map.
        accountVsSearchThrottler = new ConcurrentHashMap<>( 16, 0.75f, ControllerFlags.getInstance().getAsyncEntitySearchTaskThreadPoolSize() );
    }


    public EntitySearchUiServiceImpl() {
        super();
    }

    /**
     * ConcurrentHashMap.compute runs atomically per key, so concurrent first requests for an
     * account end up sharing one limiter. An existing limiter is retuned when the configured rate
     * changes; for example a limiter at 5.0 with the setting now 10 gets setRate(10). The rounding
     * lets a rate of 5.0 match a setting of 5.
     */
    private static RateLimiter getSearchRequestRateLimiterForAccount(final String accountId, final int maxAllowedSearchReqPerSec ) {
        return accountVsSearchThrottler.compute( accountId, new BiFunction<String, RateLimiter, RateLimiter>() {
            @Override
            public RateLimiter apply(final String accountId, final RateLimiter rateLimiter) {
                if(rateLimiter == null ) {
                    return RateLimiter.create( maxAllowedSearchReqPerSec );
                }else if( Math.round( rateLimiter.getRate() ) != maxAllowedSearchReqPerSec ) {
                    rateLimiter.setRate( maxAllowedSearchReqPerSec );
                }
                return rateLimiter;
            }
        } );
    }

    @Override
    public EntitySearchResponse search(final String searchText, final Integer offset, final Integer pagesize,
            final AsyncResponse ar )
            throws Exception
    {
        final EntitySearchQuery query = new EntitySearchQuery();
        query.searchText = searchText;
        query.offset = offset;
        query.pageSize = pagesize;
        query.entityTypes = SEARCHABLE_ENTITIES;
        return advancedSearch(query, ar);
    }

    @Override
    public EntitySearchResponse advancedSearch( final EntitySearchQuery query, final AsyncResponse ar )
            throws Exception
    {
        final FullTextSearchQuery fullTextSearchQuery = new FullTextSearchQuery();
        // The account key from the metadata cache is both sent with the query and used as the
        // rate-limit key.
        fullTextSearchQuery.setAccountId(getUIServiceLocator().getMetadataCache().getAccountById(getUIServiceLocator().getUserAccountManager().getCurrentAccountId()).getKey());
        // A null or empty type list searches all four mapped entity types.
        if ( query.entityTypes == null || query.entityTypes.size() == 0 ) {
            fullTextSearchQuery.setEntityTypes(SEARCHABLE_ENTITIES);
        } else {
            fullTextSearchQuery.setEntityTypes(query.entityTypes);
        }
        fullTextSearchQuery.setSearchText(query.searchText);
        // Throttled requests never reach the executor; the async response is resumed with a
        // UiServiceException carrying the UI message.
        if ( !rateLimitExceeded( fullTextSearchQuery.getAccountId() ) ) {
            doSearch( new EntitySearch(fullTextSearchQuery, query.offset, query.pageSize, getUIServiceLocator(), ar ), ar );
        } else {
            logger.log(Level.WARNING, "{0}: {1}", new Object[]{LOG_ID, EXCEEDED_RATE_LIMIT_LOG_MSG});
            ar.resume( new UiServiceException( EXCEEDED_RATE_LIMIT_UI_MSG, false ) );
        }
        // The actual result is delivered through the async response object.
        return new EntitySearchResponse();
    }

    private boolean rateLimitExceeded(String accountId) {
        final int maxSearchReqPerSec = getUIServiceLocator().getConfigurationManager().getMaxEntitySearchRequestsPerSecPerAccount();
        final RateLimiter rateLimiter = getSearchRequestRateLimiterForAccount(accountId, maxSearchReqPerSec);
        // Waits at most one permit interval for a permit: with 4 requests per second that is
        // 1000000 / 4 = 250000 microseconds, and tryAcquire returns false if none frees up in that
        // time.
        return !rateLimiter.tryAcquire( 1000000 / maxSearchReqPerSec, TimeUnit.MICROSECONDS );
    }

    private void doSearch( final EntitySearch entitySearch, final AsyncResponse asyncResponse ) {
        // The search runs on the shared entity search pool, and timeout, error and final cleanup
        // are each routed to the matching handler on the same EntitySearch.
        AsyncUiTaskBuilder.create( asyncResponse, () -> entitySearch.resultsProvider() )
                .whenTimeout( ar -> entitySearch.taskTimeoutHandler() )
                .whenError( ex -> entitySearch.taskExceptionHandler( ex ) )
                .finallyHandler( () -> { entitySearch.taskFinallyHandler(); return null; } )
                .withExecutor( TASK_EXECUTOR_SERVICE ).execute();
    }

    /**
     * Reports how many search tasks are currently waiting in the pool's queue.
     */
    public static int getEntitySearchTaskQueueSize() {
        return TASK_EXECUTOR_CONFIG.getQueue().size();
    }

    @Override
    public EntitySearchStatus getEntitySearchStatus()
    {
        final UiServiceLocator uiServiceLocator = getUIServiceLocator();
        final IConfigurationManager configurationManager = uiServiceLocator.getConfigurationManager();
        // Checks run in order: sync disabled or an empty metadata service URL or key gives
        // NOT_CONFIGURED, an inactive search resource gives NOT_INSTALLED, an unfinished migration
        // gives MIGRATION_IN_PROGRESS, otherwise ACTIVE.
        if ( !configurationManager.isEntitySearchSyncEnabled() || StringUtil.isEmpty( configurationManager.getMetadataEventServiceUrl())
                || StringUtil.isEmpty(configurationManager.getMetadataEventServiceKey()) ) {
            return EntitySearchStatus.NOT_CONFIGURED;
        }
        if(!uiServiceLocator.getEntitySearchResource().isActive() ) {
            return EntitySearchStatus.NOT_INSTALLED;
        }
        try {
            if(!uiServiceLocator.getEntitySearchMigrationResource().statusForAccount(
                    getUIServiceLocator().getUserAccountManager().getCurrentAccount().getKey() ) ) {
                return EntitySearchStatus.MIGRATION_IN_PROGRESS;
            }
        } catch ( ServerException e ) {
            logger.log(Level.SEVERE, "{0} : Exception while getting migration status for current account. {1} - {2}",
                    new Object[]{LOG_ID, e.getClass(), e.getMessage()});
        }
        return EntitySearchStatus.ACTIVE;
    }

    @Deprecated
    @Override
    public boolean getMigrationStatus()
    {
        // Returns the migration status for the current account's key, or false after logging when
        // the lookup throws ServerException.
        final EntitySearchMigrationResource entitySearchMigrationResource = getUIServiceLocator().getEntitySearchMigrationResource();
        try {
            return entitySearchMigrationResource.statusForAccount( getUIServiceLocator().getUserAccountManager()
                    .getCurrentAccount().getKey() );
        } catch ( ServerException e ) {
            final StringBuilder builder = new StringBuilder( LOG_ID );
            builder.append( ": Exception while getting migration status for current account. " );
            builder.append( e.getClass() ).append(" - ").append(e.getMessage());
            logger.log(Level.SEVERE, builder.toString() );
            return false;
        }
    }
}
