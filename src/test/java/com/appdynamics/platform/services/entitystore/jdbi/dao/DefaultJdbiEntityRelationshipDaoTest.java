/*
 * Runs a create, read and delete pass over the relationship DAO against the test schema. It stores
 * one relationship, finds it from its left endpoint and from its right endpoint, deletes it, and
 * checks that the left-side lookup then finds nothing.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.DefaultEntityRelationshipItem;
import com.appdynamics.platform.services.time.SystemTime;

import java.util.List;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class DefaultJdbiEntityRelationshipDaoTest extends BaseJdbiDaoTest {

    private DefaultJdbiEntityRelationshipDao dao;

    /**
     * A new DAO is built for each test method, after super.setUpMethod(), so it uses the inherited
     * handle as it stands for that method.
     */
    @BeforeMethod
    @Override
    public void setUpMethod() {
        super.setUpMethod();
        dao = new DefaultJdbiEntityRelationshipDao(new LifeCycleStateRecorder(new SystemTime()), handle);
    }

    @Override
    protected String getSchema() {
        return "entitystore_test";
    }

    @Test
    public void testCRUD() {

        // Random UUIDs for both endpoints keep this run's rows apart from rows left by earlier
        // runs, so the exact size checks below are not disturbed.
        final UuidEntityId lhsEntityId = EntityId.createEntityId(UUID.randomUUID().toString(), UuidEntityId.class);
        final NameEntityId lhsType = MdsMetadata.EntityPredicate_ENTITY_TYPE_ID;
        final UuidEntityId rhsEntityId = EntityId.createEntityId(UUID.randomUUID().toString(), UuidEntityId.class);
        final NameEntityId rhsType = MdsMetadata.EntityPredicate_ENTITY_TYPE_ID;

        final NameEntityId relationshipType = MdsMetadata.EntityRelationship_ENTITY_TYPE_ID;

        final DefaultEntityRelationshipItem entity = new DefaultEntityRelationshipItem(
                lhsEntityId, lhsType, 0, rhsEntityId, rhsType, relationshipType, MdsMetadata.SYSTEM_ACCOUNT_ID);
        dao.create(entity);


        // The lookup reference repeats the id, type and account used at creation, because all
        // three have to match for the stored row to be found.
        EntityReference<UuidEntityId> lhsEntityRef = new EntityReference<>(lhsEntityId, lhsType, MdsMetadata.SYSTEM_ACCOUNT_ID);
        List<DefaultEntityRelationshipItem> rhsEntityRefList = dao.getRelationshipsByLhs(lhsEntityRef, relationshipType);

        Assert.assertNotNull(rhsEntityRefList);
        Assert.assertEquals(rhsEntityRefList.size(), 1);

        // The right-side lookup has to return the same single row, so the relationship is indexed
        // by both endpoints.
        final EntityReference<UuidEntityId> rhsEntityRef = new EntityReference<>(rhsEntityId, rhsType, MdsMetadata.SYSTEM_ACCOUNT_ID);
        List<DefaultEntityRelationshipItem> lhsEntityRefList = dao.getRelationshipsByRhs(rhsEntityRef, relationshipType);

        Assert.assertNotNull(lhsEntityRefList);
        Assert.assertEquals(lhsEntityRefList.size(), 1);

        dao.delete(entity);

        lhsEntityRef = new EntityReference<>(lhsEntityId, lhsType, MdsMetadata.SYSTEM_ACCOUNT_ID);
        rhsEntityRefList = dao.getRelationshipsByLhs(lhsEntityRef, relationshipType);

        // After delete, both null and an empty list count as "no relationships".
        Assert.assertTrue(rhsEntityRefList == null || rhsEntityRefList.size() == 0);

    }
}
