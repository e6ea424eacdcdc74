package com.fenvetra.ee.controller.beans.analytics.account;

import com.appdynamics.metadata.protobuf.generated.AccountProto;

import java.util.Collection;
import java.util.List;

public interface IAnalyticsAccountManager {

    /**
     * NOTE: This method is intended to be overridden.  Custom callback handlers that handled analytics account creation
     * or updates beyond the normal creation/update with the analytics event service can be added to this list. 
     * 
     * @param callbackHandlers The list of callback handlers that will execute after an analytics accounts is created or updated
     */
    public void initializeAnalyticsAccountCallbackHandlers(List<IAnalyticsAccountCallbackHandler> callbackHandlers);
    
    /**
     * Defers createUpdateAccount until the current transaction completes successfully.
     */
    public void createUpdateAccountAfterTxCompletion(AccountProto.Account account, String accessKey);

    public void createUpdateAccount(AccountProto.Account account);

    /**
     * Incomplete entries are skipped, and one failing account does not stop the others.
     */
    public void createUpdateAccounts(Collection<AccountProto.Account> accounts);

}
