/*
 * Tests ThreadEntityMapper in each direction separately, with fixed id strings and the system
 * account. Each test checks id, name and tier. The entity-to-DTO test also checks the reference
 * and tier types and accounts. Version, active flag and tags are left at their defaults and never
 * asserted.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ThreadEntity;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import org.testng.Assert;
import org.testng.annotations.Test;

public class ThreadEntityMapperTest {
  private static final String NAME = "name";
  /**
   * Fixed ids let the assertions compare exact strings; the two differ, so a swapped id and tier
   * id would fail.
   */
  private static final String ID = "156007b4-df97-11e4-8a00-1681e6b88ec0";
  private static final String TIER_ID = "156007b4-df97-11e4-8a00-1681e6b88ec1";

  @Test
  public void testEntityToDto() {
    // Built with only the constructor fields, so version, active flag and tags stay at the
    // entity's defaults.
    ThreadEntity entity = new ThreadEntity(
            new UuidEntityId(ID),
            NAME,
            new UuidEntityId(TIER_ID),
            MdsMetadata.SYSTEM_ACCOUNT_ID);

    Model.Thread dto = ThreadEntityMapper.convertToDto(entity);
    Assert.assertNotNull(dto);
    Assert.assertTrue(dto.hasObjectReference());
    // The reference type must be the thread type id, since the mapper writes that constant rather
    // than the entity's own type id.
    validateObjectRef(dto.getObjectReference(), ID, TopologyMetadata.THREAD_ENTITY_TYPE_ID.getIdString());
    Assert.assertTrue(dto.hasName());
    Assert.assertEquals(dto.getName(), NAME);
    Assert.assertTrue(dto.hasTier());
    validateOSS(dto.getTier(), TIER_ID, TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString());
  }

  @Test
  public void testDtoToEntity() {
    Model.Thread.Builder builder = Model.Thread.newBuilder()
            .setObjectReference(CommonModel.ObjectReference.newBuilder()
                    .setId(ID)
                    .setType(TopologyMetadata.THREAD_ENTITY_TYPE_ID.getIdString())
                    .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
            )
            .setName(NAME)
            .setTier(CommonModel.ObjectShortSummary.newBuilder()
                    .setId(TIER_ID)
                    .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
                    .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString())
            );

    // The DTO has no version, active flag or tags set; convertToEntity still reads them and gets
    // the message defaults.
    ThreadEntity entity = ThreadEntityMapper.convertToEntity(builder.build());
    Assert.assertNotNull(entity);
    Assert.assertEquals(entity.getId().getIdString(), ID);
    Assert.assertEquals(entity.getName(), NAME);
    // Account id is not asserted in this direction.
    Assert.assertEquals(entity.getTierId().getIdString(), TIER_ID);
  }

  /**
   * Both validators hard-code the system account, so they fit only objects built under it.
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
