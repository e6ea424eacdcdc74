/*
 * Converts between the protobuf Config.Scope message and ConfigScopeEntity. toEntity builds a new
 * entity for a create, and mergeEntity copies the editable fields onto an existing entity or onto
 * a newly constructed one. toDTO goes back to a message. On the way in, included and excluded
 * tiers become entity references; on the way out, the caller supplies the tiers instead of their
 * being read from the entity.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model;

import appdynamics.pb.Config;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConfigScopeMapper {

	public static ConfigScopeEntity toEntity(Config.Scope scope, String applicationId, boolean isCreateId,
			String createdByUserName, UuidEntityId createdBy) {
		// When isCreateId is true the scope gets a random UUID; when it is false, the id is taken
		// from the message summary.
		UuidEntityId id = null;
		if (isCreateId) {
			id = UuidEntityId.createRandomEntityId(UuidEntityId.class);
		} else {
			id = new UuidEntityId(scope.getSummary().getId());
		}
		ConfigScopeEntity ConfigScopeEntity = new ConfigScopeEntity(id, scope.getSummary().getName(),
				new UuidEntityId(scope.getSummary().getAccountId()), scope.getType(), UuidEntityId.safeGetUUIDEntityId(applicationId));
		ConfigScopeEntity.setVersion(scope.getVersion());
		ConfigScopeEntity.setDescription(scope.getSummary().getDescription());
		
		ConfigScopeEntity.setType(scope.getType());

		ConfigScopeEntity.setIncludedEntities(getEntityRefList(scope.getIncludedTiersList()));
		ConfigScopeEntity.setExcludedEntities(getEntityRefList(scope.getExcludedTiersList()));
		
		// One timestamp serves as both created and modified time, and one user as both creator and
		// modifier, so a scope that has just been created shows matching audit values.
		long currentTime = System.currentTimeMillis();

		ConfigScopeEntity.setCreatedOn(currentTime);
		ConfigScopeEntity.setModifiedOn(currentTime);

		ConfigScopeEntity.setCreatedBy(createdBy);
		ConfigScopeEntity.setCreatedByUserName(createdByUserName);
		ConfigScopeEntity.setModifiedBy(createdBy);
		ConfigScopeEntity.setModifiedByUserName(createdByUserName);

		return ConfigScopeEntity;
	}

	private static EntityReference<?> getEntityRef(CommonModel.ObjectShortSummary objectShortSummary) {
		// Each reference keeps the summary's id and account as UUID ids and wraps its type string
		// as a name id.
		return new EntityReference<>(new UuidEntityId(objectShortSummary.getId()), new NameEntityId(objectShortSummary.getType()),
				new UuidEntityId(objectShortSummary.getAccountId()));
	}

	private static List<EntityReference<?>> getEntityRefList(List<CommonModel.ObjectShortSummary> objectShortSummaryList) {
		// Null in gives null out, which replaces the entity's reference list with null; an empty
		// input gives an empty ArrayList.
		if (objectShortSummaryList == null) {
			return null;
		}

		List<EntityReference<?>> entityRefList = new ArrayList<>(objectShortSummaryList.size());
		for (CommonModel.ObjectShortSummary objectShortSummary : objectShortSummaryList) {
			entityRefList.add(getEntityRef(objectShortSummary));
		}
		return entityRefList;
	}

	/**
	 * toDTO
	 *
	 * @param scopeEntity
	 * @param includedTierList
	 * @param excludedTierList
	 * @return
	 */
	public static Config.Scope toDTO(ConfigScopeEntity scopeEntity, Collection<CommonModel.ObjectShortSummary> includedTierList, Collection<CommonModel.ObjectShortSummary> excludedTierList) {

		Config.Scope.Builder scope = Config.Scope.newBuilder();
		// type -
		scope.setType(scopeEntity.getType());

		// summary
		CommonModel.ObjectSummary.Builder summary = CommonModel.ObjectSummary.newBuilder();
		summary.setCreatedOn(scopeEntity.getCreatedOn());
		// Protobuf string setters throw NullPointerException on null, so name, description and
		// both user names must be non-null here.
		summary.setCreatedBy(scopeEntity.getCreatedByUserName());
		summary.setUpdatedBy(scopeEntity.getModifiedByUserName());
		summary.setUpdatedOn(scopeEntity.getModifiedOn());
		summary.setName(scopeEntity.getName());
		summary.setId(scopeEntity.getId().getIdString());
		summary.setDescription(scopeEntity.getDescription());
		// The summary type is always the config scope entity type id, never a value stored on the
		// entity.
		summary.setType(ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString());
		summary.setAccountId(scopeEntity.getAccountId().getIdString());

		scope.setSummary(summary);
		scope.setVersion(scopeEntity.getVersion());
		
		//add included and excluded list
		if(includedTierList!= null){
            // Tiers come from the caller rather than from the entity's reference lists; a null
            // collection just leaves that repeated field empty.
            scope.addAllIncludedTiers(includedTierList);
		}
		if(excludedTierList!= null){
            scope.addAllExcludedTiers(excludedTierList);
		}		
        return scope.build();
	}

	// merging DTO=>Entity for re-use of ConfigScopeEntity instance
	public static ConfigScopeEntity mergeEntity(ConfigScopeEntity scopeEntity, Config.Scope scope, String applicationId, String userName, UuidEntityId userId) {

		// A null entity means a create, and only then are the created-on, created-by and creator
		// name set, so an existing entity keeps its original creation audit.
		if (scopeEntity == null) {
			// construct instance
			scopeEntity = new ConfigScopeEntity(scope.getSummary().getName(),
					new UuidEntityId(scope.getSummary().getAccountId()), scope.getType(), UuidEntityId.safeGetUUIDEntityId(applicationId));
			scopeEntity.setCreatedOn(System.currentTimeMillis());
			scopeEntity.setCreatedBy(userId);
			scopeEntity.setCreatedByUserName(userName);
		}

		// update fields that can change as part of update
		// id stays the same -- ignored
		scopeEntity.setName(scope.getSummary().getName());
		scopeEntity.setDescription(scope.getSummary().getDescription());

		scopeEntity.setVersion(scope.getVersion());
		scopeEntity.setType(scope.getType());

		// Both reference lists are replaced rather than merged, so tiers absent from the message
		// are dropped from the entity.
		scopeEntity.setIncludedEntities(getEntityRefList(scope.getIncludedTiersList()));
		scopeEntity.setExcludedEntities(getEntityRefList(scope.getExcludedTiersList()));

		// modified on, modified by are only changeable fields in the metas
		scopeEntity.setModifiedOn(System.currentTimeMillis());
		scopeEntity.setModifiedBy(userId);
		scopeEntity.setModifiedByUserName(userName);

		return scopeEntity;
	}

}
