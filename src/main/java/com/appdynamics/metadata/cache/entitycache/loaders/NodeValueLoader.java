/*
 * Loads nodes into the entity cache by supplying node-specific hooks to AbstractValueLoader. Both
 * hooks delegate to NodeCallbackHandler. One builds a handler bound to the registered callback,
 * and the other fills a collector map with no callback.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.NodeProto.Node;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoaderCallbackSupport;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;

import java.util.HashMap;
import java.util.List;

public class NodeValueLoader extends AbstractValueLoader<Node, ApplicationComponentNodeEntity> implements ValueLoaderCallbackSupport<Long, Node> {

    public NodeValueLoader(ApplicationComponentNodeDao dao, IPersistenceManager pm, Preloader cache) {
        super(dao, pm, cache);
    }

    /**
     * Reads the inherited callback field at creation, so the handler notifies whichever callback
     * is registered at that moment.
     */
    @Override
    protected AbstractCallbackHandler createCallbackHandler(List<Long> applicationIds, List<ApplicationComponentNodeEntity> entities) {
        NodeCallbackHandler handler = new NodeCallbackHandler(applicationIds, entities, callback, cache);
        return handler;
    }

    @Override
    protected void collectProtosFromEntities(HashMap<Long, Node> collector, List<Long> applicationIds, List<ApplicationComponentNodeEntity> entities) {
        NodeCallbackHandler.collectProtosFromEntities(collector, cache, applicationIds, entities);
    }

}
