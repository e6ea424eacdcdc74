/*
 * Reusable CRUD test for relationship item DAOs: a subclass supplies one test item and a DAO.
 * testCrud checks that the item is absent at first, then visible from both sides after create. It
 * then checks that the item is gone from both sides after a delete, after clearing by the left
 * side, and after clearing by the right side. The opening assertions require that no rows already
 * exist for the item's references, and the test leaves none behind.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;

import java.util.List;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public abstract class BaseJdbiEntityRelationshipItemDaoTest<R extends EntityRelationshipItem, D extends JdbiEntityRelationshipDao<R>> extends BaseJdbiDaoTest {
    private D dao;

    protected abstract R createTestItem();
    protected abstract D createDao();

    @Override
    @BeforeMethod
    public void setUpMethod() {
        // The base setup runs first, so the mocks, recorder and handle already exist when
        // createDao builds a fresh DAO for this method.
        super.setUpMethod();
        dao = createDao();
    }

    @Test
    public void testCrud() {
        R item = createTestItem();

        // Both references carry the item's account id, so each side's lookup is made within that
        // account.
        EntityReference<?> lhsRef = new EntityReference<>(item.getLhsEntity(), item.getLhsType(), item.getAccountId());
        EntityReference<?> rhsRef = new EntityReference<>(item.getRhsEntity(), item.getRhsType(), item.getAccountId());

        boolean exists = dao.exists(item);
        Assert.assertFalse(exists);

        // Lookups on an empty store must return an empty list, not null.
        List<R> result = dao.getRelationshipsByLhs(lhsRef);
        Assert.assertNotNull(result);
        Assert.assertTrue(result.isEmpty());

        result = dao.getRelationshipsByRhs(rhsRef);
        Assert.assertNotNull(result);
        Assert.assertTrue(result.isEmpty());

        dao.create(item);

        exists = dao.exists(item);
        Assert.assertTrue(exists);

        result = dao.getRelationshipsByLhs(lhsRef);
        Assert.assertNotNull(result);
        // Exactly one result from each side shows that create stored a single relationship, and
        // contains relies on the item type's equals.
        Assert.assertEquals(result.size(), 1);
        Assert.assertTrue(result.contains(item));

        result = dao.getRelationshipsByRhs(rhsRef);
        Assert.assertNotNull(result);
        Assert.assertEquals(result.size(), 1);
        Assert.assertTrue(result.contains(item));

        dao.delete(item);

        exists = dao.exists(item);
        Assert.assertFalse(exists);

        result = dao.getRelationshipsByLhs(lhsRef);
        Assert.assertNotNull(result);
        Assert.assertTrue(result.isEmpty());

        result = dao.getRelationshipsByRhs(rhsRef);
        Assert.assertNotNull(result);
        Assert.assertTrue(result.isEmpty());

        // The item is recreated so each bulk clear is checked against an item that is present.
        dao.create(item);

        exists= dao.exists(item);
        Assert.assertTrue(exists);

        // Clearing by the left reference must also remove the item from the right-side lookup
        // checked below.
        dao.clearLhsRelatedEntities(lhsRef);

        exists = dao.exists(item);
        Assert.assertFalse(exists);

        result = dao.getRelationshipsByLhs(lhsRef);
        Assert.assertNotNull(result);
        Assert.assertTrue(result.isEmpty());

        result = dao.getRelationshipsByRhs(rhsRef);
        Assert.assertNotNull(result);
        Assert.assertTrue(result.isEmpty());

        dao.create(item);

        exists= dao.exists(item);
        Assert.assertTrue(exists);

        // Same check starting from the right side; afterwards no row remains for either reference.
        dao.clearRhsRelatedEntities(rhsRef);

        exists = dao.exists(item);
        Assert.assertFalse(exists);

        result = dao.getRelationshipsByLhs(lhsRef);
        Assert.assertNotNull(result);
        Assert.assertTrue(result.isEmpty());

        result = dao.getRelationshipsByRhs(rhsRef);
        Assert.assertNotNull(result);
        Assert.assertTrue(result.isEmpty());
    }
}
