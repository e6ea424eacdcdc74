/*
 * Creates two selected-tier configuration scopes for one application and account through
 * JDBIConfigurationScopeDao, collecting each scope's natural reference, then looks both up in one
 * getByNaturalKey call. The DAO is built from collaborators and a handle that BaseJdbiDaoTest
 * supplies.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl;

import static org.testng.Assert.assertEquals;

import appdynamics.pb.Config;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationIdScopedNameNaturalKey;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity;
import com.appdynamics.platform.services.entitystore.jdbi.dao.BaseJdbiDaoTest;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.testng.annotations.Test;

/**
 * Scopes of an application are read back together by their natural keys (name and application id).
 */
public class JdbiConfigurationScopeDaoTest extends BaseJdbiDaoTest {

    @Override
    protected String getSchema() {
        return "mds_config";
    }

    @Test
    public void scopesOfAnApplicationAreFoundByTheirNames() {
        JDBIConfigurationScopeDao dao = new JDBIConfigurationScopeDao(mockIdentityAccessClient, requestContextService,
                lifeCycleStateRecorder, handle);
        // The account id is fixed, while the application and user ids are random, so each run
        // creates scopes under a new application.
        UuidEntityId accountId = new UuidEntityId("00000000-0000-0000-0000-000000000001");
        UuidEntityId appId = new UuidEntityId(UUID.randomUUID().toString());
        UuidEntityId userId = new UuidEntityId(UUID.randomUUID().toString());
        List<EntityNaturalReference<ApplicationIdScopedNameNaturalKey>> keys = new ArrayList<>();
        for (String name : new String[] {"Default Scope", "Checkout"}) {
            ConfigScopeEntity scope = new ConfigScopeEntity(name, accountId, Config.Scope.Type.SELECTED_TIERS, appId);
            // Both audit users are set on the entity before create is called.
            scope.setCreatedBy(userId);
            scope.setModifiedBy(userId);
            dao.create(scope);
            // The reference is read after create and is keyed by the scope's name together with
            // the application id.
            keys.add(scope.getNaturalReference());
        }
        // Size 2 means the batch lookup found one scope per key; the distinct names keep the two
        // keys apart.
        assertEquals(dao.getByNaturalKey(keys).size(), 2);
    }
}
