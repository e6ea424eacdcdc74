/*
 * Enforces count limits for one entity type. The count for each LimitReference lives in a
 * store-backed cache whose loader asks the MeteredEntityDao, and callers keep counts current with
 * updateCount or drop them with invalidateCount. checkLimit first resolves a limit: a custom one,
 * else a default registered through configureDefaultLimit. It compares that limit with the cached
 * count, and on a breach raises an event on the application or account scope, at most once an
 * hour, and may throw.
 */
package com.appdynamics.limits;

import com.appdynamics.metadata.cache.entitycache.VerificationFactorGetterFactory;
import com.appdynamics.platform.services.cache.RedisStoreBackedCache;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

public class LimitsManager {

	private static final Logger logger = Logger.getLogger(LimitsManager.class.getName());
	
	/**
	 * Defaults to 600 seconds and is read only when rebuild() builds the cache, so a new value
	 * takes effect after the next rebuild.
	 */
	public volatile int WRITE_TTL_SECS = (int)TimeUnit.MINUTES.toSeconds(10);

	private final EntityType entityType;
	private final MeteredEntityDao entityDao;
	/**
	 * Volatile because rebuild() swaps in a whole new cache, which other threads must then see.
	 */
	private volatile StoreBackedCache<LimitReference, AtomicInteger> countCache;

    private final Map<DefaultLimitReference, Integer> defaultLimits = new ConcurrentHashMap<DefaultLimitReference, Integer>();
    private final Map<LimitReference, Integer> customLimits = new ConcurrentHashMap<LimitReference, Integer>();

    private final IEventManagerInternal eventMgr;
	/**
	 * Epoch milliseconds of the last raised event, shared by every reference of this manager; the
	 * initial 0 lets the first breach raise one.
	 */
	private volatile long lastErrorNotification = 0L;
	
	public LimitsManager(EntityType entityType, MeteredEntityDao entityDao, IEventManagerInternal eventMgr) {
		this.entityType = entityType;
		this.entityDao = entityDao;
		this.eventMgr = eventMgr;
		// Building the cache here means countCache is never null once the constructor returns.
		rebuild();
	}

	public void rebuild() {
        // The cache name carries the entity type, so managers of different types keep separate
        // caches. Each call replaces the previous cache, and this manager stops using any counts
        // held in the old one.
        countCache = RedisStoreBackedCache.Builder.<LimitReference, AtomicInteger>newInstance("LimitsManagerCountCache_" + entityType)
                .storeAdapter(null)
                .cacheStore(null)
                .localCacheReadTtlInSeconds(WRITE_TTL_SECS)
                .localCacheWriteTtlInSeconds(WRITE_TTL_SECS)
                .verificationFactorCallback(VerificationFactorGetterFactory.get())
                .valueLoader(new ValueLoader<LimitReference, AtomicInteger>() {
                    @Override
                    @TransactionAttribute(TransactionAttributeType.REQUIRED)
                    public Map<LimitReference, AtomicInteger> load(Set<LimitReference> limitReferences) {
                        Map<LimitReference, AtomicInteger> result = new HashMap<>();
                        // Each requested reference is loaded by counting its state within its
                        // scope through the DAO; an unscoped reference passes a null scope.
                        for (LimitReference limitReference : limitReferences) {
                            result.put(limitReference, new AtomicInteger(entityDao.count(limitReference.getState(), limitReference.getScope())));
                        }
                        return result;
                    }
                })
                .build();
	}

	public void configureDefaultLimit(DefaultLimitReference defaultLimitReference, int originalLimit) {
        // The system property name is this class's name, then ".defaultLimit." and the entity
        // type, then ".per." and the scope type when the reference has one, then "." and the
        // state. All parts are lower-cased, and without a scope type the ".per." segment is empty.
        final String limitPropertyName = LimitsManager.class.getName()+ ".defaultLimit." +
                entityType.toString().toLowerCase() +
                (defaultLimitReference.getScopeType() == null ? "" :  ".per." + defaultLimitReference.getScopeType().toString()).toLowerCase() + "." +
                defaultLimitReference.getState().toString().toLowerCase();

        // The property overrides the passed limit when set; a non-numeric value makes parseInt
        // throw NumberFormatException, and then nothing is stored.
        final int limit = Integer.parseInt(System.getProperty(limitPropertyName, "" + originalLimit));
        logger.log(Level.INFO, "ID000253: Configuring limit for " + limitPropertyName + " = " + limit + ", original limit = " + originalLimit);

        defaultLimits.put(defaultLimitReference, limit);
    }
	
	public int getCount(LimitReference limitReference) {
		// Relies on the cache to supply the count, loading it through the DAO-backed loader when
		// absent.
		return countCache.get(limitReference).get();
	}

    public void invalidateCount(LimitReference limitReference) {
        countCache.invalidate(limitReference);
    }

    public void updateCount(LimitReference limitReference, int delta) {
        // Only a count that is already cached is adjusted; an uncached one stays uncached, so a
        // delta is never applied to a count that was never loaded.
        AtomicInteger integer = countCache.getIfPresent(limitReference);
        if(integer != null) {
            integer.addAndGet(delta);
        }
    }

	public boolean checkLimit(LimitReference limitReference, Set<EntityDefinition> scopes, boolean throwExceptionOnLimitIsReached) throws ServerException {
		// A custom limit for the exact reference wins. Otherwise the default is keyed by the
		// scope's entity type and state, or by state alone for an unscoped reference.
		Integer limit = customLimits.get(limitReference);
        if (limit == null) {
            DefaultLimitReference defaultLimitReference = limitReference.getScope() == null ? new DefaultLimitReference(limitReference.getState()) :
                                                    new DefaultLimitReference(limitReference.getScope().getEntityType(), limitReference.getState());
            limit = defaultLimits.get(defaultLimitReference);
            if (limit == null) {
                // A missing default fails the check with an exception instead of letting the
                // creation through.
                throw new IllegalOperationException("Default limit for " + defaultLimitReference + " not configured");
            }
        }

		AtomicInteger currentValue = countCache.get(limitReference);
		// The limit counts as reached when the count equals it: with limit 100, a count of 99
		// passes and a count of 100 fails.
		if (currentValue.get() >= limit) {
			sendLimitReachedMessage(limitReference, limit, scopes, throwExceptionOnLimitIsReached);
			return false;
		}
		return true;
	}

	private void sendLimitReachedMessage(LimitReference limitReference, int limit, Set<EntityDefinition> scopes, boolean throwExceptionOnLimitIsReached) throws ServerException {

        EntityDefinition accountScope = null;
        EntityDefinition applicationScope = null;

        // If the set holds several scopes of the same type, the last one iterated wins.
        for(EntityDefinition scope : scopes) {
            if(scope.getEntityType() == EntityType.ACCOUNT) {
                accountScope = scope;
            } else if (scope.getEntityType() == EntityType.APPLICATION) {
                applicationScope = scope;
            }
        }

        // Prefer sending event to application
        if (applicationScope != null) {

            long applicationId = applicationScope.getEntityId();
            sendEvent(limitReference, limit, new EntityDefinition(EntityType.APPLICATION, applicationId));

        } else if (accountScope != null) {
            // Otherwise try to send to account
            long accountId = accountScope.getEntityId();
            sendEvent(limitReference, limit, new EntityDefinition(EntityType.ACCOUNT, accountId));
        } else {
            // Without an application or account scope, no event is raised; the breach is recorded
            // only by a fine-level log line.
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Account scope not provided for " + limitReference + ". Skipping sending an event to the UI. ");
            }
        }

        // The event is attempted before the exception, so a caller that gets the exception has
        // still had its event raised, unless the hourly throttle suppressed it.
        if (throwExceptionOnLimitIsReached) {
            final String errorMessage = createLimitReachedErrorMessage(limitReference, limit);
            final IllegalOperationException exception = new IllegalOperationException(errorMessage);
            exception.disableLoggingExceptionInInterceptor();
            throw exception;
        }
    }

    private void sendEvent(LimitReference limitReference, int limit, EntityDefinition triggeredEntity) throws ServerException {
        final String errorMessage = createLimitReachedErrorMessage(limitReference, limit);
        // Raise an event at most once per hour
        long currentTime = ClockUtils.getCurrentTime();
        // The volatile field is read once into a local, so the comparison uses a single value.
        long lastErrorTime = lastErrorNotification;
        // More than 3,600,000 ms must have passed: a breach exactly one hour after the last event
        // is not reported, and one millisecond later it is. Breaches inside the window are
        // dropped, not queued.
        if ((currentTime - lastErrorTime) > TimeUnit.HOURS.toMillis(1)) {
            EventInternal event = new EventInternal();
            event.setEventTime(currentTime);
            event.setEndTime(currentTime);
            event.setEventSummary(errorMessage);
            event.setEventType(EventType.CONTROLLER_METADATA_REGISTRATION_LIMIT_REACHED);
            event.setGuid(UUID.randomUUID().toString());
            event.setSeverity(NotificationSeverity.ERROR);
            event.setTriggeredEntity(triggeredEntity);
            // The affected-entities map holds only the triggered entity, filed under its own type.
            Map<EntityType, Set<Long>> affectedEntities = Collections.singletonMap(triggeredEntity.getEntityType(),
                    Collections.singleton(triggeredEntity.getEntityId()));
            event.setAffectedEntities(affectedEntities);
            event.setEventDetails(new HashMap<>());

            eventMgr.createEventInternal(new EventOwner(triggeredEntity.getEntityType(), triggeredEntity.getEntityId()), event);
            // The timestamp is set only after createEventInternal returns, so a failing call
            // leaves the throttle open for the next breach.
            lastErrorNotification = currentTime;
        }
    }

    private String createLimitReachedErrorMessage(LimitReference limitReference, int limit) {
        // The message starts with an ID and the entity type, followed by the reference and the
        // limit; it serves both as the event summary and as the exception text.
        return "ID000251-" + entityType + " : Max limit reached for " + limitReference + " (limit: " + limit + ")";
    }

    public EntityType getEntityType() {
        return entityType;
    }
}
