/*
 * Integration test that reads accounts through the injected entity store helpers rather than
 * through a DAO. setupClass runs the base class setup, then pulls the EntityStore, EntityHelper
 * and RequestContextSessionService from the inherited injector into fields. testQuery builds a
 * predicate that matches the account type id and runs the helper lookup through
 * runAsRootContextIfSystem. It then checks that both the root and the system accounts are among
 * the results.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.impl.BaseAuthResourceIntegrationTest;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.query.EntityPredicate;
import com.appdynamics.platform.services.common.query.EntityPredicateBuilder;
import com.appdynamics.platform.services.common.query.PropertyOperator;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class JdbiAccountEntityStoreTest extends BaseAuthResourceIntegrationTest {

    /**
     * Filled once per class from the injector in setupClass.
     */
    EntityStore entityStore;
    EntityHelper entityHelper;
    RequestContextSessionService requestContextSessionService;

    @BeforeClass
    @Override
    protected void setupClass() {
        // The base setup runs before the lookups that read the inherited injector.
        super.setupClass();
        this.entityStore = injector.getInstance(EntityStore.class);
        this.entityHelper = injector.getInstance(EntityHelper.class);
        this.requestContextSessionService = injector.getInstance(RequestContextSessionService.class);
    }

    @AfterClass
    @Override
    protected void teardownClass() {
        super.teardownClass();
    }

    @Test
    public void testQuery() throws Exception {
        EntityPredicateBuilder builder = new EntityPredicateBuilder();
        // Matches entities whose typeId property equals the account entity type id, so the helper
        // returns accounts.
        EntityPredicate typeIdEquals =
                builder.property(Collections.singletonList("typeId"),
                        PropertyOperator.EQUALS,
                        AuthMetadata.Account_ENTITY_TYPE_ID);

        // The lookup is wrapped in a Callable so that it can run under the root context when the
        // current context is system.
        Collection<AccountEntity> allAccounts = requestContextSessionService.runAsRootContextIfSystem(new Callable<Collection<AccountEntity>>() {
            @Override
            public Collection<AccountEntity> call() throws Exception {

                return entityHelper.getEntitiesMatchingPredicate(AuthMetadata.Account_ENTITY_TYPE_ID,
                        typeIdEquals);
            }
        });

        Assert.assertNotNull(allAccounts);
        // At least two rows are needed for both well-known accounts to appear; the message shows
        // the actual count on failure.
        Assert.assertTrue(allAccounts.size() >= 2, "actual size " + allAccounts.size());
        boolean foundRoot = false;
        boolean foundSystem = false;
        // Scan every result and flag a match on each of the two well-known account ids.
        for (AccountEntity a : allAccounts) {
            if (a.getId().equals(MdsMetadata.ROOT_ACCOUNT_ID)) {
                foundRoot = true;
            }
            if (a.getId().equals(MdsMetadata.SYSTEM_ACCOUNT_ID)) {
                foundSystem = true;
            }
        }
        Assert.assertTrue(foundRoot);
        Assert.assertTrue(foundSystem);
    }

}
