/*
 * Round-trip test for NodeEntityMapper. It builds a fully populated node DTO, converts it to an
 * entity and checks the fields. It then converts back and expects the identical DTO, and converts
 * once more and expects a value-equal entity. The same flow runs once without and once with an app
 * agent.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeEntity;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class NodeEntityMapperTest {
	UuidEntityId currentAccountId;

	@BeforeClass
	public void setUpClass() {
		// Used as the fallback account; the test DTOs carry an object reference, so convert takes
		// the account from that reference instead.
		currentAccountId =  MdsMetadata.SYSTEM_ACCOUNT_ID;
	}

	/**
	 * Every optional field the mapper handles is set, so a round trip exercises each branch; the
	 * name reuses the random id string.
	 */
	static Model.Node createNodeDto(
          boolean withAppAgent,
          CommonModel.ObjectReference tierRef,
          CommonModel.ObjectReference machineRef) {

	  CommonModel.ObjectReference ref = CommonModel.ObjectReference.newBuilder()
		  .setId(UUID.randomUUID().toString())
		  .setType(TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString())
		  .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
		  .build();

    Model.AppAgent appAgent = null;
    if (withAppAgent) {
      appAgent = AppAgentEntityMapperTest.createTestDto();
    }
		Model.Node.Builder builder = Model.Node.newBuilder()
						.setObjectReference(ref)
                        .setName(ref.getId())
                        .setType(Model.Node.NodeType.GLASSFISH_3X)
                        .setNumberOfLicenseUnits(5)
                        .setUniqueLocalId(UUID.randomUUID().toString())
                        .setVersion(1L)
                        .setActive(true)
                        .setMachineReference(machineRef)
                        .setParentTierReference(tierRef);
		Model.Node node = withAppAgent? builder.setAppAgent(appAgent).build() : builder.build();
    // Confirms the builder attached an app agent exactly when asked, so each test really covers
    // its case.
    if (!withAppAgent) {
      Assert.assertFalse(node.hasAppAgent());
    } else {
      Assert.assertTrue(node.hasAppAgent());
    }
    return node;
	}

	private void runTest(boolean withAppAgent) throws Exception {

    CommonModel.ObjectReference tierRef = AppAgentEntityMapperTest.getTierReference();
    // The machine shares the tier reference's account. For the later DTO equality to hold, that
    // account must match the node's, because the mapper rebuilds the tier and machine references
    // with the node's account.
    CommonModel.ObjectReference machineRef = CommonModel.ObjectReference.newBuilder()
            .setId(UUID.randomUUID().toString())
            .setType(TopologyMetadata.MACHINE_ENTITY_TYPE_ID.getIdString())
            .setAccountId(tierRef.getAccountId())
            .build();


    Model.Node dto = createNodeDto(withAppAgent, tierRef, machineRef);
		NodeEntity entity = NodeEntityMapper.convert(dto,currentAccountId);
		Assert.assertNotNull(entity);

		Assert.assertEquals(dto.getObjectReference().getId(), entity.getId().getIdString());
		Assert.assertEquals(dto.getObjectReference().getAccountId(),
						entity.getAccountId().getIdString());
		Assert.assertEquals(dto.getName(), entity.getName());
		// This compares the DTO's tier reference to its input, not to anything read from the
		// entity.
		Assert.assertEquals(dto.getParentTierReference(),tierRef);
		Assert.assertEquals(dto.getType().name(), entity.getType().name());
		Assert.assertEquals(dto.getUniqueLocalId(), entity.getUniqueLocalId());
		Assert.assertEquals(dto.getActive(), entity.isActive());
		Assert.assertEquals(dto.getNumberOfLicenseUnits(), entity.getNumberOfLicenseUnits());

    // Check that SHA1 is properly calculated.
    Assert.assertEquals(entity.getSha1OfUniqueLocalId(),
            EntityHelper.encryptToHexStringUsingSHA1(dto.getUniqueLocalId()));

    // Now convert back and compare.
    Model.AppAgent appAgent = null;
    if (withAppAgent) {
      appAgent = dto.getAppAgent();
    }
		// The entity cannot hold an app agent, so the original one is passed back in; message
		// equality then needs every field set in createNodeDto to survive both conversions.
		Model.Node newDto = NodeEntityMapper.convert(entity, appAgent);
		Assert.assertEquals(newDto, dto);
		NodeEntity newEntity = NodeEntityMapper.convert(newDto, currentAccountId);
		// A second DTO-to-entity pass must give an entity with the same values as the first.
		Assert.assertTrue(entity.isValueEqual(newEntity));
	}

	@Test
	public void testConversionNoAppAgent() throws Exception {
		runTest(false);
	}
	@Test
	public void testConversionWithAppAgent() throws Exception {
		runTest(true);
	}
}
