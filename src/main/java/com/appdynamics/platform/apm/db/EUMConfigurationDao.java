/*
 * Removes the rows that tie EUM configurations to target tiers using native SQL, guarded by a
 * controller-wide flag.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.entity.EUMConfigurationEntity;

import java.util.Set;

import javax.persistence.EntityManager;

@Singleton
public class EUMConfigurationDao extends JPADao<Long, EUMConfigurationEntity> {

    @Inject
    public EUMConfigurationDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public void deleteEUMConfigReferences(Set<Long> compoenentIds) {
        // When the flag disables bulk deletion, the call does nothing and the eum_target_tier rows
        // stay in place. Otherwise the native statement works on the table directly, outside the
        // JPA entity model.
        if (!ControllerFlags.getInstance().isDisableBulkDeletion()) {
            emProvider.get()
                    .createNativeQuery("delete from eum_target_tier where target_tier_id in (:compoenentIds)")
                    .setParameter("compoenentIds", compoenentIds)
                    .executeUpdate();
        }
    }
}
