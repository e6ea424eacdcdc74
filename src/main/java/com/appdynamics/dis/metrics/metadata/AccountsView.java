/*
 * Finds an account of a backend by name or by id, as a Guava Optional.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.Account;
import com.google.common.base.Optional;

public interface AccountsView {

    Optional<Account> findByName(String backendId, String name);

    Optional<Account> findById(String backendId, int id);
}
