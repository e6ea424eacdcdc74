/*
 * Loads business transactions by id for the cache. getDataByIds fetches DTOs from the BT service
 * obtained through the Guice injector. Both conversion hooks delegate to BTCallbackHandler: one
 * passes the loader's registered callback, and the other only fills a caller's map. callback and
 * cache are not declared here and come from the superclass.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.BTProto;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoaderCallbackSupport;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionInternal;

import java.util.HashMap;
import java.util.List;

public class BTValueLoader extends AbstractDataTypeValueLoader<BTProto.BT, BusinessTransactionInternal>
        implements ValueLoaderCallbackSupport<Long, BTProto.BT> {

    public BTValueLoader(IPersistenceManager persistenceManager, Preloader cache) {
        super(persistenceManager, cache);
    }

    @Override
    public AbstractCallbackHandler createCallbackHandler(List<Long> validIds, List<BusinessTransactionInternal> dtos) {
        // Passing the callback lets this handler notify whoever registered with the protos it
        // builds, unlike the static collect path, which passes none.
        return new BTCallbackHandler(validIds, dtos, callback, cache);
    }

    @Override
    public void collectProtosFromData(HashMap<Long, BTProto.BT> collector, List<Long> validIds, List<BusinessTransactionInternal> dtos) {
        BTCallbackHandler.collectProtosFromDtos(collector, cache, validIds, dtos);
    }

    @Override
    protected List<BusinessTransactionInternal> getDataByIds(List<Long> ids) {
        // The service is looked up from the Guice injector on every call rather than held in a
        // field.
        BtService btService = GuiceEJBInjectorHolder.getInjector().getInstance(BtService.class);
        List<BusinessTransactionInternal> entities = btService.getBtInternalByIds(ids);
        return entities;
    }

}
