/*
 * Converts account entities into account protos for the cache and skips accounts marked as
 * deleted. The static helper reuses the same conversion with no callback to fill a loader's return
 * map directly.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class AccountCallbackHandler extends EntityCallbackHandler<AccountEntity, AccountProto.Account> {
    private static final Logger logger = Logger.getLogger(AccountCallbackHandler.class.getName());

    public AccountCallbackHandler(List<Long> idsAskedFor, List<AccountEntity> entities, ValueLoaderCallback<Long, AccountProto.Account> callback, Preloader cache) {
        super(idsAskedFor, entities, callback, cache);
    }

    @Override
    protected AccountProto.Account toProto(AccountEntity ee) {
        // Returning null makes the inherited map-building leave a deleted account's requested id
        // mapped to null rather than to a proto.
        if (ee.isMarkedAsDeleted()) {
            return null;
        }
        // Lazy entities are preloaded through the cache before toProto reads the entity.
        cache.preloadlazyEntities(ee);
        return ee.toProto();
    }

    /**
     * The handler is built with a null callback and is never run; only createProtosAndFillMap is
     * used. As a result, requested ids with no live account are added to ret with null values.
     */
    public static void collectProtosFromEntities(HashMap<Long, AccountProto.Account> ret, Preloader cache, List<Long> keysAsList, List<AccountEntity> AccountEntities) {
        AccountCallbackHandler handler = new AccountCallbackHandler(keysAsList, AccountEntities, null, cache);
        ret.putAll(handler.createProtosAndFillMap());
    }
}
