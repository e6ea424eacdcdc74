/*
 * Does for persistence entities what DtoCallbackHandler does for DTOs: it meets the abstract
 * handler's id requirement by reading the entity's own id. A concrete subclass therefore only has
 * to supply its proto conversion.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.google.protobuf.MessageLite;
import com.fenvetra.ee.controller.entity.AEntity;

import java.util.List;

public abstract class EntityCallbackHandler<DataType extends AEntity, ProtoType extends MessageLite>
        extends AbstractCallbackHandler<DataType, ProtoType> {

    protected EntityCallbackHandler(List<Long> ids, List<DataType> entities,
            ValueLoaderCallback<Long, ProtoType> callbackValue, Preloader cacheValue) {
        super(ids, entities, callbackValue, cacheValue);
    }

    @Override
    protected long getId(DataType data) {
        return data.getId();
    }
}
