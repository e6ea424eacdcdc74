/*
 * Checks that node and application reads are served from the entity cache store rather than
 * straight from persistence. The setup forces the Redis-backed cache implementation and replaces
 * the CacheStore with a Mockito mock. It then initializes node and application cache types with a
 * zero local TTL. Each test creates an entity, loads it, renames the in-memory copy and serializes
 * it. It then stubs the mock to return those bytes, so a later get that reports the new name
 * proves the value came through the cache path. The cache flag is process-wide, so tearDown
 * restores it.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.jdbi.lifecycle.JdbiTopologyLifecycleModule;
import com.appdynamics.modules.apm.topology.impl.jdbi.upgrade.JdbiTopologyUpgrade;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeEntity;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.ApplicationResource;
import com.appdynamics.modules.apm.topology.service.NodeResource;
import com.appdynamics.platform.services.cache.CacheImplType;
import com.appdynamics.platform.services.cache.CacheObjectKey;
import com.appdynamics.platform.services.cache.CacheStore;
import com.appdynamics.platform.services.cache.DataReader;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.FlagsImpl;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache.CacheRepository;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache.EntityStoreCacheSerializer;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.inject.AbstractModule;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.mockito.Mockito;
import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class TopologyEntityCacheTest extends BaseTopologyIntegrationTest {

    private ApplicationResource applicationResource;
    private NodeResource nodeService;
    private EntityHelper entityHelper;
    /**
     * Created at field initialization so the same mock exists before getCacheModule binds it and
     * stays shared by both tests.
     */
    private CacheStore store = Mockito.mock(CacheStore.class);
    private String originalCacheImplType;

    @Override
    @BeforeClass
    protected void setupClass() {
        // The current flag value is saved first so tearDown can put it back after this class
        // changes it.
        originalCacheImplType = FlagsImpl.getInstance().getCacheImplementationType();
        FlagsImpl.getInstance().setCacheImplementationType(CacheImplType.REDISBACKED.name());
        // The flag is set before the base setup runs, so anything built during that setup sees the
        // Redis-backed implementation.
        super.setupClass();
        // Later resource calls run as the system user; tearDown logs out again.
        injector.getInstance(RequestContextLoginService.class).loginAsSystem();
        applicationResource = injector.getInstance(ApplicationResource.class);
        nodeService = injector.getInstance(NodeResource.class);
        entityHelper = injector.getInstance(EntityHelper.class);
        //Override the local cache TTL with 0 before the cache is initialized.
        CacheConfiguration zeroLocalNodeCacheTTLConfig = new NodeEntityCacheConfiguration() {
            @Override
            public int getLocalCacheTtlInSeconds() {
                return 0;
            }
        };
        CacheConfiguration zeroLocalAppCacheTTLConfig = new ApplicationEntityCacheConfiguration() {
            @Override
            public int getLocalCacheTtlInSeconds() {
                return 0;
            }
        };
        // Both anonymous configurations keep the rest of their parent's settings and differ only
        // in local TTL, and they cover exactly the two entity types these tests read back.
        injector.getInstance(CacheRepository.class).initializeForType(zeroLocalNodeCacheTTLConfig);
        injector.getInstance(CacheRepository.class).initializeForType(zeroLocalAppCacheTTLConfig);

    }

    @AfterClass
    protected void tearDown() {
        FlagsImpl.getInstance().setCacheImplementationType(originalCacheImplType);
        injector.getInstance(RequestContextLoginService.class).logout();
    }

    @Override
    protected String getSchema() {
        return "mds_topology";
    }

    @Override
    public Module getCacheModule() {
        return new AbstractModule() {
            @Override
            protected void configure() {
                // Binding the instance makes every CacheStore lookup in the injector hit the mock,
                // which answers only what a test stubs.
                bind(CacheStore.class).toInstance(store);
            }
        };
    }

    @Override
    protected Class<JdbiTopologyUpgrade> getUpgradeClass() {
        return JdbiTopologyUpgrade.class;
    }

    @Override
    protected JdbiServicePersistenceConfiguration createConfig() {
        return new JdbiServicePersistenceConfiguration();
    }

    @Override
    protected List<Module> getModules() {
        // The initial capacity is only a sizing hint; the list still grows to hold every base
        // module plus the lifecycle module.
        List<Module> result = new ArrayList<Module>(3);
        result.addAll(super.getModules());
        result.add(new JdbiTopologyLifecycleModule());
        return result;
    }

    @Test
    public void testCreateNode() throws Exception {
        // The tier reference uses a random UUID, the tier entity type and the system account id,
        // so the node's account id later comes from this reference.
        CommonModel.ObjectReference tierRef =  CommonModel.ObjectReference.newBuilder()
                .setId(UUID.randomUUID().toString())
                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString())
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
                .build();

        Model.Node node = createNodeDto(true, tierRef);
        Model.Node result = nodeService.create(node);
        Assert.assertNotNull(result);

        CommonModel.ObjectReference nodeReference = node.getObjectReference();
        UuidEntityId nodeId = EntityId.createEntityId(nodeReference.getId(), UuidEntityId.class);
        NameEntityId typeId = TopologyMetadata.NODE_ENTITY_TYPE_ID;
        UuidEntityId accountId = EntityId.createEntityId(nodeReference.getAccountId(), UuidEntityId.class);

        EntityReference<UuidEntityId> nodeEntityReference = new EntityReference<>(
                nodeId,
                typeId,
                accountId
        );

        // The node is loaded through the entity helper so its serialized form matches what the
        // cache serializer expects for NodeEntity.
        NodeEntity nodeEntity = entityHelper.getEntityByReferenceForWrite(nodeEntityReference, NodeEntity.class);
        EntityStoreCacheSerializer<EntityReference,NodeEntity> storeAdapter = new EntityStoreCacheSerializer<>(NodeEntity.class);
        // The millisecond suffix makes the name differ from the one the node was created with, so
        // a match can only come from the stubbed bytes.
        String cachedNodeName = "cached" + System.currentTimeMillis();
        nodeEntity.setName(cachedNodeName);
        byte[] nodeAsBytes = storeAdapter.serializeValue(nodeEntity);
        // The any() matchers answer every key, and on this shared mock the last stubbing wins, so
        // this line overrides whatever the other test stubbed and must come just before the read.
        Mockito.when(store.getMapEntry(Mockito.any(CacheObjectKey.class),Mockito.any(DataReader.class))).thenReturn(nodeAsBytes);

        // The name check passes only when this get decodes the stubbed bytes; reading the stored
        // node would return its original name.
        Model.Node found = nodeService.get(node.getObjectReference());
        Assert.assertEquals(found.getName(),cachedNodeName);

    }

    @Test
    public void testCreateApplication() throws Exception {
        Model.Application application = createApplication();
        Assert.assertNotNull(application);

        CommonModel.ObjectReference applicationReference = application.getObjectReference();
        UuidEntityId applicationId = EntityId.createEntityId(applicationReference.getId(), UuidEntityId.class);
        NameEntityId typeId = TopologyMetadata.APPLICATION_ENTITY_TYPE_ID;
        UuidEntityId accountId = EntityId.createEntityId(applicationReference.getAccountId(), UuidEntityId.class);

        EntityReference<UuidEntityId> applicationEntityReference = new EntityReference<>(
                applicationId,
                typeId,
                accountId
        );

        // Same steps as the node test: load the stored application, rename the copy, serialize it
        // and stub the mock with those bytes.
        ApplicationEntity applicationEntity = entityHelper.getEntityByReferenceForWrite(applicationEntityReference, ApplicationEntity.class);
        EntityStoreCacheSerializer<EntityReference,ApplicationEntity> storeAdapter = new EntityStoreCacheSerializer<>(ApplicationEntity.class);
        String cachedAppName = "cached" + System.currentTimeMillis();
        applicationEntity.setName(cachedAppName);
        byte[] applicationAsBytes = storeAdapter.serializeValue(applicationEntity);
        Mockito.when(store.getMapEntry(Mockito.any(CacheObjectKey.class),Mockito.any(DataReader.class))).thenReturn(applicationAsBytes);

        Model.Application found = applicationResource.get(application.getObjectReference());
        // Equality with the renamed value shows the application was served through the cache store
        // mock.
        Assert.assertEquals(found.getName(), cachedAppName);
    }
}
