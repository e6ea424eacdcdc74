/*
 * Copies a UA configuration between its persistence entity and its protobuf message, in both
 * directions. The two directions are not symmetric: toProto copies the id along with six other
 * fields, while toEntity leaves the entity's id unset and returns null for a null message.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.metadata.protobuf.generated.UaConfigurationProto;
import com.appdynamics.ua.controller.db.configurations.UaConfigurationEntity;

public class UaConfigurationEntityAndProtoFactory {
    /**
     * There is no null check here, so a null entity throws on the first getter. Any getter that
     * returns null also fails, because protobuf builders reject null field values.
     */
    public static UaConfigurationProto.UaConfiguration toProto(UaConfigurationEntity uaConfigurationEntity) {
        UaConfigurationProto.UaConfiguration.Builder builder = UaConfigurationProto.UaConfiguration.newBuilder();

        builder.setId(uaConfigurationEntity.getId());
        builder.setAccountId(uaConfigurationEntity.getAccountId());
        builder.setVersion(uaConfigurationEntity.getVersion());
        builder.setName(uaConfigurationEntity.getName());
        // Config and referred rulebooks are carried as strings and are turned back into objects by
        // the FromString setters in toEntity.
        builder.setConfig(uaConfigurationEntity.getConfigAsString());
        builder.setModel(uaConfigurationEntity.getModel());
        builder.setReferredRuleBooks(uaConfigurationEntity.getReferredRuleBooksAsString());

        return builder.build();
    }

    public static UaConfigurationEntity toEntity(UaConfigurationProto.UaConfiguration uaConfiguration) {
        // Stays null when the message is null, so callers get null back instead of an empty
        // entity.
        UaConfigurationEntity uaConfigurationEntity = null;
        if (uaConfiguration != null) {
            // The id is not copied, so the new entity keeps whatever id UaConfigurationEntity
            // starts with.
            uaConfigurationEntity = new UaConfigurationEntity();
            uaConfigurationEntity.setAccountId(uaConfiguration.getAccountId());
            uaConfigurationEntity.setVersion(uaConfiguration.getVersion());
            uaConfigurationEntity.setName(uaConfiguration.getName());
            uaConfigurationEntity.setConfigFromString(uaConfiguration.getConfig());
            uaConfigurationEntity.setModel(uaConfiguration.getModel());
            uaConfigurationEntity.setReferredRuleBooksFromString(uaConfiguration.getReferredRuleBooks());

        }
        return uaConfigurationEntity;
    }
}
