/*
 * Integration tests for BusinessTransactionResource: create, get, update, delete, and queries by
 * string predicate, by EntityPredicate and by regular expression. Each test creates a fresh
 * application, tier and node through helpers from the base test class. It then builds an unsaved
 * business transaction that refers to them, calls the resource, and checks the result with
 * validateBT or validateBTWithoutTags. After every test, teardownMethod deletes all applications
 * and then every stored business transaction entity, so tests start from an empty store.
 * testCreateLimit replaces the mocked lifecycle configuration to force overflow, and restores it
 * in a finally block.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BusinessTransactionEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers.BusinessTransactionEntityMapper;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.BusinessTransactionResource;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.common.query.EntityPredicate;
import com.appdynamics.platform.services.common.query.EntityPredicateBuilder;
import com.appdynamics.platform.services.common.query.PropertyOperator;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.impl.helpers.EntityHelperImpl;
import com.appdynamics.platform.services.metametadata.MetaMetadataResource;
import com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.mockito.Matchers;
import org.mockito.Mockito;
import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class BusinessTransactionResourceImplTest extends BaseTopologyIntegrationTest {
    private BusinessTransactionResource businessTransactionResource;

    /**
     * Orders by name so validateBTCollection can compare an unordered query result with the
     * expected BTs pair by pair. Names within a test are distinct (a UUID suffix or different
     * fixed names), so sorting gives one order for both lists.
     */
    private static final Comparator<Model.BusinessTransaction> BT_COMPARATOR = new Comparator<Model.BusinessTransaction>(){
        @Override
        public int compare(Model.BusinessTransaction o1, Model.BusinessTransaction o2){
            return o1.getName().compareTo(o2.getName());
        }
    };

    @Override
    @BeforeClass
    protected void setupClass() {
        super.setupClass();
        // The injector is prepared by super.setupClass, so the resource can only be looked up
        // after that call.
        businessTransactionResource = injector.getInstance(BusinessTransactionResource.class);
    }

    @AfterMethod
    public void teardownMethod() {
        // Applications are deleted first. Business transactions are then found by entity type
        // through the entity helper rather than through the resource. They are mapped to DTOs and
        // deleted one by one through the resource by object reference.
        Collection<Model.Application> apps = appService.getAll();
        for (Model.Application app : apps) {
            appService.delete(app.getObjectReference());
        }

        EntityHelper entityHelper = injector.getInstance(EntityHelperImpl.class);
        Collection<BusinessTransactionEntity> businessTransactionEntities = entityHelper.getAllEntitiesOfType(TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID);
        Collection<Model.BusinessTransaction> bts = BusinessTransactionEntityMapper.toBusinessTransactions(businessTransactionEntities);
        for (Model.BusinessTransaction bt : bts) {
            businessTransactionResource.delete(bt.getObjectReference());
        }
    }


    private Model.BusinessTransaction createTopologyAndBT(){

        // The random UUID suffix makes each name unique, so a name predicate matches only this BT,
        // even when a test creates two of them.
        return createTopologyAndBT("btName" + UUID.randomUUID().toString());
    }

    /**
     * The application, tier and node are stored, but the returned BT is only built, not stored;
     * callers must pass it to create. The BT gets a random UUID id and id links to the three
     * entities. Excluded and background are false, the entry point type is POJO, and it has one
     * user-defined tag whose value is the name plus " as tag".
     */
    private Model.BusinessTransaction createTopologyAndBT(String btName) {
        // Create Dependency Objects
        Model.Application application = createApplication();
        Model.Tier originatingTier = createTier(application.getObjectReference());
        Model.Node createdNode = createNodeWithAppAgent(originatingTier.getObjectReference());


        Model.BusinessTransaction bt = Model.BusinessTransaction.newBuilder()
                .setObjectReference(getObjectRef(UUID.randomUUID().toString(), TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID.getIdString()))
                .setApplication(getOSS(application.getObjectReference().getId(), TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString()))
                .setOriginatingTier(getOSS(originatingTier.getObjectReference().getId(), TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString()))
                .setCreatedNode(getOSS(createdNode.getObjectReference().getId(), TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString()))
                .setName(btName)
                .setExcluded(false)
                .setBackground(false)
                .setTxEntryPointType("POJO")
                .addTags(CommonModel.Tag.newBuilder().setName("test tag").setValue(btName + " as tag")
                        .setTagType(CommonModel.TagType.USER_DEFINED).build())
                .build();

        return bt;
    }

    /**
     * Asserts that each non-tag field set by createTopologyAndBT is present and has the expected
     * value, including the fixed false flags and the POJO entry point type. Query tests use this
     * check alone.
     */
    private void validateBTWithoutTags(Model.BusinessTransaction bt, String id, String name,
                                       String appId, String originatingTierId, String createdNodeId, long version) {
        Assert.assertNotNull(bt);
        Assert.assertTrue(bt.hasObjectReference());
        validateObjectRef(bt.getObjectReference(), id, TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID.getIdString());
        Assert.assertTrue(bt.hasName());
        Assert.assertEquals(bt.getName(), name);
        Assert.assertTrue(bt.hasApplication());
        validateOSS(bt.getApplication(), appId, TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString());
        Assert.assertTrue(bt.hasOriginatingTier());
        validateOSS(bt.getOriginatingTier(), originatingTierId, TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString());
        Assert.assertTrue(bt.hasCreatedNode());
        validateOSS(bt.getCreatedNode(), createdNodeId, TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString());
        Assert.assertTrue(bt.hasBackground());
        Assert.assertEquals(bt.getBackground(), false);
        Assert.assertTrue(bt.hasExcluded());
        Assert.assertEquals(bt.getExcluded(), false);
        Assert.assertTrue(bt.hasTxEntryPointType());
        Assert.assertEquals(bt.getTxEntryPointType(), "POJO");
    }

    private void validateBT(Model.BusinessTransaction bt, String id, String name,
                            String appId, String originatingTierId, String createdNodeId, long version,
                            List<CommonModel.Tag> tags) {

        // The tag check is order-insensitive: the sizes must be equal, and each returned tag must
        // appear in the expected list.
        validateBTWithoutTags(bt, id, name, appId, originatingTierId, createdNodeId, version);

        List<CommonModel.Tag> actualTags = bt.getTagsList();
        Assert.assertEquals(actualTags.size(), tags.size());

        for (CommonModel.Tag actualTag : actualTags) {
            Assert.assertTrue(tags.contains(actualTag), "Unexpected tag " + actualTag.getName());
        }
    }

    @Test
    public void testCreate() {
        Model.BusinessTransaction bt =  createTopologyAndBT();

        // create returns the stored BT, which is checked against the ids and tags of the input.
        Model.BusinessTransaction btCreated = businessTransactionResource.create(bt);

        validateBT(btCreated, bt.getObjectReference().getId(), bt.getName(), bt.getApplication().getId(),
                bt.getOriginatingTier().getId(), bt.getCreatedNode().getId(), bt.getVersion(), bt.getTagsList());
    }

    @Test
    public void testCreateLimit(){
        MetaMetadataResource metaMetadataResource =  injector.getInstance(MetaMetadataResource.class);
        EntityHelperImpl entityHelper = injector.getInstance(EntityHelperImpl.class);
        try {
            // Mock the "getEntityLifecycleConfiguration" call to MDS after package level caches are cleared
            Mockito.reset(metaMetadataResource);
            // Both resets come before the stub below. The existing comment calls these caches
            // package-level; clearing them makes the next lifecycle-configuration lookup use the
            // stubbed overflow limit.
            entityHelper.resetCaches();
            // entity config with an overflow limit of one
            Mockito.when(metaMetadataResource.getEntityLifecycleConfiguration(Matchers.anyString())).
                    thenReturn(MetaMetadataModel.EntityLifecycleConfiguration.newBuilder().setEntityType("").setCreateRateLimitPerMinute(-1).
                setOverflowLimit(1).setOverflowLimitEntitySupport(true).setSoftDeleteIntervalMillis(-1).
                setHardDeleteIntervalMillis(-1).build());

            Model.BusinessTransaction bt = createTopologyAndBT();

            // The first BT fits within the overflow limit of one, so it is stored and returned as
            // given.
            Model.BusinessTransaction btCreated1 = businessTransactionResource.create(bt);
            validateBT(btCreated1, bt.getObjectReference().getId(), bt.getName(), bt.getApplication().getId(),
                    bt.getOriginatingTier().getId(), bt.getCreatedNode().getId(), bt.getVersion(), bt.getTagsList());

            // The builder copies every field of bt, including its object reference, and changes
            // only the name.
            Model.BusinessTransaction bt2 = Model.BusinessTransaction.newBuilder(bt)
                    .setName("btName" + UUID.randomUUID().toString()).build();
            // try to create another new BT, this one will overflow
            Model.BusinessTransaction btCreated2 = businessTransactionResource.create(bt2);
            // Past the limit, create returns a BT named "BT Overflow" instead of the requested
            // one.
            Assert.assertEquals(btCreated2.getName(), "BT Overflow");

            // try to create another new BT, this one will overflow again, overflow BT is returned again
            Model.BusinessTransaction btCreated3 = businessTransactionResource.create(Model.BusinessTransaction.newBuilder(bt)
                    .setName("btName" + UUID.randomUUID().toString()).build());
            Assert.assertEquals(btCreated3.getName(), "BT Overflow");
            // Both overflowing creates return the same overflow entity, as shown by the equal ids.
            Assert.assertEquals(btCreated2.getObjectReference().getId(), btCreated3.getObjectReference().getId());
        } finally {
            // Running in finally restores the mock and clears the caches again even when an
            // assertion fails, so the limit of one does not reach later tests.
            resetMock(metaMetadataResource);
            entityHelper.resetCaches();
        }
    }

    @Test
    public void testGet() {
        Model.BusinessTransaction bt =  createTopologyAndBT();

        // get returns null for a reference that has not been stored yet, so this check must run
        // before create.
        Model.BusinessTransaction btBeforeCreate = businessTransactionResource.get(bt.getObjectReference());
        Assert.assertNull(btBeforeCreate);

        businessTransactionResource.create(bt);

        Model.BusinessTransaction btAfterCreate = businessTransactionResource.get(bt.getObjectReference());
        validateBT(btAfterCreate, bt.getObjectReference().getId(), bt.getName(), bt.getApplication().getId(),
                bt.getOriginatingTier().getId(), bt.getCreatedNode().getId(), bt.getVersion(), bt.getTagsList());
    }

    @Test
    public void testUpdate() {
        Model.BusinessTransaction bt =  createTopologyAndBT();

        Model.BusinessTransaction btCreated = businessTransactionResource.create(bt);

        CommonModel.Tag newTag = CommonModel.Tag.newBuilder().setName("new tag").setValue("new tag value")
                .setTagType(CommonModel.TagType.USER_DEFINED).build();
        // The expected tags are the created tags plus the new one, because addTags on a copied
        // builder appends to the existing list.
        List<CommonModel.Tag> expectedTagList = new ArrayList<>(btCreated.getTagsList());
        expectedTagList.add(newTag);

        // The update is built from the stored BT returned by create, with a new name and one extra
        // tag.
        Model.BusinessTransaction btToUpdate = Model.BusinessTransaction.newBuilder(btCreated).setName("newName")
                .addTags(newTag).build();

        Model.BusinessTransaction btUpdated = businessTransactionResource.update(btToUpdate);

        // The id and the application, tier and node links must stay those of the original, while
        // the name and tags reflect the update.
        validateBT(btUpdated, bt.getObjectReference().getId(), "newName", bt.getApplication().getId(),
                bt.getOriginatingTier().getId(), bt.getCreatedNode().getId(), bt.getVersion() +  1 , expectedTagList);
    }

    @Test
    public void testDelete() {
        Model.BusinessTransaction bt =  createTopologyAndBT();
        Model.BusinessTransaction btCreated = businessTransactionResource.create(bt);
        // Deletes by the input's reference, then looks up by the created BT's reference;
        // testCreate shows both carry the same id.
        businessTransactionResource.delete(bt.getObjectReference());

        // Assert BT is removed
        Assert.assertNull(businessTransactionResource.get(btCreated.getObjectReference()));
    }

    @Test
    public void testGetAllMatchingStringPredicate() {
        // Creating two BTs
        Model.BusinessTransaction bt1 = createTopologyAndBT();
        businessTransactionResource.create(bt1);

        Model.BusinessTransaction bt2 = createTopologyAndBT();
        businessTransactionResource.create(bt2);

        // The query string has the form "name = <value>", with the generated name unquoted.
        String predicateString = "name = " + bt1.getName();
        Collection<Model.BusinessTransaction> btsByPredicate = businessTransactionResource.
                getAllBusinessTransactionsMatchingPredicate(predicateString);

        // Verify only 1 bt is returned
        Assert.assertEquals(1, btsByPredicate.size());
        Model.BusinessTransaction btByPredicate = btsByPredicate.iterator().next();
        validateBTWithoutTags(btByPredicate, bt1.getObjectReference().getId(), bt1.getName(),
                bt1.getApplication().getId(), bt1.getOriginatingTier().getId(), bt1.getCreatedNode().getId(),
                bt1.getVersion());

        // Check for both BTs using or
        predicateString = "(" + predicateString + " or name = " + bt2.getName() + ")";
        btsByPredicate = businessTransactionResource.getAllBusinessTransactionsMatchingPredicate(predicateString);

        validateBTCollection(btsByPredicate, bt1, bt2);
    }

    @Test
    public void testGetAllMatchingEntityPredicateObject() {
        // Creating two BTs
        Model.BusinessTransaction bt1 = createTopologyAndBT();
        businessTransactionResource.create(bt1);

        Model.BusinessTransaction bt2 = createTopologyAndBT();
        businessTransactionResource.create(bt2);

        // Check for 1 BT using IN
        EntityPredicate predicate = new EntityPredicateBuilder().property(Collections.singletonList("name"),
                PropertyOperator.IN, Collections.singletonList(bt1.getName()));
        Collection<Model.BusinessTransaction> btsByPredicate = businessTransactionResource.
                getAllBusinessTransactionsMatchingPredicate(predicate);

        // Verify only 1 bt is returned
        Assert.assertEquals(1, btsByPredicate.size());
        Model.BusinessTransaction btByPredicate = btsByPredicate.iterator().next();
        validateBTWithoutTags(btByPredicate, bt1.getObjectReference().getId(), bt1.getName(),
                bt1.getApplication().getId(), bt1.getOriginatingTier().getId(), bt1.getCreatedNode().getId(),
                bt1.getVersion());

        // Check for both BTs using IN
        List<String> btNames = new ArrayList<>(2);
        btNames.add(bt1.getName());
        btNames.add(bt2.getName());
        predicate = new EntityPredicateBuilder().property(Collections.singletonList("name"),
                PropertyOperator.IN, btNames);

        btsByPredicate = businessTransactionResource.getAllBusinessTransactionsMatchingPredicate(predicate);

        validateBTCollection(btsByPredicate, bt1, bt2);
    }

    @Test
    public void testGetByRegexpPredicate() {
        // Creating three BTs
        Model.BusinessTransaction bt1 = createTopologyAndBT("BusinessTransaction1");
        businessTransactionResource.create(bt1);

        Model.BusinessTransaction bt2 = createTopologyAndBT("BusinessTransaction2");
        businessTransactionResource.create(bt2);

        Model.BusinessTransaction bt3 = createTopologyAndBT("BusinessTransactionA");
        businessTransactionResource.create(bt3);

        // Check for 2 BTs
        EntityPredicate predicate = new EntityPredicateBuilder().property(Collections.singletonList("name"),
                PropertyOperator.REGEXP, Pattern.compile("BusinessTransaction\\d"));
        Collection<Model.BusinessTransaction> btsByPredicate = businessTransactionResource.
                getAllBusinessTransactionsMatchingPredicate(predicate);

        validateBTCollection(btsByPredicate, bt1, bt2);

        // Check for 3 BTs
        predicate = new EntityPredicateBuilder().property(Collections.singletonList("name"),
                PropertyOperator.REGEXP, Pattern.compile("BusinessTransaction."));
        btsByPredicate = businessTransactionResource.
                getAllBusinessTransactionsMatchingPredicate(predicate);
        validateBTCollection(btsByPredicate, bt1, bt2, bt3);

        // Check for non-existent
        predicate = new EntityPredicateBuilder().property(Collections.singletonList("name"),
                PropertyOperator.REGEXP, Pattern.compile("BT.*"));
        btsByPredicate = businessTransactionResource.
                getAllBusinessTransactionsMatchingPredicate(predicate);
        Assert.assertEquals(btsByPredicate.size(), 0);
    }

    /**
     * Both sides are copied into lists, sorted by name and compared by index. Sizes are checked
     * first, so the loop never reads past the expected list. Arrays.asList gives a fixed-size
     * list, which can still be sorted in place.
     */
    private void validateBTCollection(Collection<Model.BusinessTransaction> collection, Model.BusinessTransaction...bts) {
        List<Model.BusinessTransaction> actualBtList = new ArrayList<>(collection);
        List<Model.BusinessTransaction> expectedBtList = Arrays.asList(bts);

        Assert.assertEquals(actualBtList.size(), expectedBtList.size());

        Collections.sort(expectedBtList, BT_COMPARATOR);
        Collections.sort(actualBtList, BT_COMPARATOR);

        for (int i = 0; i < actualBtList.size(); i++) {
            Model.BusinessTransaction actual = actualBtList.get(i);
            Model.BusinessTransaction expected = expectedBtList.get(i);

            validateBTWithoutTags(actual, expected.getObjectReference().getId(), expected.getName(),
                    expected.getApplication().getId(), expected.getOriginatingTier().getId(), expected.getCreatedNode().getId(),
                    expected.getVersion());
        }
    }
}
