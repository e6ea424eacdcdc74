/*
 * Carries, per part of the application wide configuration, the last time an agent received it:
 * four single timestamps plus three maps from a string key to a timestamp, one map per kind of
 * per-key configuration. The object is plain mutable state with no checks. Getters hand out the
 * stored map objects themselves and setters replace them by reference, so whoever builds a request
 * and whoever reads it share the same maps.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The times an agent last received each part of the application wide configuration; only parts changed since are sent again.
 */
public class AgentAppWideConfigurationRequestTimestamps implements SingularitySerializable {

    /**
     * Serialization version id; if the type is written with Java serialization, changing it makes
     * instances written under the old id unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The four single timestamps are primitives, so a fresh instance reports 0 for each until a
     * setter runs.
     */
    private long applicationConfigurationTimestamp;
    private long dataGathererConfigTimestamp;
    private long infoPointGathererConfigTimestamp;
    private long asyncTransactionConfigChangeTimestamp;
    /**
     * The maps start empty rather than null, so a caller can put entries straight away; a getter
     * returns null only after a setter is given null.
     */
    private Map<String, Long> tierVsTransactionConfigTimestamp = new HashMap<>();
    private Map<String, Long> tierVsCustomExitPointDefinitionTimestamp = new HashMap<>();
    private Map<String, Long> tierVsServiceEndpointTimestamp = new HashMap<>();

    public AgentAppWideConfigurationRequestTimestamps() {
    }

    public long getApplicationConfigurationTimestamp() {
        return applicationConfigurationTimestamp;
    }

    public void setApplicationConfigurationTimestamp(long applicationConfigurationTimestamp) {
        this.applicationConfigurationTimestamp = applicationConfigurationTimestamp;
    }

    public long getDataGathererConfigTimestamp() {
        return dataGathererConfigTimestamp;
    }

    public void setDataGathererConfigTimestamp(long dataGathererConfigTimestamp) {
        this.dataGathererConfigTimestamp = dataGathererConfigTimestamp;
    }

    public long getInfoPointGathererConfigTimestamp() {
        return infoPointGathererConfigTimestamp;
    }

    public void setInfoPointGathererConfigTimestamp(long infoPointGathererConfigTimestamp) {
        this.infoPointGathererConfigTimestamp = infoPointGathererConfigTimestamp;
    }

    public long getAsyncTransactionConfigChangeTimestamp() {
        return asyncTransactionConfigChangeTimestamp;
    }

    public void setAsyncTransactionConfigChangeTimestamp(long asyncTransactionConfigChangeTimestamp) {
        this.asyncTransactionConfigChangeTimestamp = asyncTransactionConfigChangeTimestamp;
    }

    /**
     * Returns the stored map, not a copy: putting an entry through the result changes this object.
     */
    public Map<String, Long> getTierVsTransactionConfigTimestamp() {
        return tierVsTransactionConfigTimestamp;
    }

    /**
     * Keeps the given map by reference, so later changes the caller makes to it show through here.
     */
    public void setTierVsTransactionConfigTimestamp(Map<String, Long> tierVsTransactionConfigTimestamp) {
        this.tierVsTransactionConfigTimestamp = tierVsTransactionConfigTimestamp;
    }

    public Map<String, Long> getTierVsCustomExitPointDefinitionTimestamp() {
        return tierVsCustomExitPointDefinitionTimestamp;
    }

    public void setTierVsCustomExitPointDefinitionTimestamp(Map<String, Long> tierVsCustomExitPointDefinitionTimestamp) {
        this.tierVsCustomExitPointDefinitionTimestamp = tierVsCustomExitPointDefinitionTimestamp;
    }

    public Map<String, Long> getTierVsServiceEndpointTimestamp() {
        return tierVsServiceEndpointTimestamp;
    }

    public void setTierVsServiceEndpointTimestamp(Map<String, Long> tierVsServiceEndpointTimestamp) {
        this.tierVsServiceEndpointTimestamp = tierVsServiceEndpointTimestamp;
    }

    @Override
    public String toString() {
        // Prints every field; each map appears through its own toString, for example {a=5} for one
        // entry.
        return "AgentAppWideConfigurationRequestTimestamps{" + "applicationConfigurationTimestamp=" + applicationConfigurationTimestamp + ", " + "dataGathererConfigTimestamp=" + dataGathererConfigTimestamp + ", " + "infoPointGathererConfigTimestamp=" + infoPointGathererConfigTimestamp + ", " + "asyncTransactionConfigChangeTimestamp=" + asyncTransactionConfigChangeTimestamp + ", " + "tierVsTransactionConfigTimestamp=" + tierVsTransactionConfigTimestamp + ", " + "tierVsCustomExitPointDefinitionTimestamp=" + tierVsCustomExitPointDefinitionTimestamp + ", " + "tierVsServiceEndpointTimestamp=" + tierVsServiceEndpointTimestamp + "}";
    }
}
