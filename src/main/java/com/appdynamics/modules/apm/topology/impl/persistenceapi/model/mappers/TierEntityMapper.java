/*
 * Converts tiers between Model.Tier and TierEntity, including the tier type enum, description,
 * scaling flag, visualization, discovered BT limit and BT timestamp. The parent application is not
 * read from the DTO: callers pass its id in, and on the way out it is emitted as a reference typed
 * as an application under the tier's account. A static EnumMapperHelper, filled during class
 * initialization, translates tier types in both directions. Merging converts the DTO and then
 * restores stored fields from the current entity.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity;
import com.appdynamics.modules.apm.topology.model.TierType;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.mappers.EntityMapper;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class TierEntityMapper {
	/**
	 * Paired once in the static block below, before any conversion can use it.
	 */
	private static EnumMapperHelper<TierType, Model.Tier.TierType> tierTypeMapper = new EnumMapperHelper<TierType, Model.Tier.TierType>();
	static {
		tierTypeMapper.generateEnumMaps(TierType.values(), Model.Tier.TierType.values());
	}

	/**
	 * appId becomes the tier's application; any parent application reference in the DTO is ignored
	 * here.
	 */
	public static TierEntity convert(Model.Tier dto, UuidEntityId appId) {
		TierEntity entity = new TierEntity(
		        EntityId.createEntityId(dto.getObjectReference().getId(), UuidEntityId.class),
						dto.getName(),
						appId,
						EntityId.createEntityId(dto.getObjectReference().getAccountId(), UuidEntityId.class));
		entity.setVersion(dto.getVersion());
		entity.setActive(dto.getActive());
		// Unlike the node mapper, the type is converted without a hasType check.
		entity.setType(tierTypeMapper.convertToEntity(dto.getType()));
		entity.setDescription(dto.getDescription());
		entity.setScalingEnabled(dto.getIsScalingEnabled());
		entity.setVisualization(dto.getVisualization());
		entity.setDiscoveredBtLimit(dto.getDiscoveredBtLimit());
		entity.setBtTimestampMs(dto.getBtTimestampMs());
		Set<Tag> tags = EntityMapper.convert(dto.getTagsList());
		entity.addAllTags(tags);
		return entity;
	}

	public static Model.Tier convert(TierEntity entity) {
		String accountId = entity.getAccountId().getIdString();

		// The tier reference type comes from the entity itself, while the application reference
		// below uses a fixed type id.
		CommonModel.ObjectReference ref = CommonModel.ObjectReference.newBuilder()
				.setId(entity.getId().getIdString())
				.setType(entity.getTypeId().getIdString())
				.setAccountId(accountId)
				.build();

		CommonModel.ObjectReference applicationRef = CommonModel.ObjectReference.newBuilder()
				.setId(entity.getApplicationId().getIdString())
				.setType(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString())
				.setAccountId(accountId)
				.build();

		Set<Tag> tags = entity.getTags();
		// Null description and visualization are sent as empty strings, so the builder never
		// receives null.
		Model.Tier tier = Model.Tier.newBuilder()
						.setObjectReference(ref)
						.setName(entity.getName())
						.setVersion(entity.getVersion())
						.setActive(entity.isActive())
						.setType(tierTypeMapper.convertFromEntity(entity.getType()))
						.setDescription(entity.getDescription() == null ? "" : entity.getDescription())
						.setIsScalingEnabled(entity.isScalingEnabled())
						.setVisualization(entity.getVisualization() == null ? "" : entity.getVisualization())
						.setDiscoveredBtLimit(entity.getDiscoveredBtLimit())
						.setBtTimestampMs(entity.getBtTimestampMs())
						.setParentApplicationReference(applicationRef)
						.addAllTags(EntityMapper.convert(tags))
						.build();
		return tier;
	}

	public static Collection<Model.Tier> toTiers(Collection<TierEntity> entities) {
        // Presized list; tiers come out in the collection's iteration order.
        List<Model.Tier> result = new ArrayList<>(entities.size());
        for (TierEntity entity:entities) {
          Model.Tier tier = convert(entity);
          result.add(tier);
        }
        return result;
	}

	// Converts the dto and keeps the application, match point config change timestamp,
	// version, active flag and creation date of the current entity.
	public static TierEntity mergeFromTier(Model.Tier dto, TierEntity currentEntity) {
		// The application id comes from the stored entity, so a merge cannot move a tier to
		// another application.
		TierEntity mergedEntity = convert(dto, currentEntity.getApplicationId());
		mergedEntity.setMatchPointConfigChangeTimestamp(currentEntity.getMatchPointConfigChangeTimestamp());
		mergedEntity.setVersion(currentEntity.getVersion());
		mergedEntity.setActive(currentEntity.isActive());
		mergedEntity.setCreatedOn(currentEntity.getCreatedOn());
		return mergedEntity;
	}
}
