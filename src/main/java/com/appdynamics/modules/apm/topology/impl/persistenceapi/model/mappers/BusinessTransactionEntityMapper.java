package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BusinessTransactionEntity;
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

import org.apache.commons.lang3.StringUtils;

/**
 * Maps entity from Persistence API model to/from Java Classes Model (DTO)
 * using the provided builders.
 *
 */
public class BusinessTransactionEntityMapper {
	/**
	 * Converts a gRPC business transaction model object to an MDS business transaction entity
	 * @param bt gRPC business transaction model object
	 * @param appId id of the owning application
	 * @return MDS business transaction entity
	 * 
	 */
	public static BusinessTransactionEntity convertToEntity(Model.BusinessTransaction bt,
													   UuidEntityId appId) {

		// The entity's account comes from the DTO's object reference, not from appId. Id strings
		// are parsed as UuidEntityId.
		BusinessTransactionEntity entity = new BusinessTransactionEntity(EntityId.createEntityId(bt.getObjectReference().getId(), UuidEntityId.class),
				bt.getName(),
				appId,
				EntityId.createEntityId(bt.getObjectReference().getAccountId(), UuidEntityId.class));

		// The originating tier is read without a presence check, unlike the optional fields below,
		// so callers are expected to supply one.
		entity.setOriginatingTierId(EntityId.createEntityId(bt.getOriginatingTier().getId(), UuidEntityId.class));;
		entity.setActive(bt.getActive());
		// Optional fields are copied only when present, so an absent field leaves the entity's own
		// default in place.
		if (bt.hasCreatedNode()) {
			entity.setCreatedNodeId(EntityId.createEntityId(bt.getCreatedNode().getId(), UuidEntityId.class));
		}
		if (bt.hasExcluded()) {
			entity.setExcluded(bt.getExcluded());
		}
		if (bt.hasBackground()) {
			entity.setBackground(bt.getBackground());
		}
		if (bt.hasTxEntryPointType()) {
			entity.setEntryPointType(bt.getTxEntryPointType());
		}

		// Tags are collected into a set, so duplicate tags in the DTO list collapse to one.
		List<CommonModel.Tag> tagList = bt.getTagsList();
		Set<Tag> tags = EntityMapper.convert(tagList);
		entity.addAllTags(tags);

		return entity;
	}

	/**
	 * Converts an MDS business transaction entity to a gRPC business transaction DTO object
	 * @param btEntity MDS business transaction entity
	 * @return gRPC business transaction model object
	 */
	public static Model.BusinessTransaction convertToDTO(BusinessTransactionEntity btEntity) {

		Model.BusinessTransaction.Builder builder = Model.BusinessTransaction.newBuilder();

		// Set object reference information
		builder.setObjectReference(CommonModel.ObjectReference.newBuilder().setId(btEntity.getId().getIdString())
				.setAccountId(btEntity.getAccountId().getIdString())
				.setType(TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID.getIdString()));

		// Set name
		builder.setName(btEntity.getName());

		// Set active
		builder.setActive(btEntity.isActive());

		// Set parent application
		builder.setApplication(CommonModel.ObjectShortSummary.newBuilder().setId(btEntity.getApplicationId().getIdString()).setAccountId(btEntity.getAccountId().getIdString()).setType(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString()));

		// Set originating tier
		builder.setOriginatingTier(CommonModel.ObjectShortSummary.newBuilder().setId(btEntity.getOriginatingTierId().getIdString()).setAccountId(btEntity.getAccountId().getIdString()).setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString()));

		// Set discoverer created node
		if (btEntity.getCreatedNodeId() != null) {
			// The created node is optional. It is emitted only when the entity has one, under the
			// same account as the business transaction.
			builder.setCreatedNode(CommonModel.ObjectShortSummary.newBuilder().setId(btEntity.getCreatedNodeId().getIdString()).setAccountId(btEntity.getAccountId().getIdString()).setType(TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString()));
		}

		// set excluded
		builder.setExcluded(btEntity.isExcluded());

		// set background
		builder.setBackground(btEntity.isBackground());

		// set version
		builder.setVersion(btEntity.getVersion());

		// A null, empty or whitespace-only entry point type is left out, so hasTxEntryPointType is
		// false for it.
		if (StringUtils.isNotBlank(btEntity.getEntryPointType())) {
			builder.setTxEntryPointType(btEntity.getEntryPointType());
		}

		List<CommonModel.Tag> tags = EntityMapper.convert(btEntity.getTags());
		builder.addAllTags(tags);

		return builder.build();
	}

	/**
	 * Converts a list of MDS business transaction entities to a collection of gRPC business transaction messages.
	 * @param entities List of {@link BusinessTransactionEntity} from persistence API.
	 * @return Collection of gRPC business transaction messages.
	 */
	public static Collection<Model.BusinessTransaction> toBusinessTransactions(Collection<BusinessTransactionEntity> entities) {
		// The list is presized to the input, and results keep the input's iteration order. Each
		// element goes through convertToDTO.
		List<Model.BusinessTransaction> result = new ArrayList<>(entities.size());

		for (BusinessTransactionEntity entity : entities) {
			Model.BusinessTransaction businessTransaction = convertToDTO(entity);
			result.add(businessTransaction);
		}
		return result;
	}

	/**
	 * All fields come from the new DTO. The application id, version and creation time are taken
	 * from the existing entity, and the DTO's application is ignored.
	 */
	public static BusinessTransactionEntity mergeNewDtoToExistingEntity(Model.BusinessTransaction newDto,
																   BusinessTransactionEntity existingEntity) {
		BusinessTransactionEntity businessTransactionEntity = convertToEntity(newDto, existingEntity.getApplicationId());
		businessTransactionEntity.setVersion(existingEntity.getVersion());
		businessTransactionEntity.setCreatedOn(existingEntity.getCreatedOn());
		return businessTransactionEntity;
	}
}
