/*
 * Resolves composite keys of application id, path and name to JMX instance name ids. Each key is
 * looked up separately, and all lookups share one REQUIRED transaction. Keys with no matching
 * entity map to null, so the result holds every requested key. Any failure is logged and rethrown
 * wrapped in ValueLoaderException.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.entitycache.JMXInstanceNameCompositeKey;
import com.appdynamics.platform.apm.db.JMXInstanceNameDao;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.platform.services.cache.exception.ValueLoaderException;
import com.fenvetra.ee.controller.entity.JMXInstanceNameEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttributeType;

public class JMXInstanceNameCompositeKeyLoader implements ValueLoader<JMXInstanceNameCompositeKey, Long>{

    private final static Logger logger = Logger.getLogger(JMXInstanceNameCompositeKeyLoader.class.getName());

    private final JMXInstanceNameDao jmxInstanceNameDao;
    private final IPersistenceManager pm;


    public JMXInstanceNameCompositeKeyLoader(JMXInstanceNameDao jmxInstanceNameDao, IPersistenceManager pm) {
        this.jmxInstanceNameDao = jmxInstanceNameDao;
        this.pm = pm;
    }

    @Override
    public Map<JMXInstanceNameCompositeKey, Long> load(final Set<JMXInstanceNameCompositeKey> jmxInstanceNameCompositeKeys) {

        try {
            // A single transaction spans all the per-key lookups, so n keys cost n DAO queries but
            // only one transaction.
            return pm.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, () -> {
                // Example: keys (1, "a", "x") and (1, "b", "y"), with only the first stored as id
                // 9, give {first: 9, second: null}.
                Map<JMXInstanceNameCompositeKey, Long> result = new HashMap<>();
                for (JMXInstanceNameCompositeKey jmxInstanceNameCompositeKey : jmxInstanceNameCompositeKeys) {
                    JMXInstanceNameEntity entity = jmxInstanceNameDao.getJmxInstanceNameEntity(jmxInstanceNameCompositeKey.getApplicationId(), jmxInstanceNameCompositeKey.getPath(), jmxInstanceNameCompositeKey.getName());
                    if (entity == null) {
                        result.put(jmxInstanceNameCompositeKey, null);
                    }
                    else {
                        result.put(jmxInstanceNameCompositeKey, entity.getId());
                    }
                }
                return result;
            });

        } catch (Exception e) {
            // Any exception, checked or unchecked, is logged as a warning and rethrown as
            // ValueLoaderException with its cause kept, so callers see a single exception type.
            logger.log(Level.WARNING, "ID000609 Error retrieving data, while loading cache", e);
            throw new ValueLoaderException(e);
        }
    }
}
