/*
 * Converts app agents between the persistence entity and the topology DTO. The entity-to-DTO
 * direction builds an object reference from the entity's id, type id and account id, and copies
 * the name. The DTO-to-entity direction resolves the agent id and account id from the DTO's object
 * reference when it has one. It falls back to a random id and the caller's account when it does
 * not. The tier arrives as a separate reference because the DTO carries no tier field.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.AppAgentEntity;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

/**
 * Utility class for conversion between the APP_AGENT entity and DTO.
 *
 */
public class AppAgentEntityMapper {

    /**
     * Builds the DTO from four entity values only: id, type id, account id and name. The entity's
     * tier id is not written into the DTO, so a round trip through this method and back needs the
     * tier reference again.
     */
    public static Model.AppAgent convert(AppAgentEntity entity) {

        CommonModel.ObjectReference id = CommonModel.ObjectReference.newBuilder()
                                                                    .setId(entity.getId().getIdString())
                                                                    .setType(entity.getTypeId().getIdString())
                                                                    .setAccountId(entity.getAccountId().getIdString())
                                                                    .build();

        Model.AppAgent result = Model.AppAgent.newBuilder()
                                              .setObjectReference(id)
                                              .setName(entity.getName())
                                              .build();

        return result;
    }

    /**
     * The tier reference and the current account id are used only when the DTO lacks the matching
     * data. Passing a null tier reference yields an entity with a null tier id.
     */
    public static AppAgentEntity convert(Model.AppAgent dto, CommonModel.ObjectReference tierReference, UuidEntityId currentAccountId) {

        // With an object reference present, its id string is parsed as a UUID id. Without one, a
        // fresh random id is created, which makes this path usable for agents that were never
        // stored.
        UuidEntityId id = dto.hasObjectReference() ? EntityId.createEntityId(dto.getObjectReference().getId(), UuidEntityId.class)
                                                   : EntityId.createRandomEntityId(UuidEntityId.class);

        // Only the id of the tier reference is read. Its type and account are not checked against
        // the agent.
        UuidEntityId tierId = (tierReference == null ? null : EntityId.createEntityId(tierReference.getId(), UuidEntityId.class));
        String name = dto.getName();
        // The account follows the same presence test as the id above. When the DTO has an object
        // reference, currentAccountId is not consulted at all, even if it differs from the
        // reference's account.
        UuidEntityId accountId = dto.hasObjectReference() ? EntityId.createEntityId(dto.getObjectReference().getAccountId(), UuidEntityId.class)
                                                          : currentAccountId;

        AppAgentEntity result = new AppAgentEntity(id, tierId, name, accountId);

        return result;
    }
}
