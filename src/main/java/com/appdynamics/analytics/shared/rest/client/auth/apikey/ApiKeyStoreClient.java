/*
 * Declares the calls that add, list, change the description of, enable or disable, and delete API
 * keys of a global account. Update and delete pick a key by its suffix together with an analytics
 * access key.
 */
package com.appdynamics.analytics.shared.rest.client.auth.apikey;

import com.appdynamics.analytics.shared.rest.dto.auth.apikey.ApiKeyInfo;
import java.util.List;

public interface ApiKeyStoreClient {

    void addKey(String globalAccountName, String accessKey, ApiKeyInfo apiKeyInfo);

    void updateKeyDescription(String globalAccountName, String analyticsAccessKey, String keySuffix, String description);

    void updateKeyStatus(String globalAccountName, String analyticsAccessKey, String keySuffix, boolean enabled);

    void deleteKey(String globalAccountName, String analyticsAccessKey, String keySuffix);

    List<ApiKeyInfo> getApiKeyConfigurations(String globalAccountName, String analyticsAccessKey);
}
