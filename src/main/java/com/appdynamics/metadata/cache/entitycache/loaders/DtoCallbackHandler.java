/*
 * Supplies, for handlers that work on persistent DTOs, the id lookup that the abstract callback
 * handler requires, reading the id from the DTO itself. BTCallbackHandler and
 * BaselineCallbackHandler extend it, adding only toProto and a static collect helper.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.google.protobuf.MessageLite;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

import java.util.List;

public abstract class DtoCallbackHandler<DataType extends APersistentObject, ProtoType extends MessageLite>
        extends AbstractCallbackHandler<DataType, ProtoType> {

    protected DtoCallbackHandler(List<Long> ids, List<DataType> dtos,
            ValueLoaderCallback<Long, ProtoType> callbackValue, Preloader cacheValue) {
        super(ids, dtos, callbackValue, cacheValue);
    }

    @Override
    protected long getId(DataType data) {
        return data.getId();
    }
}
