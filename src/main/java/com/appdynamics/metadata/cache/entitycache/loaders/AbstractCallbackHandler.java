/*
 * Converts a batch of fetched records into protobuf messages keyed by id and, when run, hands that
 * map to a cache value-loader callback. Subclasses supply getId and toProto, and run passes the
 * map built by createProtosAndFillMap to the callback, so a callback must be set before run is
 * called.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.google.protobuf.MessageLite;

import java.util.HashMap;
import java.util.List;

public abstract class AbstractCallbackHandler<DataType, ProtoType extends MessageLite> implements Runnable {
    protected final Preloader cache;
    protected List<Long> idsAskedFor;
    protected List<DataType> dataTypes;
    protected ValueLoaderCallback<Long, ProtoType> callback;

    protected AbstractCallbackHandler(List<Long> idsAskedFor, List<DataType> dataTypes, ValueLoaderCallback<Long, ProtoType> callback, Preloader cache) {
        this.idsAskedFor = idsAskedFor;
        this.dataTypes = dataTypes;
        this.callback = callback;
        this.cache = cache;
    }


    @Override
    public final void run() {
        callback.call(createProtosAndFillMap());
    }

    /**
     * Every requested id is first mapped to null, so ids with no record, or whose toProto returns
     * null, still appear as explicit empty entries: ids [1,2] with one record for 1 give {1=proto,
     * 2=null}. Records are keyed by getId, so a record whose id was not requested adds an extra
     * key.
     */
    protected HashMap<Long, ProtoType> createProtosAndFillMap() {
        HashMap<Long, ProtoType> map = new HashMap<Long, ProtoType>();
        for (Long key : idsAskedFor) {
            map.put(key, null);
        }
        for (DataType dataType : dataTypes) {
            if (dataType == null) { //it might be null for ids that don't exist
                continue;
            }
            ProtoType proto = toProto(dataType);
            if (proto != null) {
                map.put(getId(dataType), proto);
            }
        }
        return map;
    }

    protected abstract long getId(DataType dataType);

    protected abstract ProtoType toProto(DataType dataType);
}
