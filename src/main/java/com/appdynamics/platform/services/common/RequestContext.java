/*
 * Describes who a request runs as: an immutable logged-in principal, an optional override
 * principal and an elevation type, plus a mutable authentication token. getEffectivePrincipal
 * merges these into the principal the request acts as, computing it on first call and caching it,
 * since its inputs never change. Static contexts cover the root principal with account and
 * principal elevation and the system principal with none. Equality and hashing use the three
 * identity fields and leave out the token and the cached principal.
 */
package com.appdynamics.platform.services.common;

import java.util.Objects;

public final class RequestContext {

    public static final String SYSTEM_ACCOUNT_NAME = "system";
    public static final String ROOT_ACCOUNT_NAME = "root";

    public static final String SYSTEM_ACCOUNT_ID = "00000000-0000-0000-0000-000000000001";
    public static final String ROOT_ACCOUNT_ID = "00000000-0000-0000-0000-000000000002";


    public static final String SYSTEM_USER_NAME = "system";
    public static final String ROOT_USER_NAME = "root";
    public static final String SINGULARITY_AGENT_USER_NAME = "singularity-agent";
    public static final String SUPPORT_USER_NAME = "support-user";

    static final String ROOT_USER_ID = "00000000-0000-0000-0000-000000000003";
    public static final String SYSTEM_USER_ID = "00000000-0000-0000-0000-000000000004";

    /**
     * Which parts of the identity root replaces: ACCOUNT_ONLY swaps the account id, PRINCIPAL_ONLY
     * swaps the principal, ACCOUNT_AND_PRINCIPAL swaps both, and NONE and SUPER change nothing in
     * getEffectivePrincipal.
     */
    public enum ElevationType {
        NONE,
        ACCOUNT_ONLY,
        PRINCIPAL_ONLY,
        ACCOUNT_AND_PRINCIPAL,
        SUPER
    }

    // Host Platform's default "root" user
    public static final Principal ROOT_USER_PRINCIPAL = new UserPrincipal(ROOT_USER_ID,
            ROOT_ACCOUNT_ID,
            ROOT_USER_NAME,
            ROOT_ACCOUNT_NAME);

    // Host Platform's default "system" user
    public static final Principal SYSTEM_USER_PRINCIPAL = new UserPrincipal(SYSTEM_USER_ID,
            SYSTEM_ACCOUNT_ID,
            SYSTEM_USER_NAME,
            SYSTEM_ACCOUNT_NAME);

    /**
     * Root logged in with both elevations resolves to itself: the root user id in the root account
     * id.
     */
    public static final RequestContext ROOT_REQUEST_CONTEXT = new RequestContext(ROOT_USER_PRINCIPAL,
            ElevationType.ACCOUNT_AND_PRINCIPAL,
            null);

    /**
     * The effective principal here is the system user in the system account, since no elevation
     * applies.
     */
    public static final RequestContext SYSTEM_REQUEST_CONTEXT = new RequestContext(SYSTEM_USER_PRINCIPAL,
            ElevationType.NONE,
            null);
    /**
     * The principal that logged in. An override principal, if set, takes its place when
     * resolving the effective principal; the elevation type may further replace the
     * principal and/or account with root.
     */
    private final Principal loggedInPrincipal;
    /**
     * Null means no override; when set, its non-null id and account id take precedence over both
     * elevation and the logged-in principal.
     */
    private final Principal overridePrincipal;

    private final ElevationType elevationType;

    /**
     * Filled lazily by getEffectivePrincipal and reused afterwards; excluded from equals and
     * hashCode.
     */
    private transient Principal effectivePrincipal;
    // authentication token associated with this request context
    private String authenticationToken;

    public RequestContext(Principal loggedInPrincipal) {
        // No elevation and no override, so the effective principal copies the logged-in
        // principal's fields.
        this(loggedInPrincipal, ElevationType.NONE, null);
    }

    public RequestContext(Principal loggedInPrincipal,
                          ElevationType elevationType,
                          Principal overridePrincipal) {
        this.loggedInPrincipal = loggedInPrincipal;
        this.elevationType = elevationType;
        this.overridePrincipal = overridePrincipal;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    Principal getLoggedInPrincipal() {
        return loggedInPrincipal;
    }

    /**
     * ACCOUNT_AND_PRINCIPAL passes both this check and isElevatedPrincipal; SUPER passes neither.
     */
    boolean isElevatedAccount() {
        return elevationType == ElevationType.ACCOUNT_ONLY
                || elevationType == ElevationType.ACCOUNT_AND_PRINCIPAL;
    }

    boolean isElevatedPrincipal() {
        return elevationType == ElevationType.PRINCIPAL_ONLY
                || elevationType == ElevationType.ACCOUNT_AND_PRINCIPAL;
    }

    ElevationType getElevationType() {
        return elevationType;
    }

    Principal getOverridePrincipal() {
        return overridePrincipal;
    }

    String getOverridePrincipalId() {
        // Both override accessors return null rather than throwing when no override is set.
        return overridePrincipal == null ? null : overridePrincipal.getId();
    }

    String getOverrideAccountId() {
        return overridePrincipal == null ? null : overridePrincipal.getAccountId();
    }

    public Principal getEffectivePrincipal() {
        // Computed only while the cache is empty; the fields it reads are final, so later calls
        // return the same object.
        if (effectivePrincipal == null) {
            String principalId = null;
            String accountId = null;
            PrincipalType principalType = null;
            String principalName = null;
            String accountName = null;

            // Determine the desired principal based on override AND elevation
            // 1. Override wins
            // 2. Elevation can then change it again
            // 3. If nothing specified, the loggedIn defaults to the same thing for both.
            if (overridePrincipal != null) {
                principalId = overridePrincipal.getId();
                accountId = overridePrincipal.getAccountId();
                principalType = overridePrincipal.getType();
                principalName = overridePrincipal.getName();
                accountName = overridePrincipal.getAccountName();
            }

            // Elevation fills only what the override left null; an override built on BasePrincipal
            // always carries an id and an account id, so elevation then has no effect.
            if (principalId == null && isElevatedPrincipal()) {
                principalId = ROOT_USER_ID;
                principalType = PrincipalType.USER;
                principalName = ROOT_USER_NAME;
                accountName = ROOT_ACCOUNT_NAME;
            }
            // Example: logged-in user U in account A with ACCOUNT_ONLY and no override resolves to
            // U in ROOT_ACCOUNT_ID, while PRINCIPAL_ONLY resolves to the root user in account A.
            if (accountId == null && isElevatedAccount()) {
                accountId = ROOT_ACCOUNT_ID;
            }

            // Any remaining gap falls back to the logged-in principal, which must then be non-null
            // or a NullPointerException follows.
            if (principalId == null) {
                principalId = loggedInPrincipal.getId();
                principalType = loggedInPrincipal.getType();
                principalName = loggedInPrincipal.getName();
                accountName = loggedInPrincipal.getAccountName();
            }
            if (accountId == null) {
                accountId = loggedInPrincipal.getAccountId();
            }

            // create a principal of the right type
            switch (principalType) {
                // The concrete class follows the resolved type, so a principal replaced by root
                // elevation is always a UserPrincipal, while others keep the override's or
                // logged-in principal's type.
                case USER:
                    effectivePrincipal = new UserPrincipal(principalId, accountId, principalName, accountName);
                    break;
                case API_KEY:
                    effectivePrincipal = new ApiKeyPrincipal(principalId, accountId, principalName, accountName);
                    break;
                case API_CLIENT:
                    effectivePrincipal = new ApiClientPrincipal(principalId, accountId, principalName, accountName);
                    break;
                default:
                    throw new IllegalStateException("Invalid request context state: " + this.toString());
            }
        }
        return effectivePrincipal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RequestContext that = (RequestContext) o;
        // Compares elevation, logged-in and override principals only, so contexts that differ only
        // in authentication token are equal.
        return elevationType == that.elevationType &&
                Objects.equals(loggedInPrincipal, that.loggedInPrincipal) &&
                Objects.equals(overridePrincipal, that.overridePrincipal);
    }

    @Override
    public String toString() {
        return "[Principal :" + loggedInPrincipal + "] " +
                "[Override Principal :" + overridePrincipal + "]" +
                "[Elevated :" + elevationType + "]";
    }

    @Override
    public int hashCode() {
        return Objects.hash(loggedInPrincipal, elevationType, overridePrincipal);
    }

    /******************************************************
     * Deprecated Methods.
     * Should not be used anymore.
     ******************************************************/

    // NOTE: this is a fixed value and should not be used in new places but only by old APIs
    @Deprecated
    public static String getRootUserId() {
        return ROOT_USER_ID;
    }

}
