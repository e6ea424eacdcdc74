/*
 * Static registry of auth entity type ids, each built by EntityId.createEntityId from a fully
 * qualified entity class name, plus lookups for the three principal types. A principal type can be
 * resolved from an id string, through an immutable map keyed by each id's getIdString, or from a
 * PrincipalType constant through a switch. The private constructor keeps the class from being
 * instantiated.
 */
package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.services.common.PrincipalType;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class AuthMetadata {
    /**
     * Ends with a space, so text appended after it stays separated from the id.
     */
    public static final String AUTH_SERVICE_LOG_ID = "ID000530 ";

    /**
     * These names must stay above the id constants that read them, because static fields are
     * initialized in textual order.
     */
    private static String userEntityName = "com.appdynamics.platform.services.auth.impl.persistenceapi.model" +
            ".UserEntity";

    private static String apiKeyEntityName = "com.appdynamics.platform.services.auth.impl.persistenceapi.model.ApiKeyEntity";
    private static String apiClientEntityName = "com.appdynamics.platform.services.auth.impl.persistenceapi.model.ApiClientEntity";
    private static String revokedTokenEntityName = "com.appdynamics.platform.services.auth.impl.persistenceapi.model.RevokedTokenEntity";

    private AuthMetadata() {
    }

    public static final NameEntityId USER_ENTITY_TYPE_ID = EntityId.createEntityId
            (userEntityName, NameEntityId.class);

    public static final NameEntityId Account_ENTITY_TYPE_ID = EntityId.createEntityId
            ("com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity", NameEntityId.class);
    public static final NameEntityId AccountSource_ENTITY_TYPE_ID = EntityId.createEntityId
            ("com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountSourceEntity", NameEntityId.class);
    public static final NameEntityId LdapConfig_ENTITY_TYPE_ID = EntityId.createEntityId
            ("com.appdynamics.platform.services.auth.impl.persistenceapi.model.LdapConfigurationEntity", NameEntityId.class);
    public static final NameEntityId SamlAuthConfig_ENTITY_TYPE_ID = EntityId.createEntityId
            ("com.appdynamics.platform.services.auth.impl.persistenceapi.model.SamlAuthenticationConfigurationEntity", NameEntityId.class);
    public static final NameEntityId API_KEY_ENTITY_TYPE_ID = EntityId.createEntityId
            (apiKeyEntityName, NameEntityId.class);

    public static final NameEntityId API_CLIENT_ENTITY_TYPE_ID = EntityId.createEntityId
            (apiClientEntityName, NameEntityId.class);

    public static final NameEntityId REVOKED_TOKEN_ENTITY_TYPE_ID = EntityId.createEntityId
            (revokedTokenEntityName, NameEntityId.class);


    /**
     * Holds only the user, API key and API client types, and Guava's builder throws if two ids
     * share an id string, which would fail class initialization.
     */
    private static final Map<String, NameEntityId> PRINCIPAL_ENTITY_TYPE_MAP =
            ImmutableMap.<String, NameEntityId>builder()
                    .put(USER_ENTITY_TYPE_ID.getIdString(), USER_ENTITY_TYPE_ID)
                    .put(API_KEY_ENTITY_TYPE_ID.getIdString(), API_KEY_ENTITY_TYPE_ID)
                    .put(API_CLIENT_ENTITY_TYPE_ID.getIdString(), API_CLIENT_ENTITY_TYPE_ID)
                    .build();

    /**
     * Returns null for an id string that is not one of the three principal types.
     */
    public static NameEntityId getPrincipalEntityType(String entityTypeId) {
        return PRINCIPAL_ENTITY_TYPE_MAP.get(entityTypeId);
    }

    public static NameEntityId getPrincipalEntityType(PrincipalType principalType) {
        // A null principalType throws NullPointerException, and any constant other than the three
        // listed yields null.
        switch (principalType) {
            case USER:
                return USER_ENTITY_TYPE_ID;
            case API_KEY:
                return API_KEY_ENTITY_TYPE_ID;
            case API_CLIENT:
                return API_CLIENT_ENTITY_TYPE_ID;
            default:
                return null;
        }
    }
}
