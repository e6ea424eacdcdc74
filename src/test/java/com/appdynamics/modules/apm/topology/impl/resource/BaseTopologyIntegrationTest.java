/*
 * Base class for topology integration tests: it wires the topology and JDBI DAO Guice modules over
 * the mds_topology schema, fetches the application, tier and node resources from the injector, and
 * offers helpers that build and persist test entities. The helpers chain in a fixed order, because
 * each child needs its parent's reference. An application is created first and its reference goes
 * into a tier, the tier's reference goes into a node, and the three ids then go into a backend
 * builder. Static overloads take the resources as arguments, while instance overloads pass the
 * injected fields.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.JdbiTopologyDaoModule;
import com.appdynamics.modules.apm.topology.impl.jdbi.upgrade.JdbiTopologyUpgrade;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.ApplicationResource;
import com.appdynamics.modules.apm.topology.service.NodeResource;
import com.appdynamics.modules.apm.topology.service.TierResource;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.jdbi.dao.BaseJdbiEntityStoreIntegrationTest;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;

/**
 * The type arguments pick the JDBI persistence configuration and the topology upgrade class,
 * matching createConfig and getUpgradeClass below.
 */
public abstract class BaseTopologyIntegrationTest
        extends BaseJdbiEntityStoreIntegrationTest<JdbiServicePersistenceConfiguration, JdbiTopologyUpgrade> {

    /**
     * Set in setupClass and null until it runs; the instance helpers rely on these fields.
     */
    protected TierResource tierResource;
    protected ApplicationResource appService;
    protected NodeResource nodeService;

    @Override
    @BeforeClass
    protected void setupClass() {
        // The base setup builds the injector, so it has to run before the resources are fetched
        // from it.
        super.setupClass();
        appService = injector.getInstance(ApplicationResource.class);
        tierResource = injector.getInstance(TierResource.class);
        nodeService = injector.getInstance(NodeResource.class);
    }

    @Override
    protected String getSchema() {
        return "mds_topology";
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
        final List<Module> result = new ArrayList<>(3);
        result.add(new TopologyModule());
        result.add(new JdbiTopologyDaoModule());
        return result;
    }

    protected Model.Application createApplication() {
        return createApplication(appService);
    }

    /**
     * Random name and id make each call yield a distinct application; the method returns what the
     * resource's create returns, not the built input.
     */
    protected static Model.Application createApplication(ApplicationResource applicationResource) {
        Model.Application app = Model.Application.newBuilder()
                .setName("test app " + UUID.randomUUID().toString())
                .setObjectReference(ApplicationResourceImplTest.getApplicationRef(UUID.randomUUID().toString()))
                .build();

        return applicationResource.create(app);
    }

    public Model.Tier createTier(CommonModel.ObjectReference applicationRef) {
        return createTier(applicationRef, tierResource);
    }

    /**
     * Persists a new tier under the given application and returns the resource's result, whose
     * reference callers pass on to node creation.
     */
    public static Model.Tier createTier(CommonModel.ObjectReference applicationRef, TierResource tierResource) {
        return tierResource.create(createTierDto(applicationRef));
    }

    /**
     * Builds without saving. The id is a random UUID entity id and the account is the system
     * account; the other fields are fixed test values, such as version 7, so tests can compare
     * against them.
     */
    protected static Model.Tier createTierDto(CommonModel.ObjectReference applicationRef) {
        return Model.Tier.newBuilder()
                .setObjectReference(
                        CommonModel.ObjectReference.newBuilder()
                                .setId(EntityId.createRandomEntityId(UuidEntityId.class).getIdString())
                                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString())
                                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
                                .build()
                )
                .setName("tier name " + UUID.randomUUID().toString())
                .setType(Model.Tier.TierType.APPLICATION_SERVER)
                .setActive(true)
                .setVersion(7L)
                .setDescription("test description")
                .setIsScalingEnabled(true)
                .setVisualization("test visual")
                .setBtTimestampMs(9999L)
                .setDiscoveredBtLimit(8888)
                .setParentApplicationReference(applicationRef)
                .build();
    }

    protected Model.Node createNodeWithAppAgent(CommonModel.ObjectReference tierReference) {
        return createNodeWithAppAgent(tierReference, nodeService);
    }

    protected static Model.Node createNodeWithAppAgent(CommonModel.ObjectReference tierReference, NodeResource nodeResource) {
        return nodeResource.create(createNodeDto(true, tierReference));
    }

    /**
     * Passes a null tier reference, so the node is created with no parent tier set.
     */
    protected Model.Node createNodeWithAppAgentWithoutTier() {
        return nodeService.create(createNodeDto(true, null));
    }

    /**
     * Builds an unsaved node with random node, machine and unique local ids, all under the system
     * account. An app agent is attached only when withAppAgent is true, and the tier reference
     * only when it is not null; the closing asserts confirm that agent presence matches the flag.
     */
    protected static Model.Node createNodeDto(boolean withAppAgent, CommonModel.ObjectReference tierRef) {
        CommonModel.ObjectReference ref = CommonModel.ObjectReference.newBuilder()
                .setId(UUID.randomUUID().toString())
                .setType(TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString())
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
                .build();

        // Stays null when withAppAgent is false; the ternary below then never passes it to
        // setAppAgent.
        Model.AppAgent appAgent = null;

        if (withAppAgent) {
            CommonModel.ObjectReference agentRef = CommonModel.ObjectReference.newBuilder()
                    .setId(UUID.randomUUID().toString())
                    .setType(TopologyMetadata.APP_AGENT_ENTITY_TYPE_ID.getIdString())
                    .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
                    .build();

            // The agent is named after the node's id, which is also the node's name.
            appAgent = Model.AppAgent.newBuilder()
                    .setObjectReference(agentRef)
                    .setName(ref.getId())
                    .build();
        }

        CommonModel.ObjectReference machineRef = CommonModel.ObjectReference.newBuilder()
                .setId(UUID.randomUUID().toString())
                .setType(TopologyMetadata.MACHINE_ENTITY_TYPE_ID.getIdString())
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
                .build();

        Model.Node.Builder builder = Model.Node.newBuilder()
                .setObjectReference(ref)
                .setName(ref.getId())
                .setType(Model.Node.NodeType.GLASSFISH_3X)
                .setActive(true)
                .setNumberOfLicenseUnits(5)
                .setUniqueLocalId(UUID.randomUUID().toString())
                .setVersion(1)
                .setMachineReference(machineRef);

        // Skipping the setter for null leaves the parent tier unset rather than passing null to
        // the builder.
        if (tierRef != null) {
            builder.setParentTierReference(tierRef);
        }

        Model.Node node = withAppAgent
                ? builder.setAppAgent(appAgent).build()
                : builder.build();

        if (!withAppAgent) {
            Assert.assertFalse(node.hasAppAgent());
        }
        else {
            Assert.assertTrue(node.hasAppAgent());
        }

        return node;
    }

    /**
     * Builds a business transaction linked to the given application, tier and node ids but does
     * not persist it; the caller must create it. The name and reference id are random, and it is
     * neither excluded nor background, with a POJO entry point.
     */
    public static Model.BusinessTransaction createBT(String appId, String tierId, String nodeId) {

        Model.BusinessTransaction bt = Model.BusinessTransaction.newBuilder()
                .setObjectReference(
                        getObjectRef(
                                UUID.randomUUID().toString(),
                                TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID.getIdString()))
                .setApplication(getOSS(appId, TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString()))
                .setOriginatingTier(getOSS(tierId, TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString()))
                .setCreatedNode(getOSS(nodeId, TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString()))
                .setName("btName" + UUID.randomUUID().toString())
                .setExcluded(false).setBackground(false)
                .setTxEntryPointType("POJO")
                .build();

        return bt;
    }
    public Model.Backend createTopologyAndBackend() {
        return createTopologyAndBackend(appService, tierResource, nodeService);
    }

    public static Model.Backend createTopologyAndBackend(ApplicationResource applicationResource,
            TierResource tierResource, NodeResource nodeResource) {
        return createTopologyAndBackendBuilder(applicationResource, tierResource, nodeResource).build();
    }


    protected Model.Backend.Builder createTopologyAndBackendBuilder() {
        return createTopologyAndBackendBuilder(appService, tierResource, nodeService);
    }

    /**
     * Persists an application, a tier under it and a node under that tier, in that order, since
     * each call needs the previous entity's reference. The backend itself is returned as an
     * unbuilt, unsaved builder so callers can add fields such as tags first.
     */
    protected static Model.Backend.Builder createTopologyAndBackendBuilder(ApplicationResource applicationResource,
            TierResource tierResource, NodeResource nodeResource) {

        Model.Application application = createApplication(applicationResource);
        Model.Tier tier = createTier(application.getObjectReference(), tierResource);
        Model.Node node = createNodeWithAppAgent(tier.getObjectReference(), nodeResource);

        // The backend points at the three created entities by id as short summaries; its version
        // is not set, so it keeps the builder default that the backend tests compare against.
        Model.Backend.Builder builder = Model.Backend.newBuilder()
                .setObjectReference(getObjectRef(
                        UUID.randomUUID().toString(),
                        TopologyMetadata.BACKEND_ENTITY_TYPE_ID.getIdString()))
                .setApplication(getOSS(application.getObjectReference().getId(),
                        TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString()))
                .setTier(getOSS(tier.getObjectReference().getId(),
                        TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString()))
                .setNode(getOSS(node.getObjectReference().getId(),
                        TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString()))
                .setName("backend name" + UUID.randomUUID().toString())
                .setExitPointType("exitType")
                .setExitPointSubType("exitSub")
                .setIdentifierProperties("idProp")
                .setDiscovered("disc");

        return builder;
    }

    /**
     * Uses the system account id every time, which validateObjectRef then requires.
     */
    protected static CommonModel.ObjectReference getObjectRef(String id, String type) {
        return CommonModel.ObjectReference.newBuilder()
                .setId(id)
                .setType(type)
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
                .build();
    }

    /**
     * Same fields as getObjectRef, but for the short summary type used in the backend and business
     * transaction links.
     */
    protected static CommonModel.ObjectShortSummary getOSS(String id, String type) {
        return CommonModel.ObjectShortSummary.newBuilder()
                .setId(id)
                .setType(type)
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
                .build();
    }

    /**
     * Checks that each field is present as well as equal, and expects the system account id
     * whatever id and type are passed.
     */
    protected void validateObjectRef(CommonModel.ObjectReference ref, String id, String type) {
        Assert.assertNotNull(ref);
        Assert.assertTrue(ref.hasId());
        Assert.assertEquals(ref.getId(), id);
        Assert.assertTrue(ref.hasType());
        Assert.assertEquals(ref.getType(), type);
        Assert.assertTrue(ref.hasAccountId());
        Assert.assertEquals(ref.getAccountId(), MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString());
    }

    /**
     * Same checks as validateObjectRef, applied to a short summary.
     */
    protected void validateOSS(CommonModel.ObjectShortSummary oss, String id, String type) {
        Assert.assertNotNull(oss);
        Assert.assertTrue(oss.hasId());
        Assert.assertEquals(oss.getId(), id);
        Assert.assertTrue(oss.hasType());
        Assert.assertEquals(oss.getType(), type);
        Assert.assertTrue(oss.hasAccountId());
        Assert.assertEquals(oss.getAccountId(), MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString());
    }
}
