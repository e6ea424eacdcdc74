/*
 * Copies the shared rule fields between the protobuf Config.Rule and ConfigRuleEntity in both
 * directions. toEntity fills a new entity and stamps both creation and modification; mergeEntity
 * updates an existing entity and stamps only modification. toDTO returns a builder so the caller
 * can add kind-specific content before building.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model;

import appdynamics.pb.Config;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

public class ConfigRuleMapper {

    /**
     * Fills the entity the caller passes in and returns it; a null entity returns null without
     * reading the rule. The version is taken from the incoming rule.
     */
    protected static ConfigRuleEntity toEntity(Config.Rule rule, ConfigRuleEntity configRuleEntity, String appId, UuidEntityId userId) {
        if (configRuleEntity == null) {
            return null;
        }
        configRuleEntity.setAgentType(rule.getAgentType());
        configRuleEntity.setDescription(rule.getSummary().getDescription());
        configRuleEntity.setEnabled(rule.getEnabled());
        configRuleEntity.setName(rule.getSummary().getName());
        configRuleEntity.setPriority(rule.getPriority());
        configRuleEntity.setRuleType(rule.getType());
        configRuleEntity.setVersion(rule.getVersion());
        configRuleEntity.setRuleType(rule.getType());
        configRuleEntity.setApplicationId(UuidEntityId.safeGetUUIDEntityId(appId));

        // A single clock read feeds both timestamps, so a new rule starts with createdOn equal to
        // modifiedOn, and the same userId is recorded as creator and modifier.
        long timestamp = System.currentTimeMillis();
        configRuleEntity.setCreatedOn(timestamp);
        configRuleEntity.setModifiedOn(timestamp);
        configRuleEntity.setModifiedBy(userId);
        configRuleEntity.setCreatedBy(userId);
        return configRuleEntity;
    }

    /**
     * Calls getIdString on the id, account, creator and modifier, so a null in any of them throws
     * NullPointerException; protobuf string setters also reject null, which applies to name,
     * description and agent type.
     */
    protected static Config.Rule.Builder toDTO(ConfigRuleEntity ruleEntity) {
        Config.Rule.Builder rule = Config.Rule.newBuilder();
        rule.setPriority(ruleEntity.getPriority());
        rule.setEnabled(ruleEntity.isEnabled());
        CommonModel.ObjectSummary.Builder summary = CommonModel.ObjectSummary.newBuilder();
        summary.setName(ruleEntity.getName());
        // The summary type is the entity type id string, while the rule kind goes into the rule's
        // own type field below.
        summary.setType(ruleEntity.getTypeId().getIdString());
        summary.setId(ruleEntity.getId().getIdString());
        summary.setDescription(ruleEntity.getDescription());
        summary.setAccountId(ruleEntity.getAccountId().getIdString());
        summary.setCreatedBy(ruleEntity.getCreatedBy().getIdString());
        summary.setCreatedOn(ruleEntity.getCreatedOn());
        summary.setUpdatedBy(ruleEntity.getModifiedBy().getIdString());
        summary.setUpdatedOn(ruleEntity.getModifiedOn());
        // The nested builder is passed in by value at this point, so later changes to summary
        // would not reach the rule.
        rule.setSummary(summary);
        rule.setType(ruleEntity.getRuleType());
        rule.setVersion(ruleEntity.getVersion());
        rule.setAgentType(ruleEntity.getAgentType());
        return rule;
    }

    /**
     * Unlike toEntity, this leaves createdOn and createdBy unchanged and moves only the
     * modification stamp, so an update keeps its original creator.
     */
    protected static ConfigRuleEntity mergeEntity(ConfigRuleEntity currentEntity, Config.Rule rule, String appId, UuidEntityId userId) {
        if (currentEntity == null) {
            return null;
        }
        currentEntity.setAgentType(rule.getAgentType());
        currentEntity.setDescription(rule.getSummary().getDescription());
        currentEntity.setEnabled(rule.getEnabled());
        currentEntity.setName(rule.getSummary().getName());
        currentEntity.setPriority(rule.getPriority());
        currentEntity.setRuleType(rule.getType());
        currentEntity.setVersion(rule.getVersion());
        currentEntity.setApplicationId(UuidEntityId.safeGetUUIDEntityId(appId));

        // modifiedOn is taken from the current clock, so it differs from createdOn after any merge
        // that runs later.
        currentEntity.setModifiedOn(System.currentTimeMillis());
        currentEntity.setModifiedBy(userId);

        return currentEntity;
    }
}
