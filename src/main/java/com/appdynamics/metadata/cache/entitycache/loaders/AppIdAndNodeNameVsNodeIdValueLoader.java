/*
 * Maps pairs of application id and node name to node ids inside a required transaction. Keys are
 * grouped by application, so the DAO is asked once per application for all of that application's
 * names. Each name the DAO returns becomes a key in the result. No callback is involved, and
 * failures are logged per application rather than thrown.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.entitycache.AppIdNodeNameKey;
import com.appdynamics.platform.apm.db.IApplicationComponentNodeDao;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttributeType;

public class AppIdAndNodeNameVsNodeIdValueLoader implements ValueLoader<AppIdNodeNameKey, Long> {
    private static Logger logger = Logger.getLogger(SimMachineValueLoader.class.getName());

    private final IApplicationComponentNodeDao dao;

    private final IPersistenceManager persistenceManager;

    public AppIdAndNodeNameVsNodeIdValueLoader(IApplicationComponentNodeDao dao, IPersistenceManager persistenceManager) {
        this.dao = dao;
        this.persistenceManager = persistenceManager;
    }

    @Override
    public Map<AppIdNodeNameKey, Long> load(final Set<AppIdNodeNameKey> appIdNodeNameKeys) {
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, () -> {

            // Null or empty input returns an immutable empty map.
            if(appIdNodeNameKeys == null || appIdNodeNameKeys.isEmpty()){
                return Collections.emptyMap();
            }
            Map<Long, Set<String>> appIdToNodeNamesMap = new HashMap<>();
            // For example, keys (1, "a"), (1, "b") and (2, "a") become {1: {"a", "b"}, 2: {"a"}}.
            // Duplicate names collapse in the set.
            appIdNodeNameKeys.forEach( key -> appIdToNodeNamesMap.compute(key.getAppId(), (appId, nodeNames) -> {
                if(nodeNames == null){
                    nodeNames = new HashSet<>();
                }
                nodeNames.add(key.getName());
                return nodeNames;
            }));

            Map<AppIdNodeNameKey, Long> result = Maps.newHashMap();

            appIdToNodeNamesMap.forEach((appId, names) -> {
                try {
                    Map<String , List<Long>>  nameToNodeIds = dao.findAppComponentNodeIdsByNames(appId, names);
                    // Result keys are rebuilt from the application id and the returned name, so a
                    // name the DAO does not return is absent from the result rather than mapped to
                    // null.
                    nameToNodeIds.forEach((name, nodeIds) -> {
                        Iterator<Long> iterator = nodeIds.iterator();
                        // When several node ids share one name, the first id the list yields is
                        // kept and a warning lists all of them.
                        long nodeId = iterator.next();
                        if(iterator.hasNext()){
                            logger.log(Level.WARNING, "#SIM000016 Found more than one node associated with appId " + appId + " nodeName " + name + ": " + nodeIds.toString() );
                        }
                        result.put(new AppIdNodeNameKey(appId, name), nodeId);
                    });
                }catch (Throwable t){
                    logger.log(Level.WARNING, "Exception occurred in AppIdAndNodeNameVsNodeIdValueLoader: "  + t.getMessage());
                }
            });

            return result;
        });
    }
}
