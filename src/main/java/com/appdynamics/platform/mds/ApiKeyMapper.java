/*
 * Converts API keys between the MDS model form, whose object reference carries an MDS account
 * GUID, and the controller REST form, which carries a numeric account id. Account ids are
 * translated in each direction through the injected MdsMappingRowManager. The boolean enabled flag
 * maps to and from the enabled/disabled State. The collection overloads apply the single-key
 * converters in iteration order.
 */
package com.appdynamics.platform.mds;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.rest.api.RestAPI;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

@Singleton
public class ApiKeyMapper {
    private final MdsMappingRowManager mdsMappingRowManager;

    @Inject
    ApiKeyMapper(MdsMappingRowManager mdsMappingRowManager) {
        this.mdsMappingRowManager = mdsMappingRowManager;
    }

    /**
     * Model to REST: every field except description is copied unconditionally. The account GUID
     * must have a controller mapping, because an empty Optional makes get() throw
     * NoSuchElementException.
     */
    public RestAPI.ApiKey convert(Model.ApiKey apiKey) {
        Optional<IEntityDefinition> accountId = mdsMappingRowManager.getControllerEntityDefinitionByMdsGuid(
                apiKey.getObjectReference().getAccountId());
        RestAPI.ApiKey.State state = apiKey.getIsEnabled() ? RestAPI.ApiKey.State.enabled : RestAPI.ApiKey.State.disabled;

        RestAPI.ApiKey.Builder builder = RestAPI.ApiKey.newBuilder()
                .setId(apiKey.getObjectReference()
                        .getId())
                .setAccountId(accountId.get().getEntityId())
                .setName(apiKey.getName())
                .setKey(apiKey.getKey())
                .setExpiryDate(apiKey.getExpiryDate())
                .setCanExpire(apiKey.getCanExpire())
                .setState(state);
        if (apiKey.hasDescription()) {
            builder.setDescription(apiKey.getDescription());
        }
        return builder.build();
    }

    /**
     * REST to model: each field is copied only when it is set on the REST key. A partial REST key,
     * for example one carrying just a name, yields a model with the other fields unset.
     */
    public Model.ApiKey convert(RestAPI.ApiKey apiKey) {
        Model.ApiKey.Builder builder = Model.ApiKey.newBuilder();
        // The object reference needs both parts; with only one of id or account id present, no
        // reference is set at all. Its type is always the API key entity type id.
        if (apiKey.hasId() && apiKey.hasAccountId()) {
            String mdsAccounId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, apiKey.getAccountId());
            CommonModel.ObjectReference objectReference = CommonModel.ObjectReference.newBuilder()
                    .setAccountId(mdsAccounId)
                    .setId(apiKey.getId())
                    .setType(AuthMetadata.API_KEY_ENTITY_TYPE_ID.getIdString())
                    .build();
            builder.setObjectReference(objectReference);
        }
        if (apiKey.hasKey()) {
            builder.setKey(apiKey.getKey());
        }

        if (apiKey.hasExpiryDate()) {
            builder.setExpiryDate(apiKey.getExpiryDate());
        }

        if (apiKey.hasCanExpire()) {
            builder.setCanExpire(apiKey.getCanExpire());
        }

        if (apiKey.hasName()) {
            builder.setName(apiKey.getName());
        }

        if (apiKey.hasState()) {
            // Any state other than enabled, including disabled, gives false.
            boolean isEnabled = apiKey.getState() == RestAPI.ApiKey.State.enabled ? true : false;
            builder.setIsEnabled(isEnabled);
        }

        if (apiKey.hasDescription()) {
            builder.setDescription(apiKey.getDescription());
        }
        return builder.build();
    }

    /**
     * The result is pre-sized and keeps list order; an empty list gives an empty collection.
     */
    public Collection<Model.ApiKey> convert(RestAPI.ApiKeys apiKeys) {
        List<RestAPI.ApiKey> apiKeyList = apiKeys.getApiKeyList();
        Collection<Model.ApiKey> mdsApiKeys = new ArrayList<>(apiKeyList.size());
        for (RestAPI.ApiKey apiKey : apiKeyList) {
            Model.ApiKey mdsApiKey = convert(apiKey);
            mdsApiKeys.add(mdsApiKey);
        }
        return mdsApiKeys;
    }

    public RestAPI.ApiKeys convert(Collection<Model.ApiKey> apiKeys) {

        RestAPI.ApiKeys.Builder apiKeysBuilder = RestAPI.ApiKeys.newBuilder();
        for (Model.ApiKey apiKey : apiKeys) {
            apiKeysBuilder.addApiKey(convert(apiKey));
        }
        return apiKeysBuilder.build();
    }

}
