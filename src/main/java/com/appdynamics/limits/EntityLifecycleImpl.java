/*
 * Keeps one LimitsManager's cached entity counts in step with lifecycle events, and checks limits
 * before an entity is created. Every method walks both EntityState values. For each state it
 * touches the unscoped count and then one count per scope in the given set, so n scopes touch 2 ×
 * (1 + n) references. Creation, deletion, activation and deactivation also report a churn metric;
 * deleting a parent does not.
 */
package com.appdynamics.limits;

import com.appdynamics.platform.logging.AgentReportingHelper;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Set;

public class EntityLifecycleImpl implements EntityLifecycle {

    private final LimitsManager limitsManager;

    public EntityLifecycleImpl(LimitsManager limitsManager) {
        this.limitsManager = limitsManager;
    }

    @Override
    public boolean checkCreate(Set<EntityDefinition> scopes, boolean throwExceptionOnLimitIsReached) throws ServerException {
        // States are checked in enum order, ACTIVE then TOTAL, and within each state the unscoped
        // limit comes before the scoped ones. The first reached limit returns false, or throws
        // when the flag tells the manager to. With an empty scope set, only the two unscoped
        // limits are checked.
        for(EntityState entityState: EntityState.values()) {
            if (!limitsManager.checkLimit(new LimitReference(entityState), scopes, throwExceptionOnLimitIsReached)) {
                return false;
            }

            for (EntityDefinition scope: scopes) {
                if (!limitsManager.checkLimit(new LimitReference(entityState, scope), scopes, throwExceptionOnLimitIsReached)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reports one churn event for the entity type of the limits manager.
     */
    private void reportChurnMetric() {
        reportChurnMetric(limitsManager.getEntityType());
    }

    public static void reportChurnMetric(EntityType entityType){
        reportChurnMetric(entityType, 1);
    }

    public static void reportChurnMetric(EntityType entityType, int count){
        // The metric path is "JVM|Metadata|", then the entity type, then "|Churn"; the
        // one-argument overload reports a count of 1.
        AgentReportingHelper.reportCountMetric("JVM|Metadata|" + entityType + "|Churn",count);
    }

    @Override
    public void onAfterCreate(Set<EntityDefinition> scopes) {
        reportChurnMetric();
        for(EntityState entityState: EntityState.values()) {
            // A new entity counts toward both ACTIVE and TOTAL, so each reference gets +1; counts
            // the manager has not cached yet are left untouched.
            limitsManager.updateCount(new LimitReference(entityState), 1);
            for (EntityDefinition scope: scopes) {
                limitsManager.updateCount(new LimitReference(entityState, scope), 1);
            }
        }
    }

    @Override
    public void onBeforeDelete(Set<EntityDefinition> scopes) {
        reportChurnMetric();
        for(EntityState entityState: EntityState.values()) {
            // Counts are invalidated rather than decremented, so the next read reloads them
            // through the manager's loader instead of applying a delta.
            limitsManager.invalidateCount(new LimitReference(entityState));
            for (EntityDefinition scope: scopes) {
                limitsManager.invalidateCount(new LimitReference(entityState, scope));
            }
        }
    }

    @Override
    public void onBeforeDeleteParent(Set<EntityDefinition> scopes) {
        // Same invalidation as a single delete, but no churn metric is reported.
        for(EntityState entityState: EntityState.values()) {
            limitsManager.invalidateCount(new LimitReference(entityState));
            for (EntityDefinition scope: scopes) {
                limitsManager.invalidateCount(new LimitReference(entityState, scope));
            }
        }
    }

    @Override
    public void onDeactivate(Set<EntityDefinition> scopes) {
        reportChurnMetric();
        for(EntityState entityState: EntityState.values()) {
            // Deactivation lowers only ACTIVE, by 1; TOTAL gets a delta of 0, which leaves its
            // number unchanged.
            int deltaCount = (entityState == EntityState.ACTIVE) ? -1 : 0;
            limitsManager.updateCount(new LimitReference(entityState), deltaCount);
            for (EntityDefinition scope: scopes) {
                limitsManager.updateCount(new LimitReference(entityState, scope), deltaCount);
            }
        }
    }

    @Override
    public void onActivate(Set<EntityDefinition> scopes) {
        reportChurnMetric();
        for(EntityState entityState: EntityState.values()) {
            // Mirror of deactivation: ACTIVE goes up by 1 and TOTAL stays the same.
            int deltaCount = (entityState == EntityState.ACTIVE) ? 1: 0;
            limitsManager.updateCount(new LimitReference(entityState), deltaCount);
            for (EntityDefinition scope: scopes) {
                limitsManager.updateCount(new LimitReference(entityState, scope), deltaCount);
            }
        }
    }
}
