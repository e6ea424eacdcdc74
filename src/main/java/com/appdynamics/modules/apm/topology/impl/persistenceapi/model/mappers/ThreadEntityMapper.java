/*
 * Maps threads between Model.Thread and ThreadEntity, and merges an incoming DTO into a stored
 * entity. Both directions take the ids from the object reference and the tier summary. On the way
 * out, the reference and tier types are fixed to the thread and tier type ids from
 * TopologyMetadata, and both carry the entity's account.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ThreadEntity;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.mappers.EntityMapper;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.List;

public class ThreadEntityMapper {

  public static ThreadEntity convertToEntity(Model.Thread dto) {
    // No has-checks guard the object reference or the tier here; both are read as present.
    ThreadEntity entity = new ThreadEntity(
              EntityId.createEntityId(dto.getObjectReference().getId(), UuidEntityId.class),
              dto.getName(),
              EntityId.createEntityId(dto.getTier().getId(), UuidEntityId.class),
              EntityId.createEntityId(dto.getObjectReference().getAccountId(), UuidEntityId.class));
            // Version, active flag and tags are taken straight from the DTO after construction.
            entity.setVersion(dto.getVersion());
            entity.setActive(dto.getActive());
            entity.addAllTags(EntityMapper.convert(dto.getTagsList()));
            return entity;
  }

  public static Model.Thread convertToDto(ThreadEntity entity) {
    // The entity must have a tier id: getTierId().getIdString() is called unguarded, so a null
    // tier id throws NullPointerException.
    Model.Thread.Builder builder = Model.Thread.newBuilder()
            .setObjectReference(CommonModel.ObjectReference.newBuilder()
                            .setId(entity.getId().getIdString())
                            .setType(TopologyMetadata.THREAD_ENTITY_TYPE_ID.getIdString())
                            .setAccountId(entity.getAccountId().getIdString())
            )
            .setActive(entity.isActive())
            .setName(entity.getName())
            .setTier(CommonModel.ObjectShortSummary.newBuilder()
                    .setId(entity.getTierId().getIdString())
                    .setAccountId(entity.getAccountId().getIdString())
                    .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString()))
            .setVersion(entity.getVersion());

    List<CommonModel.Tag> tags = EntityMapper.convert(entity.getTags());
    if (!tags.isEmpty()) {
      builder.addAllTags(tags);
    }
    return builder.build();
  }

  // Keeps id, tier and account of the existing entity; name, version, active flag and tags come from the dto.
  public static ThreadEntity mergeNewDtoToExistingEntity(ThreadEntity entity, Model.Thread dto) {

    // A fresh entity is returned; the passed-in one is not modified.
    ThreadEntity newEntity = new ThreadEntity(
            entity.getId(),
            dto.getName(),
            entity.getTierId(),
            entity.getAccountId());
    newEntity.setVersion(dto.getVersion());
    newEntity.setActive(dto.getActive());
    newEntity.addAllTags(EntityMapper.convert(dto.getTagsList()));
    return newEntity;
  }
}
