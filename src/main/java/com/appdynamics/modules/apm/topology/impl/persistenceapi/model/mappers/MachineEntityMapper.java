/*
 * Translates machines between the topology DTO (Model.Machine) and the persisted MachineEntity,
 * one at a time or for a whole collection. On the way to an entity, the ids are rebuilt from the
 * DTO's object reference. On the way to a DTO, the reference comes from EntityMapper, and the
 * name, tags, version and active flag are copied over. No state is kept between calls.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineEntity;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.mappers.EntityMapper;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class MachineEntityMapper {
  public static MachineEntity convert(Model.Machine dto) {
    String idString = dto.getObjectReference().getId();
    UuidEntityId id = null;
    // A null or empty id means the machine has no identity yet, so a random UUID id is made; only
    // the id gets this treatment, and the account id is parsed as given.
    if (idString != null && !"".equals(idString)) {
      id = EntityId.createEntityId(idString, UuidEntityId.class);
    } else {
      id = EntityId.createRandomEntityId(UuidEntityId.class);
    }

    String accountIdString = dto.getObjectReference().getAccountId();
    UuidEntityId accountId = EntityId.createEntityId(accountIdString, UuidEntityId.class);
    String name = dto.getName();

    MachineEntity result = new MachineEntity(id, dto.getActive(), name, accountId);
    Set<Tag> tags = EntityMapper.convert(dto.getTagsList());
    result.addAllTags(tags);

    result.setVersion(dto.getVersion());
    result.setActive(dto.getActive());

    return result;
  }

  public static Model.Machine convert(MachineEntity entity) {
    CommonModel.ObjectReference idRef = EntityMapper.convert(entity.getEntityReference());

    Set<Tag> tags = entity.getTags();
    Model.Machine machine = Model.Machine.newBuilder()
            .setObjectReference(idRef)
            .setName(entity.getName())
            .addAllTags(EntityMapper.convert(tags))

            .setVersion(entity.getVersion())
            .setActive(entity.isActive())
            .build();

    return machine;
  }

  public static Collection<Model.Machine> convert(
          Collection<MachineEntity> entities) {
    // Presized to the input; the output keeps the collection's iteration order.
    List<Model.Machine> result = new ArrayList<>(entities.size());
    for (MachineEntity entity:entities) {
      Model.Machine dto = convert(entity);
      result.add(dto);
    }
    return result;
  }
}
