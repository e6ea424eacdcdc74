/*
 * Records, per calling thread, which new id each copied object received, keyed by the object's
 * class and then by its old id. Callers register pairs while copying, look up new ids to remap
 * references, and call clearCache when done so the thread's map is discarded.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.AConfigObject;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

import java.util.HashMap;
import java.util.Map;

public class CopyHelper {

    /**
     * Each thread gets its own empty map on first get(), so registrations on one thread are
     * invisible to others.
     */
    private static class Cache extends ThreadLocal<Map<Class<? extends APersistentObject>, Map<Long, Long>>> {

        @Override
        protected Map<Class<? extends APersistentObject>, Map<Long, Long>> initialValue() {
            Map<Class<? extends APersistentObject>, Map<Long, Long>> map =
                    new HashMap<Class<? extends APersistentObject>, Map<Long, Long>>();
            return map;
        }
    }

    private static final Cache CACHE = new Cache();

    /**
     * Keys by the runtime class of the old object, so lookups must pass that exact class, since a
     * superclass or subclass finds nothing.
     */
    public static void registerCopy(AConfigObject oldObject, AConfigObject newObject) {
        registerCopy(oldObject.getClass(), oldObject.getId(), newObject.getId());
    }

    /**
     * Pairs ids by index, and each pair is checked as it is stored. If the third pair has old id
     * 0, the first two remain registered and the exception is then thrown. A shorter newObjectIds
     * array throws ArrayIndexOutOfBoundsException, and a null id fails on unboxing. A repeated old
     * id keeps the last new id.
     */
    public static <T extends APersistentObject> void registerCopy(Class<T> objectType, Long[] oldObjectIds, Long[] newObjectIds) {
        Map<Long, Long> oldIdVsNewId = CACHE.get().get(objectType);
        if (oldIdVsNewId == null) {
            oldIdVsNewId = new HashMap<Long, Long>();
            CACHE.get().put(objectType, oldIdVsNewId);
        }
        int i = 0;
        for (Long oldId : oldObjectIds) {
            Long newId = newObjectIds[i++];
            if (oldId < 1) {
                throw new IllegalArgumentException("Invalid old object id :" +
                        oldId);
            }
            if (newId < 1) {
                throw new IllegalArgumentException(
                        "Invalid new object id :" + newId);
            }
            oldIdVsNewId.put(oldId, newId);
        }
    }

    public static <T extends APersistentObject> void registerCopy(Class<T> objectType, Long oldObjectId, Long newObjectId) {
        registerCopy(objectType, new Long[]{oldObjectId}, new Long[]{newObjectId});
    }

    /**
     * Like safeGetCopiedObjectId, but an unregistered pair throws IllegalArgumentException instead
     * of returning null.
     */
    public static <T extends APersistentObject> Long getCopiedObjectId(Class<T> objectType, Long id) {
        Long copiedValue = safeGetCopiedObjectId(objectType, id);
        if(copiedValue == null) {
            throw new IllegalArgumentException("Copy of objectType: " + objectType.getSimpleName() +
                    " id:" + id + " is not registered");
        }
        return copiedValue;
    }

    public static <T extends APersistentObject> Long safeGetCopiedObjectId(Class<T> objectType, Long id) {
        Map<Long, Long> map = CACHE.get().get(objectType);
        if(map == null) {
            return null;
        }
        return map.get(id);
    }

    /**
     * Returns the live map when one exists, so changes to it affect later lookups. Otherwise it
     * returns a fresh empty map that is not stored.
     */
    public static <T extends AConfigObject> Map<Long, Long> getCopiedObjectsMap(Class<T> objectType) {
        Map<Long, Long> map = CACHE.get().get(objectType);
        return (map == null? new HashMap<Long, Long>(): map);
    }
    /**
     * Removes this thread's map, and the next access starts again with an empty map.
     */
    public static void clearCache() {
        CACHE.remove();
    }
}
