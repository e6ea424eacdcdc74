/*
 * Converts backends between the persistence entity and the topology DTO, and merges an incoming
 * DTO into a stored backend. Going into the entity, identity comes from the DTO's object reference
 * and the application id from the caller. Optional name, node, tier and discovered values are
 * copied only when the DTO has them. Going out, references and summaries are rebuilt with entity
 * type ids from TopologyMetadata, and blank or empty optional values are left unset. The merge
 * reuses the entity conversion and then keeps the stored discovered value and version.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BackendEntity;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.mappers.EntityMapper;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Stateless helper exposing only static conversions.
 */
public class BackendEntityMapper {

    /**
     * Requires the DTO to carry an object reference, since both the id and the account id are
     * parsed from it. The DTO's application summary is ignored in favour of appId.
     */
    public static BackendEntity convertToEntity(Model.Backend backend, UuidEntityId appId) {
        BackendEntity entity = new BackendEntity(
                EntityId.createEntityId(backend.getObjectReference().getId(), UuidEntityId.class),
                appId,
                EntityId.createEntityId(backend.getObjectReference().getAccountId(), UuidEntityId.class));

        entity.setExitPointType(backend.getExitPointType());
        entity.setExitPointSubtype(backend.getExitPointSubType());
        entity.setIdentifierProperties(backend.getIdentifierProperties());
        entity.setActive(backend.getActive());

        List<CommonModel.Tag> tagList = backend.getTagsList();
        Set<Tag> tags = EntityMapper.convert(tagList);
        entity.addAllTags(tags);

        // These has-checks keep fields absent from the DTO as the entity's defaults rather than
        // overwriting them with empty values.
        if (backend.hasName()) {
            entity.setName(backend.getName());
        }

        // From the node and tier summaries only the ids are kept. Their account and type are
        // rebuilt from the backend in convertToDTO.
        if (backend.hasNode()) {
            entity.setNodeId(EntityId.createEntityId(backend.getNode().getId(), UuidEntityId.class));
        }

        if (backend.hasTier()) {
            entity.setTierId(EntityId.createEntityId(backend.getTier().getId(), UuidEntityId.class));
        }

        if (backend.hasDiscovered()) {
            entity.setDiscovered(backend.getDiscovered());
        }

        return entity;
    }

    /**
     * The version is written to the DTO, but convertToEntity never reads it back. Callers that
     * need the stored version must go through mergeNewDtoToExistingEntity.
     */
    public static Model.Backend convertToDTO(BackendEntity backendEntity) {
        final Model.Backend.Builder builder = Model.Backend.newBuilder();

        builder.setObjectReference(CommonModel.ObjectReference.newBuilder().setId(backendEntity.getId().getIdString())
                .setAccountId(backendEntity.getAccountId().getIdString())
                .setType(TopologyMetadata.BACKEND_ENTITY_TYPE_ID.getIdString()));
        builder.setApplication(CommonModel.ObjectShortSummary.newBuilder().setId(backendEntity.getApplicationId().getIdString())
                .setAccountId(backendEntity.getAccountId().getIdString())
                .setType(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString()));
        builder.setExitPointType(backendEntity.getExitPointType());
        builder.setActive(backendEntity.isActive());
        builder.setExitPointSubType(backendEntity.getExitPointSubtype());
        builder.setIdentifierProperties(backendEntity.getIdentifierProperties());
        builder.setVersion(backendEntity.getVersion());

        final String name = backendEntity.getName();
        // A blank name, such as null or "  ", leaves the field unset, so hasName on the result is
        // false.
        if (StringUtils.isNotBlank(name)) {
            builder.setName(name);
        }

        List<CommonModel.Tag> tags = EntityMapper.convert(backendEntity.getTags());
        if (!tags.isEmpty()) {
            builder.addAllTags(tags);
        }

        final String discovered = backendEntity.getDiscovered();
        if (StringUtils.isNotBlank(discovered)) {
            builder.setDiscovered(discovered);
        }

        // The tier and node summaries reuse the backend's own account id and the fixed tier and
        // node type ids.
        final UuidEntityId tierId = backendEntity.getTierId();
        if (tierId != null) {
            builder.setTier(CommonModel.ObjectShortSummary
                    .newBuilder()
                    .setId(tierId.getIdString())
                    .setAccountId(backendEntity.getAccountId().getIdString())
                    .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString()));
        }

        final UuidEntityId nodeId = backendEntity.getNodeId();
        if (nodeId != null) {
            builder.setNode(CommonModel.ObjectShortSummary
                    .newBuilder()
                    .setId(nodeId.getIdString())
                    .setAccountId(backendEntity.getAccountId().getIdString())
                    .setType(TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString()));
        }

        return builder.build();
    }

    /**
     * Create a new BackendEntity from dto, taking the discovered field and the version
     * from the existing entity.
     */
    public static BackendEntity mergeNewDtoToExistingEntity(Model.Backend newDto, BackendEntity existingEntity) {
        // The application id comes from the existing entity, which pins the backend to its current
        // application.
        final BackendEntity backendEntity = BackendEntityMapper.convertToEntity(newDto, existingEntity.getApplicationId());

        // This overwrites whatever convertToEntity took from the new DTO, so a client cannot
        // change the discovered value or the version through a merge.
        backendEntity.setDiscovered(existingEntity.getDiscovered());
        backendEntity.setVersion(existingEntity.getVersion());

        return backendEntity;
    }

}
