/*
 * Keeps per-entity feature flags as string rows in mds_controller_flags, mirrored in a map keyed
 * by flag name plus an optional entity definition. The native SQL is assembled from column and
 * parameter constants. Rows with no entity id load as keys with a null entity. The typed helpers
 * build an application- or account-scoped entity definition and read the cached string as a
 * boolean, so an absent flag reads as false.
 */
package com.appdynamics.platform.mds;

import com.appdynamics.controller.mds.base.MdsFlags;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.SQLQuery;

/**
 * Caches mds_controller_flags rows in memory, keyed by flag name plus entity. Reads use only the
 * cache. Writes hit the table and then the cache under the write lock, so readers never see one
 * without the other. initializeFlags must run before setFlagValue, which picks insert or update
 * from the cache. Writes run in a transaction with the thread's entity manager
 * (TransactionInterceptor): the dual-write journal calls them outside any bean.
 */
@Singleton
public class MdsFlagsImpl implements MdsFlags {
    private static final String ENTITY_ID_COLUMN_NAME = "controller_entity_id";
    private static final String ENTITY_ID_PARAM_NAME = "controllerEntityId";
    private static final String ENTITY_TYPE_COLUMN_NAME = "controller_entity_type";
    private static final String ENTITY_TYPE_PARAM_NAME = "controllerEntityType";
    private static final String FLAG_NAME_COLUMN_NAME = "flag_name";
    private static final String FLAG_NAME_PARAM_NAME = "flagName";
    private static final String FLAG_VALUE_COLUMN_NAME = "flag_value";
    private static final String FLAG_VALUE_PARAM_NAME = "flagValue";
    private static final String TABLE_NAME = "mds_controller_flags";

    /**
     * Both lists name the same four fields in the same order. INSERT_FLAG pairs columns with
     * parameters by position, and initializeFlags reads row[0] to row[3] in this order.
     */
    private static final String ALL_COLUMNS = ENTITY_ID_COLUMN_NAME
            + ", " + ENTITY_TYPE_COLUMN_NAME
            + ", " + FLAG_NAME_COLUMN_NAME
            + ", " + FLAG_VALUE_COLUMN_NAME;
    private static final String ALL_PARAMS = ":" + ENTITY_ID_PARAM_NAME
            + ", :" + ENTITY_TYPE_PARAM_NAME
            + ", :" + FLAG_NAME_PARAM_NAME
            + ", :" + FLAG_VALUE_PARAM_NAME;
    private static final String LOAD_ALL = "select " + ALL_COLUMNS + " from " + TABLE_NAME;
    private static final String INSERT_FLAG = "insert into " + TABLE_NAME + " (" + ALL_COLUMNS + ") values (" + ALL_PARAMS + ")";
    /**
     * coalesce maps a stored null entity id to 0, so a parameter of 0 matches such a row. For
     * example, an insert with id 0 writes null, and a later update passing 0 finds the row because
     * coalesce(null, 0) = 0.
     */
    private static final String SINGLE_FLAG_WHERE = " where coalesce(" + ENTITY_ID_COLUMN_NAME + ", 0) = :" + ENTITY_ID_PARAM_NAME
            + " and " + ENTITY_TYPE_COLUMN_NAME + " = :" + ENTITY_TYPE_PARAM_NAME
            + " and " + FLAG_NAME_COLUMN_NAME + " = :" + FLAG_NAME_PARAM_NAME;
    private static final String UPDATE_FLAG = "update " + TABLE_NAME + " set " + FLAG_VALUE_COLUMN_NAME + " = :" + FLAG_VALUE_PARAM_NAME + SINGLE_FLAG_WHERE;
    private static final String DELETE_FLAG = "delete from " + TABLE_NAME + SINGLE_FLAG_WHERE;

    /**
     * Guards each table write together with its map write; the ConcurrentMap alone would not make
     * the cache check, the SQL choice and the put one atomic step.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();;

    /**
     * Cache key. Equality compares both flag and entity definition through Objects.equals, so a
     * null entity definition is a legal key distinct from every real entity.
     */
    private static class FlagAndEntityDef {
        private String flag;
        private EntityDefinition entityDef;

        public FlagAndEntityDef(String flag, EntityDefinition entityDef) {
            this.flag = flag;
            this.entityDef = entityDef;
        }

        public String getFlag() {
            return flag;
        }

        public EntityDefinition getEntityDef() {
            return entityDef;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FlagAndEntityDef that = (FlagAndEntityDef) o;
            return Objects.equals(flag, that.flag) &&
                    Objects.equals(entityDef, that.entityDef);
        }

        @Override
        public int hashCode() {
            return Objects.hash(flag, entityDef);
        }
    }

    private final ConcurrentMap<FlagAndEntityDef, String> flags = new ConcurrentHashMap<>();
    private final Provider<EntityManager> emProvider;

    @Inject
    public MdsFlagsImpl(Provider<EntityManager> emProvider) {
        this.emProvider = emProvider;
    }

    /**
     * An explicit query space tells Hibernate which space the native query touches, so auto-flush
     * and second-level cache invalidation are limited to it instead of covering every table.
     */
    private void unwrapQuery(Query query) {
        SQLQuery hibernateQuery = query.unwrap(SQLQuery.class);
        hibernateQuery.addSynchronizedQuerySpace(" ");
    }

    /**
     * The select runs before the lock is taken. Only the clear-and-rebuild happens under the write
     * lock, so readers wait and then see the full new set.
     */
    @Override
    public void initializeFlags() {
        Query query = emProvider.get().createNativeQuery(LOAD_ALL);
        unwrapQuery(query);
        List<Object[]> rows = query.getResultList();
        try {
            lock.writeLock().lock();
            flags.clear();
            for (Object[] row : rows) {
                // The id is cast through Number because the driver may return any numeric type. A
                // null id yields a null entity definition, and the type column is parsed only when
                // an id is present; there, an unknown name makes valueOf throw
                // IllegalArgumentException.
                Long entityId = row[0] == null ? null : ((Number) row[0]).longValue();
                String entityTypeString = (String) row[1];
                String flagName = (String) row[2];
                String flagValue = (String) row[3];

                EntityDefinition entityDef = null;
                if (entityId != null) {
                    entityDef = new EntityDefinition(EntityType.valueOf(entityTypeString), entityId);
                }
                FlagAndEntityDef key = new FlagAndEntityDef(flagName, entityDef);
                flags.put(key, flagValue);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Exact lookup: a flag set only with a null entity is not used as a fallback for a specific
     * entity. Returns null when absent.
     */
    public String getFlagValue(String flagName, EntityDefinition entityDefinition) {
        String flagValue = null;

        try {
            lock.readLock().lock();
            flagValue = flags.get(new FlagAndEntityDef(flagName, entityDefinition));
        } finally {
            lock.readLock().unlock();
        }
        return flagValue;
    }

    /**
     * Scans the whole cache. The returned HashMap is a new map, with a null key for rows stored
     * without an entity.
     */
    public Map<EntityDefinition, String> getEntitiesAndValuesForFlag(String flagName) {
        Map<EntityDefinition, String> result = new HashMap<>();

        try {
            lock.readLock().lock();
            for (Map.Entry<FlagAndEntityDef, String> entry: flags.entrySet()) {
                if (entry.getKey().getFlag().equals(flagName)) {
                    result.put(entry.getKey().getEntityDef(), entry.getValue());
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        return result;
    }

    /**
     * A null value deletes the row. Otherwise insert or update is picked from the cache, which is
     * why initializeFlags must have run. A null entity definition is rejected before any lock or
     * SQL.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setFlagValue(String flagName, EntityDefinition entityDefinition, String value) {
        if (value == null) {
            clearFlag(flagName, entityDefinition);
        } else {
            FlagAndEntityDef key = new FlagAndEntityDef(flagName, entityDefinition);
            if (entityDefinition == null) {
                throw new UnsupportedOperationException("not yet supported");
            }

            try {
                lock.writeLock().lock();
                String existing = flags.get(key);
                boolean needsInsert = existing == null;

                Query query;
                if (needsInsert) {
                    query = emProvider.get().createNativeQuery(INSERT_FLAG);
                } else {
                    query = emProvider.get().createNativeQuery(UPDATE_FLAG);
                }
                unwrapQuery(query);
                // An entity id of 0 is written as null only on insert; updates pass 0 and still
                // match through coalesce. A null entity type is bound as null.
                query.setParameter(ENTITY_ID_PARAM_NAME, needsInsert && entityDefinition.getEntityId() == 0 ? null : entityDefinition.getEntityId());
                query.setParameter(ENTITY_TYPE_PARAM_NAME, entityDefinition.getEntityType() == null ? null : entityDefinition.getEntityType().name());
                query.setParameter(FLAG_NAME_PARAM_NAME, flagName);
                query.setParameter(FLAG_VALUE_PARAM_NAME, value);
                query.executeUpdate();
                // The cache changes only after executeUpdate returns, so a failing statement
                // leaves the map as it was.
                flags.put(key, value);
            } finally {
                lock.writeLock().unlock();
            }
        }
    }

    /**
     * Deletes the row and the cache entry. The entity id is bound as is, so 0 matches a
     * null-stored row via coalesce, and the entity type must be non-null here. Clearing an absent
     * flag deletes zero rows, and the removal does nothing.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void clearFlag(String flagName, EntityDefinition entityDefinition) {
        if (entityDefinition == null) {
            throw new UnsupportedOperationException("not yet supported");
        }
        FlagAndEntityDef key = new FlagAndEntityDef(flagName, entityDefinition);
        try {
            lock.writeLock().lock();
            Query query = emProvider.get().createNativeQuery(DELETE_FLAG);
            unwrapQuery(query);

            query.setParameter(ENTITY_ID_PARAM_NAME, entityDefinition.getEntityId());
            query.setParameter(ENTITY_TYPE_PARAM_NAME, entityDefinition.getEntityType().name());
            query.setParameter(FLAG_NAME_PARAM_NAME, flagName);
            query.executeUpdate();
            flags.remove(key);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Application-scoped flag keyed by the application id; absent or non-true values read as
     * false.
     */
    @Override
    public boolean isMdsTransactionConfigEnabledForApp(long appId) {
        EntityDefinition appEntityDef = new EntityDefinition(EntityType.APPLICATION, appId);
        return getBooleanFlagValue("transaction.config.enabled", appEntityDef);
    }

    @Override
    public boolean isMdsBackendConfigEnabledForApp(long appId) {
        EntityDefinition appEntityDef = new EntityDefinition(EntityType.APPLICATION, appId);
        return getBooleanFlagValue("backend.config.enabled", appEntityDef);
    }

    public boolean isMdsConfigValidationEnabledForAccount(long accountId) {
        EntityDefinition accEntityDef = new EntityDefinition(EntityType.ACCOUNT, accountId);
        return getBooleanFlagValue("transaction.config.validation.enabled", accEntityDef);
    }

    @Override
    public boolean isMdsTransactionConfigEnabledForNewApps(long accountId) {
        EntityDefinition accountEntityDef = new EntityDefinition(EntityType.ACCOUNT, accountId);
        return getBooleanFlagValue("transaction.config.enabled.for.new.apps", accountEntityDef);
    }

    @Override
    public boolean isMdsBackendConfigEnabledForNewApps(long accountId) {
        EntityDefinition accountEntityDef = new EntityDefinition(EntityType.ACCOUNT, accountId);
        return getBooleanFlagValue("backend.config.enabled.for.new.apps", accountEntityDef);
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so null, absent or any
     * other text gives false.
     */
    public boolean getBooleanFlagValue(String flagName, EntityDefinition entityDefinition) {
        String flagValue = getFlagValue(flagName, entityDefinition);
        return Boolean.parseBoolean(flagValue);
    }
}
