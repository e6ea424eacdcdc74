/*
 * Checks BusinessTransactionEntityMapper in both directions with every optional field set. The
 * entity-to-DTO test covers the object reference, the application, originating tier and created
 * node summaries, the flags and the entry point type. The DTO-to-entity test checks the same
 * fields on the entity that convertToEntity returns. The validation helpers match those in the
 * backend mapper test.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BusinessTransactionEntity;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import org.testng.Assert;
import org.testng.annotations.Test;

public class BusinessTransactionEntityMapperTest {

	private static final String BT_NAME = "btName";
	private static final String ID = "156007b4-df97-11e4-8a00-1681e6b88ec0";
	private static final String APP_ID = "156007b4-df97-11e4-8a00-1681e6b88ec1";
	private static final String ORIGINATING_TIER_ID = "156007b4-df97-11e4-8a00-1681e6b88ec2";
	private static final String CREATED_NODE_ID = "156007b4-df97-11e4-8a00-1681e6b88ec3";

	/**
	 * Both flags equal the message's default value of false, so the equality checks alone prove
	 * nothing; the has-checks show the fields were actually set.
	 */
	private static boolean EXCLUDED = false;
	private static boolean BACKGROUND = false;
	/**
	 * Non-blank, so convertToDTO takes its StringUtils.isNotBlank branch and sets
	 * txEntryPointType.
	 */
	private static String ENTRY_POINT_TYPE="POJO";


	@Test
	public void testEntityToDto() {
		BusinessTransactionEntity entity = new BusinessTransactionEntity(new UuidEntityId(ID),
				BT_NAME,
				new UuidEntityId(APP_ID),
				MdsMetadata.SYSTEM_ACCOUNT_ID);
		entity.setOriginatingTierId(new UuidEntityId(ORIGINATING_TIER_ID));
		// Setting the created node id makes convertToDTO take its non-null branch; without it
		// hasCreatedNode would be false.
		entity.setCreatedNodeId(new UuidEntityId(CREATED_NODE_ID));
		entity.setBackground(BACKGROUND);
		entity.setExcluded(EXCLUDED);
		entity.setEntryPointType(ENTRY_POINT_TYPE);

		// Active and version are not set here and not asserted.
		Model.BusinessTransaction dto = BusinessTransactionEntityMapper.convertToDTO(entity);

		Assert.assertNotNull(dto);
		Assert.assertTrue(dto.hasObjectReference());
		validateObjectRef(dto.getObjectReference(), ID, TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID.getIdString());
		Assert.assertTrue(dto.hasName());
		Assert.assertEquals(dto.getName(), BT_NAME);
		Assert.assertTrue(dto.hasApplication());
		validateOSS(dto.getApplication(), APP_ID, TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString());
		Assert.assertTrue(dto.hasOriginatingTier());
		validateOSS(dto.getOriginatingTier(), ORIGINATING_TIER_ID, TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString());
        // The created node summary must carry the node entity type id, which convertToDTO adds
        // itself.
        Assert.assertTrue(dto.hasCreatedNode());
        validateOSS(dto.getCreatedNode(), CREATED_NODE_ID, TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString());
        Assert.assertTrue(dto.hasBackground());
        Assert.assertEquals(dto.getBackground(), BACKGROUND);
        // convertToDTO sets excluded and background unconditionally, so both must be present even
        // though their values are false.
        Assert.assertTrue(dto.hasExcluded());
        Assert.assertEquals(dto.getExcluded(), EXCLUDED);
        Assert.assertTrue(dto.hasTxEntryPointType());
        Assert.assertEquals(dto.getTxEntryPointType(), ENTRY_POINT_TYPE);
	}

	@Test
	public void testDtoToEntity() {
		Model.BusinessTransaction.Builder builder = Model.BusinessTransaction.newBuilder();
		builder.setObjectReference(CommonModel.ObjectReference.newBuilder().setId(ID).setType(TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID.getIdString()).setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()));
		builder.setName(BT_NAME);
		builder.setApplication(CommonModel.ObjectShortSummary.newBuilder().setId(APP_ID).setType(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString()).setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()));
		builder.setOriginatingTier(CommonModel.ObjectShortSummary.newBuilder().setId(ORIGINATING_TIER_ID).setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString()).setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()));
		// The created node, excluded, background and entry point type are set so that each
		// has-guarded branch in convertToEntity runs.
		builder.setCreatedNode(CommonModel.ObjectShortSummary.newBuilder().setId(CREATED_NODE_ID).setType(TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString()).setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString()));
		builder.setExcluded(EXCLUDED);
		builder.setBackground(BACKGROUND);
		builder.setTxEntryPointType(ENTRY_POINT_TYPE);

		// convertToEntity takes the application id from this argument, not from the message's
		// application summary, so the assertion on getApplicationId tests this argument.
		BusinessTransactionEntity entity = BusinessTransactionEntityMapper.convertToEntity(builder.build(), new UuidEntityId(APP_ID));

		// The entity id comes from the object reference id, which convertToEntity turns into a
		// UUID entity id.
		Assert.assertEquals(entity.getId().getIdString(), ID);
		Assert.assertEquals(entity.getName(), BT_NAME);
		Assert.assertEquals(entity.getApplicationId().getIdString(), APP_ID);
		Assert.assertEquals(entity.getOriginatingTierId().getIdString(), ORIGINATING_TIER_ID);
		// Holds only because hasCreatedNode is true; an unset created node would leave this id
		// unset on the entity.
		Assert.assertEquals(entity.getCreatedNodeId().getIdString(), CREATED_NODE_ID);
		Assert.assertEquals(entity.isBackground(), BACKGROUND);
		Assert.assertEquals(entity.isExcluded(), EXCLUDED);
		Assert.assertEquals(entity.getEntryPointType(), ENTRY_POINT_TYPE);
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
	 * Same checks for a short summary: the application, originating tier or created node.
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
