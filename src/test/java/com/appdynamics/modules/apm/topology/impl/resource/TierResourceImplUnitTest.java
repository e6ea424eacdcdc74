/*
 * Drives TierResourceImpl through a real EntityStoreImpl whose transaction support, transaction
 * context, helpers and DAOs are Mockito mocks, so each service call runs the store's transaction
 * path but touches no storage. Each test stubs the helper lookups it needs, calls one service
 * method and compares the result with a Model.Tier built by the same static factories. Because of
 * that, the expected and actual tiers share fixed values such as name "test name", version 7 and
 * BT limit 8888. Negative cases pass only when the call throws the exception named in
 * expectedExceptions.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.ApplicationTierEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationTierEntityRelationshipItem;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers.TierEntityMapper;
import com.appdynamics.modules.apm.topology.model.TierType;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.helpers.EntityRelationshipHelper;
import com.appdynamics.platform.services.entitystore.impl.EntityStoreImpl;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.TransactionHandler;
import com.appdynamics.platform.services.entitystore.impl.journal.JournalSyncProcessor;
import com.appdynamics.platform.services.entitystore.impl.tx.BaseTransactionContext;
import com.appdynamics.platform.services.entitystore.mappers.EntityMapper;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.Relationship;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionSupport;
import com.appdynamics.platform.services.threads.ThreadPoolFactoryAdministration;
import com.appdynamics.platform.services.time.SystemTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;

import org.mockito.AdditionalAnswers;
import org.mockito.ArgumentCaptor;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.equalTo;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

/**
 * Unit tests for {@link TierResourceImpl}.
 */
public class TierResourceImplUnitTest {

    /**
     * A real store, rebuilt before each test around the mocked transaction support.
     */
    private EntityStore entityStore;

    /**
     * Parent application fixture, returned by the stubbed parent lookups; its id string matches
     * the default parent id used by createTierRequest.
     */
    private ApplicationEntity appEntity;

    /**
     * Default request tier, recreated per test with a random tier id.
     */
    private Model.Tier tier;

    private TierResourceImpl service;

    /**
     * One time source shared by the store and the state recorder.
     */
    private SystemTime systemTime = new SystemTime();

    @Mock
    private RequestContextSessionService requestContextService;

    @Mock
    private EntityRelationshipHelper relationshipHelper;

    @Mock
    private EntityHelper entityHelper;

    @Mock
    private ThreadPoolFactoryAdministration threadPoolFactoryAdmin;

    @Mock
    private TransactionHandler transactionHandler;

    @Mock
    private EntityStoreTransactionSupport transactionSupport;

    @Mock
    private BaseTransactionContext transactionContext;

    @Mock
    private JournalSyncProcessor journalSyncProcessor;

    @BeforeMethod
    private void setup() {

        // Must come first, because the store constructor and the stubbing below both use these
        // mocks.
        MockitoAnnotations.initMocks(this);
        tier = createTierRequest();
        appEntity = createApplicationEntity();

        entityStore = new EntityStoreImpl(transactionSupport, threadPoolFactoryAdmin, transactionHandler, systemTime, journalSyncProcessor);
        // Every transaction the store begins gets the mocked context, which is how the tests later
        // route getDao calls to their own mocked DAOs.
        when(transactionSupport.begin(any(LifeCycleStateRecorder.class))).thenReturn(transactionContext);
        LifeCycleStateRecorder recorder = new LifeCycleStateRecorder(systemTime);

        // A real recorder is used so the store can record lifecycle state on a context that is
        // otherwise mocked.
        doReturn(recorder).when(transactionContext).getStateRecorder();

        service = new TierResourceImpl(entityStore, entityHelper, relationshipHelper,
                requestContextService, new SystemTime());

    }

    @Test
    public void testCreate() {

        // Mockito matches stubs by equals, so this reference must equal the one the service
        // derives from the same request field.
        EntityReference<UuidEntityId> applicationRef = EntityMapper.convert(tier.getParentApplicationReference());

        doReturn(appEntity).when(entityHelper).getEntityByReference(applicationRef, ApplicationEntity.class);
        ArgumentCaptor<TierEntity> tierEntityCaptor = ArgumentCaptor.forClass(TierEntity.class);
        // The captor records the TierEntity the service builds, and returnsFirstArg echoes it back
        // so the service maps that same entity into its response.
        when(entityHelper.createOrUpdateEntity(tierEntityCaptor.capture())).then(AdditionalAnswers.returnsFirstArg());

        // The relationship DAO is mocked, so writing the application–tier link inside the
        // transaction has no effect.
        ApplicationTierEntityRelationshipDao dao = mock(ApplicationTierEntityRelationshipDao.class);
        when(transactionContext.getDao(ApplicationTierEntityRelationshipItem.class)).thenReturn(dao);
        doNothing().when(dao).create(any(ApplicationTierEntityRelationshipItem.class));

        Model.Tier actual = service.create(tier);

        // The verify also captures, and getValue returns the most recent captured entity.
        verify(entityHelper).createOrUpdateEntity(tierEntityCaptor.capture());

        TierEntity actualEntity = tierEntityCaptor.getValue();

        // The expected entity reuses the captured id, so the comparison checks every other value
        // and does not depend on which id was chosen.
        TierEntity expectedEntity = createTierEntity(actualEntity.getId().getIdString());

        assertTrue(expectedEntity.isValueEqual(actualEntity));

        // The expected response is built from the captured tier and application ids, so equality
        // depends only on the mapped field values.
        Model.Tier expected = createTier(
                actualEntity.getId().getIdString(),
                actualEntity.getApplicationId().getIdString());

        assertThat(expected, equalTo(actual));
    }

    @Test(expectedExceptions = {IllegalArgumentException.class})
    public void testCreateWrongAccount() {


        // This parent reference uses a literal account id instead of the SYSTEM_ACCOUNT_ID
        // constant, and the tier type id instead of the application type that createTier uses.
        CommonModel.ObjectReference applicationObjectRef = CommonModel.ObjectReference.newBuilder()
                .setId("256007b4-df97-11e4-8a00-1681e6b88ec1")
                .setAccountId("256007b4-df97-11e4-8a00-1681e6b88ec1") // create with wrong account
                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString()).build();

        Model.Tier badRequest = Model.Tier.newBuilder(
                createTier("256007b4-df97-11e4-8a00-1681e6b88ec1"))
                .setParentApplicationReference(applicationObjectRef)
                .build();

        EntityReference<UuidEntityId> applicationRef = EntityMapper.convert(badRequest.getParentApplicationReference());

        // The parent lookup is stubbed for this reference, so the reference's own fields are what
        // separate this request from testCreate.
        doReturn(appEntity).when(entityHelper).getEntityByReference(applicationRef, ApplicationEntity.class);

        service.create(badRequest);

    }

    @Test(expectedExceptions = {IllegalArgumentException.class})
    public void testCreateNotEmpty() {

        // This request has no object reference and no active flag, and the test passes only if
        // create throws IllegalArgumentException.
        Model.Tier badRequest = createTierWithEmptyId();

        EntityReference<UuidEntityId> applicationRef = EntityMapper.convert(badRequest.getParentApplicationReference());

        doReturn(appEntity).when(entityHelper).getEntityByReference(applicationRef, ApplicationEntity.class);

        service.create(badRequest);
    }

    @Test
    public void testGet() {

        CommonModel.ObjectReference tierObjectRef = CommonModel.ObjectReference.newBuilder()
                .setId("776007b4-df97-11e4-8a00-1681e6b88ec1")
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString()).build();

        // This is built by hand to equal the reference the service derives from tierObjectRef; if
        // they differ, the unstubbed mock returns null and the equality assertion fails.
        EntityReference<UuidEntityId> tierRef = new EntityReference<>(
                new UuidEntityId(tierObjectRef.getId()),
                TopologyMetadata.TIER_ENTITY_TYPE_ID,
                MdsMetadata.SYSTEM_ACCOUNT_ID);

        TierEntity tierEntity = createTierEntity(tierObjectRef.getId());

        // The explicit type witness is needed because getEntityByReference is generic in its
        // return type.
        when(entityHelper.<TierEntity>getEntityByReference(tierRef)).thenReturn(tierEntity);

        Model.Tier actualTier = service.get(tierObjectRef);

        Model.Tier expectedTier = createTier(
                tierEntity.getId().getIdString(),
                tierEntity.getApplicationId().getIdString());

        assertThat(expectedTier, equalTo(actualTier));
    }

    @Test
    public void testGetNotExists() {

        CommonModel.ObjectReference tierObjectRef = CommonModel.ObjectReference.newBuilder()
                .setId("776007b4-df97-11e4-8a00-1681e6b88ec1")
                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString())
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()).build();

        EntityReference<UuidEntityId> tierRef = new EntityReference<>(
                new UuidEntityId(tierObjectRef.getId()),
                TopologyMetadata.TIER_ENTITY_TYPE_ID,
                MdsMetadata.SYSTEM_ACCOUNT_ID);

        // return null entity
        when(entityHelper.<TierEntity>getEntityByReference(tierRef)).thenReturn(null);

        Model.Tier actualTier = service.get(tierObjectRef);

        // A missing entity must come back as null from get, not as an exception.
        assertNull(actualTier);
    }

    @Test
    public void testDelete() {
        // The entity is converted from the request itself, so the stubbed write lookup returns a
        // tier consistent with the reference being deleted.
        TierEntity entity = TierEntityMapper.convert(tier,
                EntityId.createEntityId(tier.getParentApplicationReference().getId(), UuidEntityId.class));

        EntityReference<UuidEntityId> tierRef = EntityMapper.convert(tier.getObjectReference());

        doReturn(entity).when(entityHelper).getEntityByReferenceForWrite(tierRef, TierEntity.class);


        ApplicationTierEntityRelationshipDao dao = mock(ApplicationTierEntityRelationshipDao.class);
        when(transactionContext.getDao(ApplicationTierEntityRelationshipItem.class)).thenReturn(dao);

        // Stubs the clearing of the tier's relationship rows. The test makes no assertions, so it
        // passes whenever delete completes without throwing.
        doNothing().when(dao).clearRhsRelatedEntities(tierRef);

        service.delete(tier.getObjectReference());
    }

    @Test
    public void testGetAllForApplication() {

        EntityReference<UuidEntityId> applicationRef = EntityMapper.convert(tier.getParentApplicationReference());

        doReturn(appEntity).when(entityHelper).getEntityByReference(applicationRef, ApplicationEntity.class);

        // The two tiers get random ids so that their mapped responses differ only by id.
        EntityReference<UuidEntityId> tierRef1 = new EntityReference<>(
                new UuidEntityId(UUID.randomUUID()),
                TopologyMetadata.TIER_ENTITY_TYPE_ID, MdsMetadata.SYSTEM_ACCOUNT_ID);

        EntityReference<UuidEntityId> tierRef2 = new EntityReference<>(
                new UuidEntityId(UUID.randomUUID()),
                TopologyMetadata.TIER_ENTITY_TYPE_ID, MdsMetadata.SYSTEM_ACCOUNT_ID);

        TierEntity tierEntity1 = createTierEntity(tierRef1.getId().getIdString());
        TierEntity tierEntity2 = createTierEntity(tierRef2.getId().getIdString());

        Relationship<TierEntity, UuidEntityId> result =
                new Relationship<>(Arrays.asList(tierEntity1, tierEntity2));

        // The service receives both entities through the application–tier relationship of the
        // stubbed parent.
        doReturn(result).when(relationshipHelper).getRelationship(applicationRef, TopologyMetadata.APPLICATION_TIER_ENTITY_RELATIONSHIP_TYPE_ID);

        Collection<Model.Tier> actual = service.getAllForApplication(tier.getParentApplicationReference());

        Model.Tier expected1 = createTier(
                tierEntity1.getId().getIdString(),
                tierEntity1.getApplicationId().getIdString());

        Model.Tier expected2 = createTier(
                tierEntity2.getId().getIdString(),
                tierEntity2.getApplicationId().getIdString());

        Collection<Model.Tier> expected = Arrays.asList(expected1, expected2);

        // contains requires the same elements in the same order, so the service must keep the
        // relationship's order: tier 1 and then tier 2.
        assertThat(expected, contains(actual.toArray()));
    }

    @Test
    public void testGetAllForApplicationWithNoTiers() {

        EntityReference<UuidEntityId> applicationRef = EntityMapper.convert(tier.getParentApplicationReference());

        doReturn(appEntity).when(entityHelper).getEntityByReference(applicationRef, ApplicationEntity.class);


        // With an empty relationship the service must return an empty collection rather than null.
        Relationship<TierEntity, UuidEntityId> result =
                new Relationship<>(new ArrayList<>());

        doReturn(result).when(relationshipHelper).getRelationship(applicationRef,
                TopologyMetadata.APPLICATION_TIER_ENTITY_RELATIONSHIP_TYPE_ID);

        Collection<Model.Tier> actual = service.getAllForApplication(tier.getParentApplicationReference());

        assertThat(actual, empty());
    }

    @Test
    public void testUpdate() {

        // The random tier id keeps this request from clashing with the default tier, and the
        // parent id comes from appEntity so the parent lookup stub matches.
        Model.Tier request = createTierRequest(
                UUID.randomUUID().toString(),
                appEntity.getId().getIdString());

        EntityReference<UuidEntityId> applicationRef = EntityMapper.convert(request.getParentApplicationReference());

        doReturn(appEntity).when(entityHelper).getEntityByReference(applicationRef, ApplicationEntity.class);

        EntityReference<UuidEntityId> tierRef = new EntityReference<>(
                new UuidEntityId(request.getObjectReference().getId()),
                TopologyMetadata.TIER_ENTITY_TYPE_ID, MdsMetadata.SYSTEM_ACCOUNT_ID);

        // The stored tier differs from the request in every mutable field, for example version 6
        // against the request's 7 and BT limit 2 against 8888.
        TierEntity tierEntity = createTierEntity(tierRef.getId().getIdString());
        tierEntity.setName("existing name");
        tierEntity.setDescription("existing description");
        tierEntity.setType(TierType.DATABASE_SERVER);
        tierEntity.setScalingEnabled(false);
        tierEntity.setVisualization("existing visual");
        tierEntity.setBtTimestampMs(1L);
        tierEntity.setVersion(6L);
        tierEntity.setDiscoveredBtLimit(2);

        // The stored entity is tied to the request's parent application, so only the field values
        // differ.
        tierEntity.setApplicationId(new UuidEntityId(request.getParentApplicationReference().getId()));

        when(entityHelper.getEntityByReferenceForWrite(tierRef, TierEntity.class)).thenReturn(tierEntity);

        Model.Tier actual = service.update(request);
        // The test passes only if the response carries the request's value for each of those
        // differing fields.
        assertThat(request, equalTo(actual));
    }

    /**
     * The overloads below all delegate to createTier, so requests and expected tiers come from a
     * single source of field values.
     */
    protected static Model.Tier createTierRequest() {
        return createTierRequest("256007b4-df97-11e4-8a00-1681e6b88ec1");
    }

    protected static Model.Tier createTierRequest(String appId) {
        return createTier(appId);
    }

    protected static Model.Tier createTierRequest(String tierId, String appId) {
        return createTier(tierId, appId);
    }

    /**
     * Draws a random tier id, so each call yields a distinct tier.
     */
    protected static Model.Tier createTier(String appId) {
        return createTier(
                EntityId.createRandomEntityId(UuidEntityId.class).getIdString(),
                appId
        );
    }

    /**
     * Builds a tier in SYSTEM_ACCOUNT_ID with fixed values: APPLICATION_SERVER type, version 7,
     * active, scaling on, BT timestamp 9999 and BT limit 8888.
     */
    protected static Model.Tier createTier(String id, String appId) {

        CommonModel.ObjectReference ref = CommonModel.ObjectReference.newBuilder()
                .setId(id)
                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString())
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()).build();

        CommonModel.ObjectReference applicationRef = CommonModel.ObjectReference.newBuilder()
                .setId(appId)
                .setType(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString())
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()).build();

        return Model.Tier.newBuilder().setObjectReference(ref)
                .setName("test name").setType(Model.Tier.TierType.APPLICATION_SERVER)
                .setVersion(7L).setActive(true)
                .setDescription("test description")
                .setIsScalingEnabled(true)
                .setVisualization("test visual")
                .setBtTimestampMs(9999L)
                .setDiscoveredBtLimit(8888)
                .setParentApplicationReference(applicationRef).build();
    }

    /**
     * The same values as createTier, but with no object reference and no active flag, for the
     * create-validation test.
     */
    protected static Model.Tier createTierWithEmptyId() {

        CommonModel.ObjectReference applicationRef = CommonModel.ObjectReference.newBuilder()
                .setId("256007b4-df97-11e4-8a00-1681e6b88ec1")
                .setType(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString())
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()).build();

        return Model.Tier.newBuilder()
                .setName("test name").setType(Model.Tier.TierType.APPLICATION_SERVER)
                .setVersion(7L)
                .setDescription("test description")
                .setIsScalingEnabled(true)
                .setVisualization("test visual")
                .setBtTimestampMs(9999L)
                .setDiscoveredBtLimit(8888)
                .setParentApplicationReference(applicationRef).build();
    }

    /**
     * Mirrors createTier's field values on the entity side, but the application id is fixed.
     * Mapped tiers therefore match createTier only when its appId is that same literal.
     */
    private TierEntity createTierEntity(String id) {
        TierEntity tier = new TierEntity(
                new UuidEntityId(id), "test name",
                new UuidEntityId("256007b4-df97-11e4-8a00-1681e6b88ec1"),
                MdsMetadata.SYSTEM_ACCOUNT_ID);

        tier.setType(TierType.APPLICATION_SERVER);
        tier.setVersion(7L);
        tier.setDescription("test description");
        tier.setScalingEnabled(true);
        tier.setVisualization("test visual");
        tier.setDiscoveredBtLimit(8888);
        tier.setBtTimestampMs(9999L);
        return tier;
    }

    /**
     * The application id here equals createTierRequest's default parent id, which is what lets the
     * parent lookups in the create and list tests line up.
     */
    private ApplicationEntity createApplicationEntity() {
        ApplicationEntity entity = new ApplicationEntity(
                new UuidEntityId("256007b4-df97-11e4-8a00-1681e6b88ec1"),
                "test app", MdsMetadata.SYSTEM_ACCOUNT_ID);

        return entity;
    }
}
