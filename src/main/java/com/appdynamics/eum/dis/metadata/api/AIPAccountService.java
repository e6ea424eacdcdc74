/*
 * Declares lookup of an account by numeric id within one controller.
 */
package com.appdynamics.eum.dis.metadata.api;

import com.appdynamics.dis.Account;
import com.google.common.base.Optional;

public interface AIPAccountService {

    Optional<Account> findById(String controllerId, int id);
}
