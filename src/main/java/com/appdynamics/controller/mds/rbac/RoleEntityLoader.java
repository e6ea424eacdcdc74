/*
 * Loads controller roles by id, user or group; the MDS account id it gives places a role's new
 * mapping row.
 */
package com.appdynamics.controller.mds.rbac;

import com.fenvetra.ee.controller.api.dto.AccountRole;
import java.util.Collection;
import java.util.Set;

public interface RoleEntityLoader {

    Set<AccountRole> getRolesByUserId(long userId);

    Set<AccountRole> getRolesByGroupId(long groupId);

    AccountRole getById(long controllerId);

    String getMdsAccountIdForEntity(long controllerId);

    Collection<Long> getAllIds();
}
