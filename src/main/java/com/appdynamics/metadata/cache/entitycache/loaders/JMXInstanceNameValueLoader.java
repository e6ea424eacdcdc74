/*
 * Loads JMX instance name summaries by id with one batch query inside a REQUIRED transaction,
 * converting each returned entity with toSummaryProto. Only entities the DAO treats as valid come
 * back. Ids without such an entity are left out of the result rather than mapped to null. Errors
 * are logged and rethrown as ValueLoaderException.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.protobuf.generated.JMXInstanceNameProto;
import com.appdynamics.platform.apm.db.JMXInstanceNameDao;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.platform.services.cache.exception.ValueLoaderException;
import com.fenvetra.ee.controller.entity.JMXInstanceNameEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttributeType;

public class JMXInstanceNameValueLoader implements ValueLoader<Long, JMXInstanceNameProto.JMXInstanceName> {
    private final static Logger logger = Logger.getLogger(JMXInstanceNameValueLoader.class.getName());

    private final JMXInstanceNameDao jmxInstanceNameDao;
    private final IPersistenceManager pm;

    public JMXInstanceNameValueLoader(JMXInstanceNameDao jmxInstanceNameDao, IPersistenceManager pm) {
        this.jmxInstanceNameDao = jmxInstanceNameDao;
        this.pm = pm;
    }

    @Override
    public Map<Long, JMXInstanceNameProto.JMXInstanceName> load(final Set<Long> ids) {
        try {
            return pm.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, () -> {
                // The boxed ids are unboxed into the long array the DAO takes, so a null id in the
                // set would throw here.
                long[] idsArray = ids.stream().mapToLong(x -> x).toArray();
                List<JMXInstanceNameEntity> names = jmxInstanceNameDao.getOnlyValidJmxInstanceNameEntities(idsArray);
                Map<Long, JMXInstanceNameProto.JMXInstanceName> ret = new HashMap<>();
                for (JMXInstanceNameEntity jmxInstanceNameEntity : names) {
                    JMXInstanceNameProto.JMXInstanceName jmxInstanceNameProto = jmxInstanceNameEntity.toSummaryProto();
                    // Entries are keyed by the id read from the proto, not by the requested id.
                    // Example: ids {3, 4} with only 3 valid give {3: summary}.
                    ret.put(jmxInstanceNameProto.getId(), jmxInstanceNameProto);
                }
                return ret;
            });

        } catch (Exception e) {
            logger.log(Level.WARNING, "ID000609 Error retrieving data, while loading cache", e);
            throw new ValueLoaderException(e);
        }
    }
}
