/*
 * Account lookups for the current caller (key, id or full account) and by account key, the last
 * returned as an Optional.
 */
package com.appdynamics.apm.controller.api.account;

import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

public interface AccountResource {

    String getCurrentAccountKey() throws UnauthorizedAccessException;

    long getCurrentAccountId();

    Account getCurrentAccount();

    java.util.Optional<Account> getByAccountKey(String accountKey);
}
