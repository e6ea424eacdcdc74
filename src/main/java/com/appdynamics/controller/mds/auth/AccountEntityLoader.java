/*
 * Loads accounts by controller id, maps an entity to its MDS account id, and lists all ids.
 */
package com.appdynamics.controller.mds.auth;

import java.util.Collection;
import com.fenvetra.ee.controller.api.dto.Account;

public interface AccountEntityLoader {

    Account getById(long controllerId);

    long getCurrentAccountId();

    String getMdsAccountIdForEntity(long controllerId);

    Collection<Long> getAllIds();
}
