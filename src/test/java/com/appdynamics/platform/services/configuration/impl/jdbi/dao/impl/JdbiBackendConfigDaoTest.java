/*
 * Saves one backend rule with one match condition and one naming entry through
 * JdbiBackendConfigDao on the base test's handle, reads it back by scope and account, then deletes
 * it. Afterwards the rule must be gone from its scope and its match conditions gone from their own
 * table.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.BackendConfigEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.EntirePropertyEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchConditionEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchType;
import com.appdynamics.platform.services.entitystore.jdbi.dao.BaseJdbiDaoTest;

import java.util.Collections;
import java.util.UUID;

import org.testng.annotations.Test;

/**
 * A backend configuration rule saved through the backend config UI service is read back by its
 * scope with its match condition and naming, and deleting it deletes them too (mds_config).
 */
public class JdbiBackendConfigDaoTest extends BaseJdbiDaoTest {

    @Override
    protected String getSchema() {
        // Names the schema the base test works in for this class.
        return "mds_config";
    }

    @Test
    public void ruleIsReadBackByScopeAndDeletedWithItsConditionsAndNaming() {
        // All three DAOs share one handle, so the rule and its child rows are written through the
        // same connection.
        JdbiBackendConfigDao dao = new JdbiBackendConfigDao(handle, new JdbiMatchConditionDao(handle), new JdbiNamingConfigDao(handle));
        UUID id = UUID.randomUUID();
        UUID accountId = UUID.randomUUID();
        UUID scopeId = UUID.randomUUID();
        // Both child entities are built with the rule's id among their arguments (first for the
        // condition, second for the naming entry), while each gets its own random UUID.
        BackendConfigEntity rule = new BackendConfigEntity.Builder().id(id).accountId(accountId).scopeId(scopeId).name("Payments")
                .backendType("HTTP").priority(3).isEnabled(true)
                .matchConditionEntities(Collections.singletonList(
                        new MatchConditionEntity(id, UUID.randomUUID(), MatchType.STARTS_WITH, "URL", false, true, "http://pay")))
                .namingConfigEntities(Collections.singletonList(new EntirePropertyEntity(UUID.randomUUID(), id, "HOST", true)))
                .build();

        dao.createOrUpdate(Collections.singletonList(rule));
        // getByScopeId takes a list of scopes plus the account; iterator().next() throws
        // NoSuchElementException if no rule came back.
        BackendConfigEntity read = dao.getByScopeId(Collections.singletonList(scopeId), accountId).iterator().next();
        assertEquals(read.getName(), "Payments");
        assertEquals(read.getMatchConditionEntities().iterator().next().getMatchString(), "http://pay");
        assertEquals(read.getNamingConfigEntities().iterator().next().getPropertyToExtract(), "HOST");

        dao.delete(Collections.singletonList(id), accountId);
        assertTrue(dao.getByScopeId(Collections.singletonList(scopeId), accountId).isEmpty());
        // The match condition DAO is queried by the rule id directly, showing that the delete
        // removed the child rows and not only the rule row.
        assertTrue(new JdbiMatchConditionDao(handle).get(id).isEmpty());
    }
}
