/*
 * Rejects widget configurations whose entity count exceeds an account-level limit. checkLimits
 * passes through a system switch, a filter on entity type, a zero-count shortcut, then reads the
 * account's properties and throws when the count is over the configured number. Both managers are
 * looked up from the global context at construction, so an instance can only be built where
 * ContextImpl is available.
 */
package com.appdynamics.platform.dashboard;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountConfigurationManagerInternal;
import com.fenvetra.ee.util.StringUtil;

import java.util.logging.Logger;

public class CustomDashboardLimitManager {
    private final IAccountConfigurationManagerInternal accountConfigurationManager;
    private final IConfigurationManagerInternal configurationManager;
    private static final Logger logger = Logger.getLogger(CustomDashboardLimitManager.class.getSimpleName());

    public CustomDashboardLimitManager() {
        this.accountConfigurationManager = ContextImpl.getInstance().getGlobalBeanInstance(IAccountConfigurationManagerInternal.class);
        this.configurationManager = ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManagerInternal.class);
    }

    public void checkLimits(EntityType entityType, long entityCount) throws ServerException{
        // Enabled system level
        if (!configurationManager.enableDashboardLimits()) return;

        // unless limits apply to all entities, only consider JMX and APPLICATION_COMPONENT_NODE entity types
        if (entityType == null) {
            // Null is rejected only after the system switch is on; with limits disabled a null
            // type returns quietly.
            throw new IllegalArgumentException("ID000443: Entity type cannot be null for checking dashboard limits");
        }
        // Unless limits cover all entities, only node and JMX instance types are counted; any
        // other type returns without a check.
        if (!configurationManager.applyDashboardLimitsToAllEntities() &&
                !entityType.equals(EntityType.APPLICATION_COMPONENT_NODE) &&
                !entityType.equals(EntityType.JMX_INSTANCE_NAME)) {
            return;
        }
        // Nothing to check without entities
        if (entityCount == 0) {
            return;
        }
        // Account Level
        int propertyValue = -1;
        try {
            // Anything other than a case-insensitive "true", including null, leaves propertyValue
            // at -1 and so skips the limit.
            String shouldCheckLimits = accountConfigurationManager.getPropertyValue("dashboard.limit.enabled");
            if (Boolean.valueOf(shouldCheckLimits).equals(true)) {
                String propertyNameWithEntity;
                if (entityType.equals(EntityType.JMX_INSTANCE_NAME)) {
                    propertyNameWithEntity = "dashboard.limit.entities.jmx";
                } else {
                    propertyNameWithEntity = "dashboard.limit.entities";
                }
                String value = accountConfigurationManager.getPropertyValue(propertyNameWithEntity);
                if (StringUtil.isNotEmpty(value)) {
                    // A non-numeric value throws NumberFormatException, which the ServerException
                    // catch below does not handle.
                    propertyValue = Integer.parseInt(value);
                }
            }
        } catch (ServerException e) {
            // A failed property lookup is logged and treated as no limit, since propertyValue
            // stays -1.
            String exceptionMessage = getRootCauseMessage(e);
            logger.severe("ID000443: " + exceptionMessage);
        }

        // -1 means no limit; with a limit of "50", a count of 51 throws while 50 passes.
        if (propertyValue != -1 && entityCount > propertyValue) {
            String errorMessage = "Your widget configuration has too many entities of type " + entityType.name();
            throw new IllegalObjectStateException(errorMessage);
        }
    }

    /**
     * Walks the cause chain to its last link and returns that exception's message, which may be
     * null.
     */
    private String getRootCauseMessage(Throwable t) {
        Throwable rootCause = t;
        while(rootCause.getCause() != null) {
            rootCause = rootCause.getCause();
        }
        return rootCause.getMessage();
    }
}
