/*
 * Finds a user by name within one account of a backend.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.User;
import com.google.common.base.Optional;

public interface UsersView {

    Optional<User> findByName(String backendId, int accountId, String name);
}
