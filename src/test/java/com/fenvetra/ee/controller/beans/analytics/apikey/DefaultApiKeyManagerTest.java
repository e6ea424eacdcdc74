/*
 * Round-trips an analytics API key's permissions through DefaultApiKeyManager with a mocked key
 * store. create hands an ApiKeyInfo to the store, and the test captures it. The store is then made
 * to return that same object when the account's keys are listed, so reading back must rebuild the
 * permissions map from what was written. The order matters: the captor holds a value only after
 * addKey has been verified.
 */
package com.fenvetra.ee.controller.beans.analytics.apikey;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.analytics.shared.rest.client.auth.apikey.ApiKeyStoreClient;
import com.appdynamics.analytics.shared.rest.dto.auth.apikey.ApiKeyInfo;
import com.fenvetra.ee.controller.api.dto.analytics.apikey.KeyInfo;
import com.fenvetra.ee.controller.api.dto.analytics.apikey.KeyPermission;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * An analytics API key keeps each of its permissions through the key store, where they are kept by
 * API type.
 */
public class DefaultApiKeyManagerTest {

    @Test
    public void everyPermissionOfAKeyIsStoredAndReadBack() throws Exception {
        ApiKeyStoreClient store = mock(ApiKeyStoreClient.class);
        IAnalyticsClientProvider clients = mock(IAnalyticsClientProvider.class);
        // The manager reaches the store only through the client provider, so the provider is
        // stubbed to hand back the mock.
        when(clients.getApiKeyStoreClient()).thenReturn(store);
        DefaultApiKeyManager manager = new DefaultApiKeyManager(clients, mock(IPermissionsManagerInternal.class));
        // Every KeyPermission value is under one API name, so a value dropped in either conversion
        // makes the sets differ.
        Map<String, Set<KeyPermission>> permissions = Collections.singletonMap("Transaction", EnumSet.allOf(KeyPermission.class));
        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setName("key1");
        keyInfo.setPermissions(permissions);
        keyInfo.setEventAccessFilters(Collections.emptyList());

        manager.create(keyInfo, "customer1_global", "access-key");

        ArgumentCaptor<ApiKeyInfo> stored = ArgumentCaptor.forClass(ApiKeyInfo.class);
        verify(store).addKey(eq("customer1_global"), eq("access-key"), stored.capture());
        // This is stubbed after verify because the captured value exists only then. Any account
        // and key match, so the listing returns exactly the written object.
        when(store.getApiKeyConfigurations(any(), any())).thenReturn(Collections.singletonList(stored.getValue()));
        // Maps compare by entries, so the API name and each permission in its set must survive the
        // round trip.
        assertEquals(manager.getApiKeyInfosForAccount("customer1_global", "access-key").get(0).getPermissions(), permissions);
    }
}
