/*
 * Manages analytics API keys by first checking the caller's account-level permission to manage API
 * keys, then delegating to the key store client from the injected provider. Creation generates a
 * random UUID key, validates the request and converts the KeyInfo into an ApiKeyInfo, and listing
 * converts stored ApiKeyInfo records back into KeyInfo. The two private converters mirror each
 * other in shape. KeyInfo holds permissions as event type to permission set, while ApiKeyInfo
 * holds them as API type to event access permissions. A special event-type key stands for all
 * custom event types, and a null filter map marks an unfiltered event type.
 */
package com.fenvetra.ee.controller.beans.analytics.apikey;

import com.appdynamics.analytics.shared.rest.dto.auth.apikey.ApiKeyInfo;
import com.appdynamics.analytics.shared.rest.dto.auth.apikey.ApiType;
import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;
import com.google.common.collect.Sets;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventAccessFilter;
import com.fenvetra.ee.controller.api.dto.SearchFilter;
import com.fenvetra.ee.controller.api.dto.analytics.apikey.KeyInfo;
import com.fenvetra.ee.controller.api.dto.analytics.apikey.KeyPermission;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DefaultApiKeyManager implements ApiKeyManager {

    /**
     * Each operation calls getApiKeyStoreClient() afresh; no client reference is kept in this
     * class.
     */
    private final IAnalyticsClientProvider clientProvider;
    private final IPermissionsManagerInternal permissionsManager;

    @Inject
    DefaultApiKeyManager(IAnalyticsClientProvider clientProvider, IPermissionsManagerInternal permissionsManager) {

        this.clientProvider = clientProvider;
        this.permissionsManager = permissionsManager;
    }

    @Override
    public String create(KeyInfo keyInfo, String globalAccountName,String accessKey) throws ServerException {

        // The permission check runs before anything else, so an unauthorized caller gets no key
        // generated and no validation feedback.
        permissionsManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ANALYTICS_MANAGE_API_KEYS, true);
        // The full UUID string is the key value returned to the caller, and its last four
        // characters become the suffix that the update and delete methods take as keySuffix.
        String key = UUID.randomUUID().toString();
        // Validation must precede conversion, because convertKeyInfoToApiKey dereferences keyInfo
        // and would throw a NullPointerException instead of the descriptive
        // InternalServerException.
        validateKeyCreationRequest(keyInfo, globalAccountName);
        ApiKeyInfo apiKeyInfo = convertKeyInfoToApiKey(keyInfo, key, globalAccountName);
        clientProvider.getApiKeyStoreClient().addKey(globalAccountName, accessKey, apiKeyInfo);
        return key;
    }

    @Override
    public boolean updateDescription(String globalAccountName, String analyticsAccessKey, String keySuffix, String description)
            throws ServerException {

        permissionsManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ANALYTICS_MANAGE_API_KEYS, true);
        clientProvider.getApiKeyStoreClient().updateKeyDescription(globalAccountName, analyticsAccessKey, keySuffix, description);
        // There is no path returning false, so the result says nothing beyond the store call not
        // having thrown.
        return true;
    }

    @Override
    public boolean updateEnabledFlag(String globalAccountName,  String analyticsAccessKey, String keySuffix, boolean enabled)
            throws ServerException {

        permissionsManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ANALYTICS_MANAGE_API_KEYS, true);
        clientProvider.getApiKeyStoreClient().updateKeyStatus(globalAccountName,  analyticsAccessKey, keySuffix, enabled);
        return true;
    }

    @Override
    public void delete(String globalAccountName, String analyticsAccessKey, String keySuffix) throws ServerException {

        permissionsManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ANALYTICS_MANAGE_API_KEYS, true);
        clientProvider.getApiKeyStoreClient().deleteKey(globalAccountName, analyticsAccessKey, keySuffix);
    }

    @Override
    public List<KeyInfo> getApiKeyInfosForAccount(String globalAccountName, String analyticsAccessKey)
            throws IOException, ServerException {

        permissionsManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ANALYTICS_MANAGE_API_KEYS, true);
        List<ApiKeyInfo> apiKeyInfos = clientProvider.getApiKeyStoreClient().getApiKeyConfigurations(globalAccountName,
                analyticsAccessKey);
        // Records are converted one by one in the order the client returns them, so the list keeps
        // that order.
        List<KeyInfo> keys = new ArrayList<>();

        for (ApiKeyInfo apiKeyInfo : apiKeyInfos) {
            keys.add(convertApiKeyToKeyInfo(apiKeyInfo));
        }
        return keys;
    }

    private ApiKeyInfo convertKeyInfoToApiKey(KeyInfo keyInfo, String key, String globalAccountName) {

        ApiKeyInfo apiKeyInfo = new ApiKeyInfo();
        apiKeyInfo.setName(keyInfo.getName());
        apiKeyInfo.setDescription(keyInfo.getDescription());
        apiKeyInfo.setEnabled(keyInfo.isEnabled());
        apiKeyInfo.setGlobalAccountName(globalAccountName);
        apiKeyInfo.setKey(key);
        // A UUID string has 36 characters, so the suffix is characters 32 to 35; for example, a
        // key ending in -0123456789ab yields the suffix 89ab.
        apiKeyInfo.setSuffix(key.substring(key.length() - 4));
        apiKeyInfo.setApiTypeEventAccessPermissions(
                buildKeyPermissionConfigurations(keyInfo.getPermissions(), keyInfo.getEventAccessFilters()));
        // Epoch milliseconds in UTC, so creation and last-modified times start out identical.
        long currentTime = DateTime.now(DateTimeZone.UTC).toDate().getTime();
        apiKeyInfo.setCreatedTime(currentTime);
        apiKeyInfo.setLastModifiedTime(currentTime);
        return apiKeyInfo;
    }

    /**
     * Rebuilds the client-facing KeyInfo by turning API type to event types back into event type
     * to permissions, and turns each non-null field filter map into an EventAccessFilter. Only the
     * suffix is set on the result, never the full key value, and createdTime is not copied.
     */
    private KeyInfo convertApiKeyToKeyInfo(ApiKeyInfo apiKeyInfo) {

        KeyInfo keyInfo = new KeyInfo();
        Map<String, Set<KeyPermission>> permissionMap = new HashMap<>();
        List<EventAccessFilter> keyInfoEventAccessFilters = new ArrayList<>();
        keyInfo.setName(apiKeyInfo.getName());
        keyInfo.setDescription(apiKeyInfo.getDescription());
        keyInfo.setEnabled(apiKeyInfo.isEnabled());
        keyInfo.setSuffix(apiKeyInfo.getSuffix());
        keyInfo.setLastModifiedTime(apiKeyInfo.getLastModifiedTime());
        Map<ApiType, EventAccessPermissions> eventAccessPermissionsMap = apiKeyInfo.getApiTypeEventAccessPermissions();

        for (Entry<ApiType, EventAccessPermissions> entry : eventAccessPermissionsMap.entrySet()) {

            ApiType apiType = entry.getKey();
            // Relies on ApiType and KeyPermission sharing constant names; Enum.valueOf throws
            // IllegalArgumentException for an API type with no matching KeyPermission.
            KeyPermission keyPermission = KeyPermission.valueOf(apiType.name());
            EventAccessPermissions eventAccessPermissions = entry.getValue();

            // The all-custom-events flag is mapped back to the same special key that
            // buildKeyPermissionConfigurations reads to set the flag, so this permission survives
            // a round trip.
            if (eventAccessPermissions.isAccessToAllCustomEventTypes()) {
                if (permissionMap.containsKey("\u00b1CUSTOM_EVENTS\u00b1")) {
                    permissionMap.get("\u00b1CUSTOM_EVENTS\u00b1").add(keyPermission);
                } else {
                    permissionMap.put("\u00b1CUSTOM_EVENTS\u00b1", Sets.newHashSet(keyPermission));
                }
            }

            Map<String, Map<String, Set<String>>> eventAccessFilters = eventAccessPermissions.getEventAccessFilters();

            for (Map.Entry<String, Map<String, Set<String>>> eventAccessFilterEntry : eventAccessFilters.entrySet()) {

                String eventType = eventAccessFilterEntry.getKey();
                // Every event type listed under an API type gets that permission here, before the
                // null check, whether or not it carries field filters.
                if (permissionMap.containsKey(eventType)) {
                    permissionMap.get(eventType).add(keyPermission);
                } else {
                    permissionMap.put(eventType, Sets.newHashSet(keyPermission));
                }

                Map<String, Set<String>> eventAccessFilterPermissions = eventAccessFilterEntry.getValue();

                // A null filter map is how buildKeyPermissionConfigurations records an event type
                // that has permissions but no field filters, so no EventAccessFilter is produced
                // for it.
                if (eventAccessFilterPermissions == null) {
                    continue;
                }

                EventAccessFilter eventAccessFilter = new EventAccessFilter();
                eventAccessFilter.setEventType(eventType);
                // Sized to the number of filtered fields, and index fills each slot exactly once
                // as the inner loop visits every field.
                SearchFilter[] searchFilters = new SearchFilter[eventAccessFilterPermissions.size()];
                int index = 0;

                for (Map.Entry<String, Set<String>> eventAccessFilterPermissionEntry : eventAccessFilterPermissions.entrySet()) {

                    SearchFilter searchFilter = new SearchFilter();
                    searchFilter.setFieldName(eventAccessFilterPermissionEntry.getKey());

                    Set<String> fieldValues = new HashSet<String>();
                    for (String value : eventAccessFilterPermissionEntry.getValue()) {
                        fieldValues.add(value);
                    }

                    // Values pass through a HashSet, so duplicates collapse and the array order is
                    // unspecified.
                    searchFilter.setValues(fieldValues.toArray(new String[fieldValues.size()]));
                    searchFilters[index++] = searchFilter;
                }

                eventAccessFilter.setSearchFilters(searchFilters);
                // One filter is added per pair of API type and event type, so an event type
                // filtered under two API types appears twice in this list.
                keyInfoEventAccessFilters.add(eventAccessFilter);
            }
        }

        keyInfo.setEventAccessFilters(keyInfoEventAccessFilters);
        keyInfo.setPermissions(permissionMap);

        return keyInfo;
    }

    /**
     * The null check comes first because the account-name message reads keyInfo.getName().
     * StringUtils.isBlank treats null, empty and whitespace-only strings alike.
     */
    private void validateKeyCreationRequest(KeyInfo keyInfo, String globalAccountName) throws ServerException {

        if (keyInfo == null) {
            throw new InternalServerException(
                    "key Info object is null/empty while creating api key for account [" + globalAccountName + "]");
        }

        if (StringUtils.isBlank(globalAccountName)) {
            throw new InternalServerException("Global account name is null/empty while creating api key [" + keyInfo.getName() + "]");
        }

        if (StringUtils.isBlank(keyInfo.getName())) {
            throw new InternalServerException("Api Key name is null/empty while creating api key for account [" + globalAccountName + "]");
        }
    }

    private Map<String, Set<String>> convertKeyPermissionMap(Map<String, Set<KeyPermission>> keyInfoMap) {

        Map<String, Set<String>> permissionMap = new HashMap<>();

        for (Entry<String, Set<KeyPermission>> entry : keyInfoMap.entrySet()) {

            String eventType = entry.getKey();

            Set<String> permissions = new HashSet<>();
            for (KeyPermission keyPermission : entry.getValue()) {
                permissions.add(keyPermission.name().toLowerCase());
            }
            permissionMap.put(eventType, permissions);
        }

        return permissionMap;

    }

    /**
     * Inverts the request's event type to permission map into one EventAccessPermissions per API
     * type; for example, {A: {P1, P2}, B: {P1}} becomes P1 over {A, B} and P2 over {A}. An event
     * type with a matching EventAccessFilter gets its field to values map. The special
     * custom-events key instead sets accessToAllCustomEventTypes and is not stored as an event
     * type, and any other event type maps to null.
     */
    private Map<ApiType, EventAccessPermissions> buildKeyPermissionConfigurations(Map<String, Set<KeyPermission>> keyInfoMap,
            List<EventAccessFilter> eventAccessFilters) {

        Map<ApiType, EventAccessPermissions> apiTypeEventAccessPermissions = new HashMap<>();
        Map<String, EventAccessFilter> eventAccessFilterMap = new HashMap<>();
        Map<ApiType, Set<String>> apiTypeEventMap = new HashMap<>();

        for (Entry<String, Set<KeyPermission>> entry : keyInfoMap.entrySet()) {
            
            String eventType = entry.getKey();
            for (KeyPermission keyPermission : entry.getValue()) {

                // Same name-matching rule as in convertApiKeyToKeyInfo: a KeyPermission with no
                // ApiType of that name makes valueOf throw IllegalArgumentException.
                ApiType apiType = ApiType.valueOf(keyPermission.name());

                if (apiTypeEventMap.containsKey(apiType)) {
                    apiTypeEventMap.get(apiType).add(eventType);
                } else {
                    apiTypeEventMap.put(apiType, Sets.newHashSet(eventType));
                }
            }
        }

        // Indexed by event type for the lookup below; if two filters share an event type, the
        // later one in the list replaces the earlier.
        for (EventAccessFilter eventAccessFilter : eventAccessFilters) {
            eventAccessFilterMap.put(eventAccessFilter.getEventType(), eventAccessFilter);
        }

        for (Entry<ApiType, Set<String>> entry : apiTypeEventMap.entrySet()) {

            ApiType apiType = entry.getKey();
            EventAccessPermissions eventAccessPermissions = new EventAccessPermissions();
            Map<String, Map<String, Set<String>>> eventTypeAccessFilters = new HashMap<>();

            for (String eventType : entry.getValue()) {

                if (eventType.equals("\u00b1CUSTOM_EVENTS\u00b1")) {

                    eventAccessPermissions.setAccessToAllCustomEventTypes(true);

                } else if (eventAccessFilterMap.containsKey(eventType)) {

                    EventAccessFilter eventAccessFilter = eventAccessFilterMap.get(eventType);
                    Map<String, Set<String>> accessFilterPermissions = new HashMap<>();

                    // Each SearchFilter becomes a field name to value set entry, and a repeated
                    // field name keeps only the last filter's values.
                    for (SearchFilter filter : eventAccessFilter.getSearchFilters()) {

                        Set<String> storedFieldValues = new HashSet<>();

                        for (String keyInfoFieldValue : filter.getValues()) {
                            storedFieldValues.add(keyInfoFieldValue);
                        }

                        accessFilterPermissions.put(filter.getFieldName(), storedFieldValues);
                    }

                    eventTypeAccessFilters.put(eventType, accessFilterPermissions);
                } else {
                    // Null rather than an empty map, which convertApiKeyToKeyInfo reads as
                    // permission without filters.
                    eventTypeAccessFilters.put(eventType, null);
                }
            }

            // An API type whose only event type was the custom-events key ends up with an empty
            // filter map and the flag set.
            eventAccessPermissions.setEventAccessFilters(eventTypeAccessFilters);
            apiTypeEventAccessPermissions.put(apiType, eventAccessPermissions);
        }

        return apiTypeEventAccessPermissions;
    }
}
