/*
 * Static helpers that build user, API key and API client principals for tests from a
 * caller-supplied id and account id, all sharing one fixed display name.
 */
package com.appdynamics.platform.services.common;

public class TestPrincipalFactory
{
    private static final String TEST_PRINCIPAL_NAME = "Test Person";

    public static Principal user(String userId, String accountId)
    {
        return new UserPrincipal(userId, accountId, TEST_PRINCIPAL_NAME);
    }

    public static Principal apiKey(String apiKeyId, String accountId)
    {
        return new ApiKeyPrincipal(apiKeyId, accountId, TEST_PRINCIPAL_NAME);
    }

    public static Principal apiClient(String apiClientId, String accountId)
    {
        return new ApiClientPrincipal(apiClientId, accountId, TEST_PRINCIPAL_NAME);
    }

}
