/*
 * Copies a UA rulebook between its UaBookEntity form and its protobuf message. The one-argument
 * toProto uses the entity's own version. The two-argument form lets the caller put a different
 * version into the message. toEntity returns null for a null message and, unlike toProto, does not
 * copy the id.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.metadata.protobuf.generated.UaRulebookProto;
import com.appdynamics.ua.controller.db.books.UaBookEntity;

public class UaRulebookEntityAndProtoFactory {
    public static UaRulebookProto.UaRulebook toProto(UaBookEntity uaBookEntity) {
        // Delegates with the entity's stored version, so both overloads build the message the same
        // way.
        return toProto(uaBookEntity, uaBookEntity.getVersion());
    }

    public static UaRulebookProto.UaRulebook toProto(UaBookEntity uaBookEntity, int uaRulebookVersion) {
        UaRulebookProto.UaRulebook.Builder builder = UaRulebookProto.UaRulebook.newBuilder();
        builder.setId(uaBookEntity.getId());
        // The version comes from the parameter, not the entity; for example, an entity at version
        // 3 passed with 4 gives a message with version 4.
        builder.setVersion(uaRulebookVersion);
        builder.setAccountId(uaBookEntity.getAccountId());
        builder.setName(uaBookEntity.getName());
        builder.setComments(uaBookEntity.getComments());
        builder.setConfig(uaBookEntity.getConfigAsString());
        builder.setRules(uaBookEntity.getRulesAsString());
        // Unlike config and rules, configEntity is copied as it is, with no string conversion.
        builder.setConfigEntity(uaBookEntity.getConfigEntity());

        return builder.build();
    }

    public static UaBookEntity toEntity(UaRulebookProto.UaRulebook uaRulebook) {
        UaBookEntity uaBookEntity = null;
        if (uaRulebook != null) {
            // Only created when a message is given; the id is left unset, while every other field
            // that toProto writes is copied back.
            uaBookEntity = new UaBookEntity();
            uaBookEntity.setAccountId(uaRulebook.getAccountId());
            uaBookEntity.setName(uaRulebook.getName());
            uaBookEntity.setComments(uaRulebook.getComments());
            uaBookEntity.setConfigFromString(uaRulebook.getConfig());
            uaBookEntity.setRulesFromString(uaRulebook.getRules());
            uaBookEntity.setVersion(uaRulebook.getVersion());
            uaBookEntity.setConfigEntity(uaRulebook.getConfigEntity());
        }
        return uaBookEntity;
    }
}
