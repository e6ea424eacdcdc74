/*
 * Holds three string-keyed maps side by side: backend match point configs, custom exit point
 * definitions and backend discovery configs. Construction leaves each map empty. Each getter hands
 * out the stored map itself, so entries added through it change this wrapper's state. Each setter
 * swaps in a map by reference.
 */
package com.fenvetra.ee.controller.beans.batchimport.datawrapper;

import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendMatchPointConfig;

import java.util.Map;

public class BackendMatchPointConfigDataWrapper
{
    private Map<String, BackendMatchPointConfig> backendMatchPointConfigMap = new java.util.HashMap<String, BackendMatchPointConfig>();
    private Map<String, CustomExitPointDefinition> customExitPointDefMap = new java.util.HashMap<String, CustomExitPointDefinition> ();
    private Map<String, BackendDiscoveryConfig> backendDiscoveryConfigMap = new java.util.HashMap<String, BackendDiscoveryConfig>();

    /**
     * After construction all three getters return non-null empty HashMaps, and they keep doing so
     * until a setter stores null.
     */
    public BackendMatchPointConfigDataWrapper(){
        backendMatchPointConfigMap = new java.util.HashMap<String, BackendMatchPointConfig>();
        customExitPointDefMap = new java.util.HashMap<String, CustomExitPointDefinition> ();
        backendDiscoveryConfigMap = new java.util.HashMap<String, BackendDiscoveryConfig>();
    }
    /**
     *
     * @return backendMatchPointConfigMap
     */
    public Map<String, BackendMatchPointConfig> getBackendMatchPointConfigMap() {
        // Returns the live map rather than a copy, so a put on the result is seen by every holder
        // of this wrapper.
        return backendMatchPointConfigMap;
    }

    public void setBackendMatchPointConfigMap(Map<String, BackendMatchPointConfig> backendMatchPointConfigMap) {
        // Keeps the caller's map object without copying it, so later edits by the caller show up
        // here; null is accepted as well.
        this.backendMatchPointConfigMap = backendMatchPointConfigMap;
    }

    /**
     *
     * @return customExitPointDefMap
     */
    public Map<String, CustomExitPointDefinition> getCustomExitPointDefMap() {
        return customExitPointDefMap;
    }

    public void setCustomExitPointDefMap(Map<String, CustomExitPointDefinition> customMatchPointDefMap) {
        this.customExitPointDefMap = customMatchPointDefMap;
    }

    /**
     *
     * @return backendDiscoveryConfigMap
     */
    public Map<String, BackendDiscoveryConfig> getBackendDiscoveryConfigMap() {
        return backendDiscoveryConfigMap;
    }

    /**
     * Replaces the map that getBackendDiscoveryConfigMap returns; the argument is stored by
     * reference with no copy or null check.
     */
    public void setBackendDiscoveryConfigMapMap(Map<String, BackendDiscoveryConfig> transactionMatchPointDefMap) {
        this.backendDiscoveryConfigMap = transactionMatchPointDefMap;
    }    
}
