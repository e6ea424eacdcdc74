/*
 * Tests the journal item DAO end to end. Three NEW items (create, update, and a delete that
 * carries only an entity reference) are inserted in bulk and read back by sync status, by time
 * range and by operation type. The create item is then marked SYNC_COMPLETE and updated, all three
 * are deleted, and a separate older completed item checks that purging reports one row.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.services.common.TestNodeEntity;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.LifeCycleOperationType;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityJournalItem;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.JournalItemSyncStatus;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Test cases for {@link JdbiEntityJournalItemDao}
 */
public class JdbiEntityJournalItemDaoTest extends BaseJdbiDaoTest{

    private JdbiEntityJournalItemDao dao;

    @BeforeMethod
    @Override
    public void setUpMethod() {
        super.setUpMethod();
        // A fresh DAO for each method, built on the handle inherited from the parent test class.
        dao = new JdbiEntityJournalItemDao(handle);
    }

    @Test
    public void testEntityJournalItemCrud() throws IOException {
        // All three items share this one timestamp, so any time range that starts at it includes
        // every one of them.
        final long now = System.currentTimeMillis();

        // create entityjournal items to save in 'jdbi'
        final TestNodeEntity testNodeEntity = createTestNode();
        // Keyed by journal item id string, so compare can match returned rows to expected items in
        // any order.
        Map<String, EntityJournalItem> testJournalItems = new HashMap<>(3);

        UuidEntityId journalItemIdCreate = EntityId.createEntityId(UUID.randomUUID().toString(), UuidEntityId.class);
        EntityJournalItem journalItemCreate = new EntityJournalItem(
                journalItemIdCreate, now, LifeCycleOperationType.CREATE, JournalItemSyncStatus.NEW, testNodeEntity);
        testJournalItems.put(journalItemCreate.getEntityJournalItemId().getIdString(), journalItemCreate);

        UuidEntityId journalItemIdUpdate = EntityId.createEntityId(UUID.randomUUID().toString(), UuidEntityId.class);
        EntityJournalItem journalItemUpdate = new EntityJournalItem(
                journalItemIdUpdate, now, LifeCycleOperationType.UPDATE, JournalItemSyncStatus.NEW, testNodeEntity);
        testJournalItems.put(journalItemUpdate.getEntityJournalItemId().getIdString(), journalItemUpdate);

        UuidEntityId journalItemIdDelete = EntityId.createEntityId(UUID.randomUUID().toString(), UuidEntityId.class);
        // The delete item is built from the entity reference only, so this also covers storing a
        // journal item without a full entity body.
        EntityJournalItem journalItemDelete = new EntityJournalItem(
                journalItemIdDelete, now, LifeCycleOperationType.DELETE, JournalItemSyncStatus.NEW, testNodeEntity.getEntityReference());
        testJournalItems.put(journalItemDelete.getEntityJournalItemId().getIdString(), journalItemDelete);

        List<EntityJournalItem> journalItems = new ArrayList<>(testJournalItems.values());
        dao.createAll(journalItems);

        // retrieve the entity journal items created to verify.
        List<EntityJournalItem> createdJournalItems = dao.getBySyncStatus(JournalItemSyncStatus.NEW);
        Assert.assertEquals(createdJournalItems.size(), 3);
        compare(createdJournalItems, testJournalItems);

        createdJournalItems = dao.getByTimeRange(journalItemCreate.getTimestamp(), System.currentTimeMillis());
        Assert.assertEquals(createdJournalItems.size(), 3);
        compare(createdJournalItems, testJournalItems);

        // Of the three items in range, only the delete item has operation type DELETE, so exactly
        // one is expected.
        List<EntityJournalItem> journalItesmWithDeleteOperation = dao.getByOperationTypeInTimeRange(
                LifeCycleOperationType.DELETE, journalItemCreate.getTimestamp(), System.currentTimeMillis());
        Assert.assertEquals(journalItesmWithDeleteOperation.size(), 1);

        // The status is changed on the local object before updateAll. The query range that follows
        // is a single millisecond, [now, now], which all three items share.
        journalItemCreate.setSyncStatus(JournalItemSyncStatus.SYNC_COMPLETE);
        dao.updateAll(ImmutableList.of(journalItemCreate));
        List<EntityJournalItem> updatedJournalItems = dao.getByTimeRange(
                journalItemCreate.getTimestamp(),
                journalItemCreate.getTimestamp());

        Assert.assertEquals(createdJournalItems.size(), 3);
        for (EntityJournalItem item : updatedJournalItems) {
            if (item.getLifeCycleOperationType().equals(LifeCycleOperationType.CREATE)) {
                Assert.assertTrue(item.isValueEqual(journalItemCreate));
            }
        }
        // After deleteAll, a range covering the shared timestamp must return no rows.
        dao.deleteAll(ImmutableList.of(journalItemCreate, journalItemUpdate, journalItemDelete));
        List<EntityJournalItem> deletedJournalItems = dao.getByTimeRange(
                journalItemCreate.getTimestamp(),
                journalItemDelete.getTimestamp());
        Assert.assertEquals(deletedJournalItems.size(), 0);

        testJournalItems = new HashMap<>(1);
        UuidEntityId journalItemIdCreateForPurge = EntityId.createEntityId(UUID.randomUUID().toString(), UuidEntityId.class);
        // Its timestamp, now - 10, falls before the first purge argument, now - 5. The three
        // earlier items are already deleted, so this one row is the only item the purge can
        // report.
        EntityJournalItem journalItemCreateForPurge = new EntityJournalItem(
                journalItemIdCreateForPurge, now - 10, LifeCycleOperationType.CREATE, JournalItemSyncStatus.SYNC_COMPLETE, testNodeEntity);
        testJournalItems.put(journalItemCreateForPurge.getEntityJournalItemId().getIdString(), journalItemCreateForPurge);
        journalItems = new ArrayList<>(testJournalItems.values());
        dao.createAll(journalItems);
        int rows = dao.purgeEntityJournal(now - 5, 10);

        Assert.assertEquals(rows, 1);
    }

    @Override
    protected String getSchema() {
        return "entitystore_test";
    }

    /**
     * Fills every field of the node, including a version of 0, a double value, and two tags (one
     * HIDDEN, one with no tag type). A round trip through the journal therefore exercises all of
     * these. Name and local id suffixes come from the current time.
     */
    private static TestNodeEntity createTestNode() {
        final UuidEntityId entityId = EntityId.createEntityId(UUID.randomUUID().toString(), UuidEntityId.class);
        final UuidEntityId accountId = EntityId.createEntityId(UUID.randomUUID().toString(), UuidEntityId.class);
        final NameEntityId nameEntityId = EntityId.createEntityId(UUID.randomUUID().toString(), NameEntityId.class);

        long random = System.currentTimeMillis();
        final TestNodeEntity testNodeEntity =  new TestNodeEntity(entityId, nameEntityId, accountId);
        testNodeEntity.setName("Test_Node_" + random);
        testNodeEntity.setVersion(0L);
        testNodeEntity.setTierId(EntityId.createEntityId(UUID.randomUUID().toString(), UuidEntityId.class));
        testNodeEntity.setUniqueLocalId("Unique_Local_Id_" + random);
        testNodeEntity.setHistorical(true);
        testNodeEntity.setNumberOfLicenseUnits(1);
        testNodeEntity.setCreationTimestamp(random);
        testNodeEntity.setPercent(33.33);
        testNodeEntity.setMachineId(EntityId.createEntityId(UUID.randomUUID().toString(), UuidEntityId.class));
        testNodeEntity.addTag("tag1", "value1", TagType.HIDDEN);
        testNodeEntity.addTag(new Tag("tag2", "value2", Tag.NO_TAG_TYPE));

        return testNodeEntity;
    }

    /**
     * Compares journal items retrieved from mysql by different queries.
     *
     * @param createdJournalItems items returned by a query
     * @param testJournalItems expected items keyed by journal item id
     */
    private static void compare(List<EntityJournalItem> createdJournalItems, Map<String, EntityJournalItem> testJournalItems) {

        // Checks only that each returned item matches the expected item with the same id; the size
        // assertions at each call site catch missing items.
        for (EntityJournalItem item : createdJournalItems) {
            Assert.assertTrue(item.isValueEqual(testJournalItems.get(item.getEntityJournalItemId().getIdString())));
        }
    }

}
