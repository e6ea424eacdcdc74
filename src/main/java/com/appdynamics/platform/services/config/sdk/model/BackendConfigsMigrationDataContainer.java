/*
 * Carries one application's data for a backend rule migration: the app id is set once through the
 * Builder, and three maps start empty and are filled by callers through the getters, which return
 * the live maps rather than copies.
 */
package com.appdynamics.platform.services.config.sdk.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Backend configs of one application collected for migration: the rules of each scope, the tiers
 * of each scope, and the ids of the tiers by name.
 */
public class BackendConfigsMigrationDataContainer {

    private final String appId;
    private final Map<String, Collection<BackendConfig>> scopeNameToAutoDiscoveryBackendRulesMaps = new HashMap<>();
    private final Map<String, Collection<String>> scopeNameToRespectiveTiersMaps = new HashMap<>();
    private final Map<String, String> tierNameToTierIdMap = new HashMap<>();

    /**
     * Private, so the Builder is the only way to create one; appId stays null if the Builder's
     * appId was never called.
     */
    private BackendConfigsMigrationDataContainer(String appId) {
        this.appId = appId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Callers add entries to this returned HashMap directly; it keeps no order and permits a null
     * key.
     */
    public Map<String, Collection<BackendConfig>> getScopeNameToAutoDiscoveryBackendRulesMaps() {
        return scopeNameToAutoDiscoveryBackendRulesMaps;
    }

    public Map<String, Collection<String>> getScopeNameToRespectiveTiersMaps() {
        return scopeNameToRespectiveTiersMaps;
    }

    public Map<String, String> getTierNameToTierIdMap() {
        return tierNameToTierIdMap;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public BackendConfigsMigrationDataContainer build() {
            return new BackendConfigsMigrationDataContainer(appId);
        }
    }
}
