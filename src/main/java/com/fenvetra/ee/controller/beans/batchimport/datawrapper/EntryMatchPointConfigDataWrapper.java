/*
 * Bundles three string-keyed maps: entry match point configs, custom match point definitions and
 * transaction match point configs. Construction leaves each map empty. The getters return the
 * stored maps rather than copies, so callers can fill them in place. The setters swap in a
 * caller's map by reference.
 */
package com.fenvetra.ee.controller.beans.batchimport.datawrapper;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.EntryMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;

import java.util.Map;

public class EntryMatchPointConfigDataWrapper
{
    private Map<String, EntryMatchPointConfig> entryMatchPointConfigMap = new java.util.HashMap<String, EntryMatchPointConfig>();
    private Map<String, CustomMatchPointDefinition> mapForCustomMatchPointDef = new java.util.HashMap<String, CustomMatchPointDefinition>();
    private Map<String, TransactionMatchPointConfig> mapForTransactionMatchPointDef = new java.util.HashMap<String, TransactionMatchPointConfig>();

    /**
     * When the constructor finishes, every getter returns an empty HashMap, not null.
     */
    public EntryMatchPointConfigDataWrapper(){
        entryMatchPointConfigMap = new java.util.HashMap<String, EntryMatchPointConfig>();
        mapForCustomMatchPointDef = new java.util.HashMap<String, CustomMatchPointDefinition>();
        mapForTransactionMatchPointDef = new java.util.HashMap<String, TransactionMatchPointConfig>();
    }
    /**
     *
     * @return entryMatchPointConfigMap
     */
    public Map<String, EntryMatchPointConfig> getEntryMatchPointConfigMap() {
        // Returns the live map, so entries put through the result become part of this wrapper.
        return entryMatchPointConfigMap;
    }

    public void setEntryMatchPointConfigMap(Map<String, EntryMatchPointConfig> entryMatchPointConfigMap) {
        this.entryMatchPointConfigMap = entryMatchPointConfigMap;
    }

    /**
     *
     * @return mapForCustomMatchPointDef
     */
    public Map<String, CustomMatchPointDefinition> getMapForCustomMatchPointDef() {
        return mapForCustomMatchPointDef;
    }

    /**
     * The given map is stored by reference, not copied. Later edits by the caller show through
     * getMapForCustomMatchPointDef, and null is stored as given.
     */
    public void setMapForCustomMatchPointDef(Map<String, CustomMatchPointDefinition> mapForCustomMatchPointDef) {
        this.mapForCustomMatchPointDef = mapForCustomMatchPointDef;
    }

    /**
     *
     * @return mapForTransactionMatchPointDef
     */
    public Map<String, TransactionMatchPointConfig> getMapForTransactionMatchPointDef() {
        return mapForTransactionMatchPointDef;
    }

    /**
     * Replaces the whole map rather than merging into it, so entries in the previous map are no
     * longer reachable through this wrapper.
     */
    public void setMapForTransactionMatchPointDef(Map<String, TransactionMatchPointConfig> mapForTransactionMatchPointDef) {
        this.mapForTransactionMatchPointDef = mapForTransactionMatchPointDef;
    }
    
    
}
