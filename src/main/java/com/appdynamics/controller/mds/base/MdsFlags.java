/*
 * Reads MDS feature flags per application or per account, and sets a flag's value for an entity
 * definition.
 */
package com.appdynamics.controller.mds.base;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;

public interface MdsFlags {

    void initializeFlags();

    void setFlagValue(String flagName, EntityDefinition entityDefinition, String value);

    /**
     * Per-application checks take an app id; the NewApps checks take an account id.
     */
    boolean isMdsTransactionConfigEnabledForApp(long appId);

    boolean isMdsBackendConfigEnabledForApp(long appId);

    boolean isMdsTransactionConfigEnabledForNewApps(long accountId);

    boolean isMdsBackendConfigEnabledForNewApps(long accountId);
}
