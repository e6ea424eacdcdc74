package com.appdynamics.platform.services.entitystore.impl.dao;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.logging.LogMessage;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.EntityStoreException;
import com.appdynamics.platform.services.entitystore.dao.BaseDao;
import com.appdynamics.platform.services.entitystore.dao.EntityDaoFactory;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

/**
 * Implementation of factory capable of creating {@link BaseDao} instances for
 * given typeId creator.
 */
@Singleton
public final class EntityDaoFactoryImpl implements EntityDaoFactory {

    // logger
    private static final Logger logger = LoggerFactory.getLogger(
            EntityDaoFactoryImpl.class);

    // reference to the Identity and Access Database Client instance
    protected final IdentityAccessClient identityAccessClient;

    /* reference to a RequestContextSessionService */
    protected final RequestContextSessionService requestContextService;

    // map of all registered dao creators keyed by associated typeId
    private final Map<NameEntityId, DaoCreator<? extends BaseDao<?>, ?>>
            daoCreatorsByType;

    /**
     * Constructor.
     *
     * @param identityAccessClient  Identity and Access Database Client instance
     * @param requestContextService request context session service
     * @param daoCreators           set of all registered dao creators
     */
    @Inject
    public EntityDaoFactoryImpl(
            IdentityAccessClient identityAccessClient,
            RequestContextSessionService requestContextService,
            Set<DaoCreator> daoCreators) {
        this.identityAccessClient = identityAccessClient;
        this.requestContextService = requestContextService;
        // The map is built once here and only read afterwards; a creator that is not in the
        // injected set can never be found later.
        this.daoCreatorsByType = indexDaoCreators(daoCreators);
    }

    /**
     * Indexes given dao creators with the typeId like a map.
     *
     * @param set set of {@link DaoCreator} instances
     *
     * @return map of dao creators keyed by its typeId
     */
    private Map<NameEntityId, DaoCreator<? extends BaseDao<?>, ?>>
    indexDaoCreators(Set<DaoCreator> set) {

        // store the creators with the most generic type; the actual type
        // is resolved when a dao is created
        Map<NameEntityId, DaoCreator<? extends BaseDao<?>, ?>> result
                = new HashMap<>();

        // If two creators report the same typeId, the one met later in the set's iteration order
        // replaces the earlier one.
        for (DaoCreator<? extends BaseDao<?>, ?> daoCreator : set) {
            result.put(daoCreator.getPersistableTypeId(), daoCreator);
        }

        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T extends BaseDao<?>, H> T createEntityDao(NameEntityId type,
            LifeCycleStateRecorder lifeCycleStateRecorder, H persistenceHandle) {

        // Unchecked cast: the caller's T and H must match what the registered creator produces and
        // accepts. A mismatch is not caught here but shows up as a ClassCastException where the
        // caller uses the result.
        DaoCreator<T, H> daoCreator = (DaoCreator<T, H>) daoCreatorsByType.get(type);
        // A typeId with no registered creator is logged and then thrown as EntityStoreException. A
        // null type also misses the map, but then fails with NullPointerException at
        // type.getName().
        if (daoCreator == null) {
            final String errorMessage = MessageFormatter.format(
                    LogMessage.NO_DAO_CREATOR_REGISTERED.getLogIdAndMessage(),
                    type.getName()).getMessage();

            logger.error(errorMessage);
            throw new EntityStoreException(errorMessage);
        }

        // The factory's shared identity client and session service go to every dao; only the
        // recorder and persistence handle come from the caller.
        return daoCreator.createDao(identityAccessClient, requestContextService,
                lifeCycleStateRecorder, persistenceHandle);
    }

    @Override
    public final <P extends Persistable, T extends BaseDao<P>, H>
    T createEntityDao(Class<P> type,
            LifeCycleStateRecorder lifeCycleStateRecorder, H persistenceHandle) {

        // The lookup key is the class's fully qualified name, for example "a.b.Foo" becomes
        // NameEntityId("a.b.Foo"). A creator is found only if its typeId was built from that same
        // name, not from a supertype or interface name.
        return createEntityDao(new NameEntityId(type.getName()),
                lifeCycleStateRecorder, persistenceHandle);
    }
}
