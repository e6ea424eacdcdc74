/*
 * Integration tests for the node resource that also count the publish-subscribe events raised for
 * node entities. Before each test, after waiting out events left from the previous test, a fresh
 * subscriber filtered to the node entity type on the entity-related topics is registered and its
 * counter reset. After each test it is removed again. Tests create, read, update and delete nodes
 * through nodeService. Where they check events, they call waitForPendingDispatches before
 * comparing the counter, so deliveries still in flight are counted. The class runs logged in as
 * the system account.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.pubsub.PubSubEntitySupport;
import com.appdynamics.platform.services.pubsub.PubSubService;
import com.appdynamics.platform.services.pubsub.Subscriber;
import com.appdynamics.platform.services.pubsub.Topic;
import com.appdynamics.platform.services.pubsub.TopicFilter;
import com.appdynamics.platform.services.pubsub.TopicFilterCondition;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Test class for the Node resource.
 */
public class NodeResourceImplTest extends BaseTopologyIntegrationTest {
    /**
     * Set from the injector in setupClass, which TestNG runs before the per-test hooks that use
     * it.
     */
    private PubSubService pubSubService;
    private static final Logger logger = Logger.getLogger(NodeResourceImpl.class.getName());

    /**
     * Limits the subscription to events whose entity type is the node type, so events for tiers or
     * other entities never touch the counter.
     */
    private static final TopicFilterCondition NODE_TYPE_FILTER_CONDITION =
            new TopicFilterCondition(TopicFilter.ENTITY_TYPE,
                    TopologyMetadata.NODE_ENTITY_TYPE_ID.getName());
    /**
     * Reset before each test and raised by the subscriber; volatile so the test thread sees
     * increments made wherever the subscriber runs.
     */
    private volatile int subscriberInvocationCount = 0;

    private Subscriber subscriber;

    /**
     * Builds a new subscriber for each test, so the instance removed in tearDownMethod is exactly
     * the one registered in setUpMethod.
     */
    private void initSubscriber() {
        subscriber = new Subscriber() {
            @Override
            public Void handle(Topic t, String ... data) {
                // The payload is turned back into the node's entity reference only for the log
                // line; each delivery counts once, whatever its content.
                EntityReference<UuidEntityId> nodeEntityReference = PubSubEntitySupport.deSerialize(data);
                subscriberInvocationCount++;
                logger.info("Received node related event for "+nodeEntityReference+", current subscriber invocation count is "+subscriberInvocationCount);
                return null;
            }

            @Override
            public String getDisplayName() {
                return this.getClass().getSimpleName();
            }
        };
    }

    /**
     * Starts from a node without an agent (createNodeDto with false) and appends the tag by
     * rebuilding the DTO.
     */
    Model.Node createNodeDtoWithTag(CommonModel.Tag tag, CommonModel.ObjectReference tierRef) {
        Model.Node node = createNodeDto(false, tierRef);
        node = Model.Node.newBuilder(node).addTags(tag).build();
        return node;
    }

    @BeforeMethod
    protected void setUpMethod() {
        // If the wait is interrupted, the interruption is logged at fine level and setup carries
        // on.
        try {
            //in case previous testcase's events are not yet fully handled
            pubSubService.waitForPendingDispatches();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, e.getMessage());
        }
        // The reset and the subscription both come after the wait, so events still dispatching
        // from the previous test cannot reach this subscriber.
        initSubscriber();
        subscriberInvocationCount = 0;
        pubSubService.subscribe(Topic.ENTITY_RELATED_TOPICS, NODE_TYPE_FILTER_CONDITION, subscriber);
    }

    @AfterMethod
    protected void tearDownMethod() {
        // Unsubscribing is skipped when no subscriber was ever built.
        if (subscriber!=null) {
            pubSubService.unSubscribe(Topic.ENTITY_RELATED_TOPICS, subscriber);
        }
    }

    @BeforeClass
    @Override
    protected void setupClass() {
        super.setupClass();
        // Logs in as the system account for the whole class; tearDownClass logs out again.
        injector.getInstance(RequestContextLoginService.class).loginAsSystem();
        pubSubService = injector.getInstance(PubSubService.class);
    }

    @AfterClass
    protected void tearDownClass() {
        injector.getInstance(RequestContextLoginService.class).logout();
    }


    @Test
    public void testCreateNode() throws Exception {
        // The assertion expects the single create inside testGet to raise exactly one node event
        // and the following get to raise none.
        int before = subscriberInvocationCount;
        testGet(true);
        pubSubService.waitForPendingDispatches();
        Assert.assertEquals(subscriberInvocationCount,before+1);
    }

    @Test
    public void testGetWithoutAgent() throws Exception {
        int before = subscriberInvocationCount;
        testGet(false);
        pubSubService.waitForPendingDispatches();
        Assert.assertEquals(subscriberInvocationCount,before+1);
    }

    /**
     * Shared body of the two tests above. The tier reference carries a random id and the system
     * account id, and the test asserts that create returns a result and that the node can then be
     * read back by its object reference.
     */
    private void testGet(boolean withAgent) throws Exception {
        CommonModel.ObjectReference tierRef = CommonModel.ObjectReference.newBuilder().setId(UUID.randomUUID().toString())
                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString())
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()).build();

        Model.Node node = createNodeDto(withAgent, tierRef);
        Model.Node result = nodeService.create(node);
        Assert.assertNotNull(result);

        Model.Node found = nodeService.get(node.getObjectReference());
        Assert.assertNotNull(found);
    }


    @Test
    public void testCreateNodeWithAgentButWithoutTier() throws Exception {
        Model.Node node = createNodeWithAppAgentWithoutTier();
        Model.Node result = nodeService.create(node);
        Assert.assertNotNull(result);

        Model.Node found = nodeService.get(node.getObjectReference());
        Assert.assertNotNull(found);
    }

    @Test
    public void testGetByNaturalReference() {
        CommonModel.ObjectReference tierRef = CommonModel.ObjectReference.newBuilder().setId(UUID.randomUUID().toString())
                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString())
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()).build();

        Model.Node result = createNodeWithAppAgent(tierRef);

        // The natural reference names the node by the SHA-1 hex string of its unique local id,
        // scoped to its machine reference. The lookup must return a node equal to the one created.
        String sha1 = EntityHelper.encryptToHexStringUsingSHA1(result.getUniqueLocalId());
        CommonModel.NameNaturalReference naturalRef = CommonModel.NameNaturalReference.newBuilder()
                .setName(sha1).setScopedReference(result.getMachineReference())
                .setType(TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString()).build();

        Model.Node found = nodeService.get(naturalRef);
        Assert.assertEquals(result, found);
    }

    @Test
    public void testUpdateAndDelete() {
        int invocationCount = subscriberInvocationCount;

        CommonModel.ObjectReference tierRef = CommonModel.ObjectReference.newBuilder().setId(UUID.randomUUID().toString())
                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString())
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()).build();
        Model.Node node = createNodeDto(true, tierRef);

        //create the node
        nodeService.create(node);
        Assert.assertNotNull(node);

        // The new node must appear by id both in the full list and in the list for its parent
        // tier.
        Collection<Model.Node> nodes = nodeService.getAll();
        Assert.assertNotNull(nodes);
        Assert.assertTrue(nodes.size() > 0);
        boolean found =false;
        for (Model.Node n : nodes) {
            if (n.getObjectReference().getId().equals(node.getObjectReference().getId())) {
                found=true;
                break;
            }
        }
        Assert.assertTrue(found);

        nodes = nodeService.getAllForTier(node.getParentTierReference());
        found =false;
        for (Model.Node n : nodes) {
            if (n.getObjectReference().getId().equals(node.getObjectReference().getId())) {
                found=true;
                break;
            }
        }
        Assert.assertTrue(found);


        //create new machineRef, tierRef
        CommonModel.ObjectReference newMachineRef = CommonModel.ObjectReference.newBuilder(node.getMachineReference())
                .setId(UUID.randomUUID().toString()).build();
        CommonModel.ObjectReference newTierRef = CommonModel.ObjectReference.newBuilder().setId(UUID.randomUUID().toString())
                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString()).setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()).build();

        //update the node
        Model.Node updateNode = Model.Node.newBuilder(node).setActive(true).setNumberOfLicenseUnits(999)
                .setUniqueLocalId("new unique id "+UUID.randomUUID().toString()).setName("new name "+UUID.randomUUID().toString())
                .setMachineReference(newMachineRef).setParentTierReference(newTierRef).build();
        nodeService.update(updateNode);


        //check update is picked up
        Model.Node expectedNode = Model.Node.newBuilder(updateNode).setVersion(updateNode.getVersion()+1).build();
        Model.Node actualNode = nodeService.get(node.getObjectReference());
        Assert.assertEquals(expectedNode, actualNode);

        //delete the node
        nodeService.delete(node.getObjectReference());

        //check no longer exists
        actualNode = nodeService.get(node.getObjectReference());
        Assert.assertNull(actualNode);
        nodes = nodeService.getAll();
        found =false;
        for (Model.Node n : nodes) {
            if (n.getObjectReference().getId().equals(node.getObjectReference().getId())) {
                found=true;
                break;
            }
        }
        Assert.assertFalse(found);

        // After delete, the node must be absent by id from getAll and from the list of its
        // original parent tier.
        nodes = nodeService.getAllForTier(node.getParentTierReference());
        found =false;
        for (Model.Node n : nodes) {
            if (n.getObjectReference().getId().equals(node.getObjectReference().getId())) {
                found=true;
                break;
            }
        }
        Assert.assertFalse(found);

        try {
            pubSubService.waitForPendingDispatches();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, e.getMessage());
        }
        // Three node events are expected in all: one each for create, update and delete.
        Assert.assertEquals(subscriberInvocationCount,invocationCount+3);
    }

    @Test
    public void testGetByTag() {
        // The random tag value keeps the first lookup empty regardless of earlier data. After one
        // tagged node is created, exactly one match is expected.
        CommonModel.Tag tag = createTag("tag1", UUID.randomUUID().toString());
        Collection<Model.Node> nodes = nodeService.getAllForTag(tag);
        Assert.assertNotNull(nodes);
        Assert.assertTrue(nodes.isEmpty());

        CommonModel.ObjectReference tierRef = CommonModel.ObjectReference.newBuilder().setId(UUID.randomUUID().toString())
                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString())
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()).build();
        Model.Node node = createNodeDtoWithTag(tag, tierRef);
        nodeService.create(node);

        nodes = nodeService.getAllForTag(tag);
        Assert.assertNotNull(nodes);
        Assert.assertEquals(nodes.size(),1);
    }
}
