/*
 * Round-trips a backend through BackendEntityMapper in both directions and checks each field,
 * including its references to the application, tier and node. One test fills an entity and
 * inspects the resulting gRPC message; the other fills a message builder and inspects the
 * resulting entity. Two private helpers check the id, account and type of an object reference or
 * short summary. Both directions use the system account id, which those helpers expect.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BackendEntity;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import org.testng.Assert;
import org.testng.annotations.Test;

public class BackendEntityMapperTest {
    
    private static final String BACKEND_NAME = "backendName";
    /**
     * The four ids differ only in their last hex digit, so mixing up the application, tier and
     * node ids makes an equality assertion fail.
     */
    private static final String ID = "156007b4-df97-11e4-8a00-1681e6b88ec0";
    private static final String APP_ID = "156007b4-df97-11e4-8a00-1681e6b88ec1";
    private static final String TIER_ID = "156007b4-df97-11e4-8a00-1681e6b88ec2";
    private static final String NODE_ID = "156007b4-df97-11e4-8a00-1681e6b88ec3";

    /**
     * These literals only need to be distinct and non-empty, so each assertion can tell which
     * field it came from.
     */
    private static final String EXIT_POINT_TYPE = "exitType";
    private static final String EXIT_POINT_SUB_TYPE = "subType";
    private static final String ID_PROP = "idProperties";
    private static final String DISCOVERED = "discovered";

    @Test
    public void testEntityToDto() {
        // Built under the system account because validateObjectRef and validateOSS compare the
        // account id against that fixed value.
        BackendEntity entity = new BackendEntity(new UuidEntityId(ID),
        		new UuidEntityId(APP_ID),
                MdsMetadata.SYSTEM_ACCOUNT_ID);
        entity.setName(BACKEND_NAME);
        entity.setTierId(new UuidEntityId(TIER_ID));
        entity.setNodeId(new UuidEntityId(NODE_ID));
        entity.setExitPointType(EXIT_POINT_TYPE);
        entity.setExitPointSubtype(EXIT_POINT_SUB_TYPE);
        entity.setIdentifierProperties(ID_PROP);
        entity.setDiscovered(DISCOVERED);
        
        
        Model.Backend dto = BackendEntityMapper.convertToDTO(entity);

        Assert.assertNotNull(dto);
        // Presence is checked before each value, so an unset field fails on its own assertion and
        // not on a value comparison.
        Assert.assertTrue(dto.hasObjectReference());
        validateObjectRef(dto.getObjectReference(), ID, TopologyMetadata.BACKEND_ENTITY_TYPE_ID.getIdString());
        Assert.assertTrue(dto.hasName());
        Assert.assertEquals(dto.getName(), BACKEND_NAME);
        // The application, tier and node summaries must carry the entity type ids from
        // TopologyMetadata, not just the raw ids.
        Assert.assertTrue(dto.hasApplication());
        validateOSS(dto.getApplication(), APP_ID, TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString());
        Assert.assertTrue(dto.hasTier());
        validateOSS(dto.getTier(), TIER_ID, TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString());
        Assert.assertTrue(dto.hasNode());
        validateOSS(dto.getNode(), NODE_ID, TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString());
        Assert.assertTrue(dto.hasExitPointType());
        Assert.assertEquals(dto.getExitPointType(), EXIT_POINT_TYPE);
        Assert.assertTrue(dto.hasExitPointSubType());
        Assert.assertEquals(dto.getExitPointSubType(), EXIT_POINT_SUB_TYPE);
        Assert.assertTrue(dto.hasIdentifierProperties());
        Assert.assertEquals(dto.getIdentifierProperties(), ID_PROP);
        Assert.assertTrue(dto.hasDiscovered());
        Assert.assertEquals(dto.getDiscovered(), DISCOVERED);
    }

    @Test
    public void testDtoToEntity() {
        Model.Backend.Builder builder = Model.Backend.newBuilder();
        // The object reference and every summary get the system account id so the message matches
        // what the entity-to-DTO test expects.
        builder.setObjectReference(CommonModel.ObjectReference.newBuilder().setId(ID).setType(TopologyMetadata.BACKEND_ENTITY_TYPE_ID.getIdString()).setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()));
        builder.setName(BACKEND_NAME);
        builder.setApplication(CommonModel.ObjectShortSummary.newBuilder().setId(APP_ID).setType(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString()).setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()));
        builder.setTier(CommonModel.ObjectShortSummary.newBuilder().setId(TIER_ID).setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString()).setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()));
        builder.setNode(CommonModel.ObjectShortSummary.newBuilder().setId(NODE_ID).setType(TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString()).setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()));
        builder.setExitPointType(EXIT_POINT_TYPE);
        builder.setExitPointSubType(EXIT_POINT_SUB_TYPE);
        builder.setIdentifierProperties(ID_PROP);
        builder.setDiscovered(DISCOVERED);
        
        // The application id goes in as a separate argument; the assertion on getApplicationId
        // checks the result against APP_ID.
        BackendEntity entity = BackendEntityMapper.convertToEntity(builder.build(), new UuidEntityId(APP_ID));

        Assert.assertNotNull(entity);
        Assert.assertEquals(entity.getId().getIdString(), ID);
        Assert.assertEquals(entity.getName(), BACKEND_NAME);
        Assert.assertEquals(entity.getApplicationId().getIdString(), APP_ID);
        Assert.assertEquals(entity.getTierId().getIdString(), TIER_ID);
        Assert.assertEquals(entity.getNodeId().getIdString(), NODE_ID);
        Assert.assertEquals(entity.getExitPointType(), EXIT_POINT_TYPE);
        Assert.assertEquals(entity.getExitPointSubtype(), EXIT_POINT_SUB_TYPE);
        Assert.assertEquals(entity.getIdentifierProperties(), ID_PROP);
        // The expected value is the SHA-1 hex of the lowercased property string, so "idProperties"
        // is hashed as "idproperties"; this checks the derived hash as well as the raw value.
        Assert.assertEquals(entity.getSha1OfIdentifierProperties(), EntityHelper.encryptToHexStringUsingSHA1(ID_PROP.toLowerCase()));
        Assert.assertEquals(entity.getDiscovered(), DISCOVERED);
    }

    /**
     * Checks that id, account id and type are each present and equal to the expected values, with
     * the account fixed to the system account.
     */
    private void validateObjectRef(CommonModel.ObjectReference ref, String id, String type) {
        Assert.assertNotNull(ref);
        Assert.assertTrue(ref.hasId());
        Assert.assertEquals(ref.getId(), id);
        Assert.assertTrue(ref.hasAccountId());
        Assert.assertEquals(ref.getAccountId(), MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString());
        Assert.assertTrue(ref.hasType());
        Assert.assertEquals(ref.getType(), type);
    }

    /**
     * Same checks as validateObjectRef, applied to a short summary such as the application, tier
     * or node.
     */
    private void validateOSS(CommonModel.ObjectShortSummary objectShortSummary, String id, String type) {
        Assert.assertNotNull(objectShortSummary);
        Assert.assertTrue(objectShortSummary.hasId());
        Assert.assertEquals(objectShortSummary.getId(), id);
        Assert.assertTrue(objectShortSummary.hasAccountId());
        Assert.assertEquals(objectShortSummary.getAccountId(), MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString());
        Assert.assertTrue(objectShortSummary.hasType());
        Assert.assertEquals(objectShortSummary.getType(), type);
    }

}
