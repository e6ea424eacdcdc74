/*
 * Immutable description of who is calling: a named user in an account, or an API key or API client
 * in an account. Instances come only from the static factories or the SYSTEM_USER constant. Value
 * equality and hashing over all five fields make equal contexts interchangeable, for example as
 * map keys.
 */
package com.appdynamics.platform;

import java.util.Objects;

public class PrincipalContext {
    private final String userName;
    private final String apiKeyId;
    private final String accountName;
    private final String userId;
    /**
     * True for user contexts and SYSTEM_USER, false for API key and API client contexts.
     */
    private final boolean isUserBased;

    public static PrincipalContext createUserContext(String userName, String accountName, String userId) {
        return new PrincipalContext(userName, accountName, userId, null, true);
    }
    public static PrincipalContext createApiKeyContext(String apiKeyId, String accountName) {
        return new PrincipalContext(null, accountName, null, apiKeyId, false);
    }
    /**
     * The client id is stored in the apiKeyId field, so a client context and a key context with
     * the same id and account are equal.
     */
    public static PrincipalContext createApiClientContext(String apiClientId, String accountName){
        return new PrincipalContext(null, accountName, null, apiClientId, false);
    }

    private PrincipalContext(String userName, String accountName, String userId, String apiKeyId, boolean isUserBased) {
        this.userName = userName;
        this.accountName = accountName;
        this.userId = userId;
        this.apiKeyId = apiKeyId;
        this.isUserBased = isUserBased;
    }

    /**
     * Fixed user-based principal with user name and account both "system", user id "1" and no API
     * key.
     */
    public static final PrincipalContext SYSTEM_USER = new PrincipalContext("system", "system", "1", null, true);

    public String getUserName() {
        return userName;
    }
    public String getUserId() {
        return userId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getApiKeyId() {
        return apiKeyId;
    }

    public boolean isUserBased() {
        return isUserBased;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PrincipalContext that = (PrincipalContext) o;
        // Compares the flag first, then the four strings with Objects.equals, so a null field
        // matches only another null.
        return isUserBased == that.isUserBased &&
                Objects.equals(userName, that.userName) &&
                Objects.equals(apiKeyId, that.apiKeyId) &&
                Objects.equals(accountName, that.accountName) &&
                Objects.equals(userId, that.userId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal contexts always produce equal
        // hashes.
        return Objects.hash(userName, apiKeyId, accountName, userId, isUserBased);
    }

    @Override
    public String toString() {
        // Null fields print as the text null; only the user name and the account name are quoted.
        final StringBuilder sb = new StringBuilder("PrincipalContext{");
        sb.append("userName='").append(userName).append('\'');
        sb.append(", apiKeyId=").append(apiKeyId);
        sb.append(", account='").append(accountName).append('\'');
        sb.append(", userId=").append(userId);
        sb.append(", isUserBased=").append(isUserBased);
        sb.append('}');
        return sb.toString();
    }
}
