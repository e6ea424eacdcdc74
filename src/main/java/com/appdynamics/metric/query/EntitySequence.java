/*
 * Supplies Long identifiers for Hibernate entities, with each subclass naming its sequence row.
 * When the subclass reports custom sequences disabled, ids come from a hi/lo table generator
 * configured at bootstrap. Otherwise the instance caches the next value and the end of a reserved
 * range. It reserves bucket-sized ranges through CustomSequenceGenerator and persists each range
 * end before handing out ids inside it. generate and reset are synchronized because they share
 * this cache, and reset clears it so the next generate reloads from storage.
 */
package com.appdynamics.metric.query;

import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.beans.agent.db.CustomSequenceGenerator;
import com.fenvetra.ee.controller.beans.util.ReflectionHelpers;
import com.fenvetra.ee.controller.util.SequenceGeneratorException;

import java.util.Properties;

import javax.persistence.EntityManager;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.id.MultipleHiLoPerTableGenerator;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.LongType;
import org.hibernate.type.Type;

/**
 * Identifier generator that hands out ids from reserved buckets of a custom sequence,
 * falling back to a hi/lo table generator when custom sequences are disabled.
 */
public abstract class EntitySequence implements IdentifierGenerator, Configurable {

    /**
     * The next id to hand out; -1 means not yet loaded, so generate reads it from the custom
     * sequence.
     */
    private long value = -1;
    /**
     * The exclusive end of the reserved range; -1 forces a reservation on the first generate.
     */
    private long availableTo = -1;
    private final MultipleHiLoPerTableGenerator standardSequenceGenerator = new MultipleHiLoPerTableGenerator();
    protected final CustomSequenceGenerator customSequenceGenerator;

    protected static <T> T getInstance(Class<?> entityClass, EntityManager entityManager) {

        SessionImplementor session = unwrapSessionImplementor(entityManager);
        SessionFactoryImplementor sessionFactory = session.getFactory();
        // Fetches the generator Hibernate built for entityClass through its persister and casts it
        // unchecked, so the caller's type argument must match the generator registered for that
        // entity.
        EntityPersister entityPersister = sessionFactory.getEntityPersister(entityClass.getName());
        return ReflectionHelpers.castUnchecked(entityPersister.getIdentifierGenerator());
    }

    public EntitySequence(long bucketSize, int allocationSize) {
        customSequenceGenerator = new CustomSequenceGenerator(bucketSize, allocationSize);
    }

    /* Called during Hibernate's bootstrap */
    @Override
    public void configure(Type type, Properties oldConfig, Dialect dialect) throws MappingException {
        // The incoming settings are copied, and the hi/lo generator is pointed at the
        // getTableName() row of the sequence table. max_lo is the allocation size minus one, so an
        // allocation size of 100 gives max_lo 99.
        Properties newConfig = new Properties();
        newConfig.putAll(oldConfig);
        newConfig.put("table", "sequence");
        newConfig.put("primary_key_column", "seq_name");
        newConfig.put("primary_key_value", getTableName());
        newConfig.put("value_column", "seq_value");
        newConfig.put("max_lo", Long.toString(customSequenceGenerator.getAllocationSize() - 1L));
        standardSequenceGenerator.configure(LongType.INSTANCE, newConfig, dialect);
    }

    protected abstract boolean isCustomSequenceEnabled();

    protected abstract boolean isRangeAvailableForTable(SessionImplementor session, long value, long endRange);

    protected abstract String getTableName();

    protected abstract void updateBucketSizeIfNeeded();

    /**
     * Resets the custom sequence to the given value.
     */
    @VisibleForTesting
    public synchronized void reset(EntityManager entityManager, long newSequenceValue) {
        long max = customSequenceGenerator.getAllocationSize();

        // With an allocation size of 50, reset(em, 49) throws and reset(em, 50) proceeds.
        if(newSequenceValue < max) {
            throw new SequenceGeneratorException("Sequence value should not be less than allocation size: " + max);
        }

        // Clearing the cache makes the next generate reload the newly stored value and reserve a
        // fresh range.
        value = -1;
        availableTo = -1;

        SessionImplementor session = unwrapSessionImplementor(entityManager);
        customSequenceGenerator.updateSequenceValue(session, newSequenceValue, getTableName());
    }

    public long getNextValue(EntityManager entityManager) {
        SessionImplementor session = unwrapSessionImplementor(entityManager);
        // Passes a null entity, so ids can be drawn outside an entity save.
        return generate(session, null);
    }

    /**
     * Custom sequence generation logic
     */
    @Override
    public synchronized Long generate(SessionImplementor session, Object entity) throws HibernateException {
        if (!isCustomSequenceEnabled()) {
            return (Long) ReflectionHelpers.castUnchecked(standardSequenceGenerator.generate(session, entity));
        }

        // Load the current sequence value lazily
        if(value == -1) {
            value = customSequenceGenerator.getSequenceValue(session, getTableName());
        }

        // Runs before reserving, so a changed bucket size applies to the next range.
        updateBucketSizeIfNeeded();

        // Reserve buckets until the current value lies inside a reserved range
        while(value >= availableTo) {
            long endRange = value + customSequenceGenerator.getBucketSize();
            boolean existenceResult = isRangeAvailableForTable(session, value, endRange);

            // Persist the end of the reserved range
            customSequenceGenerator.updateSequenceValue(session, endRange, getTableName());

            // An unavailable range is skipped whole: with value 1000 and bucket size 100, an
            // unavailable 1000 to 1100 moves value to 1100, and the loop then reserves 1100 to
            // 1200. The range end is persisted either way.
            if (!existenceResult) {
                value = endRange;
            }
            availableTo = endRange;
        }
        // Returns the current id and advances the cache; once value reaches availableTo, the next
        // call reserves again.
        return value++;
    }

    public static SessionImplementor unwrapSessionImplementor(EntityManager entityManager) {
        try {
            return entityManager.unwrap(SessionImplementor.class);
        } catch (Throwable th) {
            // Any failure to unwrap, errors included, is rethrown wrapped in an unchecked
            // RuntimeException.
            throw new RuntimeException(th);
        }
    }
}
