/*
 * Builds, for given key values, the TssKey subclass that stores only the fields that differ from
 * the TssKey defaults.
 */
package com.fenvetra.ee.controller.beans.agent.tss.cache;

public class TssKeyFactory {

    private TssKeyFactory() {

    }

    /**
     * Default to-component id and type give the base key, or TypeOverRiddenTssKey when the type is
     * not "ALL". RESOLVED or UNRESOLVED pick their pair of classes by the same type test. Anything
     * else, including "NONE" with an id other than -1, gets a FullTssKey, so (7, "ALL", "NONE", 3)
     * becomes a FullTssKey.
     */
    static TssKey create(long entityId, String type, String toComponentType, long toComponentId) {
        TssKey key;
        // Both default to-component values must hold; a -1 id with a RESOLVED type goes to the
        // next branch.
        if(TssKey.TSS_CACHE_DEFAULT_TO_IDENTIFIER_ID == toComponentId &&
           TssKey.TSS_CACHE_DEFAULT_TO_IDENTIFIER_TYPE.equalsIgnoreCase(toComponentType)) {

            if(TssKey.TSS_CACHE_DEFAULT_TYPE.equalsIgnoreCase(type)) {
                key = new TssKey(entityId);
            }
            else {
                key = new TssKey.TypeOverRiddenTssKey(entityId, type);
            }
        }
        else if(TssKey.TSS_CACHE_RESOLVED_TO_IDENTIFIER_TYPE.equalsIgnoreCase(toComponentType)) {

            if(TssKey.TSS_CACHE_DEFAULT_TYPE.equalsIgnoreCase(type)) {
                key = new TssKey.DefaultTypeResolvedToTypeTssKey(entityId, toComponentId);
            }
            else {
                key = new TssKey.ResolvedToTypeTssKey(entityId, type, toComponentId);
            }
        }
        else if(TssKey.TSS_CACHE_UNRESOLVED_TO_IDENTIFIER_TYPE.equalsIgnoreCase(toComponentType)) {

            if(TssKey.TSS_CACHE_DEFAULT_TYPE.equalsIgnoreCase(type)) {
                key = new TssKey.DefaultTypeUnResolvedToTypeTssKey(entityId, toComponentId);
            }
            else {
                key = new TssKey.UnResolvedToTypeTssKey(entityId, type, toComponentId);
            }
        }
        else {
            key = new TssKey.FullTssKey(entityId, type, toComponentType, toComponentId);
        }
        return key;
    }
}
