package com.appdynamics.controller.mds.base;

/**
 * Base of the loaders that read controller entities for MDS. It maps a controller account to the
 * id of the MDS account.
 */
public abstract class BaseEntityLoader {

    /** Name of the controller's own system account. */
    protected static final String SYSTEM_ACCOUNT_NAME = "system";

    /** MDS account id that the system account maps to, whatever its controller key is. */
    protected static final String SYSTEM_MDS_ACCOUNT_ID = "00000000-0000-0000-0000-000000000001";

    /**
     * The MDS account id of an account is its controller key, except for the system account,
     * which has a fixed id.
     *
     * @param entityName  name of the entity being loaded (user, account), may be null
     * @param accountName name of the owning account
     * @param accountKey  key of the owning account
     */
    protected String getMdsAccountId(String entityName, String accountName, String accountKey) {
        if (SYSTEM_ACCOUNT_NAME.equals(accountName)) {
            return SYSTEM_MDS_ACCOUNT_ID;
        }
        return accountKey;
    }
}
