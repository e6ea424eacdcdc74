package com.appdynamics.platform.services.common;

public class PrincipalFactory {

    /**
     * Returns a UserPrincipal impersonating root in the provided accountId
     */
    public static Principal createRootAndImpersonate(String accountId) {
        // Uses the root user id and names but the given account, not the root account.
        return new UserPrincipal(RequestContext.ROOT_USER_ID, accountId, "root", "root");
    }

    /**
     * Returns the default root UserPrincipal
     */
    public static Principal createRoot() {
        return RequestContext.ROOT_USER_PRINCIPAL;
    }
}
