/*
 * Contract for managing an account's analytics API keys. Creation returns the new key, while
 * updates and deletion address an existing key by its suffix. Every method takes the global
 * account name and the analytics access key that scope the call.
 */
package com.fenvetra.ee.controller.beans.analytics.apikey;

import com.fenvetra.ee.controller.api.dto.analytics.apikey.KeyInfo;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.IOException;
import java.util.List;

public interface ApiKeyManager {

    //Create
    public String create(KeyInfo keyInfo, String globalAccountName, String analyticsAccessKey) throws ServerException;

    //Update
    public boolean updateDescription(String globalAccountName, String analyticsAccessKey, String keySuffix, String description) throws ServerException;

    public boolean updateEnabledFlag(String globalAccountName, String analyticsAccessKey, String keySuffix, boolean enabled)
            throws ServerException;

    //Delete
    public void delete(String globalAccountName, String analyticsAccessKey, String keySuffix) throws ServerException;

    //List
    public List<KeyInfo> getApiKeyInfosForAccount(String globalAccountName, String analyticsAccessKey) throws IOException, ServerException;
}
