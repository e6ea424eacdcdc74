/*
 * Runs the relationship journal DAO through bulk create, queries by time range and by sync status,
 * bulk status updates, a purge and a bulk delete. The journal table is emptied first, so the exact
 * counts asserted below depend only on the three items this test writes. The three items share one
 * relationship item and differ in id, timestamp, operation type and sync status. The items are
 * changed in memory and written back with updateAll, and every query result is compared to them
 * with contains.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.services.entitystore.model.entitylifecycle.LifeCycleOperationType;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityRelationshipJournalItem;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.JournalItemSyncStatus;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.DefaultEntityRelationshipItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class JdbiEntityRelationshipJournalItemDaoTest extends BaseJdbiDaoTest {

    private JdbiEntityRelationshipJournalItemDao dao;

    @Override
    protected String getSchema() {
        return "entitystore_test";
    }

    @Override
    @BeforeMethod
    public void setUpMethod() {
        super.setUpMethod();
        // The DAO needs only the shared handle, and it is rebuilt before each test method.
        dao = new JdbiEntityRelationshipJournalItemDao(handle);
    }

    @Test
    public void testCrud() {
        // Empties the journal so that other tests cannot change the size assertions below.
        handle.createStatement("delete from entity_relationship_journal").execute();

        NameEntityId relTypeId = new NameEntityId("relTypeId");
        UuidEntityId lhsId = new UuidEntityId(UUID.randomUUID());
        NameEntityId lhsType = new NameEntityId("lhsType");
        int ordinal = -1;
        NameEntityId rhsId = new NameEntityId("rhsId");
        NameEntityId rhsType = new NameEntityId("rhsType");
        UuidEntityId accountId = new UuidEntityId(UUID.randomUUID());
        DefaultEntityRelationshipItem relItem = new DefaultEntityRelationshipItem(lhsId, lhsType, ordinal, rhsId, rhsType, relTypeId, accountId);

        UuidEntityId item1Id = new UuidEntityId(UUID.randomUUID());
        UuidEntityId item2Id = new UuidEntityId(UUID.randomUUID());
        UuidEntityId item3Id = new UuidEntityId(UUID.randomUUID());

        LifeCycleOperationType item1Type = LifeCycleOperationType.CREATE;
        LifeCycleOperationType item2Type = LifeCycleOperationType.DELETE;
        LifeCycleOperationType item3Type = LifeCycleOperationType.READ;

        JournalItemSyncStatus item1Status = JournalItemSyncStatus.NEW;
        JournalItemSyncStatus item2Status = JournalItemSyncStatus.SYNC_CANCELLED;
        JournalItemSyncStatus item3Status = JournalItemSyncStatus.SYNC_COMPLETE;

        // The timestamps 100, 200 and 300 put item1 alone below 150. So a range from 150 to 400
        // returns item2 and item3, and a range from 0 to 400 returns all three.
        long item1Timestamp = 100L;
        long item2Timestamp = 200L;
        long item3Timestamp = 300L;

        EntityRelationshipJournalItem item1 = new EntityRelationshipJournalItem(item1Id, item1Timestamp, item1Type, item1Status, relItem);
        EntityRelationshipJournalItem item2 = new EntityRelationshipJournalItem(item2Id, item2Timestamp, item2Type, item2Status, relItem);
        EntityRelationshipJournalItem item3 = new EntityRelationshipJournalItem(item3Id, item3Timestamp, item3Type, item3Status, relItem);

        List<EntityRelationshipJournalItem> items = new ArrayList<>(3);
        items.add(item1);
        items.add(item2);
        items.add(item3);

        // create multiple
        dao.createAll(items);

        // verify by timestamp
        List<EntityRelationshipJournalItem> found = dao.getByTimeRange(0L, 400L);
        Assert.assertNotNull(found);
        // All three timestamps lie between 0 and 400, and no item sits on a bound, so inclusive
        // and exclusive bounds give the same result.
        Assert.assertEquals(found.size(), 3);
        Assert.assertTrue(found.contains(item1));
        Assert.assertTrue(found.contains(item2));
        Assert.assertTrue(found.contains(item3));

        // verify by timestamp that 1 is gone
        found = dao.getByTimeRange(150L, 400L);
        Assert.assertNotNull(found);
        Assert.assertEquals(found.size(), 2);
        Assert.assertTrue(found.contains(item2));
        Assert.assertTrue(found.contains(item3));

        // verify by status
        found = dao.getBySyncStatus(JournalItemSyncStatus.NEW);
        Assert.assertNotNull(found);
        Assert.assertEquals(found.size(), 1);
        Assert.assertTrue(found.contains(item1));

        // modify 1 to NEW so we have 2 NEW
        item2.setSyncStatus(JournalItemSyncStatus.NEW);
        // updateAll writes all three items back, but only item2 changed. The time-range queries
        // that follow must still return the same items.
        dao.updateAll(items);

        // verify by timestamp
        found = dao.getByTimeRange(0L, 400L);
        Assert.assertNotNull(found);
        Assert.assertEquals(found.size(), 3);
        Assert.assertTrue(found.contains(item1));
        Assert.assertTrue(found.contains(item2));
        Assert.assertTrue(found.contains(item3));

        // verify by timestamp that 1 is gone
        found = dao.getByTimeRange(150L, 400L);
        Assert.assertNotNull(found);
        Assert.assertEquals(found.size(), 2);
        Assert.assertTrue(found.contains(item2));
        Assert.assertTrue(found.contains(item3));

        // verify by status
        found = dao.getBySyncStatus(JournalItemSyncStatus.NEW);
        Assert.assertNotNull(found);
        // With item2 now NEW, the status query must return both item1 and item2.
        Assert.assertEquals(found.size(), 2);
        Assert.assertTrue(found.contains(item1));
        Assert.assertTrue(found.contains(item2));

        // modify 1 to SYNC_COMPLETE so we have 1 NEW
        item1.setSyncStatus(JournalItemSyncStatus.SYNC_COMPLETE);
        // After this write item1 is SYNC_COMPLETE, item2 is NEW and item3 is SYNC_COMPLETE.
        dao.updateAll(items);

        // test the purge
        int rows = dao.purgeEntityRelationshipJournal(150L, 5);
        Assert.assertEquals(rows, 1);

        // delete multiple
        dao.deleteAll(items);

        // verify by timestamp
        found = dao.getByTimeRange(0L, 400L);
        Assert.assertNotNull(found);
        Assert.assertEquals(found.size(), 0);

        // verify by timestamp
        found = dao.getByTimeRange(150L, 400L);
        Assert.assertNotNull(found);
        Assert.assertEquals(found.size(), 0);

        // verify by status
        found = dao.getBySyncStatus(JournalItemSyncStatus.NEW);
        Assert.assertNotNull(found);
        Assert.assertEquals(found.size(), 0);
    }
}
